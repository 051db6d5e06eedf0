/*
 * Stores speech-model records in an ObjectBox box and offers static helpers to save, fetch, query
 * and delete them. Each helper works on the shared Boxes.speechModelBox. The instance part is a
 * plain bean whose getters and setters the store uses to read and write the seven fields. The two
 * query helpers each match one string field exactly and close their Query before returning the
 * list they found.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

@Entity
public class SpeechModel {
    /**
     * With assignable set, put keeps the id already in the object, so a caller can store a model
     * under id 5 and later get(5) to read that same record.
     */
    @Id( assignable = true)
    private long id;

    private String language;            // language that model support
    private String language_fa;
    private String name;
    private String label;
    private String description;
    private int frequency;

    public SpeechModel() {
    }

    public SpeechModel(long id, String language, String language_fa, String name, String label, String description, int frequency) {
        this.id = id;
        this.language = language;
        this.language_fa = language_fa;
        this.name = name;
        this.label = label;
        this.description = description;
        this.frequency = frequency;
    }

    public static void put(SpeechModel speechModel) {
        Boxes.speechModelBox.put(speechModel);
    }

    /**
     * Returns null when no record has this id.
     */
    public static SpeechModel get(long id) {
        return Boxes.speechModelBox.get(id);
    }

    public static void removeAll() {
        Boxes.speechModelBox.removeAll();
    }

    public static List<SpeechModel> getAll() {
        return Boxes.speechModelBox.getAll();
    }

    /**
     * Despite the parameter name, this matches the name field against the argument, and returns an
     * empty list when nothing matches.
     */
    public static List<SpeechModel> getAllWithModel(String model) {
        Query<SpeechModel> query = Boxes.speechModelBox.query().equal(SpeechModel_.name, model).build();
        List<SpeechModel> result = query.find();
        // Closing releases the query's native resources, and the list already returned by find
        // stays usable afterwards.
        query.close();
        return result;
    }

    public static List<SpeechModel> getAllWithLang(String lang) {
        Query<SpeechModel> query = Boxes.speechModelBox.query().equal(SpeechModel_.language, lang).build();
        List<SpeechModel> result = query.find();
        query.close();
        return result;
    }

    public static void remove(long id) {
        Boxes.speechModelBox.remove(id);
    }

    /**
     * Stores the whole list with a single box call instead of one put per element.
     */
    public static void put(ArrayList<SpeechModel> speechModels) {
        Boxes.speechModelBox.put(speechModels);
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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage_fa() {
        return language_fa;
    }

    public void setLanguage_fa(String language_fa) {
        this.language_fa = language_fa;
    }
}
