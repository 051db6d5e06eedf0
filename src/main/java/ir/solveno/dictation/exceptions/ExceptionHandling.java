/*
 * Turns the application's exceptions and server error codes into tray notifications, and reports
 * some of them to Sentry. Each handler builds and shows its notification inside Platform.runLater,
 * so the notification is created on the JavaFX application thread whichever thread calls the
 * handler. Token failures first try to renew access through the DoActions singleton. A failure of
 * that renewal is routed back to the matching handler in this same class, so one error can end up
 * showing two notifications. The single instance is created lazily by getInstance.
 */
package ir.solveno.dictation.exceptions;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.ResizeHelper;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.GrpcExceptionsHelper;
import ir.solveno.dictation.utils.UserInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import javax.sound.sampled.LineUnavailableException;

public class ExceptionHandling {

    /**
     * Shared instance, created on the first call to getInstance.
     */
    private static ExceptionHandling instance;
    /**
     * Read once at construction from the DoActions singleton and used only to renew access in
     * invalidTokenExceptionHandling.
     */
    private DoActions doActions = DoActions.getInstance();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ExceptionHandling getInstance() {
        if (instance == null) {
            instance = new ExceptionHandling();
        }
        return instance;
    }

    /**
     * Shows a warning notification with a fixed Persian title, using the exception's own message
     * as its body.
     */
    public void connectionExceptionHandling(ConnectionException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("قطعی ارتباط", e.getMessage(), Notifications.WARNING);
                tray.showAndDismiss();
            }
        });
    }

    /**
     * Shows a success notification that has a fixed Persian title and uses the exception's message
     * as its body.
     */
    public void successExceptionHandling(SuccessException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String success = "عملیات با موفقیت انجام شد";
                byte[] successBytes = success.getBytes(StandardCharsets.UTF_8);
                String successCor = new String(successBytes, StandardCharsets.UTF_8);
                TrayNotification tray = new TrayNotification(successCor, e.getMessage(), Notifications.SUCCESS);
                tray.showAndDismiss();
            }
        });
    }

    /**
     * Shows a notice with a fixed Persian title and body, and the exception's own message is not
     * used.
     */
    public void serverExceptionHandling(ServerException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("خطا در عملیات", "سرور پاسخگو نیست؛ لطفا بعدا تلاش کنید.", Notifications.NOTICE);
                tray.showAndDismiss();
            }
        });
    }

    /**
     * Reports the exception to Sentry on the calling thread before scheduling the notice, so the
     * report is sent even if the notification never appears.
     */
    public void generalExceptionHandling(GeneralException e) {
        Sentry.captureException(e);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("خطا در عملیات", e.getMessage(), Notifications.NOTICE);
                tray.showAndDismiss();
            }
        });
    }

    /**
     * Tries to renew access with the refresh token, and shows nothing if the renewal succeeds. If
     * the renewal itself fails with an invalid token, that failure goes to Sentry and the user
     * sees a fixed prompt to restart the application. Server, connection and general failures are
     * passed to their own handlers instead. After any of these outcomes, the stack trace of the
     * original exception is printed.
     */
    public void invalidTokenExceptionHandling(InvalidTokenException e) {
        try {
            doActions.renewAccessWithRefresh();
        } catch (InvalidTokenException e1) {
            Sentry.captureException(e1);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    TrayNotification tray = new TrayNotification("دسترسی نا معتبر", "لطفا برنامه را بسته و مجددا اجرا نمایید.", Notifications.NOTICE);
                    tray.showAndDismiss();
                }
            });
            e1.printStackTrace();
        } catch (ServerException e1) {
            serverExceptionHandling(e1);
            e1.printStackTrace();
        } catch (ConnectionException e1) {
            connectionExceptionHandling(e1);
        } catch (GeneralException e1) {
            generalExceptionHandling(e1);
        }
        e.printStackTrace();
    }

    public void alreadyExistExceptionHandling(AlreadyExistException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("برچسب تکراری", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
            }
        });
    }

    public void lineUnAvailableExceptionHandling(LineUnavailableException e){
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("عدم سازگاری میکروفون", e.getMessage(), Notifications.ERROR);
                tray.showAndDismiss();
            }
        });
    }

    /**
     * Chooses a notification title from the helper's error code, and the body is always the
     * helper's own message. A code with no matching case falls out of the switch and shows
     * nothing. Because the switch is on a String, a null code throws NullPointerException.
     */
    public void grpcExceptionHandling(GrpcExceptionsHelper helper){
        switch (helper.getCode()){
            // Renewal is tried first, and the notification below is shown whether or not it
            // succeeds. An InvalidTokenException from the renewal adds nothing more, while the
            // other renewal failures also show their own notification.
            case "token_not_valid" : {
                try {
                    DoActions.getInstance().renewAccessWithRefresh();
                } catch (ConnectionException e){
                    connectionExceptionHandling(e);
                } catch (InvalidTokenException e) {
                }catch (GeneralException e){
                    generalExceptionHandling(e);
                }catch (ServerException e){
                    serverExceptionHandling(e);
                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        TrayNotification tray = new TrayNotification("دسترسی نامعتبر", helper.getMessage(), Notifications.INFORMATION);
                        tray.showAndDismiss();
                    }
                });
                break;
            }

            case "no_remaining_quota" : {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        TrayNotification tray = new TrayNotification("اتمام اشتراک", helper.getMessage(), Notifications.INFORMATION);
                        tray.showAndDismiss();
                    }
                });
                break;
            }

            // This case uses the same title and notification type as no_remaining_quota.
            case "no_remaining_nonbasic_quota" : {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        TrayNotification tray = new TrayNotification("اتمام اشتراک", helper.getMessage(), Notifications.INFORMATION);
                        tray.showAndDismiss();
                    }
                });
                break;
            }

            case "unknown_audio_conversion_error" : {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        TrayNotification tray = new TrayNotification("فایل نامعتبر", helper.getMessage(), Notifications.INFORMATION);
                        tray.showAndDismiss();
                    }
                });
                break;
            }

            case "audio_content_error" : {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        TrayNotification tray = new TrayNotification("محتوای نامعتبر", helper.getMessage(), Notifications.INFORMATION);
                        tray.showAndDismiss();
                    }
                });
                break;
            }

            // The title and type match the token_not_valid case, but this case makes no attempt to
            // renew access.
            case "token_format_not_valid" : {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        TrayNotification tray = new TrayNotification("دسترسی نامعتبر", helper.getMessage(), Notifications.INFORMATION);
                        tray.showAndDismiss();
                    }
                });
                break;
            }
        }
    }

    /**
     * Logs the user out, loads the login FXML, installs its root as the stage's new scene, makes
     * the stage resizable and shows it. A load failure is reported to Sentry and printed.
     */
    private void goToLogin(Stage stage) {
        // Sets the system property that turns off LCD text rendering in JavaFX's Prism pipeline.
        System.setProperty("prism.lcdtext", "false");

        UserInfo.getInstance().logout();

        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/login.fxml"));
        try {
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
        stage.show();
    }
}
