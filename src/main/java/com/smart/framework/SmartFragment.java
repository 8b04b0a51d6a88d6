/*
 * Abstract base fragment that builds its root view and then hands it to subclass hooks for setup,
 * plus shared helpers for keyboards, dialogs, screen metrics, permissions, searches, reward coins
 * and song downloads. onCreateView picks the root view, creates the music data provider, and then
 * runs initComponents, prepareViews and setActionListeners in that order on the same view. Search
 * results come back through a wrapping listener that caches the last successful list in the data
 * field. saveRewardCoins sends the coin count to the web service on a background thread, then
 * writes it into the cached user JSON in shared preferences on the main thread.
 */
package com.smart.framework;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.apps.playmusaic.JomEarnRewardActivity;
import com.apps.playmusaic.MusicPlayerDownloadService;
import com.apps.playmusaic.R;
import com.soltadex.common.classes.SoltadexAdManager;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.ProgressListener;
import com.soltadex.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SmartFragment extends Fragment implements SmartFragmentHandler {

    /**
     * Assigned only in onCreateView, so getFragmentView returns null until the view has been
     * created.
     */
    private View fragmentView;
    private Handler mHandler;
    /**
     * Rebuilt from the LOGGED_IN_USER_DATA preference each time saveRewardCoins finishes.
     */
    private JSONObject userObj;
    public View getFragmentView() {
        return fragmentView;
    }
    /**
     * Created in onCreateView, so getSearchResultAccordingToType must only be called after the
     * view exists.
     */
    private JomMusicDataProvider musicDataProvider;
    /**
     * Storage permission results come back to onRequestPermissionsResult with this code, 601, so
     * the caller can tell them apart.
     */
    public final int PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 601;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        musicDataProvider = new JomMusicDataProvider(getActivity());
        // A non-null custom view wins, then a non-zero layout id, and otherwise an empty
        // LinearLayout. setLayoutView is called a second time to store the view, so it should
        // return the same view on both calls.
        if (setLayoutView() != null)
            fragmentView = setLayoutView();
        else if (setLayoutId() != 0)
            fragmentView = inflater.inflate(setLayoutId(), container, false);
        else
            fragmentView = new LinearLayout(getActivity());

        // Listeners are attached last, after components are found and views prepared.
        initComponents(getFragmentView());
        prepareViews(getFragmentView());
        setActionListeners(getFragmentView());
        return getFragmentView();
    }

    public void setOnLoadAdvertisement() {
        // Ads load only when removeAdds is stored as exactly "0"; a missing key reads as "" and
        // shows nothing. Showing them also records SP_IS_INITIAL_LAUNCH as "1".
        if (SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("removeAdds", "") != null && SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("removeAdds", "").equals("0")) {
            SoltadexAdManager.getInstance().getOnLoadAdvertisement(getActivity());
            SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("SP_IS_INITIAL_LAUNCH", "1");
        }
    }

    public void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null and the exception is caught and
            // logged, so nothing happens.
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // This toggles the keyboard, so calling it while the keyboard is already shown can
            // hide it.
            inputMethodManager.toggleSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects a JSON array whose elements are strings, each holding a JSON object with string
     * values. For example, ["{\"id\":\"7\"}"] gives one map {id=7}.
     */
    public ArrayList<HashMap<String, String>> convertStringtoArraylistHashashmap(String collectionString) {

        ArrayList<HashMap<String, String>> collection = new ArrayList<HashMap<String, String>>();

        try {
            JSONArray jsonarr = new JSONArray(collectionString);
            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject json = new JSONObject((String) jsonarr.get(i));
                Iterator<?> keys = json.keys();
                HashMap<String, String> item = new HashMap<String, String>();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    item.put(key, (String) json.get(key));
                }
                collection.add(item);
            }
        } catch (JSONException e) {
            // On a parse error the list holds only the items added before the failure.
            Log.e("TAG", "while parsing", e);
        }

        return collection;
    }

    // last successful search result
    ArrayList<HashMap<String, String>> data = null;
    // fetches search results of the given type and passes them on to target
    public void getSearchResultAccordingToType(
            final String searchType, final String txtToSearch,
            final String genreId, final WebCallListener target) {
        musicDataProvider.submitSearchAccordingToType(searchType, txtToSearch,
                genreId, new WebCallListener() {

                    @Override
                    public void onProgressUpdate(int progressCount) {
                    }

                    @Override
                    public void onCallComplete(int responseCode, String message,
                                               ArrayList<HashMap<String, String>> results, Object extra) {
                        // Only a 200 response updates the cache and is forwarded as 200. Every
                        // other code reaches the target as 204 with the same message and results.
                        // Progress updates are dropped.
                        if (responseCode == 200) {

                            data = results;
                            target.onCallComplete(200, message, results, extra);
                        } else {
                            target.onCallComplete(204, message, results, extra);
                        }
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as data survive a
        // rotation.
        setRetainInstance(true);
    }

    public void addFragment(int layoutID, Fragment shownFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Uses the child fragment manager, so layoutID must be a container inside this fragment's
        // own view. It replaces whatever fragment is already there.
        fragmentTransaction.replace(layoutID, shownFragment);
        fragmentTransaction.commit();
    }

    public int getDeviceWidth() {
        // Returns raw pixels of the default display, not density-independent units.
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getDeviceHeight() {
        return getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    public int convertSizeToDeviceDependent(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts dp to pixels with integer arithmetic. At 480 dpi, size 10 gives 480*10/160 =
        // 30. Fractions truncate, so at 240 dpi size 1 gives 1 rather than 1.5.
        size = metrics.densityDpi * size / 160;

        return size;

    }


    /**
     * Offers to earn coins. Later closes the dialog; Now opens JomEarnRewardActivity without
     * dismissing it.
     */
    public void showRewardDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reward_coins_dialog);
        SoltadexButton btnEarnLater = (SoltadexButton) dialog.findViewById(R.id.btnEarnLater);
        SoltadexButton btnEarnNow = (SoltadexButton) dialog.findViewById(R.id.btnEarnNow);

        btnEarnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnEarnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), JomEarnRewardActivity.class));
            }
        });

        dialog.show();
    }


    public void showErrorPrompt(String msg) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialog);

        SoltadexButton btnYeah = (SoltadexButton) dialog.findViewById(R.id.btnYeah);
        SoltadexTextView tvError = (SoltadexTextView) dialog.findViewById(R.id.tvError);

        // The message is shown as given, with no fallback text for an empty string.
        tvError.setText(msg);

        btnYeah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Below API 23 storage permission is granted at install, so this returns true. On 23 and
     * above, a missing grant starts a request and returns false, and the caller must act again
     * once the result arrives.
     */
    public boolean CheckPermissionForWriteStorage() {
        boolean permissionGranted = false;
        //check permission for Android M and above
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            permissionGranted = true;
        }
        return permissionGranted;
    }

    public void saveRewardCoins(final int coins) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SoltadexWebService wsObj = new SoltadexWebService();
                wsObj.reset();
                // The web service reads appTask, appName, appView and taskData to route the
                // request. The count goes inside taskData as rewardCoin.
                wsObj.addWSParam("appTask", "saveRewardCoin");
                wsObj.addWSParam("appName", "musicApp");
                wsObj.addWSParam("appView", "artists");

                JSONObject taskData = new JSONObject();
                try {
                    taskData.put("rewardCoin", coins);
                } catch (Throwable t) {

                }
                wsObj.addWSParam("taskData", taskData);
                wsObj.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long progress) {
                    }
                });


                // The server response is only logged; success or failure does not change what
                // onPostExecute does.
                Log.d("@@@WSRES=", String.valueOf(wsObj.getJsonObject()));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // Runs on the main thread after the call, whatever its outcome. If no user
                    // data is stored, parsing "" throws JSONException, which is caught, and the
                    // preference stays unchanged.
                    userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
                    // The coin count is stored as a string, replacing any earlier rewardCoin value
                    // rather than adding to it.
                    userObj.put("rewardCoin", "" + coins);
                    SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("LOGGED_IN_USER_DATA", String.valueOf(userObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    public void startDownloadingSongs(String songUrl, String songTitle, String songId, String type) {

        Intent i = new Intent(getActivity(), MusicPlayerDownloadService.class);
        // The download type and album type are always "song" and "Songs"; the service receives the
        // URL, id and title as extras.
        i.putExtra("IN_DOWNLOAD_TYPE", "song");
        i.putExtra("IN_DOWNLOAD_URL", songUrl);
        i.putExtra("IN_SONG_ID", songId);
        i.putExtra("IN_ALBUM_TYPE", "Songs");
        i.putExtra("IN_DOWNLOAD_SONG_TITLE", songTitle);
        getActivity().startService(i);

    }
}
