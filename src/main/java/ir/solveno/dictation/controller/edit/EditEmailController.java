/*
 * Runs a small dialog that edits either the profile email or the mobile number, chosen by isEmail.
 * initialize copies the matching label's text into the field and, in mobile mode, retitles the
 * dialog. confirmClick checks the format locally and builds a map holding the current first and
 * last name plus the one edited value. It sends the map through doActions.completeProfile inside a
 * Task started by Utilities.runATask and closes the dialog without waiting. The Task posts the
 * label update and the notifications to the JavaFX thread with Platform.runLater, so the view is
 * changed only from that thread.
 */
package ir.solveno.dictation.controller.edit;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import ir.solveno.dictation.exceptions.AlreadyExistException;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidFormatException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.TooManyRequestException;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.Utilities;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class EditEmailController {
    private DoActions doActions = DoActions.getInstance();
    private ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();
    /**
     * The pane the dialog is layered on; close removes the dialog by taking nodes off the end of
     * its children.
     */
    private AnchorPane rootAnchor;
    /**
     * True edits the email and emailLabel; false edits the mobile number and mobileLabel.
     */
    private boolean isEmail;
    private Label emailLabel,mobileLabel;
    /**
     * Sent unchanged as first_name and last_name in every request, so the name fields go to the
     * server along with the one edited value.
     */
    private String name,family;

    @FXML
    private JFXButton confirm;

    @FXML
    private Label titleLabel;

    @FXML
    private JFXButton cancel;

    @FXML
    private JFXTextField field;

    public EditEmailController(AnchorPane rootAnchor, boolean isEmail, Label emailLabel,Label mobileLabel,String name,String family) {
        this.isEmail = isEmail;
        this.emailLabel = emailLabel;
        this.rootAnchor = rootAnchor;
        this.name = name;
        this.family = family;
        this.mobileLabel = mobileLabel;
    }

    public void initialize() {
        // In email mode the title and prompt keep their FXML text; only mobile mode replaces them.
        if (!isEmail){
            field.setText(mobileLabel.getText());
            titleLabel.setText("ویرایش شماره موبایل");
            field.setPromptText("شماره موبایل");
        }else {
            field.setText(emailLabel.getText());
        }
    }

    @FXML
    void cancelClick(ActionEvent event) {
        close();
    }

    @FXML
    void confirmClick(ActionEvent event) {
        // An empty field does nothing: no request, no message, and the dialog stays open.
        if (!field.getText().isEmpty()) {
            HashMap<String, String> info = new HashMap<>();
            info.put("first_name", name);
            info.put("last_name", family);
            // A local format failure shows a notification and returns before any request, so the
            // dialog stays open for correction.
            if (isEmail){
                if (Utilities.validateEmail(field.getText())) {
                    info.put("email", field.getText());
                } else {
                    showInvalidFormat(new InvalidFormatException("فرمت ایمیل وارد شده صحیح نمی\u200cباشد"));
                    return;
                }
            }else {
                if (Utilities.validatePhoneNumber(field.getText())) {
                    info.put("mobile_number", field.getText());
                }else {
                    showInvalidFormat(new InvalidFormatException("فرمت شماره موبایل وارد شده صحیح نمی\u200cباشد"));
                    return;
                }
            }
            // The raw Task always returns null, and each listed exception is caught inside call,
            // so the Task does not end in failure for those types.
            Task task = new Task() {
                @Override
                protected Object call() throws Exception {
                    try {
                        doActions.completeProfile(info);
                        // Only a value the server saved reaches the label.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                if (isEmail){
                                    // The field is read when this Runnable runs, after close has
                                    // removed the dialog; the detached text field still holds the
                                    // text it had.
                                    emailLabel.setText(field.getText());
                                }else {
                                    mobileLabel.setText(field.getText());
                                }
                            }
                        });
                    } catch (ConnectionException e) {
                        // These handlers run on the Task's background thread, not the JavaFX
                        // thread.
                        exceptionHandling.connectionExceptionHandling(e);
                    } catch (InvalidTokenException e) {
                        exceptionHandling.invalidTokenExceptionHandling(e);
                    } catch (GeneralException e) {
                        exceptionHandling.generalExceptionHandling(e);
                    } catch (InvalidFormatException e) {
                        showInvalidFormat(e);
                    } catch (AlreadyExistException e) {
                        showAlreadyExist(e);
                    } catch (TooManyRequestException e) {
                        showTooManyRequest(e);
                    } catch (ServerException e) {
                        exceptionHandling.serverExceptionHandling(e);
                    }
                    return null;
                }
            };
            // The dialog is closed without waiting for the task, which updates the label once the
            // server has saved the value. If the request fails, the label keeps the old text.
            Utilities.runATask(task);
            close();
        }
    }

    /**
     * Called both from confirmClick on the JavaFX thread and from the Task thread; runLater puts
     * the notification on the JavaFX thread in either case.
     */
    private void showInvalidFormat(InvalidFormatException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("فرمت اشتباه", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
            }
        });
    }

    private void showAlreadyExist(AlreadyExistException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("وجود ایمیل", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
            }
        });
    }

    private void showTooManyRequest(TooManyRequestException e) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TrayNotification tray = new TrayNotification("درخواست زیاد", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
            }
        });
    }

    /**
     * Each remove takes whatever is last at that moment, so the two calls drop the two topmost
     * children; with fewer than two children, remove gets an index of -1 and throws
     * IndexOutOfBoundsException.
     */
    private void close() {
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size() - 1);
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size() - 1);
    }


}
