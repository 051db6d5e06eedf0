/*
 * Starts the desktop client: it sets up error reporting, starts the JavaFX toolkit, checks for an
 * app update, and then opens one of three windows. A user without access gets the login window. A
 * user with access gets the main page when the saved mode is main_page or a forced update is
 * pending, and the Swing-hosted toolbar otherwise. Window building is posted to the JavaFX thread,
 * and for the toolbar first to the Swing thread, so main returns while those windows are still
 * being built. updateStatus is public and records the result of the update check.
 */
package ir.solveno.dictation;

import io.sentry.Sentry;

import ir.solveno.dictation.controller.ResizeHelper;
import ir.solveno.dictation.controller.enums.UpdateState;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.ForceUpdateException;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SoftUpdateException;
import ir.solveno.dictation.ui.TitleBar;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActionHelper;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Main {
    private static JFrame frame = null;
    private static Settings settings = Settings.getInstance();
    private static ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();
    /**
     * Starts as SYNC; only the update check in main changes it, setting SOFT or FORCE when those
     * exceptions are thrown.
     */
    public static UpdateState updateStatus = UpdateState.SYNC;

    /**
     * @param args
     *         the command line arguments
     */
    public static void main(String[] args) {
        System.out.println("Starting ...");
        // Error reporting is set up first so that exceptions captured later in startup can be
        // sent.
        Sentry.init(options -> {
            options.setDsn("https://SENTRY_PUBLIC_KEY@sentry.example/7");
        });

        // initializes the JavaFX toolkit
        new JFXPanel();

        // check for updates before any window is opened
        try {
            // The check reports its result through exceptions. A normal return means no update,
            // SoftUpdateException and ForceUpdateException set the status, and the other failures
            // go to the shared handler while the status stays SYNC.
            DoActionHelper.getInstance().checkExistUpdate(Settings.APP_VERSION_CODE);
            updateStatus = UpdateState.SYNC;
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (SoftUpdateException e) {
            updateStatus = UpdateState.SOFT;
        } catch (ForceUpdateException e) {
            updateStatus = UpdateState.FORCE;
        }

        if (UserInfo.checkAccess()) {
            // When the stored mode reads back as its own key text, main_page is saved in its
            // place, so that case falls into the main page branch below.
            if (settings.getStringProperty("app_mode.mode").equals("app_mode.mode")) {
                settings.setProperty("app_mode.mode", "main_page");
            }

            // A forced update overrides a saved toolbar mode and opens the main page.
            if (settings.getStringProperty("app_mode.mode").equals("main_page")
                    || updateStatus == UpdateState.FORCE) {

                try {
                    // A failure here does not stop startup, because openMainPage runs after either
                    // catch.
                    UserInfo.getInstance().initializeBasic();
                } catch (NotExistException | ConnectionException | GeneralException | InvalidTokenException e) {
                    // The tray notice builds UI, so it is shown on the JavaFX thread; the error is
                    // also sent to Sentry there.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification tray = new TrayNotification("خطا در عملیات",
                                    "بازنشانی اطلاعات انجام نشد.",
                                    Notifications.NOTICE);
                            tray.showAndDismiss();
                            Sentry.captureException(e);
                        }
                    });


                } catch (ServerException e) {
                    ExceptionHandling.getInstance().serverExceptionHandling(e);
                }
                openMainPage();
            } else {
                // Recorded in the shared Utilities flag before the toolbar opens.
                Utilities.startWithToolbar = true;
                openToolBar(); // Swing code
            }
        } else {
            openLogin();
        }
    }

    /**
     * open Login
     */
    private static void openLogin() {
        // Runs on the JavaFX thread, which the JFXPanel created in main has already started.
        Platform.runLater(() -> {
            // Turns off LCD sub-pixel text rendering before the scene is built.
            System.setProperty("prism.lcdtext", "false");
            Stage stage = new Stage();
            stage.getIcons().add(Utilities.icon);
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(Main.class.getResource("/fxml/login.fxml"));
            try {
                fxmlLoader.load();
            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
            Parent root = fxmlLoader.getRoot();
            Scene scene = new Scene(root);
            stage.setScene(scene);
            stage.setResizable(true);
            // Resizing is kept at 960 by 564 or larger, with no upper limit.
            ResizeHelper.addResizeListener(stage, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);
            // initStyle must come before show, because JavaFX rejects style changes once a stage
            // has been shown; an undecorated stage has no system title bar.
            stage.initStyle(StageStyle.UNDECORATED);
            stage.show();
        });

    }

    /**
     * open main page
     */
    private static void openMainPage() {
        Platform.runLater(() -> {
            System.setProperty("prism.lcdtext", "false");
            Stage stage = new Stage();
            stage.getIcons().add(Utilities.icon);
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(Main.class.getResource("/fxml/main-page.fxml"));
            try {
                // Unlike openLogin, only IOException is caught here.
                fxmlLoader.load();
            } catch (IOException e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
            Parent root = fxmlLoader.getRoot();
            Scene scene = new Scene(root);
            stage.setScene(scene);
            stage.setResizable(true);
            ResizeHelper.addResizeListener(stage, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.show();
        });

    }

    /**
     * open toolbar
     */
    private static void openToolBar() {
        SwingUtilities.invokeLater(() -> {
            // Creating a JFXPanel ensures the JavaFX toolkit is initialized before
            // Platform.runLater is called below.
            JFXPanel panel = new JFXPanel();  // don't remove this
            Platform.runLater(() -> {
                // Any previous toolbar frame reference is cleared before a new one is built.
                TitleBar.frame = null;
                URL fxmlUrl = Main.class.getResource("/fxml/toolbarWithSetting.fxml");
                // A missing toolbar FXML resource stops the JavaFX platform instead of going on to
                // build a window.
                if (fxmlUrl == null) {
                    System.out.println("File not found.");
                    Platform.exit();
                    return;
                }
                Parent root = null;
                // don't remove this
                System.setProperty("prism.lcdtext", "false");
                try {
                    root = FXMLLoader.load(fxmlUrl);
                } catch (IOException e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                Scene scene = new Scene(root);
                // A transparent fill leaves see-through any area the root does not paint.
                scene.setFill(Color.TRANSPARENT);
                // The scene is hosted in a Swing frame held in TitleBar's static field, which is
                // then shown and raised above other windows.
                TitleBar.frame = new TitleBar.MainFrame(scene);
                TitleBar.frame.setVisible(true);
                TitleBar.frame.toFront();
            });
        });
    }

    /**
     * @return JFrame
     */
    public static JFrame getFrame(){
        return frame;
    }
}
