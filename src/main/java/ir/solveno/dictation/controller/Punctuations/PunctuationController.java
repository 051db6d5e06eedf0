/*
 * Fills one grid with the current user's punctuation marks and another with the default marks,
 * loading each row from punctuationRow.fxml and attaching delete and edit handlers to it. New,
 * edit and delete dialogs appear as overlays: addExtraAnchor appends a dark backdrop and then the
 * dialog to root, and closeExtraScene removes the last two children, so every close must follow
 * its own open. Submitting a dialog calls DoActions, routes failures to ExceptionHandling or tray
 * warnings, and refreshes the user grid on success. When the view is shown in the toolbar window,
 * dragging it moves its stage.
 */
package ir.solveno.dictation.controller.Punctuations;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.PopupController;
import ir.solveno.dictation.controller.ToolbarWithSettingController;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.PunctuationMark;
import ir.solveno.dictation.database.PunctuationParent;
import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class PunctuationController {

    @FXML
    private AnchorPane root;

    @FXML
    private GridPane systemPunctuationGrid,userPunctuationGrid;

    /**
     * Separate ScrollBar controls drive each ScrollPane through the bindings set up in initialize.
     */
    @FXML
    private ScrollPane scrollPaneSystem,scrollPaneUser;

    @FXML
    private ScrollBar vScrollBarUser,vScrollBarSystem;

    /**
     * Shared singletons: DoActions performs the mark operations, and ExceptionHandling reports the
     * exceptions those operations throw.
     */
    private DoActions doActions = DoActions.getInstance();
    private ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();

    /**
     * Scene coordinates of the last mouse press; the drag handler subtracts them so the grabbed
     * point stays under the cursor.
     */
    private double anchorX;
    private double anchorY;

    /**
     * FXMLLoader calls this after injection. The user rows are loaded before the row count is
     * read, so the count reflects the stored marks.
     */
    public void initialize(){

        loadUserPunctuations();

        loadSystemPunctuations();

        System.out.println("row count user: " + userPunctuationGrid.getRowCount());
        System.out.println("row count sys: " + systemPunctuationGrid.getRowCount());
        // With fewer than four user rows, the user scroll bar's preferred height is set to 100 in
        // a runLater, which runs only after initialize has returned.
        if (userPunctuationGrid.getRowCount() < 4){
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    System.out.println("sys: " + vScrollBarSystem.getHeight());
                    System.out.println("user: " + vScrollBarUser.getHeight());
                    System.out.println("after");
                    vScrollBarUser.setPrefHeight(100);
                    System.out.println("sys: " + vScrollBarSystem.getHeight());
                    System.out.println("user: " + vScrollBarUser.getHeight());
                }
            });

        }

        // The user scroll bar takes its range from the pane and its thumb size from viewport
        // height over grid height, so a 300 px pane over a 600 px grid gives 0.5. The bar is
        // hidden when the grid fits, and the two-way value binding makes dragging either control
        // move both.
        vScrollBarUser.minProperty().bind(scrollPaneUser.vminProperty());
        vScrollBarUser.maxProperty().bind(scrollPaneUser.vmaxProperty());
        // Bind sizes
        vScrollBarUser.visibleAmountProperty().bind(
                scrollPaneUser.heightProperty().divide(userPunctuationGrid.heightProperty()));
        // Only display Scrollbar when required
        vScrollBarUser.visibleProperty().bind(
                scrollPaneUser.heightProperty().lessThan(userPunctuationGrid.heightProperty()));

        // Finally bind values
        scrollPaneUser.vvalueProperty().bindBidirectional(vScrollBarUser.valueProperty());

        // The same four bindings connect the default-mark pane to its scroll bar.
        vScrollBarSystem.minProperty().bind(scrollPaneSystem.vminProperty());
        vScrollBarSystem.maxProperty().bind(scrollPaneSystem.vmaxProperty());
        // Bind sizes
        vScrollBarSystem.visibleAmountProperty().bind(
                scrollPaneSystem.heightProperty().divide(systemPunctuationGrid.heightProperty()));
        // Only display Scrollbar when required
        vScrollBarSystem.visibleProperty().bind(
                scrollPaneSystem.heightProperty().lessThan(systemPunctuationGrid.heightProperty()));

        // Finally bind values
        scrollPaneSystem.vvalueProperty().bindBidirectional(vScrollBarSystem.valueProperty());



        // Dragging the window is wired up only in the standalone toolbar window. The stage
        // position is the screen point minus the press offset, so a press at scene x 40 followed
        // by a drag to screen x 540 puts the stage at x 500.
        if (ToolbarWithSettingController.isInToolBar) {
            root.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    anchorX = event.getSceneX();
                    anchorY = event.getSceneY();
                }
            });

            root.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    Stage stage = (Stage) root.getScene().getWindow();
                    stage.setX(event.getScreenX() - anchorX);
                    stage.setY(event.getScreenY() - anchorY);
                }
            });
        }

    }

    /**
     * Rebuilds the default-mark grid with one row per mark, in the order getAll returns them. The
     * list is copied into a PunctuationParent list so the same row builder serves both the default
     * and the user marks.
     */
    private void loadSystemPunctuations() {
        systemPunctuationGrid.getChildren().clear();
        List<DefaultPunctuationMark> punctuations = DefaultPunctuationMark.getAll();
        List<PunctuationParent> punctuationParents = new ArrayList<>(punctuations);
        int i = 0;

        boolean isPersian = false;

        // For the fa-IR language code, each of the eight words listed below has a bracket-type
        // glyph padded with one space set as its mark through setMark before its row is built. Any
        // other word keeps its mark.
        if (Settings.getInstance().getStringProperty("grpc.language_code").equals("fa-IR")){
            isPersian = true;
        }
        for(PunctuationParent punctuationMark : punctuationParents){
            Parent row;
            if (isPersian){
                switch (punctuationMark.getWord()){
                    case "کروشه باز":
                        punctuationMark.setMark(" ]");
                        break;
                    case "کروشه بسته":
                        punctuationMark.setMark("[ ");
                        break;
                    case "پرانتز باز":
                        punctuationMark.setMark(" )");
                        break;
                    case "پرانتز بسته":
                        punctuationMark.setMark("( ");
                        break;
                    case "گیومه باز":
                        punctuationMark.setMark(" »");
                        break;
                    case "گیومه بسته":
                        punctuationMark.setMark("« ");
                        break;
                    case "آکولاد باز":
                        punctuationMark.setMark(" }");
                        break;
                    case "آکولاد بسته":
                        punctuationMark.setMark("{ ");
                        break;
                }
            }
            // Each row goes into column 0 at the next row index and spans five columns and one
            // row.
            row = addAPunctuation(punctuationMark,false);
            systemPunctuationGrid.add(row, 0, i++, 5, 1);
        }
    }

    /**
     * Rebuilds the user grid from the marks stored for the current user id. It is called again
     * after each successful create or edit so the rows match the stored data. The cast requires
     * getAll to return an ArrayList, or a ClassCastException is thrown.
     */
    private void loadUserPunctuations() {
        userPunctuationGrid.getChildren().clear();
        ArrayList<PunctuationMark> punctuations = (ArrayList<PunctuationMark>) PunctuationMark.getAll(UserInfo.getInstance().getUser_id());
        int i = 0;
        for(PunctuationMark punctuationMark : punctuations){
            Parent row = addAPunctuation(punctuationMark,true);
            userPunctuationGrid.add(row,0,i++,5,1);
        }
    }

    /**
     * Each row gets its own PunctuationRowController, and the flag tells the row whether it
     * belongs to the user list. Delete and edit handlers are attached to every row, default rows
     * included.
     */
    private Parent addAPunctuation(PunctuationParent punctuationMark, boolean isUserPunctuation) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/punctuationRow.fxml"));
        PunctuationRowController controller = new PunctuationRowController(punctuationMark,isUserPunctuation);
        fxmlLoader.setController(controller);

        try {
            fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Parent row = fxmlLoader.getRoot();

        addDeleteEventHandler(punctuationMark, controller, row);

        addEditEventHandler(punctuationMark, controller);


        return row;
    }


    /**
     * A lambda can only capture an effectively final local, so this one-element array lets the
     * submit handler store the edited mark. The grid reloads and the dialog closes when result[0]
     * holds a mark.
     */
    private void addEditEventHandler(PunctuationParent punctuationMark, PunctuationRowController controller) {
        PunctuationMark[] result = new PunctuationMark[1];
        // Each click opens a new edit dialog prefilled with this mark's word and mark. Submit
        // sends the two field texts together with this mark's id.
        controller.getEdit().setOnMouseClicked(event -> {
            EditPunctuationController editPunctuationController = addEditScene(punctuationMark, root);
            editPunctuationController.getCancel().setOnAction(actionEvent -> {
                closeExtraScene();
            });
            editPunctuationController.getSubmit().setOnAction(actionEvent -> {
                try {
                    result[0] = doActions.editPunctuationMark(editPunctuationController.getStatementField().getText(),
                            editPunctuationController.getSignField().getText(), punctuationMark.getId());
                } catch (GeneralException e) {
                    exceptionHandling.generalExceptionHandling(e);
                } catch (InvalidTokenException e) {
                    exceptionHandling.invalidTokenExceptionHandling(e);
                } catch (AlreadyExistException e) {
                    // A name clash or a missing mark is sent to Sentry and shown as a tray
                    // warning, with the exception message as its body.
                    Sentry.captureException(e);
                    TrayNotification tray = new TrayNotification("علامت نگارشی مورد نظر موجود است.", e.getMessage(), Notifications.WARNING);
                    tray.showAndDismiss();
                } catch (NotExistException e) {
                    Sentry.captureException(e);
                    TrayNotification tray = new TrayNotification("علامت نگارشی مورد نظر موجود نیست.", e.getMessage(), Notifications.WARNING);
                    tray.showAndDismiss();
                } catch (ConnectionException e) {
                    exceptionHandling.connectionExceptionHandling(e);
                } catch (ServerException e) {
                    exceptionHandling.serverExceptionHandling(e);
                }
                if (result[0] != null){
                    loadUserPunctuations();
                    closeExtraScene();
                }

            });
        });
    }

    /**
     * Passes the mark's word as the statement and its mark as the sign. For an 800 by 600 root,
     * the offsets place the dialog's corner at 212, 159.
     */
    private EditPunctuationController addEditScene(PunctuationParent punctuationMark, AnchorPane rootAnchor) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/editPunctuation.fxml"));
        EditPunctuationController controller = new EditPunctuationController(punctuationMark.getWord(), punctuationMark.getMark());
        fxmlLoader.setController(controller);

        try {
            fxmlLoader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        addExtraAnchor(anchorPane, 188, 141);
        return controller;

    }

    /**
     * Clicking delete shows a confirmation popup that names the mark, and cancel removes that
     * overlay. On submit the delete runs in a later FX pulse through runLater. Completion arrives
     * as a SuccessException rather than as a return value.
     */
    private void addDeleteEventHandler(PunctuationParent punctuationMark, PunctuationRowController controller, Parent row) {
        controller.getDelete().setOnMouseClicked(event -> {
            PopupController popupController = addDeleteScene(punctuationMark.getMark(),root);
            popupController.getCancelBtn().addEventHandler(MouseEvent.MOUSE_CLICKED, cancelEvent-> closeExtraScene());
            popupController.getSubmitBtn().addEventHandler(MouseEvent.MOUSE_CLICKED, submitEvent-> {
                // The overlay is closed only in the success branch, so after any other exception
                // the popup stays open.
                Platform.runLater(() -> {
                    try {
                        doActions.deletePunctuationMark(punctuationMark.getId());
                    } catch (NotExistException e) {
                        Sentry.captureException(e);
                        TrayNotification tray = new TrayNotification("علامت نگارشی مورد نظر موجود نیست.", e.getMessage(), Notifications.WARNING);
                        tray.showAndDismiss();
                    } catch (InvalidTokenException e) {
                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (GeneralException e) {
                        exceptionHandling.generalExceptionHandling(e);
                    } catch (SuccessException e) {
                        // The success handler reports the result, removes this row from the user
                        // grid and then closes the overlay, all on the FX thread.
                        Platform.runLater(() -> {
                            exceptionHandling.successExceptionHandling(e);
                            userPunctuationGrid.getChildren().remove(row);
                            closeExtraScene();
                        });
                    } catch (ConnectionException e) {
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (ServerException e) {
                        exceptionHandling.serverExceptionHandling(e);
                    }
                });
            });
        });
    }

    /**
     * Loads popup.fxml with a fixed label and the mark as its description. If loading fails, the
     * exception goes to Sentry and the stack trace is printed.
     */
    private PopupController addDeleteScene(String description, AnchorPane rootAnchor) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/popup.fxml"));
        PopupController controller = new PopupController("علامت نگارشی:", description);
        fxmlLoader.setController(controller);

        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        addExtraAnchor(anchorPane,140,77);
        return controller;
    }

    /**
     * Removes root's last two children, which addExtraAnchor added as backdrop then dialog. It
     * must only be called while an overlay is open; with fewer than two children it throws
     * IndexOutOfBoundsException.
     */
    private void closeExtraScene() {
        root.getChildren().remove(root.getChildren().size() - 1);
        root.getChildren().remove(root.getChildren().size() - 1);
    }

    /**
     * Adds a root-sized backdrop at 0.8 black opacity, then places the dialog at half the root
     * size minus the offsets. For a 600 by 400 root with offsets 140 and 77, it lands at 160, 123.
     * The sizes are read once, so the overlay does not follow later resizing.
     */
    private void addExtraAnchor(AnchorPane anchorPane,int widthOffset,int heightOffset) {
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(root.getWidth(), root.getHeight());
        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
        root.getChildren().add(blackAnchor);

        anchorPane.setLayoutX(root.getWidth()/ 2 - widthOffset);
        anchorPane.setLayoutY(root.getHeight() / 2 - heightOffset);

        root.getChildren().add(anchorPane);
    }

    /**
     * Outside the toolbar, this view is removed from the scene root, which must be an AnchorPane,
     * and then the root's last remaining child is removed too. That work is posted to the FX
     * thread from a daemon thread. In the toolbar window the stage is closed instead.
     */
    @FXML
    void close(ActionEvent event) {
        if(!ToolbarWithSettingController.isInToolBar) {
            Thread thread = new Thread(()-> {
                Platform.runLater(() -> {
                    AnchorPane MainRoot = (AnchorPane) userPunctuationGrid.getScene().getRoot();
                    MainRoot.getChildren().remove(root);
                    MainRoot.getChildren().remove(MainRoot.getChildren().size() - 1);
                });
            });
            thread.setDaemon(true);
            thread.start();
        } else {
            Stage stage = (Stage) root.getScene().getWindow();
            stage.close();
        }
    }

    /**
     * Opens the new-mark dialog as an overlay with the same offsets as the edit dialog. Submit
     * creates a mark from the two fields and, once a mark is returned, reloads the user grid and
     * closes the overlay. Here AlreadyExistException is only shown as a tray warning and is not
     * sent to Sentry.
     */
    @FXML
    void addNewPunc(ActionEvent event) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/newPunctuation.fxml"));
        NewPunctuationController controller = new NewPunctuationController();
        fxmlLoader.setController(controller);
        final PunctuationMark[] result = new PunctuationMark[1];
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        addExtraAnchor(anchorPane, 188, 141);
        controller.getCancel().setOnAction(actionEvent -> closeExtraScene());

        controller.getSubmit().setOnAction(actionEvent -> {
            try {
                result[0] = doActions.createPunctuationMark(controller.getStatementField().getText(),
                        controller.getSignField().getText());
            } catch (AlreadyExistException e) {
                TrayNotification tray = new TrayNotification("علامت نگارشی مورد نظر موجود است.", e.getMessage(), Notifications.WARNING);
                tray.showAndDismiss();
            } catch (InvalidTokenException e) {
                exceptionHandling.invalidTokenExceptionHandling(e);
            } catch (GeneralException e) {
                exceptionHandling.generalExceptionHandling(e);
            } catch (ConnectionException e) {
                exceptionHandling.connectionExceptionHandling(e);
            } catch (ServerException e) {
                exceptionHandling.serverExceptionHandling(e);
            }
            if (result[0] != null){
                loadUserPunctuations();
                closeExtraScene();
            }
        });

    }

}
