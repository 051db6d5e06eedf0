/*
 * Writes Accent objects into ObjectBox's native store. The factory builds a cursor for a
 * transaction, and put packs the name into a single collect call. It then copies the id the store
 * settled on back onto the object.
 */
package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class AccentCursor extends Cursor<Accent> {
    @Internal
    static final class Factory implements CursorFactory<Accent> {
        @Override
        public Cursor<Accent> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AccentCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Accent_.AccentIdGetter ID_GETTER = Accent_.__ID_GETTER;

    private static final int __ID_name = Accent_.name.id;

    public AccentCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Accent_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Accent entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Accent entity) {
        String name = entity.getName();
        // A property id of 0 tells the collect call to skip that slot, so a null name is not
        // written.
        int __id1 = name != null ? __ID_name : 0;

        // FIRST and COMPLETE together make this one call the whole record; the unused string and
        // number slots are passed as zeros and nulls.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, name, 0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        // Keeping the returned id on the entity makes later puts update the same record.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
