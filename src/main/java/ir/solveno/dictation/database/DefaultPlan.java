/*
 * Holds plan records as ObjectBox entities, each with a caller-supplied id and fields for name,
 * text, pricing, quota, expiry, capacity and three flags. Static helpers over Boxes.defaultPlanBox
 * read and save them. DefaultPlanCursor persists the fields through their getters, so each
 * getter's value is what reaches the store.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.ArrayList;
import java.util.List;

@Entity
public class DefaultPlan {

    /**
     * The id comes from the caller, so putting a plan whose id is already stored replaces that
     * record.
     */
    @Id(assignable = true)
    private long id;
    private String name;
    private String description;
    private String speciality;
    private String product_sku;
    /**
     * Price and both discounts are plain ints; the code applies no unit, range or relation between
     * them.
     */
    private int price;
    private int discount;
    private int in_app_discount;
    //quota in sec
    private int quota_sec;
    //validation in hours
    private int expire_at_hours;
    private int capacity;
    //can be bought
    private boolean is_buyable;
    private boolean is_active;
    //is it periodic plan
    private boolean is_periodic;

    public DefaultPlan() {
    }

    /**
     * plan_id becomes the stored id. Many adjacent int and boolean parameters share a type, so
     * swapping two of them still compiles and stores the wrong values.
     */
    public DefaultPlan(long plan_id, String name, String description, String speciality, String product_sku, int price, int discount, int in_app_discount, int quota_sec, int expire_at_hours, int capacity, boolean is_buyable, boolean is_active, boolean is_periodic) {
        this.id = plan_id;
        this.name = name;
        this.description = description;
        this.speciality = speciality;
        this.product_sku = product_sku;
        this.price = price;
        this.discount = discount;
        this.in_app_discount = in_app_discount;
        this.quota_sec = quota_sec;
        this.expire_at_hours = expire_at_hours;
        this.capacity = capacity;
        this.is_buyable = is_buyable;
        this.is_active = is_active;
        this.is_periodic = is_periodic;
    }

    /**
     * Returns null when no plan has this id.
     */
    public static DefaultPlan get(long id) {

        return Boxes.defaultPlanBox.get(id);
    }

    /**
     * Returns every stored plan, or an empty list when there are none.
     */
    public static List<DefaultPlan> getAll() {

        return Boxes.defaultPlanBox.getAll();
    }

    public static void put(DefaultPlan defaultPlan) {

        Boxes.defaultPlanBox.put(defaultPlan);
    }

    /**
     * Writes the whole list in one call; entries whose ids are already stored replace those
     * records.
     */
    public static void put(ArrayList<DefaultPlan> defaultPlans) {

        Boxes.defaultPlanBox.put(defaultPlans);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getQuota_sec() {
        return quota_sec;
    }

    public void setQuota_sec(int quota_sec) {
        this.quota_sec = quota_sec;
    }

    public int getExpire_at_hours() {
        return expire_at_hours;
    }

    public void setExpire_at_hours(int expire_at_hours) {
        this.expire_at_hours = expire_at_hours;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
    }

    public int getIn_app_discount() {
        return in_app_discount;
    }

    public void setIn_app_discount(int in_app_discount) {
        this.in_app_discount = in_app_discount;
    }

    /**
     * DefaultPlanCursor calls these getters by their exact names, so renaming a field or accessor
     * means updating the cursor too.
     */
    public boolean isIs_buyable() {
        return is_buyable;
    }

    public void setIs_buyable(boolean is_buyable) {
        this.is_buyable = is_buyable;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public boolean isIs_periodic() {
        return is_periodic;
    }

    public void setIs_periodic(boolean is_periodic) {
        this.is_periodic = is_periodic;
    }
}
