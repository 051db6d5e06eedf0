/*
 * Writes one SpeechModel into the store. A nested factory builds the cursor for a transaction,
 * getId reads the object's id through the getter kept in SpeechModel_, and put packs the
 * properties into native collect calls. The property ids cached below are copied from
 * SpeechModel_, so both files must agree on the property list.
 */
package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox generated based on SpeechModel.class
 */
@SuppressWarnings("all")
public final class SpeechModelCursor extends Cursor<SpeechModel> {
    /**
     * Lets SpeechModel_ hand the store a way to wrap a native cursor handle opened inside a
     * transaction.
     */
    @Internal
    static final class Factory implements CursorFactory<SpeechModel> {
        @Override
        public Cursor<SpeechModel> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new SpeechModelCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final SpeechModel_.SpeechModelIdGetter ID_GETTER = SpeechModel_.__ID_GETTER;

    @Override
    public final long getId(SpeechModel entity) {
        return ID_GETTER.getId(entity);
    }

    /** Id for Language */
    private final static int __ID_language = SpeechModel_.language.id;

    /** Id for Language_fa */
    private final static int __ID_language_fa = SpeechModel_.language_fa.id;

    /** Id for Name */
    private final static int __ID_name = SpeechModel_.name.id;

    /** Id for Label */
    private final static int __ID_label = SpeechModel_.label.id;

    /** Id for  description*/
    private final static int __ID_description = SpeechModel_.description.id;

    /** Id for frequency*/
    private final static int __ID_frequency = SpeechModel_.frequency.id;

    public SpeechModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SpeechModel_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(SpeechModel entity) {
        String language = entity.getLanguage();
        // A null string gets property id 0, which marks its slot as empty so no value is written;
        // for example, a null language leaves that property unset.
        int __id3 = language != null ? __ID_language : 0 ;

        String language_fa = entity.getLanguage_fa();
        int __id5 = language_fa != null ? __ID_language_fa : 0 ;

        String name = entity.getName();
        int __id7 = name != null ? __ID_name : 0;

        String label = entity.getLabel();
        int __id9 = label != null ? __ID_label : 0;

        // first part of a multi-call put: four string properties
        collect400000(cursor, 0L, PUT_FLAG_FIRST,
                __id3, language, __id5, language_fa, __id7, name, __id9, label);

        // Description and frequency go in the second call because the first call's form has room
        // for only four strings; frequency is passed in one of the long slots, widened from int.
        String description = entity.getDescription();
        int __id11 = description != null ? __ID_description : 0;

        // completing call: remaining properties, assigns the id
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id11, description, 0, null, 0, null, 0, null, __ID_frequency, entity.getFrequency(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The completing call receives entity.getId() and returns the id actually used, and
        // writing it back means an object that was put with id 0 now holds its new id.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
