/*
 * Plan_ describes the Plan entity to ObjectBox: its name, entity id, Java class, properties, id
 * property, id getter and cursor factory. PlanCursor reads each Property's id from here to tag the
 * values it writes, and Plan's queries use the same Property constants as filters. The EntityInfo
 * methods at the end only return these static fields. A change to a property therefore has to stay
 * consistent across this table, Plan's fields and PlanCursor.
 */
package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class Plan_ implements EntityInfo<Plan> {
    public static final String __ENTITY_NAME = "Plan";

    public static final int __ENTITY_ID = 25;

    public static final Class<Plan> __ENTITY_CLASS = Plan.class;

    public static final String __DB_NAME = "Plan";

    /**
     * The factory is what the store uses to build a PlanCursor for a transaction, and PlanCursor
     * handles all Plan writes.
     */
    public static final CursorFactory<Plan> __CURSOR_FACTORY = new PlanCursor.Factory();

    @Internal
    static final PlanIdGetter __ID_GETTER = new PlanIdGetter();

    /**
     * __INSTANCE is declared before the Property fields because each Property constructor receives
     * it. Static fields initialise in declaration order, so moving it below them would pass null.
     */
    public final static Plan_ __INSTANCE = new Plan_();

    /**
     * The Property arguments are the owning info, the ordinal (0 to 12 across this class), the
     * property id (1 to 13) that PlanCursor sends to the store, the Java type and the name. The
     * trailing true and "id" mark this one as the id property.
     */
    public final static Property<Plan> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Plan> user = new Property<>(__INSTANCE, 1, 2, long.class, "user");

    public final static Property<Plan> plan = new Property<>(__INSTANCE, 2, 3, long.class, "plan");

    public final static Property<Plan> payed_price = new Property<>(__INSTANCE, 3, 4, int.class, "payed_price");

    public final static Property<Plan> is_expired = new Property<>(__INSTANCE, 4, 5, boolean.class, "is_expired");

    public final static Property<Plan> start_date = new Property<>(__INSTANCE, 5, 6, Date.class, "start_date");

    public final static Property<Plan> end_date = new Property<>(__INSTANCE, 6, 7, Date.class, "end_date");

    public final static Property<Plan> last_refresh_date = new Property<>(__INSTANCE, 7, 8, Date.class, "last_refresh_date");

    public final static Property<Plan> remaining_quota_sec = new Property<>(__INSTANCE, 8, 9, int.class, "remaining_quota_sec");

    public final static Property<Plan> is_periodic = new Property<>(__INSTANCE, 9, 10, boolean.class, "is_periodic");

    public final static Property<Plan> plan_quota_sec = new Property<>(__INSTANCE, 10, 11, int.class, "plan_quota_sec");

    public final static Property<Plan> plan_name = new Property<>(__INSTANCE, 11, 12, String.class, "plan_name");

    public final static Property<Plan> plan_speciality = new Property<>(__INSTANCE, 12, 13, String.class, "plan_speciality");

    /**
     * Lists the properties by ordinal, so each entry's position matches the second argument of its
     * constructor.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Plan>[] __ALL_PROPERTIES = new Property[]{
            id,
            user,
            plan,
            payed_price,
            is_expired,
            start_date,
            end_date,
            last_refresh_date,
            remaining_quota_sec,
            is_periodic,
            plan_quota_sec,
            plan_name,
            plan_speciality
    };

    public final static Property<Plan> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<Plan> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Plan>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Plan> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Plan> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Plan> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id through Plan.getId. PlanCursor.getId delegates to this getter.
     */
    @Internal
    static final class PlanIdGetter implements IdGetter<Plan> {
        @Override
        public long getId(Plan object) {
            return object.getId();
        }
    }
}
