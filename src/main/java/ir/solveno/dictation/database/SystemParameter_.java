/*
 * Gives ObjectBox the metadata for SystemParameter: entity names and entity id, four properties
 * with ordinals 0 to 3 and property ids 1 to 4, the cursor factory and the id getter.
 * SystemParameterCursor copies the key, value and translatedKey ids from here. Each interface
 * method returns one of the static fields.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated based on SystemParameter.class
 */
@SuppressWarnings("all")
public final class SystemParameter_ implements EntityInfo<SystemParameter> {

    public static final String __ENTITY_NAME = "SystemParameter";

    public static final int __ENTITY_ID = 29;

    public static final Class<SystemParameter> __ENTITY_CLASS = SystemParameter.class;

    public static final String __DB_NAME = "SystemParameter";

    public static final CursorFactory<SystemParameter> __CURSOR_FACTORY = new SystemParameterCursor.Factory();

    @Internal
    static final SystemParameterIdGetter __ID_GETTER = new SystemParameterIdGetter();

    /**
     * This is kept above the Property fields because static fields initialise in text order and
     * each Property is built with __INSTANCE; below them, it would still be null.
     */
    public static final SystemParameter_ __INSTANCE = new SystemParameter_();

    /**
     * The trailing true and name mark this as the id property, the one that getIdProperty returns.
     */
    public static final Property<SystemParameter> id = new Property<SystemParameter>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<SystemParameter> key = new Property<SystemParameter>(__INSTANCE, 1, 2, String.class, "key");

    public static final Property<SystemParameter> value = new Property<SystemParameter>(__INSTANCE, 2, 3, String.class, "value");

    public static final Property<SystemParameter> translatedKey = new Property<SystemParameter>(__INSTANCE, 3, 4, String.class, "translatedKey");

    /**
     * The array is listed after all Property fields so that none is still null, and it is kept in
     * ordinal order.
     */
    @SuppressWarnings("unchecked")
    public static final Property<SystemParameter>[] __ALL_PROPERTIES = new Property[]{
            id,
            key,
            value,
            translatedKey
    };

    public static final Property<SystemParameter> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<SystemParameter> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<SystemParameter>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SystemParameter> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SystemParameter> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SystemParameter> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class SystemParameterIdGetter implements IdGetter<SystemParameter> {
        @Override
        public long getId(SystemParameter object) {
            // SystemParameterCursor.getId uses this to read the object's id through its getter.
            return object.getId();
        }
    }
}
