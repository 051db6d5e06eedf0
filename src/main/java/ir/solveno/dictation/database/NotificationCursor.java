/*
 * Writes Notification objects into the store through the low-level cursor. put reads each field
 * through its getter, leaves null strings and dates out, and passes all values to a single native
 * collect call. The Factory is what Notification_ returns as its cursor factory.
 */
package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor implementation for "Notification" entity.
 * Note that this is a low-level class: usually you should stick to the Box class.
 */
public final class NotificationCursor extends Cursor<Notification> {
    private static final Notification_.NotificationIdGetter ID_GETTER = Notification_.__ID_GETTER;

    /**
     * Property ids from Notification_, used to tag each value in the collect call.
     */
    private final static int __ID_userId = Notification_.userId.id;
    private final static int __ID_text = Notification_.text.id;
    private final static int __ID_date = Notification_.date.id;
    private final static int __ID_seen = Notification_.seen.id;

    public NotificationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Notification_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Notification entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The ID of the inserted entity.
     */
    @Override
    public final long put(Notification entity) {
        String text = entity.getText();
        // A slot id of 0 leaves the property out, so a null text is simply not written.
        int __id3 = text != null ? __ID_text : 0;
        Date date = entity.getDate();
        int __id4 = date != null ? __ID_date : 0;

        // collect313311 takes slots for three strings, a byte array, three longs, three ints, a
        // float and a double; unused slots get id 0. The date is passed as epoch milliseconds and
        // seen as 1 or 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id3, text, 0, null, 0, null, 0, null, __ID_userId, entity.getUserId(), __id4, __id4 != 0 ? date.getTime() : 0L, __ID_seen, entity.getSeen() ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The id returned by the store is written back into the entity, so callers see the stored
        // id.
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<Notification> {
        @Override
        public Cursor<Notification> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new NotificationCursor(tx, cursor, boxStore);
        }
    }
}
