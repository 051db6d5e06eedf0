/*
 * Plan is an ObjectBox entity for one user's plan: its price, start, end and refresh dates, and
 * quota in seconds. Its static methods read and write rows through the shared Boxes.planBox.
 * Queries use the Plan_ property constants to filter by user and, optionally, by expiry,
 * speciality or price, and each closes its Query right after find. Writes go through PlanCursor,
 * which copies the values from these getters into the store and sets the assigned id back on the
 * entity.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
public class Plan {
    /**
     * With assignable = true, a nonzero id given by the caller (for example through the
     * constructor) is kept as the row id. PlanCursor writes the stored id back through setId, so a
     * Plan put with id 0 comes back holding its new id.
     */
    @Id(assignable = true)
    private long id;
    /**
     * Of the indexed fields, user, is_expired and payed_price are filtered by the queries below,
     * and plan is not. plan_speciality is also filtered, though it has no index.
     */
    @Index
    private long user;
    @Index
    private long plan;
    @Index
    private int payed_price;
    @Index
    private boolean is_expired;
    private Date start_date;
    private Date end_date;
    private Date last_refresh_date;
    private int remaining_quota_sec;
    private boolean is_periodic;
    private int plan_quota_sec;
    private String plan_name;
    private String plan_speciality;

    public Plan() {
    }

    /**
     * The arguments are not in field order: is_periodic comes before is_expire, which fills
     * is_expired. The last argument, speciality, fills plan_speciality.
     */
    public Plan(long id, long user, long plan, int payed_price, Date start_date, Date end_date, Date last_refresh_date, int remaining_quota_sec, boolean is_periodic, boolean is_expire, int plan_quota_sec, String plan_name , String speciality
    ) {
        this.id = id;
        this.user = user;
        this.plan = plan;
        this.payed_price = payed_price;
        this.start_date = start_date;
        this.end_date = end_date;
        this.last_refresh_date = last_refresh_date;
        this.remaining_quota_sec = remaining_quota_sec;
        this.is_periodic = is_periodic;
        this.is_expired = is_expire;
        this.plan_quota_sec = plan_quota_sec;
        this.plan_name = plan_name;
        this.plan_speciality = speciality;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }


    public long getPlan() {
        return plan;
    }

    public void setPlan(long plan) {
        this.plan = plan;
    }

    public int getPayed_price() {
        return payed_price;
    }

    public void setPayed_price(int payed_price) {
        this.payed_price = payed_price;
    }

    public Date getStart_date() {
        return start_date;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public Date getEnd_date() {
        return end_date;
    }


    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }

    public Date getLast_refresh_date() {
        return last_refresh_date;
    }

    public void setLast_refresh_date(Date last_refresh_date) {
        this.last_refresh_date = last_refresh_date;
    }

    public int getRemaining_quota_sec() {
        return remaining_quota_sec;
    }

    public void setRemaining_quota_sec(int remaining_quota_sec) {
        this.remaining_quota_sec = remaining_quota_sec;
    }

    public boolean isIs_periodic() {
        return is_periodic;
    }

    public void setIs_periodic(boolean is_periodic) {
        this.is_periodic = is_periodic;
    }

    public boolean isIs_expired() {
        return is_expired;
    }

    public void setIs_expired(boolean is_expire) {
        this.is_expired = is_expire;
    }

    public int getPlan_quota_sec() {
        return plan_quota_sec;
    }

    public void setPlan_quota_sec(int plan_quota_sec) {
        this.plan_quota_sec = plan_quota_sec;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }



    public String getPlan_speciality() {
        return plan_speciality;
    }

    public void setPlan_speciality(String plan_speciality) {
        this.plan_speciality = plan_speciality;
    }

    /* ---------------------  CRUD  ---------------------*/

    public static void put(Plan plan) {
        // Inserts the row, or replaces the row that already has this id. PlanCursor.put does the
        // write.
        Boxes.planBox.put(plan);
    }

    /**
     * Box.put on a collection writes the whole list in one transaction, so all the plans are
     * stored together.
     */
    public static void put(ArrayList<Plan> plans) {
        Boxes.planBox.put(plans);
    }

    public static void remove(long id) {
        Boxes.planBox.remove(id);
    }

    public static Plan get(long id) {
        return Boxes.planBox.get(id);
    }

    public static List<Plan> getAll(long user_id) {
        // The Query holds native resources, so it is closed once find has copied the matches into
        // a Java list. The returned list is still usable after close.
        Query<Plan> query = Boxes.planBox.query().equal(Plan_.user, user_id).build();
        List<Plan> plans = query.find();
        query.close();
        return plans;
    }

    public static List<Plan> getAll(long user_id , boolean is_expire) {
        // Adds an is_expired match to the user filter. false returns the user's plans not flagged
        // as expired, and true returns the expired ones.
        Query<Plan> query = Boxes.planBox.query().equal(Plan_.user, user_id).equal(Plan_.is_expired,is_expire).build();
        List<Plan> plans = query.find();
        query.close();
        return plans;
    }
    /**
     * Only isGolden true runs a query, and it keeps plans whose plan_speciality is anything other
     * than "basic". With isGolden false the method returns null rather than an empty list, so
     * callers have to handle null.
     */
    public static List<Plan> getAll(long user_id , boolean is_expire, boolean isGolden) {
        if (isGolden) {
            Query<Plan> query = Boxes.planBox.query().equal(Plan_.user, user_id).equal(Plan_.is_expired, is_expire).notEqual(Plan_.plan_speciality, "basic").build();
            List<Plan> plans = query.find();
            query.close();
            return plans;
        }
        return null;
    }
    public static List<Plan> getAllPaid(long user_id) {
        // Keeps each of the user's plans whose payed_price is not 0, so a price of 0 counts as
        // unpaid. The int property is compared against the long argument 0L.
        Query<Plan> query = Boxes.planBox.query().equal(Plan_.user, user_id).notEqual(Plan_.payed_price, 0L).build();
        List<Plan> plans = query.find();
        query.close();
        return plans;
    }

    /**
     * Runs the user query first and then removes exactly the list it found. With no matches, an
     * empty list is passed to remove and no rows change.
     */
    public static void removeAll(long user_id) {
        Query<Plan> query = Boxes.planBox.query().equal(Plan_.user, user_id).build();
        List<Plan> plans = query.find();
        query.close();
        Boxes.planBox.remove(plans);
    }

}
