/*
 * Supplies the addresses the app connects to: the web app link, speed-test upload and download
 * URLs, socket URLs, the SFTP host and port, and the REST API paths. The speed-test, GPU hub
 * socket and SFTP getters read a JVM system property on each call and fall back to a built-in
 * default when it is unset. The others return a fixed value, or pass through a constant from
 * config_zone2 unchanged.
 */
package com.cyritra.gpuuploadervn.Helper;

import com.cyritra.gpuuploadervn.config_zone2;

public class ZoneConfigHelper {

    public static String getLinkWebapp() {
        return "https://app.service.example";
    }

    public static String getUploadApi() {
        // Starting the JVM with -Dapp.speedtest.upload=<url> replaces the default. The property is
        // read on every call, so a value set at runtime takes effect on the next call.
        return System.getProperty("app.speedtest.upload", "https://speedtest.service.example/upload/upload-data");
    }

    public static String getDownloadApi() {
        return System.getProperty("app.speedtest.download", "https://speedtest.service.example/upload/download-data/test_download.exe");
    }

    /**
     * Unlike getSocketGpuhub, the sync socket address has no system-property override.
     */
    public static String getSocketSync() {
        return "https://socket.service.example/";
    }

    public static String getSocketGpuhub() {
        return System.getProperty("app.socket.gpuhub", "https://socket.service.example/");
    }

    public static int getSftpPort() {
        // Integer.getInteger returns 253 when app.sftp.port is unset or does not parse as an
        // integer.
        return Integer.getInteger("app.sftp.port", 253);
    }

    public static String getSftpServer() {
        return System.getProperty("app.sftp.server", "sftp.service.example");
    }

    /**
     * Each API getter from here down adds no logic and returns its config_zone2 constant as it is.
     */
    public static String getApiLoginRequest() {
        return config_zone2.API_LOGIN_REQUEST;
    }

    public static String getApiGetNewToken() {
        return config_zone2.API_GET_NEW_TOKEN;
    }

    public static String getApiGetBalance() {
        return config_zone2.API_GET_BALANCE;
    }

    public static String getApiGetStorage() {
        return config_zone2.API_GET_STORAGE;
    }

    public static String getApiGetSetting() {
        return config_zone2.API_GET_SETTING;
    }

    public static String getApiUpdateSpeed() {
        return config_zone2.API_UPDATE_SPEED;
    }

    public static String getApiUpdateStorage() {
        return config_zone2.API_UPDATE_STORAGE;
    }

    public static String getApiRegisterRequest() {
        return config_zone2.API_REGISTER_REQUEST;
    }

    public static String getApiUpdateHistory() {
        return config_zone2.API_UPDATE_HISTORY;
    }

    public static String getApiUpdateStatusHistory() {
        return config_zone2.API_UPDATE_STATUS_HISTORY;
    }

    public static String getApiUpdateSizeHistory() {
        return config_zone2.API_UPDATE_SIZE_HISTORY;
    }

    public static String getApiUpdateVersionApp() {
        return config_zone2.API_UPDATE_VERSION_APP;
    }

    public static String getApiGetTime() {
        return config_zone2.API_GET_TIME;
    }

    public static String getApiGetSoftwareXDrive() {
        return config_zone2.API_GET_SOFTWARE_X_DRIVE;
    }

    public static String getServicePack() {
        // Returns API_GET_SERVICE_PACK, even though this getter's name lacks the Api prefix the
        // others use.
        return config_zone2.API_GET_SERVICE_PACK;
    }
}
