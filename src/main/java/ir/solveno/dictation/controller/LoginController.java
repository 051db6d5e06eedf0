/*
 * Drives the login screen. The entered user name must pass the email or phone-number check before
 * doActions.login is called. On success, tokens are kept or cleared in UserData according to the
 * remember-me box, and a background Task runs userInfo.initializeBasic. When the task ends,
 * whether it succeeded or failed, the window switches to the main page. While that task is not in
 * its READY state, the enter, forgot, remember-me and register controls stay disabled through
 * bindings, and the progress bar follows userInfo's progress. Password visibility swaps between a
 * masked field and a plain text field, copying the text across. The forgot-password and register
 * handlers replace the scene on the same stage.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.controls.JFXTextField;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.database.UserData;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidDataException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.UserNotFoundException;
import ir.solveno.dictation.ui.TitleBar;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.io.IOException;
import java.util.HashMap;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.swing.JFrame;

public class LoginController {
    /**
     * Static, so the show-password state is shared by every instance of this controller.
     */
    private static boolean visible;
    private static JFrame frame = null;
    private static String passwordText;
    /**
     * Raw Task whose state drives the disable bindings set up in bind.
     */
    Task coordinationTask;
    @FXML
    private JFXButton enterButton;
    @FXML
    private JFXCheckBox rememberMe;
    @FXML
    private JFXButton registerButton;
    @FXML
    private JFXTextField passwordTextField;
    @FXML
    private JFXButton forgetting;
    @FXML
    private JFXTextField userNameField;
    @FXML
    private JFXPasswordField passwordField;
    @FXML
    private ImageView visibility;
    @FXML
    private BorderPane pane;
    @FXML
    private Label invalidFormatLabel;
    @FXML
    private JFXProgressBar progressBar;
    private FadeTransition fadeTransition;
    private UserData userData;
    private UserInfo userInfo;
    private DoActions doActions;
    private ExceptionHandling exceptionHandling;

    public static JFrame getFrame() {
        return frame;
    }

    public void initialize() {

        // createTask must run before bind, which dereferences coordinationTask. doActions,
        // userInfo and exceptionHandling are assigned next, and bind also reads userInfo.
        this.createTask();
        doActions = DoActions.getInstance();
        userInfo = UserInfo.getInstance();
        exceptionHandling = ExceptionHandling.getInstance();
        userData = UserData.get();

        TitleBar titleBar = ir.solveno.dictation.ui.TitleBar.getInstance("normal");
        titleBar.visibleLaunch(false);
        pane.setTop(titleBar);


        passwordText = "";
        visible = false;
        passwordTextField.setVisible(false);

        bind();

        progressBar.setVisible(false);

        // Both stored tokens present means the previous login was remembered, so the box starts
        // ticked. applyCss refreshes its look right away, and the saved user name is filled in
        // either way.
        if (userData != null) {
            if (userData.getRefresh() != null && userData.getAccess() != null) {
                rememberMe.setSelected(true);
                rememberMe.applyCss();
            }
            userNameField.setText(userData.getUserName());
        }

        // The error label fades from fully opaque to transparent over seven seconds. It stays
        // visible but with zero opacity until playFromStart resets it.
        fadeTransition = new FadeTransition(Duration.millis(7000), invalidFormatLabel);
        fadeTransition.setFromValue(1);
        fadeTransition.setToValue(0);
    }

    private void createTask() {
        // A Task can run only once, so each login attempt needs a new one. bind must be called
        // after any replacement so the controls track the new task's state.
        coordinationTask = new Task() {
            @Override
            protected Object call() throws Exception {
                userInfo.initializeBasic();
                return null;
            }
        };

        coordinationTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        showMainPage();
                    }
                });
            }
        });

        // A failure is reported to Sentry and shown as a warning notification. The main page is
        // still opened, so a failed initializeBasic does not keep the user on this screen.
        coordinationTask.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                Sentry.captureException(coordinationTask.getException());
                System.out.println("fail");
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        coordinationTask.getException().printStackTrace();
                        TrayNotification tray = new TrayNotification("خطا در عملیات", "عملیات به درستی انجام نشد.", Notifications.WARNING);
                        tray.showAndDismiss();
                        showMainPage();
                    }
                });
            }
        });
    }

    private void reDoLogin() {
        this.createTask();
        bind();
        progressBar.setVisible(false);
        if (userData != null) {
            if (userData.getRefresh() != null && userData.getAccess() != null) {
                rememberMe.setSelected(true);
            }
            userNameField.setText(userData.getUserName());
        }
    }

    private void bind() {
        // Every control is enabled only in READY. Once runTask starts the task it leaves READY,
        // and the controls stay disabled after it succeeds or fails.
        enterButton.disableProperty().bind(coordinationTask.stateProperty().isNotEqualTo(Worker.State.READY));
        forgetting.disableProperty().bind(coordinationTask.stateProperty().isNotEqualTo(Worker.State.READY));
        rememberMe.disableProperty().bind(coordinationTask.stateProperty().isNotEqualTo(Worker.State.READY));
        registerButton.disableProperty().bind(coordinationTask.stateProperty().isNotEqualTo(Worker.State.READY));
        progressBar.progressProperty().bind(userInfo.progressProperty());
    }

    @FXML
    void enterPane(MouseEvent event) {
        // Replaces any earlier key handler on the whole scene so that Enter anywhere fires the
        // enter button. It is set again each time the pane is entered, which has the same effect.
        enterButton.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    enterButton.fire();
                }
            }
        });
    }

    @FXML
    void changeVisibility(MouseEvent event) {
        // The text is copied into whichever field becomes visible, so the field enterClick reads
        // always holds what the user typed last.
        if (!visible) {
            visible = true;
            visibility.setImage(new Image(String.valueOf(Main.class.getResource("/icons/unvisibility.png"))));
            passwordTextField.setVisible(true);
            passwordTextField.setText(passwordField.getText());
            passwordField.setVisible(false);
        } else {
            visible = false;
            visibility.setImage(new Image(String.valueOf(Main.class.getResource("/icons/visibility.png"))));
            passwordField.setVisible(true);
            passwordField.setText(passwordTextField.getText());
            passwordTextField.setVisible(false);
        }
    }

    @FXML
    void enterClick(ActionEvent event) {

        String username = "";
        String password = "";
        boolean correctFormat = true;

        if (visible) {
            password = passwordTextField.getText();
        } else {
            password = passwordField.getText();
        }
        username = userNameField.getText();

        //correct format of email or mobile number
        if (!Utilities.validateEmail(username) && !Utilities.validatePhoneNumber(username)) {
            correctFormat = false;
        }

        if (correctFormat) {
            //do login action
            HashMap<String, String> info = null;
            try {
                // login runs only when doActions.login returns without throwing. Each exception
                // type goes to its own handler, and InvalidDataException reuses the format-error
                // label.
                info = doActions.login(userNameField.getText(), password);
                login();
            } catch (ConnectionException e) {
                exceptionHandling.connectionExceptionHandling(e);
            } catch (UserNotFoundException e) {
                TrayNotification tray = new TrayNotification(e.getMessage(), Notifications.WARNING);
                tray.showAndDismiss();
            } catch (GeneralException e) {
                exceptionHandling.generalExceptionHandling(e);
            } catch (InvalidTokenException e) {
                exceptionHandling.invalidTokenExceptionHandling(e);
            } catch (InvalidDataException e) {
                invalidFormatLabel.setVisible(true);
                fadeTransition.playFromStart();
            } catch (ServerException e) {
                exceptionHandling.serverExceptionHandling(e);
            }
        } else {
            invalidFormatLabel.setVisible(true);
            fadeTransition.playFromStart();
        }
    }

    private void login() {
        progressBar.setVisible(true);
        if (userData == null) {
            userData = new UserData();
        }
        // With remember-me ticked, access, refresh and user id are copied from userInfo. Otherwise
        // they are cleared to null, null and 0, which is what initialize tests to untick the box
        // next time. The user name is saved in both cases.
        if (rememberMe.isSelected()) {
            userData.setAccess(userInfo.getAccess());
            userData.setRefresh(userInfo.getRefresh());
            userData.setUserId(userInfo.getUser_id());
        } else {
            userData.setRefresh(null);
            userData.setAccess(null);
            userData.setUserId(0L);
        }
        userData.setUserName(userNameField.getText());
        UserData.put(userData);
        // Fields are taken out of focus traversal while the background task runs.
        userNameField.setFocusTraversable(false);
        passwordField.setFocusTraversable(false);
        passwordTextField.setFocusTraversable(false);
        // Starting the task moves it out of READY, which disables the bound controls.
        runTask(coordinationTask);
    }

    private void runTask(Task task) {
        Thread backgroundThread = new Thread(task);
        // A daemon thread does not keep the JVM running if the application exits mid-task.
        backgroundThread.setDaemon(true);
        backgroundThread.start();
    }

    public void showMainPage() {
        System.setProperty("prism.lcdtext", "false");
        // Reuses the login window's stage, so the main page replaces this scene instead of opening
        // a new window.
        Stage stage = (Stage) enterButton.getScene().getWindow();
        stage.getIcons().add(Utilities.icon);

        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/main-page.fxml"));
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
        // Lets the user resize the window down to 960 by 564, with no upper limit.
        ResizeHelper.addResizeListener(stage, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);
        stage.show();
    }

    @FXML
    void forgettingClick(ActionEvent event) {
        System.setProperty("prism.lcdtext", "false");
        Stage stage = (Stage) enterButton.getScene().getWindow();
        stage.getIcons().add(Utilities.icon);

        FXMLLoader fxmlLoader = new FXMLLoader();
        // Same scene swap as showMainPage, loading the forgot-password layout instead.
        fxmlLoader.setLocation(Main.class.getResource("/fxml/forget-password.fxml"));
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

    @FXML
    void registerClick(ActionEvent event) {
        System.setProperty("prism.lcdtext", "false");
        Stage stage = (Stage) enterButton.getScene().getWindow();
        stage.getIcons().add(Utilities.icon);

        FXMLLoader fxmlLoader = new FXMLLoader();
        // Same scene swap as showMainPage, loading the registration layout instead.
        fxmlLoader.setLocation(Main.class.getResource("/fxml/register.fxml"));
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
