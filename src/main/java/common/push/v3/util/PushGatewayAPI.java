/*
 * Talks to a push gateway over HTTP. register posts the package, push token and optional locale,
 * time zone and referrer to register.php, and sendBlock posts a message id to block.php together
 * with the token saved in preferences. Both build a JSON body, resolve the base URL through
 * getApiPrefix, and send it through sendRequest, which POSTs it with the timeout from preferences.
 * sendRequest then parses the reply's "meta" object into a Result. The base URL comes from the
 * PushNotification setting first, then a string resource, then a host derived from the package
 * name.
 */
package common.push.v3.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import common.push.PushNotification;
import common.push.v3.Consts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PushGatewayAPI
{
    private static final String TAG = PushGatewayAPI.class.getSimpleName();
    
    /**
     * Input to register. Empty idfa and referrer, and null locale or time zone, are left out of
     * the request body.
     */
    public static class RegisterParam
    {
        public String packageId;
        public String registrationId;
        public String idfa;
        public Locale locale;
        public TimeZone tz;
        public String referrer;
    }
    
    /**
     * Never returns null. Any exception, including a missing prefix, yields a Result with status
     * 400, the exception's message and the exception itself; otherwise the status comes from the
     * server reply.
     */
    public static Result register(Context context, RegisterParam param)
    {
        SharedPreferences prefs = PushNotification.getPreferences(context);
        int timeout = prefs.getInt(Consts.PREF_KEY_TIMEOUT, Consts.TIMEOUT_MS);
        
        Result result = null;
        
        try
        {
            String prefix = getApiPrefix(context);
            if (TextUtils.isEmpty(prefix))
            {
                throw new IllegalStateException("empty api prefix");
            }
            
            JSONObject data = new JSONObject();
            data.put("package_id", param.packageId);
            data.put("gcm_token", param.registrationId);
            if (!TextUtils.isEmpty(param.idfa))
            {
                data.put("idfa", param.idfa);
            }
            if (param.locale != null)
            {
                data.put("locale", param.locale.toString());
            }
            if (param.tz != null)
            {
                data.put("tz", param.tz.getID());
                // Offset in seconds at the current instant, so daylight saving is included: a zone
                // at +9 hours gives 32400000 ms, sent as 32400.
                data.put("tz_offset", param.tz.getOffset(System.currentTimeMillis()) / 1000);
            }
            if (!TextUtils.isEmpty(param.referrer))
            {
                data.put("referrer", param.referrer);
            }
            
            String url = prefix + "/register.php";
            result = sendRequest(url, data.toString(), timeout);
            // optString yields an empty string when the reply has no top-level "token".
            result.token = result.responseJSON.optString("token");
        }
        catch (Exception e)
        {
            result = new Result();
            result.statusCode = 400;
            result.message = e.getMessage();
            result.exception = e;
        }
        
        return result;
    }
    
    /**
     * Silently returns when there is no API prefix or no saved token. Network and JSON errors are
     * swallowed, and the reply is discarded.
     */
    public static void sendBlock(Context context, String messageId)
    {
        SharedPreferences prefs = PushNotification.getPreferences(context);
        String pushApiToken = prefs.getString(Consts.PREF_KEY_PUSH_API_TOKEN, null);
        int timeout = prefs.getInt(Consts.PREF_KEY_TIMEOUT, Consts.TIMEOUT_MS);
        
        String prefix = getApiPrefix(context);
        if (TextUtils.isEmpty(prefix))
        {
            return;
        }
        
        if (TextUtils.isEmpty(pushApiToken))
        {
            return;
        }
        
        try
        {
            JSONObject json = new JSONObject();
            json.put("package_id", context.getPackageName());
            json.put("token", pushApiToken);
            json.put("message_id", messageId);
            
            String url = prefix + "/block.php";
            String postBody = json.toString();
            
            sendRequest(url, postBody, timeout);
        }
        catch (IOException | JSONException e)
        {
        }
    }
    
    /**
     * Blocking network I/O on the calling thread. Connection failures and HTTP error replies
     * surface as IOException, because getInputStream throws for them, and a body that is not JSON
     * surfaces as JSONException.
     */
    private static Result sendRequest(String url, String postBody, int timeout)
        throws IOException, JSONException
    {
        // Disable HTTP Keep-Alive before Android 2.2.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
        {
            // This system property applies to the whole process, not only to this connection.
            System.setProperty("http.keepAlive", "false");
        }
        
        URL u = new URL(url);
        HttpURLConnection conn = null;
        Result apiResult = null;
        
        try
        {
            conn = (HttpURLConnection)u.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply's body is read like any other.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            
            // Encodes with the platform default charset, which on Android is UTF-8.
            Writer writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            writer.write(postBody);
            writer.close();
            writer = null;
            // The connection is already open once the output stream has been obtained, so this
            // call has no further effect.
            conn.connect();
            
            Reader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            int read = 0;
            char[] buf = new char[1024];
            StringBuffer sb = new StringBuffer();
            // read returns -1 at end of stream, which ends the loop.
            while ((read = reader.read(buf)) > 0)
            {
                sb.append(buf, 0, read);
            }
            buf = null;
            reader.close();
            reader = null;
            
            conn.disconnect();
            // Clearing the reference stops the finally block from disconnecting a second time; on
            // exception paths that block still disconnects.
            conn = null;
            
            apiResult = new Result();
            JSONObject result = new JSONObject(sb.toString());
            JSONObject meta = result.optJSONObject("meta");
            // The status comes from the body's meta.status, not from the HTTP response code.
            // optInt gives 0 when it is absent.
            apiResult.statusCode = meta.optInt("status");
            apiResult.message = meta.optString("msg");
            apiResult.responseBody = sb.toString();
            apiResult.responseJSON = result;
            
            return apiResult;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
    
    public static class Result
    {
        public int statusCode;
        public String message;
        public String responseBody;
        public JSONObject responseJSON;
        public String token;
        public Exception exception;
        
        public static final int STATUS_OK = 200;
        
        /**
         * Only exactly 200 counts as OK. The 400 that register sets on failure and the 0 from a
         * reply without a status both fail.
         */
        public boolean isStatusOk()
        {
            if (statusCode == STATUS_OK)
            {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Tries three sources in order, moving to the next only when the current one is empty: the
     * PushNotification setting, a string resource, then a host derived from the package name.
     */
    public static String getApiPrefix(Context context)
    {
        String prefix = PushNotification.getApiPrefix(context);
        
        if (TextUtils.isEmpty(prefix))
        {
            // リソースより取得
            int resId =
                    context.getResources().getIdentifier(Consts.RES_STRING_PUSH__API_PREFIX,
                            "string", context.getPackageName());
            if (resId > 0)
            {
                prefix = context.getString(resId);
            }
        }
        
        if (TextUtils.isEmpty(prefix))
        {
            // パッケージ名より生成
            prefix = getDefaultApiPrefix(context);
        }
        
        return prefix;
    }
    
    public static String getDefaultApiPrefix(Context context)
    {
        // パッケージ名の先頭2要素を逆順に並べてホスト名とする
        String[] packageParts = TextUtils.split(context.getPackageName(), "\\.");
        String[] hostParts = new String[2];
        for (int i = 0; i < hostParts.length; i++)
        {
            int pos = hostParts.length - (i + 1);
            if (pos < 0)
                return null;
            hostParts[pos] = packageParts[i];
        }
        
        return "https://" + TextUtils.join(".", hostParts);
    }
}
