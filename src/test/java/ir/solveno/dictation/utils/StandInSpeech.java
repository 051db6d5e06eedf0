package ir.solveno.dictation.utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;

import stubs.speech.SpeechServer;

/**
 * Starts the speech stand-in in-process on a free port, writes its certificate where GrpcClient
 * reads it (resources/server.crt of the working directory) and points the grpc settings at it.
 * words is a word list file, or null for the stand-in's own. close() stops it and puts back the certificate file and settings found before.
 */
public final class StandInSpeech implements AutoCloseable {

    public static final Path CERTIFICATE = Paths.get("resources", "server.crt");

    private final SpeechServer server;
    private final byte[] certificateBefore;
    private final String addressBefore;
    private final String portBefore;

    public StandInSpeech(Predicate<String> tokenCheck, Path words) throws Exception {
        StandInBackend.server();
        certificateBefore = Files.exists(CERTIFICATE) ? Files.readAllBytes(CERTIFICATE) : null;
        Settings settings = Settings.getInstance();
        addressBefore = settings.getStringProperty(Settings.GRPC_ADDRESS);
        portBefore = settings.getStringProperty(Settings.GRPC_PORT);
        server = new SpeechServer(0, CERTIFICATE, tokenCheck, words);
        server.start();
        settings.setProperty(Settings.GRPC_ADDRESS, "localhost");
        settings.setProperty(Settings.GRPC_PORT, String.valueOf(server.getPort()));
    }

    public int getPort() {
        return server.getPort();
    }

    @Override
    public void close() throws Exception {
        server.stop();
        if (certificateBefore != null) {
            Files.write(CERTIFICATE, certificateBefore);
        } else {
            Files.deleteIfExists(CERTIFICATE);
        }
        Settings settings = Settings.getInstance();
        settings.setProperty(Settings.GRPC_ADDRESS, addressBefore);
        settings.setProperty(Settings.GRPC_PORT, portBefore);
    }
}
