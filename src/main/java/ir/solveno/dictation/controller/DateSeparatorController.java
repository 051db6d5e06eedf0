/*
 * Lists the available date separators as radio buttons and saves the chosen one as the
 * "process.date_separator" setting. initialize builds one button per separator, keys each in
 * stringToggleHashMap by its label, selects the button that matches the stored setting and sizes
 * the pane once layout is done. Each change of selection writes the separator to Settings and
 * copies it into SettingFormController's shared dateSeparatorStatic field.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXRadioButton;

import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.Utilities;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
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

public class DateSeparatorController {

    @FXML
    private AnchorPane rootAnchor;

    @FXML
    private ScrollPane dateSeparatorsScroll;

    private ToggleGroup toggleGroup;
    private HashMap<String, Toggle> stringToggleHashMap;
    private HashMap<String,String> dateSeparatorsHashmap;

    private AnchorPane root;
    private VBox vbox;
    private Settings settings;

    public DateSeparatorController(AnchorPane root) {
        this.root = root;
    }

    public void initialize(){
        settings = Settings.getInstance();
        stringToggleHashMap = new HashMap<>();
        dateSeparatorsHashmap = Utilities.getDateSeparatorsHashMap();
        toggleGroup = new ToggleGroup();
        vbox = new VBox();
        ObservableList<String> dateSeparators = Utilities.getDateSeparators();
        for(int i=0; i<dateSeparators.size(); i++){
            System.out.println(dateSeparators.get(i));
            JFXRadioButton radioButton = new JFXRadioButton();
            // The label is the separator, three spaces, then its description; the same string is
            // the map key, and setCorrectToggle rebuilds it from the stored setting, so both
            // places must build it alike.
            radioButton.setText(dateSeparators.get(i) + "   " + dateSeparatorsHashmap.get(dateSeparators.get(i)));
            radioButton.setToggleGroup(toggleGroup);
            setRadioButtonStyle(radioButton);
            stringToggleHashMap.put(dateSeparators.get(i) + "   " + dateSeparatorsHashmap.get(dateSeparators.get(i)),radioButton);
            vbox.getChildren().add(radioButton);
        }
        setStyle();
        vbox.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        dateSeparatorsScroll.setContent(vbox);
        // The listener is attached before setCorrectToggle, so selecting the stored toggle also
        // fires changed and writes the same value back.
        toggleGroup.selectedToggleProperty().addListener(this::changed);
        setCorrectToggle();
        // Deferred so the VBox has been laid out and getHeight returns its real height, to which
        // 35 pixels are added.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                System.out.println("max and pref height: " + rootAnchor.getMaxHeight() +" , " + rootAnchor.getPrefHeight());
                rootAnchor.setPrefHeight(vbox.getHeight()+35);
            }
        });
    }

    @FXML
    void exit(ActionEvent event) {
        // Removes the two topmost children of root, so root must hold at least two; nothing is
        // added in their place.
        root.getChildren().remove(root.getChildren().size()-1);
        root.getChildren().remove(root.getChildren().size()-1);
    }

    private void setStyle(){
        vbox.setStyle("-fx-background-color: #292929;-fx-padding: 12");
        vbox.setSpacing(6);
        vbox.setPrefWidth(VBox.USE_COMPUTED_SIZE);
        vbox.setPrefHeight(VBox.USE_COMPUTED_SIZE);
    }
    private void setRadioButtonStyle(JFXRadioButton radioButton){
        radioButton.setStyle("-fx-padding: 0");
        radioButton.setTextFill(Paint.valueOf("#fafafa"));
        radioButton.setFont(Font.font("IranSans", FontWeight.BOLD, 14));
        radioButton.setSelectedColor(Color.valueOf("#ffffff"));
        radioButton.setUnSelectedColor(Color.valueOf("#ffffff"));
    }
    private void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue){
        // Only the first character of the label is kept, which is the separator itself when it is
        // one character; a label starting "/   " stores "/".
        settings.setProperty("process.date_separator",String.valueOf(((JFXRadioButton) newValue).getText().charAt(0)));
        SettingFormController.dateSeparatorStatic.setText(String.valueOf(((JFXRadioButton) newValue).getText().charAt(0)));
    }

    private void setCorrectToggle(){
        String separator = settings.getStringProperty("process.date_separator");
        // If the stored value matches no label, the lookup yields null, and that null is passed to
        // selectToggle.
        toggleGroup.selectToggle(stringToggleHashMap.get(separator + "   " + dateSeparatorsHashmap.get(separator)));
    }
}
