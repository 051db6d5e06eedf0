/*
 * Describes the Notification entity to ObjectBox, naming its entity, its properties with their
 * ordinal positions and model ids, its id property, and the cursor factory and id getter that the
 * store uses. MyObjectBox registers __INSTANCE, and NotificationCursor reads the property ids and
 * the id getter from here.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class Notification_ implements EntityInfo<Notification> {

    public static final String __ENTITY_NAME = "Notification";
    /**
     * Must equal the entity id 24 that MyObjectBox declares for Notification.
     */
    public static final int __ENTITY_ID = 24;
    public static final Class<Notification> __ENTITY_CLASS = Notification.class;
    public static final String __DB_NAME = "Notification";

    /**
     * Created before the Property fields below, because each Property takes __INSTANCE as its
     * owner during static initialization.
     */
    public static final Notification_ __INSTANCE = new Notification_();
    /**
     * Arguments are the entity info, the ordinal position, the model property id, the Java type
     * and the name; the two extra arguments mark this one as the id property, stored as "id".
     */
    public static final Property<Notification> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<Notification> userId = new Property<>(__INSTANCE, 1, 2, long.class, "userId");
    public static final Property<Notification> text = new Property<>(__INSTANCE, 2, 3, String.class, "text");
    public static final Property<Notification> date = new Property<>(__INSTANCE, 3, 4, Date.class, "date");
    public static final Property<Notification> seen = new Property<>(__INSTANCE, 4, 5, boolean.class, "seen");
    @SuppressWarnings("unchecked")
    public static final Property<Notification>[] __ALL_PROPERTIES = new Property[]{
            id,
            userId,
            text,
            date,
            seen
    };
    public static final Property<Notification> __ID_PROPERTY = id;
    @Internal
    static final NotificationIdGetter __ID_GETTER = new NotificationIdGetter();

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<Notification> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Notification>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Notification> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<Notification> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Notification> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Static initialization finishes before getCursorFactory can be called from outside, so it
     * never returns this field while it is still unset.
     */
    public static final CursorFactory<Notification> __CURSOR_FACTORY = new NotificationCursor.Factory();

    @Internal
    static final class NotificationIdGetter implements IdGetter<Notification> {
        @Override
        public long getId(Notification object) {
            // Reads the id field directly, the value that NotificationCursor.getId and put use as
            // the current id.
            return object.getId();
        }
    }

}
