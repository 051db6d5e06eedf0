package ir.solveno.dictation.ui.HTMLEditor;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.layout.HBox;

/**
 * A rich text editor: a WebView in editable mode whose formatting toolbar is placed in a box
 * given by the caller. The skin is created at once, so the HTML text can be set and read before
 * the window is shown.
 */
public class HTMLEditor extends Control {

    final HBox toolBarBox;
    private final Button recordButton;
    private final AtomicBoolean isRecording;
    final boolean isEditable;

    /**
     * @param toolBarBox   Box that receives the formatting toolbar.
     * @param recordButton Record button of the page.
     * @param isRecording  Recording flag shared with the record button.
     * @param isEditable   When false, the document is shown read-only, with the toolbar disabled.
     */
    public HTMLEditor(HBox toolBarBox, Button recordButton, AtomicBoolean isRecording, boolean isEditable) {
        this.toolBarBox = toolBarBox;
        this.recordButton = recordButton;
        this.isRecording = isRecording;
        this.isEditable = isEditable;
        setSkin(createDefaultSkin());
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new HTMLEditorSkin(this);
    }

    /**
     * @return The whole HTML document, head included.
     */
    public String getHtmlText() {
        return ((HTMLEditorSkin) getSkin()).getHtmlText();
    }

    /**
     * @param htmlText The whole HTML document to show.
     */
    public void setHtmlText(String htmlText) {
        ((HTMLEditorSkin) getSkin()).setHtmlText(htmlText);
    }
}
