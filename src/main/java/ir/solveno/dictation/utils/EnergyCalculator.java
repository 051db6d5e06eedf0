/*
 * Turns a buffer of 16-bit little-endian PCM into a 0–100 loudness level: the RMS of the samples
 * as a percent of Short.MAX_VALUE, rescaled against the highest level seen so far. One shared
 * instance keeps that maximum across calls. The sample rate of the first getInstance call fixes
 * the capacity at 4 * sampleRate bytes, and later rates are ignored.
 */
package ir.solveno.dictation.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class EnergyCalculator {

    private static EnergyCalculator instance = null;
    private final ByteBuffer unprocessedBuffer;
    private int maxEnergyLevel = 0;

    private EnergyCalculator(int sampleRate) {
        unprocessedBuffer = ByteBuffer.allocate(2 * sampleRate * 2);
        unprocessedBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public static synchronized EnergyCalculator getInstance(int sampleRate) {
        if (instance == null) {
            instance = new EnergyCalculator(sampleRate);
        }
        return instance;
    }

    /**
     * A length above the capacity makes put throw BufferOverflowException. An odd trailing byte is
     * ignored. A length of 0 gives 0/0 = NaN, which the int cast turns into 0.
     */
    public int processBuffer(byte[] buffer, int length) {
        unprocessedBuffer.clear();
        unprocessedBuffer.put(buffer, 0, length);
        unprocessedBuffer.position(0);

        int frameSize = length / 2;
        ShortBuffer segment = unprocessedBuffer.asShortBuffer();

        double energy = 0.0;
        for (int i = 0; i < frameSize; i++) {
            float amplitudeValue = segment.get(i);
            energy += amplitudeValue * amplitudeValue;
        }

        int energyLevel = (int) ((Math.sqrt(energy / frameSize) / Short.MAX_VALUE) * 100);

        if (energyLevel > maxEnergyLevel) {
            maxEnergyLevel = energyLevel;
        }

        // The denominator is at least 75, so a zero maximum cannot divide by zero. For example,
        // level 10 with max 10 gives 3000 / 95 = 31, and level 50 with max 50 gives 15000 / 175 =
        // 85.
        energyLevel = Math.min((300 * energyLevel) / (2 * maxEnergyLevel + 75), 100);
        return energyLevel;
    }
}
