/*
 * Shows the user's reward coin balance from the stored login data and lets the user earn coins by
 * watching a rewarded video ad. Tapping the button starts an ad load. The loaded callback shows
 * the ad, and the reward callback adds 5 coins, updates the label and saves the total. Saving goes
 * to a web service on a background thread and then writes the total back into the stored user
 * JSON. IN_COINS and userObj are shared by prepareViews, onRewarded and saveRewardCoins, and
 * pause, resume and destroy are forwarded to the ad instance.
 */
package com.apps.playmusaic;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.soltadex.components.jomsocial.JomMasterActivity;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.ProgressListener;
import com.smart.framework.SmartApplication;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class JomEarnRewardActivity extends JomMasterActivity implements RewardedVideoAdListener {

    private SoltadexEditText edtSearch;
    private LinearLayout rewardBTN;
    private SoltadexTextView txtMusicHeading;
    private ImageView imgMusicSearch;
    private TextView tvUserCoins;
    private Button btnEarnCoins;
    private GeometricProgressView pBar;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * In-memory coin balance; it starts at 0 and is replaced by the stored value in prepareViews,
     * then grows by 5 on each reward.
     */
    private int IN_COINS =0;
    /**
     * Starts as an empty object, so if the stored data fails to parse, a later save writes back an
     * object holding only rewardCoin.
     */
    private JSONObject userObj = new JSONObject();

  @Override
    public int setLayoutId() {
        return R.layout.activity_jom_earn_reward;
    }

    @Override
    public void initComponents() {
          // Cycles the screen counter 0, 1, 2: at 2 a full-screen ad loads and the counter returns
          // to 0, so from 0 an ad loads on every third call; a value above 2 is reset without an
          // ad.
          if (mScreenCount > 2) {
              mScreenCount = 0;
          } else if (mScreenCount == 2) {
              loadFullScreenAd();
              mScreenCount = 0;
          } else if (mScreenCount < 2) {
              mScreenCount++;
          }

        pBar = (GeometricProgressView) findViewById(R.id.pBar);
        tvUserCoins = (TextView) findViewById(R.id.tvUserCoins);
        btnEarnCoins = (Button) findViewById(R.id.btnEarnCoins);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        txtMusicHeading.setText("Earn Rewards");

        // The header's reward button and search icon are hidden on this screen.
        rewardBTN = (LinearLayout) getHeaderView().findViewById(R.id.rewardBTN);
        rewardBTN.setVisibility(View.GONE);

        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        imgMusicSearch.setVisibility(View.INVISIBLE);

        // Use an activity context to get the rewarded video instance.
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

    }

    @Override
    public void prepareViews() {

        try {
            // Relies on tvUserCoins from initComponents. With no stored data the parse throws
            // JSONException, which is caught, so the label keeps its layout text and IN_COINS
            // stays 0.
            userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
            tvUserCoins.setText(userObj.getString("rewardCoin"));
            // rewardCoin is stored as a string, so it is parsed to int for arithmetic.
            IN_COINS = Integer.parseInt(userObj.getString("rewardCoin"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("@@@USER-DATA=", SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
    }

    @Override
    public void setActionListeners() {

        btnEarnCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress view stays visible until the ad either loads or fails to load.
                pBar.setVisibility(View.VISIBLE);
                loadRewardedVideoAd();
            }
        });

    }

    private void loadRewardedVideoAd() {
                mRewardedVideoAd.loadAd(getString(R.string.rewarded_ad_id), new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The ad is shown as soon as it loads, with no extra user action.
        mRewardedVideoAd.show();
        pBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Adds a fixed 5 and ignores the amount in rewardItem; for example, a balance of 10
        // becomes 15, which is shown and saved.
        IN_COINS += 5;
        tvUserCoins.setText(""+IN_COINS);
        saveRewardCoins(IN_COINS);
        Toast.makeText(this, "Congratulations !!! You earned 5 more coins.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void saveRewardCoins(final int coins) {
        // The web call runs off the main thread. onPostExecute then runs on the main thread and
        // updates the local copy without checking the web response.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SoltadexWebService wsObj = new SoltadexWebService();
                wsObj.reset();

                wsObj.addWSParam("appTask", "saveRewardCoin");
                wsObj.addWSParam("appName", "musicApp");
                wsObj.addWSParam("appView", "artists");
                JSONObject taskData = new JSONObject();

                try {
                    // If the put fails the error is swallowed and an empty taskData is sent.
                    taskData.put("rewardCoin", coins);
                } catch (Throwable e) {

                }
                wsObj.addWSParam("taskData", taskData);
                wsObj.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long progress) {

                    }
                });
                // The response is read right after WSCall returns and is only logged.
                Log.d("@@@WSRES=", String.valueOf(wsObj.getJsonObject()));
                return null;
            }

            @Override
            protected void onPostExecute(Void object) {
                super.onPostExecute(object);
                try {
                    // Writes the current IN_COINS as a string, matching the format prepareViews
                    // reads back.
                    userObj.put("rewardCoin",""+IN_COINS);
                    SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("LOGGED_IN_USER_DATA",String.valueOf(userObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // On failure the spinner is hidden and a toast shown; the button can be tapped again to
        // retry.
        pBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, "Rewarded Video Ad Failed To Load !!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onConnectionChange(boolean isConnectionChange) {

    }
}
