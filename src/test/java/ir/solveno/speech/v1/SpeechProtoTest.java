package ir.solveno.speech.v1;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpeechProtoTest {

    @Test
    void descriptorParsesAndAConfigRequestRoundTrips() throws Exception {
        assertNotNull(SpeechProto.getDescriptor().findServiceByName("Speech").findMethodByName("BidiStreamingRecognize"));

        StreamingRecognizeRequest request = StreamingRecognizeRequest.newBuilder()
                .setStreamingConfig(StreamingRecognitionConfig.newBuilder()
                        .setConfig(RecognitionConfig.newBuilder()
                                .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                                .setSampleRateHertz(16000)
                                .setLanguageCode("fa")
                                .setEnableWordTimeOffsets(true))
                        .setInterimResults(true))
                .build();
        StreamingRecognizeRequest parsed = StreamingRecognizeRequest.parseFrom(request.toByteArray());
        assertEquals(request, parsed);
        assertEquals(16000, parsed.getStreamingConfig().getConfig().getSampleRateHertz());
    }
}
