/*
 * Shows the bundled help page in a web view inside a HelpForm window and lets the user close that
 * window or drag it by its pane.
 */
package ir.solveno.dictation.controller;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.ui.HelpForm;

import java.awt.Point;
import java.net.URL;

import javafx.fxml.FXML;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class HelpController {

	@FXML
	private WebView contentWebView;

	private double anchorX;
	private double anchorY;

	@FXML
	void close() {
		HelpForm.getInstance().setVisible(false);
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
			Point point = HelpForm.getInstance().getLocation();
			// Moving the window keeps the pointer over the anchor point, so each drag event shifts
			// the window only by the newest movement.
			HelpForm.getInstance().setLocation(point.x + (int) (event.getSceneX() - anchorX),
					point.y + (int) (event.getSceneY() - anchorY));
		}
	}

	@FXML
	public void initialize() {
		URL helpUrl = Main.class.getResource("/assets/help.html");
		if (helpUrl == null) {
			// If the resource is missing, the view is left empty.
			return;
		}
		WebEngine webEngine = contentWebView.getEngine();
		System.out.println(webEngine.getUserAgent());
		webEngine.load(helpUrl.toString());
	}
}
