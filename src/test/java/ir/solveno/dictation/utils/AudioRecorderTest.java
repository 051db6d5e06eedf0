/*
 * Points the microphone stub at a generated WAV through the stubs.microphone.wav system property
 * and records with AudioRecorder. The captured bytes must start with the same PCM that ToneWav
 * produces, and capture must stop soon after stopRecording. The callback and the test's reads lock
 * on the same stream because chunks arrive from the recording task.
 */
package ir.solveno.dictation.utils;

import ir.solveno.dictation.FxThread;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.microphone.ToneWav;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.Arrays;

import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Recording through the program's AudioRecorder, with the stand-in microphone playing a WAV.
 */
class AudioRecorderTest {

    @Test
    void recordsTheMicrophoneSoundAndStops(@TempDir Path dir) throws Exception {
        FxThread.start();  // the recording loop is a JavaFX Task
        // Uses the same arguments as the WAV written below, so these bytes are exactly what the
        // microphone should deliver.
        byte[] voice = ToneWav.pcm(16000, 2);
        Path wav = dir.resolve("voice.wav");
        ToneWav.write(wav.toFile(), 16000, 2);
        System.setProperty("stubs.microphone.wav", wav.toString());
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        AudioRecorder recorder = new AudioRecorder(16000, 4000, (buffer, size) -> {
            synchronized (captured) {
                captured.write(buffer, 0, size);
            }
        });
        try {
            recorder.startRecording();
            waitFor(() -> size(captured) >= voice.length, 10);
            recorder.stopRecording();

            byte[] bytes;
            synchronized (captured) {
                bytes = captured.toByteArray();
            }
            // Only the leading bytes are compared, since chunks beyond the tone's length may
            // already have arrived.
            assertArrayEquals(voice, Arrays.copyOf(bytes, voice.length));

            // A read already under way when stop came may still hand over its last chunk.
            Thread.sleep(300);
            int afterStop = size(captured);
            Thread.sleep(300);
            assertEquals(afterStop, size(captured), "still recording after stop");
        } finally {
            // Clearing the property keeps later tests from reading this WAV as the microphone.
            System.clearProperty("stubs.microphone.wav");
        }
    }

    /**
     * Takes the size under the lock the callback writes with, so a half-finished write is never
     * read.
     */
    private static int size(ByteArrayOutputStream out) {
        synchronized (out) {
            return out.size();
        }
    }
}
