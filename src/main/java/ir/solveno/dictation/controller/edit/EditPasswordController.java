/*
 * Runs a three-step password reset inside a dialog layered on a parent pane: request a code for
 * the stored phone number or email, verify the typed code, then set a new password. The state
 * field selects which step nextClick performs, and the goToState methods re-label the controls and
 * advance it. A single text field is reused: disabled and showing the contact in step one, then
 * holding the code, then the new password. The DoActions calls report outcomes by throwing
 * exceptions, so transitions happen inside catch blocks. A Swing timer counts down the code's
 * lifetime while close tears the dialog down.
 */
package ir.solveno.dictation.controller.edit;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import ir.solveno.dictation.controller.enums.ForgetRegisterState;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.ExpiredCodeVerificationException;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidCodeVerificationException;
import ir.solveno.dictation.exceptions.InvalidFormatException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.exceptions.SuccessException;
import ir.solveno.dictation.exceptions.TooManyRequestException;
import ir.solveno.dictation.exceptions.UserNotFoundException;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.Utilities;

import java.awt.event.ActionListener;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.util.Duration;

import javax.swing.Timer;

public class EditPasswordController {

	/**
	 * Shared singleton that performs the forget, verification and set-password requests for both
	 * the phone and email paths.
	 */
	private DoActions doActions;
	private ExceptionHandling exceptionHandling;
	/**
	 * Chooses the phone path when true and the email path when false, for every step and for the
	 * prompt text.
	 */
	private boolean isMobile;
	private String phoneNumber;
	private String email;
	/**
	 * Current step; nextClick branches on it and only the goToState methods change it.
	 */
	private ForgetRegisterState state;
	/**
	 * Null until the first goToState2 call, which is why close checks it before stopping.
	 */
	private Timer timer;
	/**
	 * Seconds left on the code countdown; set in initialize and decremented by the timer callback
	 * on the AWT thread.
	 */
	private int duration;
	/**
	 * Parent pane whose last two children are taken to be this dialog, removed together by close.
	 */
	private AnchorPane rootPane;

	@FXML
	private JFXButton next;

	@FXML
	private JFXTextField phone_code_name;

	@FXML
	private Label invalidFormatLabel;

	@FXML
	private Label timerLabel;

	@FXML
	private ImageView timerImage;

	@FXML
	private JFXButton previous;

	private FadeTransition fadeTransition;

	/**
	 * Only stores the arguments, because the FXML fields are not injected yet at construction
	 * time; all UI setup waits for initialize.
	 */
	public EditPasswordController(AnchorPane rootPane, boolean isMobile, String mobile, String email) {
		this.rootPane = rootPane;
		this.isMobile = isMobile;
		this.phoneNumber = mobile;
		this.email = email;
	}

	/**
	 * Runs after the FXML fields are injected, so it can build the fade transition on
	 * invalidFormatLabel and fill the text field.
	 */
	public void initialize() {
		duration = 120;
		state = ForgetRegisterState.STATE1;
		doActions = DoActions.getInstance();
		exceptionHandling = ExceptionHandling.getInstance();
		// Fades the label from fully opaque to invisible over 7000 ms; showFadeLabel restarts it
		// each time a hint is shown.
		fadeTransition = new FadeTransition(Duration.millis(7000), invalidFormatLabel);
		fadeTransition.setFromValue(1.0);
		fadeTransition.setToValue(0);

		if (isMobile) {
			phone_code_name.setPromptText("\u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647");
			phone_code_name.setText(phoneNumber);
		} else {
			phone_code_name.setPromptText("\u0627\u06cc\u0645\u06cc\u0644");
			phone_code_name.setText(email);

		}
		// Step one only displays the contact; the request below sends the stored phoneNumber or
		// email, not the field's text, so disabling it keeps the two consistent.
		phone_code_name.setDisable(true);

	}

	@FXML
	void nextClick(ActionEvent event) {
		if (state == ForgetRegisterState.STATE1) // send code
		{

			if (isMobile) // forget via mobile phone
			{
				try {
					// Success arrives as a SuccessException rather than a normal return; if the
					// call returns without throwing, the dialog stays in step one.
					doActions.phoneForget(this.phoneNumber);
				} catch (InvalidFormatException e) {
					// phone format not correct
					showFadeLabel();
				} catch (SuccessException e) {
					// code sent
					goToState2();

				} catch (ServerException e) {
					exceptionHandling.serverExceptionHandling(e);
				} catch (ConnectionException e) {
					exceptionHandling.connectionExceptionHandling(e);
				} catch (TooManyRequestException e) {
					// Too many requests is treated as a code already being out, so after the
					// notice the dialog still advances to code entry.
					TrayNotification tray = new TrayNotification("\u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a.", "", Notifications.NOTICE);
					tray.showAndDismiss();
					goToState2();
				} catch (UserNotFoundException e) {
					// The dialog stays in step one and the notice carries the server's message.
					TrayNotification tray = new TrayNotification("\u0639\u062f\u0645 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc", e.getMessage(), Notifications.NOTICE);
					tray.showAndDismiss();
				} catch (GeneralException e) {
					exceptionHandling.generalExceptionHandling(e);
				}

			} else // forget via email
			{
				try {
					doActions.emailForget(this.email);
				} catch (InvalidFormatException e) {
					// email format not correct
					showFadeLabel();
				} catch (SuccessException e) {
					// code sent
					goToState2();
				} catch (ServerException e) {
					exceptionHandling.serverExceptionHandling(e);
				} catch (ConnectionException e) {
					exceptionHandling.connectionExceptionHandling(e);
				} catch (TooManyRequestException e) {
					TrayNotification tray = new TrayNotification("\u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a.", "", Notifications.NOTICE);
					tray.showAndDismiss();
					goToState2();
				} catch (UserNotFoundException e) {
					TrayNotification tray = new TrayNotification("\u0639\u062f\u0645 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc", e.getMessage(), Notifications.NOTICE);
					tray.showAndDismiss();
				} catch (GeneralException e) {
					exceptionHandling.generalExceptionHandling(e);
				}
			}

		} else if (state == ForgetRegisterState.STATE2) // typed code
		{
			// In step two the same field holds the code the user typed, sent alongside the stored
			// contact.
			String code = phone_code_name.getText();
			if (isMobile) // forget via mobile phone
			{
				try {
					// As in step one, only a SuccessException advances the dialog; every other
					// outcome leaves it in step two so the user can retry.
					doActions.phoneCodeVerification(this.phoneNumber, code);

				} catch (ServerException e) {
					exceptionHandling.serverExceptionHandling(e);

				} catch (ConnectionException e) {
					exceptionHandling.connectionExceptionHandling(e);
				} catch (InvalidFormatException e) {
					// Besides the tray notice, the format error is also printed to standard
					// output.
					System.out.println("format error");
					TrayNotification tray = new TrayNotification("\u0641\u0631\u0645\u062a \u0627\u0634\u062a\u0628\u0627\u0647", e.getMessage(), Notifications.INFORMATION);
					tray.showAndDismiss();
				} catch (ExpiredCodeVerificationException e) {
					// An expired code only raises a notice; the dialog does not move back to
					// request a new one.
					TrayNotification tray = new TrayNotification("\u06a9\u062f \u0645\u0646\u0642\u0636\u06cc", e.getMessage(), Notifications.INFORMATION);
					tray.showAndDismiss();
				} catch (SuccessException e) {
					goToState3();
				} catch (InvalidCodeVerificationException e) {
					TrayNotification tray = new TrayNotification("\u06a9\u062f \u0646\u0627\u0645\u0639\u062a\u0628\u0631", e.getMessage(), Notifications.WARNING);
					tray.showAndDismiss();
				} catch (GeneralException e) {
					exceptionHandling.generalExceptionHandling(e);
				}
			} else // forget via email
			{
				try {
					doActions.emailCodeVerification(this.email, code);

				} catch (ServerException e) {
					exceptionHandling.serverExceptionHandling(e);

				} catch (ConnectionException e) {
					exceptionHandling.connectionExceptionHandling(e);
				} catch (InvalidFormatException e) {
					System.out.println("format error");
					TrayNotification tray = new TrayNotification("\u0641\u0631\u0645\u062a \u0627\u0634\u062a\u0628\u0627\u0647", e.getMessage(), Notifications.INFORMATION);
					tray.showAndDismiss();
				} catch (ExpiredCodeVerificationException e) {
					TrayNotification tray = new TrayNotification("\u06a9\u062f \u0645\u0646\u0642\u0636\u06cc", e.getMessage(), Notifications.INFORMATION);
					tray.showAndDismiss();
				} catch (SuccessException e) {
					goToState3();
				} catch (InvalidCodeVerificationException e) {
					TrayNotification tray = new TrayNotification("\u06a9\u062f \u0646\u0627\u0645\u0639\u062a\u0628\u0631", e.getMessage(), Notifications.WARNING);
					tray.showAndDismiss();
				} catch (GeneralException e) {
					exceptionHandling.generalExceptionHandling(e);
				}
			}

		} else if (state == ForgetRegisterState.STATE3) // set new password
		{
			String password = phone_code_name.getText();
			if (isMobile) {
				// The password is checked locally before any request, so an invalid one never
				// reaches doActions.
				if (Utilities.validatePassword(password)) {
					try {
						// Unlike the earlier steps, success here is a normal return: the success
						// notice and close run only if this call throws nothing.
						doActions.phoneForgetSetPassword(this.phoneNumber, password);
						TrayNotification tray = new TrayNotification("\u0645\u0648\u0641\u0642\u06cc\u062a", "\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062a\u063a\u06cc\u06cc\u0631 \u06a9\u0631\u062f.", Notifications.SUCCESS);
						tray.showAndDismiss();
						// Closing also stops the countdown timer and removes the dialog from
						// rootPane.
						close();
					} catch (ServerException e) {
						exceptionHandling.serverExceptionHandling(e);
					} catch (ConnectionException e) {
						exceptionHandling.connectionExceptionHandling(e);
					} catch (ExpiredCodeVerificationException e) {
						// The code can expire between verification and setting the password; the
						// dialog stays in step three and only shows the notice.
						TrayNotification tray = new TrayNotification("\u06a9\u062f \u0645\u0646\u0642\u0636\u06cc", e.getMessage(), Notifications.INFORMATION);
						tray.showAndDismiss();
					} catch (UserNotFoundException e) {
						TrayNotification tray = new TrayNotification("\u0639\u062f\u0645 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc", e.getMessage(), Notifications.NOTICE);
						tray.showAndDismiss();
					} catch (GeneralException e) {
						exceptionHandling.generalExceptionHandling(e);
					}
				} else {
					// Invalid passwords are printed to standard output and explained in a tray
					// notice; the field keeps its text for editing.
					System.out.println("not valid password");
					TrayNotification tray = new TrayNotification("",
							"\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0628\u0627\u06cc\u062f \u0628\u06cc\u0646 8 \u0648 20 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631 \u0648 \u0634\u0627\u0645\u0644 \u062d\u0631\u0648\u0641 \u06a9\u0648\u0686\u06a9 \u0648 \u0628\u0632\u0631\u06af \u0644\u0627\u062a\u06cc\u0646 \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u062d\u062f\u0627\u0642\u0644 \u06cc\u06a9 \u0639\u062f\u062f \u0628\u0627\u0634\u062f.", 4000,
							Notifications.INFORMATION);
					tray.showAndDismiss();
				}
			} else // email
			{
				if (Utilities.validatePassword(password)) {
					try {
						// The email path mirrors the phone path above, calling the email
						// set-password request with the stored address.
						doActions.emailForgetSetPassword(email, password);
						TrayNotification tray = new TrayNotification("\u0645\u0648\u0641\u0642\u06cc\u062a", "\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062a\u063a\u06cc\u06cc\u0631 \u06a9\u0631\u062f.", Notifications.SUCCESS);
						tray.showAndDismiss();
						close();
					} catch (ServerException e) {
						exceptionHandling.serverExceptionHandling(e);
					} catch (ConnectionException e) {
						exceptionHandling.connectionExceptionHandling(e);
					} catch (ExpiredCodeVerificationException e) {
						TrayNotification tray = new TrayNotification("\u06a9\u062f \u0645\u0646\u0642\u0636\u06cc", e.getMessage(), Notifications.INFORMATION);
						tray.showAndDismiss();
					} catch (UserNotFoundException e) {
						TrayNotification tray = new TrayNotification("\u0639\u062f\u0645 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc", e.getMessage(), Notifications.NOTICE);
						tray.showAndDismiss();
					} catch (GeneralException e) {
						exceptionHandling.generalExceptionHandling(e);
					}
				} else {
					System.out.println("not valid password");
					TrayNotification tray = new TrayNotification("",
							"\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0628\u0627\u06cc\u062f \u0628\u06cc\u0646 8 \u0648 20 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631 \u0648 \u0634\u0627\u0645\u0644 \u062d\u0631\u0648\u0641 \u06a9\u0648\u0686\u06a9 \u0648 \u0628\u0632\u0631\u06af \u0644\u0627\u062a\u06cc\u0646 \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u062d\u062f\u0627\u0642\u0644 \u06cc\u06a9 \u0639\u062f\u062f \u0628\u0627\u0634\u062f.", 4000,
							Notifications.INFORMATION);
					tray.showAndDismiss();
				}
			}
		}
	}

	/**
	 * In each of the three steps Previous closes the whole dialog instead of stepping back.
	 */
	@FXML
	void previousClick(ActionEvent event) {
		if (state == ForgetRegisterState.STATE1) {
			close();
		}

		if (state == ForgetRegisterState.STATE2) {
			close();
		}
		if (state == ForgetRegisterState.STATE3) {
			close();
		}
	}

	/**
	 * Restores the step-one layout: hides the timer, refills the field with the stored contact and
	 * disables it again.
	 */
	private void goToState1() {
		next.setText("\u062f\u0631\u06cc\u0627\u0641\u062a \u06a9\u062f");
		timerImage.setVisible(false);
		timerLabel.setVisible(false);
		state = ForgetRegisterState.STATE1;

		if (isMobile) {
			phone_code_name.setText(phoneNumber);
		} else {
			phone_code_name.setText(email);
		}
		phone_code_name.setDisable(true);
		previous.setText("\u0627\u0646\u0635\u0631\u0627\u0641");
		invalidFormatLabel.setText("\u0641\u0631\u0645\u062a \u0627\u06cc\u0645\u06cc\u0644 \u06cc\u0627 \u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u0645\u06cc\u200c\u0628\u0627\u0634\u062f.");
		phone_code_name.setPromptText("\u0627\u06cc\u0645\u06cc\u0644/\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646");
	}

	private void goToState2() {
		// Starts a fresh Swing timer counting down the shared duration field, which initialize set
		// to 120 seconds.
		startTimer();
		next.setText("\u0645\u0631\u062d\u0644\u0647 \u0628\u0639\u062f");
		timerImage.setVisible(true);
		timerLabel.setVisible(true);
		// Enabling and clearing the field lets the user type the code in place of the displayed
		// contact.
		phone_code_name.setDisable(false);
		phone_code_name.clear();
		state = ForgetRegisterState.STATE2;
		previous.setText("\u0627\u0646\u0635\u0631\u0627\u0641");
		invalidFormatLabel.setText("\u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f.");
		// Reuses the fade label to show the step-two hint, which then fades out over seven
		// seconds.
		showFadeLabel();
		phone_code_name.setPromptText("\u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f");
	}

	private void goToState3() {
		next.setText("\u062a\u063a\u06cc\u06cc\u0631 \u0631\u0645\u0632");
		// the text field now takes the new password
		state = ForgetRegisterState.STATE3;
		// The verified code is cleared from the field so it cannot be submitted as the password.
		phone_code_name.clear();
		phone_code_name.setPromptText("\u0631\u0645\u0632 \u0639\u0628\u0648\u0631");
		invalidFormatLabel.setText("");

	}

	/**
	 * Assumes the dialog was pushed onto rootPane as its last two children; with fewer than two
	 * children the removals throw IndexOutOfBoundsException.
	 */
	private void close() {
		// The countdown of a requested code ends with the dialog.
		if (timer != null) {
			timer.stop();
		}
		// Each removal targets the current last child, so the two calls pop the top two nodes in
		// turn.
		rootPane.getChildren().remove(rootPane.getChildren().size() - 1);
		rootPane.getChildren().remove(rootPane.getChildren().size() - 1);
	}

	/**
	 * Visibility is set first because the label may be hidden; playFromStart restarts a fade
	 * already running.
	 */
	private void showFadeLabel() {
		invalidFormatLabel.setVisible(true);
		fadeTransition.playFromStart();
	}

	private void startTimer() {
		// A Swing timer fires on the AWT event thread every 1000 ms, so the label update must be
		// handed to JavaFX through setTime.
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The guard stops the countdown at zero; the timer keeps firing afterwards but
				// changes nothing.
				if (duration > 0) {
					duration--;
					String time = getTime(duration);
					setTime(time);
				}
			}
		});
		timer.start();
	}

	/**
	 * Formats seconds as minutes and zero-padded seconds, for example 119 gives 1 and 59 so
	 * "1:59", and 65 gives 1 and 5 so "1:05".
	 */
	private String getTime(float time) {
		String res = "";
		int min = 0;
		int second = 0;
		min = (int) (time / 60);
		time %= 60;
		// After the modulo above, time is already below 60, so this extra modulo only truncates
		// the fraction.
		second = (int) time % 60;
		res += min;
		if (second < 10) {
			res += ":" + "0" + second;
		} else {
			res += ":" + second;
		}
		return res;
	}

	private void setTime(String time) {
		// JavaFX nodes may only be changed on the JavaFX application thread, so the text update is
		// queued there from the timer thread.
		Platform.runLater(new Runnable() {
			public void run() {
				timerLabel.setText(time);
			}
		});

	}

}
