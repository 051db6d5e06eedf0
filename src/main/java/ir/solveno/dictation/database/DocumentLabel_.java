package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DocumentLabel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DocumentLabel_ implements EntityInfo<DocumentLabel> {

    public static final String __ENTITY_NAME = "DocumentLabel";
    // @generated

    // @formatter:off
    public static final int __ENTITY_ID = 21;

    public static final Class<DocumentLabel> __ENTITY_CLASS = DocumentLabel.class;

    public static final String __DB_NAME = "DocumentLabel";

    public static final CursorFactory<DocumentLabel> __CURSOR_FACTORY = new DocumentLabelCursor.Factory();

    @Internal
    static final DocumentLabelIdGetter __ID_GETTER = new DocumentLabelIdGetter();

    public static final DocumentLabel_ __INSTANCE = new DocumentLabel_();

    public static final Property<DocumentLabel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<DocumentLabel> userId = new Property<>(__INSTANCE, 1, 2, long.class, "userId");
    public static final Property<DocumentLabel> document_uuid = new Property<>(__INSTANCE, 2, 3, String.class, "document_uuid");
    public static final Property<DocumentLabel> label = new Property<>(__INSTANCE, 3, 4, long.class, "label");

    public static final Property<DocumentLabel>[] __ALL_PROPERTIES = new Property[] {
            id,
            userId,
            document_uuid,
            label
    };

    public static final Property<DocumentLabel> __ID_PROPERTY = id;

    @Internal
    static final class DocumentLabelIdGetter implements IdGetter<DocumentLabel> {
        @Override
        public long getId(DocumentLabel object) {
            return object.getId();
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
    public Class<DocumentLabel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DocumentLabel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DocumentLabel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DocumentLabel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DocumentLabel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
