/*
 * Opens one ObjectBox store named clientDb when the class is first used and exposes one Box per
 * entity as public static fields. The entity classes' static helpers use these fields for their
 * reads and writes.
 */
package ir.solveno.dictation.database;

import io.objectbox.Box;
import io.objectbox.BoxStore;

public class Boxes {

    /**
     * Static fields initialize in declaration order, so the store must come before the box fields,
     * because each boxFor call reads it.
     */
    public static BoxStore store = MyObjectBox.builder().name("clientDb").build();

    /**
     * Each Box gives put, get, query and remove access to one entity type inside the shared store.
     */
    public static Box<Accent> accentBox = store.boxFor(Accent.class);
    public static Box<Document> documentBox = store.boxFor(Document.class);
    public static Box<DocumentLabel> documentLabelBox = store.boxFor(DocumentLabel.class);
    public static Box<Education> educationBox = store.boxFor(Education.class);
    public static Box<Label> labelBox = store.boxFor(Label.class);
    public static Box<Notification> notificationBox = store.boxFor(Notification.class);
    public static Box<Plan> planBox = store.boxFor(Plan.class);
    public static Box<Province> provinceBox = store.boxFor(Province.class);
    public static Box<PunctuationMark> punctuationMarkBox = store.boxFor(PunctuationMark.class);
    public static Box<SpeechModel> speechModelBox = store.boxFor(SpeechModel.class);
    public static Box<SystemParameter> systemParameterBox = store.boxFor(SystemParameter.class);
    public static Box<UserData> userDataBox = store.boxFor(UserData.class);
    public static Box<DateDb> dateDbBox = store.boxFor(DateDb.class);
    public static Box<DefaultPunctuationMark> defaultPunctuationMarkBox = store.boxFor(DefaultPunctuationMark.class);
    public static Box<DefaultPlan> defaultPlanBox = store.boxFor(DefaultPlan.class);
}
