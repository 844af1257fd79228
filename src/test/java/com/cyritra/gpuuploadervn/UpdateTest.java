/*
 * Drives the update flow end to end, both inside this JVM through the login window's version link
 * and in a separately started app process. It swaps update.json in the stub update folder for
 * generated offers and puts the original back after all tests. The tests run in @Order sequence: 0
 * restores update.json in its own cleanup, so 1 still sees the current version as latest, while 2
 * leaves its offer for the @AfterAll hook to undo. The login window is built once and reused
 * across tests.
 */
package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyritra.gpuuploadervn.Login.LoginController;
import com.cyritra.gpuuploadervn.Utils.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateTest {
    static final Path UPDATE = STUB_ROOT.resolve("update");
    /**
     * Absolute, so the child app process started in test 0 and this JVM resolve the same folder.
     */
    static final Path TEMP = Paths.get("target", "update-tmp").toAbsolutePath();
    /**
     * Holds update.json as it was before any test rewrites it, so restore() can put it back.
     */
    static String originalJson;
    static Parent login;
    static LoginController controller;

    @BeforeAll
    static void open() throws Exception {
        start();
        originalJson = Files.readString(UPDATE.resolve("update.json"));
        // Clears files left by earlier runs so the assertions of test 0 only see what this run
        // wrote.
        FileUtils.deleteDirectory(TEMP.toFile());
        config.TEMP_UPDATER_DIRECTORY = TEMP.toString();
    }

    /**
     * Builds the login window only on the first call; later calls return at once and reuse the
     * cached root and controller.
     */
    static void openLogin() throws Exception {
        if (login != null) return;
        session().clear();
        run(() -> {
            // The loader gets the i18n bundle so %-keys in Login.fxml resolve; the checked load
            // exception is rethrown unchecked because the lambda can't throw it.
            FXMLLoader loader = new FXMLLoader(UpdateTest.class.getClassLoader().getResource("fxml/Login.fxml"), I18n.getBundle());
            Stage stage = new Stage();
            try {
                stage.setScene(new Scene(loader.load()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            controller = loader.getController();
            controller.setStageLogin(stage);
            stage.show();
            login = stage.getScene().getRoot();
        });
    }

    @AfterAll
    static void restore() throws Exception {
        Files.writeString(UPDATE.resolve("update.json"), originalJson);
    }

    /**
     * Puts a file in the update folder and returns its update.json entry; a null md5 is the file's own.
     */
    static String entry(String name, String content, String md5) throws Exception {
        // Creates parent folders first so nested names such as deep/er/d.txt can be written.
        Files.createDirectories(UPDATE.resolve(name).getParent());
        Files.writeString(UPDATE.resolve(name), content);
        md5 = md5 != null ? md5 : Utils.CalculateMD5(UPDATE.resolve(name).toString());
        // For example, entry("same.txt", "unchanged", null) yields Name same.txt, Size 9 (the
        // character count) and the md5 computed from the written file.
        return "{\"Name\": \"" + name + "\", \"Size\": " + content.length() + ", \"Md5\": \"" + md5 + "\"}";
    }

    static void offer(String... entries) throws Exception {
        Files.writeString(UPDATE.resolve("update.json"), "{\"Version\": \"2.0.1.4\", \"VersionCode\": 51, \"ForceUpdate\": 0,"
                + " \"ListFiles\": [" + String.join(", ", entries) + "]}");
    }

    static Parent openFromTheVersionLink() throws Exception {
        openLogin();
        fire(login, "txtShowVersion");
        return window("txtCurrentVersion");
    }

    static String text(Parent root, String id) throws Exception {
        return fx(((Label) node(root, id))::getText);
    }

    @Test
    @Order(1)
    void theVersionLinkShowsCurrentAndLatestVersions() throws Exception {
        Parent dialog = openFromTheVersionLink();
        assertEquals("Current version : v2.0.1.3", text(dialog, "txtCurrentVersion"));
        assertEquals("Latest version   : v2.0.1.3", text(dialog, "txtLastestVersion"));
        assertEquals("Latest version!", text(dialog, "txtNotify"));
        assertTrue(fx(((Button) node(dialog, "btnUpdate"))::isDisabled));
        fire(dialog, "btnCancel");
        // Polls until the dialog's window stops showing.
        waitFor(() -> dialog.getScene().getWindow().isShowing(), showing -> !showing, "the dialog to close");
    }

    @Test
    @Order(2)
    void aFileWhoseMd5DoesNotMatchFailsTheUpdate() throws Exception {
        // The fixed md5 differs from the hash of the written content, so the download's check of
        // this file fails.
        offer(entry("lib/extra.txt", "new content", "0123456789abcdef0123456789abcdef"));
        Parent dialog = openFromTheVersionLink();
        assertEquals("Latest version   : v2.0.1.4", text(dialog, "txtLastestVersion"));
        assertEquals("Outdated version!", text(dialog, "txtNotify"));
        fire(dialog, "btnUpdate");
        // Polls the notify label until the failure message appears.
        waitFor(() -> ((Label) node(dialog, "txtNotify")).getText(), "Download lastest version fail!"::equals, "the failure");
        fire(dialog, "btnCancel");
    }

    @Test
    @Order(0)
    void aNewerVersionFoundAtStartIsDownloadedAndTheAppEnds() throws Exception {
        // The app runs from target/classes, so its folder is target.
        Path folder = Paths.get("target").toAbsolutePath();
        Files.createDirectories(folder.resolve("lib"));
        Files.writeString(folder.resolve("lib/extra.txt"), "old content");
        Files.writeString(folder.resolve("same.txt"), "unchanged");
        Files.createDirectories(folder.resolve("deep/er"));
        Files.writeString(folder.resolve("deep/er/d.txt"), "old deep");
        // new.txt is new in this version and comes first in the backup's order.
        offer(entry("lib/extra.txt", "new content", null), entry("same.txt", "unchanged", null),
                entry("deep/er/d.txt", "new deep", null), entry("new.txt", "brand new", null));
        // A separate process, with its temp folder pointed at TEMP so its download and backup
        // folders land where the assertions below look.
        Process app = startApp("prefs-update", "-Djava.io.tmpdir=" + TEMP);
        try {
            assertTrue(app.waitFor(90, java.util.concurrent.TimeUnit.SECONDS), "the app ended");
        } finally {
            // Runs even if the app hangs, so update.json and the seeded files are gone before test
            // 1 runs.
            restore();
            FileUtils.deleteDirectory(folder.resolve("lib").toFile());
            FileUtils.deleteDirectory(folder.resolve("deep").toFile());
            Files.delete(folder.resolve("same.txt"));
        }
        // Changed files go to the download folder, and their previous copies, nested ones
        // included, go to the backup folder.
        assertEquals("new content", Files.readString(TEMP.resolve(config.TEMP_DIR).resolve("lib/extra.txt")));
        assertEquals("old content", Files.readString(TEMP.resolve(config.TEMP_DIR_BK).resolve("lib/extra.txt")));
        assertEquals("old deep", Files.readString(TEMP.resolve(config.TEMP_DIR_BK).resolve("deep/er/d.txt")));
        // same.txt has an unchanged md5, so it is neither downloaded nor backed up.
        assertFalse(Files.exists(TEMP.resolve(config.TEMP_DIR).resolve("same.txt")));
        assertFalse(Files.exists(TEMP.resolve(config.TEMP_DIR_BK).resolve("same.txt")));
    }
}
