/*
 * Opens settings.fxml, punctuations.fxml and profile.fxml, plus the help window, with their real
 * controllers. signIn first saves the stored value of every key in KEYS, then signs in a new user.
 * Each test opens its screen through open(), which keeps the new stage in a field, finds controls
 * by fx:id or exact button text, fires them, and reads back Settings, PunctuationsProcessing or
 * DoActions to check the effect. After each test, restore writes back the saved settings and
 * closes that stage. forgetMarks empties the shared processor of every default and user mark word.
 * All UI access goes through fx, which runs a block on the FX thread and returns its value, while
 * waitFor polls a condition against a limit.
 */
package ir.solveno.dictation.controller;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.PunctuationMark;
import ir.solveno.dictation.ui.HelpForm;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.PunctuationsProcessing;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.StandInBackend;
import ir.solveno.dictation.utils.UserInfo;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The settings window with its pickers, the punctuation marks screen and the help window, driven
 * through their real controllers on the FX thread for a user signed in against the backend
 * stand-in.
 */
class SettingsScreensTest {

    /**
     * These are the keys the tests change; their values are saved before sign-in so restore can
     * put them back.
     */
    private static final String[] KEYS = {Settings.APPLY_PUNCTUATION, Settings.APPLY_NUMBERS,
            Settings.APPLY_DATETIME, Settings.APPLY_PHONE_NUMBERS, Settings.TYPE_TO_WORD, Settings.IDLE_TIME,
            Settings.GRPC_LANGUAGE_CODE, Settings.GRPC_MODEL_NAME, Settings.DATE_SEPARATOR};
    /**
     * Filled once in signIn; a key that had no stored value maps to null, and restore leaves it as
     * the test set it.
     */
    private static final Map<String, String> before = new HashMap<>();
    private static final Settings settings = Settings.getInstance();
    /**
     * Set by each call to open(), so restore closes only the last window a test opened and skips
     * tests that opened none.
     */
    private Stage stage;

    /**
     * A new user signed in, with one mark made earlier, and the sync the program runs after
     * sign-in (speech models, default and user marks).
     */
    @BeforeAll
    static void signIn() throws Exception {
        StandInBackend.server();
        for (String key : KEYS) {
            before.put(key, settings.getStringProperty(key));
        }
        StandInBackend.signInNewUser();
        // The user mark created here is the one the punctuation test expects to find in the user's
        // grid.
        DoActions.getInstance().createPunctuationMark("علامت درصد", "%");
        // It runs after the mark is created, so the sync it triggers picks that mark up.
        UserInfo.getInstance().initializeBasic();
    }

    @AfterEach
    void restore() throws Exception {
        before.forEach((key, value) -> {
            if (value != null) {
                settings.setProperty(key, value);
            }
        });
        if (stage != null) {
            fx(() -> {
                stage.close();
                return null;
            });
        }
    }

    /** Sign-in filled the shared PunctuationsProcessing; the other tests expect it empty. */
    @AfterAll
    static void forgetMarks() {
        // Marks are removed by word, both the defaults and the user's, since sign-in loaded both
        // into the shared processor.
        for (DefaultPunctuationMark mark : DefaultPunctuationMark.getAll()) {
            PunctuationsProcessing.getInstance().remove(mark.getWord());
        }
        for (PunctuationMark mark : PunctuationMark.getAll(UserInfo.getInstance().getUser_id())) {
            PunctuationsProcessing.getInstance().remove(mark.getWord());
        }
    }

    /**
     * settings.fxml shows the stored language and model; each option, the idle time and each
     * picker's choice land in Settings under the keys the record button and formatter read.
     */
    @Test
    void settingsWindowWritesWhatDictationReads() throws Exception {
        // All five options start false, so firing each checkbox once must turn each one true.
        for (String key : new String[]{Settings.APPLY_PUNCTUATION, Settings.APPLY_NUMBERS, Settings.APPLY_DATETIME,
                Settings.APPLY_PHONE_NUMBERS, Settings.TYPE_TO_WORD}) {
            settings.setProperty(key, "false");
        }
        // An idle time of 6 means one spinner increment must store 7.
        settings.setProperty(Settings.IDLE_TIME, "6");
        // The language and model codes set here must be shown by their display names in the form's
        // labels.
        settings.setProperty(Settings.GRPC_LANGUAGE_CODE, "fa-IR");
        settings.setProperty(Settings.GRPC_MODEL_NAME, "medical");
        settings.setProperty(Settings.DATE_SEPARATOR, "/");
        AnchorPane window = (AnchorPane) open("settings");
        // The settings form is the first child of #settingPane; all later lookups run against it.
        Parent form = fx(() -> (Parent) ((AnchorPane) window.lookup("#settingPane")).getChildren().get(0));
        assertEquals("فارسی", fx(() -> ((Label) form.lookup("#langLabel")).getText()));
        assertEquals("پزشکی", fx(() -> ((Label) form.lookup("#modelLabel")).getText()));

        // Fired toggles must write to Settings at once, with no save step, as the assertions that
        // follow check.
        fx(() -> {
            for (String id : new String[]{"punctuationCheckBox", "numbersCheckBox", "dateTimeCheckBox",
                    "phoneNumbersCheckBox", "typeInWordApp"}) {
                ((CheckBox) form.lookup("#" + id)).fire();
            }
            ((Spinner<?>) form.lookup("#idleTimeSpinner")).increment();
            return null;
        });
        assertTrue(settings.getBooleanProperty(Settings.APPLY_PUNCTUATION));
        assertTrue(settings.getBooleanProperty(Settings.APPLY_NUMBERS));
        assertTrue(settings.getBooleanProperty(Settings.APPLY_DATETIME));
        assertTrue(settings.getBooleanProperty(Settings.APPLY_PHONE_NUMBERS));
        assertTrue(settings.getBooleanProperty(Settings.TYPE_TO_WORD));
        assertEquals(7, settings.getIntegerProperty(Settings.IDLE_TIME));

        // Choosing the model option in its picker must store the model code "legal".
        pick(window, form, "تغییر مدل", "#modelScrollPane", "حقوقی");
        assertEquals("legal", settings.getStringProperty(Settings.GRPC_MODEL_NAME));
        // the legal model is Persian only, so choosing English also moves to its model
        pick(window, form, "تغییر زبان", "#langScrollPane", "انگلیسی");
        assertEquals("en-US", settings.getStringProperty(Settings.GRPC_LANGUAGE_CODE));
        assertEquals("dictation-en", settings.getStringProperty(Settings.GRPC_MODEL_NAME));
        assertEquals("عمومی انگلیسی", fx(() -> ((Label) form.lookup("#modelLabel")).getText()));
        // button() compares the whole text, so this opener is told apart from the two longer ones
        // above.
        pick(window, form, "تغییر", "#dateSeparatorsScroll", "-   خط تیره");
        assertEquals("-", settings.getStringProperty(Settings.DATE_SEPARATOR));
        // The label shows only the chosen sign, not the option's description.
        assertEquals("-", fx(() -> ((Label) form.lookup("#dateSeparatorLabel")).getText()));
    }

    /**
     * The marks screen lists the default and the user's marks; a row's switch turns its mark off
     * and on in dictation, and a mark added through the dialog is made on the server and applies.
     */
    @Test
    void punctuationScreenTogglesAndAddsMarks() throws Exception {
        PunctuationsProcessing processing = PunctuationsProcessing.getInstance();
        AnchorPane root = (AnchorPane) open("punctuations");
        GridPane system = fx(() -> (GridPane) root.lookup("#systemPunctuationGrid"));
        GridPane user = fx(() -> (GridPane) root.lookup("#userPunctuationGrid"));
        // The system grid holds one row per default mark.
        assertEquals(DefaultPunctuationMark.getAll().size(), (int) fx(() -> system.getChildren().size()));
        assertTrue(fx(() -> row(user, "علامت درصد") != null), "the user's mark is not listed");

        // With the default "نقطه" mark active, apply turns the spoken word into a dot.
        assertTrue(processing.apply("سلام نقطه").contains("."));
        // Firing the row's switch turns the mark off, so the text passes unchanged; the second
        // fire turns it back on.
        fx(() -> {
            ((ButtonBase) row(system, "نقطه").lookup("#toggleButton")).fire();
            return null;
        });
        assertEquals("سلام نقطه", processing.apply("سلام نقطه"));
        fx(() -> {
            ((ButtonBase) row(system, "نقطه").lookup("#toggleButton")).fire();
            return null;
        });
        assertTrue(processing.apply("سلام نقطه").contains("."));

        // The child count is taken before the dialog opens, because the dialog is added as the
        // root's last child and must be gone after submit.
        int children = fx(() -> {
            int count = root.getChildren().size();
            button(root, "افزودن").fire();
            Node dialog = root.getChildren().get(root.getChildren().size() - 1);
            ((TextField) dialog.lookup("#statementField")).setText("علامت ستاره");
            ((TextField) dialog.lookup("#signField")).setText("*");
            ((ButtonBase) dialog.lookup("#submit")).fire();
            return count;
        });
        assertEquals(children, (int) fx(() -> root.getChildren().size()), "the dialog stayed open");
        assertTrue(fx(() -> row(user, "علامت ستاره") != null), "the new mark is not listed");
        // every row of the user's marks shows whole in its list
        fx(() -> {
            root.layout();
            ScrollPane list = (ScrollPane) root.lookup("#scrollPaneUser");
            // Bounds are taken in scene coordinates, and each row's vertical span must fit inside
            // the scroll pane's.
            Bounds shown = list.localToScene(list.getLayoutBounds());
            for (Node row : user.getChildren()) {
                Bounds rowBounds = row.localToScene(row.getLayoutBounds());
                assertTrue(rowBounds.getMinY() >= shown.getMinY() && rowBounds.getMaxY() <= shown.getMaxY(),
                        rowBounds + " outside " + shown);
            }
            return null;
        });
        // The mark must also exist on the server, seen through DoActions, and not only in the
        // grid.
        assertTrue(DoActions.getInstance().getUserPunctuationMark().stream()
                .anyMatch(mark -> mark.getWord().equals("علامت ستاره") && mark.getMark().equals("*")));
        assertTrue(processing.apply("این علامت ستاره").contains("*"));
    }

    /** The help window shows the bundled help page. */
    @Test
    void helpWindowShowsHelpPage() throws Exception {
        // The help form is a Swing window whose first content component is a JFXPanel; the web
        // view sits in that panel's scene.
        WebView view = fx(() -> (WebView) ((JFXPanel) HelpForm.getInstance().getContentPane().getComponent(0))
                .getScene().lookup("#contentWebView"));
        // The page loads asynchronously, so the test waits for the load worker to reach SUCCEEDED
        // before reading the location.
        waitFor(() -> fx(() -> view.getEngine().getLoadWorker().getState()) == Worker.State.SUCCEEDED, 10);
        assertTrue(fx(() -> view.getEngine().getLocation()).endsWith("/assets/help.html"));
        // Reading textContent through the engine shows the page actually rendered text, not just
        // that a URL loaded.
        String text = fx(() -> (String) view.getEngine().executeScript("document.body.textContent"));
        assertFalse(text.isBlank(), "the help page is empty");
    }

    /**
     * A name the server refused leaves the name dialog open and the shown name as it was; a name
     * saved in the dialog stays when a later change is sent from the profile.
     */
    @Test
    void profileKeepsEditedName() throws Exception {
        AnchorPane root = (AnchorPane) open("profile");
        Label nameLabel = fx(() -> (Label) root.lookup("#nameLabel"));
        // The name label fills in after the profile is fetched, so the test waits for the initial
        // name first.
        waitFor(() -> fx(() -> "سارا احمدی".equals(nameLabel.getText())), 10);
        Node dialog = fx(() -> {
            // The edit icon is the first ImageView beside the name label; its click handler is
            // called directly with a null event.
            ImageView editName = (ImageView) nameLabel.getParent().getChildrenUnmodifiable().stream()
                    .filter(ImageView.class::isInstance).findFirst().orElseThrow();
            editName.getOnMouseClicked().handle(null);
            // The name dialog is added as the root's last child.
            Node opened = root.getChildren().get(root.getChildren().size() - 1);
            ((TextField) opened.lookup("#nameField")).setText("رضا");
            ((TextField) opened.lookup("#familyField")).setText("کریمی");
            return opened;
        });
        // the access token ran out, so the first save is refused
        StandInBackend.expireAccess();
        fx(() -> {
            ((ButtonBase) dialog.lookup("#confirm")).fire();
            return null;
        });
        assertEquals("سارا احمدی", fx(nameLabel::getText));
        assertTrue(fx(() -> root.getChildren().contains(dialog)), "a refused name closed the dialog");
        // Confirms the same dialog again, then sets the gender and closes the profile, which sends
        // the gender change.
        fx(() -> {
            ((ButtonBase) dialog.lookup("#confirm")).fire();
            ((ComboBox<String>) root.lookup("#maleFemaleComboBox")).setValue("آقا");
            button(root, "بستن").fire();
            return null;
        });
        // Gender is null in the profile until the change from the profile reaches the server, so
        // its arrival marks the save.
        waitFor(() -> !DoActions.getInstance().getProfile().get("gender").isJsonNull(), 10);
        JsonObject profile = DoActions.getInstance().getProfile();
        assertEquals("male", profile.get("gender").getAsString());
        // The names from the dialog must survive the later gender save.
        assertEquals("رضا", profile.get("first_name").getAsString());
        assertEquals("کریمی", profile.get("last_name").getAsString());
    }

    /** Opens the FXML in its own window, as SettingsForm or the toolbar does, and returns its root. */
    private Parent open(String fxml) throws Exception {
        // The stage is kept in the field so restore can close it after the test.
        return fx(() -> {
            Parent root = FXMLLoader.load(Main.class.getResource("/fxml/" + fxml + ".fxml"));
            stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
            return root;
        });
    }

    /** Opens a picker from the form, chooses the option and closes the picker again. */
    private static void pick(AnchorPane window, Parent form, String opener, String list, String option) throws Exception {
        fx(() -> {
            // A picker is added as the window's last child; once closed, the child count must
            // return to this value.
            int count = window.getChildren().size();
            button(form, opener).fire();
            Parent picker = (Parent) window.getChildren().get(window.getChildren().size() - 1);
            VBox options = (VBox) ((ScrollPane) picker.lookup(list)).getContent();
            // Every option is cast to ButtonBase; orElseThrow fails the test when no option text
            // matches.
            options.getChildren().stream().map(ButtonBase.class::cast)
                    .filter(radio -> radio.getText().equals(option)).findFirst().orElseThrow().fire();
            button(picker, "بستن").fire();
            assertEquals(count, window.getChildren().size());
            return null;
        });
    }

    /**
     * Returns the first ButtonBase with the button style class whose text matches exactly, and
     * throws NoSuchElementException when there is none.
     */
    private static ButtonBase button(Parent parent, String text) {
        return (ButtonBase) parent.lookupAll(".button").stream()
                .filter(node -> node instanceof ButtonBase && text.equals(((Labeled) node).getText()))
                .findFirst().orElseThrow();
    }

    /** The row of the grid whose statement is the word. */
    private static Parent row(GridPane grid, String word) {
        // Each grid child is expected to hold a Label with id statementLabel; null comes back when
        // no row matches.
        return (Parent) grid.getChildren().stream()
                .filter(node -> word.equals(((Label) node.lookup("#statementLabel")).getText()))
                .findFirst().orElse(null);
    }

}
