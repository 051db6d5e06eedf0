/*
 * Builds the ObjectBox schema for the dictation database and hands it to a store builder.
 * builder() serializes the model from getModel() into bytes, then registers one EntityInfo per
 * entity class, so each schema entry can be matched to a Java class by name. getModel() first
 * records the highest entity and index ids used, then calls one buildEntity method per entity.
 * Each of those methods declares the entity's id, its properties with ids and flags, and any
 * indexes, and ends with entityDone(). Ids declared here must agree with the matching underscore
 * classes: Notification's entity id 24 and property ids 1 to 5 also appear in Notification_.
 */
package ir.solveno.dictation.database;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * A standalone entry point to start using ObjectBox.
 */
public class MyObjectBox {

    /** Call this once to get a builder for your BoxStore. */
    public static BoxStoreBuilder builder() {
        // The model bytes are produced before any entity info is registered, because the
        // BoxStoreBuilder constructor takes the finished schema.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Each registered EntityInfo supplies the class, property metadata and cursor factory for
        // one entity named in getModel(); an entity in the schema with no registered info has no
        // Java class mapped to it.
        builder.entity(Accent_.__INSTANCE);
        builder.entity(DateDb_.__INSTANCE);
        builder.entity(DefaultPlan_.__INSTANCE);
        builder.entity(DefaultPunctuationMark_.__INSTANCE);
        builder.entity(Document_.__INSTANCE);
        builder.entity(DocumentLabel_.__INSTANCE);
        builder.entity(Education_.__INSTANCE);
        builder.entity(Label_.__INSTANCE);
        builder.entity(Notification_.__INSTANCE);
        builder.entity(Plan_.__INSTANCE);
        builder.entity(Province_.__INSTANCE);
        builder.entity(PunctuationMark_.__INSTANCE);
        builder.entity(SpeechModel_.__INSTANCE);
        builder.entity(SystemParameter_.__INSTANCE);
        builder.entity(UserData_.__INSTANCE);
        return builder;
    }

    /**
     * Each id below is an int paired with a long uid, the form ModelBuilder's id methods take; the
     * uids are kept exactly as written, since the same pairs appear again further down.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // 30 is the highest entity id in this model and belongs to UserData, which declares the
        // same id/uid pair further down; the ids used are 5 and 17 to 30.
        modelBuilder.lastEntityId(30, 1266586993604544088L);
        // 46 is the highest index id, the one on Document.content_modified_at, whose indexId call
        // repeats this id/uid pair.
        modelBuilder.lastIndexId(46, 1099237056222786002L);
        // No entity declares a relation, so the last relation id stays 0 with uid 0.
        modelBuilder.lastRelationId(0, 0L);

        // Each call adds one finished entity to modelBuilder; every method ends with entityDone()
        // before the next begins.
        buildEntityAccent(modelBuilder);
        buildEntityDateDb(modelBuilder);
        buildEntityDefaultPlan(modelBuilder);
        buildEntityDefaultPunctuationMark(modelBuilder);
        buildEntityDocument(modelBuilder);
        buildEntityDocumentLabel(modelBuilder);
        buildEntityEducation(modelBuilder);
        buildEntityLabel(modelBuilder);
        buildEntityNotification(modelBuilder);
        buildEntityPlan(modelBuilder);
        buildEntityProvince(modelBuilder);
        buildEntityPunctuationMark(modelBuilder);
        buildEntitySpeechModel(modelBuilder);
        buildEntitySystemParameter(modelBuilder);
        buildEntityUserData(modelBuilder);
        // Serializes everything added above into the byte array that builder() passes to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }

    private static void buildEntityAccent(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Accent");
        // The lastPropertyId pair (2, 670857974162140786L) is the same pair given to the name
        // property below, so it points at the highest property id in this entity.
        entityBuilder.id(17, 4642888858797678676L).lastPropertyId(2, 670857974162140786L);
        // ID_SELF_ASSIGNABLE lets the application supply its own id values, matching the
        // @Id(assignable = true) style seen on Notification.
        entityBuilder.property("id", PropertyType.Long).id(1, 3678811718013562621L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("name", PropertyType.String).id(2, 670857974162140786L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDateDb(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DateDb");
        entityBuilder.id(18, 8376236768855653875L).lastPropertyId(4, 5388472283477165096L);
        // USE_NO_ARG_CONSTRUCTOR means entities are created through a no-argument constructor and
        // filled in afterwards, so the class needs one.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // Unlike most entities here, the id has only the ID flag and is not self-assignable, so
        // the store hands out ids on insert.
        entityBuilder.property("id", PropertyType.Long).id(1, 4577989469720498635L)
                .flags(PropertyFlags.ID);
        // NOT_NULL marks a primitive long; INDEXED with index id 29 supports lookups by userId.
        entityBuilder.property("userId", PropertyType.Long).id(2, 3986770737917664699L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(29, 7488755856084383422L);
        entityBuilder.property("userName", PropertyType.String).id(3, 947803316453289530L);
        entityBuilder.property("date", PropertyType.Date).id(4, 5388472283477165096L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDefaultPlan(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DefaultPlan");
        // lastPropertyId 14 repeats the id/uid pair of is_periodic, the last property declared
        // here.
        entityBuilder.id(19, 5756665969700870273L).lastPropertyId(14, 2041870701718587406L);
        entityBuilder.property("id", PropertyType.Long).id(1, 3083135920275607578L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("name", PropertyType.String).id(2, 8934521087808464536L);
        entityBuilder.property("description", PropertyType.String).id(3, 6823375786505658170L);
        entityBuilder.property("speciality", PropertyType.String).id(4, 7562691457745911752L);
        entityBuilder.property("product_sku", PropertyType.String).id(5, 3775161760986513181L);
        // Every Int and Bool property in this entity carries NOT_NULL, since they map to primitive
        // fields that always hold a value.
        entityBuilder.property("price", PropertyType.Int).id(6, 1272759191654423709L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("discount", PropertyType.Int).id(7, 5544916134974562784L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("in_app_discount", PropertyType.Int).id(8, 1787284636828806921L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("quota_sec", PropertyType.Int).id(9, 3506025460783632884L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("expire_at_hours", PropertyType.Int).id(10, 5507594690816161685L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("capacity", PropertyType.Int).id(11, 275335835754063621L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("is_buyable", PropertyType.Bool).id(12, 8775418163991781064L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("is_active", PropertyType.Bool).id(13, 8393659231955120138L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("is_periodic", PropertyType.Bool).id(14, 2041870701718587406L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildEntityDefaultPunctuationMark(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DefaultPunctuationMark");
        entityBuilder.id(20, 4563217554714361784L).lastPropertyId(4, 5814740887802346904L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 8324029855196632616L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        // INDEX_HASH indexes the hash of the string, which supports equality lookups on word
        // rather than ordered range scans.
        entityBuilder.property("word", PropertyType.String).id(2, 8037804917057641458L)
                .flags(PropertyFlags.INDEX_HASH)
                .indexId(30, 2156724952377229745L);
        entityBuilder.property("mark", PropertyType.String).id(3, 2474421835491674012L);
        // isActive gets a scalar index (31), so active and inactive marks can be queried
        // separately.
        entityBuilder.property("isActive", PropertyType.Bool).id(4, 5814740887802346904L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(31, 3421524066061354226L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDocument(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Document");
        // lastPropertyId is 21, while the highest property id listed is 17, so the declared last
        // id can be higher than any property still present.
        entityBuilder.id(5, 4483955910276364880L).lastPropertyId(21, 8216142439874910811L);
        entityBuilder.property("id", PropertyType.Long).id(1, 4116319985779352764L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        // uuid, userId and title each get their own index (ids 3, 4 and 5); the string ones use
        // hash indexes.
        entityBuilder.property("uuid", PropertyType.String).id(2, 6127135244669015641L)
                .flags(PropertyFlags.INDEX_HASH)
                .indexId(3, 5073431562515808465L);
        entityBuilder.property("userId", PropertyType.Long).id(3, 3356155090359802363L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(4, 6090304817099587456L);
        entityBuilder.property("title", PropertyType.String).id(4, 290513119884028745L)
                .flags(PropertyFlags.INDEX_HASH)
                .indexId(5, 2318761224302255337L);
        entityBuilder.property("content", PropertyType.String).id(5, 1908739159800356369L);
        // Property ids do not follow declaration order: summary and content_url use ids 14 and 15
        // and sit between ids 5 and 6, so each id belongs to its property, not its position.
        entityBuilder.property("summary", PropertyType.String).id(14, 2957654422504766223L);
        entityBuilder.property("content_url", PropertyType.String).id(15, 8277958447489897500L);
        entityBuilder.property("pureContent", PropertyType.String).id(6, 1591576313051175129L);
        // All four Date properties are indexed (index ids 6, 7, 8 and 46), so documents can be
        // queried by these timestamps.
        entityBuilder.property("creation_date", PropertyType.Date).id(7, 7803023862450120212L)
                .flags(PropertyFlags.INDEXED)
                .indexId(6, 4026022165236650047L);
        entityBuilder.property("updated_at", PropertyType.Date).id(8, 375549891686712562L)
                .flags(PropertyFlags.INDEXED)
                .indexId(7, 5352575649985976938L);
        entityBuilder.property("trashed_date", PropertyType.Date).id(9, 2539029944532005482L)
                .flags(PropertyFlags.INDEXED)
                .indexId(8, 2774657541760234564L);
        entityBuilder.property("content_modified_at", PropertyType.Date).id(16, 8203335575018123313L)
                .flags(PropertyFlags.INDEXED)
                .indexId(46, 1099237056222786002L);
        entityBuilder.property("word_count", PropertyType.Int).id(10, 7715602715689343880L)
                .flags(PropertyFlags.NOT_NULL);
        // deletion_status is both NOT_NULL and indexed (index 9), so documents can be filtered by
        // that status.
        entityBuilder.property("deletion_status", PropertyType.Int).id(11, 4573275163827491665L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(9, 6826982886212520308L);
        entityBuilder.property("modify_status", PropertyType.Bool).id(12, 8355251073739851302L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("showFirstTimeInEditor", PropertyType.Bool).id(17, 7116014278840771537L)
                .flags(PropertyFlags.NOT_NULL);
        // labels is a plain String with no index; label links are also stored separately in
        // DocumentLabel.
        entityBuilder.property("labels", PropertyType.String).id(13, 4875522208420121660L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDocumentLabel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DocumentLabel");
        entityBuilder.id(21, 2379076084469067872L).lastPropertyId(4, 3579945613174430018L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 2551293617009940604L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        // Here userId is NOT_NULL but, unlike the other userId properties in this model, carries
        // no index.
        entityBuilder.property("userId", PropertyType.Long).id(2, 3553019105817363351L)
                .flags(PropertyFlags.NOT_NULL);
        // document_uuid uses a hash index (32), matching the hashed uuid index on Document, so
        // labels can be looked up by document uuid.
        entityBuilder.property("document_uuid", PropertyType.String).id(3, 6896095910713997988L)
                .flags(PropertyFlags.INDEX_HASH)
                .indexId(32, 7117927351683979612L);
        // label is a Long, indexed under id 33, so all documents carrying one label can be found.
        entityBuilder.property("label", PropertyType.Long).id(4, 3579945613174430018L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(33, 4809053543504739219L);
        entityBuilder.entityDone();
    }

    private static void buildEntityEducation(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Education");
        // Education, like Accent and Province, holds only an assignable id and a name.
        entityBuilder.id(22, 3406889189281951312L).lastPropertyId(2, 8515671367544402301L);
        entityBuilder.property("id", PropertyType.Long).id(1, 7516780748041752185L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("name", PropertyType.String).id(2, 8515671367544402301L);
        entityBuilder.entityDone();
    }

    private static void buildEntityLabel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Label");
        // Label's userId (index 34) and its label text (hash index 35) are each indexed.
        entityBuilder.id(23, 2221920886478456357L).lastPropertyId(3, 3390292774557628291L);
        entityBuilder.property("id", PropertyType.Long).id(1, 2851058608257948385L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("userId", PropertyType.Long).id(2, 192488358121856878L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(34, 7222390590160433935L);
        entityBuilder.property("label", PropertyType.String).id(3, 3390292774557628291L)
                .flags(PropertyFlags.INDEX_HASH)
                .indexId(35, 2773440722819303854L);
        entityBuilder.entityDone();
    }

    private static void buildEntityNotification(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Notification");
        // Entity id 24 and property ids 1 to 5 must match Notification_.__ENTITY_ID and its
        // Property ids, which the cursor uses when writing.
        entityBuilder.id(24, 5732876320201827439L).lastPropertyId(5, 198308333382774098L);
        entityBuilder.property("id", PropertyType.Long).id(1, 7479010426622157564L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("userId", PropertyType.Long).id(2, 8346873498376691627L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(36, 9064120823353669485L);
        entityBuilder.property("text", PropertyType.String).id(3, 339694748410590877L);
        entityBuilder.property("date", PropertyType.Date).id(4, 1537760380685971972L);
        entityBuilder.property("seen", PropertyType.Bool).id(5, 198308333382774098L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildEntityPlan(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Plan");
        // Plan adds scalar indexes on user, plan, payed_price and is_expired (index ids 37 to 40).
        entityBuilder.id(25, 1917811936916300765L).lastPropertyId(13, 4228413215165345299L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 7524917095054751750L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("user", PropertyType.Long).id(2, 1305990242347849172L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(37, 806520606321683930L);
        entityBuilder.property("plan", PropertyType.Long).id(3, 9212720026628240085L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(38, 3906192974564886378L);
        entityBuilder.property("payed_price", PropertyType.Int).id(4, 8273371438436820252L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(39, 4106688012607025105L);
        entityBuilder.property("is_expired", PropertyType.Bool).id(5, 606930175804150510L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(40, 2422936556254665031L);
        entityBuilder.property("start_date", PropertyType.Date).id(6, 7053935818536712962L);
        entityBuilder.property("end_date", PropertyType.Date).id(7, 2870503297466392029L);
        // The three Date properties here carry no flags, so they may be null.
        entityBuilder.property("last_refresh_date", PropertyType.Date).id(8, 5020149896620963941L);
        entityBuilder.property("remaining_quota_sec", PropertyType.Int).id(9, 5261292691672376733L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("is_periodic", PropertyType.Bool).id(10, 7514070093738783833L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("plan_quota_sec", PropertyType.Int).id(11, 822145409928208382L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("plan_name", PropertyType.String).id(12, 8312570088761719254L);
        entityBuilder.property("plan_speciality", PropertyType.String).id(13, 4228413215165345299L);
        entityBuilder.entityDone();
    }

    private static void buildEntityProvince(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Province");
        // Province holds only an assignable id and a name, like Accent.
        entityBuilder.id(26, 842187996935460898L).lastPropertyId(2, 7210699332379359009L);
        entityBuilder.property("id", PropertyType.Long).id(1, 844127660748532405L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("name", PropertyType.String).id(2, 7210699332379359009L);
        entityBuilder.entityDone();
    }

    private static void buildEntityPunctuationMark(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PunctuationMark");
        // PunctuationMark repeats DefaultPunctuationMark's word, mark and isActive properties with
        // new ids, and adds an indexed userId as property 5.
        entityBuilder.id(27, 7693318330648451214L).lastPropertyId(5, 6826789562706758558L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 2679034354504217753L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("word", PropertyType.String).id(2, 8186456924742834242L)
                .flags(PropertyFlags.INDEX_HASH)
                .indexId(41, 2003794071999743126L);
        entityBuilder.property("mark", PropertyType.String).id(3, 7630248354026469173L);
        entityBuilder.property("isActive", PropertyType.Bool).id(4, 409222983606485093L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(42, 2912335002628965551L);
        entityBuilder.property("userId", PropertyType.Long).id(5, 6826789562706758558L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(43, 5535717629692111797L);
        entityBuilder.entityDone();
    }

    private static void buildEntitySpeechModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SpeechModel");
        // SpeechModel's only non-string property is frequency, a NOT_NULL Int.
        entityBuilder.id(28, 7615701962280638794L).lastPropertyId(7, 8012398570755970769L);
        entityBuilder.property("id", PropertyType.Long).id(1, 6202745374839414327L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("language", PropertyType.String).id(2, 4634964786500233115L);
        entityBuilder.property("language_fa", PropertyType.String).id(3, 5395725700026729989L);
        entityBuilder.property("name", PropertyType.String).id(4, 114896430777466375L);
        entityBuilder.property("label", PropertyType.String).id(5, 508466871526157435L);
        entityBuilder.property("description", PropertyType.String).id(6, 7924390498800040348L);
        entityBuilder.property("frequency", PropertyType.Int).id(7, 8012398570755970769L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildEntitySystemParameter(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SystemParameter");
        // key gets a hash index (44), so a parameter can be looked up by its key string.
        entityBuilder.id(29, 1916052946560204990L).lastPropertyId(4, 1111189093944871220L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 1352485853732713541L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("key", PropertyType.String).id(2, 8709719514985506829L)
                .flags(PropertyFlags.INDEX_HASH)
                .indexId(44, 5572432079555998399L);
        entityBuilder.property("value", PropertyType.String).id(3, 4472004941023941975L);
        entityBuilder.property("translatedKey", PropertyType.String).id(4, 1111189093944871220L);
        entityBuilder.entityDone();
    }

    private static void buildEntityUserData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserData");
        // Entity id 30 is the value given to lastEntityId in getModel(), making UserData the
        // highest entity id.
        entityBuilder.id(30, 1266586993604544088L).lastPropertyId(5, 4761602283860688446L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // As with DateDb, the id has only the ID flag, so the store assigns it.
        entityBuilder.property("id", PropertyType.Long).id(1, 6696683741047998024L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("userName", PropertyType.String).id(2, 5627814790671390592L);
        // userId is NOT_NULL and indexed with id 45, one below the model's last index id 46.
        entityBuilder.property("userId", PropertyType.Long).id(3, 5088597723571514538L)
                .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED)
                .indexId(45, 690958242816000257L);
        entityBuilder.property("access", PropertyType.String).id(4, 2815030142222902649L);
        entityBuilder.property("refresh", PropertyType.String).id(5, 4761602283860688446L);
        entityBuilder.entityDone();
    }

}
