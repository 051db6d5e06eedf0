/*
 * Runs a three-step sign-up screen in which one text field holds, in turn, the phone number or
 * email, the verification code and the first name. Each press of the next button acts on
 * registerState. Step one sends the identifier, step two checks the code and step three sets the
 * name and password. Each request to DoActions reports its outcome by throwing a typed exception,
 * and the catch clauses choose between a notice, a shared error handler or the next step. A Swing
 * timer counts down the shared duration on the AWT thread and hands the label text to the FX
 * thread. Finishing stores UserData, loads the user's data on a background task, then replaces the
 * scene with the main page.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXTextField;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.enums.RegisterState;
import ir.solveno.dictation.controller.enums.WebViewState;
import ir.solveno.dictation.database.UserData;
import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.ExpiredCodeVerificationException;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidCodeVerificationException;
import ir.solveno.dictation.exceptions.InvalidFormatException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.exceptions.TooManyRequestException;
import ir.solveno.dictation.ui.TitleBar;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.swing.Timer;

public class RegisterController {

    /**
     * Shared request layer. Its register and verification calls end by throwing, so even success
     * arrives as a SuccessException.
     */
    private DoActions doActions;
    private ExceptionHandling exceptionHandling;
    /**
     * Set in step one from whether the entry is all digits. Later steps read it to pick the phone
     * or email request and the saved user name.
     */
    private boolean isMobile;
    /**
     * The last identifier submitted in step one. Both start empty, so the first comparison in step
     * one is never against null.
     */
    private String phoneNumber;
    private String email;
    private String password;
    /**
     * The current step. It selects the branch in nextClick and previousClick, and only the
     * goToState methods change it.
     */
    private RegisterState registerState;
    /**
     * Replaced by startTimer on each entry to step two. It is stopped only before leaving for the
     * login or main page, so it keeps running in steps one and three.
     */
    private Timer timer;
    /**
     * Seconds left on the code countdown. The timer decrements it once per second and never takes
     * it below 0. It is read and changed under this controller's lock, because the timer ticks on
     * the AWT thread and the steps change it on the FX thread.
     */
    private int duration;
    /**
     * Tells the popup controller which document to show. Each link handler sets it just before
     * opening the popup.
     */
    private WebViewState webViewState;

    @FXML
    private BorderPane pane;

    @FXML
    private AnchorPane rootAnchor;

    @FXML
    private JFXButton next;

    @FXML
    private JFXCheckBox confirmPrivacy;

    @FXML
    private JFXTextField phone_code_name;

    @FXML
    private Label invalidFormatLabel;

    @FXML
    private JFXTextField familyNameField;

    @FXML
    private JFXTextField passwordField;

    @FXML
    private Label timerLabel;

    @FXML
    private JFXButton previous;

    @FXML
    private ImageView timerImage;

    @FXML
    private Label label1;

    @FXML
    private Label label2;

    @FXML
    private Label label3;

    @FXML
    private Label label4;

    @FXML
    private Label passwordInfo;

    /**
     * Fades the hint label from full opacity to zero over seven seconds. It is built once and
     * restarted by showFadeLabel.
     */
    private FadeTransition fadeTransition;


    public void initialize() {
        email = "";
        phoneNumber = "";
        duration = 120;
        registerState = RegisterState.STATE1;
        doActions = DoActions.getInstance();
        exceptionHandling = ExceptionHandling.getInstance();
        TitleBar titleBar = TitleBar.getInstance("normal");
        titleBar.visibleLaunch(false);
        pane.setTop(titleBar);
        fadeTransition = new FadeTransition(Duration.millis(7000), invalidFormatLabel);
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.0);
    }

    @FXML
    void enterPane(MouseEvent event) {

    }

    @FXML
    void nextClick(ActionEvent event) {
        System.out.println("state: " + registerState);
        String phoneOrEmail;
        if (registerState == RegisterState.STATE1) {
            phoneOrEmail = phone_code_name.getText();
            // Only an entry made wholly of ASCII digits counts as a phone. Anything else,
            // including an empty field or a leading plus sign, takes the email path.
            isMobile = isPhoneNumber(phoneOrEmail);
            System.out.println("isMobile: " + isMobile);
            if (isMobile) {
                // A new identifier restarts the countdown at 120. Resubmitting the same one keeps
                // the seconds left, and startTimer in goToState2 resumes from that value.
                if (!phoneNumber.equals(phoneOrEmail)) {
                    synchronized (this) {
                        duration = 120;
                    }
                    if (timer != null) {
                        if (timer.isRunning()) {
                            timer.stop();
                        }
                    }
                }
                // Stored before validation, so a rejected entry still becomes the value compared
                // on the next press.
                phoneNumber = phoneOrEmail;
                if (Utilities.validatePhoneNumber(phoneNumber)) {
                    try {
                        // The request ends in an exception. SuccessException and
                        // TooManyRequestException both lead to step two, and the other outcomes
                        // keep the user on step one.
                        doActions.phoneRegister(phoneNumber);
                    } catch (InvalidFormatException e) {
                        // show the fading invalid-format label
                        showFadeLabel();
                    } catch (AlreadyExistException e) {
                        TrayNotification tray = new TrayNotification("وجود حساب کاربری", e.getMessage(), Notifications.INFORMATION);
                        tray.showAndDismiss();
                    } catch (ServerException e) {
                        exceptionHandling.serverExceptionHandling(e);
                    } catch (ConnectionException e) {
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (SuccessException e) {
                        // next page
                        goToState2();
                    } catch (TooManyRequestException e) {
                        // A code was already sent, so the user still moves on to enter it.
                        TrayNotification tray = new TrayNotification("کد تایید ارسال شده است.", "", Notifications.NOTICE);
                        tray.showAndDismiss();
                        goToState2();
                    } catch (GeneralException e) {
                        exceptionHandling.generalExceptionHandling(e);
                    }
                } else {
                    // show the fading invalid-format label
                    showFadeLabel();
                }
            } else {
                if (!email.equals(phoneOrEmail)) {
                    synchronized (this) {
                        duration = 120;
                    }
                    if (timer != null) {
                        if (timer.isRunning()) {
                            timer.stop();
                        }
                    }
                }
                email = phoneOrEmail;
                System.out.println("email valid: " + Utilities.validateEmail(email));
                if (Utilities.validateEmail(email)) {
                    try {
                        // Mirrors the phone branch with the email request and the same outcome
                        // handling.
                        doActions.emailRegister(email);
                    } catch (InvalidFormatException e) {
                        // show the fading invalid-format label
                        showFadeLabel();
                    } catch (AlreadyExistException e) {
                        TrayNotification tray = new TrayNotification("وجود حساب کاربری", e.getMessage(), Notifications.INFORMATION);
                        tray.showAndDismiss();
                    } catch (ServerException e) {
                        exceptionHandling.serverExceptionHandling(e);
                    } catch (ConnectionException e) {
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (SuccessException e) {
                        // next page
                        goToState2();
                    } catch (TooManyRequestException e) {
                        TrayNotification tray = new TrayNotification("کد تایید ارسال شده است.", "", Notifications.NOTICE);
                        tray.showAndDismiss();
                        goToState2();
                    }
                } else {
                    // show the fading invalid-format label
                    showFadeLabel();
                }
            }
        } else if (registerState == RegisterState.STATE2) {
            // The shared field now holds the code, since goToState2 cleared it and changed its
            // prompt.
            String code = phone_code_name.getText();
            System.out.println("code: " + code);
            if (isMobile) {
                try {
                    // The code is sent as typed, without local checks. A format error from the
                    // server is shown as a notice.
                    doActions.phoneCodeVerification(phoneNumber, code);
                } catch (ServerException e) {
                    exceptionHandling.serverExceptionHandling(e);
                } catch (ConnectionException e) {
                    exceptionHandling.connectionExceptionHandling(e);
                } catch (InvalidFormatException e) {
                    System.out.println("format error");
                    TrayNotification tray = new TrayNotification("فرمت اشتباه", e.getMessage(), Notifications.INFORMATION);
                    tray.showAndDismiss();
                } catch (ExpiredCodeVerificationException e) {
                    TrayNotification tray = new TrayNotification("کد منقضی", e.getMessage(), Notifications.INFORMATION);
                    tray.showAndDismiss();
                } catch (SuccessException e) {
                    // next page.
                    goToState3();
                } catch (InvalidCodeVerificationException e) {
                    TrayNotification tray = new TrayNotification("کد نامعتبر", e.getMessage(), Notifications.WARNING);
                    tray.showAndDismiss();
                } catch (GeneralException e) {
                    exceptionHandling.generalExceptionHandling(e);
                }
            } else {
                try {
                    // Same outcomes as the phone branch, checked against the stored email.
                    doActions.emailCodeVerification(email, code);
                } catch (ServerException e) {
                    exceptionHandling.serverExceptionHandling(e);
                } catch (ConnectionException e) {
                    exceptionHandling.connectionExceptionHandling(e);
                } catch (InvalidFormatException e) {
                    System.out.println("format error");
                    TrayNotification tray = new TrayNotification("فرمت اشتباه", e.getMessage(), Notifications.INFORMATION);
                    tray.showAndDismiss();
                } catch (ExpiredCodeVerificationException e) {
                    TrayNotification tray = new TrayNotification("کد منقضی", e.getMessage(), Notifications.INFORMATION);
                    tray.showAndDismiss();
                } catch (SuccessException e) {
                    // next page.
                    goToState3();
                } catch (InvalidCodeVerificationException e) {
                    TrayNotification tray = new TrayNotification("کد نامعتبر", e.getMessage(), Notifications.WARNING);
                    tray.showAndDismiss();
                } catch (GeneralException e) {
                    exceptionHandling.generalExceptionHandling(e);
                }
            }
        } else if (registerState == RegisterState.STATE3) {
            // Nothing is read or sent until the agreement box is ticked. Otherwise only a notice
            // is shown.
            if (confirmPrivacy.isSelected()) {
                String name = phone_code_name.getText();
                String family = familyNameField.getText();
                String password = passwordField.getText();
                System.out.println("name: " + name);
                System.out.println("family: " + family);
                // The password is checked locally first, and on failure no request is made.
                if (Utilities.validatePassword(password)) {
                    System.out.println("valid password");
                    HashMap<String, String> info = new HashMap<>();
                    if (isMobile) {
                        try {
                            // Unlike steps one and two, success here is a normal return. The
                            // welcome notice and goToMainPage run only when no exception is
                            // thrown.
                            info = doActions.phoneRegistrationSetPassword(name, family, password, phoneNumber);
                            TrayNotification tray = new TrayNotification("ایجاد حساب کاربری", "به زی‌تایپ خوش آمدید.", Notifications.SUCCESS);
                            tray.showAndDismiss();
                            goToMainPage();
                        } catch (ServerException e) {
                            exceptionHandling.serverExceptionHandling(e);
                        } catch (ConnectionException e) {
                            exceptionHandling.connectionExceptionHandling(e);
                        } catch (AlreadyExistException e){
                            TrayNotification tray = new TrayNotification("وجود حساب کاربری", e.getMessage(), 3000, Notifications.INFORMATION);
                            tray.showAndDismiss();
                        } catch (ExpiredCodeVerificationException e) {
                            TrayNotification tray = new TrayNotification("کد منقضی", e.getMessage(), Notifications.INFORMATION);
                            tray.showAndDismiss();
                        } catch (GeneralException e) {
                            exceptionHandling.generalExceptionHandling(e);
                        }
                    } else {
                        try {
                            info = doActions.emailRegistrationSetPassword(name, family, password, email);
                            TrayNotification tray = new TrayNotification("ایجاد حساب کاربری", "به زی‌تایپ خوش آمدید.", Notifications.SUCCESS);
                            tray.showAndDismiss();
                            goToMainPage();
                        } catch (ServerException e) {
                            exceptionHandling.serverExceptionHandling(e);
                        } catch (ConnectionException e) {
                            exceptionHandling.connectionExceptionHandling(e);
                        } catch (AlreadyExistException e){
                            TrayNotification tray = new TrayNotification("وجود حساب کاربری", e.getMessage(), 3000, Notifications.INFORMATION);
                            tray.showAndDismiss();
                        } catch (ExpiredCodeVerificationException e) {
                            TrayNotification tray = new TrayNotification("زمان منقضی", e.getMessage(), Notifications.INFORMATION);
                            tray.showAndDismiss();
                        } catch (GeneralException e) {
                            exceptionHandling.generalExceptionHandling(e);
                        }
                    }
                } else {
                    // show message
                    System.out.println("not valid password");
                    TrayNotification tray = new TrayNotification("", "رمز عبور باید بین 8 و 20 کاراکتر و شامل حروف کوچک و بزرگ لاتین و همچنین حداقل یک عدد باشد.", 4000, Notifications.INFORMATION);
                    tray.showAndDismiss();
                }
            } else {
                TrayNotification tray = new TrayNotification("توافق نامه را بزنید.", "", Notifications.NOTICE);
                tray.showAndDismiss();
            }
        }
    }

    @FXML
    void previousClick(ActionEvent event) {
        // Steps back one stage. From step one it leaves for the login screen, which also stops the
        // countdown.
        if (registerState == RegisterState.STATE1) {
            goToLogin();
        } else if (registerState == RegisterState.STATE2) {
            goToState1();
        } else if (registerState == RegisterState.STATE3) {
            goToState2();
        }
    }

    @FXML
    void ConditionsAndTermsClick(MouseEvent event) {
        webViewState = WebViewState.CONDITION_AND_TERM;
        openPrivacyConditionPopup();
    }

    @FXML
    void PrivacyAndPolicyClick(MouseEvent event) {
        webViewState = WebViewState.PRIVACY_AND_POLICY;
        openPrivacyConditionPopup();
    }

    /**
     * Loads the popup with a controller built here, which takes the root pane and the chosen
     * document. The popup is then laid over the current screen.
     */
    private void openPrivacyConditionPopup() {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/privacy-condition.fxml"));
        PrivacyAndConditionController controller = new PrivacyAndConditionController(rootAnchor, webViewState);
        fxmlLoader.setController(controller);
        try {
            // A load failure is reported to Sentry and printed, and the overlay steps below still
            // run.
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        // The dimmed backdrop takes the root's size at this moment. It is added before the popup,
        // so the popup is drawn above it.
        blackAnchor.setPrefSize(rootAnchor.getWidth(), rootAnchor.getHeight());
        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
        rootAnchor.getChildren().add(blackAnchor);
        // Centres a 400 by 480 box. With a 960 by 564 root, the popup sits at x 280 and y 42.
        anchorPane.setLayoutX(rootAnchor.getWidth() / 2 - 200);
        anchorPane.setLayoutY(rootAnchor.getHeight() / 2 - 240);
        rootAnchor.getChildren().add(anchorPane);
    }

    /**
     * Restores the step-one texts and puts the last identifier back in the field. The timer is not
     * touched, so the countdown keeps running while the user edits.
     */
    private void goToState1() {
        next.setText("دریافت کد");
        familyNameField.setVisible(false);
        passwordField.setVisible(false);
        timerImage.setVisible(false);
        timerLabel.setVisible(false);
        familyNameField.clear();
        passwordField.clear();
        registerState = RegisterState.STATE1;
        if (isMobile) {
            phone_code_name.setText(phoneNumber);
        } else {
            phone_code_name.setText(email);
        }
        previous.setText("وارد شوید");
        invalidFormatLabel.setText("فرمت ایمیل یا شماره تلفن وارد شده صحیح نمی‌باشد.");
        phone_code_name.setPromptText("ایمیل/شماره تلفن");
    }

    private void goToState2() {
        // Called first so exactly one timer decrements duration, continuing from its current
        // value.
        startTimer();
        next.setText("مرحله بعد");
        familyNameField.setVisible(false);
        passwordField.setVisible(false);
        timerImage.setVisible(true);
        timerLabel.setVisible(true);
        confirmPrivacy.setVisible(false);
        familyNameField.clear();
        passwordField.clear();
        // Clears the shared field so the code is typed into an empty box.
        phone_code_name.clear();
        registerState = RegisterState.STATE2;
        previous.setText("تصحیح نام کاربری");
        invalidFormatLabel.setText("کد تایید ارسال شده را وارد نمایید.");
        // The hint text set just above fades out over seven seconds.
        showFadeLabel();
        phone_code_name.setPromptText("کد تایید");
    }

    private void goToState3() {
        synchronized (this) {
            // Turns the seconds left into the new budget. With 45 seconds left, duration becomes
            // 255, and the still-running timer counts that down on the label.
            duration = 300 - duration;
        }
        next.setText("ثبت نام");
        familyNameField.setVisible(true);
        passwordField.setVisible(true);
        previous.setVisible(false);
        confirmPrivacy.setVisible(true);
        label1.setVisible(true);
        label2.setVisible(true);
        label3.setVisible(true);
        label4.setVisible(true);
        passwordInfo.setVisible(true);
        // Moves the controls to make room for the family name and password fields that step three
        // shows.
        AnchorPane.setTopAnchor(next, 380.0);
        AnchorPane.setTopAnchor(timerLabel, 395.0);
        AnchorPane.setTopAnchor(timerImage, 395.0);
        AnchorPane.setTopAnchor(phone_code_name, 125.0);
        AnchorPane.setTopAnchor(familyNameField, 195.0);
        registerState = RegisterState.STATE3;
        familyNameField.clear();
        passwordField.clear();
        phone_code_name.clear();
        // The shared field now takes the first name that step three reads from it.
        phone_code_name.setPromptText("نام");
        invalidFormatLabel.setText("");
    }

    /**
     * Called only after the set-password request returns. It saves the identifier as the user
     * name, then opens the main page whether or not the data load succeeds.
     */
    private void goToMainPage() {
        // The countdown of the code ends with the registration.
        if (timer != null) {
            timer.stop();
        }
        // An existing record is reused, otherwise a new one is made.
        UserData userData = UserData.get();
        if (userData == null) {
            userData = new UserData();
        }
        // Tokens are cleared and the id is set to 0 before the record is stored.
        userData.setRefresh(null);
        userData.setAccess(null);
        userData.setUserId(0L);
        if (isMobile)
            userData.setUserName(phoneNumber);
        else
            userData.setUserName(email);
        UserData.put(userData);
        // The user's lists, marks and plans are loaded before the main page opens, as the log in
        // does. On failure the user is warned and still goes on to the main page.
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                UserInfo.getInstance().initializeBasic();
                return null;
            }
        };
        task.setOnSucceeded(event -> showMainPage());
        task.setOnFailed(event -> {
            Sentry.captureException(task.getException());
            TrayNotification tray = new TrayNotification("خطا در عملیات", "عملیات به درستی انجام نشد.", Notifications.WARNING);
            tray.showAndDismiss();
            showMainPage();
        });
        Thread thread = new Thread(task);
        // As a daemon, this thread does not keep the JVM alive if the app exits mid-load.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Swaps the stage's scene for the main page, taking the stage from the field's window.
     */
    private void showMainPage() {
        System.setProperty("prism.lcdtext", "false");
        Stage stage = (Stage) phone_code_name.getScene().getWindow();
        // Appends to the icon list, so each call adds another entry.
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
        // Lets the window be resized, with a floor of 960 by 564 and no upper limit.
        ResizeHelper.addResizeListener(stage, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);
        stage.show();
    }

    /**
     * Stops the countdown, then replaces the scene with the login page in the same way as
     * showMainPage.
     */
    private void goToLogin() {
        // The countdown of a requested code ends with this screen.
        if (timer != null) {
            timer.stop();
        }
        System.setProperty("prism.lcdtext", "false");
        Stage stage = (Stage) phone_code_name.getScene().getWindow();
        stage.getIcons().add(Utilities.icon);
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

    /**
     * The countdown starts from whatever duration holds, which is 120 for a new identifier or the
     * seconds left for a repeated one.
     */
    private void startTimer() {
        // stop a previous countdown so only one timer decrements duration
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
        // A Swing timer fires every 1000 ms on the AWT event thread. The lock on this controller
        // keeps its updates of duration from interleaving with those in nextClick and goToState3.
        timer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                synchronized (RegisterController.this) {
                    // At 0 the timer keeps firing but does nothing, so the label stays at 0:00.
                    if (duration > 0) {
                        duration = duration - 1;
                        String time = getTime(duration);
                        // The text is built under the lock, and the label is updated later on the
                        // FX thread.
                        setTime(time);
                    }
                }
            }
        });
        timer.start();
    }

    private void setTime(String time) {
        // JavaFX nodes must be changed on the FX application thread, and this runs from the AWT
        // thread.
        Platform.runLater(new Runnable() {
            public void run() {
                timerLabel.setText(time);
            }
        });
    }

    /**
     * Formats seconds as minutes and two-digit seconds. For example, 125 gives min 2 and second 5,
     * which yields 2:05, and 60 gives 1:00.
     */
    private String getTime(float time) {
        String res = "";
        int min = 0;
        int second = 0;
        min = (int) (time / 60);
        time = time % 60;
        second = ((int) (time)) % 60;
        res += min;
        if (second < 10) {
            res += ":0" + second;
        } else {
            res += ":" + second;
        }
        return res;
    }

    /**
     * playFromStart resets opacity to 1 even if a fade is under way, so each call shows the full
     * seven-second fade again.
     */
    private void showFadeLabel() {
        invalidFormatLabel.setVisible(true);
        fadeTransition.playFromStart();
    }

    /**
     * A full-string match of one or more digits 0 to 9. The pattern is compiled on each call.
     */
    private boolean isPhoneNumber(String phone) {
        String regex = "[0-9]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }
}
