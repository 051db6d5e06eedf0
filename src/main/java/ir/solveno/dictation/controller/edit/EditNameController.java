/*
 * Runs a dialog that edits the profile's first and last name. initialize fills the two fields from
 * the strings given to the constructor and sets bold fonts on the buttons. confirmClick requires
 * both fields to be non-empty and calls doActions.completeProfile directly on the calling thread.
 * Only when that call returns without an exception does it update nameLabel, its own copies, the
 * ProfileController, and close the dialog. close removes the last two children of rootAnchor.
 */
package ir.solveno.dictation.controller.edit;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import ir.solveno.dictation.controller.ProfileController;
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

import java.util.HashMap;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class EditNameController {
    private DoActions doActions;
    private AnchorPane rootAnchor;
    private Label nameLabel,familyLabel;
    /**
     * The last saved pair; it fills the fields in initialize and is replaced only after the server
     * accepts a change.
     */
    private String name,family;
    private ExceptionHandling exceptionHandling;
    private ProfileController profileController;
    @FXML
    private JFXButton confirm;

    @FXML
    private JFXButton cancel;

    @FXML
    private JFXTextField nameField;

    @FXML
    private JFXTextField familyField;

    public EditNameController(AnchorPane rootAnchor,Label nameLabel,String name,String family,ProfileController profileController){
        this.rootAnchor = rootAnchor;
        this.profileController = profileController;
        this.nameLabel = nameLabel;
        this.name = name;
        this.family = family;
        doActions = DoActions.getInstance();
        exceptionHandling = ExceptionHandling.getInstance();
    }

    public void initialize(){
        nameField.setText(name);
        familyField.setText(family);
        confirm.setFont(Font.font("IranSans",FontWeight.BOLD,12));
        cancel.setFont(Font.font("IranSans",FontWeight.BOLD,12));
    }


    @FXML
    void cancelClick(ActionEvent event) {
        close();
    }

    @FXML
    void confirmClick(ActionEvent event) {
        // These locals hide the fields and stay "" for an empty input, which the check below
        // tests; if both inputs are empty, two notifications are shown.
        String name = "",family = "";
        if (nameField.getText().isEmpty()){
            TrayNotification tray = new TrayNotification("مقدار نام نمی\u200cتواند خالی باشد","", Notifications.INFORMATION);
            tray.showAndDismiss();
        }else {
            name= nameField.getText();
        }
        if (familyField.getText().isEmpty()){
            TrayNotification tray = new TrayNotification("مقدار نام خانوادگی نمی\u200cتواند خالی باشد","", Notifications.INFORMATION);
            tray.showAndDismiss();
        }else {
            family= familyField.getText();
        }
        // Every catch returns. After any handled exception, the label keeps the saved name and
        // the dialog stays open.
        if (!family.isEmpty() && !name.isEmpty()){
            HashMap<String, String> info = new HashMap<>();
            info.put("first_name", name);
            info.put("last_name", family);
            try {
                // Called on the thread that handles the click, so the dialog waits for the
                // server's reply before it goes on.
                doActions.completeProfile(info);
            } catch (ConnectionException e) {
                exceptionHandling.connectionExceptionHandling(e);
                return;
            } catch (InvalidTokenException e) {
                exceptionHandling.invalidTokenExceptionHandling(e);
                return;
            } catch (GeneralException e) {
                exceptionHandling.generalExceptionHandling(e);
                return;
            } catch (InvalidFormatException e) {
                TrayNotification tray = new TrayNotification("فرمت اشتباه", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
                return;
            } catch (TooManyRequestException e) {
                TrayNotification tray = new TrayNotification("درخواست زیاد", e.getMessage(), Notifications.INFORMATION);
                tray.showAndDismiss();
                return;
            } catch (AlreadyExistException e) {
                exceptionHandling.alreadyExistExceptionHandling(e);
                return;
            } catch (ServerException e) {
                exceptionHandling.serverExceptionHandling(e);
                return;
            }
            System.out.println("update profile");
            // The label shows first and last name joined by one space, so first name "A" and last
            // name "B" display as "A B".
            nameLabel.setText(name + " " + family);
            this.name = name;
            this.family = family;
            // Passes the saved pair on so the ProfileController holds the same values as the
            // label.
            profileController.setName(name, family);
            close();
        }else {
            // The dialog stays open, and the notifications above have already said which field is
            // empty.
            System.out.println("not update");
        }
    }

    /**
     * Same two-step removal as in the email dialog; it needs at least two children on rootAnchor,
     * or the second remove gets index -1 and throws.
     */
    private void close(){
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size()-1);
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size()-1);
    }
}
