/*
 * Holds the application-wide constants: name and version text, support and help links, login
 * messages and result codes, window sizes and styles, input-validation patterns, local listener
 * ports, refresh intervals, operation codes and the sync-job API endpoints. Two values depend on
 * config_zone2. The static block picks SETTING_URL_UPDATE from its active profile, and every API_*
 * URL here is built by appending a path to its GPUHUBSYNC_API_DOMAIN. Both are resolved once, when
 * this class is first loaded.
 */
package com.cyritra.gpuuploadervn;

import java.util.UUID;
import java.util.regex.Pattern;

public class config {
  public static final String NAME_APP = "iRender Drive";
  public static final String NAME_APP_REGISTRY = "iRender Drive VN";
  public static final String VERSION = "2.0.1.3"; // version show
  public static final int VERSION_CODE = 50; // version update
  /**
   * The release notes are a single string whose lines are separated by \n, ready to show as one
   * block of text.
   */
  public static final String VERSION_DETAILS = "- Add new Output (Y:) drive"
      + "\n- Upload input data to INPUT (Z:) drive"
      + "\n- Download output data from OUTPUT (Y:) drive"
      + "\n- Fixed bugs & Improved performance \n"
      + "- Update storage quota limitations by total recharge: \n"
      + "       + 0$ - 49$   : 20GB \n"
      + "       + 50$ - 249$  : 100GB \n"
      + "       + 250$ - 499$  : 200GB \n"
      + "       + 500$ - 1499$ : 400GB \n"
      + "       + 1500$ and more : 1TB \n";

  public static final String ABOUT_US =
      "- Example Vendor: https://www.vendor.example\n" + "- Hotline: +(00) 000-000-000\n"
          + "- Skype name: Example Support\n" + "- Email: support@vendor.example\n"
          + "- Address: 1 Example Street, Example City\n" + "© Copyright by Example Vendor JSC 2020\n";

  public static final String IP_CHECK_INTERNET = "https://hub.example";

  public static final String IP_CHECK_INTERNET_2 = "http://www.google.com";


  public static final String SUPPORT_SKYPE_VN = "skype:live:.cid.0000000000000001?chat";

  public static final String SUPPORT_SKYPE_IN = "skype:live:.cid.0000000000000002?chat";

  public static final String SUPPORT_WHATSAPP = "whatsapp://send?abid=+10000000000";

  public static final String GUIDE_PDF = "https://www.vendor.example/guide/";

  public static final String CONTACT = "https://www.vendor.example/";

  public static final String TERMS = "https://www.vendor.example/terms-conditions1/";

  public static final String DOC_SYNC_TO_C = "https://docs.hub.example/workflow/3-transfer-files/sync";

  public static final String REPOSITORY = "repository";
  public static final String REPOSITORY_OUTPUT = "repository_output";


  public static final String ACCESS_KEY_ID = "";

  public static final String SECRET_KEY = "";


  public static final int CHUCK_SIZE = 50;

  public static final String EMPTY_USER_PASS_MESS = "Username and password is empty!";

  public static final String EMPTY_USER_MESS = "Username is empty!";

  public static final String EMPTY_PASS_MESS = "Password is empty!";

  public static final String INCORRECT_USER_PASS_MESS = "Username or password is incorrect!";

  public static final String SET_AUTO_TIMEZONE =
      "Please upgrade to the latest java version!\n" + "Website: https://java.com/en/download";

  public static final String USER_LOCKED = "User has been locked!";

  public static final String NON_ACTIVE = "User is not activated!";

  public static final String UNKNOWN = "Unknown error!";

  /**
   * These are the server result codes that pair with the messages above. CODE_WRONG_USERNAME is
   * the only negative one, so compare exact values, not ranges.
   */
  public static final int CODE_TIMEZONE = 10197;

  public static final int CODE_WRONG_USERNAME = -10102;

  public static final int CODE_WRONG_PASS = 10106;

  public static final int CODE_USER_LOCKED = 10107;

  public static final int CODE_NON_ACTIVE = 10105;

  public static final int CODE_LOGIN_SUCCESS = 10100;


  public static final String KEY_DECODE = "Ojc5Ax4actK61uYMCknwuVIHisy8idrywblNpZOOHfEZjuhxfZawWXiyn9cnkNeGQcNY28Z84wucQ+wWjC4P5E9PNdm5B4cPjFhnzC3vf7E=";

  /**
   * Not final, because the static block below assigns it. It holds the name of a setting key, not
   * a URL.
   */
  public static String SETTING_URL_UPDATE;

  static {
    // Reading config_zone2.ACTIVE_PROFILE forces config_zone2 to initialize first. Only two
    // profile labels select their own key; "local" and any unknown label fall back to
    // URL_UPDATE_VERSION_VN.
    switch (config_zone2.ACTIVE_PROFILE) {
      case "iRenderGPU":
        SETTING_URL_UPDATE = "URL_UPDATE_VERSION_VN";
        break;
      case "iRenderGPUVN":
        SETTING_URL_UPDATE = "URL_UPDATE_VERSION_GPUVN";
        break;
      case "iRenderAI":
        SETTING_URL_UPDATE = "URL_UPDATE_VERSION_AI";
        break;
      case "local":
        SETTING_URL_UPDATE = "URL_UPDATE_VERSION_VN";
        break;
      default:
        SETTING_URL_UPDATE = "URL_UPDATE_VERSION_VN";
        break;
    }
  }

  public static final int MAX_WIDTH_HOME = 800;

  public static final int MAX_HEIGHT_HOME = 453;

  public static final int MIN_WIDTH_TABLEVIEW_OBJECTS = 960;

  public static final int MIN_WIDTH_SPLITPANE = 710;

  public static final int MAX_WIDTH_SPLITPANE = 960;

  public static final double STARTUP_SPLITPANE = 0.2;

  /**
   * The two ports differ, so the two single-instance listeners never try to bind the same local
   * port.
   */
  public static final int SINGLE_INSTANCE_LISTENER_PORT = 54566;
  public static final int SINGLE_INSTANCE_LISTENER_PORT_LOGIN = 54570;

  public static final String SINGLE_INSTANCE_FOCUS_MESSAGE = "focus";

  /**
   * A random UUID is generated once, when the class loads, so each running process gets a
   * different value.
   */
  public static final String instanceId = UUID.randomUUID().toString();

  public static final int FOCUS_REQUEST_PAUSE_MILLIS = 500;

  public static final int WAIT_RETRY = 1000; // 1 second

  public static final String COLOR_TOOLTIP = "-fx-background-color: #fff; -fx-text-fill: #000; -fx-font-size: 12px;";

  public static final String COLOR_MENU_RIGHTCLICK = "-fx-background-color: #fafafa;";

  public static final String TEXT_BOLD = "-fx-font-weight: bold";

  /**
   * The * also accepts the empty string, and there are no anchors, so callers need matches() to
   * test the whole name. For example "report (1).txt" matches, while "a/b" fails on the slash.
   */
  public static final String REGEX_CHECK_FILENAME = "[a-zA-Z0-9 _().-]*";

  /**
   * The + requires at least one character; the three-character minimum is enforced separately
   * through MIN_CHAR_USERNAME.
   */
  public static final String REGEX_CHECK_USERNAME = "^[a-zA-Z0-9]+$";
  /**
   * The pattern allows an empty string and a '+' anywhere. Length comes from MIN_CHAR_PHONE and
   * MAX_CHAR_PHONE (7 to 15), so "+8412" fits the pattern but is two characters short.
   */
  public static final String REGEX_CHECK_PHONE = "^[0-9+]*$";
  public static final int MIN_CHAR_USERNAME = 3;
  public static final int MIN_CHAR_PASSWORD = 6;
  public static final int MIN_CHAR_PHONE = 7;
  public static final int MAX_CHAR_PHONE = 15;
  /**
   * COMMENTS mode ignores whitespace and # text, even inside character classes, which is why the
   * final class escapes its space as "\\ ". CASE_INSENSITIVE makes "con.txt" fail the lookahead
   * just as "CON" does. "CONSOLE.txt" passes, because a reserved name must be followed only by an
   * optional extension. The empty string fails, since the last class needs one character, and so
   * does "name.", because it ends in a dot.
   */
  public static final Pattern PATTERN_WINDOWS = Pattern.compile(""
          + "# Match a valid Windows filename (unspecified file system).          \n"
          + "^                                # Anchor to start of string.        \n"
          + "(?!                              # Assert filename is not: CON, PRN, \n"
          + "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n"
          + "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n"
          + "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n"
          + "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n"
          + "  (?:\\.[^.]*)?                  # followed by optional extension    \n"
          + "  $                              # and end of string                 \n"
          + ")                                # End negative lookahead assertion. \n"
          + "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n"
          + "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n"
          + "$                                # Anchor to end of string.            "
      ,
      Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.COMMENTS);

  public static final String EVENT_ADD_USER = "add user";

  public static final String EVENT_LISTEN_STATUS_CPU_GPU = "irender.rental.update";

  public static final int BUFFER = 32000;

  public static final int PART_SIZE_UPDATE_UI = 100;

  public static final int NUMBER_PACKAGE_GPU = 6;
  public static final int NUMBER_PACKAGE_GPU_2 = 1;

  public static final String SOCKET_SYNC_TOPIC = "irender.gpuhub.sync";

  public static final String EVENT_COPY_DATA_SYNC_TO_C = "irender.machine.state.report.admin";

  public static final String SOCKET_STORAGE_COMMAND = "UpdateStorageZ";

  /**
   * All MILISECOND_* values are in milliseconds: 5 s, 30 s and 15 s here, and 3,600,000 ms (one
   * hour) below.
   */
  public static final long MILISECOND_SYNC_REFRESH = 5_000;

  public static final long MILISECOND_SESSION_LOGIN = 30_000;

  public static final long MILISECOND_QUOTA_REFRESH = 15_000;

  /**
   * This one-hour interval is separate from the ten-minute TIME_CHECK_UPDATE further down.
   */
  public static final long MILISECOND_CHECK_UPDATE = 3_600_000;

  /**
   * Operation codes are distinct ints (1 to 5, then 22), so any new code must not reuse one of
   * them.
   */
  public static final int UPLOAD = 1;

  public static final int DOWNLOAD = 2;

  public static final int DELETE = 3;

  public static final int NEWFOLDER = 4;

  public static final int ZIP = 5;

  public static final int DELETE_S3_OUTPUT = 22;

  public static final long TIME_CHECK_UPDATE = 600_000; // 10 minutes

  public static final String TEMP_DIR = "GPUhubSync_Updater_Temp";

  public static final String TEMP_DIR_BK = "GPUhubSync_Updater_Temp_Bk";

  public static final String UPDATE_FILE_NAME = "update.json";

  /**
   * These two are not final. They are read from system properties once, at class load, so a later
   * change to user.dir is not seen here.
   */
  public static String CURRENT_DIRECTORY = System.getProperty("user.dir");
  public static String TEMP_UPDATER_DIRECTORY = System.getProperty("java.io.tmpdir");

  public static final String Z_DRIVE = "INPUT (Z:)";

  public static final String Y_DRIVE = "OUTPUT (Y:)";

  public static final String X_DRIVE = "SOFTWARES (X:)";

  public static final String STYLE_BUTTON_MENU_ACTIVE =
      "-fx-background-color: #04BBFF;\n" + "    -fx-border-color: #FFFFFF;\n" + "    -fx-border-width: 0px 0px 0px 4px;";

  public static final String STYLE_BUTTON_MENU_NONE = "-fx-background-color: #04A8E6; ";

  public static final String STYLE_BUTTON_MENU_HOVER = "-fx-background-color: #36B9EB;";

  public static final String STYLE_BUTTON_MENU_EXIT =
      "-fx-background-color: #04A8E6;\n" + "    -fx-background-radius: 0em;";

  /**
   * Each endpoint is the sync API domain plus a fixed path, joined during class initialization.
   * Changing config_zone2.GPUHUBSYNC_API_DOMAIN afterwards does not update these URLs.
   */
  public static final String API_GET_JOB_SYNC_ZONE = config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncZones/get-job-by-token";

  public static final String API_GET_JOB_SYNC_ZONE_BY_ID =
      config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncZones/get-job-by-id";

  public static final String API_DELETE_JOB = config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncZones/delete-job";

  public static final String API_DELETE_ALL_JOB_DONE =
      config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncZones/delete-all-job-done";

  public static final String API_INSERT_JOB = config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncZones/insert-job";

  public static final String API_GET_LIST_IMAGE = config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/GpuhubSync/get-list-image";
  // SYNC TO C
  public static final String API_INSERT_JOB_SYNC_TO_C = config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncToC/insert-job";

  public static final String API_GET_JOB_SYNC_TO_C =
      config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncToC/get-job-by-token";

  public static final String API_DELETE_JOB_SYNC_TO_C =
      config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncToC/delete-job";

  public static final String API_CANCEL_JOB_SYNC_TO_C =
      config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncToC/cancel-job";

  public static final String API_DELETE_ALL_JOB_DONE_TO_C =
      config_zone2.GPUHUBSYNC_API_DOMAIN + "/api/JobSyncToC/delete-all-job-done";

  /**
   * This is a role name string, not a URL.
   */
  public static final String GET_ROLE_FUNCTION_SYNC_TO_C = "FUNCTION_SYNC_TO_C_ROLE";


}
