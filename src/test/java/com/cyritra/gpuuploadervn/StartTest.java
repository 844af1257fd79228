package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyritra.gpuuploadervn.Home.SettingsController;
import com.cyritra.gpuuploadervn.Utils.Utils;

import javafx.scene.Parent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    @BeforeAll
    static void setUp() throws Exception {
        start();
    }

    @AfterAll
    static void tearDown() {
        ExitTrap.disarm();
        SettingsController.setStartUpWithWindowsGUI(true);
    }

    private static void storeSession() {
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
        Stage stage = launch();
        assertTrue(fx(stage::isShowing));
        assertTrue(fx(() -> stage.getScene().getRoot().lookup("#tableObjects") != null));
    }

    @Test
    @Order(3)
    void startupWithGuiOffClosesTheWindow() throws Exception {
        storeSession();
        SettingsController.setStartUpWithWindowsGUI(false);
        assertFalse(fx(launch("startup")::isShowing));
        SettingsController.setStartUpWithWindowsGUI(true);
        assertTrue(fx(launch("startup")::isShowing));
    }

    @Test
    @Order(4)
    void exitFromHomeEndsTheProcessAfterTheConfirm() throws Exception {
        storeSession();
        Parent home = launch().getScene().getRoot();
        ExitTrap.arm();
        fire(home, "btnExit");
        fire(window("btnYes"), "btnYes");
        assertEquals(0, ExitTrap.awaitStatus());
    }
}
