/*
 * Fills a confirmation popup's title, description and question labels from the constructor values.
 * It also gives both buttons a glow while the pointer is over them. No click actions are set here;
 * the getters expose the buttons so that handlers can be attached elsewhere. The injected fields
 * exist only after the FXML load, so initialize reads the stored strings at that point.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.effect.Glow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class PopupController {

    @FXML private AnchorPane rootAnchor;

    @FXML private Label descriptionLabel;
    @FXML private Label titleLabel;
    @FXML private Label questionLabel;

    @FXML private JFXButton submitBtn;
    @FXML private JFXButton cancelBtn;

    @FXML private HBox hbox;

    private String title;
    private String description;
    private String question;

    public PopupController(String title, String description, String question) {
        this.title = title;
        this.description = description;
        this.question = question;
    }

    public PopupController(String title, String description) {
        this.title = title;
        this.description = description;
        // Default question used when the caller gives only a title and a description.
        this.question = "تایید حذف؟";
    }

    public void initialize() {
        titleLabel.setText(title);
        descriptionLabel.setText(description);
        questionLabel.setText(question);

        // Lets each label take spare width, which applies only where the label is a direct child
        // of an HBox.
        HBox.setHgrow(titleLabel, Priority.ALWAYS);
        HBox.setHgrow(descriptionLabel, Priority.ALWAYS);
        HBox.setHgrow(questionLabel, Priority.ALWAYS);

        // actions on hover
        submitBtn.setOnMouseEntered(event -> {
            // A new Glow is created on each entry, and the matching exit handler clears it by
            // setting the effect to null.
            submitBtn.setEffect(new Glow());
        });
        cancelBtn.setOnMouseEntered(event -> {
            cancelBtn.setEffect(new Glow());
        });
        submitBtn.setOnMouseExited(event -> {
            submitBtn.setEffect(null);
        });
        cancelBtn.setOnMouseExited(event -> {
            cancelBtn.setEffect(null);
        });
    }

    public JFXButton getSubmitBtn() {
        return submitBtn;
    }

    public JFXButton getCancelBtn() {
        return cancelBtn;
    }

}
