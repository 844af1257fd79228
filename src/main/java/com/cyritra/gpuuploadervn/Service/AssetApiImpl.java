/*
 * Wraps the REST calls the client makes to its backend: renewing the login token, reading balance
 * and storage, writing transfer history, reporting the app version and transfer speeds, reading
 * settings, listing a remote folder, and creating, listing, cancelling and deleting sync jobs,
 * plus listing service packs and images. Every method builds its own Apache HttpClient, sends its
 * request, and maps the JSON reply into model objects, a string or a boolean, usually returning a
 * default value instead of throwing. State is shared through the user Preferences node named after
 * LoginController: getNewToken writes accessToken there, and most other calls read it and send it
 * as a Bearer token. The balance, storage and history calls react to HTTP 401 by fetching a new
 * token once and handing it to their matching re- method, which never renews a second time.
 */
package com.cyritra.gpuuploadervn.Service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyritra.gpuuploadervn.Helper.ZoneConfigHelper;
import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Login.LoginController;
import com.cyritra.gpuuploadervn.Model.Balance;
import com.cyritra.gpuuploadervn.Model.DetailFileExtensionHistory;
import com.cyritra.gpuuploadervn.Model.DetailFileHistory;
import com.cyritra.gpuuploadervn.Model.FileType;
import com.cyritra.gpuuploadervn.Model.Image;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Model.JobSyncDestinationObject;
import com.cyritra.gpuuploadervn.Model.JobSyncProgressObject;
import com.cyritra.gpuuploadervn.Model.JobSyncSourceObject;
import com.cyritra.gpuuploadervn.Model.JobSyncToCObject;
import com.cyritra.gpuuploadervn.Model.JobSyncZoneObject;
import com.cyritra.gpuuploadervn.Model.S3ObjectType;
import com.cyritra.gpuuploadervn.Model.ServicePackObject;
import com.cyritra.gpuuploadervn.Model.Storage;
import com.cyritra.gpuuploadervn.Utils.Utils;
import com.cyritra.gpuuploadervn.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetApiImpl {
    /**
     * Shared log4j logger for failure messages; most failures are also printed as stack traces and
     * then turned into a default return value (an empty object, an empty list, null or false)
     * instead of being thrown to the caller.
     */
    public static Logger logger = Logger.getLogger(AssetApiImpl.class.getName());

    /**
     * Logs in again with the stored credentials and returns a fresh access token, also saving it
     * under accessToken in the Preferences node that the other calls read. Returns null when the
     * network check fails, when three login attempts all report a non-zero result, or when a reply
     * cannot be parsed. After the third failed attempt it calls OkLogout on homeController if one
     * was given. An IOException from sending or reading is rethrown after the client is closed,
     * which the callers in this class turn into their default results.
     */
    public static String getNewToken(HomeController homeController) throws IOException{
        // The node is keyed by LoginController's class name, so these are the credentials and
        // token stored at login; a missing key reads as an empty string before it is decrypted.
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String encrytUsername = node.get("username","");
        String encrytPassword = node.get("password","");
        // Both values are stored encrypted; Utils.decrypt turns them back into the plain username
        // and password that go into the login body.
        String username = Utils.decrypt(encrytUsername);
        String password = Utils.decrypt(encrytPassword);
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {
            // An SSLContext built from a null KeyStore with no trust strategy uses the JVM's
            // default trusted certificates, and DefaultHostnameVerifier checks the server name
            // against its certificate; every method in this class repeats this exact setup.
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            e.printStackTrace();
        }
        // The endpoint URL is looked up through ZoneConfigHelper on each call, so it follows
        // whatever zone configuration is current when the token is renewed.
        HttpPost post = new HttpPost(ZoneConfigHelper.getApiGetNewToken());
        // The body is assembled by string concatenation; the password passes through
        // Utils.escapePassword first, and Utils.createTokenJWT is called only once here, so all
        // three attempts below send the same TokenValidate value.
        String jsonInput = "{" +
                "    \"appCode\": \"pirender\"," +
                "    \"international\": false," +
                "    \"username\": \"" + username + "\"," +
                "    \"password\": \"" + Utils.escapePassword(password) + "\"," +
                "    \"TokenValidate\": \"" + Utils.createTokenJWT() + "\"" +
                "}";
        // StringEntity keeps its content in memory and is repeatable, which is what lets the same
        // post object be executed again on each later attempt.
        StringEntity input = new StringEntity(jsonInput);
        post.setEntity(input);
        post.setHeader("Content-type", "application/json");
        try {
            // No request is sent when Utils.NetIsAvailable reports no connection; control then
            // skips to closing the client and returning null, without logging the user out.
            boolean isConnected = Utils.NetIsAvailable();
            if(isConnected){
                response = httpClient.execute(post);
                String jsonResultStr = EntityUtils.toString(response.getEntity());
                JSONObject jsonResult = new JSONObject(jsonResultStr);
                // A result of 0 means success; any other value counts as a failed login and
                // triggers a resend of the identical request, up to three sends in total.
                int result = jsonResult.getInt("result");
                if(result==0){
                    JSONObject data = jsonResult.getJSONObject("data");
                    String jsonAccessToken = data.getString("accessToken");
                    // Saving the token here is what lets every later call pick it up from
                    // Preferences without it being passed along.
                    node.put("accessToken",jsonAccessToken);
                    // The client is created and closed inside this method on each path, because no
                    // caller ever receives it.
                    httpClient.close();
                    return jsonAccessToken;
                }else{
                    System.out.println("LOGIN FAIL");
                    // Reading message uses getString, so a failure reply without a message field
                    // throws JSONException, which is caught below and ends the attempts with null,
                    // skipping the logout.
                    logger.error("Get new token fail: " + jsonResult.getString("message"));
                    logger.error("Reget new token 1: " + jsonResult.getString("message"));
                    // Second attempt: the same post, entity and headers are sent again unchanged.
                    response = httpClient.execute(post);
                    jsonResultStr = EntityUtils.toString(response.getEntity());
                    jsonResult = new JSONObject(jsonResultStr);
                    result = jsonResult.getInt("result");
                    if(result==0){
                        JSONObject data = jsonResult.getJSONObject("data");
                        String jsonAccessToken = data.getString("accessToken");
                        node.put("accessToken",jsonAccessToken);
                        httpClient.close();
                        return jsonAccessToken;
                    }else{
                        System.out.println("LOGIN FAIL");
                        logger.error("Reget new token fail: " + jsonResult.getString("message"));
                        logger.error("Reget new token 2: " + jsonResult.getString("message"));
                        // Third and last attempt; if it also fails, the user is logged out below.
                        response = httpClient.execute(post);
                        jsonResultStr = EntityUtils.toString(response.getEntity());
                        jsonResult = new JSONObject(jsonResultStr);
                        result = jsonResult.getInt("result");
                        if(result==0){
                            JSONObject data = jsonResult.getJSONObject("data");
                            String jsonAccessToken = data.getString("accessToken");
                            node.put("accessToken",jsonAccessToken);
                            httpClient.close();
                            return jsonAccessToken;
                        }else{
                            System.out.println("LOGIN FAIL");
                            logger.error("Reget new token fail: " + jsonResult.getString("message"));
                            logger.error("Reget new token 3: " + jsonResult.getString("message"));
                            // The logout happens only after three non-zero results; a null
                            // homeController skips it and the method just returns null.
                            if(homeController != null){
                                homeController.OkLogout();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            httpClient.close();
            throw e;
        }
        httpClient.close();
        return null;
    }

    /**
     * Fetches the balance pair using the stored token. Any failure yields a Balance from its
     * no-argument constructor, possibly partly filled; a 401 reply triggers one token renewal and
     * a retry through reGetBalance, whose result is returned as it is. The client is closed on
     * every path through this method.
     */
    public static Balance getBalance(HomeController homeController){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        Balance result = new Balance();

        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        // The URL comes from ZoneConfigHelper at call time, like the storage and history
        // endpoints, while the job endpoints further down are read straight from config.
        HttpGet httpGet = new HttpGet(ZoneConfigHelper.getApiGetBalance());
        httpGet.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpGet.setHeader("Content-type", "application/json");
        int status;
        try {
            response = httpClient.execute(httpGet);
            // The status is read before the body so an expired token can be told apart from a real
            // balance reply without consuming the entity.
            status  = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Get balance fail");
            HttpClientUtils.closeQuietly(httpClient);
            return result;
        }
        //need get newer access token
        if(status == 401){
            // This client is closed before renewing, because getNewToken and reGetBalance each
            // open their own.
            HttpClientUtils.closeQuietly(httpClient);
            try {
                String newToken = getNewToken(homeController);
                // The renewed token is passed straight to reGetBalance; an IOException thrown
                // during the renewal instead yields the empty result.
                return reGetBalance(newToken);
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
        }

        // Parsing runs in stages, each with its own catch that closes the client and returns the
        // result built so far: read the body, parse the envelope, read data as text, parse that
        // text as an object, then copy the two fields.
        String jsonBalance = null;
        JSONObject objectJSON = null;
        try {
            jsonBalance = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            HttpClientUtils.closeQuietly(httpClient);
            return result;
        }
        try {
            objectJSON = new JSONObject(jsonBalance);
        } catch (JSONException e) {
            e.printStackTrace();
            HttpClientUtils.closeQuietly(httpClient);
            return result;
        }
        String json;
        JSONObject data = null;
        try {
            // data is fetched as text and parsed a second time as an object, the same two-step
            // unwrap used by the storage and setting calls.
            json = objectJSON.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            HttpClientUtils.closeQuietly(httpClient);
            return result;
        }
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            HttpClientUtils.closeQuietly(httpClient);
            return result;
        }
        try {
            // Values arrive as double and are narrowed to float, so 1234.56789 is stored as about
            // 1234.5679; if extraBalance is missing, balance stays set and extraBalance keeps its
            // default.
            result.setBalance((float)data.getDouble("balance"));
            result.setExtraBalance((float)data.getDouble("extraBalance"));
        } catch (JSONException e) {
            e.printStackTrace();
            HttpClientUtils.closeQuietly(httpClient);
            return result;
        }
        try {
            httpClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Second balance request, made after a token renewal with the token given by the caller. There
     * is no status check: whatever body comes back goes through the same staged parsing as
     * getBalance, and any step that fails returns the Balance as built so far.
     */
    public static Balance reGetBalance(String accessToken){
        Balance result = new Balance();
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpGet httpGet = new HttpGet(ZoneConfigHelper.getApiGetBalance());
        httpGet.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpGet.setHeader("Content-type", "application/json");
        try {
            response = httpClient.execute(httpGet);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Get rebalance fail");
            return result;
        }
        String jsonBalance = null;
        JSONObject objectJSON = null;
        try {
            jsonBalance = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        try {
            objectJSON = new JSONObject(jsonBalance);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        String json;
        JSONObject data = null;
        try {
            json = objectJSON.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            result.setBalance((float)data.getDouble("balance"));
            result.setExtraBalance((float)data.getDouble("extraBalance"));
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            httpClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the user's storage quotas and user type with the stored token, filling a Storage from
     * maxStorageZ, usedStorageZ, maxStorageY, usedStorageY and typeUser. Failures return the
     * Storage as built so far; HTTP 401 leads to one token renewal and a call to
     * reGetInfoStorageZ, whose result is returned directly.
     */
    public static Storage getInfoStorageZ(HomeController homeController){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        Storage result = new Storage();

        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpGet httpGet = new HttpGet(ZoneConfigHelper.getApiGetStorage());
        httpGet.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpGet.setHeader("Content-type", "application/json");
        int status;
        try {
            // Sending and reading the status share one try, so a refused connection and a missing
            // status line both end in the empty Storage.
            response = httpClient.execute(httpGet);
            status  = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Get info storage fail");
            return result;
        }
        //need get newer access token
        if(status == 401){
            try {
                String newToken = getNewToken(homeController);
                return reGetInfoStorageZ(newToken);
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
        }

        String jsonStorage = null;
        JSONObject objectJSON = null;
        try {
            jsonStorage = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        try {
            objectJSON = new JSONObject(jsonStorage);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        String json;
        JSONObject data = null;
        try {
            json = objectJSON.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            // Fields are copied in this order, so if one is missing the earlier ones stay set and
            // the later ones keep their defaults; for example, without maxStorageY only the two Z
            // values are filled and typeUser stays unset.
            result.setMaxStorageZ(data.getLong("maxStorageZ"));
            result.setUsedStorageZ(data.getLong("usedStorageZ"));
            result.setMaxStorageY(data.getLong("maxStorageY"));
            result.setUsedStorageY(data.getLong("usedStorageY"));
            result.setTypeUser(data.getString("typeUser"));

        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            httpClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Storage request repeated with a token supplied by the caller after a renewal, without any
     * status check; parsing and field order match getInfoStorageZ, so a partial reply gives the
     * same partly filled Storage.
     */
    public static Storage reGetInfoStorageZ(String accessToken){
        Storage result = new Storage();
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpGet httpGet = new HttpGet(ZoneConfigHelper.getApiGetStorage());
        httpGet.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpGet.setHeader("Content-type", "application/json");
        try {
            response = httpClient.execute(httpGet);
        } catch (IOException e) {
            logger.error("Get re info storage fail");
            e.printStackTrace();
            return result;
        }
        String jsonStorage = null;
        JSONObject objectJSON = null;
        try {
            jsonStorage = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        try {
            objectJSON = new JSONObject(jsonStorage);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        String json;
        JSONObject data = null;
        try {
            json = objectJSON.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            result.setMaxStorageZ(data.getLong("maxStorageZ"));
            result.setUsedStorageZ(data.getLong("usedStorageZ"));
            result.setMaxStorageY(data.getLong("maxStorageY"));
            result.setUsedStorageY(data.getLong("usedStorageY"));
            result.setTypeUser(data.getString("typeUser"));
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            httpClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts one history entry for job id: the per-file and per-extension lists, the current path,
     * the action code, a derived status, the folder flag, the total size and a UTC creation time
     * in epoch milliseconds. Sending is retried up to ten times; HTTP 401 causes one token renewal
     * and a fresh send through reUpdateHistoryLog. Any other HTTP status counts as success, and
     * JsonProcessingException from serializing the lists is the only checked exception thrown to
     * the caller.
     */
    public static boolean updateHistoryLog(HomeController homeController,List<DetailFileHistory> lsContent,List<DetailFileExtensionHistory> lsExt, String CurrentPath,int Action,String id, boolean isFolder, long totalSize) throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();
        // Each list is serialized to a JSON array by Jackson and then quoted by JSONObject.quote,
        // so the server receives Content and Extension as JSON strings that hold an array, not as
        // nested arrays; an empty list, for example, is sent as the string "[]".
        String Content = JSONObject.quote(objectMapper.writeValueAsString(lsContent));
        String Extension = JSONObject.quote(objectMapper.writeValueAsString(lsExt));
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        // userId and username are stored encrypted and are decrypted here for the body, while the
        // token is sent exactly as stored.
        String encryUser = node.get("userId","");
        String idUser = Utils.decrypt(encryUser);
        String encryUsername = node.get("username","");
        String username = Utils.decrypt(encryUsername);


        // Formatting the current time in UTC and parsing it back with the same pattern drops the
        // milliseconds: a clock at 10:15:30.789 becomes 10:15:30.000, so the epoch value always
        // ends in 000. Both directions use UTC, so the value is not shifted by the local time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();

        Date date = null;
        try {
            date = sdf.parse(sdf.format(now));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeMilli = date.getTime();
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiUpdateHistory());
        httpPost.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "UTF-8");
        // Status starts at 2 and becomes 1 only for the UPLOAD and DOWNLOAD action codes from
        // config; every other action is recorded with 2.
        int status = 2;
        if(Action == config.UPLOAD || Action == config.DOWNLOAD){
            status =1;
        }
        // Content, Extension and CurrentPath are escaped by JSONObject.quote, while UserId,
        // UserName and JobId are placed between literal quotes as given; Action, Status, IsFolder,
        // Size and CreateAt are written as bare JSON numbers or booleans.
        String jsonInput = "{"
                +"\"UserId\": \""+ idUser + "\","
                +"\"UserName\": \""+ username + "\","
                +"\"Content\": "+ Content + ","
                +"\"Extension\": "+ Extension + ","
                +"\"CurrentPath\": "+JSONObject.quote(CurrentPath)+","
                +"\"Version\": \"" + config.VERSION + "\","
                +"\"Action\": "+Action+","
                +"\"Status\": "+status+","
                +"\"JobId\": \"" +id+ "\","
                +"\"IsFolder\": "+isFolder+","
                +"\"Size\": " +totalSize+","
                +"\"CreateAt\": "+timeMilli
                +"}";
        // The entity is encoded as UTF-8 explicitly instead of relying on the StringEntity default
        // charset, so non-ASCII path and file names keep their characters on the wire.
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setEntity(input);
        try {
            // Retry loop: each failed execute waits config.WAIT_RETRY and tries again; the tenth
            // consecutive failure is rethrown after its wait, so there are at most ten sends and
            // ten waits before giving up.
            int count = 0;
            while(true) {
                try{
                    response = httpClient.execute(httpPost);
                    break;
                }catch (Exception e){
                    try {
                        Thread.sleep(config.WAIT_RETRY);
                    } catch(Exception ie){
                        // If a wait is interrupted the flag is set again, which makes each later
                        // sleep in this loop throw immediately, so the remaining retries follow
                        // without any delay.
                        Thread.currentThread().interrupt();
                    }
                    // checks the number of tries
                    if(++count == 10) {
                        // Rethrowing the caught Exception compiles because the variable is
                        // effectively final and the compiler narrows it to what execute can throw,
                        // so an IOException reaches the outer catch, which logs it and returns
                        // false.
                        throw e;
                    }
                }
            }
            // status is reused to hold the HTTP code; the entry status was already written into
            // the entity above, so overwriting it here changes nothing that was sent.
            status  = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Update history fail");
            logger.error(e.getMessage());
            return false;
        }
        //need get newer access token
        if(status == 401){
            try {
                String newToken = getNewToken(homeController);
                // The renewed token goes to reUpdateHistoryLog, which rebuilds the whole body,
                // including a new CreateAt time, instead of resending this request.
                return reUpdateHistoryLog(newToken,lsContent,lsExt,CurrentPath,Action,id,isFolder,totalSize);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reaching this point means any non-401 reply, including server errors, is reported to the
        // caller as true.
        try {
            httpClient.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Repeats updateHistoryLog with a token supplied by the caller instead of the stored one. It
     * rereads and decrypts the user fields, serializes the lists again and takes a fresh
     * timestamp, then sends with the same ten-try loop. A second 401 returns false without another
     * renewal; any other reply returns true.
     */
    public static boolean reUpdateHistoryLog(String accessToken,List<DetailFileHistory> lsContent,List<DetailFileExtensionHistory> lsExt, String CurrentPath,int Action,String id, boolean isFolder, long totalSize) throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();
        String Content = JSONObject.quote(objectMapper.writeValueAsString(lsContent));
        String Extension = JSONObject.quote(objectMapper.writeValueAsString(lsExt));
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String encryUser = node.get("userId","");
        String idUser = Utils.decrypt(encryUser);
        String encryUsername = node.get("username","");
        String username = Utils.decrypt(encryUsername);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();

        Date date = null;
        try {
            date = sdf.parse(sdf.format(now));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeMilli = date.getTime();

        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiUpdateHistory());
        httpPost.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "UTF-8");
        int status = 2;
        if(Action == config.UPLOAD || Action == config.DOWNLOAD){
            status =1;
        }
        String jsonInput = "{"
                +"\"UserId\": \""+ idUser + "\","
                +"\"UserName\": \""+ username + "\","
                +"\"Content\": "+ Content + ","
                +"\"Extension\": "+ Extension + ","
                +"\"CurrentPath\": "+JSONObject.quote(CurrentPath)+","
                +"\"Version\": \"" + config.VERSION + "\","
                +"\"Action\": "+Action+","
                +"\"Status\": "+status+","
                +"\"JobId\": \"" +id+ "\","
                +"\"IsFolder\": "+isFolder+","
                +"\"Size\": " +totalSize+","
                +"\"CreateAt\": "+timeMilli
                +"}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setEntity(input);
        try {
            int count = 0;
            while(true) {
                try{
                    response = httpClient.execute(httpPost);
                    break;
                }catch (Exception e){
                    try {
                        Thread.sleep(config.WAIT_RETRY);
                    } catch(Exception ie){
                        Thread.currentThread().interrupt();
                    }
                    // checks the number of tries
                    if(++count == 10) {
                        throw e;
                    }
                }
            }
            status  = response.getStatusLine().getStatusCode();
            // A rejection of the freshly renewed token ends this attempt with false instead of
            // renewing again.
            if(status == 401){
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("ReUpdate history fail");
            logger.error(e.getMessage());
            return false;
        }
        try {
            httpClient.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Updates only the status of an existing history entry, matched by jobId, with the same
     * ten-try send loop and one-time token renewal on 401 as updateHistoryLog. The status
     * parameter is the value written into the body and is kept apart from statusCode, which holds
     * the HTTP reply code.
     */
    public static boolean updateHistoryStatusLog(HomeController homeController,String jobId,int status) throws JsonProcessingException {
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        String encryUser = node.get("userId","");
        String idUser = Utils.decrypt(encryUser);
        String encryUsername = node.get("username","");
        String username = Utils.decrypt(encryUsername);
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiUpdateStatusHistory());
        httpPost.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "UTF-8");

        // jobId is placed between literal quotes as given and status as a bare number; jobId abc
        // with status 3 gives {"Status": 3,"JobId": "abc"}.
        String jsonInput = "{"
                +"\"Status\": "+status+","
                +"\"JobId\": \"" +jobId+ "\""
                +"}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setEntity(input);
        int statusCode;
        try {
            int count = 0;
            while(true) {
                try{
                    response = httpClient.execute(httpPost);
                    break;
                }catch (Exception e){
                    try {
                        Thread.sleep(config.WAIT_RETRY);
                    } catch(Exception ie){
                        Thread.currentThread().interrupt();
                    }
                    // checks the number of tries
                    if(++count == 10) {
                        throw e;
                    }
                }
            }
            // statusCode is assigned only when a send succeeds, since the tenth failure leaves
            // through the catch before this line.
            statusCode  = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Update history fail");
            logger.error(e.getMessage());
            return false;
        }
        //need get newer access token
        if(statusCode == 401){
            try {
                String newToken = getNewToken(homeController);
                // The caller's original status argument, not the HTTP code, is passed on to the
                // retry.
                return reUpdateHistoryStatusLog(newToken,jobId,status);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            httpClient.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resends a status update with a token supplied by the caller after a renewal, using the same
     * ten-try loop; a second 401 or ten failed sends return false, and any other reply returns
     * true.
     */
    public static boolean reUpdateHistoryStatusLog(String accessToken,String jobId,int status) throws JsonProcessingException {
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String encryUser = node.get("userId","");
        String idUser = Utils.decrypt(encryUser);
        String encryUsername = node.get("username","");
        String username = Utils.decrypt(encryUsername);
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiUpdateStatusHistory());
        httpPost.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "UTF-8");

        String jsonInput = "{"
                +"\"Status\": "+status+","
                +"\"JobId\": \"" +jobId+ "\""
                +"}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setEntity(input);
        try {
            int count = 0;
            while(true) {
                try{
                    response = httpClient.execute(httpPost);
                    break;
                }catch (Exception e){
                    try {
                        Thread.sleep(config.WAIT_RETRY);
                    } catch(Exception ie){
                        Thread.currentThread().interrupt();
                    }
                    // checks the number of tries
                    if(++count == 10) {
                        throw e;
                    }
                }
            }
            // The status parameter is overwritten with the HTTP code only after the body was
            // built, so the value sent is still the caller's.
            status  = response.getStatusLine().getStatusCode();
            if(status == 401){
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("ReUpdate history fail");
            logger.error(e.getMessage());
            return false;
        }
        try {
            httpClient.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Updates the total size stored for the history entry matching jobId, with the same ten-try
     * send loop and one-time token renewal on 401 as the other history calls; any other HTTP
     * status returns true.
     */
    public static boolean updateHistorySizeLog(HomeController homeController,String jobId,long size) throws JsonProcessingException {
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        String encryUser = node.get("userId","");
        String idUser = Utils.decrypt(encryUser);
        String encryUsername = node.get("username","");
        String username = Utils.decrypt(encryUsername);
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiUpdateSizeHistory());
        httpPost.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "UTF-8");

        // Size is written as a bare long, so size 1048576 with jobId j1 gives {"Size":
        // 1048576,"JobId": "j1"}.
        String jsonInput = "{"
                +"\"Size\": "+size+","
                +"\"JobId\": \"" +jobId+ "\""
                +"}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setEntity(input);
        int status;
        try {
            int count = 0;
            while(true) {
                try{
                    response = httpClient.execute(httpPost);
                    break;
                }catch (Exception e){
                    try {
                        Thread.sleep(config.WAIT_RETRY);
                    } catch(Exception ie){
                        Thread.currentThread().interrupt();
                    }
                    // checks the number of tries
                    if(++count == 10) {
                        throw e;
                    }
                }
            }
            status  = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Update history fail");
            logger.error(e.getMessage());
            return false;
        }
        //need get newer access token
        if(status == 401){
            try {
                String newToken = getNewToken(homeController);
                // The same jobId and size are sent again through the re- method with the renewed
                // token.
                return reUpdateHistorySizeLog(newToken,jobId,size);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            httpClient.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Size update repeated with a token supplied by the caller; it returns false on another 401 or
     * after ten failed sends, and true otherwise.
     */
    public static boolean reUpdateHistorySizeLog(String accessToken,String jobId,long size) throws JsonProcessingException {
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String encryUser = node.get("userId","");
        String idUser = Utils.decrypt(encryUser);
        String encryUsername = node.get("username","");
        String username = Utils.decrypt(encryUsername);

        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiUpdateSizeHistory());
        httpPost.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "UTF-8");

        String jsonInput = "{"
                +"\"Size\": "+size+","
                +"\"JobId\": \"" +jobId+ "\""
                +"}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setEntity(input);
        try {
            int count = 0;
            while(true) {
                try{
                    response = httpClient.execute(httpPost);
                    break;
                }catch (Exception e){
                    try {
                        Thread.sleep(config.WAIT_RETRY);
                    } catch(Exception ie){
                        Thread.currentThread().interrupt();
                    }
                    // checks the number of tries
                    if(++count == 10) {
                        throw e;
                    }
                }
            }
            int status  = response.getStatusLine().getStatusCode();
            if(status == 401){
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("ReUpdate history fail");
            logger.error(e.getMessage());
            return false;
        }
        try {
            httpClient.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports config.VERSION for the logged-in account using the ten-try send loop. The reply
     * status is never read, so any response at all, 401 included, returns true, and there is no
     * token renewal; only ten failed sends or a failure to close return false.
     */
    public static boolean updateVersionApp() throws JsonProcessingException {
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiUpdateVersionApp());
        httpPost.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "UTF-8");

        String jsonInput = "{"
                +"\"Version\": \"" + config.VERSION + "\""
                +"}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setEntity(input);
        try {
            int count = 0;
            while(true) {
                try{
                    response = httpClient.execute(httpPost);
                    break;
                }catch (Exception e){
                    try {
                        Thread.sleep(config.WAIT_RETRY);
                    } catch(Exception ie){
                        Thread.currentThread().interrupt();
                    }
                    // checks the number of tries
                    if(++count == 10) {
                        throw e;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Update history fail");
            logger.error(e.getMessage());
            return false;
        }
        try {
            httpClient.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up the setting named by config.SETTING_URL_UPDATE at the setting endpoint and returns
     * its value, or null if sending, reading or any parsing step fails. No Authorization header is
     * sent, so this call works without a stored token; getSetting performs the same lookup for any
     * key.
     */
    public static String getUrlUpdateVersion(){
        String urlResult = null;
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiGetSetting());
        String jsonInput = "{" +
                "\"Key\": " + "\"" + config.SETTING_URL_UPDATE +"\"" +
                "}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setHeader("Accept-Encoding", "UTF-8");
        httpPost.setEntity(input);
        httpPost.setHeader("Content-type", "application/json");
        try {
            response = httpClient.execute(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Get info storage fail");
            return urlResult;
        }
        String jsonSetting = null;
        JSONObject objectJSON = null;
        try {
            jsonSetting = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            return urlResult;
        }
        try {
            objectJSON = new JSONObject(jsonSetting);
        } catch (JSONException e) {
            e.printStackTrace();
            return urlResult;
        }
        String json;
        JSONObject data = null;
        try {
            // As in the other setting reply, data is read as text and parsed again as an object
            // before value is taken from it.
            json = objectJSON.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return urlResult;
        }
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return urlResult;
        }
        try {
            // A missing value field leaves the result null, but the client is still closed before
            // returning.
            urlResult = data.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            httpClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urlResult;
    }

    /**
     * Reports measured upload and download speeds together with a fixed device description. It
     * sends once, with no retries and no token renewal, and returns false on 401 or a send error
     * and true for any other status.
     */
    public static boolean updateSpeed(float uploadSpeed, float downloadSpeed){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiUpdateSpeed());
        httpPost.setHeader("Authorization" ,"Bearer " +  accessToken);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept-Encoding", "UTF-8");
        String deviceInfor = "Device info";
        // Floats are concatenated with Java's default formatting, so 12.5f gives 12.5 and 1.0E7f
        // gives 1.0E7, which JSON also reads as a number in exponent form.
        String jsonInput = "{"
                +"\"UploadSpeed\": "+uploadSpeed+","
                +"\"DownloadSpeed\": " +downloadSpeed +","
                +"\"DeviceInformation\": \"" +deviceInfor+ "\""
                +"}";
        System.out.println(jsonInput);
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setEntity(input);

        try {
            response = httpClient.execute(httpPost);
            int status  = response.getStatusLine().getStatusCode();
            if(status == 401){
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Update speed fail");
            return false;
        }
        try {
            httpClient.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists the entries under path, folders first and then files, each group in the order the
     * server sent it. This is the only instance method here, so callers need an AssetApiImpl
     * object. A 401 reply, a body not starting with {, or an IO or JSON error returns whatever was
     * collected so far, which is an empty list unless an item failed partway through.
     */
    public List<IrenderS3Object> getSoftwareXDrive(String path){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        List<IrenderS3Object> result = new ArrayList<>();
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(ZoneConfigHelper.getApiGetSoftwareXDrive());
        post.setHeader("Authorization" ,"Bearer " +  accessToken);
        // Path is escaped by JSONObject.quote, so quotes and backslashes in it stay valid JSON; a
        // Windows-style path, for example, has each backslash doubled.
        String jsonInput = "{" +
                "\"Path\": " + JSONObject.quote(path) +
                "}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        post.setHeader("Accept-Encoding", "UTF-8");
        post.setEntity(input);
        post.setHeader("Content-type", "application/json");
        try {
            response = httpClient.execute(post);
            int status  = response.getStatusLine().getStatusCode();
            if(status == 401){
                return result;
            }

            String jsonDataStr  = EntityUtils.toString(response.getEntity());
            // Only a body that starts with { after trimming is parsed; anything else is logged
            // together with its status code and full body, and the empty list is returned.
            if (jsonDataStr != null && jsonDataStr.trim().startsWith("{")) {
                JSONObject objectJSON = new JSONObject(jsonDataStr);
                String json = objectJSON.getString("data");
                JSONObject data = new JSONObject(json);
                JSONArray itemArr;
                try {
                    // A reply without itemsArr is treated as an empty folder instead of an error.
                    itemArr = data.getJSONArray("itemsArr");
                } catch (JSONException e) {
                    itemArr = new JSONArray();
                }
                List<IrenderS3Object> lsObjs = new ArrayList<>();
                // folders first, then files
                for (int i = 0; i < itemArr.length(); i++) {
                    JSONObject item = itemArr.getJSONObject(i);
                    // Two passes over the same array produce the ordering: items [f1, d1, f2, d2]
                    // come out as d1, d2, f1, f2. isFolder is read with getBoolean, so an item
                    // without it throws and ends the listing.
                    if (item.getBoolean("isFolder")) {
                        IrenderS3Object itemObj = new IrenderS3Object();
                        itemObj.setName(item.getString("name"));
                        // Key is set to the bare name, not the full path; the path from the reply
                        // is kept in the url field instead.
                        itemObj.setKey(item.getString("name"));
                        itemObj.setSize(item.getLong("size"));
                        itemObj.setUrl(item.getString("path"));
                        String lastModifed = item.getString("lastModified");
                        // Only the first 19 characters, yyyy-MM-ddTHH:mm:ss, are kept, dropping
                        // fractional seconds and any zone suffix; the rest is parsed in the JVM's
                        // default time zone, and a parse failure only leaves lastModified unset
                        // for that item.
                        lastModifed = lastModifed.substring(0, 19);
                        DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            Date cdate = df2.parse(lastModifed);
                            itemObj.setLastModified(cdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        itemObj.setS3ObjectType(S3ObjectType.FOLDER);
                        FileType t = new FileType(item.getString("name"), true);
                        itemObj.setTypeImage(t);
                        result.add(itemObj);
                    }
                }
                // Second pass: the same field mapping, but marked S3ObjectType.FILE and given a
                // false folder flag for FileType.
                for (int i = 0; i < itemArr.length(); i++) {
                    JSONObject item = itemArr.getJSONObject(i);
                    if (!item.getBoolean("isFolder")) {
                        IrenderS3Object itemObj = new IrenderS3Object();
                        itemObj.setName(item.getString("name"));
                        itemObj.setKey(item.getString("name"));
                        itemObj.setSize(item.getLong("size"));
                        itemObj.setUrl(item.getString("path"));
                        String lastModifed = item.getString("lastModified");
                        lastModifed = lastModifed.substring(0, 19);
                        DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            Date cdate = df2.parse(lastModifed);
                            itemObj.setLastModified(cdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        itemObj.setS3ObjectType(S3ObjectType.FILE);
                        FileType t = new FileType(item.getString("name"), false);
                        itemObj.setTypeImage(t);
                        result.add(itemObj);
                    }
                }
                httpClient.close();
            } else {
                logger.error("getSoftwareXDrive: non-JSON response, statusCode=" + status + ", body=" + jsonDataStr);
                httpClient.close();
            }
        } catch (IOException | JSONException e) {
            logger.error("getSoftwareXDrive failed", e);
        }
        return result;
    }

    /**
     * Reads the sync jobs from config.API_GET_JOB_SYNC_ZONE and maps each one into a zone-job
     * object holding separate progress, source and destination parts. Here data is a JSON array
     * directly, not text to parse again. A 401 reply or any error returns the jobs parsed so far,
     * which is an empty list if it failed early.
     */
    public static List<JobSyncZoneObject> getJobSyncs(){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        List<JobSyncZoneObject> result = new ArrayList<>();
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        // The endpoint is read from config directly instead of from ZoneConfigHelper, unlike the
        // balance, storage and history calls above.
        HttpGet httpGet = new HttpGet(config.API_GET_JOB_SYNC_ZONE);
        httpGet.setHeader("Authorization" ,"Bearer " +  accessToken);

        try {
            response = httpClient.execute(httpGet);
            int status  = response.getStatusLine().getStatusCode();
            if(status == 401){
                return result;
            }

            String jsonReList  = EntityUtils.toString(response.getEntity());

            JSONObject objectJSON = new JSONObject(jsonReList);
            JSONArray itemArr = objectJSON.getJSONArray("data");
            for (int i=0;i<itemArr.length();i++){
                JSONObject item = itemArr.getJSONObject(i);
                JobSyncZoneObject itemObj = new JobSyncZoneObject();
                itemObj.setId(item.getInt("id"));
                itemObj.setUserId(item.getString("userId"));
                itemObj.setSrcZone(item.getInt("srcZone"));
                itemObj.setDesZone(item.getInt("desZone"));
                itemObj.setStatus(item.getInt("status"));
                // The item's status feeds both the job and its progress object, and setProgress is
                // called only after syncedFiles, totalFiles, status and srcIsFolder have been set.
                JobSyncProgressObject progressObject = new JobSyncProgressObject();
                progressObject.setSyncedFiles(item.getInt("syncedFiles"));
                progressObject.setTotalFiles(item.getInt("totalFiles"));
                progressObject.setStatus(item.getInt("status"));
                progressObject.setSrcIsFolder(item.getBoolean("srcIsFolder"));
                progressObject.setProgress();
                JobSyncSourceObject sourceObject = new JobSyncSourceObject();
                sourceObject.setFolder(item.getBoolean("srcIsFolder"));
                sourceObject.setSource(item.getString("source"));
                JobSyncDestinationObject destinationObject = new JobSyncDestinationObject();
                // The destination is always marked as a folder, whatever type the source is.
                destinationObject.setFolder(true);
                destinationObject.setDestination(item.getString("destination"));
                itemObj.setJobSyncProgressObject(progressObject);
                itemObj.setJobSyncSourceObject(sourceObject);
                itemObj.setJobSyncDestinationObject(destinationObject);
                result.add(itemObj);
            }
            httpClient.close();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes the sync job with the given id. It returns true only for HTTP 200, so 401 and every
     * other code give false without a token renewal; the client is closed on every path.
     */
    public static boolean deleteJob(int id){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(config.API_DELETE_JOB);
        post.setHeader("Authorization" ,"Bearer " +  accessToken);
        post.setHeader("Content-type", "application/json");
        // Id is written as a bare integer, so id 42 gives {    "Id":42}.
        String jsonInput = "{" +
                "    \"Id\":" + id + "" +
                "}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        post.setEntity(input);
        int status = 0;
        try {
            response = httpClient.execute(post);
            status = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("delete job failed");
            // closeQuietly ignores any error raised while closing, so this failure path still
            // returns false.
            HttpClientUtils.closeQuietly(httpClient);
            return false;

        }
        if(status == 200){
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }else{
            HttpClientUtils.closeQuietly(httpClient);
            return false;
        }
    }

    /**
     * Lists jobs from config.API_GET_JOB_SYNC_TO_C, copying id, machineId, stage, action, status,
     * jobData and createdAt as given; createdAt stays a string, not a parsed date. Handling of 401
     * replies and errors matches getJobSyncs, including returning the items parsed before a
     * failure.
     */
    public static List<JobSyncToCObject> getJobSyncsToC(){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        List<JobSyncToCObject> result = new ArrayList<>();
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpGet httpGet = new HttpGet(config.API_GET_JOB_SYNC_TO_C);
        httpGet.setHeader("Authorization" ,"Bearer " +  accessToken);

        try {
            response = httpClient.execute(httpGet);
            int status  = response.getStatusLine().getStatusCode();
            if(status == 401){
                return result;
            }

            String jsonReList  = EntityUtils.toString(response.getEntity());

            JSONObject objectJSON = new JSONObject(jsonReList);
            JSONArray itemArr = objectJSON.getJSONArray("data");
            for (int i=0;i<itemArr.length();i++){
                JSONObject item = itemArr.getJSONObject(i);
                JobSyncToCObject itemObj = new JobSyncToCObject();
                itemObj.setId(item.getInt("id"));
                itemObj.setMachineId(item.getInt("machineId"));
                itemObj.setStage(item.getInt("stage"));
                itemObj.setAction(item.getInt("action"));
                itemObj.setStatus(item.getInt("status"));
                // jobData is kept as raw text, in the same form insertJobSyncToC sends it.
                itemObj.setJobData(item.getString("jobData"));
                itemObj.setCreatedAt(item.getString("createdAt"));
                result.add(itemObj);
            }
            httpClient.close();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a POST to config.API_DELETE_ALL_JOB_DONE_TO_C with no body; it returns true only when
     * the reply is HTTP 200, and false on any other code or a send error.
     */
    public static boolean deleteAllJobDoneToC(){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        // No entity is attached, so the request carries an empty body and the account is
        // identified only by the Bearer token.
        HttpPost post = new HttpPost(config.API_DELETE_ALL_JOB_DONE_TO_C);
        post.setHeader("Authorization" ,"Bearer " +  accessToken);
        post.setHeader("Content-type", "application/json");
        int status = 0;
        try {
            response = httpClient.execute(post);
            status = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }
        if(status == 200){
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Deletes one job by id at config.API_DELETE_JOB_SYNC_TO_C, with the same {Id} body and the
     * same rule as deleteJob that only HTTP 200 counts as success.
     */
    public static boolean deleteJobSyncToC(int id){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(config.API_DELETE_JOB_SYNC_TO_C);
        post.setHeader("Authorization" ,"Bearer " +  accessToken);
        post.setHeader("Content-type", "application/json");
        String jsonInput = "{" +
                "    \"Id\":" + id + "" +
                "}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        post.setEntity(input);
        int status = 0;
        try {
            response = httpClient.execute(post);
            status = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }
        if(status == 200){
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Cancels one job by id; the request shape matches deleteJobSyncToC but it goes to
     * config.API_CANCEL_JOB_SYNC_TO_C, and only HTTP 200 returns true.
     */
    public static boolean cancelJobSyncToC(int id){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(config.API_CANCEL_JOB_SYNC_TO_C);
        post.setHeader("Authorization" ,"Bearer " +  accessToken);
        post.setHeader("Content-type", "application/json");
        String jsonInput = "{" +
                "    \"Id\":" + id + "" +
                "}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        post.setEntity(input);
        int status = 0;
        try {
            response = httpClient.execute(post);
            status = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }
        if(status == 200){
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Sends a POST with no body to config.API_DELETE_ALL_JOB_DONE; it returns true only for HTTP
     * 200 and logs a message when the send itself fails.
     */
    public static boolean deleteAllJobDone(){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(config.API_DELETE_ALL_JOB_DONE);
        post.setHeader("Authorization" ,"Bearer " +  accessToken);
        post.setHeader("Content-type", "application/json");
        int status = 0;
        try {
            response = httpClient.execute(post);
            status = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("delete all job done failed");
            return false;

        }
        if(status == 200){
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Creates a sync job from srcZone to desZone for one source path and destination, noting
     * whether the source is a folder; it returns true only for HTTP 200 and does not renew the
     * token on 401.
     */
    public static boolean insertJob(int srcZone,int desZone, String source, String destination, boolean srcIsFolder){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(config.API_INSERT_JOB);
        post.setHeader("Authorization" ,"Bearer " +  accessToken);
        post.setHeader("Content-type", "application/json");
        // Source and Destination are escaped by JSONObject.quote, while the zone numbers and
        // SrcIsFolder are written bare; zones 1 and 2 with a folder source give "SrcZone": 1,
        // "DesZone": 2 and "SrcIsFolder": true.
        String jsonInput = "{" +
                "    \"SrcZone\": " + srcZone + "," +
                "    \"DesZone\": "  + desZone+"," +
                "    \"Source\": " + JSONObject.quote(source) + "," +
                "    \"Destination\": "+ JSONObject.quote(destination) +"," +
                "    \"SrcIsFolder\": " + srcIsFolder+ "" +
                "}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        post.setEntity(input);
        int status = 0;
        try {
            response = httpClient.execute(post);
            status = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("insert job failed");
            return false;

        }
        if(status == 200){
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Fetches the service packs and keeps only id, name and description; here id is read as a
     * string, unlike the integer ids of jobs and images. A 401 reply or an error returns the packs
     * parsed so far.
     */
    public static List<ServicePackObject> getServicePack(){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        List<ServicePackObject> result = new ArrayList<>();
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpGet httpGet = new HttpGet(ZoneConfigHelper.getServicePack());
        httpGet.setHeader("Authorization" ,"Bearer " +  accessToken);

        try {
            response = httpClient.execute(httpGet);
            int status  = response.getStatusLine().getStatusCode();
            if(status == 401){
                return result;
            }

            String jsonReList  = EntityUtils.toString(response.getEntity());

            JSONObject objectJSON = new JSONObject(jsonReList);
            JSONArray itemArr = objectJSON.getJSONArray("data");
            for (int i=0;i<itemArr.length();i++){
                JSONObject item = itemArr.getJSONObject(i);
                ServicePackObject itemObj = new ServicePackObject();
                itemObj.setId(item.getString("id"));
                itemObj.setDescription(item.getString("description"));
                itemObj.setName(item.getString("name"));
                result.add(itemObj);
            }
            httpClient.close();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the value stored under key at the setting endpoint, or null if sending, reading or
     * any parsing step fails. No token is sent, and the key is placed between literal quotes as
     * given instead of going through JSONObject.quote.
     */
    public static String getSetting(String key){
        String result = null;
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiGetSetting());
        String jsonInput = "{" +
                "\"Key\": " + "\"" + key +"\"" +
                "}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        httpPost.setHeader("Accept-Encoding", "UTF-8");
        httpPost.setEntity(input);
        httpPost.setHeader("Content-type", "application/json");
        try {
            response = httpClient.execute(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        String jsonSetting = null;
        JSONObject objectJSON = null;
        try {
            jsonSetting = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        try {
            objectJSON = new JSONObject(jsonSetting);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        String json;
        JSONObject data = null;
        try {
            json = objectJSON.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        try {
            // The two-step unwrap matches getUrlUpdateVersion: data is parsed from text, then
            // value is read from it.
            result = data.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            httpClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists images from config.API_GET_LIST_IMAGE with their numeric id, name, pack, status,
     * haveCommand read as an int, and remaining and total sizes read as long. A 401 reply or an
     * error returns the images parsed so far.
     */
    public static List<Image> getListImage(){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        List<Image> result = new ArrayList<>();
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpGet httpGet = new HttpGet(config.API_GET_LIST_IMAGE);
        httpGet.setHeader("Authorization" ,"Bearer " +  accessToken);

        try {
            response = httpClient.execute(httpGet);
            int status  = response.getStatusLine().getStatusCode();
            if(status == 401){
                return result;
            }

            String jsonReList  = EntityUtils.toString(response.getEntity());

            JSONObject objectJSON = new JSONObject(jsonReList);
            JSONArray itemArr = objectJSON.getJSONArray("data");
            for (int i=0;i<itemArr.length();i++){
                JSONObject item = itemArr.getJSONObject(i);
                Image itemObj = new Image();
                itemObj.setId(item.getInt("id"));
                itemObj.setName(item.getString("name"));
                itemObj.setPack(item.getString("pack"));
                itemObj.setStatus(item.getInt("status"));
                itemObj.setHaveCommand(item.getInt("haveCommand"));
                // Sizes are read with getLong so values above the int range, about 2.1e9, are kept
                // intact.
                itemObj.setRemainSize(item.getLong("remainSize"));
                itemObj.setTotalSize(item.getLong("totalSize"));
                result.add(itemObj);
            }
            httpClient.close();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queues a job for the given machine at config.API_INSERT_JOB_SYNC_TO_C and returns true only
     * for HTTP 200. jobData goes through JSONObject.quote, so JSON text passed in arrives as an
     * escaped string value rather than as a nested object.
     */
    public static boolean insertJobSyncToC(int machineId, String jobData){
        Preferences node = Preferences.userRoot().node(LoginController.class.getName());
        String accessToken = node.get("accessToken","");
        CloseableHttpClient httpClient = null;
        HttpResponse response = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLContext(new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build())
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(config.API_INSERT_JOB_SYNC_TO_C);
        post.setHeader("Authorization" ,"Bearer " +  accessToken);
        post.setHeader("Content-type", "application/json");
        String jsonInput = "{" +
                "    \"MachineId\": " + machineId + "," +
                "    \"JobData\": " + JSONObject.quote(jobData) +
                "}";
        StringEntity input = new StringEntity(jsonInput, StandardCharsets.UTF_8);
        post.setEntity(input);
        int status = 0;
        try {
            response = httpClient.execute(post);
            status = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("insert job sync to C failed");
            return false;

        }
        if(status == 200){
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }else {
            return false;
        }
    }
}
