/*
 * Stand-in for the gRPC speech service (solveno.speech.v1.Speech/BidiStreamingRecognize), which
 * cannot be reached from this machine. It serves TLS on localhost with a self-signed certificate
 * made at start, checks the "access-token" metadata, and "recognizes" by energy: every voiced
 * segment of the PCM becomes the next word of a word list.
 */
package stubs.speech;

import com.google.gson.JsonObject;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import io.netty.handler.ssl.SslContextBuilder;
import ir.solveno.speech.v1.SpeechGrpc;
import ir.solveno.speech.v1.StreamingRecognizeRequest;
import ir.solveno.speech.v1.StreamingRecognizeResponse;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class SpeechServer {

    static final Metadata.Key<String> ACCESS_TOKEN = Metadata.Key.of("access-token", Metadata.ASCII_STRING_MARSHALLER);

    private final int port;
    private final Path certificatePem;
    private final List<String> words;
    private final Predicate<String> tokenValidator;
    private Server server;

    /** Accepts any non-empty token and uses the bundled word list. */
    public SpeechServer(int port, Path certificatePem) throws IOException {
        this(port, certificatePem, token -> !token.isEmpty(), null);
    }

    /**
     * @param port           0 picks a free port (see {@link #getPort()})
     * @param tokenValidator decides whether an "access-token" is valid
     * @param wordList       a file with one word (or spoken phrase) per line; null for the bundled list
     */
    public SpeechServer(int port, Path certificatePem, Predicate<String> tokenValidator, Path wordList) throws IOException {
        this.port = port;
        this.certificatePem = certificatePem;
        this.tokenValidator = tokenValidator;
        this.words = readWords(wordList);
    }

    private static List<String> readWords(Path wordList) throws IOException {
        String text;
        if (wordList != null) {
            text = Files.readString(wordList);
        } else {
            try (InputStream in = SpeechServer.class.getResourceAsStream("/stubs/speech/words.txt")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        List<String> result = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.isBlank()) result.add(line.trim());
        }
        if (result.isEmpty()) throw new IOException("empty word list");
        return result;
    }

    /** Makes the certificate, writes its PEM and starts serving. */
    public synchronized void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keyPair = generator.generateKeyPair();
        X509Certificate certificate = selfSigned(keyPair);

        if (certificatePem.getParent() != null) Files.createDirectories(certificatePem.getParent());
        Files.writeString(certificatePem, "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n");

        server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
                .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(keyPair.getPrivate(), certificate)).build())
                .addService(ServerInterceptors.intercept(new SpeechService(), new TokenCheck()))
                .build()
                .start();
        System.out.println("Speech stand-in on localhost:" + server.getPort() + ", certificate " + certificatePem);
    }

    private static X509Certificate selfSigned(KeyPair keyPair) throws Exception {
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=localhost");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 60_000), new Date(now + 365L * 24 * 3600 * 1000), name, keyPair.getPublic());
        // grpc-netty checks the host name against the subject alternative names.
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.dNSName, "localhost"),
                new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.getPrivate())));
    }

    public synchronized int getPort() {
        return server.getPort();
    }

    public synchronized void stop() throws InterruptedException {
        if (server != null) {
            server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
            server = null;
        }
    }

    /** The error the client parses from the status description: "CODE: {json}". */
    static String errorJson(String code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json.toString();
    }

    private class TokenCheck implements ServerInterceptor {
        @Override
        public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers, ServerCallHandler<Q, R> next) {
            String token = headers.get(ACCESS_TOKEN);
            if (!tokenValidator.test(token == null ? "" : token)) {
                call.close(Status.UNAUTHENTICATED.withDescription(
                        errorJson("token_not_valid", "توکن دسترسی معتبر نیست، لطفا دوباره وارد شوید.")), new Metadata());
                return new ServerCall.Listener<>() {
                };
            }
            return next.startCall(call, headers);
        }
    }

    private class SpeechService extends SpeechGrpc.SpeechImplBase {
        @Override
        public StreamObserver<StreamingRecognizeRequest> bidiStreamingRecognize(StreamObserver<StreamingRecognizeResponse> responses) {
            EnergyRecognizer recognizer = new EnergyRecognizer(words, responses::onNext);
            return new StreamObserver<>() {
                @Override
                public void onNext(StreamingRecognizeRequest request) {
                    if (request.hasStreamingConfig()) {
                        recognizer.configure(request.getStreamingConfig());
                    } else {
                        recognizer.accept(request.getAudioContent());
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // the client went away; nothing to answer
                }

                @Override
                public void onCompleted() {
                    recognizer.finish();
                    responses.onCompleted();
                }
            };
        }
    }

    /** Arguments: port, path of the certificate PEM to write, optional word list file. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SpeechServer <port> <certificate.pem> [words.txt]");
            System.exit(2);
        }
        SpeechServer speechServer = new SpeechServer(Integer.parseInt(args[0]), Paths.get(args[1]),
                token -> !token.isEmpty(), args.length > 2 ? Paths.get(args[2]) : null);
        speechServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                speechServer.stop();
            } catch (InterruptedException ignored) {
            }
        }));
        speechServer.server.awaitTermination();
    }
}
