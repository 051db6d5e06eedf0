/*
 * ObjectBox entity that links one document, by its uuid string, to one label id for a given user,
 * with static helpers over Boxes.documentLabelBox. Each lookup builds a query filtered on userId,
 * document_uuid or label, runs find and closes it before returning. removeAll reuses that lookup
 * and then deletes the matching rows in one call.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.query.Query;

import java.util.List;

@Entity
public class DocumentLabel {

    /**
     * Assignable, so the caller may choose the id through setId; the three-argument constructor
     * leaves it at 0.
     */
    @Id(assignable = true)
    private long id;

    private long userId;

    /**
     * Indexed because getAll(user_id, document_uuid) filters on it; label is indexed for getLabel.
     */
    @Index
    private String document_uuid;
    @Index
    private long label;

    public DocumentLabel() {
    }

    /**
     * Argument order is userId, documentId, labelId, while the fields are assigned in a different
     * order.
     */
    public DocumentLabel(long userId, String documentId, long labelId) {
        this.document_uuid = documentId;
        this.label = labelId;
        this.userId = userId;
    }

    public static void put(DocumentLabel documentLabel) {
        Boxes.documentLabelBox.put(documentLabel);
    }

    public static void put(List<DocumentLabel> documentLabels) {
        Boxes.documentLabelBox.put(documentLabels);
    }

    public static DocumentLabel get(long id) {
        return Boxes.documentLabelBox.get(id);
    }

    public static List<DocumentLabel> getAll(long user_id) {
        Query<DocumentLabel> query = Boxes.documentLabelBox.query().equal(DocumentLabel_.userId, user_id).build();
        List<DocumentLabel> documentLabels = query.find();
        query.close();
        return documentLabels;
    }

    /**
     * Both equal conditions must hold, so the result is the labels of one document for one user.
     */
    public static List<DocumentLabel> getAll(long user_id, String document_uuid) {
        Query<DocumentLabel> query = Boxes.documentLabelBox.query().equal(DocumentLabel_.userId, user_id).equal(DocumentLabel_.document_uuid, document_uuid).build();
        List<DocumentLabel> documentLabels = query.find();
        query.close();
        return documentLabels;
    }

    /**
     * With no match the list is empty and nothing is removed; the query is closed before the
     * removal.
     */
    public static void removeAll(long user_id) {
        Query<DocumentLabel> query = Boxes.documentLabelBox.query().equal(DocumentLabel_.userId, user_id).build();
        List<DocumentLabel> documentLabels = query.find();
        query.close();
        Boxes.documentLabelBox.remove(documentLabels);
    }

    public static void remove(long id) {
        Boxes.documentLabelBox.remove(id);
    }

    /**
     * Filters on the label only, so links of every user carrying this label are returned.
     */
    public static List<DocumentLabel> getLabel(long label_id) {
        Query<DocumentLabel> query = Boxes.documentLabelBox.query().equal(DocumentLabel_.label, label_id).build();
        List<DocumentLabel> documentLabels = query.find();
        query.close();
        return documentLabels;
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

    public String getDocument_uuid() {
        return document_uuid;
    }

    public void setDocument_uuid(String document_uuid) {
        this.document_uuid = document_uuid;
    }

    public long getLabel() {
        return label;
    }

    public void setLabel(long label_id) {
        this.label = label_id;
    }


}
