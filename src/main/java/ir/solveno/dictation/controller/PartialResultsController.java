/*
 * Shows the live partial result in a small floating window. The label is bound to the shared
 * property from PartialResultsForm. Dragging with the primary button moves the form. The close
 * button only hides the form.
 */
package ir.solveno.dictation.controller;

import ir.solveno.dictation.ui.PartialResultsForm;

import java.awt.Point;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class PartialResultsController {

    @FXML private Label partialLabel;

    /**
     * Scene coordinates of the last primary-button press. The drag handler measures the pointer's
     * offset from this point.
     */
    private double anchorX;
    private double anchorY;

    /**
     * handle exit event
     */
    @FXML
    void closeButtonClicked() {
        PartialResultsForm.getInstance().setVisible(false);
    }

    @FXML
    void mainAnchorPaneMousePressed(MouseEvent event) {
        if (event.isPrimaryButtonDown()) {
            anchorX = event.getSceneX();
            anchorY = event.getSceneY();
        }
    }

    @FXML
    void mainAnchorPaneMouseDragged(MouseEvent event) {
        if (event.isPrimaryButtonDown()) {
            Point point = PartialResultsForm.getInstance().getLocation();
            // Each drag event shifts the form by the pointer's offset from the press point. For
            // example, a press at scene x 10 and a drag event at x 14 move the form 4 px right.
            // The int casts drop any fractions.
            PartialResultsForm.getInstance().setLocation((int) point.getX() + (int) (event.getSceneX() - anchorX), (int) point.getY() + (int) (event.getSceneY() - anchorY));
        }
    }

    @FXML
    public void initialize() {
        // The label is bound to getPartialResult, so it follows every change without manual
        // updates.
        partialLabel.textProperty().bind(PartialResultsForm.getPartialResult());
    }
}
