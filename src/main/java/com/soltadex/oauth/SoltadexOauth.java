/*
 * Sends the server's user tasks, sign-in and feedback, through one shared path. Each public method
 * builds a taskData JSON object and hands it to call. call posts it on a pool thread and reports
 * back on the main thread. The singleton keeps only the application context of its latest
 * getInstance caller, which is used when the reply is checked. A valid reply with userData is
 * stored in shared preferences and parsed into rows. Otherwise the listener gets null rows with
 * the response code and message.
 */
package com.soltadex.oauth;

import android.content.Context;
import android.os.AsyncTask;

import com.smart.framework.SmartApplication;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexPagingProvider;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.WebCallListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sign-in and feedback (appView user) through the music server. The session cookie of a
 * successful sign-in is kept by SoltadexWebService for every later call.
 */
public class SoltadexOauth {

    private static SoltadexOauth instance;
    private Context mContext;

    public static SoltadexOauth getInstance(Context context) {
        if (instance == null) {
            instance = new SoltadexOauth();
        }
        // Each call replaces the context, so a call still running checks its reply with the latest
        // caller's context; the application context outlives any activity.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Signs in with the login parameters (JSON text of username and password). On 200 the user's
     * data is stored as LOGGED_IN_USER_DATA and handed to the listener as one row.
     */
    public void autoLogin(String loginParams, WebCallListener target) {
        // If loginParams is not valid JSON, the exception is printed and this empty object is sent
        // as taskData.
        JSONObject taskData = new JSONObject();
        try {
            taskData = new JSONObject(loginParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        call("login", taskData, target);
    }

    public void saveFeedback(String feedback, WebCallListener target) {
        JSONObject taskData = new JSONObject();
        try {
            taskData.put("feedback", feedback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        call("saveFeedback", taskData, target);
    }

    private void call(final String appTask, final JSONObject taskData, final WebCallListener target) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // A fresh web service per call keeps the parameters of two calls running at once
                // apart.
                SoltadexWebService iw = new SoltadexWebService();
                iw.reset();
                iw.addWSParam("appName", "musicApp");
                iw.addWSParam("appView", "user");
                iw.addWSParam("appTask", appTask);
                iw.addWSParam("taskData", taskData);
                // No progress listener is given, so the target sees progress only once, as 100,
                // when the reply is handled.
                iw.WSCall(null);
                return iw.getJsonObject();
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                SoltadexPagingProvider status = new SoltadexPagingProvider(mContext);
                ArrayList<HashMap<String, String>> data = null;
                // Rows are built only when validateResponse passes and the reply holds userData;
                // any other reply leaves data null.
                if (status.validateResponse(response) && response.has("userData")) {
                    try {
                        JSONObject userData = response.getJSONObject("userData");
                        // Written before parsing, so the user data stays stored even if parseData
                        // throws.
                        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("LOGGED_IN_USER_DATA", userData.toString());
                        data = new SoltadexCaching(mContext).parseData(userData);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every reply, failures included; the code and message come from the same
                // status object that checked the reply.
                target.onProgressUpdate(100);
                target.onCallComplete(status.getResponseCode(), status.getErrorMessage(), data, null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
