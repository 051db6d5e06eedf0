/*
 * Builds one undecorated, always-on-top utility Swing window that hosts a JavaFX scene loaded from
 * an FXML resource, pinned near the top-left corner and never taking focus. Callers on any thread
 * pass text to setPartialResult, which stores it in a shared static string property on the JavaFX
 * thread for whatever listens to that property.
 */
package ir.solveno.dictation.ui;

import ir.solveno.dictation.Main;

import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;

import javax.swing.JFrame;

public class PartialResultsForm extends JFrame {

	private static PartialResultsForm instance = null;
	/**
	 * Field initializers run before the constructor body, so the scene is already loaded when the
	 * constructor checks it; it is null if the FXML is missing or fails to load, and the frame
	 * then stays empty.
	 */
	private final Scene scene = loadScene();

	private static final StringProperty partialResult = new SimpleStringProperty();

	private PartialResultsForm() {
		if (scene == null)
			return;

		JFXPanel fxContainer = new JFXPanel();
		fxContainer.setScene(scene);

		getContentPane().add(fxContainer);

		setType(Type.UTILITY);
		setAlwaysOnTop(true);

		// The frame takes the scene's computed size, which comes from the FXML root's preferred
		// size.
		setSize((int) scene.getWidth(), (int) scene.getHeight());
		setUndecorated(true);
		// Neither the frame nor its window state is focusable, so showing it does not pull
		// keyboard focus from other windows.
		setFocusable(false);
		setFocusableWindowState(false);

		setLocation(10, 10);

	}

	private Scene loadScene() {
		System.setProperty("prism.lcdtext", "false");
		URL fxmlUrl = Main.class.getResource("/fxml/partial_results.fxml");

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

		return scene;
	}

	/**
	 * This is a lazy singleton, synchronized so two threads cannot build two frames; later calls
	 * return the same frame even if its scene is null.
	 */
	public static synchronized PartialResultsForm getInstance() {
		if (instance == null) {
			instance = new PartialResultsForm();
		}

		return instance;
	}

	public Scene getScene() {
		return scene;
	}

	public static StringProperty getPartialResult() {
		return partialResult;
	}

	public void setPartialResult(String result) {
		// The property is changed on the JavaFX application thread, and values posted in order are
		// applied in that order.
		Platform.runLater(() -> {
			partialResult.set(result);
		});
	}
}
