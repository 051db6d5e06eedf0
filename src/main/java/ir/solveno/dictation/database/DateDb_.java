/*
 * Describes the DateDb entity to ObjectBox: its names, entity id, class, four properties, cursor
 * factory and id getter. These static constants are read by the EntityInfo methods and by
 * DateDbCursor. DateDb's queries use the userId Property declared here.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class DateDb_ implements EntityInfo<DateDb> {

    public static final String __ENTITY_NAME = "DateDb";

    public static final int __ENTITY_ID = 18;

    public static final Class<DateDb> __ENTITY_CLASS = DateDb.class;

    public static final String __DB_NAME = "DateDb";

    public static final CursorFactory<DateDb> __CURSOR_FACTORY = new DateDbCursor.Factory();

    @Internal
    static final DateDbIdGetter __ID_GETTER = new DateDbIdGetter();

    /**
     * Must be initialized before the Property fields, which all take this instance; placing it
     * lower would give them null.
     */
    public static final DateDb_ __INSTANCE = new DateDb_();

    public final static Property<DateDb> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Property id 2 matches the __ID_userId slot in DateDbCursor and the indexed field DateDb
     * queries filter on.
     */
    public final static Property<DateDb> userId = new Property<>(__INSTANCE, 1, 2, long.class, "userId");

    public final static Property<DateDb> userName = new Property<>(__INSTANCE, 2, 3, String.class, "userName");

    /**
     * Declared with type Date, while DateDbCursor writes it as a long millisecond value.
     */
    public final static Property<DateDb> date = new Property<>(__INSTANCE, 3, 4, Date.class, "date");

    @SuppressWarnings("unchecked")
    public final static Property<DateDb>[] __ALL_PROPERTIES = new Property[]{id, userId, userName, date};

    public final static Property<DateDb> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<DateDb> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DateDb>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DateDb> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DateDb> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DateDb> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class DateDbIdGetter implements IdGetter<DateDb> {
        /**
         * Reads the id through the entity's getter.
         */
        @Override
        public long getId(DateDb object) {
            return object.getId();
        }
    }

}
