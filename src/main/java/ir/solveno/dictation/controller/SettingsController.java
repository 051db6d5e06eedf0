/*
 * Hosts the settings window: it embeds the settings form in normal mode, lets the user drag the
 * window by its background and hides it on close, keeping the static inSettingForm flag in step.
 */
package ir.solveno.dictation.controller;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.ui.SettingsForm;

import java.awt.Point;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class SettingsController {

    @FXML
    public AnchorPane mainAnchorPane;

    @FXML
    private AnchorPane settingPane;



    private double anchorX;
    private double anchorY;
    /**
     * True once initialize has embedded the form, false after close.
     */
    public static boolean inSettingForm;

    @FXML
    void close(ActionEvent event) {
        inSettingForm = false;
        SettingsForm.getInstance().setVisible(false);
    }

    @FXML
    void mainAnchorPaneMousePressed(MouseEvent event) {
        if (event.isPrimaryButtonDown()) {
            anchorX = event.getSceneX();
            anchorY = event.getSceneY();
        }

    }

    /**
     * Moves the window by the pointer's offset from the press point. For example, a press at scene
     * x 50 followed by a drag to 58 moves it 8 pixels right; because the window follows the
     * pointer, each event adds only the latest movement.
     */
    @FXML
    void mainAnchorPaneMouseDragged(MouseEvent event) {
        if (event.isPrimaryButtonDown()) {
            Point point = SettingsForm.getInstance().getLocation();
            SettingsForm.getInstance().setLocation((point.x + (int) (event.getSceneX() - anchorX)),
                    (point.y + (int) (event.getSceneY() - anchorY)));
        }

    }


    @FXML
    public void initialize() {

        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/setting-form.fxml"));
        // Passing mainAnchorPane makes the form's dim layer and dialogs go on the window's main
        // pane rather than on settingPane.
        SettingFormController controller = new SettingFormController(mainAnchorPane, "normal");
        fxmlLoader.setController(controller);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        VBox settingForm = fxmlLoader.getRoot();
        settingPane.getChildren().add(settingForm);
        inSettingForm = true;
        settingForm.setPrefWidth(472);
    }

}
