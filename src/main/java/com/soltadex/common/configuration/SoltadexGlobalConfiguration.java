package com.soltadex.common.configuration;

import android.content.Context;
import android.os.AsyncTask;

import com.smart.framework.SmartApplication;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexPagingProvider;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.WebCallListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's configuration from the server (tab menu, side menu, whether sign-in is required and
 * the settings), kept in the shared preferences: the tab and side menus as JSON text under
 * tabMenu and sideMenu, every other value under its own key (enableOffline as a boolean).
 */
public class SoltadexGlobalConfiguration {

    private Context mContext;

    public SoltadexGlobalConfiguration(Context context) {
        this.mContext = context;
    }

    /**
     * Asks the server on a background task, stores the answer and reports the code and message on
     * the UI thread.
     */
    public void loadGlobalConfiguration(final WebCallListener target) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                SoltadexWebService iw = new SoltadexWebService();
                iw.reset();
                iw.addWSParam("appName", "musicApp");
                iw.addWSParam("appView", "configuration");
                iw.addWSParam("appTask", "getGlobalConfiguration");
                iw.WSCall(null);
                return iw.getJsonObject();
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                SoltadexPagingProvider status = new SoltadexPagingProvider(mContext);
                if (status.validateResponse(response)) {
                    try {
                        SmartApplication application = SmartApplication.REF_SMART_APPLICATION;
                        application.writeSharedPreferences("isLoginRequired", response.getString("isLoginRequired"));
                        application.writeSharedPreferences("tabMenu", response.getJSONObject("tabMenu").toString());
                        application.writeSharedPreferences("sideMenu", response.getJSONArray("sideMenu").toString());
                        JSONObject settings = response.getJSONObject("settings");
                        Iterator<String> keys = settings.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.equals("enableOffline")) {
                                // its readers call getBoolean
                                application.readSharedPreferences().edit().putBoolean(key, settings.getBoolean(key)).apply();
                            } else {
                                application.writeSharedPreferences(key, settings.getString(key));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                target.onProgressUpdate(100);
                target.onCallComplete(status.getResponseCode(), status.getErrorMessage(), null, null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * From the stored configuration; true while none is stored.
     */
    public static boolean isLoginRequired() {
        return !SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("isLoginRequired", "1").equals("0");
    }

    /**
     * One row whose "menuitem" is the JSON array text of the tab menu; empty while none is stored.
     */
    public static ArrayList<HashMap<String, String>> getTabMenu(Context context) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        try {
            JSONObject tabMenu = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("tabMenu", ""));
            HashMap<String, String> row = new HashMap<>();
            row.put("menuitem", tabMenu.getJSONArray("menuitem").toString());
            rows.add(row);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * The side-menu entries, each row with caption and type; empty while none is stored.
     */
    public static ArrayList<HashMap<String, String>> getSideMenu(Context context) {
        try {
            return new SoltadexCaching(context).parseData(new JSONArray(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("sideMenu", "")));
        } catch (Throwable e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
