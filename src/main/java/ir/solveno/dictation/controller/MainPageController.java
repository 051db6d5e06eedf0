/*
 * Runs the main document page of a JavaFX desktop app. It shows the user's documents as cards in a
 * right-to-left grid and picks them by the current page (normal, archive, trash or search), the
 * selected labels and the sort settings. Loading runs in background Tasks, and
 * fillGridPaneWithArrayOfDocument posts the results to the FX thread. Card actions call DoActions,
 * and success arrives as a SuccessException, after which the grid is refilled. Selecting a card
 * enlarges it by rebuilding the grid's child order through the zoom methods, and deselect undoes
 * that using selectedSide. The static page field outlives each controller instance, and the page
 * also handles label tags, sync and the update flow.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.EditorPageControllers.EditorPageController;
import ir.solveno.dictation.controller.enums.Page;
import ir.solveno.dictation.controller.enums.UpdateState;
import ir.solveno.dictation.database.Document;
import ir.solveno.dictation.database.Label;
import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidDataException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.ui.ClosableTag;
import ir.solveno.dictation.ui.CustomDocument;
import ir.solveno.dictation.ui.SettingsForm;
import ir.solveno.dictation.ui.TitleBar;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActionHelper;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReference;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.swing.Timer;

import org.jsoup.Jsoup;

public class MainPageController {

    /**
     * Each menu icon has a yellow and a gray variant. The hover handlers and recognizedWhichPage
     * swap between them, yellow for the hovered or active item and gray otherwise. The images are
     * static, so they load once per class rather than once per page.
     */
    private static final Image imageOnDoc = new Image(Main.class.getResourceAsStream("/icons/article_yellow.png"));

    private static final Image imageOnSpeed = new Image(Main.class.getResourceAsStream("/icons/speed_yellow.png"));

    private static final Image imageOnUser = new Image(Main.class.getResourceAsStream("/icons/person_yellow.png"));

    private static final Image imageOutDoc = new Image(Main.class.getResourceAsStream("/icons/article_gray.png"));

    private static final Image imageOutUser = new Image(Main.class.getResourceAsStream("/icons/person_gray.png"));


    private static final Image imageOutSpeed = new Image(Main.class.getResourceAsStream("/icons/speed_gray.png"));

    /**
     * The static sync icon. sync replaces it with syncGif while the sync runs, and each outcome
     * handler in runSyncingTask puts it back.
     */
    private static final Image syncImage = new Image(Main.class.getResourceAsStream("/icons/syncv2.png"));

    private static final Image syncGif = new Image(Main.class.getResourceAsStream("/icons/syncing.gif"));

    private static final Image imageOutUpdate = new Image(Main.class.getResourceAsStream("/icons/update_gray.png"));

    private static final Image imageOnUpdate = new Image(Main.class.getResourceAsStream("/icons/update_yellow.png"));

    /**
     * Limit on the number of tags. makeANewTag counts the children already in closableBar, so when
     * 15 tags are shown, creation is refused with a notification and the server is not called.
     */
    private static final int LIMIT_OF_TAGS = 15;

    /**
     * Set by showEditor just before the editor loads, and passed to the editor's load call. It is
     * true for a new document (null uuid) and for a stored document whose deletion status is 0,
     * and false otherwise.
     */
    public static boolean isEditable;

    /**
     * Static, so it survives when this page is rebuilt after the editor closes, and the same
     * listing comes back. initialize only replaces null or SEARCH with NORMAL. Every loader and
     * every empty-message branch reads it.
     */
    private static Page page;

    /**
     * Built in code, not in FXML, and placed into scrollPane. A card's grid cell is always derived
     * from its index among the children, so the order of the children is the display order.
     */
    private final GridPane docGridPane = new GridPane();
    /**
     * Width of one card including its margin. The column count is the scroll pane width divided by
     * this value with integer division, so a width of 600 gives 3 columns and 539 gives 2.
     */
    private final int widthOfDocWithMargin = 180;
    /**
     * Preferred height given to every row constraint in the document grid.
     */
    private final int heightOfDoc = 185;
    private final Settings setting = Settings.getInstance();
    private final DoActions doActions = DoActions.getInstance();
    private final ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();

    private final DoActionHelper doActionHelper = DoActionHelper.getInstance();
    /**
     * One group holds the sort key buttons and the other holds the two direction buttons, so at
     * most one of each is pressed. setToggleGroup presses the buttons that match the saved
     * settings.
     */
    private final ToggleGroup toggleGroupSorting = new ToggleGroup();
    private final ToggleGroup toggleGroupAscendingDescending = new ToggleGroup();

    /**
     * Labels the user has clicked in the tag bar. While this list is non-empty, the documents come
     * from a label filter instead of the plain page listing. showAllDocs, showArchive, showDeleted
     * and sync clear it.
     */
    private final ArrayList<ir.solveno.dictation.database.Label> selectedLabels = new ArrayList<>();
    @FXML
    private AnchorPane rootAnchor;

    @FXML
    private TextField searchField;

    @FXML
    private ToggleButton creationDateBtn;

    @FXML
    private ToggleButton editDateBtn;
    @FXML
    private ToggleButton titleBtn;
    @FXML
    private HBox docMenuItem;
    @FXML
    private ImageView docMenuImage;
    @FXML
    private HBox archivedMenuItem;
    @FXML
    private javafx.scene.control.Label syncingLabel;

    private final FadeTransition fadeSyncLabel = new FadeTransition(Duration.millis(8000), syncingLabel);
    @FXML
    private JFXButton syncButton;

    @FXML
    private ImageView syncImageView;
    @FXML
    private ImageView titleLogo;
    @FXML
    private HBox trashedMenuItem;

    @FXML
    private javafx.scene.control.Label menuDocLabel;
    @FXML
    private ScrollPane scrollPane;

    @FXML
    private ScrollBar vScrollBar;

    @FXML
    private ToggleButton upButton;

    @FXML
    private ToggleButton downButton;

    @FXML
    private JFXButton newTagButton;
    @FXML
    private JFXButton editTagButton;
    @FXML
    private JFXButton searchBtn;

    @FXML
    private HBox newTagHBox;

    @FXML
    private FlowPane closableBar;

    @FXML
    private ScrollPane tagPane;

    @FXML
    private VBox mainVBox;

    @FXML
    private Button doneNewTagButton;

    @FXML
    private JFXTextField newTagTextField;

    @FXML
    private BorderPane mainBorderPane;
    @FXML
    private javafx.scene.control.Label fadeOutLabel;

    /**
     * Created before injection, like fadeSyncLabel, and attached to fadeOutLabel in
     * setConfigOfComponents. editTags plays it when tag edit mode starts.
     */
    private final FadeTransition fadeOut = new FadeTransition(Duration.millis(8000), fadeOutLabel);

    @FXML
    private ScrollBar tagScrollBar;

    @FXML
    private AnchorPane searchAnchor;

    @FXML
    private JFXButton newDocBtn;
    @FXML
    private ImageView progressIndicator;

    @FXML
    private VBox progressIndicatorVbox;

    @FXML
    private javafx.scene.control.Label emptyDoc;
    @FXML
    private javafx.scene.control.Label emptyTag;
    @FXML
    private HBox updateBox;
    @FXML
    private VBox topVbox;
    @FXML
    private AnchorPane rightTopVbox;
    @FXML
    private javafx.scene.control.Label versionLabel;

    @FXML
    private HBox proFileBox;

    @FXML
    private HBox subsBox;

    @FXML
    private JFXButton updateButton;

    @FXML
    private ImageView updateImage;

    /**
     * The card that is currently enlarged, or null. selectCell reads its grid position to choose a
     * layout, and deselect looks it up among the grid children to undo that layout.
     */
    private CustomDocument selected;
    /**
     * Stays 3 until the scroll pane's width listener first fires and recomputes the count from the
     * actual width.
     */
    private int numberOfCols = 3;
    /**
     * Records which zoom layout last reordered the grid children: "center", "side", "bottom" or
     * "last". deselect uses it to restore the order and then resets it to "center", which needs no
     * reordering.
     */
    private String selectedSide = "center";
    /**
     * Either "normal" or "edit". editTags toggles it, and it decides whether the edit button
     * enters or leaves tag edit mode.
     */
    private String tagsState = "normal";
    private JFXButton closeSearch;
    private UserInfo userInfo = UserInfo.getInstance();
    /**
     * The page that was active when a search started. Search results and label filters applied in
     * search mode query this page, and the close-search button restores it.
     */
    private Page previousPage;
    private List<Document> documents = Document.getAll(userInfo.getUser_id(), setting.getStringProperty("document_sort.sort_on")
            , setting.getStringProperty("document_sort.order"), page);
    /**
     * Root of the delete confirmation popup currently shown. The cancel and submit handlers pass
     * it to closeDeleteScene.
     */
    private Parent deleteAnchorPane;
    private double lastValueOfScrollListener;
    private double lastValueOfScroll;
    private IntegerProperty integerProperty;
    /**
     * Alternates between 0 and 1 on each tick of the blink timer, choosing the yellow or the gray
     * update style.
     */
    private int currentTime;
    private TitleBar titleBar;


    /**
     * Called by FXMLLoader after injection. It fills unset sort settings, marks the app as on the
     * main page, installs the title bar, toggles and resize listener, and starts the background
     * document load. The tags are built synchronously. The update status then decides whether the
     * menu highlight is drawn here or left to checkUpdate.
     */
    public void initialize() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Posted to the FX queue. runATask inside showAllDocsForFirstTime also shows this
                // overlay, and its end handlers hide it when the first load finishes.
                progressIndicator.setVisible(true);
                progressIndicatorVbox.toFront();
            }
        });

        userInfo = UserInfo.getInstance();
        // A page left as SEARCH has no search text to go with it on a new page instance, so it
        // falls back to the normal listing. Archive and trash are kept.
        if (page == null || page == Page.SEARCH)
            page = Page.NORMAL;
        // A value equal to its own key is treated as an unset setting and replaced with a default:
        // descending order here and sorting by title below. Every later read of these keys then
        // gets a real value.
        if (setting.getStringProperty("document_sort.order").equals("document_sort.order")) {
            setting.setProperty("document_sort.order", "descending");
        }
        if (setting.getStringProperty("document_sort.sort_on").equals("document_sort.sort_on")) {
            setting.setProperty("document_sort.sort_on", "title");
        }
        setting.setProperty("app_mode.mode", "main_page");
        versionLabel.setText("(۱.۰.۱)");

        // Tell the other screens that neither the floating toolbar nor the editor is active while
        // this page is shown.
        ToolbarWithSettingController.isInToolBar = false;
        Utilities.isInEditor = false;

        setTooltips();

        titleBar = TitleBar.getInstance("normal");
        titleBar.visibleLaunch(true);
        mainBorderPane.setTop(titleBar);
        setToggleGroup();
        setActionForResizingScene();
        // Both the document load and the tag build happen before the empty-state labels are
        // computed. The document label may still see an empty grid here, but it is recomputed when
        // the background load posts its cards.
        showAllDocsForFirstTime();
        addTags();
        bindVisiblePropertyOfLabel();
        // Any status other than SYNC makes checkUpdate return true, which enables the update box.
        // For SYNC, the menu item of the current page is highlighted here instead.
        if (checkUpdate()) {
            updateBox.setDisable(false);
        } else {
            recognizedWhichPage();
        }


    }

    /**
     * Returns false only for SYNC, after disabling the update button. SOFT adds a tooltip and
     * highlights the menu, and FORCE schedules the lockout; both then return true, as does any
     * other status.
     */
    private boolean checkUpdate() {
        UpdateState finalStatus = Main.updateStatus;

        if (finalStatus == UpdateState.SYNC) {
            updateButton.setDisable(true);
            return false;
        }

        if (finalStatus == UpdateState.SOFT) {
            Tooltip updateTooltip = new Tooltip();
            updateTooltip.setText("نسخه جدید در دسترس است.");
            updateTooltip.setFont(Font.font("IranSans", FontWeight.BLACK, 16));
            updateTooltip.setShowDelay(Duration.millis(300));
            updateButton.setTooltip(updateTooltip);
            // A soft update leaves the page usable, so its menu item is still highlighted.
            recognizedWhichPage();

            return true;
        }
        // Posted to the FX queue, so the lockout runs after initialize has finished building the
        // page and wiring its listeners.
        if (finalStatus == UpdateState.FORCE) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    disableForUpdate();
                }
            });
        }
        return true;
    }

    /**
     * Disables the document area, the navigation items, the new-document button and the title
     * bar's launch button, so only the update box stays usable. It also styles that box as active,
     * starts the blinking and shows a ten-second tray notice.
     */
    private void disableForUpdate() {
        mainVBox.setDisable(true);
        rightTopVbox.setDisable(true);
        newDocBtn.setDisable(true);
        docMenuItem.setStyle(null);
        docMenuItem.setDisable(true);
        proFileBox.setDisable(true);
        subsBox.setDisable(true);
        archivedMenuItem.setDisable(true);
        trashedMenuItem.setDisable(true);
        tagScrollBar.setDisable(true);
        docMenuImage.setDisable(true);
        updateBox.setStyle("-fx-background-color:#3F3F34;");
        updateButton.setStyle(("-fx-background-color:#3F3F34;-fx-text-fill: #fff59d;"));
        titleBar.getLaunchBtn().setDisable(true);
        // Starts the alternating icon and text colour on the update button, which keeps it
        // noticeable while everything else is disabled.
        startTimer();
        TrayNotification tray = new TrayNotification("نسخه جدید", "نسخه جدید در دسترس است. تا زمانی که بروز رسانی انجام نشود برنامه اجرا نخواهد شد.", 10000, Notifications.INFORMATION);
        tray.showAndDismiss();

    }

    /**
     * Despite its name, this creates no binding. The label's visibility and text are recomputed on
     * each call, from the current grid child count and page. The search text is quoted in the
     * search message, for example "abc" gives a message ending with the quoted "abc".
     */
    private void bindEmptyDocLabel() {
        emptyDoc.setVisible(docGridPane.getChildren().size() == 0);
        switch (page) {
            case NORMAL:
                emptyDoc.setText("سند جدید ایجاد نمایید.");
                break;
            case ARCHIVE:
                emptyDoc.setText("سند بایگانی شده ای وجود ندارد.");
                break;
            case TRASH:
                emptyDoc.setText("سند حذف شده ای وجود ندارد.");
                break;
            case SEARCH:
                emptyDoc.setText("نتیجه ای برای \"" + searchField.getText() + "\" یافت نشد.");
                break;
        }
    }

    /**
     * The Swing timer fires on the AWT event thread every 750 ms. Each tick is handed to the FX
     * thread through runLater, because the image and style belong to JavaFX nodes. This gives one
     * full blink cycle every 1.5 seconds.
     */
    private void startTimer() {
        Timer timer = new Timer(750, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (currentTime == 0) {
                            updateImage.setImage(imageOnUpdate);
                            updateButton.setStyle(("-fx-background-color:#3F3F34;-fx-text-fill: #fff59d;"));
                            currentTime = 1;
                        } else {
                            updateImage.setImage(imageOutUpdate);
                            updateButton.setStyle(("-fx-background-color:#3F3F34;-fx-text-fill: #ababab;"));
                            currentTime = 0;
                        }
                    }
                });
            }
        });
        timer.start();
    }

    /**
     * Shows the "no tags" label whenever the tag bar is empty. It is recomputed after every tag
     * addition or removal.
     */
    private void bindEmptyTagLabel() {
        emptyTag.setVisible(closableBar.getChildren().size() == 0);
    }

    private void bindVisiblePropertyOfLabel() {
        bindEmptyDocLabel();
        bindEmptyTagLabel();
    }

    private Task createCoordinationTask() {
        selectedLabels.clear();
        syncImageView.setImage(syncGif);

        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                userInfo.initializeBasic();
                return null;
            }
        };

        return task;
    }

    /**
     * Puts the three sort-key buttons and the two direction buttons into their groups and presses
     * the ones that match the saved settings. A sort key outside the three known values leaves no
     * key button pressed.
     */
    private void setToggleGroup() {
        this.editDateBtn.setToggleGroup(toggleGroupSorting);
        this.creationDateBtn.setToggleGroup(toggleGroupSorting);
        this.titleBtn.setToggleGroup(toggleGroupSorting);
        switch (setting.getStringProperty("document_sort.sort_on")) {
            case "creation_date":
                toggleGroupSorting.selectToggle(creationDateBtn);
                break;
            case "update_date":
                toggleGroupSorting.selectToggle(editDateBtn);
                break;
            case "title":
                toggleGroupSorting.selectToggle(titleBtn);
                break;
        }

        this.downButton.setToggleGroup(toggleGroupAscendingDescending);
        this.upButton.setToggleGroup(toggleGroupAscendingDescending);
        // An "ascending" order presses downButton; any other value presses upButton.
        this.toggleGroupAscendingDescending.selectToggle(
                setting.getStringProperty("document_sort.order").equals("ascending") ? downButton : upButton);
    }

    /**
     * On every width change, the selected card is first shrunk and its reordering undone, so
     * rearrangeGrid starts from plain index order. It is then enlarged again at its new position
     * and its dark styling is restored. Without the first step, the spans and the reordered
     * children would be laid into the new column count.
     */
    private void setActionForResizingScene() {
        scrollPane.widthProperty().addListener((obs, oldVal, newVal) -> {
            CustomDocument previousSelect = selected;
            if (previousSelect != null) {
                deselect();
                previousSelect.makeNormal();
            }
            // For example, a width of 750 gives 750 / 180 = 4 columns.
            numberOfCols = newVal.intValue() / widthOfDocWithMargin;
            rearrangeGrid();
            if (previousSelect != null) {
                previousSelect.makeBig();
                selectCell(previousSelect);
                previousSelect.getTagsBase().setStyle("-fx-padding: 4px 4px 4px 32px;-fx-background-color:#121212;");
                previousSelect.getScrollPane().setStyle("-fx-background-color:#121212");
            }
        });

    }

    /**
     * Takes the current cards in their current order, rebuilds the column and row constraints for
     * numberOfCols, and lays the cards out again one cell each.
     */
    private void rearrangeGrid() {
        ArrayList<Node> children = getGridChildrenAndEmpty();
        docGridPane.getChildren().clear();
        docGridPane.getColumnConstraints().clear();
        docGridPane.getRowConstraints().clear();
        ColumnConstraints colConst;

        for (int i = 0; i < numberOfCols; i++) {
            colConst = new ColumnConstraints();
            // Columns share the width equally, so 4 columns get 25 percent each.
            colConst.setPercentWidth(100 / (double) numberOfCols);
            docGridPane.getColumnConstraints().add(colConst);
        }
        RowConstraints rowConst;
        // One row is added beyond the rows the cards need. For example, 7 cards in 3 columns need
        // ceil(7 / 3) = 3 rows, so 4 row constraints are added.
        for (int i = 0; i < Math.ceil(children.size() * 1.0 / numberOfCols) + 1; i++) {
            rowConst = new RowConstraints();
            rowConst.setPrefHeight(heightOfDoc);
            docGridPane.getRowConstraints().add(rowConst);
        }
        fillGridPaneWithArrayOfNode(children);
    }


    /**
     * One-time setup run on the FX thread by showAllDocsForFirstTime. It puts the grid and the tag
     * bar into their scroll panes, attaches both fade transitions to their labels, binds the
     * external tag scroll bar, and sizes the grid constraints from the documents just loaded.
     */
    private void setConfigOfComponents() {
        progressIndicator.toFront();
        newDocBtn.toFront();
        // In right-to-left orientation, column 0 is the rightmost column, so the first document
        // appears at the top right.
        docGridPane.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        closableBar.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);

        closableBar.setAlignment(Pos.BASELINE_LEFT);

        tagPane.setContent(closableBar);
        scrollPane.setContent(docGridPane);
        VBox.setVgrow(scrollPane, Priority.ALWAYS);

        editTagButton.setPadding(new Insets(0, 4, 0, 4));
        newTagButton.setPadding(new Insets(0, 6, 0, 6));
        editDateBtn.setPadding(new Insets(0, 4, 1, 4));
        creationDateBtn.setPadding(new Insets(0, 4, 1, 4));
        titleBtn.setPadding(new Insets(0, 4, 1, 4));
        doneNewTagButton.setPadding(new Insets(0, 2, 1, 2));


        fadeOut.setNode(fadeOutLabel);
        fadeOut.setFromValue(1.0);
        fadeOut.setToValue(0.0);
        fadeSyncLabel.setNode(syncingLabel);
        fadeSyncLabel.setFromValue(1.0);
        fadeSyncLabel.setToValue(0.0);

        // Pressing Enter in the new-tag field has the same effect as the done button.
        newTagTextField.setOnKeyReleased(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                doneNewTag();
            }
        });


        docGridPane.setPrefHeight(Region.USE_COMPUTED_SIZE);
        docGridPane.setMinHeight(Region.USE_COMPUTED_SIZE);
        docGridPane.setMaxHeight(Region.USE_COMPUTED_SIZE);
        tagScrollBar.minProperty().bind(tagPane.vminProperty());
        tagScrollBar.maxProperty().bind(tagPane.vmaxProperty());

        //the scrollbar height is now resized
        tagScrollBar.visibleAmountProperty().bind(tagPane.heightProperty().divide(closableBar.heightProperty()));
        // The external bar stays hidden until the tag bar is taller than its viewport. For
        // example, a 60 px viewport over a 150 px bar gives a visible amount of 0.4, and the bar
        // is shown.
        tagScrollBar.visibleProperty().bind(tagPane.heightProperty().lessThan(closableBar.heightProperty()));

        // The two-way binding lets dragging the external bar scroll the tag pane, and lets
        // scrolling the pane move the bar.
        tagPane.vvalueProperty().bindBidirectional(tagScrollBar.valueProperty());
        ColumnConstraints colConst;

        for (int i = 0; i < numberOfCols; i++) {
            colConst = new ColumnConstraints();
            colConst.setPercentWidth(100 / (double) numberOfCols);
            docGridPane.getColumnConstraints().add(colConst);
        }
        RowConstraints rowConst;
        // The task that posted this setup has already assigned documents, so the row count matches
        // the cards about to be added.
        for (int i = 0; i < Math.ceil(documents.size() * 1.0 / numberOfCols) + 1; i++) {
            rowConst = new RowConstraints();
            rowConst.setPrefHeight(heightOfDoc);
            docGridPane.getRowConstraints().add(rowConst);
        }
        docGridPane.setHgap(15);
        docGridPane.setVgap(20);
    }

    /**
     * The sort and direction buttons keep the tooltips defined in FXML and only get a new font and
     * show delay; sync and new-document get tooltips made here. Because titleBtn's tooltip is
     * changed in place, it keeps working without being set again.
     */
    private void setTooltips() {
        Tooltip syncTooltip = new Tooltip();
        Tooltip addTooltip = new Tooltip();
        Tooltip titleButtonTooltip = titleBtn.getTooltip();
        Tooltip creationDateButtonTooltip = creationDateBtn.getTooltip();
        Tooltip editDateButtonTooltip = editDateBtn.getTooltip();
        Tooltip upButtonTooltip = upButton.getTooltip();
        Tooltip downButtonTooltip = downButton.getTooltip();
        syncTooltip.setText("بازنشانی اطلاعات");
        addTooltip.setText("ایجاد سند");
        syncTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 12));
        titleButtonTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 12));
        creationDateButtonTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 12));
        editDateButtonTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 12));
        addTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 12));
        downButtonTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 12));
        upButtonTooltip.setFont(Font.font("Vazir", FontWeight.BLACK, 12));
        syncTooltip.setShowDelay(Duration.millis(500));
        titleButtonTooltip.setShowDelay(Duration.millis(500));
        editDateButtonTooltip.setShowDelay(Duration.millis(500));
        creationDateButtonTooltip.setShowDelay(Duration.millis(500));
        addTooltip.setShowDelay(Duration.millis(500));
        upButtonTooltip.setShowDelay(Duration.millis(500));
        downButtonTooltip.setShowDelay(Duration.millis(500));
        syncButton.setTooltip(syncTooltip);
        editDateBtn.setTooltip(editDateButtonTooltip);
        creationDateBtn.setTooltip(creationDateButtonTooltip);
        editDateBtn.setTooltip(editDateButtonTooltip);
        newDocBtn.setTooltip(addTooltip);
        upButton.setTooltip(upButtonTooltip);
        downButton.setTooltip(downButtonTooltip);
    }


    /**
     * Reloads the listing for the current page. The normal, archive and trash loaders also reset
     * the tag selection, but the search loader does not, so labels keep filtering search results.
     */
    private void showDocs() {
        switch (page) {
            case NORMAL:
                showAllDocs();
                break;
            case ARCHIVE:
                showArchive();
                break;
            case TRASH:
                showDeleted();
                break;
            case SEARCH:
                showSearchDocs();
                break;
        }
    }

    /**
     * Rebuilds the tag bar from the labels stored locally for the current user. It runs on the
     * calling thread: during initialize and after a finished sync, both of which are on the FX
     * thread.
     */
    private void addTags() {
        closableBar.getChildren().clear();
        List<ir.solveno.dictation.database.Label> labels = null;
        labels = ir.solveno.dictation.database.Label.getAll(userInfo.getUser_id());

        for (int i = 0; i < labels.size(); i++) {
            addATag(labels.get(i));
        }
    }


    /**
     * Wraps a document in a new card at the given cell and attaches the click, delete, edit and
     * archive handlers. Every card the grid shows from a loaded list passes through here.
     */
    private void addNewDocToMain(int row, int col, Document document) {
        var customDocument = new CustomDocument(document);
        docGridPane.add(customDocument, col, row, 1, 1);
        GridPane.setHalignment(customDocument, HPos.CENTER);
        GridPane.setValignment(customDocument, VPos.CENTER);
        setEventForClick(customDocument);
        setEventForDelete(customDocument);
        setEventForEdit(customDocument);
        setEventForArchive(customDocument);
    }

    /**
     * The archive button's meaning depends on the document's deletion status. The server call runs
     * in a background task, and the card is removed from the grid only when SuccessException
     * reports that the server accepted the change.
     */
    private void setEventForArchive(CustomDocument customDocument) {
        customDocument.getArchiveOrUnArchiveOrUnDelete().addEventHandler(MouseEvent.MOUSE_CLICKED, (event -> {
            CustomDocument archived = (CustomDocument) ((JFXButton) (event.getSource())).getParent();
            Task task = new Task() {
                @Override
                protected Object call() {
                    try {
                        Platform.runLater(() -> {
                            // Any enlarged card is shrunk first, on the FX thread, so the grid is
                            // in plain order before the card is removed from it.
                            deselect();
                        });
                        // Status 0 calls documentMoveToArchive, 1 calls restoreArchivedDocument
                        // and 2 calls trashedDocumentRestore. Any other status makes no call and
                        // leaves the card in place.
                        if (customDocument.getDocument().getDeletion_status() == 0)
                            doActions.documentMoveToArchive(customDocument.getDocument().getUuid());
                        else if (customDocument.getDocument().getDeletion_status() == 1)
                            doActions.restoreArchivedDocument(archived.getDocument().getUuid());
                        else if (customDocument.getDocument().getDeletion_status() == 2)
                            doActions.trashedDocumentRestore(archived.getDocument().getUuid());

                    } catch (ConnectionException e) {
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (NotExistException e) {
                        Sentry.captureException(e);
                    } catch (InvalidTokenException e) {
                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (GeneralException e) {
                        exceptionHandling.generalExceptionHandling(e);
                    } catch (SuccessException e) {
                        // Success is delivered as an exception. The grid is repacked without the
                        // card, and the card is flagged so that its click handlers ignore later
                        // clicks.
                        Platform.runLater(() -> {
                            exceptionHandling.successExceptionHandling(e);
                            deleteDocFromPage(archived);
                            customDocument.setDeleteFromPage(true);
                        });
                    } catch (ServerException e) {
                        exceptionHandling.serverExceptionHandling(e);
                    }
                    return null;
                }
            };
            runATask(task);
        }));
    }

    /**
     * Three handlers toggle a card's enlargement: on its text area, on its inner scroll pane and
     * on the card itself. Clicking the enlarged card shrinks it. Clicking another card undoes the
     * old layout and shrinks the old card, then lays out the new one enlarged. Cards flagged as
     * removed ignore all clicks.
     */
    private void setEventForClick(CustomDocument customDocument) {
        // Shared by this card's three handlers. The scroll pane handler sets it, so that the
        // card-level handler skips a click that bubbles up from the scroll pane, and the other two
        // handlers clear it after they act.
        AtomicReference<Boolean> clickOnScroll = new AtomicReference<>(false);
        customDocument.getTextArea().addEventHandler(MouseEvent.MOUSE_CLICKED, (event -> {
            if (!((CustomDocument) ((JFXTextArea) (event.getSource())).getParent()).isDeleteFromPage()) {
                // Only cards that report they can grow take part in selection. A click on any
                // other card changes nothing.
                if (customDocument.canBig()) {
                    var source = (Pane) ((JFXTextArea) (event.getSource())).getParent();
                    if (selected != null && selected == customDocument) {
                        deselect();
                        selected = null;
                    } else {
                        // The order matters here. deselect reads the old selected card and
                        // selectedSide to restore the grid, and only then is the old card shrunk
                        // and the new layout built around the clicked card.
                        if (selected != null) {
                            deselect();
                            selected.makeNormal();
                            selectCell(source);
                            selected = customDocument;
                        } else {
                            selected = customDocument;
                            selectCell(source);
                        }
                    }
                    clickOnScroll.set(false);
                }
            }
        }));
        // A click inside the scroll pane only shrinks the card if it is the enlarged one; it never
        // enlarges a card.
        customDocument.getScrollPane().addEventHandler(MouseEvent.MOUSE_CLICKED, (event -> {
            if (!((CustomDocument) ((ScrollPane) (event.getSource())).getParent()).isDeleteFromPage()) {
                clickOnScroll.set(true);
                if (selected != null && selected == customDocument) {
                    deselect();
                    selected = null;
                }
            }
        }));

        customDocument.addEventHandler(MouseEvent.MOUSE_CLICKED, (event -> {
            // This is the card-level click. It is ignored when the same click came through the
            // inner scroll pane.
            if (!((CustomDocument) event.getSource()).isDeleteFromPage() && !clickOnScroll.get()) {
                if (customDocument.canBig()) {
                    var source = (Pane) (event.getSource());
                    if (selected != null && selected == customDocument) {
                        deselect();
                        selected = null;
                    } else {
                        if (selected != null) {
                            deselect();
                            selected.makeNormal();
                            selectCell(source);
                            selected = customDocument;
                        } else {
                            selected = customDocument;
                            selectCell(source);
                        }
                    }
                    clickOnScroll.set(false);
                }
            }
        }));

    }

    /**
     * Opening a card fetches the server's copy of the document in a background task. The content
     * is downloaded when the server's copy is newer, or when this document has never been shown in
     * the editor. The result is stored, and the editor opens on the FX thread whether or not these
     * calls succeeded.
     */
    private void setEventForEdit(CustomDocument customDocument) {
        customDocument.getEditOrView().addEventHandler(MouseEvent.MOUSE_CLICKED, (event -> {
            CustomDocument edited = (CustomDocument) ((JFXButton) (event.getSource())).getParent();
            Document document = customDocument.getDocument();
            Task task = new Task() {
                Document documentServer = null;

                @Override
                protected Object call() throws Exception {

                    try {
                        documentServer = doActions.getDocument(document.getUuid(), false);

                        // The two content-modified timestamps are compared in milliseconds. Only a
                        // strictly newer server copy triggers the download on this branch.
                        if (documentServer.getContent_modified_at().getTime() > document.getContent_modified_at().getTime()) {
                            System.out.println("date1: " + document.getContent_modified_at().toString() + " , date2: " + documentServer.getContent_modified_at().toString());
                            // The stored copy already carries the server's date, so until the new
                            // content arrives the document counts as not shown and a failed
                            // download is tried again on the next open.
                            documentServer.setShowFirstTimeInEditor(false);
                            try {
                                String content = doActionHelper.getContentFromUrl(document.getContent_url());
                                documentServer.setContent(content);
                                documentServer.setPureContent(Jsoup.parse(documentServer.getContent()).text());
                                documentServer.setShowFirstTimeInEditor(true);

                            } catch (GeneralException e) {
                                exceptionHandling.generalExceptionHandling(e);
                            } catch (ConnectionException e) {
                                exceptionHandling.connectionExceptionHandling(e);
                            } catch (ServerException e) {
                                exceptionHandling.serverExceptionHandling(e);
                            }

                        } else if (!document.isShowFirstTimeInEditor()) {
                            // Reached when the server's copy is not newer but the local document
                            // has never been shown in the editor, so its content is downloaded
                            // once. The flag is set only after the download succeeds.
                            try {
                                System.out.println("first time");

                                String content = doActionHelper.getContentFromUrl(document.getContent_url());
                                documentServer.setContent(content);
                                documentServer.setPureContent(Jsoup.parse(documentServer.getContent()).text());
                                documentServer.setShowFirstTimeInEditor(true);

                            } catch (GeneralException e) {
                                exceptionHandling.generalExceptionHandling(e);
                            } catch (ConnectionException e) {
                                exceptionHandling.connectionExceptionHandling(e);
                            }
                        }
                        // Only reached when getDocument returned a copy, so a failed fetch stores
                        // nothing and the editor opens on whatever is already stored.
                        Document.put(documentServer);
                    } catch (NotExistException e) {
                        Sentry.captureException(e);
                        exceptionHandling.generalExceptionHandling(new GeneralException(e.getMessage()));
                    } catch (InvalidTokenException e) {

                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (GeneralException e) {

                        exceptionHandling.generalExceptionHandling(e);
                    } catch (ConnectionException e) {

                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (ServerException e) {

                        exceptionHandling.serverExceptionHandling(e);
                    }
                    // The scene switch must run on the FX thread, and it runs after every outcome
                    // above, including the handled failures.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            showEditor(document.getUuid());
                        }
                    });
                    return null;
                }
            };
            runATask(task);
        }));
    }

    /**
     * The delete button opens a confirmation popup over a dark overlay. Cancel only closes the
     * popup. Submit runs the server call in a background task, and the popup closes only when the
     * call reports success.
     */
    private void setEventForDelete(CustomDocument customDocument) {
        customDocument.getDeleteOrDeleteForever().addEventHandler(MouseEvent.MOUSE_CLICKED, (event -> {
            CustomDocument deleted = (CustomDocument) ((JFXButton) (event.getSource())).getParent();

            Scene mainMenuScene = mainBorderPane.getScene();
            AnchorPane mainMenu = (AnchorPane) mainMenuScene.getRoot();
            // The popup is built for this card, and it becomes deleteAnchorPane until closed.
            PopupController controller = addDeleteScene(customDocument, mainMenu);


            controller.getCancelBtn().addEventHandler(MouseEvent.MOUSE_CLICKED, event1 -> {
                closeDeleteScene((AnchorPane) deleteAnchorPane);

            });
            controller.getSubmitBtn().addEventHandler(MouseEvent.MOUSE_CLICKED, event1 -> {
                Task task = new Task() {
                    @Override
                    protected Object call() {
                        // The server call runs here, off the FX thread; only the page changes are
                        // posted to it.
                        try {
                            Platform.runLater(() -> {
                                deselect();
                            });
                            // A document with status 2 is deleted for good through
                            // deleteTrashedDocument. Status 0 or 1 goes to the trash through
                            // deleteDocumentMoveToTrash.
                            if (customDocument.getDocument().getDeletion_status() == 2)
                                doActions.deleteTrashedDocument(deleted.getDocument().getUuid());
                            else if (customDocument.getDocument().getDeletion_status() == 1)
                                doActions.deleteDocumentMoveToTrash(deleted.getDocument().getUuid());
                            else if (customDocument.getDocument().getDeletion_status() == 0)
                                doActions.deleteDocumentMoveToTrash(deleted.getDocument().getUuid());

                        } catch (NotExistException e) {
                            Sentry.captureException(e);
                            e.printStackTrace();
                        } catch (InvalidTokenException e) {
                            exceptionHandling.invalidTokenExceptionHandling(e);
                        } catch (GeneralException e) {
                            // A general error shows the server's message in a tray notice, and the
                            // popup stays open so the user can retry or cancel.
                            TrayNotification tray = new TrayNotification("خطا در عملیات", e.getMessage(), Notifications.NOTICE);
                            tray.showAndDismiss();
                        } catch (SuccessException e) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    exceptionHandling.successExceptionHandling(e);
                                    // The card is removed and flagged, then the popup and its
                                    // overlay are closed. All of this runs on the FX thread.
                                    deleteDocFromPage(deleted);
                                    customDocument.setDeleteFromPage(true);
                                    closeDeleteScene((AnchorPane) deleteAnchorPane);
                                }
                            });
                        } catch (ConnectionException e) {
                            exceptionHandling.connectionExceptionHandling(e);
                        } catch (ServerException e) {
                            exceptionHandling.serverExceptionHandling(e);
                        }
                        return null;
                    }
                };
                runATask(task);
            });
        }));
    }

    /**
     * Removes the card and packs the remaining cards forward. For example, with 3 columns,
     * removing the second of five cards puts the other four at (0,0), (0,1), (0,2) and (1,0). The
     * empty message then updates.
     */
    private void deleteDocFromPage(CustomDocument deleted) {
        docGridPane.getChildren().remove(deleted);
        ArrayList children = new ArrayList();
        children.addAll(docGridPane.getChildren());
        fillGridPaneWithArrayOfNode(children);
    }

    /**
     * Copies the cards in their current order and empties the grid. rearrangeGrid relies on this
     * to reposition the same nodes.
     */
    private ArrayList<Node> getGridChildrenAndEmpty() {
        ArrayList<Node> children = new ArrayList<>(docGridPane.getChildren());
        docGridPane.getChildren().clear();
        return children;
    }

    private void fillGridPaneWithExtraArrayOfNode(ArrayList<Node> children, int indexNull) {
        docGridPane.getChildren().remove(indexNull, docGridPane.getChildren().size());
        for (int i = 0; i < children.size(); i++) {
            int row = (int) Math.floor((i + indexNull) / (numberOfCols * 1.0));
            int col = (i + indexNull) % numberOfCols;
            docGridPane.add(children.get(i), col, row, 1, 1);
        }
    }

    /**
     * Places each node by its index: row = i / numberOfCols and col = i % numberOfCols, one cell
     * each. For example, with 3 columns, index 4 goes to row 1, column 1. This also removes any
     * 2x2 span left from a selection.
     */
    private void fillGridPaneWithArrayOfNode(ArrayList<Node> children) {
        docGridPane.getChildren().clear();

        for (int i = 0; i < children.size(); i++) {
            int row = (int) Math.floor(i / (numberOfCols * 1.0));
            int col = i % numberOfCols;
            docGridPane.add(children.get(i), col, row, 1, 1);
        }
        bindEmptyDocLabel();
    }

    /**
     * Used at startup. The document list loads off the FX thread, then the grid setup, the cards
     * and the scroll pane content are each posted to the FX thread. They run in posting order, so
     * the constraints exist before the cards are added.
     */
    void showAllDocsForFirstTime() {
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                documents = Document.getAll(userInfo.getUser_id(), setting.getStringProperty("document_sort.sort_on")
                        , setting.getStringProperty("document_sort.order"), page);
                // The page may already be showing, so its nodes are changed on the FX thread.
                Platform.runLater(() -> setConfigOfComponents());
                fillGridPaneWithArrayOfDocument(documents);
                Platform.runLater(() -> scrollPane.setContent(docGridPane));
                return null;
            }
        };
        runATask(task);
    }

    void showSearchDocs() {
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                // The search text and the selected labels both apply.
                if (selectedLabels.size() == 0) {
                    // With no labels selected, the search runs on the page the search started
                    // from, using its text and the saved sort. Otherwise, the label filter is
                    // combined with the text on that same page.
                    documents = Document.search(userInfo.getUser_id(), searchField.getText(), setting.getStringProperty("document_sort.sort_on")
                            , setting.getStringProperty("document_sort.order"), previousPage);
                } else {
                    documents = Document.getAll(previousPage, selectedLabels,
                            setting.getStringProperty("document_sort.sort_on"), setting.getStringProperty("document_sort.order"), searchField.getText());
                }
                fillGridPaneWithArrayOfDocument(documents);
                return null;
            }
        };
        runATask(task);
    }

    /**
     * Safe to call from a background task, because all node changes are posted to the FX thread.
     * Each call replaces every card with a new card per document, in list order, and then updates
     * the empty message.
     */
    private void fillGridPaneWithArrayOfDocument(List<Document> documents) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                docGridPane.getChildren().clear();

                for (int i = 0; i < documents.size(); i++) {
                    int row = (int) Math.floor(i / (numberOfCols * 1.0));
                    int col = i % numberOfCols;
                    addNewDocToMain(row, col, documents.get(i));
                }
                bindEmptyDocLabel();
            }
        });
    }

    /**
     * Replaces this page's scene with the editor in the same window. A null uuid opens a new,
     * editable document. A stored document is editable only when its deletion status is 0. The
     * editor controller is loaded after the stage is shown.
     */
    private void showEditor(String documentUuId) {

        isEditable = false;

        if (documentUuId == null) {
            isEditable = true;
        } else {
            if (Document.get(documentUuId).getDeletion_status() == 0)
                isEditable = true;
        }
        System.setProperty("prism.lcdtext", "false");
        Stage stage = (Stage) mainBorderPane.getScene().getWindow();
        stage.getIcons().add(Utilities.icon);
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/Editor/EditorPage.fxml"));
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        Parent root = fxmlLoader.getRoot();
        Scene scene;
        // A stage 642.5 px tall or less, or 1100 px wide or less, lets the editor use its own
        // preferred size. A larger stage keeps its current size, for example 1280 by 800.
        if (stage.getHeight() <= 642.5 || stage.getWidth() <= 1100)
            scene = new Scene(root);
        else
            scene = new Scene(root, stage.getWidth(), stage.getHeight());
        stage.setScene(scene);
        stage.setResizable(true);
        // The size of the new scene becomes the minimum for resizing, and there is no upper limit.
        ResizeHelper.addResizeListener(stage, stage.getScene().getWidth(), stage.getScene().getHeight(), Double.MAX_VALUE
                , Double.MAX_VALUE);
        stage.sizeToScene();
        stage.show();
        ((EditorPageController) fxmlLoader.getController()).load(documentUuId, isEditable);
    }

    /**
     * Loads the popup with its own controller, adds a full-size overlay at 0.8 opacity to the root
     * and then adds the popup on top of it. closeDeleteScene depends on this order.
     */
    private PopupController addDeleteScene(CustomDocument customDocument, AnchorPane mainMenu) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/popup.fxml"));
        PopupController controller = new PopupController("سند: ", customDocument.getName());
        fxmlLoader.setController(controller);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        deleteAnchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(rootAnchor.getWidth(), rootAnchor.getHeight());
        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
        mainMenu.getChildren().add(blackAnchor);
        // Subtracting 140 and 77 from the root's midpoint centres a 280 by 154 pane.
        deleteAnchorPane.setLayoutX(rootAnchor.getWidth() / 2 - 140);
        deleteAnchorPane.setLayoutY(rootAnchor.getHeight() / 2 - 77);
        mainMenu.getChildren().add(deleteAnchorPane);
        return controller;
    }

    /**
     * Removes the popup, then removes the last remaining child of the root. That child is the
     * overlay that was added just before the popup.
     */
    private void closeDeleteScene(AnchorPane anchorPane) {
        AnchorPane mainRoot = (AnchorPane) rootAnchor.getScene().getRoot();
        mainRoot.getChildren().remove(anchorPane);
        mainRoot.getChildren().remove(mainRoot.getChildren().size() - 1);
    }


    /**
     * Enlarges a card to span 2x2 by rebuilding the grid. The layout depends on where the card
     * sits: the last column, the last row, the bottom-right corner, or anywhere else.
     */
    private void selectCell(Pane doc) {
        lastValueOfScroll = lastValueOfScrollListener;
        int clickedRow = GridPane.getRowIndex(doc);
        int clickedCol = GridPane.getColumnIndex(doc);
        Stack<Node> children = new Stack<>();
        // Reversing before use means each pop returns the cards in their original grid order,
        // first card first.
        children.addAll(docGridPane.getChildren());
        Collections.reverse(children);
        // For example, 7 cards in 3 columns give ceil(7 / 3) = 3 rows, so row index 2 is the last
        // row.
        int numberOfRows = (int) Math.ceil(docGridPane.getChildren().size() / (numberOfCols * 1.0));

        docGridPane.getChildren().clear();
        // In a single row there is no row above to grow into, so the card grows downward: from its
        // own cell, or one column back if it is in the last column. In the last row of a taller
        // grid, the card moves up one row.
        if (numberOfRows == 1 && clickedCol != (numberOfCols - 1)) {
            zoomCenterCells(clickedRow, clickedCol, children);
        } else if (numberOfRows == 1 && clickedCol == (numberOfCols - 1)) {
            zoomSideCells(clickedRow, clickedCol, children);

        } else if (clickedRow == numberOfRows - 1 && clickedCol == numberOfCols - 1) {
            zoomLastCells(clickedRow, clickedCol, children);

        } else if (clickedRow == (numberOfRows - 1)) {
            zoomBottomCells(clickedRow, clickedCol, children);

        } else if (clickedCol != (numberOfCols - 1)) {
            zoomCenterCells(clickedRow, clickedCol, children);
        } else {
            //isSelect of side cell
            zoomSideCells(clickedRow, clickedCol, children);
        }
    }

    /**
     * Moves the clicked card one column back, to the cell holding the card before it, and spans it
     * 2x2. That neighbour is pushed back onto the stack and lands in the next free cell. For
     * example, with 3 columns, clicking card 2 at (0,2) puts card 2 at (0,1) spanning to (1,2),
     * and card 1 at (1,0).
     */
    private void zoomSideCells(int clickedRow, int clickedCol, Stack<Node> children) {
        int i = 0;
        selectedSide = "side";
        while (children.size() > 0) {
            int row = (int) Math.floor(i / (numberOfCols * 1.0));
            int col = i % numberOfCols;
            i++;
            if (row == clickedRow && col == clickedCol - 1) {
                Node before = children.pop();
                docGridPane.add(children.pop(), col, row, 2, 2);
                children.push(before);
            } else if ((row == clickedRow + 1 && col == clickedCol - 1) || (row == clickedRow + 1 && col == clickedCol) || (row == clickedRow && col == clickedCol)) {
            } else {
                docGridPane.add(children.pop(), col, row, 1, 1);
            }
        }
    }


    /**
     * The clicked card keeps its cell and spans 2x2. The three cells it covers are skipped, and
     * later cards flow past them. For example, with 3 columns, clicking card 0 puts card 1 at
     * (0,2), card 2 at (1,2) and card 3 at (2,0).
     */
    private void zoomCenterCells(int clickedRow, int clickedCol, Stack<Node> children) {
        int i = 0;
        while (children.size() > 0) {
            int row = (int) Math.floor(i / (numberOfCols * 1.0));
            int col = i % numberOfCols;
            i++;
            if (row == clickedRow && col == clickedCol) {
                docGridPane.add(children.pop(), col, row, 2, 2);
            } else if ((row == clickedRow + 1 && col == clickedCol + 1) || (row == clickedRow + 1 && col == clickedCol) || (row == clickedRow && col == clickedCol + 1)) {
            } else {
                docGridPane.add(children.pop(), col, row, 1, 1);
            }
        }
    }

    /**
     * The clicked card is in the last row, so it is placed one row up and spans into its own row.
     * When the walk reaches that upper cell, the next numberOfCols cards are set aside, the
     * clicked card is taken, and the set-aside cards are pushed back in order to fill the cells
     * that follow.
     */
    private void zoomBottomCells(int clickedRow, int clickedCol, Stack<Node> children) {
        int i = 0;
        selectedSide = "bottom";
        while (children.size() > 0) {
            int row = (int) Math.floor(i / (numberOfCols * 1.0));
            int col = i % numberOfCols;
            i++;
            if (row == clickedRow - 1 && col == clickedCol) {
                Stack<Node> skipped = new Stack<>();
                for (int j = 0; j < numberOfCols; j++) {
                    skipped.push(children.pop());
                }
                CustomDocument customDocument = (CustomDocument) children.pop();
                docGridPane.add(customDocument, col, row, 2, 2);
                for (int j = 0; j < numberOfCols; j++) {
                    children.push(skipped.pop());
                }
            } else if ((row == clickedRow - 1 && col == clickedCol + 1) || (row == clickedRow && col == clickedCol) || (row == clickedRow && col == clickedCol + 1)) {
            } else {
                docGridPane.add(children.pop(), col, row, 1, 1);
            }
        }
    }

    /**
     * The clicked card is in the last row and the last column, so it is placed one row up and one
     * column back. That cell is numberOfCols + 1 positions earlier. For example, with 3 columns
     * and 6 cards, clicking card 5 sets aside cards 1 to 4, puts card 5 at (0,1) and continues
     * with card 1 at (1,0).
     */
    private void zoomLastCells(int clickedRow, int clickedCol, Stack<Node> children) {
        int i = 0;
        selectedSide = "last";
        while (children.size() > 0) {
            int row = (int) Math.floor(i / (numberOfCols * 1.0));
            int col = i % numberOfCols;
            i++;
            if (row == clickedRow - 1 && col == clickedCol - 1) {
                Stack<Node> skipped = new Stack<>();
                for (int j = 0; j < numberOfCols + 1; j++) {
                    skipped.push(children.pop());
                }
                CustomDocument customDocument = (CustomDocument) children.pop();
                docGridPane.add(customDocument, col, row, 2, 2);
                for (int j = 0; j < numberOfCols + 1; j++) {
                    children.push(skipped.pop());
                }
            } else if ((row == clickedRow - 1 && col == clickedCol) || (row == clickedRow && col == clickedCol) || (row == clickedRow && col == clickedCol - 1)) {
            } else {
                docGridPane.add(children.pop(), col, row, 1, 1);
            }
        }
    }

    /**
     * Restores the card order changed by the last zoom layout, then refills the grid one cell per
     * card. With "center", no reordering is needed. The list is reversed before and after, so the
     * index arithmetic works on the reversed order.
     */
    private void deselect() {
        ArrayList<Node> children = new ArrayList<>();
        children.addAll(docGridPane.getChildren());
        Collections.reverse(children);
        switch (selectedSide) {
            // The side layout put the clicked card before its neighbour, so the two are swapped
            // back.
            case "side": {
                int i = children.indexOf(selected);
                Node ith = children.get(i);
                Node i1th = children.get(i - 1);
                children.remove(i1th);
                children.remove(ith);
                children.add(i - 1, ith);
                children.add(i, i1th);
                selectedSide = "center";
                break;
            }
            // The bottom layout moved the card numberOfCols places earlier, so it is moved back by
            // the same count in the reversed list.
            case "bottom": {
                int i = children.indexOf(selected);
                Node ith = children.get(i);
                children.remove(ith);
                children.add(i - numberOfCols, ith);
                selectedSide = "center";
                break;
            }
            // Same as bottom, but the last layout moved the card numberOfCols + 1 places, so it
            // moves back by that count.
            case "last": {
                int i = children.indexOf(selected);
                Node ith = children.get(i);
                children.remove(ith);
                children.add(i - numberOfCols - 1, ith);
                selectedSide = "center";
                break;
            }
        }

        Collections.reverse(children);
        fillGridPaneWithArrayOfNode(children);
    }


    /**
     * Adds a tag to the bar with two behaviours. Its close button removes the label on the server
     * in the background, and the tag leaves the bar only after success. Clicking the tag, outside
     * edit mode, toggles it in the label filter and reloads the listing.
     */
    public void addATag(ir.solveno.dictation.database.Label label) {

        ClosableTag tag = new ClosableTag(label, true);
        closableBar.getChildren().add(tag);
        bindEmptyTagLabel();


        tag.getCloseBtn().addEventHandler(MouseEvent.MOUSE_CLICKED, (event -> {
            Task<Void> task = new Task() {
                @Override
                protected Object call() throws Exception {
                    System.out.println("run task remove label");
                    // The server call runs here, off the FX thread, and the tag leaves the bar
                    // only once the server removed the label.
                    try {
                        doActions.removeLabel(label.getId());
                    } catch (ConnectionException e) {
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (NotExistException e) {
                        Sentry.captureException(e);
                        e.printStackTrace();
                    } catch (InvalidTokenException e) {
                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (GeneralException e) {
                        exceptionHandling.generalExceptionHandling(e);
                    } catch (SuccessException e) {
                        exceptionHandling.successExceptionHandling(e);
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                closableBar.getChildren().remove(tag);
                                bindEmptyTagLabel();
                            }
                        });
                    } catch (ServerException e) {
                        exceptionHandling.serverExceptionHandling(e);
                    }
                    return null;
                }
            };
            runATask(task);
        }));
        // Clicks are ignored in edit mode, so typing a new name does not change the filter.
        tag.addEventHandler(MouseEvent.MOUSE_CLICKED, (event -> {
            if (!tag.getMode().equals("edit")) {
                if (selectedLabels.contains(tag.getLabel())) {
                    selectedLabels.remove(tag.getLabel());
                } else {
                    selectedLabels.add(tag.getLabel());
                }
                // When the last selected label is removed, the full page listing comes back.
                // Otherwise the filtered list is queried here on the FX thread, and the cards are
                // posted by fillGridPaneWithArrayOfDocument.
                if (selectedLabels.size() == 0) {
                    showDocs();
                } else {
                    // On search results the labels filter the page that was searched.
                    if (searchField.getText().isEmpty()) {
                        fillGridPaneWithArrayOfDocument(Document.getAll(page == Page.SEARCH ? previousPage : page, selectedLabels,
                                setting.getStringProperty("document_sort.sort_on"), setting.getStringProperty("document_sort.order")));
                    } else {
                        fillGridPaneWithArrayOfDocument(Document.getAll(page == Page.SEARCH ? previousPage : page, selectedLabels,
                                setting.getStringProperty("document_sort.sort_on"), setting.getStringProperty("document_sort.order"), searchField.getText()));

                    }
                }
            }
        }));
    }

    /**
     * The label is created on the server synchronously, on the FX thread. On success it is stamped
     * with the current user's id and added to the bar. Each failure type goes to its handler, and
     * an invalid-data rejection of text longer than 32 characters is reported as too long.
     */
    public void makeANewTag(String text) {
        if (closableBar.getChildren().size() < LIMIT_OF_TAGS) {
            ir.solveno.dictation.database.Label label = null;
            try {
                label = doActions.createLabel(text);

                label.setUserId(userInfo.getUser_id());
                addATag(label);

            } catch (AlreadyExistException e) {
                exceptionHandling.alreadyExistExceptionHandling(e);
            } catch (ConnectionException e) {
                exceptionHandling.connectionExceptionHandling(e);
            } catch (InvalidTokenException e) {
                exceptionHandling.invalidTokenExceptionHandling(e);
            } catch (GeneralException e) {
                exceptionHandling.generalExceptionHandling(e);
            } catch (InvalidDataException e) {
                // For example, a 40-character name gets the size notice, while a rejected
                // 10-character name gets the server's own message.
                if (text.length() > 32) {
                    TrayNotification tray = new TrayNotification("محدودیت اندازه", "اندازه این برچسب بیشتر از حد مجاز است.", Notifications.NOTICE);
                    tray.showAndDismiss();
                } else {
                    TrayNotification tray = new TrayNotification("خطا در عملیات", e.getMessage(), Notifications.NOTICE);
                    tray.showAndDismiss();
                }
            } catch (ServerException e) {
                exceptionHandling.serverExceptionHandling(e);
            }
        } else {
            TrayNotification tray = new TrayNotification("محدودیت تعداد برچسب", "برچسب های شما بیش از جد مجاز است.", Notifications.NOTICE);
            tray.showAndDismiss();
        }
    }

    /**
     * Shows the loading overlay and runs the task on a new thread. Success, cancellation and
     * failure all hide the overlay again, and failures are also sent to Sentry. The handlers run
     * on the FX thread.
     */
    private void runATask(Task<Void> task) {
        task.setOnSucceeded(event -> {
            System.out.println("success");
            progressIndicator.setVisible(false);
            progressIndicatorVbox.toBack();
        });
        task.setOnCancelled(event -> {
            System.out.println("cancel");
            progressIndicator.setVisible(false);
            progressIndicatorVbox.toBack();
        });
        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            Sentry.captureException(task.getException());

            System.out.println("failed");
            progressIndicator.setVisible(false);
            progressIndicatorVbox.toBack();
        });
        progressIndicator.setVisible(true);
        progressIndicatorVbox.toFront();
        Thread th = new Thread(task);
        // As a daemon, the worker does not keep the JVM alive after the window closes.
        th.setDaemon(true);
        th.start();
    }


    /**
     * The hover handlers expect the hovered HBox's second child to be its ImageView and swap that
     * icon.
     */
    @FXML
    void changeOnImageDoc(MouseEvent event) {
        ((ImageView) (((HBox) event.getSource()).getChildren().get(1))).setImage(imageOnDoc);
    }

    @FXML
    void changeOnImageSpeed(MouseEvent event) {
        ((ImageView) (((HBox) event.getSource()).getChildren().get(1))).setImage(imageOnSpeed);
    }

    @FXML
    void changeOnImageUpdate(MouseEvent event) {
        updateImage.setImage(imageOnUpdate);
    }

    @FXML
    void changeOutImageUpdate(MouseEvent event) {
        updateImage.setImage(imageOutUpdate);
    }

    @FXML
    void changeOnImageUser(MouseEvent event) {
        ((ImageView) (((HBox) event.getSource()).getChildren().get(1))).setImage(imageOnUser);
    }

    /**
     * While the normal page is active, its icon stays yellow after the pointer leaves, so the
     * highlight set by recognizedWhichPage is kept.
     */
    @FXML
    void changeOutImageDoc(MouseEvent event) {
        if (page != Page.NORMAL)
            ((ImageView) (((HBox) event.getSource()).getChildren().get(1))).setImage(imageOutDoc);
    }

    @FXML
    void changeOutImageUser(MouseEvent event) {
        ((ImageView) (((HBox) event.getSource()).getChildren().get(1))).setImage(imageOutUser);
    }

    @FXML
    void changeOutImageSpeed(MouseEvent event) {
        ((ImageView) (((HBox) event.getSource()).getChildren().get(1))).setImage(imageOutSpeed);
    }

    /**
     * A null uuid makes showEditor open a new, editable document.
     */
    @FXML
    void makeANewDoc() {
        showEditor(null);
    }

    /**
     * Entering edit mode disables sorting, search and new-tag creation, switches every tag into
     * edit mode and shows the fading hint. Leaving edit mode re-enables them, reloads the listing
     * and sends each renamed tag to the server.
     */
    @FXML
    void editTags() {
        if (tagsState.equals("normal")) {
            tagsState = "edit";
            editTagButton.setText("تایید");
            editTagButton.setPrefWidth(38);
            newTagButton.setDisable(true);

            upButton.setDisable(true);
            downButton.setDisable(true);
            editDateBtn.setDisable(true);
            creationDateBtn.setDisable(true);
            titleBtn.setDisable(true);

            searchField.setDisable(true);
            searchField.setVisible(false);
            searchBtn.setVisible(false);
            for (Node child :
                    closableBar.getChildren()) {
                ((ClosableTag) child).editMode();
            }
            fadeOutLabel.setVisible(true);
            fadeOut.playFromStart();


        } else {
            // Each renamed tag is updated synchronously on the FX thread. Its edited flag is
            // cleared after the attempt, whether or not it succeeded, and every tag returns to
            // normal mode.
            tagsState = "normal";
            editTagButton.setText("ویرایش تگ ها");
            editTagButton.setPrefWidth(83);
            enableAllTagsFeatures();
            showDocs();
            for (Node child :
                    closableBar.getChildren()) {
                if (((ClosableTag) child).isEdited()) {
                    System.out.println("edit and server");
                    try {
                        doActions.updateLabel(((ClosableTag) child).getLabel().getId(), ((ClosableTag) child).getTf().getText());
                    } catch (InvalidTokenException e) {
                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (NotExistException e) {
                        Sentry.captureException(e);
                    } catch (GeneralException e) {
                        exceptionHandling.generalExceptionHandling(e);
                    } catch (ConnectionException e) {
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (ServerException e) {
                        exceptionHandling.serverExceptionHandling(e);
                    }
                    ((ClosableTag) child).setEdited(false);

                }
                ((ClosableTag) child).normalMode();

            }
        }
    }

    /**
     * Swaps the new-tag button for the input box and disables the other tag and sort controls
     * until doneNewTag re-enables them.
     */
    @FXML
    void newTag() {
        newTagHBox.toFront();
        newTagButton.setDisable(true);
        newTagHBox.setVisible(true);
        newTagHBox.setDisable(false);
        newTagButton.setVisible(false);
        newTagButton.setDisable(true);

        editTagButton.setDisable(true);
        upButton.setDisable(true);
        downButton.setDisable(true);
        editDateBtn.setDisable(true);
        creationDateBtn.setDisable(true);
        titleBtn.setDisable(true);
        searchField.setDisable(true);
        searchField.setVisible(false);
        searchBtn.setVisible(false);

    }

    /**
     * An empty search does nothing. Otherwise the close button is added if it is missing, the page
     * becomes SEARCH and results load in the background. previousPage is saved only when leaving a
     * non-search page, so repeated searches still return to the original page.
     */
    @FXML
    void search() {
        if (searchField.getText().equals("")) {

        } else {
            // The anchor holds two children until the close button is added as the third, so this
            // adds the button only once.
            if (searchAnchor.getChildren().size() == 2) {
                setCloseBtnForSearch();
            }


            if (searchField.getText().equals("") && searchAnchor.getChildren().contains(closeSearch)) {
                searchAnchor.getChildren().remove(closeSearch);
                searchField.setPadding(new Insets(3, 8, 3, 24));
                page = previousPage;
            } else {
                if (page != Page.SEARCH) {
                    previousPage = page;
                }
                page = Page.SEARCH;
            }
            showSearchDocs();
            searchBtn.setStyle("-fx-background-color: rgba(0,0,0,0);");
        }

    }

    /**
     * Builds the red close button inside the search field. Clicking it clears the text, restores
     * the page that was active before the search, reloads that page and removes the button.
     */
    private void setCloseBtnForSearch() {
        closeSearch = new JFXButton();
        ImageView imageView = new ImageView(new Image(getClass().getResourceAsStream("/icons/close_red.png")));
        imageView.setFitWidth(12);
        imageView.setFitHeight(12);
        closeSearch.setGraphic(imageView);
        closeSearch.setLayoutX(190);
        closeSearch.setLayoutY(2);
        closeSearch.setPadding(new Insets(0, 0, 0, 0));
        closeSearch.setPrefSize(22, 22);
        closeSearch.setMaxSize(22, 22);
        closeSearch.toFront();
        searchAnchor.getChildren().add(closeSearch);
        // The wider right padding keeps the typed text clear of the close button; the original
        // padding returns when the button is removed.
        searchField.setPadding(new Insets(3, 22, 3, 24));

        closeSearch.setOnAction(new EventHandler<javafx.event.ActionEvent>() {
            @Override
            public void handle(javafx.event.ActionEvent event) {
                searchField.setText("");
                page = previousPage;
                showDocs();
                searchField.setPadding(new Insets(3, 8, 3, 24));
                searchAnchor.getChildren().remove(closeSearch);
            }
        });
    }

    /**
     * Highlights the menu item of the current page and clears the others. On the search page no
     * branch runs, so the previous highlight stays.
     */
    private void recognizedWhichPage() {
        if (page == Page.NORMAL) {
            archivedMenuItem.setStyle(null);
            trashedMenuItem.setStyle(null);
            docMenuItem.setStyle("-fx-background-color:#3F3F34;");
            docMenuImage.setImage(imageOnDoc);
            menuDocLabel.setStyle("-fx-text-fill: #fff59d;");
        } else if (page == Page.ARCHIVE) {
            archivedMenuItem.setStyle("-fx-background-color:#3F3F34;");
            trashedMenuItem.setStyle(null);
            docMenuItem.setStyle(null);
            docMenuImage.setImage(imageOutDoc);
            menuDocLabel.setStyle(null);
        } else if(page==Page.TRASH){
            archivedMenuItem.setStyle(null);
            trashedMenuItem.setStyle("-fx-background-color:#3F3F34;");
            docMenuItem.setStyle(null);
            docMenuImage.setImage(imageOutDoc);
            menuDocLabel.setStyle(null);
        }
    }

    /**
     * Undoes what newTag and tag edit mode disable, and hides the new-tag input box.
     */
    private void enableAllTagsFeatures() {
        newTagButton.setVisible(true);
        editTagButton.setDisable(false);
        newTagHBox.setVisible(false);
        newTagHBox.setDisable(true);
        newTagButton.setDisable(false);
        upButton.setDisable(false);
        downButton.setDisable(false);
        editDateBtn.setDisable(false);
        creationDateBtn.setDisable(false);
        titleBtn.setDisable(false);
        searchField.setDisable(false);
        searchField.setVisible(true);
        searchBtn.setVisible(true);
    }

    /**
     * Restores the controls first, then creates the label from the typed text and clears the field
     * for the next entry.
     */
    @FXML
    void doneNewTag() {
        enableAllTagsFeatures();
        newTagHBox.toFront();
        makeANewTag(newTagTextField.getText());
        newTagTextField.setText("");

    }

    @FXML
    void settingsButtonPressed() {
        System.out.println("setting pressed");
        SettingsForm.getInstance().setVisible(true);
    }


    /**
     * Loads the punctuation panel over a dark overlay on the root. Subtracting 300 and 250 from
     * the root's midpoint centres a 600 by 500 pane.
     */
    @FXML
    void toolsButtonPressed() {
        Scene mainMenuScene = mainBorderPane.getScene();
        AnchorPane mainMenu = (AnchorPane) mainMenuScene.getRoot();
        try {

            AnchorPane anchorPane = FXMLLoader.load(getClass().getResource("/fxml/punctuations.fxml"));
            AnchorPane blackAnchor = new AnchorPane();
            blackAnchor.setPrefSize(rootAnchor.getWidth(), rootAnchor.getHeight());
            blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
            mainMenu.getChildren().add(blackAnchor);
            anchorPane.setLayoutX(rootAnchor.getWidth() / 2 - 300);
            anchorPane.setLayoutY(rootAnchor.getHeight() / 2 - 250);
            mainMenu.getChildren().add(anchorPane);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Each sort handler saves its choice before reloading, because every loader reads the order
     * and key from the settings.
     */
    @FXML
    void sortDescending() {
        setting.setProperty("document_sort.order", "descending");
        showDocs();
    }

    @FXML
    void sortAscending() {
        setting.setProperty("document_sort.order", "ascending");
        showDocs();
    }

    @FXML
    void sortByCreationDate() {
        setting.setProperty("document_sort.sort_on", "creation_date");
        showDocs();
    }

    @FXML
    void sortByEditDate() {
        setting.setProperty("document_sort.sort_on", "update_date");
        showDocs();
    }

    @FXML
    void sortByTitle() {
        setting.setProperty("document_sort.sort_on", "title");
        showDocs();
    }

    /**
     * Runs in the background. It downloads the server's hash list and parses each line as a file
     * name and a hash separated by a backslash. If the local updater.jar's MD5 checksum does not
     * match its entry, a fresh copy is downloaded. The updater is then started as a separate
     * process and this app exits.
     */
    @FXML
    void update(javafx.event.ActionEvent event) {
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {

                try {
                    //check hashes of files and download valid hashes
                    //for check hashes file hashes is downloaded from server
                    // jar file check with hashes to determine whether is old and should be updated or is a new version
                    doActionHelper.downloadWithoutAuth("resources/hashes.txt", "resources/hashes.txt");
                    FileInputStream myReader = new FileInputStream("resources/hashes.txt");
                    HashMap<String, String> fileHashServer = new HashMap<>();
                    Scanner sc = new Scanner(myReader);

                    while (sc.hasNextLine())
                    {
                        String line = sc.nextLine();
                        // The regex matches one backslash. For example, a line of the form
                        // updater.jar\value maps "updater.jar" to the text after the backslash.
                        fileHashServer.put(line.split("\\\\")[0],line.split("\\\\")[1]);
                    }
                    sc.close();

                    myReader.close();
                    File file = new File("updater.jar");
                    MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                    String checksum = Utilities.getFileChecksum(md5Digest, file);
                    // The checksum is compared as text with the listed value, and only a mismatch
                    // triggers the download.
                    if (!fileHashServer.get("updater.jar").equals(checksum)) {
                        doActionHelper.downloadWithoutAuth("updater.jar", "updater.jar");
                    }
                    if (file.exists())
                        System.out.println("exist....");

                    Thread.sleep(300);
                    Runtime.getRuntime().exec("java -jar updater.jar");
                    System.out.println("path: " + new File(".").getCanonicalPath());
                    System.exit(0);
                } catch (IOException e) {
                    System.out.println("not run jar file");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("عدم امکان بروز رسانی",
                                    "اجرای برنامه بروز رسانی با مشکل مواجه شد.", Notifications.INFORMATION);
                            tray.showAndDismiss();
                        }
                    });
                    e.printStackTrace();
                }
                return null;
            }
        };
        runATask(task);
    }

    /**
     * Adds the profile panel over a dark overlay, centred as a 600 by 500 pane, in the same way as
     * the tools panel.
     */
    @FXML
    void openProfilePage(MouseEvent event) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                Scene mainMenuScene = mainBorderPane.getScene();
                AnchorPane mainMenu = (AnchorPane) mainMenuScene.getRoot();
                try {
                    AnchorPane anchorPane = FXMLLoader.load(getClass().getResource("/fxml/profile.fxml"));
                    AnchorPane blackAnchor = new AnchorPane();
                    blackAnchor.setPrefSize(rootAnchor.getWidth(), rootAnchor.getHeight());
                    blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
                    mainMenu.getChildren().add(blackAnchor);
                    anchorPane.setLayoutX(rootAnchor.getWidth() / 2 - 300);
                    anchorPane.setLayoutY(rootAnchor.getHeight() / 2 - 250);
                    mainMenu.getChildren().add(anchorPane);
                } catch (IOException e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds the plan panel the same way, but with a PlanController given the root anchor.
     */
    @FXML
    void subscriptionStatus(MouseEvent event) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                Scene mainMenuScene = mainBorderPane.getScene();
                AnchorPane mainMenu = (AnchorPane) mainMenuScene.getRoot();
                try {
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    fxmlLoader.setLocation(getClass().getResource("/fxml/plan.fxml"));
                    PlanController planController = new PlanController(rootAnchor);
                    fxmlLoader.setController(planController);
                    fxmlLoader.load();
                    AnchorPane anchorPane = fxmlLoader.getRoot();
                    AnchorPane blackAnchor = new AnchorPane();
                    blackAnchor.setPrefSize(rootAnchor.getWidth(), rootAnchor.getHeight());
                    blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
                    mainMenu.getChildren().add(blackAnchor);
                    anchorPane.setLayoutX(rootAnchor.getWidth() / 2 - 300);
                    anchorPane.setLayoutY(rootAnchor.getHeight() / 2 - 250);
                    mainMenu.getChildren().add(anchorPane);
                } catch (IOException e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the tags to normal mode and sets the page before starting the task, because the task
     * reads page when it queries. The menu highlight updates at once, before the cards arrive.
     */
    @FXML
    void showArchive() {
        for (int i = 0; i < closableBar.getChildren().size(); i++) {
            ((ClosableTag) (closableBar.getChildren().get(i))).normalMode();
            selectedLabels.clear();
        }
        page = Page.ARCHIVE;
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                documents = Document.getAll(userInfo.getUser_id(), setting.getStringProperty("document_sort.sort_on")
                        , setting.getStringProperty("document_sort.order"), page);
                fillGridPaneWithArrayOfDocument(documents);
                return null;
            }
        };
        runATask(task);
        recognizedWhichPage();
    }

    /**
     * Same sequence as showArchive, for the trash page.
     */
    @FXML
    void showDeleted() {
        for (int i = 0; i < closableBar.getChildren().size(); i++) {
            ((ClosableTag) (closableBar.getChildren().get(i))).normalMode();
            selectedLabels.clear();
        }
        page = Page.TRASH;
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                documents = Document.getAll(userInfo.getUser_id(), setting.getStringProperty("document_sort.sort_on"),
                        setting.getStringProperty("document_sort.order"),
                        page);
                fillGridPaneWithArrayOfDocument(documents);
                return null;
            }
        };
        runATask(task);
        recognizedWhichPage();
    }

    /**
     * Same sequence as showArchive, for the normal page.
     */
    @FXML
    void showAllDocs() {
        for (int i = 0; i < closableBar.getChildren().size(); i++) {
            ((ClosableTag) (closableBar.getChildren().get(i))).normalMode();
            selectedLabels.clear();
        }
        page = Page.NORMAL;
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                documents = Document.getAll(userInfo.getUser_id(), setting.getStringProperty("document_sort.sort_on")
                        , setting.getStringProperty("document_sort.order"), page);
                fillGridPaneWithArrayOfDocument(documents);
                return null;
            }
        };
        runATask(task);
        recognizedWhichPage();
    }


    /**
     * Tints the search button while the field is active; removeBackGroundOfSearchBtn and a
     * finished search make it transparent again.
     */
    @FXML
    void searchFieldClicked(MouseEvent event) {
        searchBtn.setStyle("-fx-background-color: rgba(35, 132, 196, 0.5);");
    }

    @FXML
    void removeBackGroundOfSearchBtn(MouseEvent event) {
        searchBtn.setStyle("-fx-background-color: rgba(0,0,0,0);");
    }


    /**
     * Clears the label filter and shows the animated icon, then runs the server sync in the
     * background. On success, the listing and tags are rebuilt from the updated local data.
     */
    @FXML
    void sync(javafx.event.ActionEvent event) {
        selectedLabels.clear();
        syncImageView.setImage(syncGif);
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    userInfo.coordinationDbWithServer();
                } catch (InvalidTokenException e) {
                    // The access token is renewed and the sync runs once more with the new one.
                    exceptionHandling.invalidTokenExceptionHandling(e);
                    userInfo.coordinationDbWithServer();
                }

                return null;
            }
        };
        runSyncingTask(task);
    }

    /**
     * Unlike runATask, this shows no loading overlay; only the sync icon shows that work is in
     * progress. Success reloads the page and fades in the sync message. Failure or cancellation
     * restores the icon and shows a tray notice.
     */
    private void runSyncingTask(Task task) {
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                syncImageView.setImage(syncImage);
                loadNewInfo();
                syncingLabel.setVisible(true);
                fadeSyncLabel.playFromStart();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                Sentry.captureException(task.getException());
                syncImageView.setImage(syncImage);
                TrayNotification tray = new TrayNotification("عدم بازنشانی", "بازنشانی اطلاعات انجام نشد.", Notifications.NOTICE);
                tray.showAndDismiss();
            }
        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                syncImageView.setImage(syncImage);
                TrayNotification tray = new TrayNotification("عدم بازنشانی", "بازنشانی اطلاعات انجام نشد.", Notifications.NOTICE);
                tray.showAndDismiss();
            }
        });
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reloads the current page's documents in the background and rebuilds the tag bar from the
     * local labels on the FX thread.
     */
    private void loadNewInfo() {
        showDocs();
        addTags();
    }
}
