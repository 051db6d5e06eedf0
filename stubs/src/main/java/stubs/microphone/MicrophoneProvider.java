/*
 * Stand-in for the machine's microphone (there is no sound card here): a Java Sound mixer
 * provider, registered in META-INF/services, whose one mixer offers a capture line that plays a
 * WAV file (system property "stubs.microphone.wav", else generated tone bursts) at real-time pace.
 */
package stubs.microphone;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class MicrophoneProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Stand-in microphone", "stubs", "Plays a WAV file as captured sound", "1.0") {
    };

    private static final MicrophoneMixer MIXER = new MicrophoneMixer(INFO);

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) return MIXER;
        throw new IllegalArgumentException("not provided here: " + info);
    }
}
