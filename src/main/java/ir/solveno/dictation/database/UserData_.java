/*
 * Supplies ObjectBox with the UserData metadata: names, entity id, five properties with ordinals 0
 * to 4 and property ids 1 to 5, the cursor factory and the id getter. UserData queries by userId
 * through the userId constant, and UserDataCursor copies its property ids from here. The interface
 * methods return the static fields unchanged.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated based on UserData.class
 */
@SuppressWarnings("all")
public final class UserData_ implements EntityInfo<UserData> {

    public static final String __ENTITY_NAME = "UserData";

    public static final int __ENTITY_ID = 30;

    public static final Class<UserData> __ENTITY_CLASS = UserData.class;

    public static final String __DB_NAME = "UserData";

    public static final CursorFactory<UserData> __CURSOR_FACTORY = new UserDataCursor.Factory();

    @Internal
    static final UserDataIdGetter __ID_GETTER = new UserDataIdGetter();

    /**
     * This must stay above the Property fields, because statics initialise in text order and each
     * Property receives __INSTANCE, which would otherwise still be null.
     */
    public static final UserData_ __INSTANCE = new UserData_();

    public static final Property<UserData> id = new Property<UserData>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<UserData> userName = new Property<UserData>(__INSTANCE, 1, 2, String.class, "userName");

    /**
     * A long property with id 3; the equality queries in UserData.getAll and UserData.removeAll
     * run against it.
     */
    public static final Property<UserData> userId = new Property<UserData>(__INSTANCE, 2, 3, long.class, "userId");

    public static final Property<UserData> access = new Property<UserData>(__INSTANCE, 3, 4, String.class, "access");

    public static final Property<UserData> refresh = new Property<UserData>(__INSTANCE, 4, 5, String.class, "refresh");

    /**
     * The array is declared after every Property so that none is null, and it is ordered by
     * ordinal.
     */
    @SuppressWarnings("unchecked")
    public static final Property<UserData>[] __ALL_PROPERTIES = new Property[]{
            id,
            userName,
            userId,
            access,
            refresh
    };

    public static final Property<UserData> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<UserData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<UserData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class UserDataIdGetter implements IdGetter<UserData> {
        /**
         * UserDataCursor.getId calls this to read the object's id through its getter.
         */
        @Override
        public long getId(UserData object) {
            return object.getId();
        }
    }
}
