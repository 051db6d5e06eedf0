/*
 * Writes a SystemParameter into the store. The factory makes a cursor for each transaction, getId
 * goes through the getter held by SystemParameter_, and put sends all three string properties in
 * one native call. The cached property ids are copied from SystemParameter_.
 */
package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox generated based on SystemParameter.class
 */
@SuppressWarnings("all")
public final class SystemParameterCursor extends Cursor<SystemParameter> {
    @Internal
    static final class Factory implements CursorFactory<SystemParameter> {
        @Override
        public Cursor<SystemParameter> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new SystemParameterCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final SystemParameter_.SystemParameterIdGetter ID_GETTER = SystemParameter_.__ID_GETTER;

    @Override
    public final long getId(SystemParameter entity) {
        return ID_GETTER.getId(entity);
    }

    /** Id for Key */
    private final static int __ID_key = SystemParameter_.key.id;

    /** Id for Value */
    private final static int __ID_value = SystemParameter_.value.id;

    /** Id for TranslatedKey */
    private final static int __ID_translatedKey = SystemParameter_.translatedKey.id;

    public SystemParameterCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SystemParameter_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(SystemParameter entity) {
        String key = entity.getKey();
        // A null string maps to property id 0, so its slot is skipped; for example, a null value
        // leaves that property unwritten.
        int __id3 = key != null ? __ID_key : 0;

        String value = entity.getValue();
        int __id4 = value != null ? __ID_value : 0;

        String translatedKey = entity.getTranslatedKey();
        int __id5 = translatedKey != null ? __ID_translatedKey : 0;

        // single first-and-complete call
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, key, __id4, value, __id5, translatedKey, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The one call both starts and completes the write, because three strings fit in a single
        // call. The returned id is set back on the entity, so an object that was put with id 0 now
        // holds the id it was given.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
