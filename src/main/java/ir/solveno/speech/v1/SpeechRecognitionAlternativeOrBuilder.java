package ir.solveno.speech.v1;

/**
 * A read view shared by the alternative message and its builder. getTranscript and
 * getTranscriptBytes give the same value, as a String or as UTF-8 bytes. In proto3, an unset
 * confidence reads as 0. Word lookups by index should stay below getWordsCount().
 */
public interface SpeechRecognitionAlternativeOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   *The transcription of the result
   * </pre>
   *
   * <code>string transcript = 1;</code>
   */
  java.lang.String getTranscript();
  /**
   * <pre>
   *The transcription of the result
   * </pre>
   *
   * <code>string transcript = 1;</code>
   */
  com.google.protobuf.ByteString
      getTranscriptBytes();

  /**
   * <pre>
   *confidence of sentence
   * </pre>
   *
   * <code>float confidence = 2;</code>
   */
  float getConfidence();

  /**
   * <pre>
   *List of timing information for each word included in the transcript
   * </pre>
   *
   * <code>repeated .solveno.speech.v1.WordInfo words = 3;</code>
   */
  java.util.List<ir.solveno.speech.v1.WordInfo> 
      getWordsList();
  /**
   * <pre>
   *List of timing information for each word included in the transcript
   * </pre>
   *
   * <code>repeated .solveno.speech.v1.WordInfo words = 3;</code>
   */
  ir.solveno.speech.v1.WordInfo getWords(int index);
  /**
   * <pre>
   *List of timing information for each word included in the transcript
   * </pre>
   *
   * <code>repeated .solveno.speech.v1.WordInfo words = 3;</code>
   */
  int getWordsCount();
  /**
   * <pre>
   *List of timing information for each word included in the transcript
   * </pre>
   *
   * <code>repeated .solveno.speech.v1.WordInfo words = 3;</code>
   */
  java.util.List<? extends ir.solveno.speech.v1.WordInfoOrBuilder> 
      getWordsOrBuilderList();
  /**
   * <pre>
   *List of timing information for each word included in the transcript
   * </pre>
   *
   * <code>repeated .solveno.speech.v1.WordInfo words = 3;</code>
   */
  ir.solveno.speech.v1.WordInfoOrBuilder getWordsOrBuilder(
      int index);
}
