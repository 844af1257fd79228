/*
 * Launches in "startup" mode with a stored session and the start-up GUI setting off, and expects
 * the window not to be showing; the setting is switched back on in finally.
 */
package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cyritra.gpuuploadervn.Home.SettingsController;

import org.junit.jupiter.api.Test;

class StartupTest {

    @Test
    void startupWithGuiOffClosesTheWindow() throws Exception {
        start();
        StartTest.storeSession();
        SettingsController.setStartUpWithWindowsGUI(false);
        try {
            assertFalse(fx(launch("startup")::isShowing));
        } finally {
            SettingsController.setStartUpWithWindowsGUI(true);
        }
    }
}
