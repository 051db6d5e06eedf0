package ir.solveno.dictation.utils;

import ir.solveno.dictation.FxThread;
import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.EditorPageControllers.DownloadController;
import ir.solveno.dictation.database.DateDb;
import ir.solveno.dictation.database.Document;
import ir.solveno.dictation.database.DocumentLabel;
import ir.solveno.dictation.database.Label;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidDataException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.SuccessException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.layout.AnchorPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.backend.BackendServer;

import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Document jobs as the editor and main page run them through DoActions, and the sync of
 * UserInfo, against the backend stand-in; each test signs up its own user.
 */
class DocumentActionsTest {

    private static BackendServer server;
    private static DoActions doActions;

    @BeforeAll
    static void start() {
        server = StandInBackend.server();
        doActions = DoActions.getInstance();
    }

    @BeforeEach
    void signUp() throws Exception {
        StandInBackend.signUpNewUser();
    }

    /**
     * EditorPageController.saveDoc, a rename, then opening the document with its content from
     * /file.
     */
    @Test
    void createUpdateAndOpen() throws Exception {
        String uuid = doActions.createDocument("یادداشت", "<p>سلام دنیا</p>").getUuid();

        Document updated = doActions.updateDocument(uuid, "یادداشت دوم", "<p>سلام <b>دوباره</b></p>");
        doActions.updatePartialDocument(uuid, "یادداشت سوم");
        Document opened = doActions.getDocument(uuid, true);

        assertEquals("یادداشت دوم", updated.getTitle());
        assertEquals("یادداشت سوم", opened.getTitle());
        assertEquals("<p>سلام <b>دوباره</b></p>", opened.getContent());
        assertEquals("سلام دوباره", Document.get(uuid).getPureContent());
        assertEquals(2, opened.getWord_count());
        assertTrue(opened.getContent_modified_at().getTime() >= opened.getCreation_date().getTime());
        assertThrows(NotExistException.class, () -> doActions.getDocument(UUID.randomUUID().toString(), false));
        // an HTML error page, as a proxy answers while the service is down, is a failure
        server.down = true;
        try {
            assertThrows(GeneralException.class, () -> doActions.getDocument(uuid, false));
        } finally {
            server.down = false;
        }
    }

    /**
     * The archive page lists every archived document, not only the first.
     */
    @Test
    void archivedDocumentsListed() throws Exception {
        for (int i = 0; i < 3; i++) {
            String uuid = doActions.createDocument("بایگانی " + i, "<p>متن</p>").getUuid();
            assertThrows(SuccessException.class, () -> doActions.documentMoveToArchive(uuid));
        }
        assertEquals(3, doActions.getArchivedDocument().size());
    }

    @Test
    void labelsOnADocument() throws Exception {
        String uuid = doActions.createDocument("برچسب‌دار", "<p>متن</p>").getUuid();
        // createLabel refuses a text any local label has, whoever's; clientDb outlives test runs
        String text = "کار " + UUID.randomUUID().toString().substring(0, 8);
        Label label = doActions.createLabel(text);
        assertThrows(InvalidDataException.class, () -> doActions.createLabel(""));

        DocumentLabel link = doActions.addLabelToDocument(uuid, label.getId());
        assertEquals(text, Document.get(uuid).getLabels().get(0).getLabel());
        doActions.updateLabel(label.getId(), text + " شخصی");
        assertEquals(text + " شخصی", Document.get(uuid).getLabels().get(0).getLabel());
        assertThrows(SuccessException.class, () -> doActions.removeDocumentLabel(link.getId()));
        assertTrue(Document.get(uuid).getLabels().isEmpty());
        assertNull(DocumentLabel.get(link.getId()));

        doActions.addLabelToDocument(uuid, label.getId());
        assertThrows(SuccessException.class, () -> doActions.removeLabel(label.getId()));
        assertTrue(Document.get(uuid).getLabels().isEmpty());
        assertTrue(doActions.getLabels().isEmpty());
        assertThrows(NotExistException.class, () -> doActions.addLabelToDocument(uuid, label.getId()));
    }

    /**
     * Documents written elsewhere arrive with their summary at the first (full) sync; the next
     * (dated) sync brings a newer one and drops one deleted on the server.
     */
    @Test
    void syncBringsServerDocuments() throws Exception {
        UserInfo userInfo = UserInfo.getInstance();
        long user = userInfo.getUser_id();
        String first = server.documents.create(user, "از وب", "<p>متنی که در وب نوشته شد</p>");
        // user ids start again with each stand-in, so clientDb may hold an older run's sync date
        if (DateDb.get(user) != null)
            DateDb.remove(user);

        userInfo.coordinationDbWithServer();
        assertEquals("متنی که در وب نوشته شد", Document.get(first).getContent());
        assertEquals(user, Document.get(first).getUserId());

        String second = server.documents.create(user, "دومی", "<p>تازه</p>");
        server.documents.remove(user, first);
        userInfo.coordinationDbWithServer();

        assertEquals("تازه", Document.get(second).getContent());
        assertNull(Document.get(first));
    }

    /**
     * EditorPageController.getExp: the download dialog writes the export of this document, whole,
     * to the chosen file, also when the access token ran out before it started.
     */
    @Test
    void exportBothFormats(@TempDir Path dir) throws Exception {
        String uuid = doActions.createDocument("گزارش", "<p>سلام دنیا</p><p>Hello</p>").getUuid();
        Path pdf = dir.resolve("report.pdf");
        Path docx = dir.resolve("report.docx");
        StandInBackend.expireAccess();

        FxThread.start();
        Labeled confirm = fx(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("/fxml/download.fxml"));
            loader.setController(new DownloadController("گزارش", pdf.toString(), uuid, "pdf", new AnchorPane()));
            loader.load();
            ButtonBase button = (ButtonBase) loader.getNamespace().get("confirm");
            button.fire();
            return button;
        });
        waitFor(() -> "تایید".equals(fx(confirm::getText)), 10);
        doActions.exportDocument(uuid, "docx", docx.toString());

        try (PDDocument saved = Loader.loadPDF(pdf.toFile())) {
            assertTrue(new PDFTextStripper().getText(saved).contains("Hello"));
        }
        try (XWPFDocument saved = new XWPFDocument(Files.newInputStream(docx))) {
            assertTrue(new XWPFWordExtractor(saved).getText().contains("سلام دنیا"));
        }
        assertThrows(NotExistException.class, () -> doActions.exportDocument(UUID.randomUUID().toString(), "pdf", pdf.toString()));
        // a file that cannot be written is not an export
        String unwritable = dir.resolve("missing").resolve("report.pdf").toString();
        assertThrows(IOException.class, () -> DoActionHelper.getInstance().download(unwritable, Document.get(uuid).getContent_url()));
    }
}
