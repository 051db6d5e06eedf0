/*
 * Part of the speech service stand-in (see SpeechServer): the "recognizer" of one stream. It
 * cannot understand speech; it splits 16-bit little-endian mono PCM into voiced segments by frame
 * energy and gives each segment the next entry of the word list. While a segment grows it sends
 * interim results; at the pause after it, a final result with the words and their times in
 * seconds from the start of the stream.
 */
package stubs.speech;

import com.google.protobuf.ByteString;
import ir.solveno.speech.v1.SpeechRecognitionAlternative;
import ir.solveno.speech.v1.StreamingRecognitionConfig;
import ir.solveno.speech.v1.StreamingRecognitionResult;
import ir.solveno.speech.v1.StreamingRecognizeResponse;
import ir.solveno.speech.v1.WordInfo;

import java.util.List;
import java.util.function.Consumer;

class EnergyRecognizer {

    /** 20 ms analysis frames. */
    private static final int FRAME_MS = 20;
    /** A frame is voiced when its RMS exceeds this (about -36 dBFS). */
    private static final double VOICED_RMS = 500;
    /** Silence that ends a segment. */
    private static final int PAUSE_MS = 300;
    /** Shorter voiced runs are clicks, not words. */
    private static final int MIN_SEGMENT_MS = 100;

    private final List<String> words;
    private final Consumer<StreamingRecognizeResponse> out;
    private int nextWord;

    private int sampleRate = 16000;
    private boolean interimResults;
    private int interimIntervalMs = 500;

    private int frameSamples = sampleRate * FRAME_MS / 1000;
    private int lowByte = -1;          // first byte of a sample split across two chunks
    private long samples;              // samples received so far: the clock of the stream
    private int frameCount;
    private double frameSquares;

    private boolean inSegment;
    private long segmentStart;         // first sample of the first voiced frame
    private long segmentEnd;           // end of the last voiced frame
    private int silentMs;
    private String segmentWord;
    private long lastInterim = -1;

    EnergyRecognizer(List<String> words, Consumer<StreamingRecognizeResponse> out) {
        this.words = words;
        this.out = out;
    }

    void configure(StreamingRecognitionConfig config) {
        if (config.getConfig().getSampleRateHertz() > 0) sampleRate = config.getConfig().getSampleRateHertz();
        frameSamples = Math.max(1, sampleRate * FRAME_MS / 1000);
        interimResults = config.getInterimResults();
        if (config.getInterimResultsIntervalMilliseconds() > 0)
            interimIntervalMs = config.getInterimResultsIntervalMilliseconds();
    }

    void accept(ByteString audio) {
        for (int i = 0; i < audio.size(); i++) {
            int b = audio.byteAt(i) & 0xff;
            if (lowByte < 0) {
                lowByte = b;
                continue;
            }
            short sample = (short) (lowByte | (b << 8));
            lowByte = -1;
            samples++;
            frameSquares += (double) sample * sample;
            if (++frameCount == frameSamples) endFrame();
        }
        // Interim hypotheses go out once per chunk at most, at the configured interval.
        if (inSegment && interimResults && millis(segmentEnd - segmentStart) >= MIN_SEGMENT_MS
                && (lastInterim < 0 || millis(samples - lastInterim) >= interimIntervalMs)) {
            lastInterim = samples;
            out.accept(response(false, wordOfSegment(), null));
        }
    }

    /** The client half-closed: a segment still open is final now. */
    void finish() {
        if (inSegment) endSegment();
    }

    private void endFrame() {
        boolean voiced = Math.sqrt(frameSquares / frameCount) > VOICED_RMS;
        frameCount = 0;
        frameSquares = 0;
        if (voiced) {
            if (!inSegment) {
                inSegment = true;
                segmentStart = samples - frameSamples;
                segmentWord = null;
                lastInterim = -1;
            }
            segmentEnd = samples;
            silentMs = 0;
        } else if (inSegment) {
            silentMs += FRAME_MS;
            if (silentMs >= PAUSE_MS) endSegment();
        }
    }

    private void endSegment() {
        inSegment = false;
        if (millis(segmentEnd - segmentStart) < MIN_SEGMENT_MS) return;
        String phrase = wordOfSegment();
        // A phrase of several words shares the segment's time evenly.
        String[] parts = phrase.split("\\s+");
        float start = seconds(segmentStart);
        float step = (seconds(segmentEnd) - start) / parts.length;
        WordInfo[] infos = new WordInfo[parts.length];
        for (int i = 0; i < parts.length; i++) {
            infos[i] = WordInfo.newBuilder().setWord(parts[i]).setStartTime(start + i * step)
                    .setEndTime(start + (i + 1) * step).setConfidence(0.9f).build();
        }
        out.accept(response(true, phrase, infos));
    }

    private String wordOfSegment() {
        if (segmentWord == null) segmentWord = words.get(nextWord++ % words.size());
        return segmentWord;
    }

    private StreamingRecognizeResponse response(boolean isFinal, String transcript, WordInfo[] infos) {
        SpeechRecognitionAlternative.Builder alternative = SpeechRecognitionAlternative.newBuilder()
                .setTranscript(transcript).setConfidence(isFinal ? 0.9f : 0.5f);
        if (infos != null) for (WordInfo info : infos) alternative.addWords(info);
        return StreamingRecognizeResponse.newBuilder().addResults(StreamingRecognitionResult.newBuilder()
                .addAlternatives(alternative).setIsFinal(isFinal).setStability(isFinal ? 1f : 0.5f)).build();
    }

    private long millis(long sampleCount) {
        return sampleCount * 1000 / sampleRate;
    }

    private float seconds(long sampleCount) {
        return (float) sampleCount / sampleRate;
    }
}
