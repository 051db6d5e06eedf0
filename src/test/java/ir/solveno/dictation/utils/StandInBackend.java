package ir.solveno.dictation.utils;

import ir.solveno.dictation.FxThread;
import ir.solveno.dictation.database.UserData;
import ir.solveno.dictation.exceptions.SuccessException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;

import stubs.backend.BackendServer;

/**
 * Starts the backend stand-in once per test JVM and points the program's Settings at it, the way
 * a run would through resources/config.properties. Call {@link #server()} before anything touches
 * DoActions, DoActionHelper or ServerSingleton, which read the addresses once. The JavaFX toolkit
 * is started too, because DoActions reports some errors through Platform.runLater.
 */
public final class StandInBackend {

    public static final String PASSWORD = "Passw0rd";
    private static final AtomicInteger users = new AtomicInteger();
    private static BackendServer server;

    private StandInBackend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            FxThread.start();
            keepUserConfig();
            server = new BackendServer();
            try {
                server.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String host = "http://localhost:" + server.getPort();
            Settings settings = Settings.getInstance();
            settings.setProperty(Settings.REST_BASE_URL, host + "/v1/");
            settings.setProperty(Settings.FILE_HOST, host);
            settings.setProperty(Settings.ASSETS_HOST, host);
        }
        return server;
    }

    /**
     * Lets the signed-in user's access token run out, as the stand-in's lasts 300 s; the refresh
     * token stays good.
     */
    public static void expireAccess() throws Exception {
        server().accounts.setAccessLifetimeSeconds(1);
        try {
            DoActions.getInstance().renewAccessWithRefresh();
        } finally {
            server().accounts.setAccessLifetimeSeconds(300);
        }
        Thread.sleep(2100);
    }

    /**
     * Signs up a new user and saves its tokens the way the login window does with "remember me".
     */
    public static void signInNewUser() throws Exception {
        signUpNewUser();
        UserInfo userInfo = UserInfo.getInstance();
        UserData userData = new UserData();
        userData.setAccess(userInfo.getAccess());
        userData.setRefresh(userInfo.getRefresh());
        userData.setUserId(userInfo.getUser_id());
        userData.setUserName("user");
        UserData.put(userData);
    }

    /**
     * Registers a new user by mobile number with {@link #PASSWORD} as RegisterController does;
     * the user is then signed in. Returns the mobile number.
     */
    public static String signUpNewUser() throws Exception {
        BackendServer backend = server();
        DoActions doActions = DoActions.getInstance();
        String mobile = "0936" + String.format("%07d", users.incrementAndGet());
        try {
            doActions.phoneRegister(mobile);
        } catch (SuccessException sent) {
        }
        try {
            doActions.phoneCodeVerification(mobile, backend.accounts.lastCodeSentTo(mobile));
        } catch (SuccessException verified) {
        }
        doActions.phoneRegistrationSetPassword("سارا", "احمدی", PASSWORD, mobile);
        return mobile;
    }


    /**
     * Settings writes the stand-in's addresses into resources/config.properties of the working
     * directory; the file found there before the tests is put back when the JVM ends.
     */
    private static void keepUserConfig() {
        Path config = Paths.get("resources", "config.properties");
        try {
            byte[] before = Files.exists(config) ? Files.readAllBytes(config) : null;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    if (before != null) {
                        Files.write(config, before);
                    } else {
                        Files.deleteIfExists(config);
                    }
                } catch (IOException ignored) {
                }
            }));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
