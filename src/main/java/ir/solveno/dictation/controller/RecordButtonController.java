/*
 * Drives a dictation record button. Pressing it opens a gRPC recognition stream, starts the
 * microphone and a running timer, and sends each audio buffer to the stream. Final results go to
 * the system clipboard and an AWT Robot presses Ctrl+V to paste them wherever the keyboard focus
 * is, while interim results only update PartialResultsForm. Recording stops when the button is
 * pressed again, when the idle time passes with no results, or when the stream ends or fails. The
 * isRecording flag and lastRecognizedWordTime are shared by the FX thread, the recorder callback
 * and the gRPC observer.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;

import io.sentry.Sentry;

import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditor;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditorSkin;
import ir.solveno.dictation.ui.PartialResultsForm;
import ir.solveno.dictation.ui.gauge.RingProgressIndicator;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.AudioRecorder;
import ir.solveno.dictation.utils.Formatter;
import ir.solveno.dictation.utils.GrpcClient;
import ir.solveno.dictation.utils.PunctuationsProcessing;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.util.Duration;

import javax.net.ssl.SSLException;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.Timer;

public class RecordButtonController {

    /**
     * Static, so every controller instance writes to the same system clipboard.
     */
    private static final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    private static final PunctuationsProcessing punctuationsProcessing = PunctuationsProcessing.getInstance();
    private static final Settings settings = Settings.getInstance();

    @FXML
    private AnchorPane recordPane;
    @FXML
    private JFXButton recordButton;
    @FXML
    private ImageView recordImg;
    @FXML
    private Label timerLabel;
    private boolean timerWorking = false;
    /**
     * Epoch millis of the last recognizer callback, or of the moment recording started; the
     * recorder callback compares it with the idle limit.
     */
    private long lastRecognizedWordTime = 0;

    private AudioRecorder recorder;
    private GrpcClient client;
    /**
     * The editor constructor replaces this with the caller's flag, so both sides see the same
     * recording state.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private RingProgressIndicator indicator;

    /**
     * Stays null when AWT refuses keyboard control; the observer then leaves results on the
     * clipboard without pressing keys.
     */
    private Robot robot;

    /**
     * Starts true, so the first pasted segment never gets a leading extra space.
     */
    private boolean lastCharacterWasSpace = true;

    // observers
    private ResultObserver resultObserver;

    private HTMLEditor htmlEditor;

    /**
     * Starts from the total kept in UserInfo, and the timer advances both counters, so the
     * displayed time continues from earlier recordings.
     */
    private long previousTime = UserInfo.previousTime;
    private Timer timer;

    private FileWriter fileWriter;
    private BufferedWriter writer;
    private FileReader fileReader;
    private BufferedReader reader;

    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * The language and model the current client was built with; each start compares them with the
     * settings and rebuilds the client if either changed.
     */
    private String languageCode = settings.getStringProperty("grpc.language_code");
    private String modelName = settings.getStringProperty("grpc.model_name");
    private boolean editorPage;

    /**
     * Editor-page variant: results are pasted into the given editor, and its padding differs in
     * initialize.
     */
    public RecordButtonController(HTMLEditor htmlEditor, AtomicBoolean isRecording) {
        this.isRecording = isRecording;
        this.editorPage = true;
        this.htmlEditor = htmlEditor;

        samePartOfConstructors();

    }

    public RecordButtonController() {
        this.editorPage = false;

        samePartOfConstructors();
    }

    /**
     * The plan sync runs as a Task handed to Utilities.runATask, so initialize does not wait for
     * it.
     */
    public void initialize() {

        UserInfo.getInstance().initializePunctuation();
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                UserInfo.getInstance().syncPlans();
                return null;
            }
        };

        Utilities.runATask(task);

        if (editorPage) {
            recordButton.setPadding(new Insets(0, 0, 5, 0));
        } else {
            recordButton.setPadding(new Insets(0, 0, 0, 0));
        }

        Tooltip tooltip = recordButton.getTooltip();
        tooltip.setFont(Font.font("IranSans", FontWeight.BOLD, 12));
        tooltip.setShowDelay(Duration.millis(400));
        recordButton.setTooltip(tooltip);
    }

    /**
     * Settings are read fresh on each call, and resultObserver is passed in, so it must already
     * exist before this runs.
     */
    private void createClient() {
        client = new GrpcClient(
                UserInfo.getInstance().getAccess(),
                settings.getIntegerProperty("recorder.sample_rate"),
                settings.getStringProperty("grpc.language_code"),
                settings.getStringProperty("grpc.model_name"),
                resultObserver);
    }

    /**
     * The observer is created before the client, and the client before the recorder, because the
     * recorder callback and the client both use them.
     */
    private void samePartOfConstructors() {
        resultObserver = new ResultObserver();

        createClient();

        lastRecognizedWordTime = System.currentTimeMillis();

        recorder = new AudioRecorder(
                settings.getIntegerProperty("recorder.sample_rate"),
                settings.getIntegerProperty("recorder.buffer_size"),
                (speechBuffer, length) -> {
                    // Runs once per captured buffer and forwards only the first length bytes.
                    client.processNextBuffer(speechBuffer, 0, length);

                    // The setting is in seconds; for example 5 gives 5000 ms, so more than 5 s
                    // with no recognizer callback simulates a press, which stops recording because
                    // isRecording is still true.
                    int idleTime = settings.getIntegerProperty("recorder.idle_time") * 1000;

                    if (System.currentTimeMillis() - lastRecognizedWordTime > idleTime) {
                        recordButtonPressed(new ActionEvent());
                    }
                }
        );

        // A failed Robot is reported on the FX thread as a tray notice and sent to Sentry;
        // construction still completes.
        try {
            robot = new Robot();
        } catch (AWTException e) {
            Platform.runLater(() -> {
                TrayNotification tray = new TrayNotification("عدم دسترسی", "امکان دسترسی به عملیات کیبورد وجود ندارد.", Notifications.INFORMATION);
                tray.showAndDismiss();
            });
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * The isRecording guard makes repeated calls harmless, for example a button press followed by
     * the client's onCompleted.
     */
    private void stopRecording() {
        if (isRecording.get()) {
            System.out.println(previousTime);
            recorder.stopRecording();
            client.finish();
            isRecording.set(false);
            PartialResultsForm.getInstance().setVisible(false);

            timerWorking = false;
            timer.stop();

            // Restyling the button, hiding the timer, restoring the graphic and removing the
            // indicator are posted to the FX thread, since this method is also reached from the
            // recording thread and from client callbacks.
            Platform.runLater(() -> {
                recordButton.setStyle("-fx-background-color: #ff8a80; -fx-background-radius: 100;");
                handleViewOfStopRecording();
            });
        }
    }

    /**
     * Toggles recording for golden-plan users only. On start, the stream is opened before the
     * microphone, and isRecording is set only after both succeed, so any caught failure leaves the
     * controller stopped.
     */
    @FXML
    void recordButtonPressed(ActionEvent event) {
        if (UserInfo.getInstance().isHaveGoldenPlan()) {
            if (isRecording.get()) {
                stopRecording();
            } else {
                try {
                    if (!languageCode.equals(settings.getStringProperty("grpc.language_code")) ||
                            !modelName.equals(settings.getStringProperty("grpc.model_name"))
                    ) {
                        createClient();
                        languageCode = settings.getStringProperty("grpc.language_code");
                        modelName = settings.getStringProperty("grpc.model_name");
                    }

                    client.start();

                    handleViewOfStartRecording();
                    // Blocks the calling thread for half a second between opening the stream and
                    // starting the microphone.
                    Thread.sleep(500);

                    recorder.startRecording();
                    // Resets the idle clock here, because an old timestamp from an earlier session
                    // would stop recording on the first buffer.
                    lastRecognizedWordTime = System.currentTimeMillis();

                    setTimer();

                } catch (LineUnavailableException | InterruptedException | SSLException exp) {
                    Sentry.captureException(exp);

                    if (exp instanceof LineUnavailableException) {
                        // The stream and the recording view were already started, so both are
                        // undone.
                        client.finish();
                        timerWorking = false;
                        handleViewOfStopRecording();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                TrayNotification tray = new TrayNotification("میکروفون ناسازگار", "میکروفون دستگاه شما مناسب تایپ صوتی نمی\u200cباشد.", Notifications.INFORMATION);
                                tray.showAndDismiss();
                            }
                        });
                        ExceptionHandling.getInstance().lineUnAvailableExceptionHandling((LineUnavailableException) exp);
                    }

                    // An SSLException comes from client.start, before the view was changed, so
                    // only a notice is shown.
                    if (exp instanceof SSLException) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                TrayNotification tray = new TrayNotification("مجوز نامتعبر", "مجوز انجام تایپ صوتی وجود ندارد.", Notifications.INFORMATION);
                                tray.showAndDismiss();
                            }
                        });
                    }

                    exp.printStackTrace();
                    return;
                }
                isRecording.set(true);
                PartialResultsForm.getInstance().setVisible(true);

                // Focuses the editor's WebView so the Robot's Ctrl+V lands in the editor.
                if (editorPage) {
                    HTMLEditorSkin skin = (HTMLEditorSkin) htmlEditor.getSkin();
                    if (!skin.getWebView().isFocused()) skin.getWebView().requestFocus();
                }
                // Blue while recording; stopRecording restores the pink style.
                recordButton.setStyle("-fx-background-color: #81d4fa; -fx-background-radius: 100;");
            }
        } else {
            TrayNotification tray = new TrayNotification("عدم اشتراک طلایی", "برای استفاده از این قابلیت باید اشتراک طلایی خریداری نمایید.", Notifications.INFORMATION);
            tray.showAndDismiss();
        }
    }

    /**
     * A new volume indicator is built on each start and registered with the recorder, and the
     * timer label takes the image's place as the button graphic.
     */
    private void handleViewOfStartRecording() {

        addVolumeIndicator();

        recordImg.setVisible(false);
        recordButton.setGraphic(timerLabel);
        timerWorking = true;
        timerLabel.setVisible(true);
        recorder.addObserver(indicator);
    }

    /**
     * Undoes handleViewOfStartRecording's view changes: the record image comes back in place of
     * the timer and the volume indicator goes.
     */
    private void handleViewOfStopRecording() {
        timerLabel.setVisible(false);
        recordImg.setVisible(true);
        recordButton.setGraphic(recordImg);
        recordPane.getChildren().remove(indicator);
    }

    /**
     * The Swing Timer fires every 1000 ms on the Swing thread, so the label update is posted to
     * the FX thread. For example, 3725000 ms gives hours 1, minutes 62-60=2 and seconds
     * 3725-3720=5, which is "01:02:05". Each tick shows the total before adding its own second.
     */
    private void setTimer() {
        timer = new Timer(1000, e -> {
            long millis = previousTime;
            String time = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );

            Platform.runLater(() -> timerLabel.setText(Utilities.normalizeDigits(time)));
            previousTime += 1000;
            UserInfo.previousTime += 1000;
        });
        timer.start();
    }

    /**
     * Index 0 puts the ring first among the pane's children, so it is drawn behind the button.
     */
    private void addVolumeIndicator() {
        indicator = new RingProgressIndicator(
                100,
                120,
                47,
                "volume_indicator"
        );
        indicator.setPrefSize(105, 105);
        indicator.setMaxSize(105, 105);
        indicator.setMinSize(105, 105);
        indicator.setLayoutX(17);
        indicator.setLayoutY(-2.5);

        recordPane.getChildren().add(0, indicator);
    }

    /**
     * Shows the text in the partial-results form, then writes it, flushes and closes the writer,
     * so a second call on the same writer fails with an IOException, which stops recording and
     * shows a notice.
     */
    public void writeToFile(String text) {
        PartialResultsForm.getInstance().setVisible(true);
        PartialResultsForm.getInstance().setPartialResult(text);

        StringSelection stringSelection = new StringSelection(text);

        try {
            writer.write(text);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Sentry.captureException(e);
            handleFileException();
        }
    }

    /**
     * Reads until end of input or the first empty line, prefixing each line with a newline; lines
     * "a", "b", "" give "\na\nb". The editor is then focused and the text is pasted with Ctrl+V.
     */
    public void readFromFile() throws IOException {
        String result = "";
        String line = "";

        while ((line = reader.readLine()) != null) {
            if (line.isEmpty()) break;
            result += "\n" + line;
        }

        PartialResultsForm.getInstance().setVisible(true);
        PartialResultsForm.getInstance().setPartialResult(result);
        StringSelection stringSelection = new StringSelection(result);

        htmlEditor.requestFocus();

        clipboard.setContents(stringSelection, null);
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_V);
        robot.keyRelease(KeyEvent.VK_V);
        robot.keyRelease(KeyEvent.VK_CONTROL);
    }

    /**
     * Stops recording first, then tells the user that an error occurred.
     */
    private void handleFileException() {
        stopRecording();
        TrayNotification tray = new TrayNotification("خطایی رخ داده است", "مشکلی رخ داده است.", Notifications.INFORMATION);
        tray.showAndDismiss();
    }

    public void disable() {
        recordButton.setDisable(true);
    }

    /**
     * Receives recognizer results. A final segment is held in partialStableResult until
     * Formatter.isSafeToFinalize accepts the combined text, and is then formatted and pasted.
     * Interim results are only displayed.
     */
    private class ResultObserver implements GrpcClient.ResultObserver {

        /**
         * Final text waiting for a later segment before it can be pasted; it is cleared once
         * merged into a pasted segment.
         */
        private String partialStableResult = "";

        @Override
        public void onNext(String stableResult, String nonStableResult, boolean isFinal, float lastWordEndTime) {
            // Every callback, interim or final, resets the idle clock that the recorder callback
            // checks.
            lastRecognizedWordTime = System.currentTimeMillis();

            if (isFinal) {
                if (stableResult.isEmpty())
                    return;

                if (Formatter.isSafeToFinalize(partialStableResult + " " + stableResult)) {

                    // A single space is inserted only when neither side has one: "hello" + "world"
                    // gives "hello world", and "hello " + "world" gives "hello world".
                    if (!partialStableResult.isEmpty()) {
                        if (stableResult.charAt(0) != ' ' && !partialStableResult.endsWith(" ")) {
                            stableResult = partialStableResult + " " + stableResult;
                        } else {
                            stableResult = partialStableResult + stableResult;
                        }
                        partialStableResult = "";
                    }

                    // Each call reads the feature flags from the settings, and the date separator
                    // is the first character of its setting.
                    stableResult = Formatter.apply(
                            stableResult,
                            settings.getBooleanProperty("process.apply_punctuation"),
                            settings.getBooleanProperty("process.apply_numbers"),
                            settings.getBooleanProperty("process.apply_datetime"),
                            settings.getBooleanProperty("process.apply_phone_numbers"),
                            settings.getBooleanProperty("process.type_to_word"),
                            settings.getStringProperty("process.date_separator").charAt(0)
                    );

                    // A space is prepended only when the previous paste did not end in a space,
                    // this text does not start with one, and its first character needs a space
                    // before it.
                    String extraSpace = "";
                    if (!lastCharacterWasSpace && stableResult.charAt(0) != ' ' && punctuationsProcessing.isSpaceNeededBeforeCharacter(stableResult.charAt(0)))
                        extraSpace = " ";

                    // Saved for the next paste: true when this text ends in a space or newline, or
                    // when its last character needs no space after it.
                    lastCharacterWasSpace = stableResult.endsWith(" ") || stableResult.endsWith("\n") || !punctuationsProcessing.isSpaceNeededAfterCharacter(stableResult.charAt(stableResult.length() - 1));

                    boolean removeLastChar = false;
                    // With type_to_word, text ending in a newline gets a zero-width non-joiner
                    // appended, and one Backspace after the paste deletes it, so the newline stays
                    // the last character typed.
                    if (settings.getBooleanProperty("process.type_to_word") && stableResult.endsWith("\n")) {
                        stableResult += "\u200C"; // zwnj
                        removeLastChar = true;
                    }

                    StringSelection stringSelection = new StringSelection(extraSpace + stableResult);

                    clipboard.setContents(stringSelection, null);
                    // Without a Robot (the user was told at construction) the text stays on the
                    // clipboard for the user to paste.
                    if (robot != null) {
                        robot.keyPress(KeyEvent.VK_CONTROL);
                        robot.keyPress(KeyEvent.VK_V);
                        robot.keyRelease(KeyEvent.VK_V);
                        robot.keyRelease(KeyEvent.VK_CONTROL);

                        if (removeLastChar) {
                            robot.keyPress(KeyEvent.VK_BACK_SPACE);
                            robot.keyRelease(KeyEvent.VK_BACK_SPACE);
                        }
                    }

                    // The text was pasted, so the interim display is cleared.
                    PartialResultsForm.getInstance().setPartialResult("");

                    try {
                        // Holds the callback thread 50 ms after the paste; an interrupt just ends
                        // the pause early.
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    // Not safe yet: the segment is added to the pending text with the same spacing
                    // rule and nothing is pasted.
                    if (!partialStableResult.isEmpty()) {
                        if (stableResult.charAt(0) != ' ' && !partialStableResult.endsWith(" ")) {
                            partialStableResult = partialStableResult + " " + stableResult;
                        } else {
                            partialStableResult = partialStableResult + stableResult;
                        }
                    } else {
                        partialStableResult = stableResult;
                    }
                }
            } else {
                // Pending final text is shown ahead of the interim text, but partialStableResult
                // itself is not changed here.
                if (!partialStableResult.isEmpty()) {
                    if (!stableResult.isEmpty() && stableResult.charAt(0) != ' ' && !partialStableResult.endsWith(" ")) {
                        stableResult = partialStableResult + " " + stableResult;
                    } else {
                        stableResult = partialStableResult + stableResult;
                    }
                }
                // The stable part may be empty here; with nothing pending and a non-stable "abc",
                // the result is "" + " " + "abc", which is " abc".
                if (!stableResult.endsWith(" ") && !nonStableResult.isEmpty() && nonStableResult.charAt(0) != ' ') {
                    stableResult = stableResult + " " + nonStableResult;
                } else {
                    stableResult = stableResult + nonStableResult;
                }

                PartialResultsForm.getInstance().setPartialResult(stableResult);
            }
        }

        @Override
        public void onError(Throwable t) {
            stopRecording();
            Sentry.captureException(t);
        }

        @Override
        public void onCompleted() {
            stopRecording();
        }
    }

}
