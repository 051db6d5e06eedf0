/*
 * Province_ gives ObjectBox the metadata for the Province entity: its name, entity id, class, id
 * and name properties, id getter, and the factory that builds ProvinceCursor. ProvinceCursor takes
 * the name property's id from here when writing. The EntityInfo methods return these static fields
 * unchanged.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Province_ implements EntityInfo<Province> {
    public static final String __ENTITY_NAME = "Province";

    public static final int __ENTITY_ID = 26;

    public static final Class<Province> __ENTITY_CLASS = Province.class;

    public static final String __DB_NAME = "Province";

    public static final CursorFactory<Province> __CURSOR_FACTORY = new ProvinceCursor.Factory();

    @Internal
    static final ProvinceIdGetter __ID_GETTER = new ProvinceIdGetter();

    /**
     * Declared ahead of id and name because both Property constructors take it, and static fields
     * initialise from top to bottom.
     */
    public final static Province_ __INSTANCE = new Province_();

    public final static Property<Province> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Property id 2 is the value ProvinceCursor passes for name, or it passes 0 when the name is
     * null.
     */
    public final static Property<Province> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    /**
     * Holds the properties in ordinal order: id at 0 and name at 1.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Province>[] __ALL_PROPERTIES = new Property[]{
            id,
            name
    };

    public final static Property<Province> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<Province> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Province>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Province> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Province> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Province> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * ProvinceCursor.getId delegates to this getter, which reads Province.getId.
     */
    @Internal
    static final class ProvinceIdGetter implements IdGetter<Province> {
        @Override
        public long getId(Province object) {
            return object.getId();
        }
    }
}
