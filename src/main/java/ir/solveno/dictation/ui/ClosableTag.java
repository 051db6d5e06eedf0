/*
 * Builds a 24-pixel pill-shaped tag that shows one database Label and, when editable, lets the
 * user rename it in place. The tag moves between three values of mode: "normal", "selected" and
 * "edit". Clicks toggle between normal and selected. Callers switch edit mode on and off through
 * editMode and normalMode. In edit mode, a double click on the inner EditableLabel swaps its text
 * for the shared TextField tf. Enter writes the new text through DoActions.updateLabel and Escape
 * restores it. The inDoc flag blocks selection and hover styling, and the edited flag records any
 * typing in tf.
 */
package ir.solveno.dictation.ui;

import com.jfoenix.controls.JFXButton;

import io.sentry.Sentry;

import ir.solveno.dictation.database.Label;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

public class ClosableTag extends HBox {

    /**
     * The Label this tag was built from; its id is what identifies the label when the inner label
     * sends a rename on Enter.
     */
    private Label label;
    private EditableLabel editableLabel;
    private ImageView close =
            new ImageView(new Image(getClass().getResourceAsStream("/icons/close.png")));
    private JFXButton closeBtn = new JFXButton();
    /**
     * One field is shared by the tag and its EditableLabel. It is package-visible and is
     * initialised before the constructor body runs, so EditableLabel can already style it and
     * attach handlers.
     */
    TextField tf = new TextField();
    /**
     * Holds "normal", "selected" or "edit"; the click and hover handlers and the inline-edit
     * double click all branch on this string.
     */
    private String mode = "normal";
    /**
     * While true, clicks cannot select the tag and hovering does not recolour it; only callers
     * change it through setInDoc.
     */
    private boolean inDoc = false;
    /**
     * Set to true only by editListener inside this file; clearing it is left to callers through
     * setEdited.
     */
    private boolean edited = false;

    public ClosableTag(Label label) {
        this(label, false);
    }

    /**
     * With editable false, clicks never select the tag and EditableLabel attaches no inline-edit
     * handlers.
     */
    public ClosableTag(Label label, boolean editable) {
        editableLabel = new EditableLabel(editable, label);
        this.label = label;
        setMinHeight(24);
        setPrefHeight(24);
        setMaxHeight(24);
        setFillHeight(true);
        setStyle("-fx-background-color: #2f2f2f;-fx-background-radius: 100;");
        setAlignment(Pos.BASELINE_CENTER);
        setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        close.setFitWidth(14);
        close.setFitHeight(14);
        closeBtn.setGraphic(close);
        closeBtn.setPrefHeight(14);
        closeBtn.setPrefWidth(14);
        closeBtn.setMaxHeight(14);
        closeBtn.setMaxWidth(14);
        close.setLayoutY(5);
        editableLabel.setText(label.getLabel());
        editableLabel.setStyle("-fx-font-family: Vazir;\n" +
                "  -fx-font-size: 12px;\n" +
                "  -fx-font-weight: normal;\n" +
                "  -fx-font-stretch: normal;\n" +
                "  -fx-font-style: normal;\n" +
                "  -fx-line-height: 1.5;\n" +
                "  -fx-letter-spacing: 0.22px;\n" +
                "  -fx-text-align: right;");
        editableLabel.setTextFill(Color.rgb(228, 228, 228));
        // Clicks on the tag or on its child label both reach this handler. A tag in "edit" mode
        // matches neither branch, so a click leaves its look unchanged.
        addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Selection needs all three conditions. A tag that is not editable, or is placed
                // in a document, stays in "normal" however often it is clicked.
                if (mode.equals("normal") && editable && !inDoc) {
                    editableLabel.setTextFill(Color.rgb(255, 245, 157));
                    setStyle("-fx-background-color: #56564f;-fx-background-radius: 100;");
                    mode = "selected";
                } else if (mode.equals("selected")) {
                    editableLabel.setTextFill(Color.rgb(228, 228, 228));
                    setStyle("-fx-background-color: #2f2f2f;-fx-background-radius: 100;");
                    mode = "normal";
                }
            }
        });
        // Hover colouring applies in "normal" and "edit" modes. It is skipped in "selected" so the
        // selected background is not overwritten, and when exiting it falls back to the plain dark
        // background.
        addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (!mode.equals("selected") && !inDoc) {
                    setStyle("-fx-background-color: rgb(255, 245, 157,0.35);-fx-background-radius: 100;");
                }
            }
        });
        addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (!mode.equals("selected") && !inDoc) {
                    setStyle("-fx-background-color: #2f2f2f;-fx-background-radius: 100;");
                }
            }
        });
        // This replaces the BASELINE_CENTER alignment set earlier, so TOP_CENTER is the one that
        // takes effect.
        setAlignment(Pos.TOP_CENTER);
        getChildren().add(editableLabel);
        // Sets the starting width, padding and text colour. The removal of closeBtn here finds
        // nothing, because the button has not been added yet.
        normalMode();
    }

    /**
     * Widens the cap from 120 to 140 to make room for the 14-pixel close button. closeBtn is
     * appended without a check, so this expects the tag to be out of edit mode, with normalMode
     * called in between.
     */
    public void editMode() {
        setMaxWidth(140);
        close.setLayoutY(5);
        getChildren().add(closeBtn);
        // The negative right inset pulls the close button closer to the text.
        editableLabel.setPadding(new Insets(0, -3, 0, 5));
        setStyle("-fx-background-color: #2f2f2f;-fx-background-radius: 100;");
        editableLabel.setTextFill(Color.rgb(255, 245, 157));
        mode = "edit";
    }

    public void normalMode() {
        setMaxWidth(120);
        getChildren().remove(closeBtn);
        editableLabel.setTextFill(Color.rgb(228, 228, 228));
        editableLabel.setPadding(new Insets(0, 4, 0, 4));
        mode = "normal";
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public TextField getTf() {
        return tf;
    }

    /**
     * This file attaches no action to closeBtn; whatever removing a tag does is wired by the
     * caller through this getter.
     */
    public JFXButton getCloseBtn() {
        return closeBtn;
    }

    public EditableLabel getEditableLabel() {
        return editableLabel;
    }

    public String getMode() {
        return mode;
    }

    public boolean isInDoc() {
        return inDoc;
    }

    public void setInDoc(boolean inDoc) {
        this.inDoc = inDoc;
    }

    public Label getLabel() {
        return label;
    }

    /**
     * A JavaFX Label that can temporarily show the outer tf as its graphic in place of its text.
     * Its own label field is the same database Label passed to the tag.
     */
    class EditableLabel extends javafx.scene.control.Label {
        Label label;
        boolean editable;
        /**
         * The text shown before the current inline edit began, used to undo the edit on Escape or
         * when the server reports the label missing.
         */
        String backup = "";
        /**
         * Marks the tag edited on any change of the field's text. It is attached anew for each
         * inline edit and taken off first, so the field holds it once.
         */
        private final ChangeListener<String> editListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                edited = true;
                System.out.println("edited == true");
            }
        };

        public EditableLabel(boolean editable, Label label) {
            this("", editable, label);
        }

        public EditableLabel(String str, Label label) {
            this(str, false, label);
        }

        /**
         * The style, alignment and handlers for tf are only set up when editable is true;
         * otherwise tf stays unused.
         */
        public EditableLabel(String str, boolean editable, Label label) {
            super(str);
            this.label = label;
            this.editable = editable;
            if (editable) {
                tf.setStyle("-fx-background-color:rgb(0,0,0,0);" +
                        "-fx-text-fill:rgb(228, 228, 228);" +
                        "-fx-font-family: Vazir;" +
                        "-fx-font-size: 12px;" +
                        "-fx-font-weight: normal;" +
                        "-fx-font-stretch: normal;" +
                        "-fx-font-style: normal;" +
                        "-fx-line-height: 1.5;" +
                        "-fx-letter-spacing: 0.22px;" +
                        "-fx-text-align: right;");
                tf.setAlignment(Pos.TOP_CENTER);
                tf.setPadding(new Insets(0, 0, 5, 0));
                // Only a double click while the tag is in "edit" mode opens the field, so single
                // clicks still reach the tag's select toggle.
                setOnMouseClicked(e -> {
                    if (e.getClickCount() == 2 && mode.equals("edit")) {
                        // The listener is detached while the current text is loaded into tf, so
                        // filling the field does not itself set edited; it is reattached just
                        // before the user can type.
                        tf.textProperty().removeListener(editListener);
                        tf.setText(backup = this.getText());
                        tf.textProperty().addListener(editListener);
                        this.setGraphic(tf);
                        this.setText("");
                        tf.requestFocus();
                    }
                });
                // Losing focus copies the typed text back onto the label without calling
                // updateLabel; only Enter sends the change to the server.
                tf.focusedProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue == false) {
                        toLabel();
                    }
                });
                // Key release, not key press, drives commit and cancel, and every other key is
                // ignored.
                tf.setOnKeyReleased(e -> {
                    if (e.getCode().equals(KeyCode.ENTER)) {
                        // The display changes before the server call, so it keeps the typed text
                        // when the update throws, unless the label is gone from the server.
                        toLabel();
                        try {
                            DoActions.getInstance().updateLabel(label.getId(), tf.getText());
                        } catch (InvalidTokenException invalidTokenException) {
                            ExceptionHandling.getInstance().invalidTokenExceptionHandling(invalidTokenException);
                        } catch (NotExistException notExistException) {
                            Sentry.captureException(notExistException);
                            notExistException.printStackTrace();
                            // The label is gone from the server, so the edit is undone and the
                            // user is told.
                            tf.setText(backup);
                            toLabel();
                            TrayNotification tray = new TrayNotification("خطا در عملیات", notExistException.getMessage(), Notifications.NOTICE);
                            tray.showAndDismiss();
                        } catch (GeneralException generalException) {
                            ExceptionHandling.getInstance().generalExceptionHandling(generalException);
                        } catch (ConnectionException connectionException) {
                            ExceptionHandling.getInstance().connectionExceptionHandling(connectionException);
                        } catch (ServerException serverException) {
                            ExceptionHandling.getInstance().serverExceptionHandling(serverException);
                        }
                    } else if (e.getCode().equals(KeyCode.ESCAPE)) {
                        // Putting backup back first means toLabel redisplays the old text.
                        tf.setText(backup);
                        toLabel();
                    }
                });
            }
        }


        /**
         * Drops the field and shows tf's current text. Calling it again, for example after focus
         * loss follows Enter, shows the same text.
         */
        void toLabel() {
            this.setGraphic(null);
            this.setText(tf.getText());
        }

        public TextField getTf() {
            return tf;
        }
    }
}
