/*
 * Reads and writes four boolean user settings in a Java Preferences node named after
 * LoginController's class, each defaulting to true when never stored. The start-with-Windows
 * setting also adds or removes a value under the current user's Run registry key, so one call
 * changes both the stored flag and the registry entry.
 */
package com.cyritra.gpuuploadervn.Home;

import com.cyritra.gpuuploadervn.Login.LoginController;
import com.cyritra.gpuuploadervn.config;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.net.URISyntaxException;
import java.util.prefs.Preferences;

public class SettingsController {
    public static Preferences userPreferences = Preferences.userRoot().node(LoginController.class.getName());
    public static  void setStartUpWithWindows(boolean value){
        // The preference is written before any registry work, so it keeps the new value even if
        // the registry step fails.
        userPreferences.putBoolean("StartUpWithWindows", value);
        try {
            if(value){

                // Builds a command that runs the jar with javaw from the current Java home and
                // passes startup as an argument; substring(1) drops the leading slash of a URI
                // path such as /C:/app/app.jar to give C:/app/app.jar.
                String registryValue = "\"" + System.getProperty("java.home") + "\\bin\\javaw.exe\" -jar \"" + SettingsController.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath().substring(1) + "\" \"startup\"";

                Advapi32Util.registrySetStringValue(
                        WinReg.HKEY_CURRENT_USER,
                        "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run",
                        config.NAME_APP_REGISTRY,
                        registryValue
                );

            }else{
                // Any failure here, such as no Run entry existing, is caught and ignored, so
                // turning the setting off never reports an error.
                try {
                    Advapi32Util.registryDeleteValue(
                            WinReg.HKEY_CURRENT_USER,
                            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run",
                            config.NAME_APP_REGISTRY
                    );
                } catch (Exception e) {
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }
    public static boolean getStartUpWithWindows(){
        return userPreferences.getBoolean("StartUpWithWindows",true);
    }
    // Start up with GUI
    public static void setStartUpWithWindowsGUI(boolean value){
        userPreferences.putBoolean("StartUpWithWindowsGUI", value);

    }
    public static boolean getStartUpWithWindowsGUI(){
        return userPreferences.getBoolean("StartUpWithWindowsGUI",true);
    }
    //Notify
    public static void setNotifyTaskDone(boolean value){
        userPreferences.putBoolean("NotifyTaskDone", value);

    }
    public static boolean getNotifyTaskDone(){
        return userPreferences.getBoolean("NotifyTaskDone",true);
    }
    //Animation
    public static void setTransitionAnimation(boolean value){
        userPreferences.putBoolean("TransitionAnimation", value);

    }
    public static boolean getTransitionAnimation(){
        return userPreferences.getBoolean("TransitionAnimation",true);
    }


}
