package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Low-level cursor that writes {@link Plan} entities; a property id of 0 skips a null value.
 */
public final class PlanCursor extends Cursor<Plan> {
    @Internal
    static final class Factory implements CursorFactory<Plan> {
        @Override
        public Cursor<Plan> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new PlanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Plan_.PlanIdGetter ID_GETTER = Plan_.__ID_GETTER;

    private static final int __ID_user = Plan_.user.id;
    private static final int __ID_plan = Plan_.plan.id;
    private static final int __ID_payed_price = Plan_.payed_price.id;
    private static final int __ID_is_expired = Plan_.is_expired.id;
    private static final int __ID_start_date = Plan_.start_date.id;
    private static final int __ID_end_date = Plan_.end_date.id;
    private static final int __ID_last_refresh_date = Plan_.last_refresh_date.id;
    private static final int __ID_remaining_quota_sec = Plan_.remaining_quota_sec.id;
    private static final int __ID_is_periodic = Plan_.is_periodic.id;
    private static final int __ID_plan_quota_sec = Plan_.plan_quota_sec.id;
    private static final int __ID_plan_name = Plan_.plan_name.id;
    private static final int __ID_plan_speciality = Plan_.plan_speciality.id;

    public PlanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Plan_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Plan entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Plan entity) {
        String plan_name = entity.getPlan_name();
        int __id11 = plan_name != null ? __ID_plan_name : 0;
        String plan_speciality = entity.getPlan_speciality();
        int __id12 = plan_speciality != null ? __ID_plan_speciality : 0;

        // Dates are stored as epoch milliseconds from getTime.
        Date start_date = entity.getStart_date();
        int __id5 = start_date != null ? __ID_start_date : 0;

        // First of two native writes. FIRST opens the put, and 0 stands in for the id because
        // only the final call supplies it. This call fills the string slots, the user, plan and
        // start-date long slots, and the three int slots.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id11, plan_name, __id12, plan_speciality,
                0, null, 0, null,
                __ID_user, entity.getUser(),
                __ID_plan, entity.getPlan(),
                __id5, __id5 != 0 ? start_date.getTime() : 0,
                __ID_payed_price, entity.getPayed_price(), 
                __ID_remaining_quota_sec, entity.getRemaining_quota_sec(),
                __ID_plan_quota_sec, entity.getPlan_quota_sec(),
                0, 0, 0, 0);

        Date end_date = entity.getEnd_date();
        int __id6 = end_date != null ? __ID_end_date : 0;
        Date last_refresh_date = entity.getLast_refresh_date();
        int __id7 = last_refresh_date != null ? __ID_last_refresh_date : 0;

        // COMPLETE finishes the put with the entity's id. Booleans go into long slots as 1 or 0.
        // The returned id is the stored one, and it is new if the entity had id 0.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id6, __id6 != 0 ? end_date.getTime() : 0,
                __id7, __id7 != 0 ? last_refresh_date.getTime() : 0,
                __ID_is_expired, entity.isIs_expired() ? 1 : 0,
                __ID_is_periodic, entity.isIs_periodic() ? 1 : 0);

        // Writing the id back lets a later put of the same object update this row instead of
        // inserting another.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
