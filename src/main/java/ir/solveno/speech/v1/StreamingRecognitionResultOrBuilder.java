package ir.solveno.speech.v1;

import com.google.protobuf.MessageOrBuilder;

public interface StreamingRecognitionResultOrBuilder extends
    // @@protoc_insertion_point(interface_extends:ir.solveno.speech.v1.StreamingRecognitionResult)
    MessageOrBuilder {

  java.util.List<SpeechRecognitionAlternative> 
      getAlternativesList();
  /**
   * Valid indexes run from 0 to getAlternativesCount() minus one; anything outside throws
   * IndexOutOfBoundsException.
   */
  SpeechRecognitionAlternative getAlternatives(int index);
  int getAlternativesCount();
  /**
   * Holds the same elements as getAlternativesList, typed so builders can expose them without
   * building.
   */
  java.util.List<? extends SpeechRecognitionAlternativeOrBuilder> 
      getAlternativesOrBuilderList();
  SpeechRecognitionAlternativeOrBuilder getAlternativesOrBuilder(
      int index);

  boolean getIsFinal();

  float getStability();

  int getChannelTag();
}
