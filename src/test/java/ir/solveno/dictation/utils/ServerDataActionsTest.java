package ir.solveno.dictation.utils;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.database.Accent;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.Education;
import ir.solveno.dictation.database.Province;
import ir.solveno.dictation.database.SpeechModel;
import ir.solveno.dictation.exceptions.ForceUpdateException;
import ir.solveno.dictation.exceptions.SoftUpdateException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.backend.BackendServer;

import static ir.solveno.dictation.FxThread.fx;
import static ir.solveno.dictation.FxThread.onFx;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reference lists fetched at sync into ObjectBox, the start-up update check and the update job,
 * against the backend stand-in.
 */
class ServerDataActionsTest {

    private static BackendServer server;
    private static DoActions doActions;

    @BeforeAll
    static void start() {
        server = StandInBackend.server();
        doActions = DoActions.getInstance();
    }

    @AfterEach
    void noUpdate() {
        server.referenceData.setAppVersion(10001, 10001, true, "");
    }

    /**
     * The lists UserInfo.coordinationDbWithServer fetches; those longer than a page need the
     * second (count-10, 10) call.
     */
    @Test
    void referenceListsStoredLocally() throws Exception {
        assertEquals(31, doActions.getProvinces().size());
        assertEquals(13, doActions.getAccents().size());
        assertEquals(6, doActions.getEducations().size());
        assertEquals(12, doActions.getDefaultPunctuation().size());
        doActions.getSpeechModel();

        assertEquals("یزد", Province.get(31).getName());
        assertEquals("تهرانی", Accent.get(1).getName());
        assertEquals("کارشناسی", Education.get(4).getName());
        assertEquals("؟", DefaultPunctuationMark.get(3).getMark());
        assertEquals(12, DefaultPunctuationMark.getAll().size());
        assertTrue(SpeechModel.getAll().stream().anyMatch(m -> m.getName().equals("dictation") && m.getLanguage().equals("fa-IR")));
    }

    /**
     * Main's check with version 10001: returning normally is SYNC, SoftUpdateException SOFT and
     * ForceUpdateException FORCE.
     */
    @Test
    void updateCheck() {
        DoActionHelper helper = DoActionHelper.getInstance();
        assertDoesNotThrow(() -> helper.checkExistUpdate(10001));
        server.referenceData.setAppVersion(10002, 10001, true, "");
        assertDoesNotThrow(() -> helper.checkExistUpdate(10001));
        server.referenceData.setAppVersion(10002, 10002, true, "");
        assertThrows(SoftUpdateException.class, () -> helper.checkExistUpdate(10001));
        server.referenceData.setAppVersion(10002, 10001, false, "");
        assertThrows(SoftUpdateException.class, () -> helper.checkExistUpdate(10001));
        server.referenceData.setAppVersion(10003, 10002, false, "");
        assertThrows(ForceUpdateException.class, () -> helper.checkExistUpdate(10001));
    }

    /**
     * An update file that cannot be written fails the update instead of leaving it empty.
     */
    @Test
    void updateDownloadIntoAMissingFolderFails(@TempDir Path dir) {
        String hashes = dir.resolve("missing").resolve("hashes.txt").toString();
        assertThrows(IOException.class, () -> DoActionHelper.getInstance().downloadWithoutAuth(hashes, "resources/hashes.txt"));
    }

    /**
     * The update job as a user meets it, in a program of its own because the job ends it: started
     * in an empty folder that holds an older updater.jar, the program finds a newer version at
     * start-up; after logging in, the main page's update button fetches resources/hashes.txt,
     * sees that the jar's MD5 differs, downloads the new jar, starts it and exits. The updater
     * stand-in writes updater-started.txt when it runs.
     */
    @Test
    void updateButtonReplacesAndStartsTheUpdater(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("resources"));
        Files.writeString(dir.resolve("updater.jar"), "an older updater");
        Path log = dir.resolve("program.log");
        Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.lang.reflect=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), UpdateButton.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
            assertTrue(program.waitFor(120, TimeUnit.SECONDS), "the program did not exit");
            assertEquals(0, program.exitValue(), () -> readLog(log));
            waitFor(() -> Files.exists(dir.resolve("updater-started.txt")), 20);
        } finally {
            program.destroyForcibly();
        }
    }

    private static String readLog(Path log) {
        try {
            return Files.readString(log);
        } catch (IOException e) {
            return e.toString();
        }
    }

    /**
     * The program against the backend stand-in, which offers a newer, optional version: a
     * registered user logs in and presses the update button of the main page. Exits with 1 when
     * something fails or the update does not end the program.
     */
    public static class UpdateButton {

        public static void main(String[] args) {
            try {
                StandInBackend.server().referenceData.setAppVersion(10002, 10002, true, "");
                String mobile = StandInBackend.signUpNewUser();
                Main.main(args);
                waitFor(() -> fx(() -> shown("#enterButton")) != null, 60);
                onFx(() -> {
                    Parent login = shown("#enterButton").getScene().getRoot();
                    ((TextField) login.lookup("#userNameField")).setText(mobile);
                    ((TextField) login.lookup("#passwordField")).setText(StandInBackend.PASSWORD);
                    ((ButtonBase) login.lookup("#enterButton")).fire();
                });
                waitFor(() -> fx(() -> shown("#updateButton")) != null, 60);
                onFx(() -> ((ButtonBase) shown("#updateButton")).fire());
                Thread.sleep(60_000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            System.exit(1);
        }

        /**
         * On the FX thread: the node of a showing window found by the selector, when it is
         * enabled; else null.
         */
        private static Node shown(String selector) {
            return Window.getWindows().stream()
                    .filter(Window::isShowing)
                    .map(window -> window.getScene().lookup(selector))
                    .filter(node -> node != null && !node.isDisabled())
                    .findFirst().orElse(null);
        }
    }
}
