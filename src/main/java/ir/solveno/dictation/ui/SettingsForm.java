/*
 * Builds one undecorated, always-on-top utility window that hosts a JavaFX settings scene from
 * FXML, centred on the primary screen's visual area over a fully transparent background. Each call
 * to getInstance while the window is hidden loads the FXML again and swaps the new scene in, so a
 * reopened form starts fresh. The scene field keeps only the first scene.
 */
package ir.solveno.dictation.ui;

import ir.solveno.dictation.Main;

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

public class SettingsForm extends JFrame {
	private static SettingsForm instance = null;
	/**
	 * Holds the scene from the constructor; getScene returns it even after getInstance has swapped
	 * a newer scene into the content pane.
	 */
	private final Scene scene;

	private SettingsForm() {
		System.out.println("construct setting form");
		scene = loadScene();
		if (scene == null)
			return;

		JFXPanel fxContainer = new JFXPanel();
		fxContainer.setScene(scene);

		getContentPane().add(fxContainer);

		setType(Type.UTILITY);
		setAlwaysOnTop(true);

		setSize((int) scene.getWidth(), (int) scene.getHeight());
		setUndecorated(true);

		final Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
		// Centring example: a visual width of 1920 and a scene width of 600 give x = (1920 - 600)
		// * 0.5 = 660.
		int x = (int) ((bounds.getWidth() - scene.getWidth()) * 0.5);
		int y = (int) ((bounds.getHeight() - scene.getHeight()) * 0.5);

		setLocation(x, y);
	}

	private Scene loadScene() {
		System.setProperty("prism.lcdtext", "false");
		URL fxmlUrl = Main.class.getResource("/fxml/settings.fxml");

		if (fxmlUrl == null) {
			return null;
		}

		Parent root = null;
		try {
			root = FXMLLoader.load(fxmlUrl);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}

		final Scene scene = new Scene(root);
		scene.setFill(Color.TRANSPARENT);

		// AWT throws when setUndecorated is called on a frame that is already displayable, which
		// happens on reloads; catching the error lets the reload still return its scene.
		try {
			setUndecorated(true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Both the content pane and the frame get an alpha-0 background, so the transparent scene
		// fill is not covered by an opaque Swing colour.
		getContentPane().setBackground(new java.awt.Color(1.0f, 1.0f, 1.0f, 0.0f));
		setBackground(new java.awt.Color(1.0f, 1.0f, 1.0f, 0.0f));

		return scene;
	}

	public static synchronized SettingsForm getInstance() {
		if (instance == null) {
			instance = new SettingsForm();
		}

		// Reloads only while the window is hidden, so a form the user can see is never rebuilt
		// under them.
		if (!instance.isVisible()) {
			final Scene scene = instance.loadScene();
			if (scene != null) {

				JFXPanel fxContainer = new JFXPanel();
				fxContainer.setScene(scene);

				// Old panels are removed first so they do not remain next to the new one.
				instance.getContentPane().removeAll();
				instance.getContentPane().add(fxContainer);
				instance.setSize((int) scene.getWidth(), (int) scene.getHeight());

				final Rectangle2D bounds = Screen.getPrimary().getVisualBounds();

				int x = (int) ((bounds.getWidth() - scene.getWidth()) * 0.5);
				int y = (int) ((bounds.getHeight() - scene.getHeight()) * 0.5);

				instance.setLocation(x, y);
			}
		}

		return instance;
	}

	public Scene getScene() {
		return scene;
	}
}
