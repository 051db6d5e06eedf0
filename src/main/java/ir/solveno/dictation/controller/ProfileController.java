/*
 * Controller for the profile view. During FXML initialize it fills five choice combos from the
 * Education, Province and Accent tables and fixed lists. It then fetches the profile once, writes
 * it into labels and combos, and remembers each field's starting value. The avatar is downloaded
 * on a background thread with retries. On close it compares each combo with its starting value,
 * sends only the differences in one completeProfile request, and then removes this view from the
 * main window or closes its own window. Other handlers open edit dialogs over a dark layer on
 * root, upload a new avatar, or log out to the login scene.
 */
package ir.solveno.dictation.controller;

import com.google.gson.JsonObject;
import com.jfoenix.controls.JFXComboBox;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.edit.EditEmailController;
import ir.solveno.dictation.controller.edit.EditNameController;
import ir.solveno.dictation.controller.edit.EditPasswordController;
import ir.solveno.dictation.database.Accent;
import ir.solveno.dictation.database.Education;
import ir.solveno.dictation.database.Province;
import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.DownloadAvatarException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidFormatException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.exceptions.TooManyRequestException;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActionHelper;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class ProfileController {

    /**
     * Two-way map filled in initialize: each Persian gender label maps to the API value and each
     * API value maps back to its label. setLabels uses it to show a stored gender, and close uses
     * it to turn the chosen label into the value sent.
     */
    HashMap<String, String> maleFemaleHashMap = new HashMap<>();
    /**
     * Display name to id (as a string) for each education level, filled in initialize and read in
     * close to build education_level_id. If two rows share a name, the later row's id wins.
     */
    HashMap<String, String> educationHashMap = new HashMap<>();
    HashMap<String, String> provinceHashMap = new HashMap<>();
    HashMap<String, String> accentHashMap = new HashMap<>();
    /**
     * Placeholder added to a combo's items only when that field is unset on the server, so it
     * never appears for a field that already has a value. close treats it as "no choice".
     */
    public static final String NOT_SET = "ثبت نشده";
    @FXML
    private AnchorPane root;
    @FXML
    private Label birthDateLabel;
    @FXML
    private Label genderLabel;
    @FXML
    private Label nameLabel;
    @FXML
    private Label telephoneLabel;
    @FXML
    private Label emailLabel;
    @FXML
    private Label accentLabel;
    @FXML
    private Label provinceLabel;
    @FXML
    private Label educationLabel;
    @FXML
    private Circle profileImgCircle;
    @FXML
    private ImageView phoneVerify;
    @FXML
    private ImageView emailVerify;
    @FXML
    private JFXComboBox<String> birthDayDateComboBox;

    @FXML
    private JFXComboBox<String> maleFemaleComboBox;
    @FXML
    private JFXComboBox<String> educationLevelComboBox;
    @FXML
    private JFXComboBox<String> provinceComboBox;
    @FXML
    private JFXComboBox<String> accentComboBox;

    private DoActions doActions = DoActions.getInstance();
    private ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();
    /**
     * First and last name as sent with profile updates: an empty string when the server field is
     * null, replaced by setName after the name dialog saves.
     */
    private String name;
    private String family;
    /**
     * Starting values captured by setLabels; null means the field was unset or the profile could
     * not be fetched. initialGender holds the API value, while the other three hold display names
     * looked up from their ids.
     */
    private String initialGender;
    private String initialBirthday;
    private String initialEducation;
    private String initialProvince;
    private String initialAccent;
    /**
     * Replaced by a fresh Task on every download attempt, because a finished Task cannot be
     * started again.
     */
    private Task downloadTask;
    /**
     * Counts avatar retries across the controller's lifetime and is never reset.
     */
    private int tryCount = 0;
    private double mousePressedX;
    private double mousePressedY;
    /**
     * Set from the verification flags in setLabels. It decides which contact editPassword receives
     * and which of editEmail and editPhoneNumber opens a dialog.
     */
    private boolean isMobile;
    /**
     * Pointer position inside the scene at mouse press, kept so that dragging moves the window
     * without the window jumping under the cursor.
     */
    private double anchorX;
    private double anchorY;

    public void initialize() {
        ObservableList<String> birthDayYear = FXCollections.observableArrayList();
        ObservableList<String> maleOrFemale = FXCollections.observableArrayList();
        ObservableList<String> educationLevels = FXCollections.observableArrayList();
        ObservableList<String> provinces = FXCollections.observableArrayList();
        ObservableList<String> accents = FXCollections.observableArrayList();

        // Both directions live in one map; the label keys and the API keys cannot collide.
        maleFemaleHashMap.put("خانم", "female");
        maleFemaleHashMap.put("آقا", "male");
        maleFemaleHashMap.put("female", "خانم");
        maleFemaleHashMap.put("male", "آقا");

        // Each combo's drop-down shows at most six rows before it scrolls.
        maleFemaleComboBox.setVisibleRowCount(6);
        accentComboBox.setVisibleRowCount(6);
        provinceComboBox.setVisibleRowCount(6);
        educationLevelComboBox.setVisibleRowCount(6);
        birthDayDateComboBox.setVisibleRowCount(6);

        // Solar Hijri years from 1310 up to the current one
        for (int i = 1310; i <= new Date().getYear() + 1900 - 621; i++) {
            // Date.getYear() counts from 1900, so the bound is the Gregorian year minus 621. Years
            // are stored as strings so that the birthday_year text set in setLabels matches an
            // item exactly.
            birthDayYear.add(String.valueOf(i));
        }

        maleOrFemale.add("خانم");
        maleOrFemale.add("آقا");


        // Each row adds its name to the combo and records name to id, so the two stay in the same
        // order and agree.
        for (Education education : Education.getAll()) {
            educationLevels.add(education.getName());
            educationHashMap.put(education.getName(), String.valueOf(education.getId()));
        }

        for (Province province : Province.getAll()) {
            provinces.add(province.getName());
            provinceHashMap.put(province.getName(), String.valueOf(province.getId()));
        }

        for (Accent accent : Accent.getAll()) {
            accents.add(accent.getName());
            accentHashMap.put(accent.getName(), String.valueOf(accent.getId()));
        }

        // Items are set before setLabels runs, so setValue there selects an existing entry, and
        // placeholders are appended after the real entries.
        birthDayDateComboBox.setItems(birthDayYear);
        maleFemaleComboBox.setItems(maleOrFemale);
        educationLevelComboBox.setItems(educationLevels);
        provinceComboBox.setItems(provinces);
        accentComboBox.setItems(accents);

        // Makes a blocking profile request during initialize, on the thread that runs it.
        setLabels();
        // Only when this view is shown in a separate window does dragging anywhere on root move
        // that window.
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
                    // Screen position minus the pressed scene offset keeps the same point of the
                    // window under the pointer.
                    stage.setX(event.getScreenX() - anchorX);
                    stage.setY(event.getScreenY() - anchorY);
                }
            });
        }
    }

    private void setLabels() {
        // Any of the four caught exceptions is passed to the shared handler and leaves info null.
        // The early return then leaves every label at its FXML text and every combo with no value,
        // which close reads as unchanged.
        JsonObject info = null;
        try {
            info = doActions.getProfile();
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (InvalidTokenException e) {
            exceptionHandling.invalidTokenExceptionHandling(e);
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        }
        if (info == null) {
            return;
        }
        // Builds the shown name from whichever parts are non-null. For example, first "Ali" and
        // last null shows "Ali"; both non-null are joined by one space; both null show NOT_SET.
        if (info.get("first_name").isJsonNull() && !info.get("last_name").isJsonNull()) {
            nameLabel.setText(info.get("last_name").getAsString());
        } else if (info.get("last_name").isJsonNull() && !info.get("first_name").isJsonNull()) {
            nameLabel.setText(info.get("first_name").getAsString());
        } else if ((!info.get("first_name").isJsonNull()) && (!info.get("last_name").isJsonNull())) {
            nameLabel.setText(info.get("first_name").getAsString() + " " + info.get("last_name").getAsString());
        } else {
            nameLabel.setText(NOT_SET);
        }
        name = info.get("first_name").isJsonNull() ? "" : info.get("first_name").getAsString();
        family = info.get("last_name").isJsonNull() ? "" : info.get("last_name").getAsString();
        if (info.get("mobile_number").isJsonNull()) {
            telephoneLabel.setText(NOT_SET);
        } else {
            telephoneLabel.setText(info.get("mobile_number").getAsString());
        }
        if (info.get("email").isJsonNull()) {
            emailLabel.setText(NOT_SET);
        } else {
            emailLabel.setText(info.get("email").getAsString());
        }
        // A birthday counts as unset when it is JSON null, "0", or only spaces. For example, " "
        // becomes "" after the spaces are removed and shows the placeholder, leaving
        // initialBirthday null.
        if (info.get("birthday_year").isJsonNull() || info.get("birthday_year").getAsString().equals("0") || info.get("birthday_year").getAsString().replace(" ", "").equals("")) {
            birthDayDateComboBox.getItems().add(NOT_SET);
            birthDayDateComboBox.setValue(NOT_SET);
        } else {
            initialBirthday = info.get("birthday_year").getAsString();
            birthDayDateComboBox.setValue(initialBirthday);
        }
        if (info.get("gender").isJsonNull() || info.get("gender").getAsString().replace(" ", "").equals("")) {
            maleFemaleComboBox.getItems().add(NOT_SET);
            maleFemaleComboBox.setValue(NOT_SET);
        } else {
            initialGender = info.get("gender").getAsString();
            // Stores the raw API value but shows its label, for example "female" shows "خانم".
            maleFemaleComboBox.setValue(maleFemaleHashMap.get(initialGender));
        }
        if (info.get("province").isJsonNull()) {
            provinceComboBox.getItems().add(NOT_SET);
            provinceComboBox.setValue(NOT_SET);
        } else {
            // The server sends an id, which is parsed as a long and turned into the display name
            // that the combo items use.
            initialProvince = Province.get(Long.parseLong(info.get("province").getAsString())).getName();
            provinceComboBox.setValue(initialProvince);
        }
        if (info.get("education_level").isJsonNull()) {
            educationLevelComboBox.getItems().add(NOT_SET);
            educationLevelComboBox.setValue(NOT_SET);
        } else {
            initialEducation = Education.get(Long.parseLong(info.get("education_level").getAsString())).getName();
            educationLevelComboBox.setValue(initialEducation);
        }
        if (info.get("accent").isJsonNull()) {
            accentComboBox.getItems().add(NOT_SET);
            accentComboBox.setValue(NOT_SET);
        } else {
            initialAccent = Accent.get(Long.parseLong(info.get("accent").getAsString())).getName();
            accentComboBox.setValue(initialAccent);
        }
        // When both flags are true, the email check runs second and leaves isMobile false. When
        // neither is true, it stays at its default of false.
        if (info.get("is_mobile_verified").getAsBoolean()) {
            isMobile = true;
            phoneVerify.setImage(new Image(getClass().getResourceAsStream("/icons/check.png")));
        }
        if (info.get("is_email_verified").getAsBoolean()) {
            isMobile = false;
            emailVerify.setImage(new Image(getClass().getResourceAsStream("/icons/check.png")));
        }
        // The default icon is set in both branches, so the circle shows it while the remote avatar
        // downloads or if every download attempt fails.
        if (info.get("avatar").getAsString().isEmpty()) {
            Image im = new Image(getClass().getResourceAsStream("/icons/account_circle_yellow.png"));
            profileImgCircle.setFill(new ImagePattern(im));
        } else {
            Image im = new Image(getClass().getResourceAsStream("/icons/account_circle_yellow.png"));
            profileImgCircle.setFill(new ImagePattern(im));
            String path = (info.get("avatar").getAsString());
            setProfilePhoto(path);
        }

    }

    /**
     * Each call builds a new task, so a retry from the failure handler restarts the download from
     * scratch.
     */
    private void setProfilePhoto(String path) {
        createDownloadTask(path);
        runTask(downloadTask);
    }

    private void createDownloadTask(String path) {
        downloadTask = new Task() {
            @Override
            protected Object call() throws Exception {
                // Runs off the FX thread, so the image is applied through Platform.runLater. Any
                // exception thrown here moves the task to the failed state.
                Image image = DoActionHelper.getInstance().downloadAvatar(path);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        profileImgCircle.setFill(new ImagePattern(image));
                    }
                });
                return null;
            }
        };
        // Task state handlers are called on the FX application thread, so the 50 ms pause below
        // also holds that thread. Because tryCount is shared, there are at most
        // UserInfo.tryMaxCount retries in total. After that, only a DownloadAvatarException is
        // sent to Sentry, and the default icon stays.
        downloadTask.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("try : " + tryCount);
                if (tryCount < UserInfo.tryMaxCount) {
                    tryCount++;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setProfilePhoto(path);
                } else {
                    Sentry.captureException(new DownloadAvatarException());
                }
            }
        });
    }

    private void runTask(Task task) {
        // A daemon thread does not keep the JVM alive if the application exits mid-download.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    @FXML
    void close(ActionEvent event) {
        // The task reads the combo values and both name fields when it runs. first_name and
        // last_name are always included, but the request is only sent if flag becomes true.
        Task task = new Task() {
            @Override
            protected Object call() {
                // One-element arrays hold the chosen labels so the debug print after the checks
                // can show them. Each stays null when its field was not changed.
                final String[] gender = {null};
                final String[] birthday = {null};
                final String[] education = {null};
                final String[] province = {null};
                final String[] accent = {null};
                boolean flag = false;
                HashMap<String, String> info = new HashMap<>();
                info.put("first_name", name);
                info.put("last_name", family);
                // Each field has two checks. A previously set field is sent when its value differs
                // from the initial one. A previously unset field is sent when anything other than
                // the placeholder is chosen; a combo left empty (the profile could not be fetched)
                // counts as unchanged.
                if (initialBirthday != null && !(initialBirthday.equals(birthDayDateComboBox.getValue()))) {
                    System.out.println("change1");
                    birthday[0] = birthDayDateComboBox.getValue();
                    info.put("birthday_year", birthday[0]);
                    flag = true;
                }
                if (initialBirthday == null && birthDayDateComboBox.getValue() != null && !(birthDayDateComboBox.getValue().equals(ProfileController.NOT_SET))) {
                    System.out.println("change1");
                    birthday[0] = birthDayDateComboBox.getValue();
                    info.put("birthday_year", birthday[0]);
                    flag = true;
                }
                // Gender is compared by label, and the label is sent back as its API value. For
                // example, starting from "male" and choosing "خانم" sends gender=female.
                if (initialGender != null && !(maleFemaleHashMap.get(initialGender).equals(maleFemaleComboBox.getValue()))) {
                    System.out.println("change2");
                    gender[0] = maleFemaleComboBox.getValue();
                    info.put("gender", maleFemaleHashMap.get(gender[0]));
                    flag = true;
                }
                if (initialGender == null && maleFemaleComboBox.getValue() != null && !(maleFemaleComboBox.getValue().equals(ProfileController.NOT_SET))) {
                    System.out.println("change2");
                    gender[0] = maleFemaleComboBox.getValue();
                    info.put("gender", maleFemaleHashMap.get(gender[0]));
                    flag = true;
                }
                // Education, province and accent are sent as ids looked up by display name, under
                // keys ending in _id, unlike the keys read in setLabels. For example, picking a
                // province whose row has id 8 sends province_id="8".
                if (initialEducation != null && !(initialEducation.equals(educationLevelComboBox.getValue()))) {
                    System.out.println("change3");
                    education[0] = educationLevelComboBox.getValue();
                    info.put("education_level_id", String.valueOf(educationHashMap.get(education[0])));
                    flag = true;
                }
                if (initialEducation == null && educationLevelComboBox.getValue() != null && !(educationLevelComboBox.getValue().equals(ProfileController.NOT_SET))) {
                    System.out.println("change3");
                    education[0] = educationLevelComboBox.getValue();
                    info.put("education_level_id", String.valueOf(educationHashMap.get(education[0])));
                    flag = true;
                }
                if (initialProvince != null && !(initialProvince.equals(provinceComboBox.getValue()))) {
                    System.out.println("change4");
                    province[0] = provinceComboBox.getValue();
                    info.put("province_id", String.valueOf(provinceHashMap.get(province[0])));
                    flag = true;
                }
                if (initialProvince == null && provinceComboBox.getValue() != null && !(provinceComboBox.getValue().equals(ProfileController.NOT_SET))) {
                    System.out.println("change4");
                    province[0] = provinceComboBox.getValue();
                    info.put("province_id", String.valueOf(provinceHashMap.get(province[0])));
                    flag = true;
                }
                if (initialAccent != null && !(initialAccent.equals(accentComboBox.getValue()))) {
                    System.out.println("change5");
                    accent[0] = accentComboBox.getValue();
                    info.put("accent_id", String.valueOf(accentHashMap.get(accent[0])));
                    flag = true;
                }
                if (initialAccent == null && accentComboBox.getValue() != null && !(accentComboBox.getValue().equals(ProfileController.NOT_SET))) {
                    System.out.println("change5");
                    accent[0] = accentComboBox.getValue();
                    info.put("accent_id", String.valueOf(accentHashMap.get(accent[0])));
                    flag = true;
                }
                // When nothing changed, no request is made and the view still closes below.
                if (flag) {
                    System.out.println("accent id: " + accentHashMap.get(accent[0]));
                    System.out.println(maleFemaleHashMap.get(gender[0]) + "   " + String.valueOf(educationHashMap.get(education[0])) + " " + String.valueOf(provinceHashMap.get(province[0])) + " " + String.valueOf(accentHashMap.get(accent[0])));
                    try {
                        // Each failure is reported without retrying. The three tray helpers post
                        // to the FX thread themselves, so they can be called from here.
                        doActions.completeProfile(info);
                    } catch (ConnectionException e) {
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (InvalidTokenException e) {
                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (GeneralException e) {
                        exceptionHandling.generalExceptionHandling(e);
                    } catch (InvalidFormatException e) {
                        showInvalidFormat(e);
                    } catch (AlreadyExistException e) {
                        showAlreadyExist(e);
                    }catch (TooManyRequestException e){
                        showTooManyRequest(e);
                    }catch (ServerException e){
                        exceptionHandling.serverExceptionHandling(e);
                    }
                }
                return null;
            }
        };
        // The save is started before the view is removed or closed, and the code does not wait for
        // it to finish.
        Utilities.runATask(task);
        if(!ToolbarWithSettingController.isInToolBar){

            // The removal is queued on the FX thread from a short daemon thread, so it runs after
            // this handler returns. It removes root first and then whatever child is last in the
            // main pane after that.
            Thread thread = new Thread(() -> Platform.runLater(() -> {
                AnchorPane mainRoot = (AnchorPane) nameLabel.getScene().getRoot();
                mainRoot.getChildren().remove(root);
                mainRoot.getChildren().remove(mainRoot.getChildren().size()-1);
            }));
            thread.setDaemon(true);
            thread.start();
        }
        else{
            // In the separate-window case, closing the stage is all that is needed to dismiss the
            // view.
            Stage stage = (Stage) root.getScene().getWindow();
            stage.close();
        }

    }

    @FXML
    void editPassword(ActionEvent event) {
        // Only one contact is passed: the phone text when isMobile is true, otherwise the email
        // text. The other stays an empty string.
        String phoneNumber = "";
        String email = "";
        if (isMobile) {
            phoneNumber = telephoneLabel.getText();
        } else {
            email = emailLabel.getText();
        }
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/edit-password.fxml"));
        // The controller is given root before loading, so the FXML must not declare its own
        // controller.
        EditPasswordController controller = new EditPasswordController(root, isMobile, phoneNumber, email);
        fxmlLoader.setController(controller);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        // A black layer at 0.8 opacity covers root at its current size and is added before the
        // dialog so the dialog sits on top. Both stay children of root after this method returns.
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(root.getWidth(), root.getHeight());
        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
        root.getChildren().add(blackAnchor);
        // The offsets center a dialog about 300 by 400 pixels in root.
        anchorPane.setLayoutX((root.getWidth() / 2.0) - 150);
        anchorPane.setLayoutY((root.getHeight() / 2.0) - 200);
        root.getChildren().add(anchorPane);
    }

    @FXML
    void addAvatar(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save As");
        // A new, never-shown, always-on-top stage is used as the owner of the file dialog.
        Stage stage = new Stage();
        stage.setResizable(false);
        stage.setAlwaysOnTop(true);
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Image Files", "*.png", "*.jpg", "*.jpeg", "*.gif"));
        File file = fileChooser.showOpenDialog(stage);
        // Cancelling the chooser returns null and changes nothing.
        if (file == null) {
            return;
        }
        // The local file is loaded before upload so the circle can show it at once on success.
        Image image = new Image(file.toURI().toString());
        try {
            System.out.println("do actions");
            System.out.println("name: " + name + " " + family);
            // Runs on the calling FX thread. A successful upload is signalled by SuccessException,
            // and only that path updates the circle; every other outcome leaves the old image.
            doActions.updateProfileAvatar(name, family, file);
        } catch (SuccessException e) {
            System.out.println("change avatar success");
            profileImgCircle.setFill(new ImagePattern(image));
        } catch (InvalidTokenException e) {
            exceptionHandling.invalidTokenExceptionHandling(e);
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        }
    }

    @FXML
    void leaveAccount(ActionEvent event) {
        // The property is set before the login scene is loaded.
        System.setProperty("prism.lcdtext", "false");
        // Logs out before the login scene is built, then reuses the same window for it.
        UserInfo.getInstance().logout();
        Stage stage = (Stage) (accentLabel.getScene().getWindow());
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/login.fxml"));
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        // This local root shadows the field and holds the login view.
        Parent root = fxmlLoader.getRoot();
        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.setResizable(true);
        // Passes 960 by 564 and unbounded maximums to ResizeHelper for the login window.
        ResizeHelper.addResizeListener(stage, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);
        stage.show();
    }

    /**
     * Keeps the name saved in the edit-name dialog for the later profile requests.
     */
    public void setName(String name, String family) {
        // These values are used as first_name and last_name by close and by addAvatar.
        this.name = name;
        this.family = family;
    }

    @FXML
    void editName(MouseEvent event) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/edit-name.fxml"));
        // Passing this lets the dialog call setName, and nameLabel lets it update the shown name.
        EditNameController editNameController = new EditNameController(root, nameLabel, name, family, this);
        fxmlLoader.setController(editNameController);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        AnchorPane anchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(root.getWidth(), root.getHeight());
        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
        root.getChildren().add(blackAnchor);
        // The offsets center a dialog about 350 by 154 pixels in root. The same values are used by
        // both contact dialogs below.
        anchorPane.setLayoutX((root.getWidth() / 2.0) - 175);
        anchorPane.setLayoutY((root.getHeight() / 2.0) - 77);
        root.getChildren().add(anchorPane);
    }

    @FXML
    void editPhoneNumber(MouseEvent event) {
        // Opens the contact dialog with false only when isMobile is false; when the phone was the
        // verified contact, clicking does nothing.
        if (!isMobile) {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(Main.class.getResource("/fxml/edit-email.fxml"));
            EditEmailController controller = new EditEmailController(root, false, emailLabel, telephoneLabel, name, family);
            fxmlLoader.setController(controller);
            try {
                fxmlLoader.load();
            } catch (IOException e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
            AnchorPane anchorPane = fxmlLoader.getRoot();
            AnchorPane blackAnchor = new AnchorPane();
            blackAnchor.setPrefSize(root.getWidth(), root.getHeight());
            blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
            root.getChildren().add(blackAnchor);
            anchorPane.setLayoutX((root.getWidth() / 2.0) - 175);
            anchorPane.setLayoutY((root.getHeight() / 2.0) - 77);
            root.getChildren().add(anchorPane);
        }
    }

    @FXML
    void editEmail(MouseEvent event) {
        // Mirror of editPhoneNumber: the dialog opens with true only when isMobile is true.
        if (isMobile) {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(Main.class.getResource("/fxml/edit-email.fxml"));
            EditEmailController controller = new EditEmailController(root, true, emailLabel, telephoneLabel, name, family);
            fxmlLoader.setController(controller);
            try {
                fxmlLoader.load();
            } catch (IOException e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
            AnchorPane anchorPane = fxmlLoader.getRoot();
            AnchorPane blackAnchor = new AnchorPane();
            blackAnchor.setPrefSize(root.getWidth(), root.getHeight());
            blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
            root.getChildren().add(blackAnchor);
            anchorPane.setLayoutX((root.getWidth() / 2.0) - 175);
            anchorPane.setLayoutY((root.getHeight() / 2.0) - 77);
            root.getChildren().add(anchorPane);
        }
    }

    /**
     * Shown through Platform.runLater because close calls this from its task. Each helper puts the
     * exception message in an information-style notification.
     */
    private void showInvalidFormat(InvalidFormatException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("فرمت اشتباه", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
            }
        });
    }

    private void showAlreadyExist(AlreadyExistException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("وجود ایمیل", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
            }
        });
    }

    private void showTooManyRequest(TooManyRequestException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("درخواست زیاد", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
            }
        });
    }

}
