/*
 * Runs the document editor page, where a user writes rich text, dictates into it, attaches labels
 * and saves, exports, archives or trashes the document. initialize builds the HTML editor, the
 * record button and the label combo box, and load then fills them from a stored document or starts
 * a blank one, so load must come after initialize. The current labels are held in labels, with
 * matching ClosableTag nodes in tags, and a copy taken at load time in initialLabel lets
 * checkChanged detect edits. saveDoc creates or updates the document through DoActions and then
 * syncs label links on the server; DoActions reports outcomes by throwing exceptions, including
 * SuccessException for success. Leaving the page replaces the window's scene with the main page.
 */
package ir.solveno.dictation.controller.EditorPageControllers;

import com.jfoenix.controls.JFXButton;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.MainPageController;
import ir.solveno.dictation.controller.PopupController;
import ir.solveno.dictation.controller.RecordButtonController;
import ir.solveno.dictation.controller.ResizeHelper;
import ir.solveno.dictation.database.Document;
import ir.solveno.dictation.database.DocumentLabel;
import ir.solveno.dictation.database.Label;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.ui.ClosableTag;
import ir.solveno.dictation.ui.FilterComboBox;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditor;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditorSkin;
import ir.solveno.dictation.ui.SettingsForm;
import ir.solveno.dictation.ui.TitleBar;
import ir.solveno.dictation.ui.notification.Notification;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;
import ir.huri.jcal.JalaliCalendar;

import java.awt.AWTException;
import java.awt.Robot;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.jsoup.Jsoup;

/**
 * Editor Page Controller
 */
public class EditorPageController {

    /**
     * Process-wide singletons; userInfo decides the golden plan check in addAudioFile, and
     * exceptionHandling shows the standard reaction to each server exception type.
     */
    private static final UserInfo userInfo = UserInfo.getInstance();
    private static final ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();

    /**
     * Static, so it is shared by every editor instance; addAudioFile stores the chosen file here
     * and openFileToTextPopup reads its name.
     */
    public static File selectedFile;
    private final DoActions doActions = DoActions.getInstance();
    /**
     * The same AtomicBoolean instance is handed to both the HTMLEditor and the
     * RecordButtonController, so both see one recording state.
     */
    private final AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * Tag nodes shown in the label pane, kept alongside labels: addLabel and loadTags add to both
     * lists and removeTag removes from both.
     */
    private final ArrayList<ClosableTag> tags;
    private Tooltip deleteTooltip;
    private Tooltip archiveTooltip;
    private Tooltip copyTooltip;
    @FXML
    private AnchorPane rootAnchor;
    @FXML
    private BorderPane mainPane;
    @FXML
    private Button recordButton;
    @FXML
    private JFXButton copy;
    @FXML
    private JFXButton delete;
    @FXML
    private JFXButton archive;
    @FXML
    private ImageView labelAddButton;
    @FXML
    private ImageView editLabelsButton;
    @FXML
    private ScrollPane labelPane;
    @FXML
    private VBox editorBox;
    @FXML
    private TextField docTitle;
    @FXML
    private Text dateLabel;
    @FXML
    private Pane recordPane;
    @FXML
    private HBox labelAdderTextBox;
    @FXML
    private JFXButton audioFileAdder;
    @FXML
    private HBox titleBar;
    @FXML
    private JFXButton saveButton;
    @FXML
    private JFXButton cancelButton;
    @FXML
    private JFXButton backButton;
    @FXML
    private HBox toolBarBox;
    @FXML
    private JFXButton setting;

    /**
     * Stays null if the AWT Robot cannot be created in initialize.
     */
    private Robot robot;

    /**
     * Labels currently attached in the editor; for a stored document load replaces this with the
     * list returned by document.getLabels().
     */
    private ArrayList<Label> labels;

    /**
     * Copies of the labels as they were at load time; checkChangeLabel compares labels against
     * these to tell whether the label set was edited.
     */
    private ArrayList<Label> initialLabel;

    /**
     * Server link records between the document and its labels, fetched again by loadTags and by
     * removeDocumentLabelFromServer.
     */
    private ArrayList<DocumentLabel> documentLabels;

    /**
     * Toggled by editLabelsButtonPressed to switch every tag between edit mode and normal mode.
     */
    private boolean isTagsInEditState = false;
    private HTMLEditor htmlEditor;
    private Document document;
    private FilterComboBox labelAdderText;
    /**
     * Set by load; when false, saveDoc skips all server calls and save does nothing.
     */
    private boolean isEditable;
    private RecordButtonController recordButtonController;

    /**
     * The lists are created here so they already exist when FXML injects fields and calls
     * initialize.
     */
    public EditorPageController() {
        initialLabel = new ArrayList<>();
        labels = new ArrayList<>();
        tags = new ArrayList<>();
    }

    /**
     * Initialize editor controller.
     */
    public void initialize() {
        // The title bar is a shared instance looked up by the key "editor" and attached to this
        // page's title bar box.
        TitleBar tb = TitleBar.getInstance("editor");
        titleBar.getChildren().add(tb);
        tb.visibleLaunch(false);
        // Global flag read elsewhere to know the editor page is showing.
        Utilities.isInEditor = true;
        labelAddButton.setVisible(false);
        editLabelsButton.setVisible(false);
        // The editor's editable state comes from the static MainPageController.isEditable, not
        // from this.isEditable, which load sets later.
        htmlEditor = new HTMLEditor(toolBarBox, recordButton, isRecording, MainPageController.isEditable);
        try {
            robot = new Robot();
        } catch (AWTException e) {
            e.printStackTrace();
        }
        System.out.println("editor: " + htmlEditor);
        // A very large preferred height lets the editor stretch to fill the whole VBox.
        htmlEditor.setPrefHeight(Integer.MAX_VALUE);
        editorBox.getChildren().setAll(htmlEditor);
        // The empty combo box is built first and then immediately rebuilt with the user's label
        // names; each call discards the previous combo box.
        updateLabelAdderComboBox(FXCollections.observableArrayList());
        updateLabelAdderComboBoxItems(Label.getAll(UserInfo.getInstance().getUser_id()));
        updateDate();
        // One ColorAdjust is shared by both buttons' hover handlers; brightness -0.5 darkens a
        // button while the pointer is over it and clearing the effect on exit restores it.
        ColorAdjust colorAdjust = new ColorAdjust();
        colorAdjust.setBrightness(-0.5);
        labelAddButton.addEventFilter(MouseEvent.MOUSE_ENTERED,
                event -> labelAddButton.setEffect(colorAdjust));
        labelAddButton.addEventFilter(MouseEvent.MOUSE_EXITED,
                event -> labelAddButton.setEffect(null));

        editLabelsButton.addEventFilter(MouseEvent.MOUSE_ENTERED,
                event -> editLabelsButton.setEffect(colorAdjust));
        editLabelsButton.addEventFilter(MouseEvent.MOUSE_EXITED,
                event -> editLabelsButton.setEffect(null));
        htmlEditor.requestFocus();
        createToolTip();
        // The record button is loaded from its own FXML with an explicitly set controller that
        // shares htmlEditor and isRecording with this page.
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/recordButton.fxml"));
        recordButtonController = new RecordButtonController(htmlEditor, isRecording);
        fxmlLoader.setController(recordButtonController);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        Parent recordBtn = fxmlLoader.getRoot();
        // The loaded record button is moved 10 pixels down inside recordPane.
        recordBtn.setLayoutY(10);
        recordPane.getChildren().add(recordBtn);
        docTitle.setFont(Font.font("IranSans", FontWeight.BOLD, 14));
    }

    /**
     * Builds the archive, delete and copy tooltips with the same font and a 500 ms show delay,
     * then attaches them to their buttons.
     */
    private void createToolTip() {
        archiveTooltip = new Tooltip("بایگانی");
        deleteTooltip = new Tooltip("حذف");
        copyTooltip = new Tooltip("کپی متن");


        archiveTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 10));
        deleteTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 10));
        copyTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 10));

        archiveTooltip.setShowDelay(Duration.millis(500));
        deleteTooltip.setShowDelay(Duration.millis(500));
        copyTooltip.setShowDelay(Duration.millis(500));

        archive.setTooltip(archiveTooltip);
        delete.setTooltip(deleteTooltip);
        copy.setTooltip(copyTooltip);
    }

    /**
     * Shows today's Jalali date.
     */
    private void updateDate() {
        // The date reflects the moment of the call; load calls this again, so the label is
        // refreshed each time a document opens.
        dateLabel.setText(new JalaliCalendar().toString().replace('-', '/'));
    }

    /**
     * @param event Mouse event.
     */
    @FXML
    void AddLabelButtonPressed(MouseEvent event) {

    }

    /**
     * @param items ObservableList of String items.
     */
    void updateLabelAdderComboBox(ObservableList<String> items) {

        // The box is cleared and a new FilterComboBox is built from scratch, so any text typed in
        // the old one is lost and labelAdderText then refers to the new one.
        labelAdderTextBox.getChildren().clear();
        final FilterComboBox filterComboBox = new FilterComboBox(items);
        filterComboBox.setPromptText("افزودن دسته        ");
        // Choosing or confirming an entry in the combo box fires this action and adds the typed
        // label as a tag.
        filterComboBox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                System.out.println("add label");
                addLabel();
            }
        });
        labelAdderText = filterComboBox;
        labelAdderTextBox.getChildren().add(filterComboBox);
    }

    /**
     * @param items Labels list.
     */
    public void updateLabelAdderComboBoxItems(List<Label> items) {
        // Only each label's text is shown in the combo box; an empty list gives a combo box with
        // no entries.
        ObservableList<String> stringItems = FXCollections.observableArrayList();
        for (Label label : items) {
            stringItems.add(label.getLabel());
        }
        updateLabelAdderComboBox(stringItems);
    }

    /**
     * Adds the label typed in the combo box as a new tag.
     */
    void addLabel() {
        // Empty text adds nothing, but the combo box is still rebuilt at the end of the method.
        if (!labelAdderText.getEditor().getText().isEmpty()) {
            final String labelText = labelAdderText.getEditor().getText();
            labelAdderText.getEditor().setText("");
            labelAddButton.setVisible(false);
            // The typed text must name an existing label; when Label.get finds none (null), no tag
            // is created, so new labels cannot be made here.
            final Label label = Label.get(labelText);
            // Duplicates are detected by id through checkExistLabel, so picking the same label
            // twice adds it once.
            if (label != null && !checkExistLabel(label, labels)) {
                labels.add(label);

                // The tag shows a fresh Label carrying only the text with id and user id 0;
                // removeTag matches labels by text, so removal still finds the real entry in
                // labels.
                final ClosableTag newTag = new ClosableTag(new Label(0, 0, labelText));
                newTag.getCloseBtn().setOnAction(event -> removeTag(labelText, newTag));
                newTag.setMinHeight(Region.USE_PREF_SIZE);
                newTag.setMaxHeight(Region.USE_PREF_SIZE);
                newTag.setMinWidth(Region.USE_PREF_SIZE);
                newTag.setMaxWidth(Region.USE_PREF_SIZE);
                newTag.setPrefHeight(24);
                // Tags added to an editable document start in edit mode so their close button is
                // usable.
                if (isEditable) {
                    newTag.editMode();
                }
                tags.add(newTag);
                updateLabelPane();
            }
        }
        // The combo box is replaced with a new one holding the same items whether or not a tag was
        // added.
        updateLabelAdderComboBox(labelAdderText.getItems());
    }

    /**
     * Rebuilds the label pane from the current tags.
     */
    void updateLabelPane() {

        // A new FlowPane is built on every call and replaces the scroll pane's content; it is 25
        // pixels narrower than the scroll pane and lays tags out from the top right with 4-pixel
        // gaps.
        final FlowPane flowPane = new FlowPane();
        flowPane.setPrefWidth(labelPane.getWidth() - 25);
        flowPane.setMaxWidth(Double.NEGATIVE_INFINITY);
        flowPane.setAlignment(Pos.TOP_RIGHT);
        flowPane.setHgap(4);
        flowPane.setVgap(4);
        for (Node node : tags) {
            flowPane.getChildren().add(node);
        }
        labelPane.setContent(flowPane);
    }

    /**
     * Looks for the label whose text matches the tag's label text and keeps the last match, so at
     * most one entry leaves labels; if no text matches, only the tag is removed.
     */
    void removeTag(String labelText, ClosableTag tag) {
        int index = -1;
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getLabel().equals(tag.getLabel().getLabel())) {
                index = i;
            }
        }
        if (index != -1) {
            labels.remove(index);
        }

        // initialLabel is left untouched, so the removal later shows up as a change in
        // checkChangeLabel.
        tags.remove(tag);
        updateLabelPane();
        System.out.println("size init remove: " + initialLabel.size());
    }

    /**
     * PDF export button click handler.
     *
     * @param event Mouse click action.
     */
    @FXML
    void PDFExp(ActionEvent event) {
        // The new thread only posts getExp back to the JavaFX application thread, where the save,
        // the file dialog and the popup run.
        Thread thread = new Thread(() -> Platform.runLater(() -> getExp("pdf")));
        thread.start();
    }

    @FXML
    void wordExp(ActionEvent event) {
        // Same path as PDF export, with "docx" as the format.
        Thread thread = new Thread(() -> Platform.runLater(() -> getExp("docx")));
        thread.start();
    }

    void getExp(String expType) {
        // Export goes ahead only when saveDoc reports success; for a read-only document saveDoc
        // returns true without saving, so it exports the loaded document.
        if (saveDoc()) {
            FileChooser fileChooser = new FileChooser();

            fileChooser.setTitle("Save As");
            // The new Stage is never shown; it only serves as the owner window of the save dialog.
            Stage stage = new Stage();
            stage.setResizable(false);
            stage.setAlwaysOnTop(true);
            fileChooser.setInitialFileName(docTitle.getText());

            //Set extension filter
            FileChooser.ExtensionFilter filter =
                    new FileChooser.ExtensionFilter(expType.equals("pdf") ? "PDF File" : "Microsoft Office Word File  (*." + expType + ")", "*." + expType);
            fileChooser.getExtensionFilters().add(filter);
            fileChooser.setSelectedExtensionFilter(filter);

            //Show save file dialog
            File file = fileChooser.showSaveDialog(stage);
            // A cancelled dialog returns null and nothing is downloaded.
            if (file != null) {
                // The download itself is handled by DownloadController, given the chosen name and
                // absolute path, the document uuid and the format.
                openDownloadPopup(file.getName(), file.getAbsolutePath(), document.getUuid(), expType);
            }
        }
    }

    @FXML
    void editLabelsButtonPressed(MouseEvent event) {
        // Entering edit mode disables the label combo box so no labels are added while tags are
        // being edited; leaving edit mode restores the normal icon and re-enables it.
        if (!isTagsInEditState) {
            for (ClosableTag tag : tags) {
                tag.editMode();
            }
            isTagsInEditState = true;
            editLabelsButton.setImage(new Image("/icons/close_yellow_64.png"));
            labelAdderText.setDisable(true);

        } else {
            for (ClosableTag tag : tags) {
                tag.normalMode();
            }
            editLabelsButton.setImage(new Image("icons/edit.png"));
            isTagsInEditState = false;
            labelAdderText.setDisable(false);
        }
        // The pane is rebuilt so the tags are shown again in their new mode.
        updateLabelPane();
    }

    /**
     * @param docUuid    uuid of the document to open, or null for a new one.
     * @param isEditable whether the document may be edited.
     */
    public void load(String docUuid, boolean isEditable) {

        // Depends on initialize having run, since it uses htmlEditor, recordButtonController and
        // labelAdderText.
        this.isEditable = isEditable;
        // A head with the .farsi and .english styles is put in front of the stored body; saveDoc
        // later drops everything up to the closing head tag, so only the body is sent to the
        // server.
        String init = "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\">\n" +
                "    <style type=\"text/css\">\n" +
                "        .farsi {\n" +
                "            font-family: Vazir;\n" +
                "            font-size: medium;\n" +
                "            direction: rtl;\n" +
                "            text-align: right;\n" +
                "            padding-right: 18px;\n" +
                "        }\n" +
                "        .english {\n" +
                "            font-family: Calibri,serif;\n" +
                "            font-size: 12px;\n" +
                "            direction: ltr;\n" +
                "            text-align: left;\n" +
                "        }\n" +
                "\n" +
                "    </style>\n" +
                "</head>\n";
        if (docUuid != null) {
            document = Document.get(docUuid);
            docTitle.setText(document.getTitle());
            htmlEditor.setHtmlText(init + document.getContent().trim());
            // labels takes the document's own list, while initialLabel gets separate copies, so
            // edits to labels do not alter the load-time snapshot.
            labels = document.getLabels();
            for (Label label : labels) {
                initialLabel.add(new Label(label.getId(), label.getUserId(), label.getLabel()));
            }
            System.out.println("size init: " + initialLabel.size());
            // A read-only document hides save and cancel, shows back, and disables recording, the
            // title, archive, delete, the label combo box and the audio file button.
            if (!isEditable) {
                System.out.println("here1");
                saveButton.setVisible(false);
                System.out.println("here2");
                cancelButton.setVisible(false);
                System.out.println("here3");
                backButton.setVisible(true);
                System.out.println("here4");
                recordButtonController.disable();
                System.out.println("here5");
                docTitle.setDisable(true);
                System.out.println("here6");
                archive.setDisable(true);
                System.out.println("here7");
                delete.setDisable(true);
                System.out.println("here8");
                System.out.println("here9");
                labelAdderText.setDisable(true);
                System.out.println("here10");
                audioFileAdder.setDisable(true);
            }
        } else {
            // A blank editable document whose body is an empty div with the farsi class; only this
            // branch clears tags and resets both label lists.
            docTitle.setText("");
            htmlEditor.setHtmlText(init + "<body class=\"farsi\"><div></div></body>");
            document = null;
            tags.clear();
            labels = new ArrayList<>();
            initialLabel = new ArrayList<>();
        }

        // Tags are created before the pane is rebuilt so the pane shows them.
        loadTags();
        updateLabelPane();
        updateDate();
    }

    /**
     * Replaces only the first occurrence of the MEDIUM size text in the whole HTML; if that text
     * is absent the HTML is set back unchanged.
     */
    void setFontSize(HTMLEditorSkin.FontSize fontSize) {
        String html = htmlEditor.getHtmlText();
        htmlEditor.setHtmlText(html.replaceFirst(HTMLEditorSkin.FontSize.MEDIUM.getFontSize(), fontSize.getFontSize()));
    }

    /**
     * @param label Label to detach from the current document on the server.
     */
    void removeDocumentLabelFromServer(Label label) {
        // An unsaved document has no server links, so nothing is done.
        if (document != null) {
            // The links are read again here, so links made since the editor loaded (or since the
            // document was created in it) are found too. size is decremented with each removal to
            // stay within the shrinking list.
            documentLabels = (ArrayList<DocumentLabel>) DocumentLabel.getAll(UserInfo.getInstance().getUser_id(), document.getUuid());
            int size = documentLabels.size();
            System.out.println("size doc label: " + size);
            for (int i = 0; i < size; i++) {
                // A link matches when the id of its label equals the given label's id.
                if (documentLabels.get(i).getLabel() == label.getId()) {
                    try {
                        // The local entry and size are updated only when the call returns without
                        // throwing; a thrown SuccessException prints a message and leaves the
                        // entry in place.
                        doActions.removeDocumentLabel(documentLabels.get(i).getId());
                        documentLabels.remove(i);
                        size--;
                    } catch (NotExistException e) {
                        Sentry.captureException(e);
                        e.printStackTrace();
                    } catch (SuccessException e) {
                        System.out.println("success");
                    } catch (ConnectionException e) {
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (InvalidTokenException e) {

                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (ServerException e) {
                        exceptionHandling.serverExceptionHandling(e);
                    } catch (GeneralException e) {
                        exceptionHandling.generalExceptionHandling(e);
                    }
                }
            }
        }
    }

    /**
     * Creates tags for the current labels.
     */
    void loadTags() {
        // A new document has no server record, so documentLabels is not fetched for it.
        if (document != null) {
            // The server link records of the loaded document, one for each of its labels.
            documentLabels = (ArrayList<DocumentLabel>) DocumentLabel.getAll(UserInfo.getInstance().getUser_id(), document.getUuid());
        }
        for (Label label : labels) {
            // Unlike addLabel, each tag wraps the Label object itself, so it carries the real id.
            ClosableTag tag = new ClosableTag(label);
            // The close button removes the tag and its label by text.
            tag.getCloseBtn().setOnAction(event1 -> removeTag(label.getLabel(), tag));
            tag.setMinHeight(Region.USE_PREF_SIZE);
            tag.setMaxHeight(Region.USE_PREF_SIZE);
            tag.setMinWidth(Region.USE_PREF_SIZE);
            tag.setMaxWidth(Region.USE_PREF_SIZE);
            tag.setPrefHeight(24);
            if (isEditable) {
                tag.editMode();
            }
            // Tags are appended to the existing list; it is not cleared here.
            tags.add(tag);
        }
    }

    /**
     * @param event Move to trash event.
     */
    @FXML
    void deleteMoveToTrash(ActionEvent event) {
        // Saving first makes sure document refers to a stored document before it is trashed. The
        // page is left only when both the save and the trash step succeed. A new document that
        // could not be saved has nothing to trash.
        final boolean saved = saveDoc();
        if (document == null) {
            return;
        }
        try {
            // The outcome arrives as an exception; a SuccessException is the success path.
            doActions.deleteDocumentMoveToTrash(document.getUuid());
        } catch (InvalidTokenException e) {
            exceptionHandling.invalidTokenExceptionHandling(e);
        } catch (GeneralException e) {
            showPopup("خطــــــا در عملیــــات.", e.getMessage(), Notifications.ERROR);
        } catch (SuccessException e) {
            showPopup("عملیــات با موفقیــت انجـام شـد.", e.getMessage(), Notifications.SUCCESS);
            // If trashing succeeded but the save before it failed, a success popup is shown and
            // the page stays open.
            if (saved) {
                showMainPage();
            }
        } catch (NotExistException e) {
            showPopup("خطــــــا در عملیــــات.", e.getMessage(), Notifications.ERROR);
        } catch (ConnectionException e) {
            showPopup("خطــــــا در عملیــــات.", e.getMessage(), Notifications.ERROR);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        }
    }

    /**
     * Move a document to archive button.
     *
     * @param event Mouse event.
     */
    @FXML
    void moveToArchive(ActionEvent event) {
        // Saving comes first here too. The main page is shown only after a successful save and a
        // successful archive. A new document that could not be saved has nothing to archive.
        final boolean saved = saveDoc();
        if (document == null) {
            return;
        }
        try {
            // As with trashing, success is signalled by a SuccessException.
            doActions.documentMoveToArchive(document.getUuid());
        } catch (InvalidTokenException e) {

            exceptionHandling.invalidTokenExceptionHandling(e);
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (SuccessException e) {
            exceptionHandling.successExceptionHandling(e);
            // The page is left only when the earlier save also succeeded.
            if (saved) {
                showMainPage();
            }
        } catch (NotExistException e) {
            // A missing document is also sent to Sentry before the error popup is shown.
            Sentry.captureException(e);
            showPopup("خطــــــا در عملیــــات.", e.getMessage(), Notifications.ERROR);
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        }
    }

    /**
     * @param event Add audio file click handler.
     */
    @FXML
    void addAudioFile(ActionEvent event) {
        // Turning an audio file into text is offered only to golden plan users; others get a tray
        // notice instead.
        if (userInfo.isHaveGoldenPlan()) {
            FileChooser fileChooser = new FileChooser();

            fileChooser.setTitle("Save As");
            Stage stage = new Stage();
            stage.setResizable(false);
            stage.setAlwaysOnTop(true);
            fileChooser.setInitialFileName(docTitle.getText());

            //Show open file dialog
            selectedFile = fileChooser.showOpenDialog(stage);
            if (selectedFile != null) {
                openFileToTextPopup();
            }
        } else {
            TrayNotification tray = new TrayNotification("عدم اشتراک طلایی", "برای استفاده از این قابلیت باید اشتراک طلایی خریداری نمایید.",
                    Notifications.NOTICE);
            tray.showAndDismiss();
        }
    }

    /**
     * Shows the download popup over the page: a dark translucent layer the size of rootAnchor is
     * added first, then the popup on top of it.
     */
    void openDownloadPopup(String name, String filePath, String uuid, String format) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/download.fxml"));
        DownloadController downloadController = new DownloadController(name, filePath, uuid, format, rootAnchor);
        fxmlLoader.setController(downloadController);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(rootAnchor.getWidth(), rootAnchor.getHeight());

        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
        rootAnchor.getChildren().add(blackAnchor);

        // The popup is placed at the center minus fixed offsets; with a 1100 by 642 root it lands
        // at x 550 - 140 = 410 and y 321 - 77 = 244.
        anchorPane.setLayoutX(rootAnchor.getWidth() / 2 - 140);
        anchorPane.setLayoutY(rootAnchor.getHeight() / 2 - 77);

        rootAnchor.getChildren().add(anchorPane);
    }

    /**
     * Same overlay pattern as the download popup; the popup controller gets the editor, the root
     * pane and only the selected file's name.
     */
    void openFileToTextPopup() {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/file-to-text-popup.fxml"));
        FileToTextPopupController fileToTextPopupController = new FileToTextPopupController(this.htmlEditor, this.rootAnchor, selectedFile.getName());
        fxmlLoader.setController(fileToTextPopupController);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(rootAnchor.getWidth(), rootAnchor.getHeight());

        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
        rootAnchor.getChildren().add(blackAnchor);

        anchorPane.setLayoutX(rootAnchor.getWidth() / 2 - 140);
        anchorPane.setLayoutY(rootAnchor.getHeight() / 2 - 77);

        rootAnchor.getChildren().add(anchorPane);
    }

    @FXML
    void cancel(ActionEvent event) {
        // With unsaved changes the user must confirm leaving; otherwise the main page is shown at
        // once.
        if(checkChanged()) {
            addConfirmPopUp();
        }else{
            showMainPage();
        }

    }

    /**
     * New file adder button event handler.
     *
     * @param event Mouse event.
     */
    @FXML
    void newFileAdder(ActionEvent event) {
        // The editor is cleared only after the open document was saved, so a failed save keeps its
        // text.
        if (saveDoc()) {
            // Resets the page to an empty editable document with no labels.
            load(null, true);
        }
    }

    /**
     * Save button click handler.
     *
     * @param event Mouse click action.
     */
    @FXML
    private void save(ActionEvent event) {
        // A read-only document cannot be saved, so the button does nothing.
        if (isEditable) {
            if (saveDoc()) {
                // The success popup is shown after the page switch; the title is still read from
                // this controller's text field.
                showMainPage();
                showPopup("عملیــات با موفقیــت انجـام شـد.", "سند با نام " + docTitle.getText() + " ذخیره شد. ", Notifications.SUCCESS);
            }
        }
    }

    @FXML
    void copyText(ActionEvent event) {
        // Both the HTML and a plain text version made by Jsoup are placed on the clipboard, so
        // paste targets can pick either form.
        ClipboardContent clipboardContent = new ClipboardContent();
        clipboardContent.putHtml(htmlEditor.getHtmlText());
        clipboardContent.putString(Jsoup.parse(htmlEditor.getHtmlText()).text());
        Clipboard clipboard = Clipboard.getSystemClipboard();
        clipboard.setContent(clipboardContent);
        TrayNotification tray = new TrayNotification("تمام متن با موفقیت کپی شد.", "", Notifications.SUCCESS);
        tray.showAndDismiss();
    }

    @FXML
    void openSetting(ActionEvent event) {
        // Opens the shared settings form instance.
        SettingsForm.getInstance().setVisible(true);

    }

    @FXML
    void back(ActionEvent event) {
        showMainPage();
    }

    /**
     * Find new user changed html text
     *
     * @return new html edited text by user
     */
    private String getNewHtmlText() {
        // Jsoup reparses the editor's HTML and returns only the body's inner HTML, leaving out the
        // head styles; checkChanged normalises the stored content the same way so the two can be
        // compared.
        return Jsoup.parse(htmlEditor.getHtmlText()).body().html();
    }

    /**
     * Save the document.
     *
     * @return save document flag.
     */
    private boolean saveDoc() {
        // Stays true unless a server step fails; when isEditable is false nothing is sent and true
        // is returned.
        boolean saveFlag = true;
        if (isEditable) {
            // An empty title stops the save with an error popup before any server call.
            if (docTitle.getText().isEmpty()) {

                showPopup("خــــطــا", "نام سند نمی تواند خالی باشد.", Notifications.ERROR);
                return false;
            } else {
                // Keep only the part after the head section
                String[] htmlTexts = htmlEditor.getHtmlText().split("</head>");
                // Takes the text after the last closing head tag; for
                // "<html><head>s</head><body>x</body></html>" this gives "<body>x</body></html>",
                // and removing "</html>" leaves "<body>x</body>".
                String newHTMLText = htmlTexts[htmlTexts.length - 1];
                if (newHTMLText.contains("</html>")) {
                    newHTMLText = newHTMLText.replace("</html>", "");
                }
                if (document != null) {
                    // When nothing changed, no update is sent and saveFlag stays true.
                    if (checkChanged()) {
                        try {
                            // The updated Document returned by the server replaces the field; on
                            // failure the old one is kept.
                            document = doActions.updateDocument(document.getUuid(), docTitle.getText(), newHTMLText);
                        } catch (InvalidTokenException e) {
                            saveFlag = false;

                            exceptionHandling.invalidTokenExceptionHandling(e);
                        } catch (GeneralException e) {
                            saveFlag = false;

                            exceptionHandling.generalExceptionHandling(e);

                        } catch (NotExistException e) {
                            saveFlag = false;

                            showPopup("خطــــــا در عملیــــات.", e.getMessage(), Notifications.ERROR);

                        } catch (ConnectionException e) {
                            saveFlag = false;

                            exceptionHandling.connectionExceptionHandling(e);

                        } catch (ServerException e) {
                            saveFlag = false;

                            exceptionHandling.serverExceptionHandling(e);

                        }
                        // Every label on the stored document whose text is no longer in labels is
                        // unlinked on the server.
                        ArrayList<Label> initial = document.getLabels();
                        for (int i = 0; i < initial.size(); i++) {
                            System.out.println(initial.get(i).getLabel());
                            boolean flag = false;
                            for (int j = 0; j < labels.size(); j++) {
                                if (initial.get(i).getLabel().equals(labels.get(j).getLabel())) {
                                    flag = true;
                                }
                            }
                            if (!flag) {
                                removeDocumentLabelFromServer(document.getLabels().get(i));
                            }
                        }
                    } else {
                        System.out.println("not changed");
                    }
                } else {
                    try {
                        System.out.println(htmlEditor.getHtmlText());
                        // A new document is created and kept in the field, so later saves on this
                        // page update it instead of creating another.
                        document = doActions.createDocument(docTitle.getText(), newHTMLText);
                        System.out.println("create");
                    } catch (InvalidTokenException e) {
                        saveFlag = false;
                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (GeneralException e) {
                        saveFlag = false;
                        exceptionHandling.generalExceptionHandling(e);
                    } catch (ConnectionException e) {
                        saveFlag = false;
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (ServerException e) {
                        saveFlag = false;
                        exceptionHandling.serverExceptionHandling(e);
                    }
                }

                // A new document whose creation failed has nothing to attach labels to.
                if (document == null) {
                    return false;
                }

                // Any current label whose id is not yet on the document is linked; this runs after
                // both update and create.
                for (Label label : labels) {
                    if (!checkExistLabel(label, document.getLabels())) {
                        System.out.println("add label");
                        try {
                            doActions.addLabelToDocument(document.getUuid(), label.getId());
                            System.out.println("add label3fvc");
                        } catch (InvalidTokenException e) {
                            saveFlag = false;
                            exceptionHandling.invalidTokenExceptionHandling(e);
                        } catch (GeneralException e) {
                            saveFlag = false;
                            exceptionHandling.generalExceptionHandling(e);
                        } catch (NotExistException e) {
                            saveFlag = false;
                            showPopup("خطــــــا در عملیــــات.", e.getMessage(), Notifications.ERROR);
                        } catch (ConnectionException e) {
                            saveFlag = false;
                            exceptionHandling.connectionExceptionHandling(e);
                        } catch (ServerException e) {
                            saveFlag = false;
                            exceptionHandling.serverExceptionHandling(e);
                        }
                    }
                }
            }
        }
        // False when any server step failed, though the steps after a failure were still
        // attempted.
        return saveFlag;
    }

    /**
     * @return true if a label with the same id is in the list.
     */
    private boolean checkExistLabel(Label label, ArrayList<Label> labels) {
        // Labels match by id only; an empty list gives false.
        for (int i = 0; i < labels.size(); i++) {
            if (label.getId() == labels.get(i).getId()) {
                return true;
            }
        }
        return false;
    }

    private void showMainPage() {
        // LCD text rendering is turned off through this system property before the main page is
        // built.
        System.setProperty("prism.lcdtext", "false");

        // The main page replaces the scene in the editor's own window rather than opening a new
        // one.
        Stage stage = (Stage) editorBox.getScene().getWindow();
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/main-page.fxml"));
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        Parent root = fxmlLoader.getRoot();
        Scene scene;
        // A window at or below 1100 wide or 642.5 high gets a scene of the main page's preferred
        // size; a larger one keeps its size, for example 1280 by 720 stays 1280 by 720.
        if (stage.getHeight() <= 642.5 || stage.getWidth() <= 1100) {
            scene = new Scene(root);
        } else {
            scene = new Scene(root, stage.getWidth(), stage.getHeight());
        }

        stage.sizeToScene();
        stage.setScene(scene);
        stage.setResizable(true);
        // Resizing is allowed down to 960 by 564 with no upper limit.
        ResizeHelper.addResizeListener(stage, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);
        stage.show();
    }

    /**
     * Tray notification that is shown and then dismissed on its own.
     */
    private void showPopup(String title, String text, Notification type) {
        TrayNotification tray = new TrayNotification(title, text, type);
        tray.showAndDismiss();
    }

    private void addConfirmPopUp() {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/popup.fxml"));

        // Confirmation popup built with the same dark-overlay layout as the other popups.
        PopupController popUpController = new PopupController("تغییرات ذخیره نخواهد شد", "", "تایید انصراف");
        fxmlLoader.setController(popUpController);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(rootAnchor.getWidth(), rootAnchor.getHeight());

        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
        rootAnchor.getChildren().add(blackAnchor);

        anchorPane.setLayoutX(rootAnchor.getWidth() / 2 - 140);
        anchorPane.setLayoutY(rootAnchor.getHeight() / 2 - 77);

        rootAnchor.getChildren().add(anchorPane);

        // Cancelling removes the overlay and keeps the user in the editor with the changes still
        // there.
        popUpController.getCancelBtn().setOnAction(event -> {
            mainPane.setEffect(null);
            mainPane.setDisable(false);
            closeConfirmPopUp();
        });
        // Confirming removes the overlay and goes to the main page without saving the changes.
        popUpController.getSubmitBtn().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                mainPane.setEffect(null);
                mainPane.setDisable(false);
                closeConfirmPopUp();
                showMainPage();
            }
        });
    }

    /**
     * @return true for changed document and false for unchanged
     */
    private boolean checkChanged() {
        // For a stored document the title, then the normalised body HTML, then the label set are
        // compared with what was loaded.
        if (document != null) {
            if (!docTitle.getText().equals(document.getTitle())) {
                System.out.println("here1");
                return true;
            }
            System.out.println(getNewHtmlText());
            System.out.println("ali");
            System.out.println(Jsoup.parse(document.getContent()).body().html());
            if (!getNewHtmlText().equals(Jsoup.parse(document.getContent()).body().html())) {
                System.out.println("here2");
                return true;
            }

            if (checkChangeLabel()) {
                System.out.println("here3");
                return true;
            }
            System.out.println("here4");
        } else {
            // A new document counts as changed once it has a title, any body besides the starting
            // empty div, or any label; a blank page gives "<div></div>", which becomes "" and
            // counts as unchanged.
            if (!docTitle.getText().isEmpty()) {
                return true;
            }
            System.out.println("html : " + getNewHtmlText());
            if (!getNewHtmlText().replace("<div></div>", "").isEmpty()) {
                return true;
            }
            if (labels.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the labels differ from the ones the document was loaded with.
     */
    private boolean checkChangeLabel() {
        System.out.println(initialLabel.size());
        System.out.println(labels.size());
        // A different count means changed; with equal counts every load-time label must still be
        // present by id, so swapping label 3 for label 5 is reported as a change.
        if (labels.size() != initialLabel.size()) {
            System.out.println("here10");
            return true;
        }
        for (int i = 0; i < initialLabel.size(); i++) {
            if (!checkExistLabel(initialLabel.get(i), labels)) {
                System.out.println("here11");
                return true;
            }
        }
        System.out.println("here12");

        return false;
    }

    private void closeConfirmPopUp() {
        // Removes the last two children of the root, the popup and then its dark layer, which
        // assumes nothing was added to the root after them.
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size() - 1);
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size() - 1);
    }
}
