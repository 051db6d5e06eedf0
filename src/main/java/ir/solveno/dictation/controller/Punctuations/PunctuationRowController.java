/*
 * Shows one punctuation mark as a row: its characters sit between two quote labels in signGrid,
 * its word fills statementLabel, and a toggle switches the mark on or off. initialize must run
 * after the @FXML fields are injected and reads the PunctuationParent given to the constructor. It
 * hides edit and delete for marks that are not the user's and greys out marks that are inactive.
 * onOrOff recolours the same labels gathered in signLabels, writes the new active flag into the
 * mark, and stores the mark through the static put of its runtime class. getEdit and getDelete
 * hand the two buttons to code outside the row.
 */
package ir.solveno.dictation.controller.Punctuations;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;

import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.PunctuationMark;
import ir.solveno.dictation.database.PunctuationParent;
import ir.solveno.dictation.utils.PunctuationsProcessing;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class PunctuationRowController {
    private static PunctuationsProcessing punctuationsProcessing = PunctuationsProcessing.getInstance();
    private PunctuationParent punctuationMark;
    /**
     * When false, initialize hides the edit and delete buttons, so the row can only be toggled.
     */
    private boolean isUserPunctuation;

    @FXML
    private GridPane signGrid;
    @FXML
    private Label statementLabel;
    @FXML
    private JFXButton edit;
    @FXML
    private JFXButton delete;
    @FXML
    private JFXToggleButton toggleButton;
    @FXML
    private GridPane systemPunctuationGrid;

    /**
     * Holds the two quote labels first, then one label per mark character; initialize fills it and
     * onOrOff reads it, so both colour every sign label the same way.
     */
    private ArrayList<Label> signLabels;

    public PunctuationRowController(PunctuationParent punctuationMark, boolean isUserPunctuation) {
        this.punctuationMark = punctuationMark;
        this.isUserPunctuation = isUserPunctuation;
    }

    public void initialize() {
        boolean persianOrArabic = true;
        signLabels = new ArrayList<>();
        Label qute = new Label("\"");
        Label qute2 = new Label("\"");
        qute.getStyleClass().add("grid-text");
        qute2.getStyleClass().add("grid-text");
        // Both quotes join signLabels, so the colour changes below and in onOrOff reach them.
        signLabels.add(qute);
        signLabels.add(qute2);
        signGrid.add(qute, 0, 0);
        // The mark's characters fill columns 1 to length, so the closing quote goes one past them;
        // for a two-character mark the quotes land in columns 0 and 3.
        signGrid.add(qute2, punctuationMark.getMark().length()+1, 0);
        if (!persianOrArabic) {
            for (int i = 0; i < punctuationMark.getMark().length(); i++) {
                Label label = new Label(String.valueOf(punctuationMark.getMark().charAt(i)));
                label.getStyleClass().add("grid-text-sign");
                signLabels.add(label);
                signGrid.add(label, i + 1, 0);
            }
        } else {
            // right-to-left text: characters are placed in reverse column order
            for (int i = 0; i < punctuationMark.getMark().length(); i++) {
                Label label = new Label(String.valueOf(punctuationMark.getMark().charAt(i)));
                label.getStyleClass().add("grid-text-sign");
                signLabels.add(label);
                // Character i goes to column length - i; for a two-character mark, character 0
                // lands in column 2 and character 1 in column 1, so the first character sits next
                // to the closing quote in column 3.
                signGrid.add(label,punctuationMark.getMark().length()-i, 0);
                System.out.println(punctuationMark.getMark().length()-i);
            }
        }
        statementLabel.setText(punctuationMark.getWord());
        if (!isUserPunctuation) {
            edit.setVisible(false);
            delete.setVisible(false);
        }
        // Only inactive marks change the toggle and colours here; active rows keep the toggle
        // state and colours set in the FXML.
        if (!punctuationMark.isActive()) {
            toggleButton.setSelected(false);
            statementLabel.setStyle("-fx-text-fill: #8f8f8f;");
            for (Label signLabel : signLabels) {
                signLabel.setStyle("-fx-text-fill: #8f8f8f;");
            }
        }
    }

    @FXML
    void onOrOff(ActionEvent event) {
        if (toggleButton.isSelected()) {
            statementLabel.setStyle("-fx-text-fill: #fafafa;");
            for (Label signLabel : signLabels) {
                signLabel.setStyle("-fx-text-fill: #fafafa;");
            }
            punctuationMark.setActive(true);
        } else {
            statementLabel.setStyle("-fx-text-fill: #8f8f8f;");
            for (Label signLabel : signLabels) {
                signLabel.setStyle("-fx-text-fill: #8f8f8f;");
            }
            punctuationMark.setActive(false);
        }
        // The store is picked by runtime class; a mark that is an instance of neither class is
        // changed in memory only and is not passed to any put.
        if (punctuationMark instanceof DefaultPunctuationMark) {
            DefaultPunctuationMark.put((DefaultPunctuationMark) punctuationMark);
            System.out.println("default active");
            System.out.println("active: " + punctuationMark.isActive());
        } else if (punctuationMark instanceof PunctuationMark) {
            PunctuationMark.put((PunctuationMark) punctuationMark);
            System.out.println("user active");
            System.out.println("active: " + punctuationMark.isActive());
        }
    }

    /**
     * Returns the injected button, which is null until FXML loading has injected the fields.
     */
    public JFXButton getEdit() {
        return edit;
    }

    public JFXButton getDelete() {
        return delete;
    }
}
