/*
 * Part of the microphone stand-in: makes the "voice" it plays, since no recorded speech is
 * shipped. Short tone bursts (voiced segments for the speech stand-in) separated by pauses, as
 * 16-bit little-endian mono PCM, or written as a WAV file (main: <out.wav> [bursts] [rate]).
 */
package stubs.microphone;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class ToneWav {

    static final int DEFAULT_BURSTS = 8;
    private static final double LEAD_S = 0.3, BURST_S = 0.3, PAUSE_S = 0.45;

    /** Silence, then each burst followed by a pause. */
    public static byte[] pcm(int sampleRate, int bursts) {
        int lead = (int) (LEAD_S * sampleRate), burst = (int) (BURST_S * sampleRate), pause = (int) (PAUSE_S * sampleRate);
        int fade = sampleRate / 100;
        byte[] pcm = new byte[2 * (lead + bursts * (burst + pause))];
        int pos = lead;
        for (int b = 0; b < bursts; b++) {
            double f = 180 + 30 * b;      // a different "voice" pitch per burst
            for (int i = 0; i < burst; i++) {
                double t = (double) i / sampleRate;
                double envelope = Math.min(1, Math.min(i, burst - 1 - i) / (double) fade);
                double v = 0.6 * Math.sin(2 * Math.PI * f * t) + 0.3 * Math.sin(2 * Math.PI * 2 * f * t)
                        + 0.1 * Math.sin(2 * Math.PI * 3 * f * t);
                short s = (short) (v * envelope * 9000);
                pcm[2 * pos] = (byte) s;
                pcm[2 * pos + 1] = (byte) (s >> 8);
                pos++;
            }
            pos += pause;
        }
        return pcm;
    }

    public static void write(File file, int sampleRate, int bursts) throws IOException {
        byte[] pcm = pcm(sampleRate, bursts);
        AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                AudioFileFormat.Type.WAVE, file);
    }

    public static void main(String[] args) throws IOException {
        write(new File(args[0]), args.length > 2 ? Integer.parseInt(args[2]) : 16000,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_BURSTS);
    }
}
