/*
 * Checks which window a launch opens depending on the stored session, and that exit from home ends
 * the process. The tests share the start() setup and the home stage across @Order steps: the exit
 * test uses the stage opened by the session test, so it must run after that test. ExitTrap is
 * armed only for the exit test and disarmed after all tests.
 */
package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyritra.gpuuploadervn.Utils.Utils;

import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
    static Stage home;

    @BeforeAll
    static void setUp() throws Exception {
        start();
    }

    @AfterAll
    static void tearDown() {
        ExitTrap.disarm();
    }

    /**
     * Writes a session the way a successful login leaves it: the username, password and user id
     * encrypted with Utils.encrypt, and the token as plain text. StartupTest reuses this helper.
     */
    static void storeSession() {
        session().put("username", Utils.encrypt("demo"));
        session().put("password", Utils.encrypt("demo123"));
        session().put("userId", Utils.encrypt("u1001"));
        session().put("accessToken", "token");
    }

    @Test
    @Order(1)
    void withoutASessionLoginOpens() throws Exception {
        session().clear();
        Stage stage = launch();
        assertTrue(fx(stage::isShowing));
        assertTrue(fx(() -> stage.getScene().getRoot().lookup("#paneLogin") != null));
    }

    @Test
    @Order(2)
    void withASessionHomeOpens() throws Exception {
        storeSession();
        // Counts the lines of version.jsonl before launch, so the later wait only accepts a write
        // made by this launch.
        long versionWrites = HeaderTest.lines("version.jsonl");
        home = launch();
        assertTrue(fx(home::isShowing));
        assertTrue(fx(() -> home.getScene().getRoot().lookup("#tableObjects") != null));
        // The saved token is stale: the first header refresh renews it before the calls that need it.
        waitFor(() -> (Label) home.getScene().getRoot().lookup("#status1"), label -> label != null && label.getText().startsWith("1 x RTX 4090"), "the pack name");
        waitFor(() -> HeaderTest.lines("version.jsonl"), count -> count > versionWrites, "the version write");
    }

    @Test
    @Order(4)
    void exitFromHomeEndsTheProcessAfterTheConfirm() throws Exception {
        // Arming comes before the exit button is pressed, so the exit that follows the confirm is
        // caught and its status can be awaited and expected to be 0.
        ExitTrap.arm();
        fire(home.getScene().getRoot(), "btnExit");
        fire(window("btnYes"), "btnYes");
        assertEquals(0, ExitTrap.awaitStatus());
    }
}
