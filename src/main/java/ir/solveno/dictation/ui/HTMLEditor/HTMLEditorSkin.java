package ir.solveno.dictation.ui.HTMLEditor;

import com.sun.javafx.scene.ParentHelper;
import com.sun.javafx.scene.traversal.Algorithm;
import com.sun.javafx.scene.traversal.Direction;
import com.sun.javafx.scene.traversal.ParentTraversalEngine;
import com.sun.javafx.scene.traversal.TraversalContext;

import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Skin of {@link HTMLEditor}: a WebView whose body is contenteditable, and a bold / italic /
 * underline toolbar put into the editor's toolBarBox.
 */
public class HTMLEditorSkin extends SkinBase<HTMLEditor> {

    /**
     * Formatting commands, each with its WebKit execCommand name.
     */
    public enum Command {
        BOLD("bold"),
        ITALIC("italic"),
        UNDERLINE("underline");

        private final String command;

        Command(String command) {
            this.command = command;
        }

        public String getCommand() {
            return command;
        }
    }

    /**
     * Font sizes as the CSS declaration the page head carries, e.g. "font-size: medium".
     */
    public enum FontSize {
        SMALL("font-size: small"),
        MEDIUM("font-size: medium"),
        LARGE("font-size: large");

        private final String fontSize;

        FontSize(String fontSize) {
            this.fontSize = fontSize;
        }

        public String getFontSize() {
            return fontSize;
        }
    }

    private static final String EMPTY_HTML = "<html><head></head><body></body></html>";

    // Returns the document without the contenteditable attribute this skin puts on the body.
    private static final String GET_HTML_SCRIPT = "(function() {"
            + " var copy = document.documentElement.cloneNode(true);"
            + " var body = copy.getElementsByTagName('body')[0];"
            + " if (body) body.removeAttribute('contenteditable');"
            + " return copy.outerHTML; })()";

    private final HTMLEditorBehavior behavior;
    private final WebView webView;
    private final WebEngine webEngine;
    private final ToolBar toolBar;
    // The last HTML set; it is returned until the WebView has finished loading it.
    private String htmlText = EMPTY_HTML;

    public HTMLEditorSkin(HTMLEditor htmlEditor) {
        super(htmlEditor);
        behavior = new HTMLEditorBehavior(htmlEditor);
        webView = new WebView();
        webEngine = webView.getEngine();
        // F12 in the behaviour focuses the first node of this engine: the WebView.
        ParentHelper.setTraversalEngine(htmlEditor, new ParentTraversalEngine(htmlEditor, new Algorithm() {
            @Override
            public Node select(Node owner, Direction dir, TraversalContext context) {
                return context.selectInSubtree(context.getRoot(), owner, dir);
            }

            @Override
            public Node selectFirst(TraversalContext context) {
                return webView;
            }

            @Override
            public Node selectLast(TraversalContext context) {
                return webView;
            }
        }));
        webEngine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
            if (newState == Worker.State.SUCCEEDED && webEngine.getDocument() != null) {
                webEngine.executeScript("if (document.body) document.body.contentEditable = '"
                        + htmlEditor.isEditable + "';");
            }
        });
        getChildren().add(webView);

        toolBar = new ToolBar(
                createButton(Command.BOLD, "B", "-fx-font-weight: bold;", "پررنگ"),
                createButton(Command.ITALIC, "I", "-fx-font-style: italic;", "مورب"),
                createButton(Command.UNDERLINE, "U", "-fx-underline: true;", "زیرخط"));
        toolBar.setDisable(!htmlEditor.isEditable);
        if (htmlEditor.toolBarBox != null) {
            htmlEditor.toolBarBox.getChildren().add(toolBar);
        }

        setHtmlText(EMPTY_HTML);
    }

    private Button createButton(Command command, String text, String style, String tooltip) {
        Button button = new Button(text);
        button.setStyle(style);
        button.setTooltip(new Tooltip(tooltip));
        // Not focus traversable, so a click leaves the focus and selection in the WebView.
        button.setFocusTraversable(false);
        button.setOnAction(event -> performCommand(command));
        return button;
    }

    /**
     * Applies the command to the current selection.
     */
    public void performCommand(Command command) {
        webEngine.executeScript("document.execCommand('" + command.getCommand() + "', false, null);");
    }

    public WebView getWebView() {
        return webView;
    }

    String getHtmlText() {
        if (webEngine.getLoadWorker().getState() != Worker.State.SUCCEEDED) {
            return htmlText;
        }
        return (String) webEngine.executeScript(GET_HTML_SCRIPT);
    }

    void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
        webEngine.loadContent(htmlText);
    }
}
