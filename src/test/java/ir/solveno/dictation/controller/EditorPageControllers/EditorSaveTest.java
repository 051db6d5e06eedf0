package ir.solveno.dictation.controller.EditorPageControllers;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.MainPageController;
import ir.solveno.dictation.database.Document;
import ir.solveno.dictation.database.Label;
import ir.solveno.dictation.ui.ClosableTag;
import ir.solveno.dictation.ui.FilterComboBox;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditor;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.StandInBackend;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jsoup.Jsoup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.onFx;
import static ir.solveno.dictation.ui.HTMLEditor.HTMLEditorTest.waitLoaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The editor's save steps for a new document, as its buttons run them against the backend
 * stand-in; each test signs up its own user and opens the editor as showEditor does.
 */
class EditorSaveTest {

    private DoActions doActions;
    private Stage stage;
    private Parent root;
    private EditorPageController page;
    private HTMLEditor editor;

    /**
     * Registration loads the user's data before a page opens; the local store may hold an older
     * run's documents under the same user id, and that drops them.
     */
    @BeforeEach
    void openEditor() throws Exception {
        StandInBackend.signUpNewUser();
        UserInfo.getInstance().initializeBasic();
        doActions = DoActions.getInstance();
        fx(() -> {
            MainPageController.isEditable = true;
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("/fxml/Editor/EditorPage.fxml"));
            root = loader.load();
            page = loader.getController();
            page.load(null, true);
            editor = (HTMLEditor) ((VBox) root.lookup("#editorBox")).getChildren().get(0);
            stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
            return null;
        });
        waitLoaded(editor);
    }

    @AfterEach
    void closeEditor() throws Exception {
        onFx(stage::close);
        MainPageController.isEditable = false;
        Utilities.isInEditor = false;
    }

    /**
     * A new document that cannot be saved stays in the editor with its text: without a title for
     * new, delete and archive, and when its creation fails (the access token ran out) with a
     * label chosen. The next save, with the renewed token, stores it with the label.
     */
    @Test
    void failedSavesKeepTheNewDocument() throws Exception {
        Label label = doActions.createLabel("برچسب " + UUID.randomUUID().toString().substring(0, 8));
        onFx(() -> {
            editor.setHtmlText("<html><head></head><body class=\"farsi\"><div>متن نگه‌داشته</div></body></html>");
            root.lookupAll(".button").stream()
                    .filter(node -> "سند جدید".equals(((Button) node).getText()))
                    .forEach(node -> ((Button) node).fire());
            ((Button) root.lookup("#delete")).fire();
            ((Button) root.lookup("#archive")).fire();
        });
        assertEquals("متن نگه‌داشته", Jsoup.parse(fx(editor::getHtmlText)).body().text());

        StandInBackend.expireAccess();
        onFx(() -> {
            ((TextField) root.lookup("#docTitle")).setText("نامه");
            chooseLabel(label);
            ((Button) root.lookup("#saveButton")).fire();
        });
        assertSame(root, fx(() -> stage.getScene().getRoot()));
        assertTrue(Document.getAll(userId()).isEmpty());

        onFx(() -> ((Button) root.lookup("#saveButton")).fire());
        List<Document> saved = Document.getAll(userId());
        assertEquals(1, saved.size());
        assertEquals(label.getId(), doActions.getDocument(saved.get(0).getUuid(), false).getLabels().get(0).getId());
    }

    /**
     * A label chosen for a new document and taken off again after the document was saved in the
     * editor (as the export does before its file dialog) is taken off on the server at the next
     * save.
     */
    @Test
    void labelTakenOffAfterASaveInTheEditor() throws Exception {
        Label label = doActions.createLabel("برچسب " + UUID.randomUUID().toString().substring(0, 8));
        Method saveDoc = EditorPageController.class.getDeclaredMethod("saveDoc");
        saveDoc.setAccessible(true);
        onFx(() -> {
            ((TextField) root.lookup("#docTitle")).setText("گزارش");
            editor.setHtmlText("<html><head></head><body class=\"farsi\"><div>متن اول</div></body></html>");
            chooseLabel(label);
        });
        assertEquals(true, fx(() -> saveDoc.invoke(page)));
        String uuid = Document.getAll(userId()).get(0).getUuid();
        assertEquals(1, doActions.getDocument(uuid, false).getLabels().size());

        assertEquals(true, fx(() -> {
            FlowPane tagRow = (FlowPane) ((ScrollPane) root.lookup("#labelPane")).getContent();
            ((ClosableTag) tagRow.getChildren().get(0)).getCloseBtn().fire();
            editor.setHtmlText(editor.getHtmlText().replace("متن اول", "متن دوم"));
            return saveDoc.invoke(page);
        }));
        assertTrue(doActions.getDocument(uuid, false).getLabels().isEmpty());
    }

    /**
     * As a user types a label's text into the label box and picks it.
     */
    private void chooseLabel(Label label) {
        FilterComboBox labelBox = (FilterComboBox) ((HBox) root.lookup("#labelAdderTextBox")).getChildren().get(0);
        labelBox.getEditor().setText(label.getLabel());
        page.addLabel();
    }

    private static long userId() {
        return UserInfo.getInstance().getUser_id();
    }
}
