/*
 * Watches 16-bit audio for long silences and notifies an observer when one lasts long enough. Each
 * buffer is cut into one-millisecond windows, and a window is marked active when its score exceeds
 * the threshold. Short silent gaps are then filled and short active runs erased. A buffer that
 * keeps an active run resets the silence count to its trailing silent windows. A buffer with none
 * adds all its windows, and reaching the idle limit fires the observer once and restarts the
 * count.
 */
package ir.solveno.dictation.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SilenceDetector {

    public interface SilenceObserver {

        void onSilenceThresholdReached();
    }

    private static final int WINDOW_MILLIS = 1;

    /**
     * Measured in windows: a silent gap under 10 windows is bridged, and an active run under 100
     * windows is ignored.
     */
    private static final int MIN_SILENCE_WINDOW_COUNT = 10;
    private static final int MIN_VOICE_WINDOW_COUNT = 100;

    private double threshold = 0.001;

    private final int windowSize;

    private final float[] window;

    private final int maximumIdleWindowCount;

    private int silenceWindowCount = 0;

    private final ByteBuffer byteBuffer;

    private final SilenceObserver silenceObserver;

    public SilenceDetector(int sampleRate, int maximumIdleMillis, SilenceObserver silenceObserver) {
        // Integer division: at 16000 Hz a window is 16 samples, and maximumIdleMillis 6000 allows
        // 6000 silent windows.
        int oneMilliInSamples = sampleRate / 1000;
        windowSize = WINDOW_MILLIS * oneMilliInSamples;
        maximumIdleWindowCount = maximumIdleMillis / WINDOW_MILLIS;
        window = new float[windowSize];
        byteBuffer = ByteBuffer.allocate(5 * sampleRate);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.silenceObserver = silenceObserver;
    }

    public double getAutocorrelationThreshold() {
        return threshold;
    }

    public void setAutocorrelationThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void process(byte[] voiceSample) {
        float max = Short.MAX_VALUE;
        float[] arr = new float[voiceSample.length / 2];
        for (int i = 0; i < voiceSample.length; i += 2) {
            // Reads each byte pair as a little-endian signed 16-bit sample. The high byte keeps
            // its sign and the low byte is masked to 0..255; Short.MAX_VALUE scales the result to
            // about -1..1.
            short s = (short) ((voiceSample[i + 1] << 8) | (voiceSample[i] & 0xFF));
            arr[i / 2] = s / max;
        }
        process(arr);
    }

    public void process(float[] voiceSample) {
        int length = voiceSample.length;
        // Samples after the last full window are dropped, and runs never span buffers. 4000 bytes
        // at 16000 Hz give 2000 samples and 125 windows, so speech must fill 100 windows within
        // one buffer to count.
        int windowCount = length / windowSize;
        boolean[] result = new boolean[windowCount];
        try {
            // a window is active when its autocorrelation exceeds the threshold
            for (int position = 0; position < windowCount; position++) {
                System.arraycopy(voiceSample, position * windowSize, window, 0, windowSize);
                double mean = bruteForceAutocorrelation(window);
                result[position] = mean > threshold;
            }

            // Gaps are bridged before short runs are erased: active 60, silent 5, active 50
            // becomes one 115-window run and stays. In the reverse order both runs would be
            // erased.
            mergeSmallSilentAreas(result);
            int activeWindowCount = mergeSmallActiveAreas(result);
            // Any surviving active run resets the silence count to the silent windows after the
            // last active one. Otherwise the whole buffer adds to the count, and once the limit is
            // reached the observer fires and the count restarts.
            if (activeWindowCount > 0) {
                System.out.println(activeWindowCount);
                int cnt = 0;
                for (int i = result.length - 1; i >= 0 && !result[i]; i--) {
                    cnt++;
                }
                silenceWindowCount = cnt;
            } else {
                silenceWindowCount += result.length;
                if (silenceWindowCount >= maximumIdleWindowCount) {
                    System.out.println("Maximum silence threshold has been reached.");
                    if (silenceObserver != null)
                        silenceObserver.onSilenceThresholdReached();
                    silenceWindowCount = 0;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private int mergeSmallActiveAreas(boolean[] result) {
        int silenceCounter = 0;
        // Walks maximal runs of equal marks, with increment as the run length. Erased runs and
        // silent runs both add to silenceCounter, so the return value is the number of windows
        // still active.
        for (int i = 0, increment; i < result.length; i += increment) {
            boolean active = result[i];
            for (increment = 1; i + increment < result.length; increment++)
                if (result[i + increment] != active) break;
            if (active && increment < MIN_VOICE_WINDOW_COUNT) {
                Arrays.fill(result, i, i + increment, false);
                silenceCounter += increment;
            }
            if (!active)
                silenceCounter += increment;

        }
        return result.length - silenceCounter;
    }

    private void mergeSmallSilentAreas(boolean[] result) {
        for (int i = 0, increment; i < result.length; i += increment) {
            boolean active = result[i];
            for (increment = 1; i + increment < result.length; increment++)
                if (result[i + increment] != active) break;
            if (!active && increment < MIN_SILENCE_WINDOW_COUNT) {
                Arrays.fill(result, i, i + increment, true);
            }
        }
    }

    /**
     * Sums the window's circular product with itself at every lag and divides by n. The double sum
     * equals the square of the sample sum, so the score is (sum of samples)^2 / n, at n^2
     * multiplications per window.
     */
    private double bruteForceAutocorrelation(float[] voiceSample) {
        int n = voiceSample.length;
        double mean = 0;
        for (int j = 0; j < n; j++) {
            double correllation = 0;
            for (int i = 0; i < n; i++) {
                float v = voiceSample[i];
                correllation += v * voiceSample[(n + i - j) % n];
            }
            mean += correllation;
        }
        return mean / n;
    }
}
