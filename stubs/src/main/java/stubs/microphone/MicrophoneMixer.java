/*
 * Part of the microphone stand-in (see MicrophoneProvider): the mixer. It has no source lines and
 * one kind of target line, signed 16-bit mono little-endian PCM at any sample rate.
 */
package stubs.microphone;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import java.util.ArrayList;
import java.util.List;

class MicrophoneMixer implements Mixer {

    static final AudioFormat FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
            16, 1, 2, AudioSystem.NOT_SPECIFIED, false);
    static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, new AudioFormat[]{FORMAT},
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private final Mixer.Info info;
    private final List<MicrophoneLine> openLines = new ArrayList<>();
    private boolean open;

    MicrophoneMixer(Mixer.Info info) {
        this.info = info;
    }

    synchronized void lineOpened(MicrophoneLine line, boolean isOpen) {
        if (isOpen) openLines.add(line);
        else openLines.remove(line);
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return info;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[]{LINE_INFO};
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.matches(LINE_INFO);
    }

    @Override
    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) throw new IllegalArgumentException("line not supported: " + info);
        return new MicrophoneLine(this);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return new Line[0];
    }

    @Override
    public synchronized Line[] getTargetLines() {
        return openLines.toArray(new Line[0]);
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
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
     * Listeners are ignored here too, so none hears of the mixer opening or closing, unlike a Java
     * Sound mixer.
     */
    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
