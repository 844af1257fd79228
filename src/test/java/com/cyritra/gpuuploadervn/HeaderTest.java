/*
 * Ordered tests of the Home header, machine status list, settings, links, second launch and token
 * renewal, sharing one Home controller and root opened in BeforeAll. Each test depends on state
 * left by earlier ones: order 2 adds a second 2048-byte file to the storage from order 1, order 3
 * rents machine 102 (AfterAll frees it again), and order 8 ends the session.
 */
package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Home.SettingsController;
import com.cyritra.gpuuploadervn.Model.JsonStatusCPUGPU;
import com.cyritra.gpuuploadervn.Utils.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HeaderTest {
    static final Path Z = STUB_ROOT.resolve("sftp/u1001/repository");
    static HomeController home;
    static Parent root;

    @BeforeAll
    static void open() throws Exception {
        start();
        // Turned on here so that order 5 can watch a fade before it turns animations off.
        SettingsController.setTransitionAnimation(true);
        FileUtils.cleanDirectory(Z.toFile());
        FileUtils.cleanDirectory(STUB_ROOT.resolve("sftp/u1001/repository_output").toFile());
        // 2048 zero bytes make the header show 2 KB in order 1.
        Files.write(Z.resolve("scene.max"), new byte[2048]);
        home = openHome("demo", "demo123");
        // The Home window is found through its status list.
        root = window("lvStatus");
    }

    @AfterAll
    static void reset() throws Exception {
        // Frees machine 102 again so that later classes start with it unrented.
        stub("/stub/machine", "{\"id\": 102, \"rentedBy\": null}");
    }

    static String text(String id) throws Exception {
        Label label = node(root, id);
        // Waits until the label shows real text, skipping null, empty and the two drive captions
        // that carry no sizes.
        return waitFor(label::getText, text -> text != null && !text.isEmpty() && !text.equals("INPUT (Z:)") && !text.equals("OUTPUT (Y:)"), id);
    }

    @Test
    @Order(1)
    void theHeaderShowsBalanceAndStorage() throws Exception {
        assertEquals("demo", text("txtUsername"));
        assertEquals("$25.50 + $3.00", text("txtBalance"));
        // The Z file of 2048 bytes reads as 2 KB; the empty Y folder reads as 0 B.
        assertEquals(config.Z_DRIVE + " 2 KB / 20 GB", text("txtStorageZ"));
        assertEquals(config.Y_DRIVE + " 0 B / 20 GB", text("txtStorageY"));
    }

    @Test
    @Order(2)
    void aStaleTokenIsRenewed() throws Exception {
        // A stale token forces RefreshQuota to fetch a new one before it reads the quota.
        session().put("accessToken", "stale");
        // Two files of 2048 bytes make 4096, shown as 4 KB.
        Files.write(Z.resolve("more.max"), new byte[2048]);
        home.RefreshQuota();
        assertNotEquals("stale", session().get("accessToken", ""));
        Label storage = node(root, "txtStorageZ");
        waitFor(storage::getText, (config.Z_DRIVE + " 4 KB / 20 GB")::equals, "the new storage");
        // The balance must survive the renewal unchanged.
        assertEquals("$25.50 + $3.00", fx(((Label) node(root, "txtBalance"))::getText));
    }

    @Test
    @Order(3)
    void machineStatusRowsFollowTheStatusEvent() throws Exception {
        ListView<JsonStatusCPUGPU> status = node(root, "lvStatus");
        waitFor(() -> status.getItems().size(), size -> size == 3, "three status rows");
        Label pack1 = waitFor(() -> (Label) status.lookup("#status1"), label -> label != null, "the row of pack 1");
        assertEquals("1 x RTX 4090 50%", fx(pack1::getText));
        assertTrue(fx(() -> status.getItems().get(0).getImageCicle()).endsWith("icon_circle_green.png"));
        // Renting machine 102 to another user moves pack 1 from 50% to 100% and turns its icon
        // red.
        stub("/stub/machine", "{\"id\": 102, \"rentedBy\": \"u1002\"}");
        waitFor(() -> ((Label) status.lookup("#status1")).getText(), "1 x RTX 4090 100%"::equals, "the changed row");
        JsonStatusCPUGPU full = fx(() -> status.getItems().get(0));
        assertTrue(full.getImageCicle().endsWith("icon_circle_red.png"));
        assertTrue(full.getTooltip().startsWith("All machines have been used."));
    }

    @Test
    @Order(4)
    void versionSpeedAndUpdateCheckRunInTheBackground() throws Exception {
        // Background jobs append to jsonl files under STUB_ROOT; fileHas runs inside waitFor, so
        // it is polled until a line shows up.
        waitFor(() -> fileHas("version.jsonl", "2.0.1.3"), ok -> ok, "the version report");
        waitFor(() -> fileHas("rental-profile.jsonl", "UploadSpeed"), ok -> ok, "the speed report");
        fire(root, "linkCheckUpdate");
        Parent dialog = window("txtCurrentVersion");
        assertEquals("Current version : v2.0.1.3", fx(((Label) node(dialog, "txtCurrentVersion"))::getText));
        fire(dialog, "btnCancel");
    }

    /**
     * A missing or unreadable file returns false, so polling continues instead of failing.
     */
    static boolean fileHas(String file, String text) {
        try {
            return Files.readString(STUB_ROOT.resolve(file)).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    static long lines(String file) {
        try {
            return Files.readAllLines(STUB_ROOT.resolve(file)).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    @Order(5)
    void settingsAreReadWrittenAndAnimateThePanes() throws Exception {
        assertTrue(fx(((CheckBox) node(root, "cbStartUpWithWindows"))::isDisabled));
        // Each checkbox change is written through at once, which the assertion just after checks.
        for (String id : new String[]{"cbStartUpWithGUI", "cbNotifyTaskDone"}) {
            run(() -> ((CheckBox) node(root, id)).setSelected(false));
        }
        assertTrue(!SettingsController.getStartUpWithWindowsGUI() && !SettingsController.getNotifyTaskDone());
        run(() -> {
            ((CheckBox) node(root, "cbStartUpWithGUI")).setSelected(true);
            ((CheckBox) node(root, "cbNotifyTaskDone")).setSelected(true);
        });
        assertTrue(SettingsController.getStartUpWithWindowsGUI() && SettingsController.getNotifyTaskDone());

        Node settings = node(root, "paneSettings");
        fire(root, "btnMenuSettings");
        // The pane's opacity must first drop below 1 and then come back to exactly 1, which proves
        // a fade ran.
        waitFor(settings::getOpacity, opacity -> opacity < 1, "the fade");
        waitFor(settings::getOpacity, opacity -> opacity == 1, "the end of the fade");
        // With animations off, the pane switches below set opacity to 1 at once; fire runs inside
        // run here, so it has finished before the check.
        run(() -> ((CheckBox) node(root, "cbTransitionAnimation")).setSelected(false));
        assertTrue(!SettingsController.getTransitionAnimation());
        run(() -> ((Button) node(root, "btnMenuDrive")).fire());
        assertEquals(1.0, fx(node(root, "paneDrive")::getOpacity));
        run(() -> ((Button) node(root, "btnMenuSettings")).fire());
        assertEquals(1.0, fx(settings::getOpacity));
        assertTrue(fx(settings::isVisible));
    }

    @Test
    @Order(6)
    void linksOpenTheirPagesAndAboutShowsTheVersion() throws Exception {
        for (String id : new String[]{"linkGuide", "linkContact", "linkTerms", "linkWebapp"}) {
            // Each link logs "Open web: " followed by its address, and the loop below waits for
            // all four.
            run(() -> ((Hyperlink) node(root, id)).fire());
        }
        for (String url : new String[]{config.GUIDE_PDF, config.CONTACT, config.TERMS, "https://app.service.example"}) {
            waitFor(() -> logged("Open web: " + url), ok -> ok, url);
        }
        fire(root, "linkAbout");
        Parent about = window("txtContent");
        String content = fx(((Label) node(about, "txtContent"))::getText);
        assertTrue(content.contains(config.ABOUT_US) && content.contains(config.VERSION) && content.contains(config.VERSION_DETAILS));
        fire(about, "btnYes");
    }

    @Test
    @Order(7)
    void aSecondLaunchBringsHomeToTheFront() throws Exception {
        Window window = root.getScene().getWindow();
        // Home is hidden first so the check at the end can see the second launch bring it back.
        run(window::hide);
        Process second = startApp("prefs");
        // The child must end by itself within 90 s with exit code 0.
        assertTrue(second.waitFor(90, TimeUnit.SECONDS), "the second launch ended");
        assertEquals(0, second.exitValue());
        waitFor(window::isShowing, showing -> showing, "Home to show again");
    }

    @Test
    @Order(8)
    void failingRenewalsLogOut() throws Exception {
        // With a stale token and a wrong password the renewal fails; the test expects the Login
        // pane and an empty token.
        session().put("accessToken", "stale");
        session().put("password", Utils.encrypt("wrong"));
        home.RefreshQuota();
        window("paneLogin");
        assertEquals("", session().get("accessToken", ""));
    }
}
