/*
 * Chooses a deployment profile and derives the service base URLs from it. An app.profile system
 * property wins. Otherwise the value comes from /build-profile.properties on the classpath, and
 * failing that a default label is used. The static block maps the profile to a web-app domain and
 * a sync API domain, and the endpoint fields below append fixed paths to them. Java runs static
 * initializers in textual order, so this block must stay above the API_* fields; if it moved below
 * them, they would be built from null and read "null/api/...".
 */
package com.cyritra.gpuuploadervn;

import java.io.InputStream;
import java.util.Properties;

public class config_zone2 {

  private static final String PROFILE_PROPERTY = "app.profile";
  private static final String DEFAULT_PROFILE = "iRenderGPUVN";

  /**
   * The default argument is evaluated eagerly, so readBuiltInProfile runs even when -Dapp.profile
   * is given.
   */
  static final String ACTIVE_PROFILE = System.getProperty(PROFILE_PROPERTY, readBuiltInProfile());

  /**
   * It returns the default label when the resource is missing, the value is blank, the value is an
   * unfiltered placeholder starting with "${", or loading throws. For example,
   * app.profile=${profile} yields the default.
   */
  private static String readBuiltInProfile() {
    try (InputStream in = config_zone2.class.getResourceAsStream("/build-profile.properties")) {
      if (in == null) return DEFAULT_PROFILE;
      Properties props = new Properties();
      props.load(in);
      String profile = props.getProperty(PROFILE_PROPERTY, DEFAULT_PROFILE).trim();
      return profile.isEmpty() || profile.startsWith("${") ? DEFAULT_PROFILE : profile;
    } catch (Exception e) {
      return DEFAULT_PROFILE;
    }
  }

  public static String WEBAPP_DOMAIN;
  public static String GPUHUBSYNC_API_DOMAIN;

  static {
    // An unknown label takes the same domains as the default profile. Only "local" points the sync
    // API at plain-http localhost.
    switch (ACTIVE_PROFILE) {
      case "iRenderGPU":
        WEBAPP_DOMAIN = "https://app.hub.example";
        GPUHUBSYNC_API_DOMAIN = "https://sync-api.hub.example";
        break;
      case "iRenderGPUVN":
        WEBAPP_DOMAIN = "https://webapp.vendor.example";
        GPUHUBSYNC_API_DOMAIN = "https://api-sync.vendor.example";
        break;
      case "iRenderAI":
        WEBAPP_DOMAIN = "https://webapp.hub-vn.example";
        GPUHUBSYNC_API_DOMAIN = "https://api-sync.hub-vn.example";
        break;
      case "local":
        WEBAPP_DOMAIN = "https://webapp.vendor.example";
        GPUHUBSYNC_API_DOMAIN = "http://localhost:5500";
        break;
      default:
        WEBAPP_DOMAIN = "https://webapp.vendor.example";
        GPUHUBSYNC_API_DOMAIN = "https://api-sync.vendor.example";
        break;
    }
    // After the switch, the web-app domain can be overridden through the app.webapp.domain system
    // property; the sync API domain has no such override.
    WEBAPP_DOMAIN = System.getProperty("app.webapp.domain", WEBAPP_DOMAIN);
  }

  /**
   * The four auth endpoints use WEBAPP_DOMAIN, so they follow that override. The endpoints from
   * API_GET_BALANCE onward use GPUHUBSYNC_API_DOMAIN.
   */
  public static final String API_LOGIN_REQUEST = WEBAPP_DOMAIN + "/api/auth/authenticate-token";

  public static final String API_REGISTER_REQUEST = WEBAPP_DOMAIN + "/api/auth/register";

  public static final String API_GET_NEW_TOKEN = WEBAPP_DOMAIN + "/api/auth/get-new-token";

  public static final String API_GET_TIME = WEBAPP_DOMAIN + "/api/auth/get-time";

  public static final String API_GET_BALANCE = GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/get-wallet-info-with-token";

  public static final String API_GET_STORAGE =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/get-storage-z-info-with-token";

  public static final String API_GET_SETTING =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/get-setting-gpuhub-sync";

  public static final String API_UPDATE_SPEED =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/update-rental-profile";

  public static final String API_UPDATE_STORAGE =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/update-storage-z";

  public static final String API_UPDATE_HISTORY =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/update-gpuhubsync-history";

  public static final String API_UPDATE_STATUS_HISTORY =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/update-status-gpuhubsync-history";

  public static final String API_UPDATE_SIZE_HISTORY =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/update-size-gpuhubsync-history";

  public static final String API_GET_SOFTWARE_X_DRIVE =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/get-softwares-x-drive";

  public static final String API_GET_SERVICE_PACK =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/get-service-pack";

  public static final String API_UPDATE_VERSION_APP =
      GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/update-version-app";

  /**
   * These hold the same host and port as config_zone1's fields.
   */
  public static final String GPUHUB_SERVER = "sftp.hub.example";

  public static final int GPUHUB_PORT = 253;

  /**
   * Unlike the fields above, the socket, web-app and speed-test URLs are fixed and do not depend
   * on the profile.
   */
  public static final String SOCKET_GPUHUB = "https://socket.hub.example/";
  public static final String SOCKET_SYNC = "https://socket.hub.example/";

  public static final String WEBAPP = "https://app.hub.example";

  public static final String UPLOAD_API = "https://speedtest.hub.example/upload/upload-data";

  public static final String DOWNLOAD_API = "https://speedtest.hub.example/upload/download-data/test_download.exe";

}
