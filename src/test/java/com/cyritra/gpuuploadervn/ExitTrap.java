package com.cyritra.gpuuploadervn;

import java.security.Permission;

/**
 * Catches System.exit so that a test can see the app end itself.
 */
@SuppressWarnings("removal")
public class ExitTrap extends SecurityManager {
    public static volatile Integer status;
    private static volatile boolean armed;

    public static void arm() {
        if (!(System.getSecurityManager() instanceof ExitTrap)) System.setSecurityManager(new ExitTrap());
        status = null;
        armed = true;
    }

    public static void disarm() {
        armed = false;
    }

    /**
     * Waits for the exit without the FX thread, which Platform.exit has ended by then.
     */
    public static Integer awaitStatus() throws InterruptedException {
        for (int i = 0; i < 300 && status == null; i++) Thread.sleep(100);
        return status;
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int code) {
        if (armed) {
            status = code;
            throw new SecurityException("exit " + code + " trapped");
        }
    }
}
