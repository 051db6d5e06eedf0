package ir.solveno.dictation.ui.HTMLEditor;

import com.sun.javafx.scene.ParentHelper;
import com.sun.javafx.scene.control.behavior.BehaviorBase;
import com.sun.javafx.scene.control.behavior.FocusTraversalInputMap;
import com.sun.javafx.scene.control.inputmap.InputMap;
import com.sun.javafx.scene.control.inputmap.KeyBinding;

import javafx.scene.input.KeyCode;

/**
 * HTMLEditor behaviour.
 */
public class HTMLEditorBehavior extends BehaviorBase<HTMLEditor> {
    private final InputMap<HTMLEditor> inputMap;

    public HTMLEditorBehavior(HTMLEditor htmlEditor) {
        super(htmlEditor);
        // The map must exist before the mappings are added to it, and getInputMap hands out this
        // same instance.
        inputMap = createInputMap();
        addDefaultMapping(inputMap,
                new InputMap.KeyMapping(new KeyBinding(KeyCode.B).shortcut(),

                        event -> keyboardShortcuts(HTMLEditorSkin.Command.BOLD)),
                new InputMap.KeyMapping(new KeyBinding(KeyCode.I).shortcut(),
                        event -> keyboardShortcuts(HTMLEditorSkin.Command.ITALIC)),
                new InputMap.KeyMapping(new KeyBinding(KeyCode.U).shortcut(),
                        event -> keyboardShortcuts(HTMLEditorSkin.Command.UNDERLINE)),
                new InputMap.KeyMapping(new KeyBinding(KeyCode.F12),
                        event -> ParentHelper.getTraversalEngine(getNode()).selectFirst().requestFocus()),
                new InputMap.KeyMapping(new KeyBinding(KeyCode.TAB).ctrl(),
                        FocusTraversalInputMap::traverseNext),
                new InputMap.KeyMapping(new KeyBinding(KeyCode.TAB).ctrl().shift(),
                        FocusTraversalInputMap::traversePrevious)
        );
    }

    @Override
    public InputMap<HTMLEditor> getInputMap() {
        return inputMap;
    }

    /**
     * The skin is cast to HTMLEditorSkin, so a key press throws if the editor has no skin or has a
     * skin of another type.
     */
    private void keyboardShortcuts(HTMLEditorSkin.Command command) {
        HTMLEditor editor = getNode();
        HTMLEditorSkin editorSkin = (HTMLEditorSkin) editor.getSkin();

        editorSkin.performCommand(command);
    }
}
