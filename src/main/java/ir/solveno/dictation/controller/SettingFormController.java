/*
 * Backs the settings form: it mirrors processing and recorder options held in the Settings
 * singleton into check boxes and a spinner, and writes each change straight back. It also shows
 * the current language, model and date separator as read-only labels. Those labels are bound to
 * three public static labels, so code outside this controller can change the displayed text. Each
 * of the three click handlers loads another FXML dialog, dims the host pane with a translucent
 * layer and places the dialog on top. The mode string passed in decides where dialogs are placed
 * and whether the idle-time spinner accepts typed input.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXCheckBox;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.database.SpeechModel;
import ir.solveno.dictation.utils.Settings;

import java.io.IOException;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.AnchorPane;

public class SettingFormController {

    @FXML
    private JFXCheckBox punctuationCheckBox;

    @FXML
    private JFXCheckBox numbersCheckBox;

    @FXML
    private JFXCheckBox dateTimeCheckBox;

    @FXML
    private JFXCheckBox phoneNumbersCheckBox;
    @FXML
    private Label langLabel;
    @FXML
    private Label modelLabel;
    @FXML
    private Label dateSeparatorLabel;
    @FXML
    private Spinner<Integer> idleTimeSpinner;
    @FXML
    private JFXCheckBox typeInWordApp;

    /**
     * Public and static so any code can set their text, and the bound labels on screen follow it.
     * Each initialize replaces all three, so a form loaded earlier keeps following the labels it
     * was bound to.
     */
    public static Label langLabelStatic;
    public static Label modelLabelStatic;
    public static Label dateSeparatorStatic;
    /**
     * Only "normal" gives an editable spinner and dialogs at x 172; any other value, such as
     * "toolbar", gives a read-only spinner and dialogs at x 3.
     */
    String mode;

    Settings settings = Settings.getInstance();
    /**
     * Pane that the click handlers add the dim layer and the dialogs to; the caller chooses it,
     * for example the settings window pane or the toolbar root.
     */
    AnchorPane mainAnchorPane;

    public SettingFormController(AnchorPane mainAnchorPane, String mode) {
        this.mainAnchorPane = mainAnchorPane;
        this.mode = mode;
    }

    public void initialize() {
        langLabelStatic = new Label();
        modelLabelStatic = new Label();
        dateSeparatorStatic = new Label();

        // Listeners are registered before the controls are filled from Settings, so any stored
        // value that differs from a control's current value fires its listener once and writes
        // that same value back.
        punctuationCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            settings.setProperty("process.apply_punctuation", newValue.toString());
        });

        numbersCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            settings.setProperty("process.apply_numbers", newValue.toString());
        });

        dateTimeCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            settings.setProperty("process.apply_datetime", newValue.toString());
        });

        phoneNumbersCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            settings.setProperty("process.apply_phone_numbers", newValue.toString());
        });
        idleTimeSpinner.valueProperty().addListener((observable, oldValue, newValue) -> {
            settings.setProperty("recorder.idle_time", newValue.toString());
        });
        typeInWordApp.selectedProperty().addListener((observable, oldValue, newValue) -> {
            settings.setProperty("process.type_to_word", newValue.toString());
        });

        punctuationCheckBox.setSelected(settings.getBooleanProperty("process.apply_punctuation"));
        numbersCheckBox.setSelected(settings.getBooleanProperty("process.apply_numbers"));
        dateTimeCheckBox.setSelected(settings.getBooleanProperty("process.apply_datetime"));
        phoneNumbersCheckBox.setSelected(settings.getBooleanProperty("process.apply_phone_numbers"));
        idleTimeSpinner.getValueFactory().setValue(settings.getIntegerProperty("recorder.idle_time"));
        typeInWordApp.setSelected(settings.getBooleanProperty("process.type_to_word"));

        // With editing off the user cannot type a value, but the spinner arrows still change it.
        if (!mode.equals("normal")) {
            idleTimeSpinner.setEditable(false);
        }

        String lang = settings.getStringProperty("grpc.language_code");
        String model = settings.getStringProperty("grpc.model_name");
        // Binding makes the visible labels read-only mirrors: calling setText on them directly
        // would throw, so updates go through the static labels.
        modelLabel.textProperty().bind(modelLabelStatic.textProperty());
        langLabel.textProperty().bind(langLabelStatic.textProperty());
        dateSeparatorLabel.textProperty().bind(dateSeparatorStatic.textProperty());

        // The model whose language equals grpc.language_code supplies the language text, and the
        // one whose name equals grpc.model_name supplies the model text. If several match, the
        // last one wins; if none match, the label keeps no text.
        List<SpeechModel> speechModelList = SpeechModel.getAll();
        for (SpeechModel speechModel : speechModelList) {
            if (speechModel.getLanguage().equals(lang)) {
                SettingFormController.langLabelStatic.setText(speechModel.getLanguage_fa());
            }
            if (speechModel.getName().equals(model)) {
                SettingFormController.modelLabelStatic.setText(speechModel.getLabel());
            }
        }

        SettingFormController.dateSeparatorStatic.setText(settings.getStringProperty("process.date_separator"));


    }


    /**
     * Opens the language dialog. The dim layer is sized from mainAnchorPane's width and height at
     * click time and is added before the dialog, so the dialog sits above it. This class removes
     * neither node.
     */
    @FXML
    void langClick(ActionEvent event) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/language-speech.fxml"));
        LanguageSpeechController languageSpeechController = new LanguageSpeechController(mainAnchorPane);
        fxmlLoader.setController(languageSpeechController);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        AnchorPane anchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        System.out.println("height and width: " + mainAnchorPane.getHeight() + " , " + mainAnchorPane.getWidth());
        blackAnchor.setPrefSize(mainAnchorPane.getWidth(), mainAnchorPane.getHeight());
        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8);-fx-background-radius: 10px;");
        mainAnchorPane.getChildren().add(blackAnchor);

        // Example: in normal mode the dialog's top-left corner lands at (172, 200) in
        // mainAnchorPane; in any other mode it lands at (3, 200).
        if (mode.equals("normal")) {
            anchorPane.setLayoutX(172);
        } else {
            anchorPane.setLayoutX(3);
        }
        anchorPane.setLayoutY(200);
        mainAnchorPane.getChildren().add(anchorPane);
    }

    /**
     * Same sequence as langClick, for the model dialog; LanguageModelController also receives
     * mainAnchorPane.
     */
    @FXML
    void modelClick(ActionEvent event) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/language-model.fxml"));
        LanguageModelController languageModelController = new LanguageModelController(mainAnchorPane);
        fxmlLoader.setController(languageModelController);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        AnchorPane anchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(mainAnchorPane.getWidth(), mainAnchorPane.getHeight());
        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8);-fx-background-radius: 10px;");
        mainAnchorPane.getChildren().add(blackAnchor);

        if (mode.equals("normal")) {
            anchorPane.setLayoutX(172);
        } else {
            anchorPane.setLayoutX(3);
        }
        anchorPane.setLayoutY(200);
        mainAnchorPane.getChildren().add(anchorPane);
    }

    /**
     * Same sequence again, for the date separator dialog.
     */
    @FXML
    void dateSeparatorClick(ActionEvent event) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/date-separator.fxml"));
        DateSeparatorController dateSeparatorController = new DateSeparatorController(mainAnchorPane);
        fxmlLoader.setController(dateSeparatorController);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        AnchorPane anchorPane = fxmlLoader.getRoot();
        AnchorPane blackAnchor = new AnchorPane();
        blackAnchor.setPrefSize(mainAnchorPane.getWidth(), mainAnchorPane.getHeight());
        blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8);-fx-background-radius: 10px;");
        mainAnchorPane.getChildren().add(blackAnchor);

        if (mode.equals("normal")) {
            anchorPane.setLayoutX(172);
        } else {
            anchorPane.setLayoutX(3);
        }
        anchorPane.setLayoutY(200);
        mainAnchorPane.getChildren().add(anchorPane);
    }

}
