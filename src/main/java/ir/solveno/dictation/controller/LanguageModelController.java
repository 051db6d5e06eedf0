/*
 * Shows a picker of speech models for the language code currently stored in settings. initialize
 * loads the models, keeps one entry per label, and builds one styled radio button with a
 * description tooltip for each label in a right-to-left VBox inside the scroll pane. Four maps
 * link button text (the label), toggles and model names. Picking a button writes the matching
 * model name to "grpc.model_name" and copies the label into SettingFormController's static model
 * label. exit closes the panel by removing the last two children of the pane given to the
 * constructor.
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
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.util.Duration;

public class LanguageModelController {
    private HashMap<Toggle, String> toggleStringHashMap;
    /**
     * Keyed by button text, which is the model label; toggleStringHashMap holds the same pairs the
     * other way round.
     */
    private HashMap<String, Toggle> stringToggleHashMap;
    /**
     * Model name to label, with labelNameHashMap as its reverse; both are filled only for the
     * first model of each label.
     */
    private HashMap<String, String> nameLabelHashMap;
    private HashMap<String, String> labelNameHashMap;
    @FXML
    private AnchorPane rootAnchor;
    @FXML
    private ScrollPane modelScrollPane;
    private VBox vbox;
    private AnchorPane root;
    private List<SpeechModel> speechModels;
    private ArrayList<String> models;
    private ArrayList<String> descriptions;
    private ToggleGroup toggleGroup;
    private Settings settings = Settings.getInstance();

    public LanguageModelController(AnchorPane root) {
        this.root = root;
    }

    public void initialize() {
        // The list reflects the language code stored at the moment initialize runs.
        speechModels = SpeechModel.getAllWithLang(settings.getStringProperty("grpc.language_code"));
        models = new ArrayList<>();
        descriptions = new ArrayList<>();
        toggleStringHashMap = new HashMap<>();
        stringToggleHashMap = new HashMap<>();
        nameLabelHashMap = new HashMap<>();
        labelNameHashMap = new HashMap<>();
        // The first model with a given label wins: for models A and B both labelled X, one X entry
        // is kept, labelNameHashMap maps X to A, and B's name has no entry in nameLabelHashMap.
        for (int i = 0; i < speechModels.size(); i++) {
            if (!contain(models, speechModels.get(i).getLabel())) {
                models.add(speechModels.get(i).getLabel());
                descriptions.add(speechModels.get(i).getDescription());
                nameLabelHashMap.put(speechModels.get(i).getName(), speechModels.get(i).getLabel());
                labelNameHashMap.put(speechModels.get(i).getLabel(), speechModels.get(i).getName());
            }
        }
        toggleGroup = new ToggleGroup();
        vbox = new VBox();
        // descriptions was filled in step with models, so index i gives each button the
        // description of the model that won its label.
        for (int i = 0; i < models.size(); i++) {
            String model = models.get(i);
            System.out.println(model);
            JFXRadioButton radioButton = new JFXRadioButton();
            radioButton.setText(model);
            radioButton.setToggleGroup(toggleGroup);
            setRadioButtonStyle(radioButton);
            vbox.getChildren().add(radioButton);
            Tooltip tooltip = new Tooltip(descriptions.get(i));
            // The tooltip appears after half a second, stays up to five seconds, and wraps at 600
            // pixels.
            tooltip.setShowDelay(Duration.millis(500));
            tooltip.setFont(Font.font("Vazir", FontWeight.BOLD, 12));
            tooltip.setHideDelay(Duration.millis(5000));
            tooltip.setPrefHeight(90);
            tooltip.setWrapText(true);
            tooltip.setPrefWidth(600);
            radioButton.setTooltip(tooltip);
        }
        for (Toggle toggle : toggleGroup.getToggles()) {
            toggleStringHashMap.put(toggle, ((JFXRadioButton) toggle).getText());
            stringToggleHashMap.put(((JFXRadioButton) toggle).getText(), toggle);
        }
        setStyle();
        // Right-to-left layout puts each radio circle to the right of its text.
        vbox.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        modelScrollPane.setContent(vbox);
        // The listener is attached before setCorrectToggle, so the initial selection also runs
        // changed and rewrites the stored model name and the settings label with the same values.
        toggleGroup.selectedToggleProperty().addListener(this::changed);
        setCorrectToggle();
        // vbox has no laid-out height until a layout pass has run, so reading it is queued on the
        // FX thread; the anchor is then sized to the list plus 35 pixels.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                rootAnchor.setPrefHeight(vbox.getHeight() + 35);
            }
        });
    }

    private void enableCorrectToggle() {
        List<SpeechModel> speechModels = SpeechModel.getAllWithLang(settings.getStringProperty("grpc.language_code"));
        for (SpeechModel speechModel : speechModels) {
            if (nameLabelHashMap.get(speechModel.getName()) != null)
                ((JFXRadioButton) stringToggleHashMap.get(nameLabelHashMap.get(speechModel.getName()))).setDisable(false);
        }
    }

    private void setCorrectToggle() {
        // Follows stored name to label to toggle. If the stored name has no entry, for example a
        // model that lost its label to an earlier one, both lookups yield null and no button is
        // selected.
        toggleGroup.selectToggle(stringToggleHashMap.get(nameLabelHashMap.get(settings.getStringProperty("grpc.model_name"))));
    }

    /**
     * A linear equals scan, so the dedup in initialize costs a full scan of the kept labels for
     * every model.
     */
    private boolean contain(ArrayList<String> models, String model) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).equals(model)) {
                return true;
            }
        }
        return false;
    }

    private void config() {

    }

    @FXML
    void exit(ActionEvent event) {
        // Removes the two most recently added children of root, so the nodes that make up this
        // panel must be exactly those last two when exit is called.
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
        // Converts the chosen label back to the name of the first model that carried it.
        settings.setProperty("grpc.model_name", labelNameHashMap.get(((JFXRadioButton) newValue).getText()));
        SettingFormController.modelLabelStatic.setText(((JFXRadioButton) newValue).getText());
    }

    private void setStyle() {
        vbox.setStyle("-fx-background-color: #292929;-fx-padding: 12");
        vbox.setSpacing(6);
        // USE_COMPUTED_SIZE lets the box size to its buttons, which the height read in
        // initialize() relies on.
        vbox.setPrefWidth(VBox.USE_COMPUTED_SIZE);
        vbox.setPrefHeight(VBox.USE_COMPUTED_SIZE);
    }
}
