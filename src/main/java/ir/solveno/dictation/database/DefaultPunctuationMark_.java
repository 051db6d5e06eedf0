package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DefaultPunctuationMark". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DefaultPunctuationMark_ implements EntityInfo<DefaultPunctuationMark> {

    public static final String __ENTITY_NAME = "DefaultPunctuationMark";
    // @generated

    // @formatter:off
    public static final int __ENTITY_ID = 20;

    public static final Class<DefaultPunctuationMark> __ENTITY_CLASS = DefaultPunctuationMark.class;

    public static final String __DB_NAME = "DefaultPunctuationMark";

    public static final CursorFactory<DefaultPunctuationMark> __CURSOR_FACTORY = new DefaultPunctuationMarkCursor.Factory();

    @Internal
    static final DefaultPunctuationMarkIdGetter __ID_GETTER = new DefaultPunctuationMarkIdGetter();

    public static final DefaultPunctuationMark_ __INSTANCE = new DefaultPunctuationMark_();

    public static final Property<DefaultPunctuationMark> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<DefaultPunctuationMark> word = new Property<>(__INSTANCE, 1, 2, String.class, "word");
    public static final Property<DefaultPunctuationMark> mark = new Property<>(__INSTANCE, 2, 3, String.class, "mark");
    public static final Property<DefaultPunctuationMark> isActive = new Property<>(__INSTANCE, 3, 4, boolean.class, "isActive");

    public static final Property<DefaultPunctuationMark>[] __ALL_PROPERTIES = new Property[] {
            id,
            word,
            mark,
            isActive
    };

    public static final Property<DefaultPunctuationMark> __ID_PROPERTY = id;

    @Internal
    static final class DefaultPunctuationMarkIdGetter implements IdGetter<DefaultPunctuationMark> {
        @Override
        public long getId(DefaultPunctuationMark object) {
            return object.id;
        }
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<DefaultPunctuationMark> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DefaultPunctuationMark>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DefaultPunctuationMark> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DefaultPunctuationMark> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DefaultPunctuationMark> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
