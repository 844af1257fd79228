/*
 * Static helpers for connectivity, machine info, tokens, encryption, updates and path text. Tokens
 * are HS256 and timed by the server's clock when it answers. Text is encrypted with AES under a
 * key derived from config.KEY_DECODE. The update flow calls GetLastestVersion to fetch the update
 * file into the temp folder, then HaveNewVersion to read it, and DownloadFileUpdate fetches each
 * listed file and checks its MD5. Most failures are logged and turned into false or '' instead of
 * being thrown; HaveNewVersion and ConvertJsonStringtoObject are the exceptions and throw
 * IOException.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.cyritra.gpuuploadervn.Helper.ZoneConfigHelper;
import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Model.JsonUpdate;
import com.cyritra.gpuuploadervn.Model.ObjNewVersion;
import com.cyritra.gpuuploadervn.Service.AssetApiImpl;
import com.cyritra.gpuuploadervn.config;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Helpers shared by the windows: network check, session encryption, tokens, update files, sizes
 * and remote path text.
 */
public class Utils {
    static Logger logger = Logger.getLogger(Utils.class.getName());
    /**
     * Shared by getTime and createTokenJWT. The server's 'data' value must match this layout, or
     * the token falls back to local time.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * True when the check URL gives any HTTP answer.
     */
    public static boolean NetIsAvailable() {
        try {
            // The system property app.check.internet, when set, replaces config.IP_CHECK_INTERNET.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("app.check.internet", config.IP_CHECK_INTERNET)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any status counts, even an error page; only a failed connection or a 5 s timeout
            // gives false.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Escapes the text for use inside a JSON string literal.
     */
    public static String escapePassword(String s) {
        // quote wraps the text in double quotes and escapes it, so dropping the first and last
        // character keeps only the escaped body: input a"b becomes a\"b.
        String quoted = JSONObject.quote(s);
        return quoted.substring(1, quoted.length() - 1);
    }

    public static String getInfoPC() {
        JSONObject info = new JSONObject();
        info.put("OS", System.getProperty("os.name"));
        info.put("OSVersion", System.getProperty("os.version"));
        String hostName;
        // The host name lookup can fail, for example without a network; an empty name is sent
        // then.
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            hostName = "";
        }
        info.put("HostName", hostName);
        info.put("UserName", System.getProperty("user.name"));
        return info.toString();
    }

    /**
     * The local clock in UTC, which the server compares with its own.
     */
    public static String getTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * HS256 token valid for five minutes from the server's time, or the local time when the server
     * does not answer.
     */
    public static String createTokenJWT() {
        Date issuedAt = new Date();
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(new HttpGet(ZoneConfigHelper.getApiGetTime()))) {
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The server's 'data' value is parsed as UTC in TIME_FORMAT; any failure, from the
            // request to the parse, leaves issuedAt at the local time.
            issuedAt = sdf.parse(new JSONObject(EntityUtils.toString(response.getEntity())).getString("data"));
        } catch (Exception e) {
            logger.error("Get server time fail: " + e.getMessage());
        }
        return JWT.create()
                .withIssuedAt(issuedAt)
                .withExpiresAt(new Date(issuedAt.getTime() + 5 * 60 * 1000))
                .sign(Algorithm.HMAC256(config.KEY_DECODE));
    }

    private static SecretKeySpec secretKey() throws Exception {
        // SHA-256 of the key text gives 32 bytes, so the cipher always gets a 256-bit AES key
        // whatever the length of the text.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(config.KEY_DECODE.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    public static String encrypt(String s) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            // The result is the Base64 of the cipher text; any failure returns '', as decrypt
            // does.
            return Base64.getEncoder().encodeToString(cipher.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            logger.error("Encrypt fail: " + e.getMessage());
            return "";
        }
    }

    public static String decrypt(String s) {
        // Null and '' give '' without touching the cipher; bad Base64, a wrong key or broken
        // padding also end as ''.
        if (s == null || s.isEmpty()) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey());
            return new String(cipher.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.error("Decrypt fail: " + e.getMessage());
            return "";
        }
    }

    public static void goToWeb(String url) {
        logger.info("Open web: " + url);
        try {
            // Uses Desktop browsing when HomeController.isWindowAndMac() is true; otherwise it
            // starts xdg-open and does not wait for it to exit.
            if (HomeController.isWindowAndMac()) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                new ProcessBuilder("xdg-open", url).start();
            }
        } catch (Exception e) {
            logger.error("Open web fail: " + e.getMessage());
        }
    }

    public static void GetLastestVersion() {
        // Makes sure the temp folder exists, then fetches the update file into it. The download
        // result is dropped, so a failed fetch shows up only when HaveNewVersion throws
        // IOException on reading the file.
        CreateTempDirectory();
        DownloadFile(AssetApiImpl.getUrlUpdateVersion() + "/" + config.UPDATE_FILE_NAME,
                Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR, config.UPDATE_FILE_NAME).toString());
    }

    public static ObjNewVersion HaveNewVersion() throws IOException {
        ObjNewVersion result = new ObjNewVersion();
        File file = Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR, config.UPDATE_FILE_NAME).toFile();
        JsonUpdate jsonUpdate = ConvertJsonStringtoObject(FileUtils.readFileToString(file, "utf-8"));
        // Reports a new version only when the remote VersionCode is strictly greater than
        // config.VERSION_CODE; ForceUpdate is copied as is.
        result.setHaveNewVersion(jsonUpdate.getVersionCode() > config.VERSION_CODE);
        result.setForceUpdate(jsonUpdate.getForceUpdate());
        return result;
    }

    public static JsonUpdate ConvertJsonStringtoObject(String json) throws IOException {
        // Case-insensitive matching lets keys such as 'version' fill the capitalised fields, and
        // unknown keys are skipped. A new mapper is built on each call.
        return JsonMapper.builder()
                .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .build()
                .readValue(json, JsonUpdate.class);
    }

    public static String CalculateMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[config.BUFFER];
            int read;
            // Reads in config.BUFFER-sized chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                // Two lowercase hex digits per byte, 32 characters in all; any error returns ''.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            logger.error("MD5 fail: " + e.getMessage());
            return "";
        }
    }

    public static void CreateTempDirectory() {
        // Creates the missing parent folders too, and does nothing when the folder already exists.
        Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR).toFile().mkdirs();
    }

    public static void CreateTempDirectoryBk() {
        Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR_BK).toFile().mkdirs();
    }

    public static boolean DownloadFile(String url, String path) {
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            // Only status 200 counts; any other status returns false before anything is written,
            // so an existing target file is left as it was.
            if (response.getStatusLine().getStatusCode() != 200) {
                logger.error("Download " + url + " fail: " + response.getStatusLine());
                return false;
            }
            // copyInputStreamToFile creates the missing parent folders and replaces an existing
            // file.
            FileUtils.copyInputStreamToFile(response.getEntity().getContent(), new File(path));
            return true;
        } catch (IOException e) {
            logger.error("Download " + url + " fail: " + e.getMessage());
            return false;
        }
    }

    public static boolean DownloadFileUpdate(String url, String path, String md5) {
        // The hash is computed only after a successful download and compared ignoring case. A file
        // with the wrong hash stays on disk while the call returns false.
        return DownloadFile(url, path) && CalculateMD5(path).equalsIgnoreCase(md5);
    }

    public static String formatSize(long size) {
        // Values below 1024 are shown in whole bytes, including 0 and negative values.
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB", "PB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit reaches PB. unit starts at -1,
        // so the first division lands on KB: 1536 gives 1.5 KB, and 5368709120 takes three
        // divisions and gives 5 GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // '0.#' keeps at most one decimal and drops '.0', so 2048 bytes shows as '2 KB'.
        return new java.text.DecimalFormat("0.#").format(value) + " " + units[unit];
    }

    public static String formatUrl(String p) {
        return p.replace("\\", "/");
    }

    /**
     * The path with the separators of this system, for the file manager.
     */
    public static String formatUrl2(String p) {
        return File.separatorChar == '\\' ? p.replace("/", "\\") : formatUrl(p);
    }

    /**
     * Quotes a path that holds a space, so that explorer takes it as one argument.
     */
    public static String changeSoec(String p) {
        return p.contains(" ") ? "\"" + p + "\"" : p;
    }

    public static String TrimPath(String p) {
        // Strips every leading and trailing slash but keeps the inner ones: '//a/b/' gives 'a/b'.
        return p.replaceAll("^/+", "").replaceAll("/+$", "");
    }

    public static String UnTrimPath(String p) {
        String trimmed = TrimPath(p);
        // 'a/b' gives 'a/b/'; an empty or all-slash path gives '' rather than '/', which
        // listObjects lists as the starting folder.
        return trimmed.isEmpty() ? "" : trimmed + "/";
    }

    public static String getEndPath(String root, String p) {
        // Joins with exactly one slash at the seam: 'x/' and '/y' give 'x/y'.
        return root.replaceAll("/+$", "") + "/" + p.replaceAll("^/+", "");
    }
}
