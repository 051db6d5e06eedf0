/*
 * Part of the microphone stand-in (see MicrophoneProvider): the capture line. Each open loads the
 * WAV named by the system property "stubs.microphone.wav" (or generated tone bursts), converted to
 * the opened format; while started, read delivers it at real-time pace and silence after its end.
 * read blocks until the requested bytes are due and returns early on stop, flush or close.
 */
package stubs.microphone;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import java.io.File;

class MicrophoneLine implements TargetDataLine {

    static final String WAV_PROPERTY = "stubs.microphone.wav";

    private final MicrophoneMixer mixer;
    private AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
    private int bufferSize;
    private byte[] pcm;
    private boolean open, running;
    private long produced;          // bytes handed out since open
    private long startNanos;        // when byte 0 would have been captured
    private int interrupts;         // bumped by stop/flush/close to release a blocked read

    MicrophoneLine(MicrophoneMixer mixer) {
        this.mixer = mixer;
    }

    /**
     * An already open line returns at once and keeps its earlier format, where Java Sound calls
     * reopening illegal and may throw IllegalStateException.
     */
    @Override
    public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (open) return;
        if (!MicrophoneMixer.LINE_INFO.isFormatSupported(format) || format.getSampleRate() <= 0)
            throw new IllegalArgumentException("unsupported format: " + format);
        String wav = System.getProperty(WAV_PROPERTY);
        try {
            pcm = wav == null ? ToneWav.pcm((int) format.getSampleRate(), ToneWav.DEFAULT_BURSTS)
                    : load(new File(wav), format.getSampleRate());
        } catch (Exception e) {
            throw (LineUnavailableException) new LineUnavailableException("cannot play " + wav).initCause(e);
        }
        this.format = format;
        int bytesPerSecond = 2 * (int) format.getSampleRate();
        this.bufferSize = bufferSize > 0 ? bufferSize - bufferSize % 2 : bytesPerSecond / 2;
        produced = 0;
        open = true;
        mixer.lineOpened(this, true);
    }

    /** Reads a WAV as 16-bit signed little-endian, mixes it to mono and resamples it linearly. */
    private static byte[] load(File file, float rate) throws Exception {
        short[] mono;
        float sourceRate;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            AudioFormat src = in.getFormat();
            int channels = src.getChannels();
            sourceRate = src.getSampleRate();
            AudioFormat pcm16 = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sourceRate, 16, channels, 2 * channels, sourceRate, false);
            byte[] data = AudioSystem.getAudioInputStream(pcm16, in).readAllBytes();
            mono = new short[data.length / (2 * channels)];
            for (int i = 0; i < mono.length; i++) {
                int sum = 0;
                for (int c = 0; c < channels; c++) {
                    int at = 2 * (i * channels + c);
                    sum += (short) ((data[at] & 0xff) | (data[at + 1] << 8));
                }
                mono[i] = (short) (sum / channels);
            }
        }
        int count = (int) ((long) mono.length * rate / sourceRate);
        byte[] out = new byte[2 * count];
        for (int i = 0; i < count; i++) {
            double x = i * sourceRate / rate;
            int j = (int) x;
            double frac = x - j;
            int next = Math.min(j + 1, mono.length - 1);
            short s = (short) Math.round(mono[j] * (1 - frac) + mono[next] * frac);
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return out;
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format);
    }

    private long bytesPerSecond() {
        return 2L * (long) format.getSampleRate();
    }

    /** Bytes captured so far that read has not handed out, whole frames only. */
    private long due() {
        if (!running) return 0;
        long captured = (System.nanoTime() - startNanos) * bytesPerSecond() / 1_000_000_000L;
        return (captured - captured % 2) - produced;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        if (len % 2 != 0) throw new IllegalArgumentException("not a whole number of frames: " + len);
        int ticket = interrupts;
        int done = 0;
        while (done < len && open && running && ticket == interrupts) {
            long due = due();
            if (due <= 0) {
                long waitNanos = (2 * 1_000_000_000L) / bytesPerSecond() * ((len - done) / 2);
                try {
                    wait(Math.max(1, waitNanos / 1_000_000), 0);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            // The backlog is not capped at bufferSize, so a late read gets every due byte, where a
            // real capture line would overrun and lose data.
            int n = (int) Math.min(due, len - done);
            for (int i = 0; i < n; i++) {
                long at = produced + i;
                b[off + done + i] = at < pcm.length ? pcm[(int) at] : 0;
            }
            produced += n;
            done += n;
        }
        return done;
    }

    @Override
    public synchronized void start() {
        if (!open || running) return;
        // Time restarts from the bytes already read, so audio that was due but unread at stop is
        // dropped, where a real stopped line keeps its buffered data.
        startNanos = System.nanoTime() - produced * 1_000_000_000L / bytesPerSecond();
        running = true;
    }

    @Override
    public synchronized void stop() {
        running = false;
        interrupts++;
        notifyAll();
    }

    @Override
    public synchronized void close() {
        if (!open) return;
        open = false;
        running = false;
        interrupts++;
        notifyAll();
        mixer.lineOpened(this, false);
    }

    @Override
    public synchronized void flush() {
        if (running) startNanos = System.nanoTime() - produced * 1_000_000_000L / bytesPerSecond();
        interrupts++;
        notifyAll();
    }

    @Override
    public void drain() {
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized boolean isActive() {
        return running;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format;
    }

    @Override
    public synchronized int getBufferSize() {
        return bufferSize;
    }

    @Override
    public synchronized int available() {
        return (int) Math.min(bufferSize, Math.max(0, due()));
    }

    /**
     * Counts frames handed out by read, not frames captured since open as a real line does.
     */
    @Override
    public synchronized int getFramePosition() {
        return (int) (produced / 2);
    }

    @Override
    public synchronized long getLongFramePosition() {
        return produced / 2;
    }

    @Override
    public synchronized long getMicrosecondPosition() {
        return produced * 1_000_000L / bytesPerSecond();
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return MicrophoneMixer.LINE_INFO;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no controls");
    }

    /**
     * Listeners are ignored, so they never get the OPEN, START, STOP or CLOSE events a Java Sound
     * line sends.
     */
    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
