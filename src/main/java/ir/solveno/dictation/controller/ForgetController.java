/*
 * Runs a three-step password reset screen in one text field: the user enters a phone number or
 * email to get a code, then the code, then a new password. The state field picks what nextClick
 * does with the field. The goToState methods relabel the controls and set state, and previousClick
 * steps backward. For the first two steps, success and failure from DoActions both arrive as
 * exceptions, which each branch turns into a state change or a tray notification. A Swing timer
 * counts down seconds once a code is sent, and the flow ends by swapping the login scene into the
 * same window.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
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
import ir.solveno.dictation.ui.TitleBar;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.Utilities;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.swing.Timer;

public class ForgetController {
	private DoActions doActions;
	private ExceptionHandling exceptionHandling;
	/**
	 * Set in step one by whether the input is all digits; steps two and three use it to choose
	 * between phoneNumber and email.
	 */
	private boolean isMobile;
	/**
	 * Last identifier submitted; both start empty from initialize, so the first real submission
	 * always counts as a change and resets the countdown.
	 */
	private String phoneNumber;
	private String email;
	private ForgetRegisterState state;
	private Timer timer;
	/**
	 * Seconds left on the code countdown. The FX thread writes it when the identifier changes and
	 * the timer thread writes it on each tick, both under the controller's lock.
	 */
	private int duration;

	@FXML
	private BorderPane pane;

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

	public void initialize() {
		this.email = "";
		this.phoneNumber = "";
		// 120 seconds, shown as 2:00 by getTime.
		this.duration = 120;
		state = ForgetRegisterState.STATE1;
		doActions = DoActions.getInstance();
		exceptionHandling = ExceptionHandling.getInstance();
		TitleBar titleBar = TitleBar.getInstance("normal");
		titleBar.visibleLaunch(false);
		pane.setTop(titleBar);
		// Fades the label from fully opaque to transparent over 7 seconds; showFadeLabel replays
		// it from the start, so each message hides itself again.
		fadeTransition = new FadeTransition(Duration.millis(7000), invalidFormatLabel);
		fadeTransition.setFromValue(1.0);
		fadeTransition.setToValue(0.0);
	}

	@FXML
	void enterPane(MouseEvent event) {

	}

	@FXML
	void nextClick(ActionEvent event) {
		if (state == ForgetRegisterState.STATE1) {
			String mobileOrEmail = phone_code_name.getText();
			// Only text made wholly of digits takes the phone path; anything else, empty text
			// included, is treated as an email.
			if (isPhoneNumber(mobileOrEmail)) {
				this.isMobile = true;
				// A different identifier restarts the countdown at 120. Resubmitting the same one
				// keeps the seconds already counted down, because startTimer never resets
				// duration.
				if (!phoneNumber.equals(mobileOrEmail)) {
					synchronized (this) {
						duration = 120;
					}
					if (timer != null && timer.isRunning())
						timer.stop();
				}
				phoneNumber = mobileOrEmail;

				if (Utilities.validatePhoneNumber(phoneNumber)) {
					try {
						// A successful request is reported by a thrown SuccessException, which
						// leads to the code step.
						doActions.phoneForget(phoneNumber);
					} catch (InvalidFormatException e) {
						showFadeLabel();
					} catch (SuccessException e) {
						goToState2();
					} catch (ServerException e) {
						exceptionHandling.serverExceptionHandling(e);
					} catch (ConnectionException e) {
						exceptionHandling.connectionExceptionHandling(e);
					} catch (TooManyRequestException e) {
						// Too many requests still moves on to the code step, after a notice.
						TrayNotification tray = new TrayNotification("\u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a.", "", Notifications.NOTICE);
						tray.showAndDismiss();
						goToState2();
					} catch (UserNotFoundException e) {
						TrayNotification tray = new TrayNotification("عدم حساب کاربری", e.getMessage(),
								Notifications.NOTICE);
						tray.showAndDismiss();
					} catch (GeneralException e) {
						exceptionHandling.generalExceptionHandling(e);
					}
				} else {
					showFadeLabel();
				}
			} else {
				// Mirrors the phone path, using email, validateEmail and emailForget.
				this.isMobile = false;
				if (!email.equals(mobileOrEmail)) {
					synchronized (this) {
						duration = 120;
					}
					if (timer != null && timer.isRunning())
						timer.stop();
				}
				email = mobileOrEmail;
				if (Utilities.validateEmail(email)) {
					try {
						doActions.emailForget(email);
					} catch (InvalidFormatException e) {
						showFadeLabel();
					} catch (SuccessException e) {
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
						TrayNotification tray = new TrayNotification("عدم حساب کاربری", e.getMessage(),
								Notifications.NOTICE);
						tray.showAndDismiss();
					} catch (GeneralException e) {
						exceptionHandling.generalExceptionHandling(e);
					}
				} else {
					showFadeLabel();
				}
			}
		} else if (state == ForgetRegisterState.STATE2) {
			// Step two sends the typed code together with whichever identifier step one stored.
			String code = phone_code_name.getText();
			System.out.println("code submitted");

			if (isMobile) {
				try {
					doActions.phoneCodeVerification(phoneNumber, code);
				} catch (ServerException e) {
					exceptionHandling.serverExceptionHandling(e);
				} catch (ConnectionException e) {
					exceptionHandling.connectionExceptionHandling(e);
				} catch (InvalidFormatException e) {
					System.out.println("format error");
					TrayNotification tray = new TrayNotification("فرمت اشتباه", e.getMessage(), Notifications.INFORMATION);
					tray.showAndDismiss();
				} catch (ExpiredCodeVerificationException e) {
					TrayNotification tray = new TrayNotification("کد منقضی", e.getMessage(), Notifications.INFORMATION);
					tray.showAndDismiss();
				} catch (SuccessException e) {
					// A verified code opens the new-password step.
					goToState3();
				} catch (InvalidCodeVerificationException e) {
					TrayNotification tray = new TrayNotification("کد نامعتبر", e.getMessage(), Notifications.WARNING);
					tray.showAndDismiss();
				} catch (GeneralException e) {
					exceptionHandling.generalExceptionHandling(e);
				}
			} else {
				try {
					doActions.emailCodeVerification(email, code);
				} catch (ServerException e) {
					exceptionHandling.serverExceptionHandling(e);
				} catch (ConnectionException e) {
					exceptionHandling.connectionExceptionHandling(e);
				} catch (InvalidFormatException e) {
					System.out.println("format error");
					TrayNotification tray = new TrayNotification("فرمت اشتباه", e.getMessage(), Notifications.INFORMATION);
					tray.showAndDismiss();
				} catch (ExpiredCodeVerificationException e) {
					TrayNotification tray = new TrayNotification("کد منقضی", e.getMessage(), Notifications.INFORMATION);
					tray.showAndDismiss();
				} catch (SuccessException e) {
					goToState3();
				} catch (InvalidCodeVerificationException e) {
					TrayNotification tray = new TrayNotification("کد نامعتبر", e.getMessage(), Notifications.WARNING);
					tray.showAndDismiss();
				} catch (GeneralException e) {
					exceptionHandling.generalExceptionHandling(e);
				}
			}

		} else if (state == ForgetRegisterState.STATE3) {
			// Step three checks the password locally before any server call.
			String password = phone_code_name.getText();
			if (isMobile) {
				if (Utilities.validatePassword(password)) {
					try {
						// This call returns normally on success, so the success notice and the
						// switch to login run inside the try, after it.
						doActions.phoneForgetSetPassword(phoneNumber, password);
						TrayNotification tray = new TrayNotification("موفقیت", "رمز عبور با موفقیت تغییر کرد.",
								Notifications.SUCCESS);
						tray.showAndDismiss();
						goToLogin();
					} catch (ServerException e) {
						exceptionHandling.serverExceptionHandling(e);
					} catch (ConnectionException e) {
						exceptionHandling.connectionExceptionHandling(e);
					} catch (ExpiredCodeVerificationException e) {
						TrayNotification tray = new TrayNotification("کد منقضی", e.getMessage(),
								Notifications.INFORMATION);
						tray.showAndDismiss();
					} catch (UserNotFoundException e) {
						TrayNotification tray = new TrayNotification("عدم حساب کاربری", e.getMessage(),
								Notifications.NOTICE);
						tray.showAndDismiss();
					} catch (GeneralException e) {
						exceptionHandling.generalExceptionHandling(e);
					}

				} else {
					System.out.println("not valid password");
					TrayNotification tray = new TrayNotification("",
							"رمز عبور باید بین 8 و 20 کاراکتر و شامل حروف کوچک و بزرگ لاتین و همچنین حداقل یک عدد باشد.",
							4000, Notifications.INFORMATION);
					tray.showAndDismiss();
				}
			} else {
				// Same as the phone branch but keyed by email.
				if (Utilities.validatePassword(password)) {
					try {
						doActions.emailForgetSetPassword(email, password);
						TrayNotification tray = new TrayNotification("موفقیت", "رمز عبور با موفقیت تغییر کرد.",
								Notifications.SUCCESS);
						tray.showAndDismiss();
						goToLogin();
					} catch (ServerException e) {
						exceptionHandling.serverExceptionHandling(e);
					} catch (ConnectionException e) {
						exceptionHandling.connectionExceptionHandling(e);
					} catch (ExpiredCodeVerificationException e) {
						TrayNotification tray = new TrayNotification("کد منقضی", e.getMessage(),
								Notifications.INFORMATION);
						tray.showAndDismiss();
					} catch (UserNotFoundException e) {
						TrayNotification tray = new TrayNotification("عدم حساب کاربری", e.getMessage(),
								Notifications.NOTICE);
						tray.showAndDismiss();
					} catch (GeneralException e) {
						exceptionHandling.generalExceptionHandling(e);
					}

				} else {
					System.out.println("not valid password");
					TrayNotification tray = new TrayNotification("",
							"رمز عبور باید بین 8 و 20 کاراکتر و شامل حروف کوچک و بزرگ لاتین و همچنین حداقل یک عدد باشد.",
							4000, Notifications.INFORMATION);
					tray.showAndDismiss();
				}
			}

		}
	}

	private void goToLogin() {
		// The countdown of a requested code ends with this screen.
		if (timer != null) {
			timer.stop();
		}
		// Turns off JavaFX LCD subpixel text rendering before the login scene is built.
		System.setProperty("prism.lcdtext", "false");
		// Reuses the current window rather than opening a new one.
		Stage stage = (Stage) phone_code_name.getScene().getWindow();
		stage.getIcons().add(Utilities.icon);
		FXMLLoader fxmlLoader = new FXMLLoader();
		fxmlLoader.setLocation(Main.class.getResource("/fxml/login.fxml"));
		try {
			fxmlLoader.load();
		} catch (IOException e) {
			Sentry.captureException(e);
			e.printStackTrace();
		}
		Parent root = fxmlLoader.getRoot();
		Scene scene = new Scene(root);
		stage.setScene(scene);
		stage.setResizable(true);
		// The login window can shrink to no less than 960 by 564 and has no upper size limit.
		ResizeHelper.addResizeListener(stage, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);

		stage.show();
	}

	/**
	 * Puts the last submitted identifier back so the user can correct it. The countdown is only
	 * hidden here, so it keeps running, and resending the same identifier continues from the
	 * remaining seconds.
	 */
	private void goToState1() {
		next.setText("دریافت کد");
		timerImage.setVisible(false);
		timerLabel.setVisible(false);
		state = ForgetRegisterState.STATE1;
		if (isMobile) {

			phone_code_name.setText(phoneNumber);
		} else {
			phone_code_name.setText(email);
		}
		previous.setText("انصراف");
		invalidFormatLabel.setText("فرمت ایمیل یا شماره تلفن وارد شده صحیح نمی\u200cباشد.");
		phone_code_name.setPromptText("ایمیل/شماره تلفن");
	}

	private void goToState2() {
		// Starts the countdown before the code step is shown. The field is cleared so the
		// identifier is not sent as the code.
		startTimer();
		next.setText("مرحله بعد");
		timerImage.setVisible(true);
		timerLabel.setVisible(true);
		phone_code_name.clear();
		state = ForgetRegisterState.STATE2;
		previous.setText("تصحیح شماره");
		invalidFormatLabel.setText("کد تایید ارسال شده را وارد نمایید.");
		showFadeLabel();
		phone_code_name.setPromptText("کد تایید");
	}

	/**
	 * Hides the back button, so from here the only way out is a successful password change.
	 */
	private void goToState3() {
		next.setText("تغییر رمز");
		previous.setVisible(false);
		state = ForgetRegisterState.STATE3;
		phone_code_name.clear();
		phone_code_name.setPromptText("رمز عبور");
		invalidFormatLabel.setText("");
	}

	private void startTimer() {
		// only one countdown may run at a time
		if (timer != null && timer.isRunning())
			timer.stop();
		// The Swing timer fires once a second on the AWT event thread, not the FX thread, which is
		// why setTime hands the label update over.
		timer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// At zero the timer keeps firing but the label stops changing. The count is changed
				// under the controller's lock, as the FX thread resets it for a new identifier.
				synchronized (ForgetController.this) {
					if (duration > 0) {
						duration--;
						String time = getTime(duration);
						setTime(time);
					}
				}
			}
		});
		timer.start();
	}

	/**
	 * Splits seconds into unpadded minutes and two-digit seconds, e.g. 119 gives min 1, second 59,
	 * "1:59", and 65 gives "1:05".
	 */
	private String getTime(float time) {
		String res = "";
		int min = 0;
		int second = 0;
		min = (int) (time / 60);
		time = time % 60;
		second = (int) time % 60;
		res += min;
		if (second < 10) {
			res += ":0" + second;
		} else
			res += ":" + second;
		return res;
	}

	private void showFadeLabel() {
		invalidFormatLabel.setVisible(true);
		fadeTransition.playFromStart();
	}

	private boolean isPhoneNumber(String phone) {
		// One or more ASCII digits filling the whole string; a leading plus or spaces make it
		// fail.
		String regex = "[0-9]+";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	private void setTime(String time) {
		// The label may only be changed on the JavaFX application thread, so the text is queued
		// there.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				timerLabel.setText(time);
			}
		});

	}

	@FXML
	void previousClick(ActionEvent event) {
		// These are separate ifs, so each test sees the state the branch before it may have set.
		// In this order, STATE2 goes to STATE1 and the later tests no longer match; if the STATE3
		// test came first, its goToState2 would then trigger the STATE2 test and fall through to
		// step one.
		if (state == ForgetRegisterState.STATE1) {
			goToLogin();
		}
		if (state == ForgetRegisterState.STATE2) {
			goToState1();
		}
		if (state == ForgetRegisterState.STATE3) {
			goToState2();
		}
	}

}
