package ir.solveno.speech.v1;

import com.google.protobuf.MessageOrBuilder;

public interface SpeechRecognitionResultOrBuilder extends
    // @@protoc_insertion_point(interface_extends:ir.solveno.speech.v1.SpeechRecognitionResult)
    MessageOrBuilder {

  java.util.List<SpeechRecognitionAlternative> 
      getAlternativesList();
  /**
   * Index must lie between 0 and getAlternativesCount() minus one; protobuf list access throws
   * IndexOutOfBoundsException otherwise.
   */
  SpeechRecognitionAlternative getAlternatives(int index);
  int getAlternativesCount();
  java.util.List<? extends SpeechRecognitionAlternativeOrBuilder> 
      getAlternativesOrBuilderList();
  SpeechRecognitionAlternativeOrBuilder getAlternativesOrBuilder(
      int index);

  int getChannelTag();
}
