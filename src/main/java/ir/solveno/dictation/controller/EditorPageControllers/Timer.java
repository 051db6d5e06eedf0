/*
 * Displays the time elapsed since a millisecond start time as zero-padded hours:minutes:seconds in
 * a JavaFX Text node, passed through Utilities.normalizeDigits and refreshed about once a second
 * on whatever thread runs it. The loop ends only after setEnded(true); an interrupt during sleep
 * is printed and the loop continues.
 */
package ir.solveno.dictation.controller.EditorPageControllers;

import ir.solveno.dictation.utils.Utilities;

import javafx.application.Platform;
import javafx.scene.text.Text;

public class Timer implements Runnable{

    private long startTime;
    private Text text;
    private volatile boolean isEnded;

    public Timer(long startTime , Text text) {
        this.startTime = startTime;
        this.text = text;
        isEnded = false;
    }

    @Override
    public void run() {
        while (!isEnded) {
            // Hours keep counting past a day; the text node is changed on the FX thread.
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            // For example, 3725 elapsed seconds gives 01:02:05.
            String elapsed = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            Platform.runLater(() -> text.setText(Utilities.normalizeDigits(elapsed)));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setEnded(boolean ended) {
        isEnded = ended;
    }
}
