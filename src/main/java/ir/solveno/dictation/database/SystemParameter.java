/*
 * ObjectBox entity holding one key and value plus a translated form of the key.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

@Entity
public class SystemParameter {
    /**
     * Assignable, so put keeps an id the caller sets, while an id of 0 gets a new one.
     */
    @Id(assignable = true)
    private long id;
    /**
     * Indexed so that queries on key need not scan every row.
     */
    @Index
    private String key;
    private String value;
    private String translatedKey;

    public SystemParameter() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTranslatedKey() {
        return translatedKey;
    }

    public void setTranslatedKey(String translatedKey) {
        this.translatedKey = translatedKey;
    }
}
