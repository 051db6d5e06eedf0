package ir.solveno.speech.v1;

import com.google.protobuf.MessageOrBuilder;

public interface StreamingRecognitionConfigOrBuilder extends
    // @@protoc_insertion_point(interface_extends:ir.solveno.speech.v1.StreamingRecognitionConfig)
    MessageOrBuilder {

  /**
   * Reports whether config was set; getConfig still returns a default instance, never null, when
   * it was not.
   */
  boolean hasConfig();
  RecognitionConfig getConfig();
  RecognitionConfigOrBuilder getConfigOrBuilder();

  java.lang.String getAccessToken();
  com.google.protobuf.ByteString
      getAccessTokenBytes();

  boolean getSingleUtterance();

  boolean getInterimResults();

  int getInterimResultsIntervalMilliseconds();
}
