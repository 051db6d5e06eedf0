/*
 * Stores per-user notifications in ObjectBox and wraps the shared notificationBox in static
 * helpers for reading, writing and deleting them. The instance fields are what NotificationCursor
 * writes through the getters, and Notification_ describes them to the store.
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
public class Notification {
    /**
     * assignable = true keeps the id the caller sets instead of having the store generate one.
     */
    @Id(assignable = true)
    private long id;
    @Index
    private long userId;
    private String text;
    private Date date;
    private boolean seen;

    //the default constructor
    public Notification() {
    }

    /**
     * The caller picks the id, and put stores the object under that id.
     */
    public Notification(long id, long userId, String text, Date date, boolean seen) {
        this.id = id;
        this.userId = userId;
        this.text = text;
        this.date = date;
        this.seen = seen;
    }

    //static methods
    public static Notification get(long id) {
        // Box.get returns null when no notification has this id.
        return Boxes.notificationBox.get(id);
    }

    public static void put(Notification notification) {
        Boxes.notificationBox.put(notification);
    }

    public static void put(ArrayList<Notification> notifications) {
        Boxes.notificationBox.put(notifications);
    }

    public static void remove(long id) {
        Boxes.notificationBox.remove(id);
    }

    public static List<Notification> getAll(long userId) {
        // Matches on the indexed userId; the query is closed right after find, so the returned
        // list stays usable but the query cannot be run again.
        Query<Notification> query = Boxes.notificationBox.query().equal(Notification_.userId, userId).build();
        List<Notification> notifications = query.find();
        query.close();
        return notifications;
    }

    public static void removeAll(long userId) {
        // Loads the user's notifications first, then removes them as a list; a user with none
        // yields an empty list and nothing is removed.
        Query<Notification> query = Boxes.notificationBox.query().equal(Notification_.userId, userId).build();
        List<Notification> notifications = query.find();
        query.close();
        Boxes.notificationBox.remove(notifications);
    }

    //getters and setters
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean getSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
