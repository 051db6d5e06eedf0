/*
 * Keeps a dated record per user id in ObjectBox. Static helpers look a record up, fetch the one
 * with the last id, or delete it by user id. Lookups use an indexed userId query that expects at
 * most one match.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.query.Query;

import java.util.Date;

@Entity
public class DateDb {

    @Id
    private long id;

    /**
     * Indexed because get and remove filter on this value.
     */
    @Index
    private long userId;

    private String userName;

    private Date date;

    public DateDb() {
    }

    public DateDb(long id, long user_id, String userName, Date date) {
        this.id = id;
        this.userId = user_id;
        this.userName = userName;
        this.date = date;
    }

    public static void put(DateDb date) {

        Boxes.dateDbBox.put(date);
    }

    /**
     * findUnique returns null when nothing matches and throws when more than one row has this
     * userId; closing the query frees its native resources.
     */
    public static DateDb get(long userId) {

        DateDb ret;
        Query<DateDb> query = Boxes.dateDbBox.query().equal(DateDb_.userId, userId).build();
        ret = query.findUnique();
        query.close();
        return ret;
    }

    /**
     * Returns the row whose id is last in the array that findIds gives, or null when the box is
     * empty.
     */
    public static DateDb getLast() {

        Query<DateDb> query = Boxes.dateDbBox.query().build();
        // Every id is loaded only to pick the last one.
        long[] ids = query.findIds();
        query.close();
        if (ids.length > 0)
            return Boxes.dateDbBox.get(ids[ids.length - 1]);
        else
            return null;
    }

    public static void remove(long userId) {
        Query<DateDb> query = Boxes.dateDbBox.query().equal(DateDb_.userId, userId).build();
        DateDb dateDb = query.findUnique();
        query.close();
        // A user with no stored row has nothing to remove.
        if (dateDb != null)
            Boxes.dateDbBox.remove(dateDb);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
