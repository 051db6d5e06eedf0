/*
 * Marked @BaseEntity, so ObjectBox stores its fields as columns of each subclass entity, which
 * implements the accessors. The id is assignable, and word and isActive are indexed for queries.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.BaseEntity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * The fields and accessors that user and default punctuation marks share.
 */
@BaseEntity
public abstract class PunctuationParent {
    @Id(assignable = true)
    protected long id;
    @Index
    protected String word;
    protected String mark;
    @Index
    protected boolean isActive;

    public abstract long getId();

    public abstract void setId(long id);

    public abstract String getWord();

    public abstract void setWord(String word);

    public abstract String getMark();

    public abstract void setMark(String mark);

    public abstract boolean isActive();

    public abstract void setActive(boolean active);
}
