/*
 * FXML controller for the new-punctuation dialog that holds no logic; it only exposes its injected
 * fields and buttons so the opening code can read the input and attach the actions.
 */
package ir.solveno.dictation.controller.Punctuations;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import javafx.fxml.FXML;

public class NewPunctuationController {

    @FXML
    private JFXTextField statementField,signField;

    @FXML
    private JFXButton cancel,submit;


    public JFXTextField getStatementField() {
        return statementField;
    }

    public JFXTextField getSignField() {
        return signField;
    }

    public JFXButton getCancel() {
        return cancel;
    }

    public JFXButton getSubmit() {
        return submit;
    }
}
