/*
 * Serializes DateDb objects for ObjectBox in one collect call. The user name goes in a string
 * slot, and userId and date go in long slots. The resulting id is then stored back on the object.
 */
package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class DateDbCursor extends Cursor<DateDb> {
    @Internal
    static final class Factory implements CursorFactory<DateDb> {
        @Override
        public Cursor<DateDb> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DateDbCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final DateDb_.DateDbIdGetter ID_GETTER = DateDb_.__ID_GETTER;

    private static final int __ID_userId = DateDb_.userId.id;
    private static final int __ID_userName = DateDb_.userName.id;
    private static final int __ID_date = DateDb_.date.id;

    public DateDbCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DateDb_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DateDb entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DateDb entity) {
        String userName = entity.getUserName();
        // A zero property id marks a null user name as absent.
        int __id2 = userName != null ? __ID_userName : 0;
        Date date = entity.getDate();
        // A null date is skipped the same way; the check below also forces its value to 0, so
        // getTime is never called on null.
        int __id3 = date != null ? __ID_date : 0;

        // The date is written as epoch milliseconds through getTime; a Date one second after the
        // epoch is stored as 1000.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, userName, 0, null, 0, null, 0, null, __ID_userId, entity.getUserId(), __id3, __id3 != 0 ? date.getTime() : 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        // Keeping the id on the entity makes a later put update this row.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
