/*
 * Writes a UserData into the store. The factory creates a cursor for each transaction, getId reads
 * through the getter from UserData_, and put sends every property in one native call. The cached
 * property ids come from UserData_.
 */
package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox generated based on UserData.class
 */
@SuppressWarnings("all")
public final class UserDataCursor extends Cursor<UserData> {
    @Internal
    static final class Factory implements CursorFactory<UserData> {
        @Override
        public Cursor<UserData> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new UserDataCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final UserData_.UserDataIdGetter ID_GETTER = UserData_.__ID_GETTER;

    @Override
    public final long getId(UserData entity) {
        return ID_GETTER.getId(entity);
    }

    /** Id for UserName */
    private final static int __ID_userName = UserData_.userName.id;

    /** Id for UserId */
    private final static int __ID_userId = UserData_.userId.id;

    /** Id for Access */
    private final static int __ID_access = UserData_.access.id;

    /** Id for Refresh */
    private final static int __ID_refresh = UserData_.refresh.id;

    public UserDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserData_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(UserData entity) {
        String userName = entity.getUserName();
        // Null strings get property id 0, so their slots are skipped, while userId, a primitive
        // long, is always written.
        int __id3 = userName != null ? __ID_userName : 0;

        String access = entity.getAccess();
        int __id5 = access != null ? __ID_access : 0;

        String refresh = entity.getRefresh();
        int __id6 = refresh != null ? __ID_refresh : 0;

        // single first-and-complete call
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, userName, __id5, access, __id6, refresh, 0, null, __ID_userId, entity.getUserId(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The single call both starts and completes the write, with userId in a long slot. The
        // returned id is set back on the object, so one that was put with id 0 now holds the id
        // the store gave it.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
