package ir.solveno.dictation.controller.EditorPageControllers;

import ir.solveno.dictation.utils.Utilities;

import java.text.SimpleDateFormat;

import javafx.scene.text.Text;

/**
 * Runnable that rewrites the text once a second with the elapsed time as HH:mm:ss. It keeps
 * looping until setEnded(true) is called.
 */
public class Timer implements Runnable{

    private long startTime;
    private Text text;
    private boolean isEnded;

    public Timer(long startTime , Text text) {
        // Shifted by 3.5 hours to cancel the local time zone offset when formatting the elapsed time
        this.startTime = startTime + 12600000;
        this.text = text;
        isEnded = false;
    }

    @Override
    public void run() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        while (!isEnded) {
            text.setText(Utilities.normalizeDigits(formatter.format(System.currentTimeMillis() - startTime)));
            try {
                // isEnded is only checked again after this sleep, so stopping can take up to a
                // second. An interrupt is printed and the loop keeps running.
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
