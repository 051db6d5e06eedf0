/*
 * Writes a DefaultPlan into ObjectBox through three chained collect calls that fill one record.
 * The first call opens the record with the four strings, the second adds the six ints, and the
 * third adds the three booleans. The third call also closes the record and returns its id, which
 * put stores back on the plan.
 */
package ir.solveno.dictation.database;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DefaultPlanCursor extends Cursor<DefaultPlan> {
    @Internal
    static final class Factory implements CursorFactory<DefaultPlan> {
        @Override
        public Cursor<DefaultPlan> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DefaultPlanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final DefaultPlan_.DefaultPlanIdGetter ID_GETTER = DefaultPlan_.__ID_GETTER;

    /**
     * Property ids are cached once from DefaultPlan_, so each put reuses them.
     */
    private static final int __ID_name = DefaultPlan_.name.id;
    private static final int __ID_description = DefaultPlan_.description.id;
    private static final int __ID_speciality = DefaultPlan_.speciality.id;
    private static final int __ID_product_sku = DefaultPlan_.product_sku.id;
    private static final int __ID_price = DefaultPlan_.price.id;
    private static final int __ID_discount = DefaultPlan_.discount.id;
    private static final int __ID_in_app_discount = DefaultPlan_.in_app_discount.id;
    private static final int __ID_quota_sec = DefaultPlan_.quota_sec.id;
    private static final int __ID_expire_at_hours = DefaultPlan_.expire_at_hours.id;
    private static final int __ID_capacity = DefaultPlan_.capacity.id;
    private static final int __ID_is_buyable = DefaultPlan_.is_buyable.id;
    private static final int __ID_is_active = DefaultPlan_.is_active.id;
    private static final int __ID_is_periodic = DefaultPlan_.is_periodic.id;

    public DefaultPlanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DefaultPlan_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DefaultPlan entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DefaultPlan entity) {
        String name = entity.getName();
        int __id1 = name != null ? __ID_name : 0;
        String description = entity.getDescription();
        int __id2 = description != null ? __ID_description : 0;
        String speciality = entity.getSpeciality();
        int __id3 = speciality != null ? __ID_speciality : 0;
        String product_sku = entity.getProduct_sku();
        // Each null string gets property id 0, so its slot is skipped.
        int __id4 = product_sku != null ? __ID_product_sku : 0;

        // Id 0 and PUT_FLAG_FIRST mean this call only starts the record and carries all four
        // strings.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, name, __id2, description, __id3, speciality, __id4, product_sku);

        // Flags 0 mark a middle call; six int slots carry price through capacity, and the
        // remaining slots stay empty.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_price, entity.getPrice(), __ID_discount, entity.getDiscount(), __ID_in_app_discount, entity.getIn_app_discount(),
                __ID_quota_sec, entity.getQuota_sec(), __ID_expire_at_hours, entity.getExpire_at_hours(), __ID_capacity, entity.getCapacity(),
                0, 0, 0, 0);

        // Only this last call gets the real id and PUT_FLAG_COMPLETE, so it finishes the record
        // and returns the assigned id; the three calls must run in this order.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_is_buyable, entity.isIs_buyable() ? 1 : 0, __ID_is_active, entity.isIs_active() ? 1 : 0, __ID_is_periodic, entity.isIs_periodic() ? 1 : 0,
                0, 0);
        // Keeping the id on the plan makes a later put overwrite the same record.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
