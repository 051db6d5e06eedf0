package ir.solveno.dictation.controller.EditorPageControllers;

import com.jfoenix.controls.JFXButton;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.MainPageController;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditor;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditorSkin;
import ir.solveno.dictation.ui.PartialResultsForm;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.PunctuationsProcessing;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.StandInBackend;
import ir.solveno.dictation.utils.StandInSpeech;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.scene.web.WebView;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jsoup.Jsoup;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.microphone.ToneWav;
import ws.schild.jave.Encoder;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;

import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.toastTexts;
import static ir.solveno.dictation.FxThread.waitFor;
import static ir.solveno.dictation.ui.HTMLEditor.HTMLEditorTest.waitLoaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Dictation and file to text in the editor page, against the backend, speech and microphone
 * stand-ins, for a test user made paid here (the billing stand-in never grants a paid plan).
 * The speech stand-in answers one entry of this word list per tone burst; the number is one
 * entry, so it reaches the client in one final result.
 */
public class DictationTest {

    /** Seven bursts: the words below, in order; a number spoken with pauses is joined before it is converted. */
    public static final String WORDS = "سلام\nدنیا\nویرگول\nامروز\nبیست\nو\nپنج نقطه\n";
    public static final String TEXT = "سلام دنیا،امروز ۲۵.";
    private static final String[] KEYS = {Settings.APPLY_PUNCTUATION, Settings.APPLY_NUMBERS, Settings.IDLE_TIME};
    private static final String[] before = new String[KEYS.length];
    private static final Settings settings = Settings.getInstance();
    private static StandInSpeech speech;
    private static Stage stage;
    private static HTMLEditor editor;
    private static EditorPageController page;

    @TempDir
    static Path dir;

    @BeforeAll
    static void openEditor() throws Exception {
        speech = startSpeech(dir);
        fx(() -> {
            MainPageController.isEditable = true;  // as showEditor sets it for a new document
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("/fxml/Editor/EditorPage.fxml"));
            Parent root = loader.load();
            page = loader.getController();
            stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
            editor = (HTMLEditor) root.lookupAll("*").stream().filter(n -> n instanceof HTMLEditor).findFirst().get();
            return null;
        });
        waitForPlanSync();
    }

    /** An empty new document in the editor, loaded. */
    @BeforeEach
    void newDocument() throws Exception {
        fx(() -> {
            page.load(null, true);
            return null;
        });
        waitLoaded(editor);
    }

    @AfterAll
    static void closeEditor() throws Exception {
        if (stage != null) fx(() -> {
            stage.close();
            return null;
        });
        stopSpeech(speech);
        MainPageController.isEditable = false;
        Utilities.isInEditor = false;
    }

    /**
     * Logs a new test user in, loads the default punctuation marks, turns punctuation and number
     * processing on, sets a 3 s idle time and starts the speech stand-in with the word list.
     */
    public static StandInSpeech startSpeech(Path dir) throws Exception {
        StandInBackend.signUpNewUser();
        DoActions.getInstance().getDefaultPunctuation();
        for (int i = 0; i < KEYS.length; i++) before[i] = settings.getStringProperty(KEYS[i]);
        settings.setProperty(Settings.APPLY_PUNCTUATION, "true");
        settings.setProperty(Settings.APPLY_NUMBERS, "true");
        settings.setProperty(Settings.IDLE_TIME, "3");
        Path words = dir.resolve("words.txt");
        Files.writeString(words, WORDS);
        return new StandInSpeech(token -> token.equals(UserInfo.getInstance().getAccess()), words);
    }


    public static void stopSpeech(StandInSpeech speech) throws Exception {
        System.clearProperty("stubs.microphone.wav");
        if (speech != null) speech.close();
        for (int i = 0; i < KEYS.length; i++) if (before[i] != null) settings.setProperty(KEYS[i], before[i]);
        UserInfo.getInstance().setHaveGoldenPlan(false);
        // the record button loaded the default marks into the shared PunctuationsProcessing
        for (DefaultPunctuationMark mark : DefaultPunctuationMark.getAll(true)) {
            PunctuationsProcessing.getInstance().remove(mark.getWord());
        }
    }

    /** A new record button syncs the plans in the background; the paid flag is set after that. */
    public static void waitForPlanSync() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> {
            for (StackTraceElement element : stack) if (element.getMethodName().equals("syncPlans")) return true;
            return false;
        }), 20);
    }

    /**
     * The microphone stand-in plays seven bursts, one per entry of the word list, 1.2 s apart, so
     * each paste (clipboard, then Ctrl+V) is handled before the next final result replaces the
     * clipboard. The system clipboard is read once through JavaFX first: its first read is slow.
     */
    public static File voice(Path dir) throws Exception {
        byte[] burst = ToneWav.pcm(16000, 1);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < 7; i++) {
            pcm.write(burst);
            pcm.write(new byte[16000]);
        }
        File wav = dir.resolve("voice.wav").toFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.toByteArray()),
                new AudioFormat(16000, 16, 1, true, false), pcm.size() / 2), AudioFileFormat.Type.WAVE, wav);
        System.setProperty("stubs.microphone.wav", wav.getPath());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
        fx(() -> javafx.scene.input.Clipboard.getSystemClipboard().getString());
        return wav;
    }

    @Test
    void dictationIsPastedIntoTheEditorAndStopsWhenIdle() throws Exception {
        voice(dir);
        UserInfo.getInstance().setHaveGoldenPlan(true);
        List<String> previews = new CopyOnWriteArrayList<>();
        AtomicLong lastResult = new AtomicLong();
        ChangeListener<String> listener = (o, old, text) -> {
            previews.add(text);
            lastResult.set(System.currentTimeMillis());
        };
        AtomicBoolean offFx = new AtomicBoolean();
        ChangeListener<String> style = (o, old, text) -> {
            if (!Platform.isFxApplicationThread()) offFx.set(true);
        };
        clickIntoTheText();
        fx(() -> {
            PartialResultsForm.getPartialResult().addListener(listener);
            recordButton().styleProperty().addListener(style);
            recordButton().fire();
            return null;
        });
        assertTrue(PartialResultsForm.getInstance().isVisible(), "partial results window shown");
        waitFor(() -> !PartialResultsForm.getInstance().isVisible(), 20);
        long idle = System.currentTimeMillis() - lastResult.get();
        waitFor(() -> fx(() -> !(recordButton().getGraphic() instanceof Labeled)), 5);
        fx(() -> {
            PartialResultsForm.getPartialResult().removeListener(listener);
            recordButton().styleProperty().removeListener(style);
            return null;
        });
        // the idle stop runs on the recording thread and hands the button to the FX thread
        assertFalse(offFx.get(), "the record button was restyled off the FX thread");

        assertTrue(previews.contains(" دنیا") && previews.contains("بیست و پنج نقطه"), previews.toString());
        // measured from when the preview reached the FX thread, a little after the recorder saw the result
        assertTrue(idle >= 2500 && idle < 4500, "stopped " + idle + " ms after the last result");
        // pasted by the Robot's Ctrl+V into the focused editor
        long end = System.currentTimeMillis() + 5000;
        while (!text().equals(TEXT) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(TEXT, text());
    }

    @Test
    void fileToTextAppendsTheTextOfAWavAndAnMp3() throws Exception {
        File wav = voice(dir);
        File mp3 = dir.resolve("voice.mp3").toFile();
        AudioAttributes audio = new AudioAttributes();
        audio.setCodec("libmp3lame");
        audio.setBitRate(64000);
        EncodingAttributes attributes = new EncodingAttributes();
        attributes.setOutputFormat("mp3");
        attributes.setAudioAttributes(audio);
        new Encoder().encode(new MultimediaObject(wav), mp3, attributes);
        UserInfo.getInstance().setHaveGoldenPlan(true);

        for (File file : List.of(wav, mp3)) {
            EditorPageController.selectedFile = file;  // what the file chooser of addAudioFile returns
            fx(() -> {
                page.openFileToTextPopup();
                // pressed while the file is still being converted: nothing to pause yet
                ((JFXButton) stage.getScene().lookup("#pauseOrResume")).fire();
                return null;
            });
            waitFor(() -> "100".equals(fx(() -> ((Labeled) stage.getScene().lookup("#percentLabel")).getText())), 20);
            fx(() -> {
                ((JFXButton) stage.getScene().lookup("#cancel")).fire();  // now the confirm button
                return null;
            });
            assertTrue(fx(() -> stage.getScene().lookup("#percentLabel") == null), "popup closed");
        }
        assertEquals(TEXT + TEXT, text());  // each popup starts its spacing afresh
    }

    @Test
    void withoutAPaidPlanRecordOnlyShowsTheNotice() throws Exception {
        UserInfo.getInstance().setHaveGoldenPlan(false);
        recordOnlyShows("عدم اشتراک طلایی");
    }

    /**
     * A microphone that cannot be opened leaves the button as it was, with its icon and no timer,
     * and only the notice is shown.
     */
    @Test
    void unavailableMicrophoneLeavesTheButtonReady() throws Exception {
        System.setProperty("stubs.microphone.wav", dir.resolve("missing.wav").toString());
        UserInfo.getInstance().setHaveGoldenPlan(true);
        try {
            recordOnlyShows("میکروفون ناسازگار");
        } finally {
            System.clearProperty("stubs.microphone.wav");
        }
    }

    /**
     * Presses record and waits for the notice; no dictation starts and the button keeps its
     * microphone icon.
     */
    private static void recordOnlyShows(String notice) throws Exception {
        fx(() -> {
            recordButton().fire();
            return null;
        });
        waitFor(() -> toastTexts().contains(notice), 10);
        assertFalse(PartialResultsForm.getInstance().isVisible());
        assertFalse(fx(() -> recordButton().getGraphic() instanceof Labeled), "the timer replaced the microphone icon");
    }

    /** As a user puts the caret into the document before dictating. */
    private static void clickIntoTheText() throws Exception {
        WebView view = ((HTMLEditorSkin) editor.getSkin()).getWebView();
        Bounds bounds = fx(() -> {
            stage.toFront();
            return view.localToScreen(view.getBoundsInLocal());
        });
        Robot robot = new Robot();
        robot.mouseMove((int) bounds.getCenterX(), (int) bounds.getCenterY());
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor(() -> fx(view::isFocused), 5);
    }

    private static String text() throws Exception {
        return Jsoup.parse(fx(editor::getHtmlText)).body().text();
    }

    private static JFXButton recordButton() {
        return (JFXButton) stage.getScene().getRoot().lookupAll("#recordButton").stream()
                .filter(n -> n instanceof JFXButton && ((JFXButton) n).getOnAction() != null).findFirst().get();
    }
}
