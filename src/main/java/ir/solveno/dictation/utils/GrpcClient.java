/*
 * Streams raw audio to a remote speech recognizer over gRPC and passes the transcripts to
 * registered listeners. The constructor only builds the recognition config. start opens a TLS
 * channel, attaches an access-token credential, opens a bidirectional stream and sends that config
 * as the first request. processNextBuffer then writes audio chunks, and finish half-closes the
 * stream and shuts the channel down. Replies arrive on the inner response observer, which splits
 * them into stable and pending text and hands them to every ResultObserver; the stream, channel
 * and started flag are guarded by the instance lock.
 */
package ir.solveno.dictation.utils;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;

import io.grpc.CallCredentials;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.NettyChannelBuilder;
import io.grpc.stub.StreamObserver;
import io.netty.handler.ssl.SslContext;
import io.sentry.Sentry;

import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.ui.notification.Notifications;
import ir.solveno.dictation.ui.notification.TrayNotification;
import ir.solveno.speech.v1.RecognitionConfig;
import ir.solveno.speech.v1.SpeechGrpc;
import ir.solveno.speech.v1.SpeechRecognitionAlternative;
import ir.solveno.speech.v1.StreamingRecognitionConfig;
import ir.solveno.speech.v1.StreamingRecognitionResult;
import ir.solveno.speech.v1.StreamingRecognizeRequest;
import ir.solveno.speech.v1.StreamingRecognizeResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import javafx.application.Platform;

import javax.net.ssl.SSLException;

public class GrpcClient {

    private class ResponseApiStreamingObserver implements StreamObserver<StreamingRecognizeResponse> {
        @Override
        public void onNext(StreamingRecognizeResponse response) {
            StreamingRecognitionResult result = response.getResultsList().get(0);
            SpeechRecognitionAlternative alternative = result.getAlternativesList().get(0);
            String stableResult;
            String nonStableResult;
            // Stays 0 unless a single final result arrives.
            float lastWordTime = 0;
            if (response.getResultsList().size() > 1) {
                stableResult = alternative.getTranscript();
                nonStableResult = response.getResultsList().get(1).getAlternativesList().get(0).getTranscript();
            } else {
                if (result.getIsFinal()) {
                    stableResult = alternative.getTranscript();
                    nonStableResult = "";
                    // Reads the final result's last word, so that result must carry at least one
                    // word.
                    lastWordTime = alternative.getWords(alternative.getWordsCount() - 1).getEndTime();
                } else {
                    stableResult = "";
                    nonStableResult = alternative.getTranscript();
                }
            }
            // isFinal always comes from the first result, even when a second result supplies the
            // pending text.
            for (ResultObserver observer : observers)
                observer.onNext(stableResult, nonStableResult, result.getIsFinal(), lastWordTime);
        }

        @Override
        public void onError(Throwable t) {
            // Refreshes the user's plans so that the golden-plan check below sees current data.
            // Plan-sync errors go to the matching ExceptionHandling routine instead of ending this
            // method.
            Sentry.captureException(t);
            try {
                UserInfo.getInstance().syncPlans();
            } catch (ConnectionException e) {
                exceptionHandling.connectionExceptionHandling(e);
            } catch (GeneralException e) {
                exceptionHandling.generalExceptionHandling(e);
            } catch (InvalidTokenException e) {
                exceptionHandling.invalidTokenExceptionHandling(e);
            } catch (ServerException e) {
                exceptionHandling.serverExceptionHandling(e);
            }
            System.out.println("onError: " + t.getMessage());
            try {
                // Takes the JSON object after the first ": {" in the message and restores the
                // brace that split consumed before Gson parses it. A message without that part
                // throws ArrayIndexOutOfBoundsException, and the UNAVAILABLE check runs instead.
                String message = t.getMessage().split(": \\{")[1];
                message = "{" + message;
                GrpcExceptionsHelper grpcExceptionsHelper = new Gson().fromJson(message, GrpcExceptionsHelper.class);
                exceptionHandling.grpcExceptionHandling(grpcExceptionsHelper);
            } catch (ArrayIndexOutOfBoundsException e) {
                if (t.getMessage().contains("UNAVAILABLE")) {
                    // Callbacks run on gRPC threads, so the tray notice is posted to the JavaFX
                    // application thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            TrayNotification trayNotification = new TrayNotification("خطا در عملیات", "سرور در دسترس نیست، لطفا بعدا تلاش کنید.", Notifications.NOTICE);
                            trayNotification.showAndDismiss();
                        }
                    });
                }
            }

            if (!UserInfo.getInstance().isHaveGoldenPlan()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        TrayNotification trayNotification = new TrayNotification("اتمام اشتراک طلایی", "اشتراک طلایی شما به اتمام رسیده است.", Notifications.INFORMATION);
                        trayNotification.showAndDismiss();
                    }
                });
            }

            for (ResultObserver observer : observers) observer.onError(t);
        }

        @Override
        public void onCompleted() {
            System.out.println("onCompleted: Finished");
            for (ResultObserver observer : observers) observer.onCompleted();
        }
    }

    private final Settings settings = Settings.getInstance();
    private final ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();
    private final StreamingRecognitionConfig streamingConfig;
    private ManagedChannel channel;
    private StreamObserver<StreamingRecognizeRequest> requestObserver;
    private boolean isChannelStarted;
    private SslContext sslContext;
    private OAuthToken accessTokenAut;

    /**
     * Listeners are called in insertion order for every response, error and completion.
     */
    private final ArrayList<ResultObserver> observers = new ArrayList<>(2);

    public interface ResultObserver {
        void onNext(String stableResult, String nonStableResult, boolean isFinal, float lastWordTime);

        void onError(Throwable t);

        void onCompleted();
    }

    /**
     * Each shorter constructor fills in one default and delegates: a 16000 Hz sample rate,
     * language "fa-IR", model "default", then no observer.
     */
    public GrpcClient(String accessToken) {
        this(accessToken, 16000);
    }

    public GrpcClient(String accessToken, int sampleRate) {
        this(accessToken, sampleRate, "fa-IR");
    }

    public GrpcClient(String accessToken, int sampleRate, String languageCode) {
        this(accessToken, sampleRate, languageCode, "default");
    }

    public GrpcClient(String accessToken, int sampleRate, String languageCode, String modelName) {
        this(accessToken, sampleRate, languageCode, modelName, null);
    }

    public GrpcClient(String accessToken, int sampleRate, String languageCode, String modelName, ResultObserver observer) {
        // Declares LINEAR16 audio at the given rate, so buffers written later must be in that
        // format.
        RecognitionConfig recognitionConfig = RecognitionConfig.newBuilder().setEncoding(RecognitionConfig.AudioEncoding.LINEAR16).setLanguageCode(languageCode).setSampleRateHertz(sampleRate).setModel(modelName).setEnableWordConfidence(true).build();
        // Interim results every 500 ms are what produce the pending text in onNext.
        streamingConfig = StreamingRecognitionConfig.newBuilder().setConfig(recognitionConfig).setInterimResults(true).setInterimResultsIntervalMilliseconds(500).build();
        // The shorter constructors pass no observer; addObserver adds one later.
        if (observer != null)
            observers.add(observer);
        isChannelStarted = false;
    }

    /**
     * Duplicates are not checked, so a listener added twice gets every callback twice.
     */
    public void addObserver(ResultObserver observer) {
        observers.add(observer);
    }

    /**
     * Does nothing if already started. A leftover channel that is still open is closed with
     * shutdownNow first, and any exception from that is ignored.
     */
    public synchronized void start() throws SSLException {
        if (isChannelStarted) {
            System.out.println("The channel was already started.");
            return;
        }

        if (channel != null && !channel.isShutdown()) {
            System.out.println("Channel is not null. Try to shutdown it.");
            try {
                channel.shutdownNow();
            } catch (Exception e) {
                // nothing to do
            }
        }

        // This path resolves against the working directory. Without the file, no channel is
        // opened.
        File trustedCertificate = new File("resources/server.crt");

        if(trustedCertificate.exists()) {
            sslContext = GrpcSslContexts.forClient().trustManager(trustedCertificate).build();

            // The address and port come from Settings. A non-numeric port makes getIntegerProperty
            // throw here.
            channel = NettyChannelBuilder.forAddress(settings.getStringProperty(Settings.GRPC_ADDRESS), settings.getIntegerProperty(Settings.GRPC_PORT)).sslContext(sslContext).build();
            // Uses the token that UserInfo holds at this moment, applied to every call on the
            // stub.
            accessTokenAut = new OAuthToken(UserInfo.getInstance().getAccess());
            SpeechGrpc.SpeechStub asyncSpeechStub = SpeechGrpc.newStub(channel).withCallCredentials(accessTokenAut);
            ResponseApiStreamingObserver responseObserver = new ResponseApiStreamingObserver();
            requestObserver = asyncSpeechStub.bidiStreamingRecognize(responseObserver);

            System.out.println("Start sending the streamingConfig ...");
            // The config is sent before any audio can be written, because isChannelStarted is set
            // only after this line.
            requestObserver.onNext(StreamingRecognizeRequest.newBuilder().setStreamingConfig(streamingConfig).build());
        }
        else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    TrayNotification trayNotification = new TrayNotification("مجوز نامتعبر", "مجوز انجام تایپ صوتی وجود ندارد.", Notifications.INFORMATION);
                    trayNotification.showAndDismiss();
                }
            });
            // Leaves isChannelStarted false, so processNextBuffer keeps rejecting audio until a
            // later start finds the certificate.
            throw new SSLException("مجوز دسترسی ارائه نشده است.");
        }
        isChannelStarted = true;
    }

    public static class OAuthToken extends CallCredentials {

        private final String value;

        public OAuthToken(String value) {
            this.value = value;
        }

        @Override
        public void applyRequestMetadata(RequestInfo requestInfo, Executor executor, MetadataApplier metadataApplier) {
            // Builds the header on the executor that gRPC supplies. Any failure fails the call
            // with UNAUTHENTICATED and the cause attached, instead of leaving the call waiting.
            executor.execute(() -> {
                try {
                    Metadata headers = new Metadata();
                    Metadata.Key<String> authKey = Metadata.Key.of("access-token", Metadata.ASCII_STRING_MARSHALLER);
                    headers.put(authKey, value);
                    metadataApplier.apply(headers);
                } catch (Throwable e) {
                    metadataApplier.fail(Status.UNAUTHENTICATED.withCause(e));
                }
            });
        }

        @Override
        public void thisUsesUnstableApi() {
        }
    }

    public void processNextBuffer(byte[] buffer) {
        processNextBuffer(buffer, 0, buffer.length);
    }

    /**
     * Requires a successful start. The bytes are copied into the request, so the caller may reuse
     * the buffer. Writes are serialized with finish because a StreamObserver must not be called
     * concurrently, and no audio may follow the half-close.
     */
    public void processNextBuffer(byte[] buffer, int offset, int size) {
        synchronized (this) {
            if (!isChannelStarted)
                throw new IllegalStateException("The channel not started yet. You should call start method first");
            requestObserver.onNext(StreamingRecognizeRequest.newBuilder().setAudioContent(ByteString.copyFrom(buffer, offset, size)).build());
        }
    }

    /**
     * Expects a prior successful start. The half-close comes first, and shutdown is the graceful
     * form, so the server can still deliver its last results and onCompleted; start can later open
     * a fresh channel.
     */
    public synchronized void finish() {
        requestObserver.onCompleted();
        channel.shutdown();
        isChannelStarted = false;
    }
}
