/*
 * PunctuationMark is an ObjectBox entity that links a user to a word, its punctuation mark and an
 * active flag; id, word, mark and isActive are held in PunctuationParent. Static methods store,
 * load and remove rows through Boxes.punctuationMarkBox, filtering on the indexed userId and
 * optionally on isActive. setActive also adds the word to, or removes it from, the shared
 * PunctuationsProcessing instance. That in-memory table follows the flag, while the stored row
 * changes only when the mark is put again.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Index;
import io.objectbox.query.Query;

import ir.solveno.dictation.utils.PunctuationsProcessing;

import java.util.ArrayList;
import java.util.List;

@Entity
public class PunctuationMark extends PunctuationParent {
    @Index
    private long userId;

    public PunctuationMark() {
    }

    /**
     * Assigns isActive directly rather than through setActive, so a mark built this way does not
     * touch PunctuationsProcessing.
     */
    public PunctuationMark(long id, long userId, String word, String mark, boolean isActive) {
        this.id = id;
        this.userId = userId;
        this.word = word;
        this.mark = mark;
        this.isActive = isActive;
    }

    /* ---------------------  CRUD  ---------------------*/

    public static void put(PunctuationMark punctuationMark) {
        Boxes.punctuationMarkBox.put(punctuationMark);
    }

    public static void put(ArrayList<PunctuationMark> punctuationMarks) {
        Boxes.punctuationMarkBox.put(punctuationMarks);
    }

    public static PunctuationMark get(long id) {
        return Boxes.punctuationMarkBox.get(id);
    }

    public static void remove(long id) {
        Boxes.punctuationMarkBox.remove(id);
    }

    public static List<PunctuationMark> getAll(long userId) {
        // The query is closed after find to release its native resources. The returned list
        // remains usable.
        Query<PunctuationMark> query = Boxes.punctuationMarkBox.query().equal(PunctuationMark_.userId, userId).build();
        List<PunctuationMark> punctuationMarks = query.find();
        query.close();

        return punctuationMarks;
    }

    public static void removeAll(long userId) {
        // Finds the user's marks first and then removes that list. When nothing matches, the list
        // is empty and no rows change.
        Query<PunctuationMark> query = Boxes.punctuationMarkBox.query().equal(PunctuationMark_.userId, userId).build();
        List<PunctuationMark> punctuationMarks = query.find();
        query.close();

        Boxes.punctuationMarkBox.remove(punctuationMarks);
    }

    /**
     * Adds an isActive match to the userId filter, so true returns only the user's active marks.
     */
    public static List<PunctuationMark> getAll(long userId,boolean isActive) {
        Query<PunctuationMark> query = Boxes.punctuationMarkBox.query().equal(PunctuationMark_.userId, userId)
                .equal(PunctuationMark_.isActive, isActive).build();
        List<PunctuationMark> punctuationMarks = query.find();
        query.close();

        return punctuationMarks;
    }

    /**
     * findIds returns just the matching ids without loading the entities, and an empty array when
     * the user has none.
     */
    public static long[] getIDs(long user_id) {
        Query<PunctuationMark> query = Boxes.punctuationMarkBox.query().equal(PunctuationMark_.userId, user_id).build();
        long[] ids = query.findIds();
        query.close();

        return ids;
    }

    /* ---------------------  Getters & Setters  ---------------------*/

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    /**
     * Uses the current word and mark, so these need to be set before toggling. true passes both to
     * add, and false removes by word only. The field is set after the processing call, and nothing
     * is written to the box here.
     */
    @Override
    public void setActive(boolean active) {
        PunctuationsProcessing punctuationsProcessing = PunctuationsProcessing.getInstance();
        if (active)
            punctuationsProcessing.add(getWord(), getMark());
        else
            punctuationsProcessing.remove(getWord());

        isActive = active;
    }
}
