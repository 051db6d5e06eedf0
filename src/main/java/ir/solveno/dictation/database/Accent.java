/*
 * Stores accents as ObjectBox entities, each with a caller-chosen id and a name. Static helpers
 * wrap the shared accentBox from Boxes to save, read and delete them.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Accent {

    /**
     * The id comes from the caller, so putting an accent whose id is already stored overwrites
     * that record.
     */
    @Id(assignable = true)
    private long id;
    private String name;

    public Accent() {

    }

    public Accent(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void put(Accent accent) {

        Boxes.accentBox.put(accent);
    }

    public static void put(ArrayList<Accent> accents) {

        Boxes.accentBox.put(accents);
    }

    public static List<Accent> getAll() {

        return Boxes.accentBox.getAll();
    }

    public static void removeAll() {

        Boxes.accentBox.removeAll();
    }

    public static void remove(long accentId) {
        Boxes.accentBox.remove(accentId);
    }

    /**
     * Returns null when no accent has this id.
     */
    public static Accent get(long accentId) {

        return Boxes.accentBox.get(accentId);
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
}
