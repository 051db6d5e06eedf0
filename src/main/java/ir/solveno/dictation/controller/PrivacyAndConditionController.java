/*
 * Shows either the terms-and-conditions page or the privacy-policy page in a WebView, chosen by
 * the state passed in. The page address is built from the REST base URL. The exit button removes
 * the two topmost children of the parent pane.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;

import ir.solveno.dictation.controller.enums.WebViewState;
import ir.solveno.dictation.utils.Settings;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class PrivacyAndConditionController {

    private AnchorPane rootAnchor;

    private WebViewState state;

    @FXML private JFXButton exitButton;
    @FXML private WebView webView;

    public PrivacyAndConditionController(AnchorPane rootAnchor, WebViewState state) {
        this.rootAnchor = rootAnchor;
        this.state = state;
    }

    public void initialize() {
        WebEngine webEngine = webView.getEngine();
        // Any state other than CONDITION_AND_TERM loads the privacy policy. The path is appended
        // to the base URL with no separator added.
        if (state == WebViewState.CONDITION_AND_TERM) {
            webEngine.load(Settings.getInstance().getStringProperty(Settings.REST_BASE_URL) + "main/descriptions?key=terms-and-conditions");
        } else {
            webEngine.load(Settings.getInstance().getStringProperty(Settings.REST_BASE_URL) + "main/descriptions?key=privacy-policy");
        }
    }

    @FXML
    void exitClick(ActionEvent event) {
        // Removes the last child twice, for example this page and a dim layer under it. This holds
        // only if those two were the latest additions to rootAnchor.
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size()-1);
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size()-1);
    }
}
