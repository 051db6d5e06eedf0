/*
 * PunctuationMark_ gives ObjectBox the metadata for PunctuationMark: its name, entity id, class,
 * five properties, id getter, and the factory that builds PunctuationMarkCursor.
 * PunctuationMarkCursor reads the ids of word, mark, isActive and userId from here.
 * PunctuationMark's queries filter on the userId and isActive constants. The EntityInfo methods
 * return these static fields unchanged.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class PunctuationMark_ implements EntityInfo<PunctuationMark> {
    public static final String __ENTITY_NAME = "PunctuationMark";

    public static final int __ENTITY_ID = 27;

    public static final Class<PunctuationMark> __ENTITY_CLASS = PunctuationMark.class;

    public static final String __DB_NAME = "PunctuationMark";

    public static final CursorFactory<PunctuationMark> __CURSOR_FACTORY = new PunctuationMarkCursor.Factory();

    @Internal
    static final PunctuationMarkIdGetter __ID_GETTER = new PunctuationMarkIdGetter();

    /**
     * Declared before the Property fields because each one is constructed with it, and static
     * fields initialise in declaration order.
     */
    public final static PunctuationMark_ __INSTANCE = new PunctuationMark_();

    public final static Property<PunctuationMark> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<PunctuationMark> word = new Property<>(__INSTANCE, 1, 2, String.class, "word");

    public final static Property<PunctuationMark> mark = new Property<>(__INSTANCE, 2, 3, String.class, "mark");

    public final static Property<PunctuationMark> isActive = new Property<>(__INSTANCE, 3, 4, boolean.class, "isActive");

    /**
     * userId comes last, with ordinal 4 and property id 5, after the fields inherited from
     * PunctuationParent. PunctuationMarkCursor passes 5 with the userId value.
     */
    public final static Property<PunctuationMark> userId = new Property<>(__INSTANCE, 4, 5, long.class, "userId");

    /**
     * Lists the properties in ordinal order, 0 to 4, matching each constructor's second argument.
     */
    @SuppressWarnings("unchecked")
    public final static Property<PunctuationMark>[] __ALL_PROPERTIES = new Property[]{
            id,
            word,
            mark,
            isActive,
            userId
    };

    public final static Property<PunctuationMark> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<PunctuationMark> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<PunctuationMark>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PunctuationMark> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PunctuationMark> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PunctuationMark> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id field directly rather than through getId. PunctuationMarkCursor.getId delegates
     * here.
     */
    @Internal
    static final class PunctuationMarkIdGetter implements IdGetter<PunctuationMark> {
        @Override
        public long getId(PunctuationMark object) {
            return object.id;
        }
    }
}
