package ir.solveno.dictation.controller;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.Document;
import ir.solveno.dictation.database.Label;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.ui.ClosableTag;
import ir.solveno.dictation.ui.CustomDocument;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditor;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.PunctuationsProcessing;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.StandInBackend;
import ir.solveno.dictation.utils.UserInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.backend.BackendServer;

import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.onFx;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The main page and the editor as a signed-in user sees them: the real controllers on the FX
 * thread against the backend stand-in; each test signs up its own user.
 */
class MainPageScreenTest {

    private static BackendServer server;
    private static DoActions doActions;
    private final Settings settings = Settings.getInstance();
    private Stage stage;
    private MainPageController controller;
    private FXMLLoader loader;

    @BeforeAll
    static void start() {
        server = StandInBackend.server();
        doActions = DoActions.getInstance();
    }

    /**
     * A new user signed in as LoginController.login leaves things (remember me on), with the
     * list sorted by title, descending.
     */
    @BeforeEach
    void signIn() throws Exception {
        StandInBackend.signInNewUser();
        UserInfo.getInstance().initializeBasic();
        settings.setProperty("document_sort.sort_on", "title");
        settings.setProperty("document_sort.order", "descending");
        stage = fx(Stage::new);
        // a fresh start: the page shown last by an earlier test is forgotten
        Field page = MainPageController.class.getDeclaredField("page");
        page.setAccessible(true);
        page.set(null, null);
    }

    @AfterEach
    void close() throws Exception {
        fx(() -> {
            stage.close();
            return null;
        });
    }

    /**
     * Sign-in and the editor's record button fill the shared PunctuationsProcessing with the
     * default marks; PunctuationsProcessingTest expects it empty.
     */
    @AfterAll
    static void forgetMarks() {
        for (DefaultPunctuationMark mark : DefaultPunctuationMark.getAll(true)) {
            PunctuationsProcessing.getInstance().remove(mark.getWord());
        }
    }

    /**
     * A document saved through DoActions and one written on another device and then synced (after
     * the access token ran out) are listed; widening the window keeps their order, sorting
     * reorders the list and the search field narrows it, also when the results are sorted again.
     */
    @Test
    void listSortAndSearch() throws Exception {
        doActions.createDocument("الف نامه", "<p>سلام</p>");
        doActions.createDocument("پ گزارش", "<p>خداحافظ</p>");
        openMainPage();
        waitForTitles("پ گزارش", "الف نامه");
        ScrollPane scrollPane = (ScrollPane) loader.getNamespace().get("scrollPane");
        double width = fx(scrollPane::getWidth);
        onFx(() -> stage.setWidth(stage.getWidth() + 200));
        waitFor(() -> fx(scrollPane::getWidth) != width, 10);
        waitForTitles("پ گزارش", "الف نامه");

        server.documents.create(userId(), "ب یادداشت", "<p>از وب</p>");
        // the access token runs out before the sync: one press renews it and syncs
        StandInBackend.expireAccess();
        fx(() -> {
            controller.sync(new ActionEvent());
            return null;
        });
        waitForTitles("پ گزارش", "ب یادداشت", "الف نامه");

        fx(() -> {
            controller.sortAscending();
            return null;
        });
        waitForTitles("الف نامه", "ب یادداشت", "پ گزارش");
        fx(() -> {
            controller.sortByCreationDate();
            return null;
        });
        waitForTitles("الف نامه", "پ گزارش", "ب یادداشت");

        fx(() -> {
            ((TextField) loader.getNamespace().get("searchField")).setText("گزارش");
            controller.search();
            return null;
        });
        waitForTitles("پ گزارش");
        fx(() -> {
            ((TextField) loader.getNamespace().get("searchField")).setText("ش");
            controller.search();
            return null;
        });
        waitForTitles("پ گزارش", "ب یادداشت");
        fx(() -> {
            controller.sortByTitle();
            return null;
        });
        waitForTitles("ب یادداشت", "پ گزارش");
    }

    /**
     * Clicking a label in the tag bar keeps only the documents that carry it, also among the
     * search results of the archive.
     */
    @Test
    void labelFiltersList() throws Exception {
        String work = doActions.createDocument("کاری", "<p>جلسه</p>").getUuid();
        doActions.createDocument("شخصی", "<p>خرید</p>");
        String old = doActions.createDocument("کاری قدیم", "<p>جلسه</p>").getUuid();
        Label label = doActions.createLabel("کار " + UUID.randomUUID().toString().substring(0, 8));
        doActions.addLabelToDocument(work, label.getId());
        doActions.addLabelToDocument(old, label.getId());
        assertThrows(SuccessException.class, () -> doActions.documentMoveToArchive(old));
        openMainPage();
        waitForTitles("کاری", "شخصی");

        ClosableTag tag = fx(() -> {
            FlowPane bar = (FlowPane) loader.getNamespace().get("closableBar");
            return (ClosableTag) bar.getChildren().get(0);
        });
        assertEquals(label.getId(), tag.getLabel().getId());
        onFx(() -> click(tag));
        waitForTitles("کاری");

        onFx(() -> {
            click(tag);
            controller.showArchive();
        });
        waitForTitles("کاری قدیم");
        onFx(() -> {
            ((TextField) loader.getNamespace().get("searchField")).setText("کاری");
            controller.search();
        });
        waitForTitles("کاری قدیم");
        onFx(() -> click(tag));
        waitForTitles("کاری قدیم");
    }

    /**
     * A label whose removal the server refuses (the access token ran out) stays in the tag bar;
     * the next try removes it.
     */
    @Test
    void labelRemovalWaitsForTheServer() throws Exception {
        Label label = doActions.createLabel("موقت " + UUID.randomUUID().toString().substring(0, 8));
        openMainPage();
        FlowPane bar = (FlowPane) loader.getNamespace().get("closableBar");
        ClosableTag tag = fx(() -> {
            controller.editTags();
            return (ClosableTag) bar.getChildren().get(0);
        });
        assertEquals(label.getId(), tag.getLabel().getId());
        StandInBackend.expireAccess();
        String expired = UserInfo.getInstance().getAccess();
        onFx(() -> click(tag.getCloseBtn()));
        // the refused call renews the token
        waitFor(() -> !expired.equals(UserInfo.getInstance().getAccess()), 10);
        assertTrue(fx(() -> bar.getChildren().contains(tag)), "the tag left the bar though the label was not removed");

        onFx(() -> click(tag.getCloseBtn()));
        waitFor(() -> fx(() -> !bar.getChildren().contains(tag)), 10);
        assertNull(Label.get(label.getId()));
    }

    /**
     * The archive and trash pages list only the archived and trashed documents; their card
     * buttons restore a document to the main list or, after the confirm popup, delete it for good.
     */
    @Test
    void archiveAndTrashPages() throws Exception {
        doActions.createDocument("جاری", "<p>۱</p>");
        String archived = doActions.createDocument("بایگانی شده", "<p>۲</p>").getUuid();
        String trashed = doActions.createDocument("حذف شده", "<p>۳</p>").getUuid();
        String deleted = doActions.createDocument("الف پاک شده", "<p>۴</p>").getUuid();
        assertThrows(SuccessException.class, () -> doActions.documentMoveToArchive(archived));
        assertThrows(SuccessException.class, () -> doActions.deleteDocumentMoveToTrash(trashed));
        assertThrows(SuccessException.class, () -> doActions.deleteDocumentMoveToTrash(deleted));
        openMainPage();
        waitForTitles("جاری");

        fx(() -> {
            controller.showArchive();
            return null;
        });
        waitForTitles("بایگانی شده");
        onFx(() -> click(card(0).getArchiveOrUnArchiveOrUnDelete()));
        waitForTitles();
        fx(() -> {
            controller.showDeleted();
            return null;
        });
        waitForTitles("حذف شده", "الف پاک شده");
        onFx(() -> click(card(0).getArchiveOrUnArchiveOrUnDelete()));
        waitForTitles("الف پاک شده");
        onFx(() -> {
            click(card(0).getDeleteOrDeleteForever());
            click(stage.getScene().getRoot().lookup("#submitBtn"));
        });
        waitForTitles();
        assertEquals(0, doActions.getDocument(archived, false).getDeletion_status());
        assertEquals(0, doActions.getDocument(trashed, false).getDeletion_status());
        assertThrows(NotExistException.class, () -> doActions.getDocument(deleted, false));
        fx(() -> {
            controller.showAllDocs();
            return null;
        });
        waitForTitles("حذف شده", "جاری", "بایگانی شده");
    }

    /**
     * The new-document button opens the editor; a title and text saved there create the document
     * on the server and the main page lists it.
     */
    @Test
    void newDocumentFromEditor() throws Exception {
        openMainPage();
        waitForTitles();
        fx(() -> {
            controller.makeANewDoc();
            Parent editor = stage.getScene().getRoot();
            ((TextField) editor.lookup("#docTitle")).setText("نامه تازه");
            HTMLEditor htmlEditor = (HTMLEditor) ((VBox) editor.lookup("#editorBox")).getChildren().get(0);
            htmlEditor.setHtmlText("<html><head></head><body class=\"farsi\"><div>متن تازه</div></body></html>");
            ((Button) editor.lookup("#saveButton")).fire();
            return null;
        });

        List<Document> local = Document.getAll(userId());
        assertEquals(1, local.size());
        Document onServer = doActions.getDocument(local.get(0).getUuid(), true);
        assertEquals("نامه تازه", onServer.getTitle());
        assertTrue(onServer.getContent().contains("متن تازه"), onServer.getContent());
        waitFor(() -> fx(() -> stage.getScene().getRoot().lookup("#mainBorderPane") != null), 10);
        waitForTitles(stage.getScene().getRoot(), "نامه تازه");
    }

    /**
     * The card buttons: archive takes a document off the list, delete asks first and then moves
     * it to the trash, and the confirm popup closes again.
     */
    @Test
    void cardArchiveAndDelete() throws Exception {
        String kept = doActions.createDocument("ب بایگانی", "<p>۱</p>").getUuid();
        String thrown = doActions.createDocument("الف دورریختنی", "<p>۲</p>").getUuid();
        openMainPage();
        waitForTitles("ب بایگانی", "الف دورریختنی");

        fx(() -> {
            click(card(0).getArchiveOrUnArchiveOrUnDelete());
            return null;
        });
        waitForTitles("الف دورریختنی");
        int overlays = fx(() -> {
            Parent root = stage.getScene().getRoot();
            int before = root.getChildrenUnmodifiable().size();
            click(card(0).getDeleteOrDeleteForever());
            assertEquals(before + 2, root.getChildrenUnmodifiable().size());
            return before;
        });
        answersWhileServerBusy(() -> click(stage.getScene().getRoot().lookup("#submitBtn")));
        waitForTitles();
        assertEquals(overlays, (int) fx(() -> stage.getScene().getRoot().getChildrenUnmodifiable().size()));
        assertEquals(1, doActions.getDocument(kept, false).getDeletion_status());
        assertEquals(2, doActions.getDocument(thrown, false).getDeletion_status());
        fx(() -> {
            controller.showArchive();
            return null;
        });
        waitForTitles("ب بایگانی");
    }

    /**
     * A card's edit button opens the document in the editor; what is saved there updates it on
     * the server. The editor's new-document button then starts an empty document without the old
     * one's labels, saved as a document of its own.
     */
    @Test
    void editExistingDocument() throws Exception {
        String uuid = doActions.createDocument("پیش‌نویس", "<p>متن اول</p>").getUuid();
        Label label = doActions.createLabel("برچسب " + UUID.randomUUID().toString().substring(0, 8));
        doActions.addLabelToDocument(uuid, label.getId());
        openMainPage();
        waitForTitles("پیش‌نویس");
        fx(() -> {
            click(card(0).getEditOrView());
            return null;
        });
        waitFor(() -> fx(() -> stage.getScene().getRoot().lookup("#editorBox") != null), 10);
        fx(() -> {
            Parent editor = stage.getScene().getRoot();
            TextField title = (TextField) editor.lookup("#docTitle");
            HTMLEditor htmlEditor = (HTMLEditor) ((VBox) editor.lookup("#editorBox")).getChildren().get(0);
            assertEquals("پیش‌نویس", title.getText());
            assertTrue(htmlEditor.getHtmlText().contains("متن اول"), htmlEditor.getHtmlText());
            title.setText("نسخه نهایی");
            htmlEditor.setHtmlText(htmlEditor.getHtmlText().replace("متن اول", "متن دوم"));
            editor.lookupAll(".button").stream()
                    .filter(node -> "سند جدید".equals(((Button) node).getText()))
                    .forEach(node -> ((Button) node).fire());
            assertEquals("", title.getText());
            FlowPane tagRow = (FlowPane) ((ScrollPane) editor.lookup("#labelPane")).getContent();
            assertTrue(tagRow.getChildren().isEmpty(), tagRow.getChildren().toString());
            title.setText("سند دوم");
            htmlEditor.setHtmlText("<html><head></head><body class=\"farsi\"><div>متن سوم</div></body></html>");
            ((Button) editor.lookup("#saveButton")).fire();
            return null;
        });

        Document onServer = doActions.getDocument(uuid, true);
        assertEquals("نسخه نهایی", onServer.getTitle());
        assertTrue(onServer.getContent().contains("متن دوم"), onServer.getContent());
        waitFor(() -> fx(() -> stage.getScene().getRoot().lookup("#mainBorderPane") != null), 10);
        waitForTitles(stage.getScene().getRoot(), "نسخه نهایی", "سند دوم");
    }

    /**
     * A document written elsewhere opens in the editor even when its content cannot be downloaded;
     * once the download works again, the next open shows the whole content.
     */
    @Test
    void editFetchesContentAfterFailedDownload() throws Exception {
        String text = "واژه ".repeat(30) + "پایان";
        String uuid = server.documents.create(userId(), "از وب", "<p>" + text + "</p>");
        UserInfo.getInstance().coordinationDbWithServer();
        byte[] content = ("<p>" + text + "</p>").getBytes(StandardCharsets.UTF_8);
        String path = "documents/" + uuid + ".html";
        server.files.remove(path);
        openMainPage();
        waitForTitles("از وب");
        onFx(() -> click(card(0).getEditOrView()));
        waitFor(() -> fx(() -> stage.getScene().getRoot().lookup("#editorBox") != null), 10);

        server.files.put(path, userId(), "text/html; charset=utf-8", content);
        openMainPage();
        waitForTitles("از وب");
        onFx(() -> click(card(0).getEditOrView()));
        waitFor(() -> fx(() -> stage.getScene().getRoot().lookup("#editorBox") != null), 10);
        HTMLEditor htmlEditor = fx(() -> (HTMLEditor) ((VBox) stage.getScene().getRoot().lookup("#editorBox")).getChildren().get(0));
        try {
            waitFor(() -> fx(htmlEditor::getHtmlText).contains("پایان"), 10);
        } catch (AssertionError e) {
            assertTrue(fx(htmlEditor::getHtmlText).contains("پایان"), fx(htmlEditor::getHtmlText));
        }
    }

    /**
     * Runs the action on the FX thread while the backend stand-in holds every request, and checks
     * that the page still answers meanwhile.
     */
    private static void answersWhileServerBusy(Runnable action) throws Exception {
        synchronized (server) {
            onFx(action);
            Thread.sleep(500);
            FutureTask<Boolean> answer = new FutureTask<>(() -> true);
            Platform.runLater(answer);
            try {
                answer.get(2, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                fail("the page froze while the server was busy");
            }
        }
    }

    private CustomDocument card(int index) {
        GridPane grid = (GridPane) ((ScrollPane) loader.getNamespace().get("scrollPane")).getContent();
        return (CustomDocument) grid.getChildren().get(index);
    }

    private static void click(Node node) {
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    private long userId() {
        return UserInfo.getInstance().getUser_id();
    }

    /**
     * main-page.fxml on the stage, as LoginController.showMainPage opens it.
     */
    private void openMainPage() throws Exception {
        fx(() -> {
            loader = new FXMLLoader(Main.class.getResource("/fxml/main-page.fxml"));
            loader.load();
            controller = loader.getController();
            stage.setScene(new Scene(loader.getRoot()));
            stage.show();
            return null;
        });
    }

    private void waitForTitles(String... expected) throws Exception {
        waitForTitles(loader.getRoot(), expected);
    }

    /**
     * Waits until the document grid of the page shows these titles in this order.
     */
    private void waitForTitles(Parent page, String... expected) throws Exception {
        List<String> want = List.of(expected);
        try {
            waitFor(() -> want.equals(fx(() -> titles(page))), 10);
        } catch (AssertionError e) {
            assertEquals(want, fx(() -> titles(page)));
        }
    }

    private static List<String> titles(Parent page) {
        // the page's first task puts the grid in the scroll pane
        GridPane grid = (GridPane) ((ScrollPane) page.lookup("#scrollPane")).getContent();
        if (grid == null) {
            return null;
        }
        return grid.getChildren().stream()
                .sorted((a, b) -> Integer.compare(cell(a), cell(b)))
                .map(node -> ((CustomDocument) node).getDocument().getTitle())
                .collect(Collectors.toList());
    }

    private static int cell(Node node) {
        Integer row = GridPane.getRowIndex(node);
        Integer col = GridPane.getColumnIndex(node);
        return (row == null ? 0 : row) * 100 + (col == null ? 0 : col);
    }

}
