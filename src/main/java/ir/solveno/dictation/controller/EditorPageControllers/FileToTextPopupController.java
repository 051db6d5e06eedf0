/*
 * Converts a chosen audio file to wav and streams it to a speech recognizer, showing live text in
 * a popup and appending finished, formatted text to an HTML editor. initialize starts a background
 * conversion; its success handler launches a RecognizingTask on a daemon thread and a one-second
 * Swing timer. The task sends the audio in chunks to a GrpcClient, whose results come back through
 * ResultObserver: interim ones go to the text area, final ones to the editor along with progress.
 * The int state, the volatile exit flag and the lock object coordinate pausing, resuming,
 * cancelling and completion across the FX, Swing and worker threads.
 */
package ir.solveno.dictation.controller.EditorPageControllers;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.controls.JFXTextArea;

import io.sentry.Sentry;

import ir.solveno.dictation.ui.HTMLEditor.HTMLEditor;
import ir.solveno.dictation.ui.HTMLEditor.HTMLEditorSkin;
import ir.solveno.dictation.ui.notification.Notification;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.dictation.utils.Formatter;
import ir.solveno.dictation.utils.GrpcClient;
import ir.solveno.dictation.utils.PunctuationsProcessing;
import ir.solveno.dictation.utils.Settings;
import ir.solveno.dictation.utils.Utilities;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.Timer;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;
import javafx.stage.Stage;
import javafx.stage.Window;

public class FileToTextPopupController {

    @FXML
    private JFXButton cancel;

    @FXML
    private JFXButton pauseOrResume;

    @FXML
    private Label fileName;

    @FXML
    private JFXProgressBar progressBar;

    @FXML
    private Label percentLabel;

    @FXML
    private JFXTextArea textArea;

    @FXML
    private Label currentTime;

    @FXML
    private Label fullTime;

    private HTMLEditor htmlEditor;
    private HTMLEditorSkin skin;
    private Timer timer;

    private AnchorPane rootAnchor;
    private double anchorX, anchorY, lastX, lastY;

    private String initial;

    private String filePath;

    private String fileN;

    private static final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * Static, so shared by every popup instance; onNext stores the end time of the last final word
     * here and cancelClick sets it to 0.
     */
    private static float lastWordEndTimeGet = 1;
    private static float lastWordEndTimeSend = 1;
    private final Settings settings = Settings.getInstance();
    private final GrpcClient client;
    private final ResultObserver resultObserver;
    /**
     * Set on the FX thread by cancelClick and read by the worker's chunk loop, hence volatile.
     */
    private volatile boolean exit;
    /**
     * Monitor that halt waits on and resume notifies; both sides change or test shouldHalt only
     * around it.
     */
    private final Object lock;
    private int state ; // 0 for nothing , 1 for listening, 2 for stop, 3 for file converted

    private Robot robot;
    /**
     * Starts true so the first final result gets no leading space.
     */
    private boolean lastCharacterWasSpace = true;
    private RecognizingTask recognizingTask = null;
    private Thread recognizingThread = null;
    private long curWorkTime;
    /**
     * Duration in seconds; starts at 1 so progress ratios computed before the real duration is
     * known stay finite.
     */
    private float fileDuration;

    public FileToTextPopupController(HTMLEditor htmlEditor, AnchorPane rootAnchor,String fileN) {
        lock = new Object();
        state = 0;
        fileDuration = 1;
        resultObserver = new ResultObserver();
        client = new GrpcClient("accessToken",
                16000,
                settings.getStringProperty("grpc.language_code"),
                settings.getStringProperty("grpc.model_name"),
                resultObserver);

        this.htmlEditor = htmlEditor;
        this.rootAnchor = rootAnchor;
        // Captures the editor's content when the popup is created.
        initial = htmlEditor.getHtmlText();
        this.fileN = fileN;
    }

    public void initialize() {
        // Must be set by EditorPageController before this popup is loaded.
        File selectedFile = EditorPageController.selectedFile;

        // For a missing file the error popup also closes this popup (stable is false), and the
        // return means no conversion or recognition starts.
        if (!selectedFile.exists()) {
            showPopup("عدم وجود فایل", "فایل انتخاب شده وجود ندارد.", Notifications.ERROR, false);
            return;
        }

        // Convert the selected file to wav in the background
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                // Runs off the FX thread; filePath written here is read by the onSucceeded handler
                // in runATask.
                filePath = Utilities.convertFile(selectedFile.getAbsolutePath());
                if (filePath == null) {
                    showPopup("تبدیل فایل انتخابی", "امکان تبدیل این فایل وجود ندارد.", Notifications.ERROR, false);
                    // Throwing moves the task to failed, so onFailed reports it and recognition
                    // never starts.
                    throw new Exception("Convert File to wav was failed");
                }
                return null;
            }

        };

        runATask(task);


        // These setup steps run immediately, while the conversion may still be in progress.
        textArea.setEditable(false);
        pauseOrResume.setText("توقف");
        fileName.setText(fileN);

        skin = (HTMLEditorSkin) htmlEditor.getSkin();
        skin.getWebView().requestFocus();

        try {
            // If this fails, the user is told through a tray notification, the error goes to
            // Sentry, and robot stays null.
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

    @FXML
    void cancelClick(ActionEvent event) {
        // The worker checks exit at the top of each loop pass; resuming first wakes a paused
        // worker so it can reach that check and call client.finish.
        exit = true;
        lastWordEndTimeGet = 0;
        if (recognizingTask != null && recognizingTask.isRunning())
            recognizingTask.resume();

        rootAnchor.getChildren().remove(rootAnchor.getChildren().size() - 1);
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size() - 1);
    }

    @FXML
    void pauseOrResumeClick(ActionEvent event) {
        // Only states 1 and 2 toggle, so clicks before conversion finishes (0), after an error (0)
        // or after completion (3) do nothing and recognizingTask is never touched while null.
        if (state == 1) {
            state = 2;
            timer.stop();
            progressBar.setDisable(true);
            recognizingTask.pause();
            pauseOrResume.setText("ادامه");
        } else if (state == 2) {
            state = 1;
            // restart keeps curWorkTime, so the elapsed clock continues from where the pause
            // stopped it.
            timer.restart();
            progressBar.setDisable(false);
            recognizingTask.resume();
            pauseOrResume.setText("توقف");
        }
    }

    @FXML
    void rootAnchorDrag(MouseEvent event) {
        Stage stage = (Stage) textArea.getScene().getWindow();
        // anchorX and anchorY keep the press point's offset inside the scene; a press at scene
        // (30, 20) with the cursor at screen (500, 400) puts the window at (470, 380).
        stage.setX(event.getScreenX() - anchorX);
        stage.setY(event.getScreenY() - anchorY);
    }

    @FXML
    void rootAnchorPress(MouseEvent event) {
        anchorX = event.getSceneX();
        anchorY = event.getSceneY();
    }

    @FXML
    void rootDragDetected(MouseEvent event) {
        Window w = textArea.getScene().getWindow();
        lastX = w.getX();
        lastY = w.getY();
    }

    private void runATask(Task task) {
        // Runs on the FX thread once conversion succeeds; the daemon thread does not keep the
        // application alive, and state 1 enables the pause button.
        task.setOnSucceeded(event -> {
            System.out.println("success : " + filePath);
            recognizingTask = new RecognizingTask(filePath);
            recognizingThread = new Thread(recognizingTask);
            recognizingThread.setDaemon(true);

            state = 1;
            startTimer();
            recognizingThread.start();
        });

        task.setOnCancelled(event -> {
            System.out.println("cancel");
        });

        // Also reached when conversion returned null, after showPopup has already closed the
        // popup.
        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            Sentry.captureException(task.getException());
            System.out.println("failed");
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

    }


    /**
     * Wrapped in runLater so background threads such as the conversion task can call it. With
     * stable false the popup's two nodes are removed first, closing it; with true it stays open.
     */
    private void showPopup(String title, String text, Notification type, boolean stable) {

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (!stable) {
                    rootAnchor.getChildren().remove(rootAnchor.getChildren().size() - 1);
                    rootAnchor.getChildren().remove(rootAnchor.getChildren().size() - 1);
                }
                TrayNotification tray = new TrayNotification(title, text, type);
                tray.showAndDismiss();
            }
        });


    }

    /**
     * Splits seconds into zero-padded hh:mm:ss, dropping the fraction: 3725.7 gives hour 1,
     * remainder 125.7, minute 2, remainder 5.7, second 5, so "01:02:05".
     */
    private String getTime(float time) {
        String res = "";
        int hour = 0;
        int min = 0;
        int second = 0;

        hour = (int) (time / 3600);
        time %= 3600;
        min = (int) (time / 60);
        time %= 60;
        second = ((int) time) % 60;


        res += hour;
        // For hours below 10 the string is replaced by its padded form; 10 or more keeps the plain
        // number, as in "12:00:00".
        if (hour < 10)
            res = "0" + hour;
        if (min < 10)
            res += ":0" + min;
        else
            res += ":" + min;

        if (second < 10)
            res += ":0" + second;
        else
            res += ":" + second;

        return res;
    }

    /**
     * Called from the worker thread, so the label change is handed to the FX thread.
     */
    void setFullTimeLabel(float time) {
        String res = getTime(time);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                fullTime.setText(res);
                System.out.println("set time");
            }
        });
    }

    /**
     * The Swing timer fires every 1000 ms on the AWT event thread, shows curWorkTime and then
     * increments it, so the label counts seconds of unpaused work starting at 00:00:00.
     */
    void startTimer() {
        timer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                String res = getTime(curWorkTime);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        currentTime.setText(res);
                    }
                });
                curWorkTime++;
            }
        });
        timer.start();
    }


    /**
     * Receives recognizer output on the recognizer's thread. Final text is collected in
     * partialStableResult until Formatter.isSafeToFinalize accepts it, then formatted and appended
     * to the editor; interim text is only shown as a preview.
     */
    private class ResultObserver implements GrpcClient.ResultObserver {

        private String partialStableResult = "";
        private final PunctuationsProcessing punctuationsProcessing = PunctuationsProcessing.getInstance();

        @Override
        public void onNext(String stableResult, String nonStableResult, boolean isFinal, float lastWordEndTime) {
            if (isFinal) {
                // Empty finals are ignored entirely, so neither the pending text nor the recorded
                // end time changes.
                if (stableResult.isEmpty())
                    return;
                lastWordEndTimeGet = lastWordEndTime;
                System.out.println("last: " + lastWordEndTime);

                // The test covers the pending text together with the new text; if it fails,
                // everything is held back for a later final.
                if (Formatter.isSafeToFinalize(partialStableResult + " " + stableResult)) {
                    if (!partialStableResult.isEmpty()) {
                        // Joins with exactly one added space only when neither side already has
                        // one: "a" and "b" give "a b", "a " and "b" give "a b".
                        if (stableResult.charAt(0) == ' ' || partialStableResult.endsWith(" "))
                            stableResult = partialStableResult + stableResult;
                        else
                            stableResult = partialStableResult + " " + stableResult;
                        partialStableResult = "";
                    }


                    // Applies the formatting options from settings; process.date_separator must be
                    // non-empty because only its first character is passed.
                    stableResult = Formatter.apply(
                            stableResult,
                            settings.getBooleanProperty("process.apply_punctuation"),
                            settings.getBooleanProperty("process.apply_numbers"),
                            settings.getBooleanProperty("process.apply_datetime"),
                            settings.getBooleanProperty("process.apply_phone_numbers"),
                            settings.getBooleanProperty("process.type_to_word"),
                            settings.getStringProperty("process.date_separator").charAt(0)
                    );

                    String extraSpace = "";

                    // A space is inserted only when the previous append did not end in one, the
                    // new text does not start with one, and its first character needs a space
                    // before it.
                    if (!lastCharacterWasSpace
                            && stableResult.charAt(0) != ' '
                            && punctuationsProcessing.isSpaceNeededBeforeCharacter(stableResult.charAt(0)))
                        extraSpace = " ";
                    // Recorded for the next final result: true after a trailing space or newline,
                    // or when the last character needs no following space.
                    lastCharacterWasSpace = stableResult.endsWith(" ")
                            || stableResult.endsWith("\n")
                            || !punctuationsProcessing.isSpaceNeededAfterCharacter(stableResult.charAt(stableResult.length() - 1));

                    String finalStableResult = extraSpace + stableResult;
                    Platform.runLater(() -> {
                        // Newlines become <br> because the text is appended to HTML markup.
                        String finalRes = finalStableResult.replaceAll("\n", "<br>");
                        htmlEditor.setHtmlText(htmlEditor.getHtmlText() + finalRes);
                        // Progress is the last word's end time over the file duration: 25 s of 100
                        // s gives 25 in the label and 0.25 on the bar.
                        int prog = (int) ((lastWordEndTime / fileDuration) * 100);
                        percentLabel.setText(String.valueOf(prog));
                        progressBar.setProgress(lastWordEndTime / fileDuration);
                    });
                } else {
                    // Held-back text is joined with the same one-space rule and shows in neither
                    // the editor nor the preview until a later final passes the check.
                    if (!partialStableResult.isEmpty()) {
                        if (stableResult.charAt(0) == ' ' || partialStableResult.endsWith(" "))
                            partialStableResult += stableResult;
                        else
                            partialStableResult += " " + stableResult;
                    } else
                        partialStableResult = stableResult;
                }
            } else {
                // The preview is pending text plus stable text plus non-stable text, each joined
                // with at most one added space; partialStableResult itself is left unchanged.
                if (!partialStableResult.isEmpty()) {
                    if (stableResult.isEmpty() || stableResult.charAt(0) == ' ' || partialStableResult.endsWith(" "))
                        stableResult = partialStableResult + stableResult;
                    else
                        stableResult = partialStableResult + " " + stableResult;
                }

                if (stableResult.endsWith(" ") || nonStableResult.isEmpty() || nonStableResult.charAt(0) == ' ')
                    stableResult += nonStableResult;
                else
                    stableResult += " " + nonStableResult;

                // Results arrive on the recognizer's thread; the text area is changed on the FX thread.
                String preview = stableResult;
                Platform.runLater(() -> textArea.setText(preview));
            }
        }

        @Override
        public void onError(Throwable t) {
            // Only RuntimeExceptions show the connection popup, with stable true so the window
            // stays open. Every error cancels the worker, stops the timer and returns to state 0,
            // which pauseOrResumeClick ignores.
            if (t instanceof RuntimeException)
                showPopup("قطعی ارتباط", "اتصال اینترنت خود را بررسی کنید.", Notifications.ERROR, true);
            System.out.println("onError");
            t.printStackTrace();
            Platform.runLater(() -> {
                if (recognizingTask != null && recognizingTask.isRunning())
                    recognizingTask.cancel(true);
                pauseOrResume.setText("شروع");
                timer.stop();
                state = 0;
            });
        }

        @Override
        public void onCompleted() {
            System.out.println("onCompleted");
            // Cancelling goes through RecognizingTask.cancel, which resumes first, so a paused
            // worker is not left waiting. Progress is forced to 100 and state 3 leaves only the
            // confirm button.
            Platform.runLater(() -> {
                if (recognizingTask != null && recognizingTask.isRunning())
                    recognizingTask.cancel(true);

                timer.stop();
                progressBar.setProgress(1);
                percentLabel.setText("100");
                pauseOrResume.setDisable(true);
                pauseOrResume.setVisible(false);
                cancel.setText("تایید");
                cancel.setRipplerFill(Paint.valueOf("#ccff90"));
                cancel.setTextFill(Paint.valueOf("#ccff90"));

                state = 3;

            });
        }

    }

    /**
     * Streams the converted wav to the client in 128 KiB chunks, one chunk per second, after a
     * 44-byte header, and can be paused between chunks.
     */
    private class RecognizingTask extends Task<Void> {

        private final String filePath;
        volatile boolean shouldHalt = false;

        public RecognizingTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected Void call() throws IOException {
            File file = new File(filePath);
            int chunkSize = 128 * 1024;
            int offset = 0;
            // The length is narrowed to int, so files are expected to stay below 2 GiB.
            int fileSize = (int) file.length();
            try (RandomAccessFile reader = new RandomAccessFile(file, "r")) {
                // The client is started before any data is read, and the 500 ms sleep delays the
                // first chunk.
                client.start();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                // With fewer than 44 bytes the task returns right after start, sending no audio
                // and never calling finish.
                if (fileSize < 44)
                    return null;
                // skip the wav header
                reader.seek(44);
                fileSize -= 44;
                // Bytes after the header divided by 32000 give the seconds used for the duration
                // label and the progress ratios: 3,200,044 bytes leave 3,200,000 bytes, which is
                // 100 s, shown as 00:01:40.
                fileDuration = fileSize / 32000f;
                setFullTimeLabel(fileDuration);
                byte[] buffer = new byte[chunkSize];
                // Each pass checks cancellation, waits while paused, then reads, sends, sleeps and
                // advances; exit ends the loop at the next check.
                while (!exit) {
                    if (isCancelled()) {
                        updateMessage("Cancelled");
                        break;
                    }
                    if (shouldHalt) {
                        halt();
                    }
                    int size = chunkSize;
                    // Trims the last chunk: for 300,000 bytes the chunks are 131,072, 131,072 and
                    // then 37,856. A header-only file sends one empty chunk, and the test below
                    // then ends the loop at offset 0.
                    if (offset + chunkSize > fileSize)
                        size = fileSize - offset;
                    reader.read(buffer, 0, size);
                    client.processNextBuffer(buffer, 0, size);
                    try {
                        // Paces sending at one chunk per second; an interrupt from cancel(true)
                        // only shortens the sleep, and isCancelled ends the loop on the next pass.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    System.out.println("Offset " + offset + " / " + fileSize);
                    System.out.println("last: " + lastWordEndTimeGet + ", offset: " + offset / 32000);
                    updateMessage("Offset " + offset);
                    offset += size;
                    updateProgress(offset, fileSize);
                    if (offset >= fileSize)
                        break;
                }

                // Reached after the last chunk, on cancellation, or when exit is set, so the
                // client is told the stream has ended in each of these cases.
                client.finish();
            }

            return null;
        }

        /**
         * An interrupt while waiting is only printed, and the worker then carries on with the next
         * chunk.
         */
        private void halt() {
            try {
                synchronized (lock) {
                    // A resume that came before this wait has already cleared the flag.
                    while (shouldHalt)
                        lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void pause() {
            // Only sets the flag, so the worker stops at the start of its next pass, after the
            // current chunk and its one-second sleep.
            shouldHalt = true;
        }

        public void resume() {
            // The flag is cleared before notifying under the lock, and halt re-checks it under the
            // same lock, so a wakeup cannot be missed.
            shouldHalt = false;
            //now notify all threads
            try {
                synchronized (lock) {
                    lock.notifyAll();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Resuming first lets a halted worker leave the wait, see that it is cancelled, break
            // and call client.finish; otherwise it would keep waiting on the lock.
            resume();
            return super.cancel(mayInterruptIfRunning);
        }
    }

}
