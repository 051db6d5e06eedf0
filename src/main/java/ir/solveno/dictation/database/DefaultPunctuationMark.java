/*
 * ObjectBox entity that maps a spoken word to a punctuation mark, with static helpers that save,
 * fetch, filter by the active flag and clear entries in Boxes.defaultPunctuationMarkBox. The id,
 * word, mark and isActive fields are inherited from PunctuationParent. Toggling a mark through
 * setActive also updates the shared PunctuationsProcessing instance, so the in-memory word-to-mark
 * set follows the flag.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.query.Query;

import ir.solveno.dictation.utils.PunctuationsProcessing;

import java.util.ArrayList;
import java.util.List;

@Entity
public class DefaultPunctuationMark extends PunctuationParent {

    public DefaultPunctuationMark() {
        super();
    }

    /**
     * Assigns the inherited fields directly, so unlike setActive it leaves PunctuationsProcessing
     * untouched; fa_mark becomes mark.
     */
    public DefaultPunctuationMark(long id, String word, boolean isActive, String fa_mark) {
        this.id = id;
        this.word = word;
        this.isActive = isActive;
        this.mark = fa_mark;
    }

    public static void put(DefaultPunctuationMark punctuation) {
        Boxes.defaultPunctuationMarkBox.put(punctuation);
    }

    public static void put(ArrayList<DefaultPunctuationMark> punctuation) {
        Boxes.defaultPunctuationMarkBox.put(punctuation);
    }

    public static DefaultPunctuationMark get(long punctuation_id) {
        return Boxes.defaultPunctuationMarkBox.get(punctuation_id);
    }

    public static List<DefaultPunctuationMark> getAll() {
        return Boxes.defaultPunctuationMarkBox.getAll();
    }

    public static List<DefaultPunctuationMark> getAll(boolean is_active) {
        // The query is closed right after find, and the list it returned stays usable after that.
        Query<DefaultPunctuationMark> query = Boxes.defaultPunctuationMarkBox.query().equal(DefaultPunctuationMark_.isActive, is_active).build();
        List<DefaultPunctuationMark> punctuationMarks = query.find();
        query.close();
        return punctuationMarks;
    }

    public static void removeAll() {
        Boxes.defaultPunctuationMarkBox.removeAll();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getMark() {
        return mark;
    }

    @Override
    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public String getWord() {
        return word;
    }

    @Override
    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public void setActive(boolean active) {
        // Uses the current word and mark, so set them before toggling. This method never writes to
        // the box, so call put afterwards to store the new flag.
        PunctuationsProcessing usersPunctuations = PunctuationsProcessing.getInstance();
        if (active) {
            usersPunctuations.add(this.getWord(), this.getMark());
        } else {
            usersPunctuations.remove(this.getWord());
        }
        this.isActive = active;
    }

}
