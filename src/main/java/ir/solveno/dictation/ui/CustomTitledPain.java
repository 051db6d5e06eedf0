/*
 * Creates a TitledPane whose header text and body are given in one constructor call.
 */
package ir.solveno.dictation.ui;

import javafx.scene.Node;
import javafx.scene.control.TitledPane;

public class CustomTitledPain extends TitledPane {
    public CustomTitledPain(String title, Node content) {
        setText(title);
        setContent(content);
    }
}
