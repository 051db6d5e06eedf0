package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.ui.PartialResultsForm;
import ir.solveno.dictation.ui.TitleBar;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.StandInSpeech;
import ir.solveno.dictation.utils.UserInfo;

import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.InputEvent;
import java.nio.file.Path;
import java.util.ArrayList;

import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.Window;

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
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The floating toolbar dictating into another application's focused window. The user reaches the
 * toolbar from the main page, goes back to the main page and to the toolbar again, as TitleBar and
 * ToolbarWithSettingController switch them; TitleBar.MainFrame needs a system tray (under Xvfb,
 * start one first, e.g. trayer).
 */
class ToolbarDictationTest {

    /**
     * A per-test directory handed to startSpeech and voice.
     */
    @TempDir
    Path dir;

    @Test
    void recordingPastesTheTextIntoTheFocusedWindow() throws Exception {
        assertTrue(SystemTray.isSupported(), "no system tray: the toolbar would end the program");
        StandInSpeech speech = startSpeech(dir);
        // The mode stored before the page switches; finally writes it back.
        String mode = Settings.getInstance().getStringProperty(Settings.APP_MODE);
        // Arrays let lambdas and the finally block see frames and the stage assigned later.
        JFrame[] toolbars = new JFrame[2];
        Stage[] other = new Stage[1];
        try {
            fx(() -> {
                Stage mainPage = new Stage();
                mainPage.setScene(new Scene(FXMLLoader.load(Main.class.getResource("/fxml/main-page.fxml"))));
                mainPage.show();
                return null;
            });
            toolbars[0] = switchToToolbar(null);
            fx(() -> {
                // The toolbar's maximize icon is found by its image URL; its click handler, called
                // with a null event, takes the user back to the main page.
                toolbarScene(toolbars[0]).getRoot().lookupAll(".image-view").stream()
                        .map(ImageView.class::cast)
                        .filter(view -> view.getImage().getUrl().endsWith("maximize-big.png"))
                        .findFirst().orElseThrow().getOnMouseClicked().handle(null);
                return null;
            });
            // The switch back is done once the first toolbar is hidden and the title bar's window
            // shows again.
            waitFor(() -> !toolbars[0].isVisible() && fx(() -> TitleBar.getInstance("normal").getScene().getWindow().isShowing()), 20);
            // Passing the old frame makes the wait ignore it and hold out for a new one.
            toolbars[1] = switchToToolbar(toolbars[0]);
            // Two toolbar openings must still leave exactly one tray icon.
            SwingUtilities.invokeAndWait(() -> assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length));

            TextArea textArea = fx(() -> {
                other[0] = new Stage();
                TextArea area = new TextArea();
                other[0].setScene(new Scene(area, 400, 200));
                // The stage is placed on screen so the Robot can click into its text area.
                other[0].setX(300);
                other[0].setY(300);
                other[0].show();
                return area;
            });
            Scene scene = toolbarScene(toolbars[1]);
            waitForPlanSync();
            // The plan flag is set only after waitForPlanSync returns.
            UserInfo.getInstance().setHaveGoldenPlan(true);
            voice(dir);

            // the user works in the other window
            Bounds bounds = fx(() -> textArea.localToScreen(textArea.getBoundsInLocal()));
            // A real OS mouse click gives the other window focus the way a user would.
            Robot robot = new Robot();
            robot.mouseMove((int) bounds.getCenterX(), (int) bounds.getCenterY());
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            waitFor(() -> fx(textArea::isFocused), 5);

            // Several nodes can match #recordButton; only the JFXButton among them is fired.
            fx(() -> {
                ((JFXButton) scene.getRoot().lookupAll("#recordButton").stream()
                        .filter(n -> n instanceof JFXButton).findFirst().get()).fire();
                return null;
            });
            waitFor(() -> !PartialResultsForm.getInstance().isVisible(), 20);
            // The paste can land after the results form hides, so the text is polled every 50 ms
            // for up to 5000 ms before the final assertion.
            long end = System.currentTimeMillis() + 5000;
            while (!fx(textArea::getText).equals(TEXT) && System.currentTimeMillis() < end) Thread.sleep(50);
            assertEquals(TEXT, fx(textArea::getText));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (JFrame toolbar : toolbars) {
                    if (toolbar != null) toolbar.dispose();
                }
                for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons()) {
                    SystemTray.getSystemTray().remove(icon);
                }
            });
            fx(() -> {
                // The window list is copied first because hiding windows changes Window.getWindows
                // while it is iterated.
                new ArrayList<>(Window.getWindows()).forEach(Window::hide);
                return null;
            });
            Settings.getInstance().setProperty(Settings.APP_MODE, mode);
            // The static flag is reset so later tests do not start in toolbar mode.
            ToolbarWithSettingController.isInToolBar = false;
            stopSpeech(speech);
        }
    }

    /** The title bar's launch button, as the user presses it on the main page; waits for the new toolbar. */
    private static JFrame switchToToolbar(JFrame before) throws Exception {
        fx(() -> {
            Button launch = TitleBar.getInstance("normal").getLaunchBtn();
            launch.getOnMouseClicked().handle(null);
            return null;
        });
        // TitleBar.frame is static; the wait needs a visible frame different from the previous
        // one.
        waitFor(() -> TitleBar.frame != null && TitleBar.frame != before && TitleBar.frame.isVisible(), 20);
        return TitleBar.frame;
    }

    private static Scene toolbarScene(JFrame toolbar) {
        // The first content component of the toolbar frame is a JFXPanel, and its scene holds the
        // toolbar's FX nodes.
        return ((JFXPanel) toolbar.getContentPane().getComponent(0)).getScene();
    }
}
