/*
 * Stores text labels that belong to users as an ObjectBox entity, with static helpers over the
 * shared labelBox in Boxes. Lookups by user or by label text build a query, run it once and close
 * it straight away to free its native resources; the returned list stays usable after closing.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.query.Query;

import java.util.List;

@Entity
public class Label {

    @Id(assignable = true)
    private long id;

    /**
     * Indexed because getAll and removeAll filter on the user id, and get(String) filters on the
     * label text.
     */
    @Index
    private long userId;
    @Index
    private String label;

    public Label() {
    }

    public Label(long id, long userId, String label) {
        this.id = id;
        this.userId = userId;
        this.label = label;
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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public static void put(Label label) {
        Boxes.labelBox.put(label);
    }

    public static void put(List<Label> labels) {
        Boxes.labelBox.put(labels);
    }

    public static void remove(long id) {
        Boxes.labelBox.remove(id);
    }

    /**
     * Returns only the labels whose userId matches; a user with no labels gets an empty list.
     */
    public static List<Label> getAll(long userId) {
        Query<Label> query = Boxes.labelBox.query().equal(Label_.userId, userId).build();
        List<Label> labels = query.find();
        query.close();
        return labels;
    }

    /**
     * Finds the user's labels first, closes the query, then removes the found objects in one call;
     * nothing happens when the user has none.
     */
    public static void removeAll(long userId) {
        Query<Label> query = Boxes.labelBox.query().equal(Label_.userId, userId).build();
        List<Label> labels = query.find();
        query.close();
        Boxes.labelBox.remove(labels);
    }

    public static Label get(long id) {
        return Boxes.labelBox.get(id);
    }

    /**
     * Matches the text across all users, since userId is not part of the filter; returns the first
     * match, or null when no label has this text.
     */
    public static Label get(String label) {
        Query<Label> query = Boxes.labelBox.query().equal(Label_.label, label).build();
        Label found = query.findFirst();
        query.close();
        return found;
    }
}
