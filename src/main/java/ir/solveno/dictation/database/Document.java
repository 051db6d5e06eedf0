/*
 * Stores dictation documents as ObjectBox entities and gives static helpers to save, look up,
 * list, search, trash and delete them through Boxes.documentBox. Each query-based helper builds an
 * ObjectBox Query, reads the result with find, findIds or findUnique, and then closes the query.
 * Listing methods choose the stored deletion_status from a Page value: ARCHIVE maps to 1, TRASH to
 * 2, and any other value, including null, to 0. Results are ordered by title or creation_date, or
 * by updated_at for any other sort key. Label matching runs in Java through QueryFilter callbacks
 * that call checkLabelId on each candidate.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.exception.UniqueViolationException;
import io.objectbox.query.Query;
import io.objectbox.query.QueryFilter;

import ir.solveno.dictation.controller.enums.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ObjectBox persists each non-transient field as a property. Indexed fields are the ones the
 * static helpers filter or sort on: uuid, userId, title, the dates and deletion_status.
 */
@Entity
public class Document {
    /**
     * Because the id is assignable, ObjectBox keeps the id that callers set through the full
     * constructor or setId instead of assigning its own. get(long) and remove(long) address rows
     * by this value.
     */
    @Id(assignable = true)
    private long id;
    /**
     * Looked up by equality in get(String), get(String, long), remove(String) and
     * removeMoveToTrash. findUnique in those methods expects at most one row per uuid, or per uuid
     * and user pair.
     */
    @Index
    private String uuid;
    /**
     * Owner key. Most listing and search helpers restrict results to one user. The label-filtered
     * getAll overloads do not use it.
     */
    @Index
    private long userId;
    /**
     * Searched with contains in the text variants and used as a sort key when sortOn equals
     * "title".
     */
    @Index
    private String title;
    /**
     * Used only through its getter and setter here. Searches match pureContent and title, not this
     * field.
     */
    private String content;
    private String summary;
    private String content_url;
    /**
     * Target of the contains text match in search and the text variant of getAll.
     */
    private String pureContent;
    /**
     * Sort key when sortOn equals "creation_date", ignoring case.
     */
    @Index
    private Date creation_date;
    /**
     * Fallback sort key. Any sortOn value other than title or creation_date orders by this date.
     */
    @Index
    private Date updated_at;
    /**
     * Only reachable through its getter and setter. removeMoveToTrash changes deletion_status but
     * leaves this date as it was.
     */
    @Index
    private Date trashed_date;

    /**
     * Indexed but not used by any query in this class. It is set only through the full constructor
     * or its setter.
     */
    @Index
    private Date content_modified_at;
    private int word_count;
    // 0 = active, 1 = archived, 2 = trashed
    @Index
    private int deletion_status;
    /**
     * Plain persisted flag. Nothing in this class reads it beyond its accessors.
     */
    private boolean modify_status;
    /**
     * Plain persisted flag with no query use here.
     */
    private boolean showFirstTimeInEditor;
    /**
     * LabelConverter stores the whole list as a single String column. Queries therefore cannot
     * match on label ids, so label filtering runs in Java through checkLabelId.
     */
    @Convert(converter = LabelConverter.class, dbType = String.class)
    private ArrayList<Label> labels;


    /**
     * Leaves every field at its Java default, so labels stays null until it is set or loaded.
     * checkLabelId calls size() on the list and would throw on a null list.
     */
    public Document() {

    }

    /**
     * Builds a new active document with an empty label list. Each timestamp gets its own Date
     * taken a moment apart. id, uuid and userId stay 0 or null and must be set before the document
     * is stored as a user's.
     */
    public Document(String title, String content) {
        labels = new ArrayList<>();
        this.creation_date = new Date();
        this.updated_at = new Date();
        this.title = title;
        this.content = content;
        deletion_status = 0;
        modify_status = false;
    }

    /**
     * Sets every persisted field from its arguments in declaration order. The labels list is
     * stored as given, not copied.
     */
    public Document(long id, String uuid, long userId, String title, String content, String summary, String content_url, String pureContent, Date creation_date, Date updated_at, Date trashed_date, Date content_modified_at, int word_count, int deletion_status, boolean modify_status, boolean showFirstTimeInEditor, ArrayList<Label> labels) {
        this.id = id;
        this.uuid = uuid;
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.summary = summary;
        this.content_url = content_url;
        this.pureContent = pureContent;
        this.creation_date = creation_date;
        this.updated_at = updated_at;
        this.trashed_date = trashed_date;
        this.content_modified_at = content_modified_at;
        this.word_count = word_count;
        this.deletion_status = deletion_status;
        this.modify_status = modify_status;
        this.showFirstTimeInEditor = showFirstTimeInEditor;
        this.labels = labels;
    }


    /**
     * Saves one document. A UniqueViolationException is caught and only printed, so the caller
     * cannot tell whether the row was written.
     */
    public static void put(Document document) {
        try {
            // ObjectBox put inserts or updates by id.
            Boxes.documentBox.put(document);
        } catch (UniqueViolationException e) {
            // The stack trace is the only trace of the failure. No exception reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Batch save with no exception handling. Any exception from ObjectBox propagates to the
     * caller.
     */
    public static void put(List<Document> documents) {
        Boxes.documentBox.put(documents);
    }

    /**
     * Returns one user's active documents (status 0) with no explicit ordering and no label
     * filter.
     */
    public static List<Document> getAll(long user_id) {
        Query<Document> query = Boxes.documentBox.query()
                .equal(Document_.userId, user_id)
                .equal(Document_.deletion_status, 0)
                .build();

        // find materialises the rows into a list, so the query can be closed right after without
        // affecting the returned documents.
        List<Document> documents = query.find();
        query.close();
        return documents;
    }

    /**
     * Returns every stored document carrying the given label, whatever its owner or
     * deletion_status. The query has no conditions, only the Java filter, so every row is loaded
     * and checked.
     */
    public static List<Document> getAll(Label label) {
        Query<Document> query = null;
        // The anonymous filter captures label, which must be non-null because getId() is called
        // once for each candidate.
        query = Boxes.documentBox.query().filter(new QueryFilter<Document>() {
            @Override
            public boolean keep(Document entity) {
                // Keeps the entity when any of its labels has the same id. For example, label id 4
                // keeps a document with labels [2, 4] and drops one with [2, 5].
                if (checkLabelId(label.getId(), entity)) {
                    return true;
                }
                return false;
            }
        }).build();


        List<Document> documents = query.find();
        query.close();
        return documents;
    }

    /**
     * Lists documents for a page, requiring every given label, sorted on one key in one direction.
     * No userId condition is applied. sortOn and order are compared with equalsIgnoreCase, so both
     * must be non-null. Every one of the eighteen branches assigns query, so find never sees null.
     */
    public static List<Document> getAll(Page type, ArrayList<Label> labels, String sortOn, String order) {
        Query<Document> query = null;
        // ARCHIVE selects deletion_status 1. The filter and sort choice below are repeated inside
        // each page branch.
        if (type == Page.ARCHIVE) {
            // Sort key choice: "title" or "creation_date", ignoring case, select those fields.
            // Anything else, such as "word_count", falls to updated_at.
            if (sortOn.equalsIgnoreCase("title")) {
                // Direction choice: only "ascending", ignoring case, uses order. Any other string,
                // for example "desc" or "", uses orderDesc.
                if (order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1)
                            .filter(new QueryFilter<Document>() {
                                // Runs after the deletion_status condition, on each stored
                                // candidate, in Java.
                                @Override
                                public boolean keep(Document entity) {
                                    // Counts how many requested labels the document carries. It is
                                    // kept only when every requested label matched. With labels
                                    // [3, 7], a document labelled [3, 5] gives count 1 and is
                                    // dropped, while [3, 7, 9] gives 2 and is kept.
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    // An empty label list gives count 0 == 0, so every document of
                                    // the page passes. A label repeated in the list is counted
                                    // once per occurrence, so it still matches only when the
                                    // document has it.
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.title)
                            .build();
                } else {
                    // Same archive filter, sorted by title from last to first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // Archive page sorted by creation_date. Only the literal "ascending", ignoring
                // case, gives oldest first.
                if (order.equalsIgnoreCase("ascending")) {
                    // Archived documents carrying all labels, oldest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.creation_date)
                            .build();
                } else {
                    // Archived documents carrying all labels, newest creation_date first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.creation_date)
                            .build();
                }
            } else {
                // Any unrecognised sortOn lands here and sorts by updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    // Archived documents ordered by updated_at, earliest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.updated_at)
                            .build();
                } else {
                    // Archived documents ordered by updated_at, latest first. This is also the
                    // result for an unknown sortOn with a non-ascending order.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.updated_at)
                            .build();
                }
            }
        } else if (type == Page.TRASH) {
            // TRASH selects deletion_status 2. The same six sort combinations follow as in the
            // archive branch.
            if (sortOn.equalsIgnoreCase("title")) {
                if (order.equalsIgnoreCase("ascending")) {
                    // Trashed documents with every requested label, title ascending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.title)
                            .build();
                } else {
                    // Trashed documents with every requested label, title descending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // Trash page sorted by creation_date, matched case-insensitively.
                if (order.equalsIgnoreCase("ascending")) {
                    // Trashed documents by creation_date, oldest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.creation_date)
                            .build();
                } else {
                    // Trashed documents by creation_date, newest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.creation_date)
                            .build();
                }
            } else {
                // Trash page fallback. An unrecognised sortOn sorts by updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    // Trashed documents by updated_at, earliest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.updated_at)
                            .build();
                } else {
                    // Trashed documents by updated_at, latest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.updated_at)
                            .build();
                }
            }
        } else {
            // Any Page other than ARCHIVE or TRASH, including null, lists active documents with
            // deletion_status 0.
            if (sortOn.equalsIgnoreCase("title")) {
                if (order.equalsIgnoreCase("ascending")) {
                    // Active documents with every requested label, title ascending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.title)
                            .build();
                } else {
                    // Active documents with every requested label, title descending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // Active page sorted by creation_date.
                if (order.equalsIgnoreCase("ascending")) {
                    // Active documents by creation_date, oldest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.creation_date)
                            .build();
                } else {
                    // Active documents by creation_date, newest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.creation_date)
                            .build();
                }
            } else {
                // Active page fallback sorted by updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    // Active documents by updated_at, earliest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.updated_at)
                            .build();
                } else {
                    // Active documents by updated_at, latest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.updated_at)
                            .build();
                }
            }
        }
        // The filter runs during find, so the returned list already holds only the fully labelled
        // documents in the chosen order.
        List<Document> documents = query.find();
        // Closed after find. Closing before find would leave no usable query.
        query.close();
        return  documents;
    }

    /**
     * Like the label-filtered getAll, but also requires text to appear in pureContent or title.
     * There is still no userId condition. sortOn and order must be non-null, and the same page,
     * sort and direction choices apply.
     */
    public static List<Document> getAll(Page type, ArrayList<Label> labels, String sortOn, String order, String text) {
        Query<Document> query = null;
        // ARCHIVE selects deletion_status 1 together with the text match.
        if (type == Page.ARCHIVE) {
            // "title" and "creation_date" are matched ignoring case. Every other value sorts by
            // updated_at.
            if (sortOn.equalsIgnoreCase("title")) {
                if (order.equalsIgnoreCase("ascending")) {
                    // The or() joins the contains check on pureContent with the one on title, so
                    // text found in either field qualifies. The Java label filter then runs on
                    // what the database conditions return.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                // Label check shared by all eighteen branches: a document passes
                                // only when it carries every label in the list.
                                @Override
                                public boolean keep(Document entity) {
                                    // With labels [1, 2] and a document labelled [2], the loop
                                    // counts 1, which is not 2, so the document is dropped even if
                                    // the text matched.
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    // An empty labels list keeps every text match, since 0 equals
                                    // 0.
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.title)
                            .build();
                } else {
                    // Archived text matches with all labels, title descending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // Archive text search sorted by creation_date.
                if (order.equalsIgnoreCase("ascending")) {
                    // Archived text matches, oldest creation_date first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.creation_date)
                            .build();
                } else {
                    // Archived text matches, newest creation_date first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.creation_date)
                            .build();
                }
            } else {
                // Archive text search with an unrecognised sortOn sorts by updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    // Archived text matches by updated_at, earliest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.updated_at)
                            .build();
                } else {
                    // Archived text matches by updated_at, latest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.updated_at)
                            .build();
                }
            }
        } else if (type == Page.TRASH) {
            // TRASH selects deletion_status 2 together with the text match.
            if (sortOn.equalsIgnoreCase("title")) {
                if (order.equalsIgnoreCase("ascending")) {
                    // Trashed text matches with all labels, title ascending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.title)
                            .build();
                } else {
                    // Trashed text matches with all labels, title descending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // Trash text search sorted by creation_date.
                if (order.equalsIgnoreCase("ascending")) {
                    // Trashed text matches, oldest creation_date first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.creation_date)
                            .build();
                } else {
                    // Trashed text matches, newest creation_date first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.creation_date)
                            .build();
                }
            } else {
                // Trash text search fallback on updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    // Trashed text matches by updated_at, earliest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.updated_at)
                            .build();
                } else {
                    // Trashed text matches by updated_at, latest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.updated_at)
                            .build();
                }
            }
        } else {
            // Any other Page value, including null, searches active documents with status 0.
            if (sortOn.equalsIgnoreCase("title")) {
                if (order.equalsIgnoreCase("ascending")) {
                    // Active text matches with all labels, title ascending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.title)
                            .build();
                } else {
                    // Active text matches with all labels, title descending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // Active text search sorted by creation_date.
                if (order.equalsIgnoreCase("ascending")) {
                    // Active text matches, oldest creation_date first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.creation_date)
                            .build();
                } else {
                    // Active text matches, newest creation_date first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.creation_date)
                            .build();
                }
            } else {
                // Active text search fallback on updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    // Active text matches by updated_at, earliest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .order(Document_.updated_at)
                            .build();
                } else {
                    // Active text matches by updated_at, latest first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .filter(new QueryFilter<Document>() {
                                @Override
                                public boolean keep(Document entity) {
                                    int count = 0;
                                    for (Label label : labels) {
                                        if (checkLabelId(label.getId(), entity))
                                            count++;
                                    }
                                    if (count == labels.size())
                                        return true;
                                    return false;
                                }
                            })
                            .orderDesc(Document_.updated_at)
                            .build();
                }
            }
        }
        // Every branch above assigns query, so find always runs on a built query.
        List<Document> documents = query.find();
        // Closing releases the query. The list from find stays usable.
        query.close();
        return documents;
    }

    /**
     * Text search within one user's documents on one page, with no label filter. Unlike the getAll
     * variants, find is called inside each branch and the single close happens after the whole
     * if-chain. sortOn and order must be non-null.
     */
    public static List<Document> search(long userId, String text, String sortOn, String order, Page type) {
        Query<Document> query = null;
        // Filled by whichever branch runs. All eighteen branches call find, so it is never
        // returned as null.
        List<Document> documents = null;
        // ARCHIVE searches status 1, TRASH status 2, and anything else status 0.
        if (type == Page.ARCHIVE) {
            if (sortOn.equalsIgnoreCase("title")) {
                if (order.equalsIgnoreCase("ascending")) {
                    // userId and status conditions come first, followed by the pureContent or
                    // title contains pair joined by or().
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.title)
                            .build();
                    // Read before leaving the branch. query is closed once below, after the chain.
                    documents = query.find();
                } else {
                    // Archived matches for the user, title descending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.title)
                            .build();
                    documents = query.find();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // creation_date is matched ignoring case, as is "title" above.
                if (order.equalsIgnoreCase("ascending")) {
                    // Archived matches for the user, oldest creation_date first.
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.creation_date)
                            .build();
                    documents = query.find();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.creation_date)
                            .build();
                    documents = query.find();
                }
            } else {
                // Unrecognised sortOn values sort by updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.updated_at)
                            .build();
                    documents = query.find();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 1).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.updated_at)
                            .build();
                    documents = query.find();
                }
            }
        } else if (type == Page.TRASH) {
            // Trash search for one user, status 2.
            if (sortOn.equalsIgnoreCase("title")) {
                if (order.equalsIgnoreCase("ascending")) {
                    // Trashed matches for the user, title ascending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.title)
                            .build();
                    documents = query.find();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.title)
                            .build();
                    documents = query.find();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // Trash search sorted by creation_date.
                if (order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.creation_date)
                            .build();
                    documents = query.find();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.creation_date)
                            .build();
                    documents = query.find();
                }
            } else {
                // Trash search fallback on updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.updated_at)
                            .build();
                    documents = query.find();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 2).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.updated_at)
                            .build();
                    documents = query.find();
                }
            }
        } else {
            // Active search for one user, status 0, chosen for any Page that is not ARCHIVE or
            // TRASH.
            if (sortOn.equalsIgnoreCase("title")) {
                if (order.equalsIgnoreCase("ascending")) {
                    // Active matches for the user, title ascending.
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.title)
                            .build();
                    documents = query.find();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.title)
                            .build();
                    documents = query.find();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // Active search sorted by creation_date.
                if (order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.creation_date)
                            .build();
                    documents = query.find();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.creation_date)
                            .build();
                    documents = query.find();
                }
            } else {
                // Active search fallback on updated_at.
                if (order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .order(Document_.updated_at)
                            .build();
                    documents = query.find();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, userId).equal(Document_.deletion_status, 0).contains(Document_.pureContent, text)
                            .or()
                            .contains(Document_.title, text)
                            .orderDesc(Document_.updated_at)
                            .build();
                    documents = query.find();
                }
            }
        }
        // The one close covers whichever query a branch built.
        query.close();
        return documents;
    }


    /**
     * Returns the ids of all of a user's documents across every deletion_status, without loading
     * the entities.
     */
    public static long[] getIds(long userId) {
        Query<Document> query = Boxes.documentBox.query()
                .equal(Document_.userId, userId)
                .build();
        // findIds returns only the id column, so an empty result is an empty array rather than a
        // list.
        long[] ids = query.findIds();
        query.close();
        return ids;
    }

    /**
     * Lists one user's documents for a page, with no text or label filter. The order test is
     * inverted compared with the other methods, but the outcome matches: only "ascending",
     * ignoring case, sorts ascending.
     */
    public static List<Document> getAll(long user_id, String sortOn, String order, Page type) {
        List<Document> documents;
        Query<Document> query;
        if (type == Page.ARCHIVE) {
            // Case-sensitive here, unlike creation_date: "Title" does not match and falls through
            // to the updated_at branch.
            if (sortOn.equals("title")) {
                // A non-ascending order, including "" or "descending", sorts descending.
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 1)
                            .orderDesc(Document_.title)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 1)
                            .order(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                // creation_date is compared ignoring case, so "Creation_Date" with order
                // "DESCENDING" gives newest first.
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 1)
                            .orderDesc(Document_.creation_date)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 1)
                            .order(Document_.creation_date)
                            .build();
                }
            } else {
                // Unknown sortOn values sort the archive by updated_at.
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 1)
                            .orderDesc(Document_.updated_at)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 1)
                            .order(Document_.updated_at)
                            .build();
                }
            }
        } else if (type == Page.TRASH) {
            // TRASH branch, deletion_status 2. The same case-sensitive "title" test applies.
            if (sortOn.equals("title")) {
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 2)
                            .orderDesc(Document_.title)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 2)
                            .order(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 2)
                            .orderDesc(Document_.creation_date)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 2)
                            .order(Document_.creation_date)
                            .build();
                }
            } else {
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 2)
                            .orderDesc(Document_.updated_at)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 2)
                            .order(Document_.updated_at)
                            .build();
                }
            }
        } else {
            // Active branch, deletion_status 0, for any other Page including null.
            if (sortOn.equals("title")) {
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 0)
                            .orderDesc(Document_.title)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 0)
                            .order(Document_.title)
                            .build();
                }
            } else if (sortOn.equalsIgnoreCase("creation_date")) {
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 0)
                            .orderDesc(Document_.creation_date)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 0)
                            .order(Document_.creation_date)
                            .build();
                }
            } else {
                if (!order.equalsIgnoreCase("ascending")) {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 0)
                            .orderDesc(Document_.updated_at)
                            .build();
                } else {
                    query = Boxes.documentBox.query()
                            .equal(Document_.userId, user_id)
                            .equal(Document_.deletion_status, 0)
                            .order(Document_.updated_at)
                            .build();
                }
            }
        }
        // query is definitely assigned on every path, which the compiler checks because the
        // variable has no initialiser.
        documents = query.find();
        query.close();
        return documents;
    }

    /**
     * Returns one user's trashed documents (status 2) with no ordering.
     */
    public static List<Document> getAllRemoved(long userId) {
        Query<Document> query = Boxes.documentBox.query()
                .equal(Document_.userId, userId)
                .equal(Document_.deletion_status, 2)
                .build();
        List<Document> documents = query.find();
        query.close();
        return documents;
    }

    /**
     * Returns one user's archived documents (status 1) with no ordering.
     */
    public static List<Document> getAllArchived(long userId) {
        Query<Document> query = Boxes.documentBox.query()
                .equal(Document_.userId, userId)
                .equal(Document_.deletion_status, 1)
                .build();
        List<Document> documents = query.find();
        query.close();
        return documents;
    }

    /**
     * Permanently deletes every document of the user, whatever its deletion_status.
     */
    public static void removeAll(long userId) {
        Query<Document> query = Boxes.documentBox.query()
                .equal(Document_.userId, userId)
                .build();
        // The entities are loaded first so they can be passed to the box's remove.
        List<Document> documents = query.find();
        // The query is closed before the removal. Only the loaded list is needed after this point.
        query.close();
        Boxes.documentBox.remove(documents);
    }


    /**
     * Permanent delete by id, with no status change.
     */
    public static void remove(long id) {
        Boxes.documentBox.remove(id);
    }

    /**
     * Direct id lookup. ObjectBox returns null when no row has this id.
     */
    public static Document get(long id) {
        return Boxes.documentBox.get(id);
    }

    /**
     * Looks up a document by uuid scoped to one owner. findUnique returns null for no match and
     * throws if more than one row matches.
     */
    public static Document get(String uuid, long userId) {
        Query<Document> query = Boxes.documentBox.query()
                .equal(Document_.uuid, uuid)
                .equal(Document_.userId, userId)
                .build();
        // findUnique also makes duplicate uuids for the same user an error rather than picking
        // one.
        Document document = query.findUnique();
        query.close();
        return document;
    }

    /**
     * Soft delete: finds the document by uuid across all users and sets deletion_status to 2. It
     * does not touch trashed_date or updated_at.
     */
    public static void removeMoveToTrash(String uuid) {
        Query<Document> query = Boxes.documentBox.query().equal(Document_.uuid, uuid).build();
        // Throws if several rows share the uuid. It returns null if none do.
        Document document = query.findUnique();
        query.close();
        // Java assertions are off unless enabled, so without them a missing document reaches the
        // next line and throws NullPointerException.
        assert document != null;
        // Status 2 is the value the TRASH branches query for.
        document.setDeletion_status(2);
        // Writes the change back. Until this put the change exists only on the loaded object.
        Boxes.documentBox.put(document);
    }

    /**
     * Permanent delete by uuid across all users. findUnique throws if the uuid is not unique.
     */
    public static void remove(String uuid) {
        Query<Document> query = Boxes.documentBox.query().equal(Document_.uuid, uuid).build();
        Document document = query.findUnique();
        query.close();
        // Checked only when assertions are enabled.
        assert document != null;
        // Removes the loaded entity. ObjectBox deletes it by its id.
        Boxes.documentBox.remove(document);
    }

    /**
     * uuid lookup without a user scope. It returns null when nothing matches and throws when
     * several rows share the uuid.
     */
    public static Document get(String uuid) {
        Query<Document> query = Boxes.documentBox.query().equal(Document_.uuid, uuid).build();
        Document document = query.findUnique();
        query.close();
        return document;
    }

    /**
     * Linear scan returning true at the first label whose id equals the given id. The entity's
     * label list must be non-null, since size() is called on it.
     */
    private static boolean checkLabelId(long id, Document entity) {
        // getLabels() is called on each pass and returns the same field each time. Cost is
        // proportional to the number of labels per candidate.
        for (int i = 0; i < entity.getLabels().size(); i++) {
            // Compares only ids, so label objects with equal ids but other differing fields still
            // count as a match.
            if (entity.getLabels().get(i).getId() == id) {
                return true;
            }
        }
        return false;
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

    /**
     * Returns the same int as getDeletion_status despite the boolean-style name.
     */
    public int isDeletion_status() {
        return deletion_status;
    }

    public boolean isModify_status() {
        return modify_status;
    }

    public void setModify_status(boolean modifyStatus) {
        this.modify_status = modifyStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(Date creationDate) {
        this.creation_date = creationDate;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updateDate) {
        this.updated_at = updateDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPureContent() {
        return pureContent;
    }

    public void setPureContent(String pureContent) {
        this.pureContent = pureContent;
    }

    public int getWord_count() {
        return word_count;
    }

    public void setWord_count(int wordCount) {
        this.word_count = wordCount;
    }

    /**
     * Returns the live list, so changes made through it alter this entity and are saved on the
     * next put.
     */
    public ArrayList<Label> getLabels() {
        return labels;
    }

    /**
     * Stores the given list itself. A null list makes any label filter throw when it reaches this
     * document.
     */
    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
    }

    public int getDeletion_status() {
        return deletion_status;
    }

    /**
     * 0, 1 and 2 are the values the page branches query. Any other value is excluded from every
     * page listing.
     */
    public void setDeletion_status(int deletion_status) {
        this.deletion_status = deletion_status;
    }

    public Date getTrashed_date() {
        return trashed_date;
    }

    /**
     * The only way this date changes in this class. Trashing through removeMoveToTrash does not
     * call it.
     */
    public void setTrashed_date(Date trashed_date) {
        this.trashed_date = trashed_date;
    }

    public boolean isShowFirstTimeInEditor() {
        return showFirstTimeInEditor;
    }

    public void setShowFirstTimeInEditor(boolean showFirstTimeInEditor) {
        this.showFirstTimeInEditor = showFirstTimeInEditor;
    }

    public Date getContent_modified_at() {
        return content_modified_at;
    }

    /**
     * Not used by any sort or filter here, so changing it does not affect the listing order.
     */
    public void setContent_modified_at(Date content_modified_at) {
        this.content_modified_at = content_modified_at;
    }
}
