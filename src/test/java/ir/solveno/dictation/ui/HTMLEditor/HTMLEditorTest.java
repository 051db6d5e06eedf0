/*
 * Drives the HTMLEditor control on the JavaFX thread. The tests cover HTML round trips before and
 * after the WebView loads, a read-only editor with a disabled toolbar, and keyboard shortcuts for
 * bold text and focus moves. Each editor is built through newEditor inside fx. Any test that reads
 * the rendered page first calls waitLoaded, which polls the engine's load worker. HEAD supplies
 * the style block whose font size must survive loading.
 */
package ir.solveno.dictation.ui.HTMLEditor;

import ir.solveno.dictation.FxThread;
import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jsoup.Jsoup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class HTMLEditorTest {

    /**
     * The medium font-size in this style block is what the round-trip test looks for in the loaded
     * head.
     */
    private static final String HEAD = "<html><head><style type=\"text/css\">"
            + " .farsi { font-family: Vazir; font-size: medium; direction: rtl; } </style></head>";

    @BeforeAll
    static void startFx() {
        FxThread.start();
    }


    /**
     * Waits until the editor's WebView has loaded its page.
     */
    public static void waitLoaded(HTMLEditor editor) throws Exception {
        HTMLEditorSkin skin = (HTMLEditorSkin) editor.getSkin();
        // The load worker's state is read on the JavaFX thread inside fx and polled by waitFor
        // until it is SUCCEEDED; 20 is the limit handed to waitFor.
        waitFor(() -> fx(() -> skin.getWebView().getEngine().getLoadWorker().getState()) == Worker.State.SUCCEEDED, 20);
    }

    private static HTMLEditor newEditor(HBox toolBarBox, boolean editable) throws Exception {
        // The editor is constructed on the JavaFX thread; toolBarBox is passed in so tests can
        // inspect what the editor puts there, and editable chooses read-only mode.
        return fx(() -> new HTMLEditor(toolBarBox, new Button(), new AtomicBoolean(false), editable));
    }

    @Test
    void htmlRoundTripsBeforeAndAfterLoading() throws Exception {
        HTMLEditor editor = newEditor(new HBox(), true);
        String html = HEAD + "<body class=\"farsi\"><div>سلام دنیا</div></body></html>";
        // Not in any window: the text set is read back at once, before the WebView has loaded it.
        assertEquals(html, fx(() -> {
            editor.setHtmlText(html);
            return editor.getHtmlText();
        }));

        waitLoaded(editor);
        String loaded = fx(editor::getHtmlText);
        // The head survives, so the editor page can split on it and change the font size in it.
        assertTrue(loaded.contains("</head>"));
        // Only the part before the first head close tag is searched, and (?s) lets the dot match
        // across line breaks inside the style block.
        assertTrue(loaded.split("</head>")[0].matches("(?s).*" + HTMLEditorSkin.FontSize.MEDIUM.getFontSize() + ".*"));
        org.jsoup.nodes.Document document = Jsoup.parse(loaded);
        assertEquals("سلام دنیا", document.body().selectFirst("div").text());
        assertEquals("farsi", document.body().attr("class"));
        // Editing is switched on in the live page, as the next assertion shows, yet no
        // contenteditable attribute appears in the HTML the editor returns.
        assertFalse(document.body().hasAttr("contenteditable"));
        assertEquals(true, fx(() -> ((HTMLEditorSkin) editor.getSkin()).getWebView().getEngine()
                .executeScript("document.body.isContentEditable")));
    }

    @Test
    void readOnlyEditorHasNoEditableBodyAndDisabledToolbar() throws Exception {
        HBox toolBarBox = new HBox();
        HTMLEditor editor = newEditor(toolBarBox, false);
        fx(() -> {
            editor.setHtmlText(HEAD + "<body><div>متن</div></body></html>");
            return null;
        });
        waitLoaded(editor);
        assertEquals(false, fx(() -> ((HTMLEditorSkin) editor.getSkin()).getWebView().getEngine()
                .executeScript("document.body.isContentEditable")));
        // A read-only editor leaves exactly one node in the toolbar box, and that node is
        // disabled.
        assertEquals(1, toolBarBox.getChildren().size());
        assertTrue(toolBarBox.getChildren().get(0).isDisabled());
    }

    @Test
    void shortcutsBoldSelectionAndMoveFocus() throws Exception {
        HBox toolBarBox = new HBox();
        HTMLEditor editor = newEditor(toolBarBox, true);
        HTMLEditorSkin skin = (HTMLEditorSkin) editor.getSkin();
        fx(() -> {
            Stage stage = new Stage();
            // The stage must be shown so that key events and the scene's focus owner work; the
            // trailing button gives focus traversal a next control.
            stage.setScene(new Scene(new VBox(toolBarBox, editor, new Button("other")), 600, 400));
            stage.show();
            editor.setHtmlText(HEAD + "<body><div id=\"t\">hello world</div></body></html>");
            return null;
        });
        waitLoaded(editor);

        String body = fx(() -> {
            // The range covers characters 0 to 5 of the text in div t, which is "hello", so only
            // that word gets bolded.
            skin.getWebView().getEngine().executeScript("var r = document.createRange();"
                    + " var t = document.getElementById('t').firstChild; r.setStart(t, 0); r.setEnd(t, 5);"
                    + " var s = window.getSelection(); s.removeAllRanges(); s.addRange(r);");
            // Ctrl+B goes through HTMLEditorBehavior to performCommand(BOLD).
            Event.fireEvent(editor, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.B,
                    false, true, false, false));
            // The result is read through getHtmlText and jsoup, so the check sees the markup the
            // editor hands out, not just the live DOM.
            return Jsoup.parse(editor.getHtmlText()).getElementById("t").html();
        });
        assertEquals("<b>hello</b> world", body);

        Object focused = fx(() -> {
            // F12 with no modifiers moves focus into the editor's WebView, which the assertion
            // below compares by identity.
            Event.fireEvent(editor, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F12,
                    false, false, false, false));
            return editor.getScene().getFocusOwner();
        });
        assertSame(skin.getWebView(), focused);
        // Ctrl+Tab leaves the editor for the next control.
        Object next = fx(() -> {
            // The event goes to the WebView, which now has focus; the next control in the VBox is
            // the button labelled other.
            Event.fireEvent(skin.getWebView(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.TAB,
                    false, true, false, false));
            return editor.getScene().getFocusOwner();
        });
        assertEquals("other", ((Button) next).getText());
    }
}
