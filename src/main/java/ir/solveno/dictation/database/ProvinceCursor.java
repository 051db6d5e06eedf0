package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Low-level cursor that writes {@link Province} entities; a property id of 0 skips a null value.
 */
public final class ProvinceCursor extends Cursor<Province> {
    @Internal
    static final class Factory implements CursorFactory<Province> {
        @Override
        public Cursor<Province> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ProvinceCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Province_.ProvinceIdGetter ID_GETTER = Province_.__ID_GETTER;

    private static final int __ID_name = Province_.name.id;

    public ProvinceCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Province_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Province entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Province entity) {
        String name = entity.getName();
        int __id1 = name != null ? __ID_name : 0;

        // With a single string property, the whole entity fits in one native call. FIRST | COMPLETE
        // opens and completes the put together, so the entity's id is passed at once.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, name, 0, null, 0, null,
                0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        // Writing the assigned id back makes a later put of this object update its row.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
