package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Low-level cursor that writes {@link PunctuationMark} entities; a property id of 0 skips a null value.
 */
public final class PunctuationMarkCursor extends Cursor<PunctuationMark> {
    @Internal
    static final class Factory implements CursorFactory<PunctuationMark> {
        @Override
        public Cursor<PunctuationMark> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new PunctuationMarkCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final PunctuationMark_.PunctuationMarkIdGetter ID_GETTER = PunctuationMark_.__ID_GETTER;

    private static final int __ID_word = PunctuationMark_.word.id;
    private static final int __ID_mark = PunctuationMark_.mark.id;
    private static final int __ID_isActive = PunctuationMark_.isActive.id;
    private static final int __ID_userId = PunctuationMark_.userId.id;

    public PunctuationMarkCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PunctuationMark_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(PunctuationMark entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(PunctuationMark entity) {
        // Fields are read directly rather than through the getters, so a put never triggers the
        // side effects of setActive.
        String word = entity.word;
        int __id1 = word != null ? __ID_word : 0;
        String mark = entity.mark;
        int __id2 = mark != null ? __ID_mark : 0;

        // One FIRST | COMPLETE call opens and completes the put. word and mark take string
        // slots, and userId and isActive take long slots, with isActive written as 1 or 0.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, word, __id2, mark, 0, null,
                0, null, __ID_userId, entity.getUserId(),
                __ID_isActive, entity.isActive ? 1 : 0,
                0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);

        // Writing back the assigned id lets the next put of this object update the same row.
        entity.id = __assignedId;
        return __assignedId;
    }
}
