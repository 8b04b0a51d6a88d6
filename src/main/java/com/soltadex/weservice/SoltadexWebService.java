package com.soltadex.weservice;

import android.util.Log;

import com.soltadex.common.configuration.SoltadexApplicationConfiguration;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the music server: the parameters are posted as a JSON object to
 * <server_url>api and the reply is parsed into one JSONObject. The session cookie set at sign-in
 * is kept by a process-wide CookieManager and sent back on every later call.
 */
public class SoltadexWebService {

    static {
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    private JSONObject wsParams = new JSONObject();
    private JSONObject wsParamsPart2 = new JSONObject();
    private JSONObject jsonObject;

    /**
     * Clears the parameters, the second parameter set and the last reply.
     */
    public void reset() {
        wsParams = new JSONObject();
        wsParamsPart2 = new JSONObject();
        jsonObject = null;
    }

    public void addWSParam(String key, Object value) {
        try {
            wsParams.put(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A second set of parameters, sent beside the first under the key part2.
     */
    public void addWSParamPart2(String key, Object value) {
        try {
            wsParamsPart2.put(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public JSONObject getWSParameter() {
        return wsParams;
    }

    /**
     * The reply of the last WSCall, the same object on every call; null when the server could not
     * be reached or did not answer JSON.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Posts the parameters and waits for the reply; progress is the share of the reply read.
     */
    public void WSCall(ProgressListener listener) {
        jsonObject = null;
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject(wsParams.toString());
            if (wsParamsPart2.length() > 0) {
                body.put("part2", wsParamsPart2);
            }
            connection = (HttpURLConnection) new URL(SoltadexApplicationConfiguration.getServerUrl() + "api").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            long read = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
                read += n;
                if (listener != null && length > 0) {
                    listener.transferred(read * 100 / length);
                }
            }
            in.close();
            jsonObject = new JSONObject(reply.toString("UTF-8"));
        } catch (Throwable e) {
            Log.e("SoltadexWebService", "call failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
