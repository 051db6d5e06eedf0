/*
 * FXML controller for the edit-punctuation dialog. The caller constructs it with the current
 * statement and sign, and initialize copies them into the two injected text fields. The getters
 * expose the fields and buttons so the caller can attach the cancel and submit actions.
 */
package ir.solveno.dictation.controller.Punctuations;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import javafx.fxml.FXML;

public class EditPunctuationController {

    @FXML
    private JFXTextField statementField,signField;

    @FXML
    private JFXButton cancel,submit;

    private final String sign,statement;

    public EditPunctuationController(String statement, String sign) {
        this.sign = sign;
        this.statement = statement;
    }

    public void initialize(){
        signField.setText(sign);
        statementField.setText(statement);
    }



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
