/*
 * Each test starts a speech server with a token check, builds a GrpcClient from the signed-in
 * user's access token and the grpc Settings, then waits for the error its Observer receives and
 * for the matching toast text. StandInSpeech points the grpc address and port at that server and,
 * on close, puts back the certificate file and settings it found. The order inside each test
 * matters: the settings must be changed before the client is built, and the client must be started
 * before the observer's future is read. The one exception is the missing-certificate case, where
 * start throws before any observer call.
 */
package ir.solveno.dictation.utils;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static ir.solveno.dictation.FxThread.toastTexts;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The speech errors GrpcClient handles: no certificate file, a token the service rejects, the
 * service unreachable.
 */
class SpeechErrorsTest {

    /** What RecordButtonController is told; the notices come from GrpcClient and ExceptionHandling. */
    private static class Observer implements GrpcClient.ResultObserver {
        /**
         * Receives the first error from onError; a stream that ends normally makes get() throw an
         * ExecutionException wrapping the AssertionError instead.
         */
        final CompletableFuture<Throwable> error = new CompletableFuture<>();

        /**
         * Results are ignored, since these tests care only about how the stream ends.
         */
        @Override
        public void onNext(String stableResult, String nonStableResult, boolean isFinal, float lastWordTime) {
        }

        @Override
        public void onError(Throwable t) {
            error.complete(t);
        }

        @Override
        public void onCompleted() {
            error.completeExceptionally(new AssertionError("completed"));
        }
    }

    @BeforeAll
    static void logInUser() throws Exception {
        // Signing up also signs the user in, which gives UserInfo the access token that client()
        // passes on.
        StandInBackend.signUpNewUser();
    }

    private static GrpcClient client(Observer observer) {
        Settings settings = Settings.getInstance();
        return new GrpcClient(UserInfo.getInstance().getAccess(), 16000,
                settings.getStringProperty(Settings.GRPC_LANGUAGE_CODE), settings.getStringProperty(Settings.GRPC_MODEL_NAME), observer);
    }

    @Test
    void withoutTheCertificateFileNothingIsSent() throws Exception {
        // The check accepts every token, and null keeps the server's own word list; the
        // constructor writes the certificate that the next line deletes.
        try (StandInSpeech speech = new StandInSpeech(token -> true, null)) {
            Files.delete(StandInSpeech.CERTIFICATE);
            // The failure surfaces synchronously from start as an SSLException, before anything is
            // sent.
            assertThrows(SSLException.class, () -> client(new Observer()).start());
            // The toast is shown asynchronously, so the text is polled for up to 10 s.
            waitFor(() -> toastTexts().contains("مجوز انجام تایپ صوتی وجود ندارد."), 10);
        }
    }

    @Test
    void aRejectedTokenIsRenewedAndReported() throws Exception {
        String access = UserInfo.getInstance().getAccess();
        // This check rejects every token, so the call fails with token_not_valid.
        try (StandInSpeech speech = new StandInSpeech(token -> false, null)) {
            Observer observer = new Observer();
            GrpcClient client = client(observer);
            client.start();
            // The wait is bounded; no error within 10 s throws a TimeoutException and fails the
            // test.
            Throwable error = observer.error.get(10, TimeUnit.SECONDS);
            client.finish();

            assertTrue(error.getMessage().contains("token_not_valid"), error.getMessage());
            // Compared with the token captured before start, so any change means the client
            // renewed it.
            assertNotEquals(access, UserInfo.getInstance().getAccess(), "access token renewed");
            waitFor(() -> toastTexts().contains("توکن دسترسی معتبر نیست، لطفا دوباره وارد شوید."), 10);
        }
    }

    @Test
    void anUnreachableServiceIsReported() throws Exception {
        try (StandInSpeech speech = new StandInSpeech(token -> true, null)) {
            int closedPort;
            // Port 0 binds a free port, and closing the socket at the end of the try leaves that
            // port most likely without a listener.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            // This overrides the port StandInSpeech set; its close() puts the earlier value back.
            Settings.getInstance().setProperty(Settings.GRPC_PORT, String.valueOf(closedPort));
            Observer observer = new Observer();
            // built without an observer, which is added afterwards
            Settings settings = Settings.getInstance();
            GrpcClient client = new GrpcClient(UserInfo.getInstance().getAccess(), 16000,
                    settings.getStringProperty(Settings.GRPC_LANGUAGE_CODE), settings.getStringProperty(Settings.GRPC_MODEL_NAME));
            client.addObserver(observer);
            client.start();
            Throwable error = observer.error.get(10, TimeUnit.SECONDS);
            client.finish();

            // grpc-java builds a StatusRuntimeException message as the status code name followed
            // by a colon, so an unreachable server gives a message starting with UNAVAILABLE.
            assertTrue(error.getMessage().startsWith("UNAVAILABLE"), error.getMessage());
            waitFor(() -> toastTexts().contains("سرور در دسترس نیست، لطفا بعدا تلاش کنید."), 10);
        }
    }
}
