package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.ui.PartialResultsForm;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.StandInSpeech;
import ir.solveno.dictation.utils.UserInfo;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Path;

import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static ir.solveno.dictation.controller.EditorPageControllers.DictationTest.TEXT;
import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.waitFor;
import static ir.solveno.dictation.controller.EditorPageControllers.DictationTest.startSpeech;
import static ir.solveno.dictation.controller.EditorPageControllers.DictationTest.stopSpeech;
import static ir.solveno.dictation.controller.EditorPageControllers.DictationTest.voice;
import static ir.solveno.dictation.controller.EditorPageControllers.DictationTest.waitForPlanSync;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The floating toolbar dictating into another application's focused window. The toolbar FXML is
 * hosted in a non-focusable, always-on-top Swing frame as TitleBar.MainFrame does; MainFrame
 * itself is not used, because it exits the JVM where there is no system tray (Xvfb).
 */
class ToolbarDictationTest {

    @TempDir
    Path dir;

    @Test
    void recordingPastesTheTextIntoTheFocusedWindow() throws Exception {
        StandInSpeech speech = startSpeech(dir);
        String mode = Settings.getInstance().getStringProperty(Settings.APP_MODE);
        JFrame[] toolbar = new JFrame[1];
        Stage[] other = new Stage[1];
        try {
            TextArea textArea = fx(() -> {
                other[0] = new Stage();
                TextArea area = new TextArea();
                other[0].setScene(new Scene(area, 400, 200));
                other[0].setX(300);
                other[0].setY(300);
                other[0].show();
                return area;
            });
            Scene scene = fx(() -> new Scene(FXMLLoader.load(Main.class.getResource("/fxml/toolbarWithSetting.fxml"))));
            SwingUtilities.invokeAndWait(() -> {
                JFXPanel panel = new JFXPanel();
                panel.setScene(scene);
                toolbar[0] = new JFrame();
                toolbar[0].getContentPane().add(panel);
                toolbar[0].setAlwaysOnTop(true);
                toolbar[0].setUndecorated(true);
                toolbar[0].setFocusableWindowState(false);
                toolbar[0].setSize(260, 100);
                toolbar[0].setVisible(true);
            });
            waitForPlanSync();
            UserInfo.getInstance().setHaveGoldenPlan(true);
            voice(dir);

            // the user works in the other window
            Bounds bounds = fx(() -> textArea.localToScreen(textArea.getBoundsInLocal()));
            Robot robot = new Robot();
            robot.mouseMove((int) bounds.getCenterX(), (int) bounds.getCenterY());
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            waitFor(() -> fx(textArea::isFocused), 5);

            fx(() -> {
                ((JFXButton) scene.getRoot().lookupAll("#recordButton").stream()
                        .filter(n -> n instanceof JFXButton).findFirst().get()).fire();
                return null;
            });
            waitFor(() -> !PartialResultsForm.getInstance().isVisible(), 20);
            long end = System.currentTimeMillis() + 5000;
            while (!fx(textArea::getText).equals(TEXT) && System.currentTimeMillis() < end) Thread.sleep(50);
            assertEquals(TEXT, fx(textArea::getText));
        } finally {
            if (toolbar[0] != null) SwingUtilities.invokeAndWait(toolbar[0]::dispose);
            if (other[0] != null) fx(() -> {
                other[0].close();
                return null;
            });
            Settings.getInstance().setProperty(Settings.APP_MODE, mode);
            ToolbarWithSettingController.isInToolBar = false;
            stopSpeech(speech);
        }
    }
}
