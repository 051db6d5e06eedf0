package ir.solveno.speech.v1;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

/**
 * Holds the parsed schema for this package's speech messages, plus one descriptor and one
 * reflection accessor table per message type. These fields are package-private so that classes in
 * the same package can read them.
 */
public final class SpeechProto {

  /**
   * Only static state lives here, so the class is never instantiated.
   */
  private SpeechProto() {
  }

  /**
   * The schema declares no extensions, so there is nothing to register. The method still lets
   * callers register every schema file the same way.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * The cast matters. ExtensionRegistry extends ExtensionRegistryLite, so without it overload
   * resolution would pick this same method and recurse until the stack overflows.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  /**
   * Each descriptor and accessor-table field is final and is assigned exactly once in the static
   * block below. Until that block finishes, they are unset.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_RecognizeRequest_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_RecognizeRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_StreamingRecognizeRequest_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_StreamingRecognizeRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_StreamingRecognitionConfig_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_StreamingRecognitionConfig_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_RecognitionConfig_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_RecognitionConfig_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_SpeechContext_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_SpeechContext_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_RecognitionAudio_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_RecognitionAudio_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_RecognizeResponse_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_RecognizeResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_StreamingRecognizeResponse_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_StreamingRecognizeResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_StreamingRecognitionResult_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_StreamingRecognitionResult_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_SpeechRecognitionResult_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_SpeechRecognitionResult_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_SpeechRecognitionAlternative_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_SpeechRecognitionAlternative_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_WordInfo_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_WordInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_AlignmentRequest_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_AlignmentRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_solveno_speech_v1_AlignmentResponse_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_solveno_speech_v1_AlignmentResponse_fieldAccessorTable;

  /**
   * The static block has already run by the time any outside caller gets here, so the result is
   * non-null for them.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * This field is not final because the static block assigns it and then reads it back through
   * getDescriptor(). The assignment must come before any getMessageTypes() lookup, or those
   * lookups would dereference null.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // This is a serialized schema split across string literals. Each char carries one byte, so the
    // text must stay byte-exact. Any edit changes the parsed schema or makes parsing fail when the
    // class loads.
    String[] descriptorData = {
      "\n\037deepmine/speech/v1/speech.proto\022\022deepm" +
      "ine.speech.v1\"\224\001\n\020RecognizeRequest\0225\n\006co" +
      "nfig\030\001 \001(\0132%.solveno.speech.v1.Recognit" +
      "ionConfig\0223\n\005audio\030\002 \001(\0132$.solveno.spee" +
      "ch.v1.RecognitionAudio\022\024\n\faccess_token\030\003" +
      " \001(\t\"\225\001\n\031StreamingRecognizeRequest\022J\n\020st" +
      "reaming_config\030\001 \001(\0132..solveno.speech.v" +
      "1.StreamingRecognitionConfigH\000\022\027\n\raudio_" +
      "content\030\002 \001(\014H\000B\023\n\021streaming_request\"\313\001\n" +
      "\032StreamingRecognitionConfig\0225\n\006config\030\001 " +
      "\001(\0132%.solveno.speech.v1.RecognitionConf" +
      "ig\022\024\n\faccess_token\030\002 \001(\t\022\030\n\020single_utter" +
      "ance\030\003 \001(\010\022\027\n\017interim_results\030\004 \001(\010\022-\n%i" +
      "nterim_results_interval_milliseconds\030\005 \001" +
      "(\005\"\371\004\n\021RecognitionConfig\022E\n\010encoding\030\001 \001" +
      "(\01623.solveno.speech.v1.RecognitionConfi" +
      "g.AudioEncoding\022\031\n\021sample_rate_hertz\030\002 \001" +
      "(\005\022\025\n\rlanguage_code\030\003 \001(\t\022\030\n\020max_alterna" +
      "tives\030\004 \001(\005\022\030\n\020profanity_filter\030\005 \001(\010\022:\n" +
      "\017speech_contexts\030\006 \003(\0132!.solveno.speech" +
      ".v1.SpeechContext\022\033\n\023audio_channel_count" +
      "\030\007 \001(\005\022 \n\030enable_word_time_offsets\030\010 \001(\010" +
      "\022$\n\034enable_automatic_punctuation\030\t \001(\010\022/" +
      "\n\'enable_separate_recognition_per_channe" +
      "l\030\n \001(\010\022\036\n\026enable_word_confidence\030\013 \001(\010\022\"" +
      "\n\032enable_speaker_diarization\030\014 \001(\010\022!\n\031dia" +
      "rization_speaker_count\030\r \001(\005\022\r\n\005model\030\016 " +
      "\001(\t\"o\n\rAudioEncoding\022\030\n\024ENCODING_UNSPECI" +
      "FIED\020\000\022\014\n\010LINEAR16\020\001\022\010\n\004FLAC\020\002\022\t\n\005MULAW\020" +
      "\003\022\007\n\003AMR\020\004\022\n\n\006AMR_WB\020\005\022\014\n\010OGG_OPUS\020\006\" \n\r" +
      "SpeechContext\022\017\n\007phrases\030\001 \003(\t\"D\n\020Recogn" +
      "itionAudio\022\021\n\007content\030\001 \001(\014H\000\022\r\n\003uri\030\002 \001" +
      "(\tH\000B\016\n\faudio_source\"h\n\021RecognizeRespons" +
      "e\022\025\n\rerror_message\030\001 \001(\t\022<\n\007results\030\002 \003(" +
      "\0132+.solveno.speech.v1.SpeechRecognition" +
      "Result\"\342\002\n\032StreamingRecognizeResponse\022\025\n" +
      "\rerror_message\030\001 \001(\t\022?\n\007results\030\002 \003(\0132.." +
      "solveno.speech.v1.StreamingRecognitionRe" +
      "sult\022Y\n\021speech_event_type\030\003 \001(\0162>.deepmi" +
      "ne.speech.v1.StreamingRecognizeResponse." +
      "SpeechEventType\"\220\001\n\017SpeechEventType\022\034\n\030S" +
      "PEECH_EVENT_UNSPECIFIED\020\000\022\033\n\027END_OF_SING" +
      "LE_UTTERANCE\020\001\022\r\n\tEND_POINT\020\002\022\021\n\rEND_OF_" +
      "SPEECH\020\003\022\023\n\017DATA_SIZE_LIMIT\020\004\022\013\n\007TIMEOUT" +
      "\020\005\"\236\001\n\032StreamingRecognitionResult\022F\n\014alt" +
      "ernatives\030\001 \003(\01320.solveno.speech.v1.Spee" +
      "chRecognitionAlternative\022\020\n\010is_final\030\002 \001" +
      "(\010\022\021\n\tstability\030\003 \001(\002\022\023\n\013channel_tag\030\005 \001" +
      "(\005\"v\n\027SpeechRecognitionResult\022F\n\014alternat" +
      "ives\030\001 \003(\01320.solveno.speech.v1.SpeechRec" +
      "ognitionAlternative\022\023\n\013channel_tag\030\002 \001(\005" +
      "\"s\n\034SpeechRecognitionAlternative\022\022\n\ntrans" +
      "cript\030\001 \001(\t\022\022\n\nconfidence\030\002 \001(\002\022+\n\005words" +
      "\030\003 \003(\0132\034.solveno.speech.v1.WordInfo\"g\n\010W" +
      "ordInfo\022\022\n\nstart_time\030\001 \001(\002\022\020\n\010end_time\030" +
      "\002 \001(\002\022\014\n\004word\030\003 \001(\t\022\022\n\nconfidence\030\004 \001(\002\022" +
      "\023\n\013speaker_tag\030\005 \001(\005\"\242\001\n\020AlignmentReques" +
      "t\0225\n\006config\030\001 \001(\0132%.solveno.speech.v1.R" +
      "ecognitionConfig\0223\n\005audio\030\002 \001(\0132$.deepmi" +
      "ne.speech.v1.RecognitionAudio\022\014\n\004text\030\003 " +
      "\001(\t\022\024\n\faccess_token\030\004 \001(\t\"T\n\021AlignmentRe" +
      "sponse\022\022\n\nconfidence\030\001 \001(\002\022+\n\005words\030\002 \003(" +
      "\0132\034.solveno.speech.v1.WordInfo2\253\003\n\006Speec" +
      "h\022Z\n\tRecognize\022$.solveno.speech.v1.Recog" +
      "nizeRequest\032%.solveno.speech.v1.Recogniz" +
      "eResponse\"\000\022n\n\022StreamingRecognize\022-.deepm" +
      "ine.speech.v1.StreamingRecognizeRequest\032%" +
      ".solveno.speech.v1.RecognizeResponse\"\000(" +
      "\001\022}\n\026BidiStreamingRecognize\022-.solveno.sp" +
      "eech.v1.StreamingRecognizeRequest\032..deepm" +
      "ine.speech.v1.StreamingRecognizeResponse\"" +
      "\000(\0010\001\022V\n\005Align\022$.solveno.speech.v1.Align" +
      "mentRequest\032%.solveno.speech.v1.Alignmen" +
      "tResponse\"\000B&\n\025ir.solveno.speech.v1B\013Spe" +
      "echProtoP\001b\006proto3"
    };
    // The empty dependency array means the schema imports no other schema files. If parsing throws
    // here, static initialization fails, and every later use of this class fails as well.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Indexes 0 through 13 follow the order in which message types are declared in the schema.
    // Inserting or reordering a message there shifts every later lookup onto the wrong type.
    internal_static_solveno_speech_v1_RecognizeRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The camel-case names must list fields in declaration order, one per field. The library uses
    // them to find accessors by name, for example "AccessToken" maps to getAccessToken. A missing
    // or misspelled name fails when the table is first used.
    internal_static_solveno_speech_v1_RecognizeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_RecognizeRequest_descriptor,
        new String[] { "Config", "Audio", "AccessToken", });
    internal_static_solveno_speech_v1_StreamingRecognizeRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // When a message has a oneof, FieldAccessorTable expects its name after all field names. That
    // puts "StreamingRequest" last, behind the two fields it groups.
    internal_static_solveno_speech_v1_StreamingRecognizeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_StreamingRecognizeRequest_descriptor,
        new String[] { "StreamingConfig", "AudioContent", "StreamingRequest", });
    internal_static_solveno_speech_v1_StreamingRecognitionConfig_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_solveno_speech_v1_StreamingRecognitionConfig_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_StreamingRecognitionConfig_descriptor,
        new String[] { "Config", "AccessToken", "SingleUtterance", "InterimResults", "InterimResultsIntervalMilliseconds", });
    internal_static_solveno_speech_v1_RecognitionConfig_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // Fourteen names, one for each field of this message. Adding a field to the schema means
    // appending its name here in the same position.
    internal_static_solveno_speech_v1_RecognitionConfig_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_RecognitionConfig_descriptor,
        new String[] { "Encoding", "SampleRateHertz", "LanguageCode", "MaxAlternatives", "ProfanityFilter", "SpeechContexts", "AudioChannelCount", "EnableWordTimeOffsets", "EnableAutomaticPunctuation", "EnableSeparateRecognitionPerChannel", "EnableWordConfidence", "EnableSpeakerDiarization", "DiarizationSpeakerCount", "Model", });
    internal_static_solveno_speech_v1_SpeechContext_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_solveno_speech_v1_SpeechContext_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_SpeechContext_descriptor,
        new String[] { "Phrases", });
    internal_static_solveno_speech_v1_RecognitionAudio_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // As with the streaming request, "AudioSource" is a oneof name and stays after the field names
    // "Content" and "Uri".
    internal_static_solveno_speech_v1_RecognitionAudio_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_RecognitionAudio_descriptor,
        new String[] { "Content", "Uri", "AudioSource", });
    internal_static_solveno_speech_v1_RecognizeResponse_descriptor =
      getDescriptor().getMessageTypes().get(6);
    internal_static_solveno_speech_v1_RecognizeResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_RecognizeResponse_descriptor,
        new String[] { "ErrorMessage", "Results", });
    internal_static_solveno_speech_v1_StreamingRecognizeResponse_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Three entries: two fields and the event type. The count must match this message's field
    // count exactly.
    internal_static_solveno_speech_v1_StreamingRecognizeResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_StreamingRecognizeResponse_descriptor,
        new String[] { "ErrorMessage", "Results", "SpeechEventType", });
    internal_static_solveno_speech_v1_StreamingRecognitionResult_descriptor =
      getDescriptor().getMessageTypes().get(8);
    internal_static_solveno_speech_v1_StreamingRecognitionResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_StreamingRecognitionResult_descriptor,
        new String[] { "Alternatives", "IsFinal", "Stability", "ChannelTag", });
    internal_static_solveno_speech_v1_SpeechRecognitionResult_descriptor =
      getDescriptor().getMessageTypes().get(9);
    internal_static_solveno_speech_v1_SpeechRecognitionResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_SpeechRecognitionResult_descriptor,
        new String[] { "Alternatives", "ChannelTag", });
    internal_static_solveno_speech_v1_SpeechRecognitionAlternative_descriptor =
      getDescriptor().getMessageTypes().get(10);
    internal_static_solveno_speech_v1_SpeechRecognitionAlternative_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_SpeechRecognitionAlternative_descriptor,
        new String[] { "Transcript", "Confidence", "Words", });
    internal_static_solveno_speech_v1_WordInfo_descriptor =
      getDescriptor().getMessageTypes().get(11);
    internal_static_solveno_speech_v1_WordInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_WordInfo_descriptor,
        new String[] { "StartTime", "EndTime", "Word", "Confidence", "SpeakerTag", });
    internal_static_solveno_speech_v1_AlignmentRequest_descriptor =
      getDescriptor().getMessageTypes().get(12);
    internal_static_solveno_speech_v1_AlignmentRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_AlignmentRequest_descriptor,
        new String[] { "Config", "Audio", "Text", "AccessToken", });
    internal_static_solveno_speech_v1_AlignmentResponse_descriptor =
      getDescriptor().getMessageTypes().get(13);
    // This is the last index, 13, so the schema declares fourteen message types. A new message
    // type needs its own descriptor and table pair added after this one.
    internal_static_solveno_speech_v1_AlignmentResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_solveno_speech_v1_AlignmentResponse_descriptor,
        new String[] { "Confidence", "Words", });
  }
}
