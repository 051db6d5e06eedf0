/*
 * Captures mono 16-bit signed little-endian PCM from a capture line at the configured sample rate
 * and hands each read buffer to registered observers on a background daemon thread. startRecording
 * opens and starts the line, wraps it in an AudioInputStream and launches a JavaFX Task that reads
 * in a loop until cancelled. stopRecording cancels that task, then stops and closes the line. Both
 * lock on the instance and check isRecording, so a repeated start or stop only prints a warning.
 */
package ir.solveno.dictation.utils;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.concurrent.Task;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class AudioRecorder {

    private final int sampleRate;
    private final int bufferSize;
    private boolean isRecording;
    private Task<Integer> recordingTask;
    private TargetDataLine targetDataLine;
    /**
     * One array is allocated per start and filled by every read, so its contents are overwritten
     * by the next read once the observers return; an observer that keeps data must copy it.
     */
    private byte[] buffer;
    // Observers may be added from another thread while the recording thread walks the list.
    private final CopyOnWriteArrayList<RecordObserver> listeners;

    public AudioRecorder() {
        this(Settings.getInstance().getIntegerProperty("recorder.sample_rate"));
    }

    public AudioRecorder(final int sampleRate) {
        // The default buffer of 8000 bytes holds 4000 16-bit mono samples, e.g. a quarter second
        // at 16000 Hz.
        this(sampleRate, 8000);
    }

    public AudioRecorder(final int sampleRate, final int bufferSize) {
        this(sampleRate, bufferSize, null);
    }

    public AudioRecorder(final int sampleRate, final int bufferSize, final RecordObserver recordObserver) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
        isRecording = false;
        this.listeners = new CopyOnWriteArrayList<>();
        if (recordObserver != null) {
            this.listeners.add(recordObserver);
        }
    }

    public void addObserver(final RecordObserver recordObserver) {
        this.listeners.add(recordObserver);
    }

    public void startRecording() throws LineUnavailableException {
        synchronized (this) {
            if (isRecording) {
                System.out.println("Warning: recorder is already started.");
                return;
            }
            buffer = new byte[bufferSize];

            // Arguments are sample rate, 16 bits per sample, 1 channel, signed, little-endian;
            // EnergyCalculator reads the bytes in this same little-endian order.
            AudioFormat audioFormat = new AudioFormat(sampleRate, 16, 1, true, false);
            DataLine.Info targetInfo = new DataLine.Info(TargetDataLine.class, audioFormat);

            // Throwing here happens before any line is opened, so isRecording stays false and a
            // later start can retry.
            if (!AudioSystem.isLineSupported(targetInfo)) {
                throw new LineUnavailableException("میکروفون دستگاه شما پشتیبانی نمی‌شود.");
            }

            targetDataLine = (TargetDataLine) AudioSystem.getLine(targetInfo);
            targetDataLine.open(audioFormat);
            targetDataLine.start();

            AudioInputStream audioInputStream = new AudioInputStream(targetDataLine);
            recordingTask = new Task<Integer>() {
                @Override
                protected Integer call() throws Exception {
                    System.out.println("Recording task is started ...");
                    int count = 0;
                    while (!isCancelled()) {
                        // readCount is the number of valid bytes and may be less than the array
                        // length, so observers should use it rather than buffer.length.
                        int readCount = audioInputStream.read(buffer);
                        for (RecordObserver listener : listeners) {
                            listener.onBufferReady(buffer, readCount);
                        }
                        count += 1;
                    }
                    System.out.println("Recording task is finished.");
                    return count;
                }
            };

            Thread thread = new Thread(recordingTask);
            thread.setDaemon(true);
            thread.setName("Recording thread");
            thread.start();
            isRecording = true;
        }
    }

    public void stopRecording() {
        synchronized (this) {
            if (!isRecording) {
                System.out.println("Recording was not started.");
                return;
            }
            // The task only checks cancellation between reads, so the line is also stopped and
            // closed to let a pending read return and the loop end.
            recordingTask.cancel();
            targetDataLine.stop();
            targetDataLine.close();
            isRecording = false;
        }
    }

    /**
     * Called on the recording thread, once per read, with the shared array and the byte count from
     * that read.
     */
    public interface RecordObserver {

        void onBufferReady(byte[] buffer, int size);
    }
}
