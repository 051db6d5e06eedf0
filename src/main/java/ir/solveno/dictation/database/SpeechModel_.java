/*
 * Describes the SpeechModel entity to ObjectBox: its names, its entity id, each property with its
 * ordinal and property id, the cursor factory and the id getter. The query helpers in SpeechModel
 * use the Property constants, and SpeechModelCursor copies their ids for put. The interface
 * methods only return the static fields.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated based on SpeechModel.class
 */
@SuppressWarnings("all")
public final class SpeechModel_ implements EntityInfo<SpeechModel> {

    public static final String __ENTITY_NAME = "SpeechModel";

    public static final int __ENTITY_ID = 28;

    public static final Class<SpeechModel> __ENTITY_CLASS = SpeechModel.class;

    public static final String __DB_NAME = "SpeechModel";

    public static final CursorFactory<SpeechModel> __CURSOR_FACTORY = new SpeechModelCursor.Factory();

    @Internal
    static final SpeechModelIdGetter __ID_GETTER = new SpeechModelIdGetter();

    /**
     * This must be declared before the Property fields, because static fields initialise in text
     * order and each Property receives __INSTANCE; if it were moved lower, they would get null.
     */
    public static final SpeechModel_ __INSTANCE = new SpeechModel_();

    /**
     * The arguments are ordinal, property id, type and name, and the trailing true and name mark
     * this as the id property. Ordinals run from 0 to 6 and ids from 1 to 7, in the same order as
     * __ALL_PROPERTIES.
     */
    public static final Property<SpeechModel> id = new Property<SpeechModel>(__INSTANCE, 0, 1, long.class, "id",true, "id");

    public static final Property<SpeechModel> language = new Property<SpeechModel>(__INSTANCE, 1, 2, String.class, "language");

    public static final Property<SpeechModel> language_fa = new Property<SpeechModel>(__INSTANCE, 2, 3, String.class, "language_fa");

    public static final Property<SpeechModel> name = new Property<SpeechModel>(__INSTANCE, 3, 4, String.class, "name");

    public static final Property<SpeechModel> label = new Property<SpeechModel>(__INSTANCE, 4, 5, String.class, "label");

    public static final Property<SpeechModel> description = new Property<SpeechModel>(__INSTANCE, 5, 6, String.class, "description");

    /**
     * This is declared int to match the field, although SpeechModelCursor.put hands the value over
     * through a long slot.
     */
    public static final Property<SpeechModel> frequency = new Property<SpeechModel>(__INSTANCE, 6, 7, int.class, "frequency");

    /**
     * The array is built after every Property field for the same text-order reason; placed
     * earlier, it would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public static final Property<SpeechModel>[] __ALL_PROPERTIES = new Property[]{
            id,
            language,
            language_fa,
            name,
            label,
            description,
            frequency
    };

    public static final Property<SpeechModel> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<SpeechModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<SpeechModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SpeechModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SpeechModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SpeechModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class SpeechModelIdGetter implements IdGetter<SpeechModel> {
        /**
         * Reads the id through the entity's getter; SpeechModelCursor.getId delegates to this
         * method.
         */
        @Override
        public long getId(SpeechModel object) {
            return object.getId();
        }
    }
}
