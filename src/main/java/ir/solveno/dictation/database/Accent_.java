/*
 * Describes the Accent entity to ObjectBox: its name, entity id, class, properties, cursor factory
 * and id getter. The static constants are built once when the class loads and are returned by the
 * EntityInfo methods. AccentCursor reads __ID_GETTER and the name property's id from here.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Accent_ implements EntityInfo<Accent> {

    public static final String __ENTITY_NAME = "Accent";

    public static final int __ENTITY_ID = 17;

    public static final Class<Accent> __ENTITY_CLASS = Accent.class;

    public static final String __DB_NAME = "Accent";

    public static final CursorFactory<Accent> __CURSOR_FACTORY = new AccentCursor.Factory();

    @Internal
    static final AccentIdGetter __ID_GETTER = new AccentIdGetter();

    /**
     * Must be initialized before the Property fields below, because each one is built with this
     * instance; moving it lower would hand them null.
     */
    public static final Accent_ __INSTANCE = new Accent_();

    /**
     * The arguments are ordinal 0, property id 1, the Java type, the name, true to mark the id
     * property, and the database name.
     */
    public final static Property<Accent> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinal 1 and property id 2; AccentCursor passes this id for the name slot.
     */
    public final static Property<Accent> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    @SuppressWarnings("unchecked")
    public final static Property<Accent>[] __ALL_PROPERTIES = new Property[]{id, name};

    public final static Property<Accent> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<Accent> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Accent>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Accent> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Accent> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Accent> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id straight from the entity's getter.
     */
    @Internal
    static final class AccentIdGetter implements IdGetter<Accent> {
        @Override
        public long getId(Accent object) {
            return object.getId();
        }
    }

}
