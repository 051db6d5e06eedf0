package ir.solveno.dictation.utils;

import ir.solveno.dictation.database.Accent;
import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.Education;
import ir.solveno.dictation.database.Province;
import ir.solveno.dictation.database.SpeechModel;
import ir.solveno.dictation.exceptions.ForceUpdateException;
import ir.solveno.dictation.exceptions.SoftUpdateException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.backend.BackendServer;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reference lists fetched at sync into ObjectBox, and the start-up update check, against the
 * backend stand-in.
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
     * MainPageController.update's downloads from the assets host (here into a temporary folder)
     * and its MD5 check of updater.jar against hashes.txt; the REST hash list names the jar too.
     */
    @Test
    void updateAssetsDownloadedAndChecked(@TempDir Path dir) throws Exception {
        DoActionHelper helper = DoActionHelper.getInstance();
        File hashes = dir.resolve("hashes.txt").toFile();
        File jar = dir.resolve("updater.jar").toFile();

        helper.downloadWithoutAuth(hashes.getPath(), "resources/hashes.txt");
        helper.downloadWithoutAuth(jar.getPath(), "updater.jar");

        HashMap<String, String> fileHashServer = new HashMap<>();
        for (String line : Files.readAllLines(hashes.toPath()))
            fileHashServer.put(line.split("\\\\")[0], line.split("\\\\")[1]);
        assertEquals(fileHashServer.get("updater.jar"), Utilities.getFileChecksum(MessageDigest.getInstance("MD5"), jar));
        assertTrue(doActions.getFileNameHashCode().containsKey("updater.jar"));
    }
}
