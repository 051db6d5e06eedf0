/*
 * Stores provinces as ObjectBox entities, and each static method passes its call straight to
 * Boxes.provinceBox.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Province {
    /**
     * With assignable ids, ObjectBox stores the id the caller sets, so putting a province with an
     * id that already exists replaces that stored record.
     */
    @Id(assignable = true)
    private long id;
    private String name;


    /**
     * ObjectBox uses this empty constructor to build entities when it reads them back.
     */
    public Province() {
    }

    public Province(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void put(Province province) {
        Boxes.provinceBox.put(province);
    }
    public static void put(ArrayList<Province> provinces) {
        Boxes.provinceBox.put(provinces);
    }

    public static List<Province> getAll() {
        return Boxes.provinceBox.getAll();
    }

    public static Province get(long id) {
        return Boxes.provinceBox.get(id);
    }
    public static void removeAll(){
        Boxes.provinceBox.removeAll();
    }
    public static void remove(long id){
        Boxes.provinceBox.remove(id);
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
