/*
 * Shows a picker of speech languages built from every speech model, with one radio button per
 * distinct getLanguage_fa value in a right-to-left VBox inside the scroll pane. lanLanFaHashMap
 * and lanFaLanHashMap translate between a model's getLanguage code and the button text. Picking a
 * language stores its code in "grpc.language_code". If the stored model does not belong to that
 * language, it also switches "grpc.model_name" to a model that does. Both the language and model
 * labels on SettingFormController are updated, and exit removes the last two children of the
 * constructor's pane.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXRadioButton;

import ir.solveno.dictation.database.SpeechModel;
import ir.solveno.dictation.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.NodeOrientation;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class LanguageSpeechController {
    private HashMap<Toggle, String> toggleStringHashMap;
    private HashMap<String, Toggle> stringToggleHashMap;
    /**
     * Language code to button text, with lanFaLanHashMap as its reverse. Entries exist only for
     * the first model seen with each button text, so a second code sharing that text is not
     * mapped.
     */
    private HashMap<String, String> lanLanFaHashMap;
    private HashMap<String, String> lanFaLanHashMap;
    @FXML
    private AnchorPane rootAnchor;
    @FXML
    private ScrollPane langScrollPane;
    private VBox vbox;
    private AnchorPane root;
    private List<SpeechModel> speechModels;
    private ArrayList<String> languages;
    private ArrayList<String> descriptions;
    private ToggleGroup toggleGroup;
    private Settings settings = Settings.getInstance();

    public LanguageSpeechController(AnchorPane root) {
        this.root = root;
    }

    public void initialize() {
        // Unlike the model picker, every model is loaded regardless of language, and the same list
        // is scanned again in changed.
        speechModels = SpeechModel.getAll();
        languages = new ArrayList<>();
        descriptions = new ArrayList<>();
        toggleStringHashMap = new HashMap<>();
        stringToggleHashMap = new HashMap<>();
        lanFaLanHashMap = new HashMap<>();
        lanLanFaHashMap = new HashMap<>();
        // Dedup uses getLanguage_fa. Three models in two languages give two buttons, and each
        // button keeps the code of the first model that showed its text.
        for (int i = 0; i < speechModels.size(); i++) {
            if (!contain(languages, speechModels.get(i).getLanguage_fa())) {
                languages.add(speechModels.get(i).getLanguage_fa());
                descriptions.add(speechModels.get(i).getDescription());
                lanLanFaHashMap.put(speechModels.get(i).getLanguage(), speechModels.get(i).getLanguage_fa());
                lanFaLanHashMap.put(speechModels.get(i).getLanguage_fa(), speechModels.get(i).getLanguage());
            }
        }
        toggleGroup = new ToggleGroup();
        vbox = new VBox();
        for (int i = 0; i < languages.size(); i++) {
            String language = languages.get(i);
            System.out.println(language);
            JFXRadioButton radioButton = new JFXRadioButton();
            radioButton.setText(language);
            radioButton.setToggleGroup(toggleGroup);
            setRadioButtonStyle(radioButton);
            vbox.getChildren().add(radioButton);
        }
        for (Toggle toggle : toggleGroup.getToggles()) {
            toggleStringHashMap.put(toggle, ((JFXRadioButton) toggle).getText());
            stringToggleHashMap.put(((JFXRadioButton) toggle).getText(), toggle);
        }
        setStyle();
        vbox.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        langScrollPane.setContent(vbox);
        // The listener is registered before the stored language is selected, so opening the panel
        // runs changed once. That pass can reset the stored model when it is not one of that
        // language's models.
        toggleGroup.selectedToggleProperty().addListener(this::changed);
        setCorrectToggle();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The height is read in a queued run because the new VBox has no laid-out height
                // yet; 35 pixels are added around the list.
                rootAnchor.setPrefHeight(vbox.getHeight() + 35);
            }
        });
    }

    private void enableCorrectToggle() {
        List<SpeechModel> speechModels = SpeechModel.getAllWithModel(settings.getStringProperty("grpc.model_name"));
        for (SpeechModel speechModel : speechModels) {
            if (lanLanFaHashMap.get(speechModel.getLanguage()) != null)
                ((JFXRadioButton) stringToggleHashMap.get(lanLanFaHashMap.get(speechModel.getLanguage()))).setDisable(false);

        }
    }

    private void setCorrectToggle() {
        // Maps stored code to button text to toggle. An unknown code gives null at both steps, and
        // selectToggle(null) leaves no button selected.
        toggleGroup.selectToggle(stringToggleHashMap.get(lanLanFaHashMap.get(settings.getStringProperty("grpc.language_code"))));
    }

    /**
     * A linear equals scan over the kept button texts; the first occurrence decides, later
     * duplicates are skipped.
     */
    private boolean contain(ArrayList<String> languages, String language) {
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).equals(language)) {
                return true;
            }
        }
        return false;
    }

    @FXML
    void exit(ActionEvent event) {
        // Assumes the panel's nodes are the last two children of root; whatever was added last is
        // what gets removed.
        root.getChildren().remove(root.getChildren().size() - 1);
        root.getChildren().remove(root.getChildren().size() - 1);
    }


    private void setRadioButtonStyle(JFXRadioButton radioButton) {
        radioButton.setStyle("-fx-padding: 0");
        radioButton.setTextFill(Paint.valueOf("#fafafa"));
        radioButton.setFont(Font.font("IranSans", FontWeight.BOLD, 14));
        radioButton.setSelectedColor(Color.valueOf("#ffffff"));
        radioButton.setUnSelectedColor(Color.valueOf("#ffffff"));

    }

    private void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
        settings.setProperty("grpc.language_code", lanFaLanHashMap.get(((JFXRadioButton) newValue).getText()));
        boolean flag = false;
        SpeechModel selectedSpeech = null;
        // Every model whose getLanguage_fa matches the chosen text is checked. selectedSpeech ends
        // as the last match in list order, and flag is set if the stored model name equals any
        // match.
        for (SpeechModel speechModel : speechModels) {
            if (speechModel.getLanguage_fa().equals(((JFXRadioButton) newValue).getText())) {
                selectedSpeech = speechModel;
                if (settings.getStringProperty("grpc.model_name").equals(speechModel.getName())) {
                    flag = true;
                }
            }
        }
        // Example: the chosen language has models M1 then M2 and the stored model is M3 from
        // another language, so flag stays false and M2 becomes the model. If the stored model were
        // M1, nothing here changes.
        if (!flag && selectedSpeech != null) {
            settings.setProperty("grpc.model_name", selectedSpeech.getName());
            SettingFormController.modelLabelStatic.setText(selectedSpeech.getLabel());
        }
        // The language label is updated on every selection, even when the model is kept.
        SettingFormController.langLabelStatic.setText(((JFXRadioButton) newValue).getText());
        System.out.println(newValue.toString());
    }

    private void setStyle() {
        vbox.setStyle("-fx-background-color: #292929;-fx-padding: 12");
        vbox.setSpacing(6);
        vbox.setPrefWidth(VBox.USE_COMPUTED_SIZE);
        vbox.setPrefHeight(VBox.USE_COMPUTED_SIZE);
    }
}
