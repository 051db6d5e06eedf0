/*
 * Persists education entries as an ObjectBox entity, with static helpers that send every read and
 * write through the shared educationBox held in Boxes, so callers never handle the box directly.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Education {
    /**
     * The id is assignable, so the value the caller sets is kept as the key instead of being
     * generated; putting an entry whose id already exists replaces it.
     */
    @Id(assignable = true)
    private long id;
    private String name;


    public Education() {
    }

    public Education(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void put(Education education) {
        Boxes.educationBox.put(education);
    }
    /**
     * Stores the whole list in one box call.
     */
    public static void put(ArrayList<Education> educations) {
        Boxes.educationBox.put(educations);
    }

    public static List<Education> getAll() {
        return Boxes.educationBox.getAll();
    }

    public static Education get(long id) {
        return Boxes.educationBox.get(id);
    }
    public static void removeAll(){
        Boxes.educationBox.removeAll();
    }
    public static void remove(long id){
        Boxes.educationBox.remove(id);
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
