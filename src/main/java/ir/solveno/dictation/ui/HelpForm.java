/*
 * Shows the layout from /fxml/help.fxml in a single lazily created Swing window. The window embeds
 * the JavaFX scene in a JFXPanel. It is undecorated, always on top and of utility type, and its
 * frame and content pane are transparent so only the scene's own shapes appear. It is sized to the
 * scene and centred in the primary screen's visual bounds. getInstance builds it on first call and
 * returns the same frame afterwards.
 */
package ir.solveno.dictation.ui;

import ir.solveno.dictation.Main;

import java.awt.Window;
import java.io.IOException;
import java.net.URL;

import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Screen;

import javax.swing.JFrame;

public class HelpForm extends JFrame {

    private static HelpForm instance = null;

    //region Ctors
    private HelpForm() {
        // When the FXML is missing or fails to load, the constructor stops here. The frame then
        // has no content, keeps its default size and position, and is still the cached instance.
        final Scene scene = loadScene();
        if (scene == null)
            return;
        final JFXPanel fxContainer = new JFXPanel();
        fxContainer.setScene(scene);
        getContentPane().add(fxContainer);
        setType(Window.Type.UTILITY);
        setAlwaysOnTop(true);
        setSize((int) scene.getWidth(), (int) scene.getHeight());
        setUndecorated(true);
        Rectangle2D mainScreenBounds = Screen.getPrimary().getVisualBounds();
        // The window is centred in the usable screen area: with a 1920-pixel-wide area and a
        // 600-pixel scene, x is 660.
        int x = (int) ((mainScreenBounds.getWidth() - scene.getWidth()) * 0.5);
        int y = (int) ((mainScreenBounds.getHeight() - scene.getHeight()) * 0.5);

        setLocation(x,y);
    }
    //endregion

    //region Init
    private Scene loadScene() {
        // Turning off LCD subpixel text makes JavaFX render greyscale text, which is what works on
        // the transparent background set below.
        System.setProperty("prism.lcdtext", "false");
        final URL fxmlUrl = Main.class.getResource("/fxml/help.fxml");
        if (fxmlUrl == null)
            return null;

        Parent root;
        try {
            root = FXMLLoader.load(fxmlUrl);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        final Scene scene = new Scene(root);
        scene.setFill(Color.TRANSPARENT);

        try {
            // setUndecorated throws if the frame is already displayable, so the call is guarded.
            // At this point the frame has not been shown yet.
            setUndecorated(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Alpha 0 makes the Swing content pane and frame fully transparent, letting the scene's
        // TRANSPARENT fill show through.
        getContentPane().setBackground(new java.awt.Color(1, 1, 1, 0f));
        setBackground(new java.awt.Color(1, 1, 1, 0f));
        return scene;
    }
    //endregion

    //region Public Methods
    public static synchronized HelpForm getInstance() {
        // The method is synchronized, so concurrent first calls build only one frame. A frame
        // whose scene failed to load is kept as well.
        if (instance == null)
            instance = new HelpForm();
        return instance;
    }

    //endregion
}
