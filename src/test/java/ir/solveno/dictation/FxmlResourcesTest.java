/*
 * Builds every FXML screen and checks its controller by reflection, then checks the resource paths
 * quoted in the Java sources. Each load and each controller construction runs on the JavaFX thread
 * through FxThread.fx, and the checks then run on the test thread. File names come from two
 * tables: DECLARED, where FXMLLoader creates the controller, and codeBound, where the test
 * supplies one. The first test adds up both tables and compares the total with the number of .fxml
 * files under src/main/resources/fxml. Paths are relative to the working directory, so the tests
 * must run from the project root.
 */
package ir.solveno.dictation;

import ir.solveno.dictation.controller.BuyPlanController;
import ir.solveno.dictation.controller.DateSeparatorController;
import ir.solveno.dictation.controller.LanguageModelController;
import ir.solveno.dictation.controller.LanguageSpeechController;
import ir.solveno.dictation.controller.PlanController;
import ir.solveno.dictation.controller.PopupController;
import ir.solveno.dictation.controller.PrivacyAndConditionController;
import ir.solveno.dictation.controller.RecordButtonController;
import ir.solveno.dictation.controller.SettingFormController;
import ir.solveno.dictation.controller.EditorPageControllers.DownloadController;
import ir.solveno.dictation.controller.EditorPageControllers.EditorPageController;
import ir.solveno.dictation.controller.EditorPageControllers.FileToTextPopupController;
import ir.solveno.dictation.controller.Punctuations.EditPunctuationController;
import ir.solveno.dictation.controller.Punctuations.NewPunctuationController;
import ir.solveno.dictation.controller.Punctuations.PunctuationRowController;
import ir.solveno.dictation.controller.edit.EditEmailController;
import ir.solveno.dictation.controller.edit.EditNameController;
import ir.solveno.dictation.controller.edit.EditPasswordController;
import ir.solveno.dictation.controller.enums.WebViewState;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditor;
import ir.solveno.dictation.utils.StandInBackend;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.css.CssParser;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


import static ir.solveno.dictation.FxThread.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Loads every FXML with its controller the way the program does: fx:controller files plainly,
 * the others with setController and a controller built as the calling code builds it. A missing
 * handler or resource fails the load; an @FXML field left null means a missing fx:id; a handler
 * whose event type does not fit its attribute would fail when the event comes. The resource
 * paths named in the sources must exist on the class path.
 */
class FxmlResourcesTest {

    /**
     * Runs once, before both tests, so the account exists before codeBound builds any controller.
     */
    @BeforeAll
    static void logIn() throws Exception {
        // some controllers read the signed-in user's profile and lists from the backend
        StandInBackend.signUpNewUser();
    }


    /** The FXML files whose controllers the code passes with setController, with such a controller. */
    private static Object[][] codeBound() {
        // One AnchorPane is passed to every controller below that takes a host pane.
        AnchorPane host = new AnchorPane();
        // The HTMLEditor is built from fresh controls for FileToTextPopupController; because
        // codeBound is only called inside fx, it and every other node here are made on the JavaFX
        // thread.
        HTMLEditor editor = new HTMLEditor(new HBox(), new Button(), new AtomicBoolean(false), true);
        // Set before the rows are built, to a path the test never creates, whose file name matches
        // the one given to FileToTextPopupController below; the static stays set after this method
        // returns.
        EditorPageController.selectedFile = new File("target/no-such-audio.mp3");
        // Each row holds the FXML name, relative to /fxml/ and without extension, and the
        // controller to pass; rows load in this order.
        return new Object[][]{
                {"popup", new PopupController("عنوان", "توضیح", "پرسش")},
                {"plan", new PlanController(host)},
                {"buy-plan", new BuyPlanController(host)},
                {"setting-form", new SettingFormController(host, "normal")},
                {"language-speech", new LanguageSpeechController(host)},
                {"language-model", new LanguageModelController(host)},
                {"date-separator", new DateSeparatorController(host)},
                {"edit-name", new EditNameController(host, new Label(), "سارا", "احمدی", null)},
                {"edit-email", new EditEmailController(host, true, new Label(), new Label(), "سارا", "احمدی")},
                {"edit-password", new EditPasswordController(host, true, "09129990001", "")},
                {"download", new DownloadController("سند", "target/doc.pdf", "uuid", "pdf", host)},
                {"file-to-text-popup", new FileToTextPopupController(editor, host, "no-such-audio.mp3")},
                {"recordButton", new RecordButtonController()},
                {"privacy-condition", new PrivacyAndConditionController(host, WebViewState.CONDITION_AND_TERM)},
                {"punctuationRow", new PunctuationRowController(new DefaultPunctuationMark(1, "نقطه", true, "."), false)},
                {"newPunctuation", new NewPunctuationController()},
                {"editPunctuation", new EditPunctuationController("نقطه", ".")}};
    }

    /**
     * Loaded without setController, so these files must declare fx:controller and FXMLLoader
     * builds the controller; names may include a subfolder, as Editor/EditorPage does.
     */
    private static final String[] DECLARED = {"login", "forget-password", "register", "main-page", "Editor/EditorPage",
            "toolbarWithSetting", "settings", "help", "partial_results", "punctuations", "profile"};

    @Test
    void everyFxmlLoadsWithItsController() throws Exception {
        // Only the size of this list is used, so a name listed twice would count twice.
        List<String> loaded = new ArrayList<>();
        for (String name : DECLARED) {
            // The FXML load runs on the JavaFX thread; check then reads the returned controller on
            // the test thread.
            check(name, fx(() -> load(name, null)));
            loaded.add(name);
        }
        // codeBound itself runs inside fx, so the controllers it constructs, and any nodes they
        // make, are created on the JavaFX thread.
        for (Object[] row : fx(FxmlResourcesTest::codeBound)) {
            check((String) row[0], fx(() -> load((String) row[0], row[1])));
            loaded.add((String) row[0]);
        }
        // Files.walk recurses, so files in subfolders such as Editor count too: 11 declared plus
        // 17 code-bound names must equal the number of .fxml files found.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/resources/fxml"))) {
            assertEquals(files.filter(p -> p.toString().endsWith(".fxml")).count(), loaded.size(), "an FXML is not in the table");
        }
    }

    /**
     * The resource is looked up from Main's class path as /fxml/<name>.fxml; the name is the only
     * input that picks the file.
     */
    private static Object load(String name, Object controller) throws Exception {
        FXMLLoader loader = new FXMLLoader(Main.class.getResource("/fxml/" + name + ".fxml"));
        if (controller != null) {
            // FXMLLoader rejects a controller set here when the file also declares fx:controller,
            // so every code-bound file must leave fx:controller out.
            loader.setController(controller);
        }
        loader.load();
        assertNotNull(loader.getRoot(), name);
        // Returns either the controller passed in or the one FXMLLoader created from
        // fx:controller.
        return loader.getController();
    }

    /** Every @FXML field is injected; every #handler takes the event its attribute delivers. */
    private static void check(String name, Object controller) throws Exception {
        // Walks up the superclass chain, stopping before Object, so @FXML fields inherited from a
        // base controller are checked too; getDeclaredFields includes private ones.
        for (Class<?> type = controller.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(FXML.class)) {
                    field.setAccessible(true);
                    assertNotNull(field.get(controller), name + ": no fx:id for " + field.getName());
                }
            }
        }
        // The FXML text is read from the source folder, not from the class path, to find its
        // handler attributes.
        String fxml = Files.readString(Paths.get("src/main/resources/fxml/" + name + ".fxml"));
        // For onMouseClicked="#close", group 1 is onMouseClicked and group 2 is close.
        Matcher handler = Pattern.compile("(on\\w+)=\"#(\\w+)\"").matcher(fxml);
        while (handler.find()) {
            // Only onAction is paired with ActionEvent; every other on* attribute is checked
            // against MouseEvent.
            Class<?> event = handler.group(1).equals("onAction") ? ActionEvent.class : MouseEvent.class;
            // Only methods declared on the controller's own class with exactly one parameter are
            // checked, so a handler with no parameter passes; a parameter of type Event passes for
            // both event types.
            for (Method method : controller.getClass().getDeclaredMethods()) {
                if (method.getName().equals(handler.group(2)) && method.getParameterCount() == 1) {
                    assertTrue(method.getParameterTypes()[0].isAssignableFrom(event),
                            name + ": " + handler.group(1) + " does not deliver what " + method.getName() + " takes");
                }
            }
        }
    }

    /**
     * Every resource the sources name is on the class path; the images decode and the style
     * sheets parse (the FXML files load in the test above).
     */
    @Test
    void everyResourceTheSourcesNameLoads() throws Exception {
        // Matches a whole quoted literal with an optional leading slash, a top folder of fxml,
        // icons, style or assets, and one of the listed extensions; "/icons/mic.png" yields
        // icons/mic.png. A path assembled from several literals is not matched.
        Pattern path = Pattern.compile("\"/?((?:fxml|icons|style|assets)/[\\w/.-]+\\.(?:fxml|png|gif|css|html))\"");
        List<String> missing = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // The stream is adapted to an Iterable through a method reference so that readString's
            // IOException can propagate from a plain loop; try-with-resources closes the walk.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher matcher = path.matcher(Files.readString(file));
                while (matcher.find()) {
                    // The leading slash is always added here, whether or not the source literal
                    // had one.
                    if (!usable(Main.class.getResource("/" + matcher.group(1)))) {
                        missing.add(file.getFileName() + ": " + matcher.group(1));
                    }
                }
            }
        }
        // Comparing against an empty list makes a failure print every missing entry at once.
        assertEquals(List.of(), missing);
    }

    private static boolean usable(URL resource) throws Exception {
        if (resource == null) {
            return false;
        }
        String name = resource.getPath();
        // The Image(String) constructor loads synchronously, so isError is already settled when it
        // returns.
        if (name.endsWith(".png") || name.endsWith(".gif")) {
            return !new Image(resource.toExternalForm()).isError();
        }
        if (name.endsWith(".css")) {
            // The error list is static and shared, so it is cleared first; otherwise errors from
            // an earlier style sheet would fail this one.
            CssParser.errorsProperty().clear();
            new CssParser().parse(resource);
            return CssParser.errorsProperty().isEmpty();
        }
        // .fxml and .html paths only need to exist.
        return true;
    }
}
