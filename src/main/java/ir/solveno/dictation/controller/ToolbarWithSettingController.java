/*
 * Drives the compact toolbar: a record button, settings and tools panels that fold out below it,
 * and buttons that open help, profile, punctuation and the full main page. The toolbar sits in the
 * Swing frame TitleBar.frame, so dragging, hiding and resizing go through that frame. The profile
 * and punctuation views share one transparent JavaFX stage created in initialize. The fold-out
 * panes stay out of root's children while hidden, and the toggle handlers keep their visibility
 * flags in step with that membership.
 */
package ir.solveno.dictation.controller;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.database.SpeechModel;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.ui.HelpForm;
import ir.solveno.dictation.ui.TitleBar;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.awt.Point;
import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.JFrame;

public class ToolbarWithSettingController {
    /**
     * Set true at the end of initialize; nothing in this class resets it.
     */
    public static boolean isInToolBar;
    private final Settings settings = Settings.getInstance();
    @FXML
    private Button settingButton;

    @FXML
    private Button toolsButton;

    @FXML
    private AnchorPane root;

    @FXML
    private AnchorPane mainAnchorPane;

    @FXML
    private AnchorPane settingPane;

    @FXML
    private AnchorPane toolsPane;

    @FXML
    private AnchorPane recordPane;

    /**
     * Root of the embedded settings form, kept so settingsButtonPressed can restyle it.
     */
    private VBox settingForm;
    private double anchorX;
    private double anchorY;
    /**
     * Shared by profileButtonPressed and punctuationShow, so opening one replaces the other's
     * scene; maximizeImageViewClicked closes it.
     */
    private Stage stage;

    public void initialize() {
        // Both panes start outside root so the toolbar opens collapsed; the toggle handlers add
        // them back when needed.
        root.getChildren().remove(settingPane);
        root.getChildren().remove(toolsPane);
        root.setStyle("-fx-background-radius: 20 100 100 76;-fx-background-color:#424242");
        // Records toolbar mode in Settings each time this controller is initialized.
        settings.setProperty("app_mode.mode", "toolbar");

        settingPane.setVisible(false);
        toolsPane.setVisible(false);


        SpeechModel.getAll();
        System.out.println("toolbar form");

        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/recordButton.fxml"));
        RecordButtonController controller = new RecordButtonController();
        fxmlLoader.setController(controller);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        Parent recordBtn = fxmlLoader.getRoot();
        recordPane.getChildren().add(recordBtn);

        FXMLLoader settingLoader = new FXMLLoader();
        settingLoader.setLocation(Main.class.getResource("/fxml/setting-form.fxml"));
        // Passing root makes the form's dialogs overlay the toolbar. In "toolbar" mode they open
        // at x 3 and the idle-time spinner is read-only. The width of 260 matches the frame width
        // the toggles set.
        SettingFormController settingsController = new SettingFormController(root, "toolbar");
        settingLoader.setController(settingsController);
        try {
            settingLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        settingForm = settingLoader.getRoot();
        settingPane.getChildren().add(settingForm);
        settingForm.setPrefWidth(260);
        ToolbarWithSettingController.isInToolBar = true;

        stage = new Stage();
        // The TRANSPARENT style, together with the scenes' transparent fill, shows the loaded view
        // without a window background behind it.
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.getIcons().add(Utilities.icon);


    }

    @FXML
    void helpImageViewClicked() {
        HelpForm.getInstance().setVisible(true);
    }

    /**
     * Switches to the full window. If the app started in toolbar mode, user info is loaded first,
     * and only once, because the flag is cleared before the call. The caught failures only raise a
     * notice, and the switch still goes ahead.
     */
    @FXML
    void maximizeImageViewClicked() {
        if(Utilities.startWithToolbar){
            Utilities.startWithToolbar = false;
            System.out.println("start with toolbar");
            try {
                UserInfo.getInstance().initializeBasic();
            } catch (NotExistException | ConnectionException | GeneralException | InvalidTokenException e) {
                // Shows a notice-level tray notification and reports the error to Sentry on the FX
                // application thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        TrayNotification tray = new TrayNotification("خطا در عملیات", "بازنشانی اطلاعات انجام نشد.", Notifications.NOTICE);
                        tray.showAndDismiss();
                        Sentry.captureException(e);
                    }
                });
            } catch (ServerException e) {
                // A ServerException goes to the shared handler instead of a tray notice.
                ExceptionHandling.getInstance().serverExceptionHandling(e);
            }
        }
        // The shared profile/punctuation stage is closed and the toolbar frame hidden before the
        // main page opens.
        if (this.stage.isShowing()) {
            this.stage.close();
        }

        TitleBar.frame.setVisible(false);
        Platform.runLater(()->{
            // Asks Prism for grayscale rather than LCD text antialiasing for the stage built next.
            System.setProperty("prism.lcdtext", "false");
            Stage s = new Stage();
            s.getIcons().add(Utilities.icon);

            s.initStyle(StageStyle.UNDECORATED);

            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(Main.class.getResource("/fxml/main-page.fxml"));
            try {
                fxmlLoader.load();
            } catch (IOException e1) {
                Sentry.captureException(e1);
                e1.printStackTrace();
            }

            Parent root = fxmlLoader.getRoot();
            Scene scene = new Scene(root);
            s.setScene(scene);
            s.setResizable(true);
            // Resizable, with a minimum size of 960x564 and no maximum.
            ResizeHelper.addResizeListener(s, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);

            s.show();
        });

    }

    @FXML
    void minimizeImageViewClicked() {
        TitleBar.frame.setVisible(false);
    }

    @FXML
    void mainAnchorPaneMousePressed(MouseEvent event) {
        if (event.isPrimaryButtonDown()) {
            anchorX = event.getSceneX();
            anchorY = event.getSceneY();
        }
    }

    /**
     * Moves TitleBar.frame by the pointer's offset from the press point. Because the frame follows
     * the pointer, each event adds only the latest movement; for example, a press at x 30 followed
     * by a drag to x 42 moves the frame 12 pixels right.
     */
    @FXML
    void mainAnchorPaneMouseDragged(MouseEvent event) {
        if (event.isPrimaryButtonDown()) {
            JFrame frame = TitleBar.frame;
            Point point = frame.getLocation();
            frame.setLocation((point.x + (int) (event.getSceneX() - anchorX)),
                    (point.y + (int) (event.getSceneY() - anchorY)));
        }

    }

    @FXML
    void profileButtonPressed() {
        // Set before the stage is filled on the FX thread, so the profile scene is drawn with
        // grayscale text; its minimum size is 600x492.
        System.setProperty("prism.lcdtext", "false");
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                FXMLLoader fxmlLoader = new FXMLLoader();
                fxmlLoader.setLocation(Main.class.getResource("/fxml/profile.fxml"));
                try {
                    fxmlLoader.load();
                } catch (IOException e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }

                Parent root = fxmlLoader.getRoot();
                Scene scene = new Scene(root);
                scene.setFill(Color.TRANSPARENT);

                stage.setScene(scene);
                stage.setResizable(true);
                ResizeHelper.addResizeListener(stage, 600, 492, Double.MAX_VALUE, Double.MAX_VALUE);

                stage.show();
            }
        });
    }

    /**
     * Toggles the settings panel. If it is open, the frame shrinks to 260x100 and both panes leave
     * root. Otherwise the frame grows to mainAnchorPane's height plus 424 (for example, 100 + 424
     * = 524), toolsPane is removed and settingPane is added, so root holds at most one pane.
     * Visibility must stay in step with membership, because adding a node already in the children
     * list throws.
     */
    @FXML
    void settingsButtonPressed() {
        if (settingPane.isVisible()) {
            TitleBar.frame.setSize(260, 100);
            root.getChildren().remove(settingPane);
            root.getChildren().remove(toolsPane);
            // The collapsed style restores the rounded pill corners on both layers and clears the
            // button highlight.
            mainAnchorPane.setStyle("-fx-background-radius: 20 100 100 76;-fx-background-color: #424242;");
            root.setStyle("-fx-background-radius: 20 100 100 76;-fx-background-color:#424242");
            settingButton.setStyle(null);
            toolsButton.setStyle(null);
            settingPane.setVisible(false);
            toolsPane.setVisible(false);
        } else {
            settingForm.setStyle("-fx-background-radius: 0 0 10 10;-fx-font-family : IranSans;-fx-font-size: 14px");
            TitleBar.frame.setSize(260, (int) (mainAnchorPane.getHeight() + 424));
            root.getChildren().remove(toolsPane);
            root.getChildren().add(settingPane);
            // The open style reduces the lower corner radii so the panel below joins the bar, and
            // the darker button marks which panel is open.
            mainAnchorPane.setStyle("-fx-background-radius: 10 50 0 0;-fx-background-color: #424242;");
            root.setStyle("-fx-background-radius: 10 50 8 8;-fx-background-color:#424242");
            settingButton.setStyle("-fx-background-color:#2f2f2f");
            toolsButton.setStyle(null);
            toolsPane.setVisible(false);
            settingPane.setVisible(true);
        }
    }

    /**
     * Same toggle for the tools panel, with a fixed open size of 260x158; opening it also closes
     * the settings panel.
     */
    @FXML
    void toolsButtonPressed() {
        if (toolsPane.isVisible()) {
            TitleBar.frame.setSize(260, 100);
            root.getChildren().remove(settingPane);
            root.getChildren().remove(toolsPane);
            mainAnchorPane.setStyle("-fx-background-radius: 20 100 100 76;-fx-background-color: #424242;");
            root.setStyle("-fx-background-radius: 20 100 100 76;-fx-background-color:#424242");
            settingButton.setStyle(null);
            toolsButton.setStyle(null);
            settingPane.setVisible(false);
            toolsPane.setVisible(false);
        } else {
            TitleBar.frame.setSize(260, 158);
            root.getChildren().add(toolsPane);
            root.getChildren().remove(settingPane);
            mainAnchorPane.setStyle("-fx-background-radius: 10 50 0 0;-fx-background-color: #424242;");
            root.setStyle("-fx-background-radius: 10 50 8 8;-fx-background-color:#424242");
            toolsButton.setStyle("-fx-background-color:#2f2f2f");
            settingButton.setStyle(null);
            toolsPane.setVisible(true);
            settingPane.setVisible(false);
        }
    }



    /**
     * Shows the punctuation view in the shared stage, replacing any profile scene, with the same
     * 600x492 minimum size.
     */
    @FXML
    void punctuationShow(ActionEvent event) {
        System.setProperty("prism.lcdtext", "false");
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                FXMLLoader fxmlLoader = new FXMLLoader();
                fxmlLoader.setLocation(Main.class.getResource("/fxml/punctuations.fxml"));
                try {
                    fxmlLoader.load();
                } catch (IOException e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }

                Parent root = fxmlLoader.getRoot();
                Scene scene = new Scene(root);
                stage.getIcons().add(Utilities.icon);
                stage.setScene(scene);
                stage.setResizable(true);
                scene.setFill(Color.TRANSPARENT);
                ResizeHelper.addResizeListener(stage, 600, 492, Double.MAX_VALUE, Double.MAX_VALUE);
                stage.show();
            }
        });
    }
}
