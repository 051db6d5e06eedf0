/*
 * Checks that typing into a FilterComboBox's editor narrows its items to the matching labels,
 * ignoring case. It also checks that a box built from the items of a filtered box still shows, and
 * follows, the whole source list, and that clearing the text brings every label back. All steps
 * run on the JavaFX thread through onFx.
 */
package ir.solveno.dictation.ui;

import ir.solveno.dictation.FxThread;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static ir.solveno.dictation.FxThread.onFx;
import static org.junit.jupiter.api.Assertions.*;

class FilterComboBoxTest {

    @BeforeAll
    static void startFx() {
        FxThread.start();
    }

    @Test
    void typingFiltersTheDropDownAndRebuildingKeepsTheFullList() throws Exception {
        onFx(() -> {
            ObservableList<String> labels = FXCollections.observableArrayList("کار", "کارگاه", "خانه", "Work");
            FilterComboBox box = new FilterComboBox(labels);

            box.getEditor().setText("کار");
            // "خانه" and "Work" drop out, while both labels that match the typed text stay.
            assertEquals(List.of("کار", "کارگاه"), box.getItems());
            box.getEditor().setText("WORK");
            assertEquals(List.of("Work"), box.getItems());

            // EditorPageController builds the next box from getItems(), whatever was typed
            FilterComboBox rebuilt = new FilterComboBox(box.getItems());
            // Although box shows one filtered item, the new box gets back all four source labels.
            assertEquals(labels, rebuilt.getItems());
            labels.add("کتاب");
            // Four labels plus the one just added make 5, so the rebuilt box follows the original
            // list.
            assertEquals(5, rebuilt.getItems().size());

            box.getEditor().setText("");
            assertEquals(labels, box.getItems());
        });
    }

}
