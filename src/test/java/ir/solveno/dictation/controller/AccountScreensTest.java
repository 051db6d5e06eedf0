/*
 * Drives the account screens by fx:id: open loads an FXML into a new shown Stage and returns
 * FXMLLoader's namespace, and each test sets fields and fires buttons inside fx calls. Results
 * that arrive later are polled with waitFor: toast texts for a rejected login, and the scene root
 * id for the switch to the main page. The register test also reads the verification code from the
 * shared BackendServer. Signing in fills the shared PunctuationsProcessing, which is cleared once
 * all tests are done.
 */
package ir.solveno.dictation.controller;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.database.DateDb;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.UserData;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.PunctuationsProcessing;
import ir.solveno.dictation.utils.StandInBackend;
import ir.solveno.dictation.utils.UserInfo;

import java.util.Date;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.backend.BackendServer;

import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.toastTexts;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The login and register windows driven through their real controllers on the FX thread,
 * against the backend stand-in: each ends on the main page, as the program switches to it.
 */
class AccountScreensTest {

    /**
     * Held only so the register test can read the code the server recorded for a phone number.
     */
    private static BackendServer server;

    @BeforeAll
    static void start() {
        server = StandInBackend.server();
    }

    /** The login's sync put the default marks into the shared PunctuationsProcessing; later tests expect it empty. */
    @AfterAll
    static void forgetSyncedMarks() {
        // Each mark is removed by its word, the key under which PunctuationsProcessing holds it.
        for (DefaultPunctuationMark mark : DefaultPunctuationMark.getAll()) {
            PunctuationsProcessing.getInstance().remove(mark.getWord());
        }
    }


    /** Opens the FXML in its own window as the program does and returns its named nodes. */
    private static Map<String, Object> open(String fxml) throws Exception {
        // Loading, building the Stage and showing it all happen on the JavaFX thread, where a
        // Stage must be created.
        return fx(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("/fxml/" + fxml + ".fxml"));
            loader.load();
            Stage stage = new Stage();
            stage.setScene(new Scene(loader.getRoot()));
            stage.show();
            // The namespace maps each fx:id to its node, so callers look up and cast controls by
            // id.
            return loader.getNamespace();
        });
    }

    private static Stage stageOf(Object node) throws Exception {
        // The main page is later awaited on this same Stage, so the Stage is taken from the
        // button's window.
        return fx(() -> (Stage) ((Button) node).getScene().getWindow());
    }

    /** Waits for the window to show the main page. */
    private static void awaitMainPage(Stage stage) throws Exception {
        // Polls every 50 ms for up to 30 s, reading the root id on the JavaFX thread each time;
        // rootAnchor marks the main page.
        waitFor(() -> "rootAnchor".equals(fx(() -> stage.getScene().getRoot().getId())), 30);
    }

    @Test
    void loginReportsBadInputThenOpensTheMainPage() throws Exception {
        String mobile = StandInBackend.signUpNewUser();

        Map<String, Object> login = open("login");
        Button enter = (Button) login.get("enterButton");
        Stage stage = stageOf(enter);
        fx(() -> {
            ((TextField) login.get("userNameField")).setText("not a number");
            // fire runs the action handler at once on the JavaFX thread, so the format label can
            // be checked without waiting.
            enter.fire();
            return null;
        });
        assertTrue(fx(() -> ((Label) login.get("invalidFormatLabel")).isVisible()), "bad format not reported");

        fx(() -> {
            ((TextField) login.get("userNameField")).setText(mobile);
            ((TextField) login.get("passwordField")).setText("Wrong1234");
            enter.fire();
            return null;
        });
        // The rejection arrives later, so the toast texts are polled for up to 10 s.
        waitFor(() -> toastTexts().contains("کاربری با این نام کاربری و رمز عبور یافت نشد."), 10);
        // Checked after the toast: the progress bar stayed hidden and the root id is still pane.
        assertFalse(fx(() -> ((ProgressBar) login.get("progressBar")).isVisible()), "a wrong password started the sign-in");
        assertEquals("pane", fx(() -> stage.getScene().getRoot().getId()), "a wrong password left the login window");

        fx(() -> {
            ((TextField) login.get("passwordField")).setText(StandInBackend.PASSWORD);
            ((CheckBox) login.get("rememberMe")).setSelected(true);
            enter.fire();
            return null;
        });
        awaitMainPage(stage);
        UserData saved = fx(UserData::get);
        assertEquals(mobile, saved.getUserName());
        assertFalse(saved.getAccess() == null, "remember me kept no token");
    }

    @Test
    void registerByMobileOpensTheMainPage() throws Exception {
        String mobile = "09127770002";
        // Taken before registering; the sync date may equal it, which is why the check uses not
        // before rather than after.
        Date registered = new Date();
        Map<String, Object> register = open("register");
        Button next = (Button) register.get("next");
        TextField field = (TextField) register.get("phone_code_name");
        Stage stage = stageOf(next);
        // The same field and button serve each step: the phone number, then the code, then the
        // name.
        fx(() -> {
            field.setText(mobile);
            next.fire();
            return null;
        });
        // Read back from the server right after the phone step has fired.
        String code = server.accounts.lastCodeSentTo(mobile);
        fx(() -> {
            field.setText(code);
            next.fire();
            return null;
        });
        fx(() -> {
            field.setText("علی");
            ((TextField) register.get("familyNameField")).setText("رضایی");
            ((TextField) register.get("passwordField")).setText("Secret123");
            ((CheckBox) register.get("confirmPrivacy")).setSelected(true);
            next.fire();
            return null;
        });
        awaitMainPage(stage);
        // the user's lists and documents were synced as after a log in, which stores the sync date
        DateDb synced = fx(() -> DateDb.get(UserInfo.getInstance().getUser_id()));
        // A missing sync record fails here as well.
        assertTrue(synced != null && !synced.getDate().before(registered), "no sync after registering");
        // the account exists with the chosen password: login throws otherwise
        DoActions.getInstance().login(mobile, "Secret123");
    }
}
