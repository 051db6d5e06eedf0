package ir.solveno.dictation.database;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DefaultPlan_ implements EntityInfo<DefaultPlan> {

    public static final String __ENTITY_NAME = "DefaultPlan";
    // @generated
    // @formatter:off
    public static final int __ENTITY_ID = 19;
    public static final Class<DefaultPlan> __ENTITY_CLASS = DefaultPlan.class;
    public static final String __DB_NAME = "DefaultPlan";
    public static final CursorFactory<DefaultPlan> __CURSOR_FACTORY = new DefaultPlanCursor.Factory();
    @Internal
    static final DefaultPlanIdGetter __ID_GETTER = new DefaultPlanIdGetter();

    public static final DefaultPlan_ __INSTANCE = new DefaultPlan_();

    public static final Property<DefaultPlan> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<DefaultPlan> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public static final Property<DefaultPlan> description = new Property<>(__INSTANCE, 2, 3, String.class, "description");

    public static final Property<DefaultPlan> speciality = new Property<>(__INSTANCE, 3, 4, String.class, "speciality");

    public static final Property<DefaultPlan> product_sku = new Property<>(__INSTANCE, 4, 5, String.class, "product_sku");

    public static final Property<DefaultPlan> price = new Property<>(__INSTANCE, 5, 6, int.class, "price");

    public static final Property<DefaultPlan> discount = new Property<>(__INSTANCE, 6, 7, int.class, "discount");

    public static final Property<DefaultPlan> in_app_discount = new Property<>(__INSTANCE, 7, 8, int.class, "in_app_discount");

    public static final Property<DefaultPlan> quota_sec = new Property<>(__INSTANCE, 8, 9, int.class, "quota_sec");

    public static final Property<DefaultPlan> expire_at_hours = new Property<>(__INSTANCE, 9, 10, int.class, "expire_at_hours");

    public static final Property<DefaultPlan> capacity = new Property<>(__INSTANCE, 10, 11, int.class, "capacity");

    public static final Property<DefaultPlan> is_buyable = new Property<>(__INSTANCE, 11, 12, boolean.class, "is_buyable");

    public static final Property<DefaultPlan> is_active = new Property<>(__INSTANCE, 12, 13, boolean.class, "is_active");

    public static final Property<DefaultPlan> is_periodic = new Property<>(__INSTANCE, 13, 14, boolean.class, "is_periodic");

    public static final Property<DefaultPlan>[] __ALL_PROPERTIES = new Property[]{
            id,
                name,
                description,
                speciality,
                product_sku,
                price,
                discount,
                in_app_discount,
                quota_sec,
                expire_at_hours,
                capacity,
                is_buyable,
                is_active,
                is_periodic
    };

    public static final Property<DefaultPlan> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<DefaultPlan> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DefaultPlan>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DefaultPlan> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DefaultPlan> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DefaultPlan> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class DefaultPlanIdGetter implements IdGetter<DefaultPlan> {
        @Override
        public long getId(DefaultPlan object) {
            return object.getId();
        }
    }

}
