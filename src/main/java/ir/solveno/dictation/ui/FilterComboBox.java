package ir.solveno.dictation.ui;

import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ComboBox;

/**
 * Editable combo box whose drop-down shows only the entries containing the typed text.
 * <p>
 * The drop-down shows {@link #getItems()}, so it is a filtered view over the full list. An empty
 * editor shows the full list, and a new box built from {@code getItems()} takes the full list
 * behind the view, so rebuilding the box never loses entries.
 */
public class FilterComboBox extends ComboBox<String> {

    private final FilteredList<String> filtered;

    @SuppressWarnings("unchecked")
    public FilterComboBox(ObservableList<String> items) {
        ObservableList<String> all = items instanceof FilteredList
                ? (ObservableList<String>) ((FilteredList<String>) items).getSource() : items;
        filtered = new FilteredList<>(all, entry -> true);
        setItems(filtered);
        setEditable(true);
        getEditor().textProperty().addListener((observable, oldText, newText) -> {
            // Picking an entry writes it into the editor; that must not narrow the list.
            if (newText != null && newText.equals(getValue()))
                return;
            String typed = newText == null ? "" : newText.trim().toLowerCase();
            filtered.setPredicate(typed.isEmpty() ? entry -> true : entry -> entry.toLowerCase().contains(typed));
            if (getEditor().isFocused() && !typed.isEmpty()) {
                if (filtered.isEmpty())
                    hide();
                else if (!isShowing() && getScene() != null)
                    show();
            }
        });
    }
}
