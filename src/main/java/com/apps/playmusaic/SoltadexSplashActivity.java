/*
 * Splash screen that, after a 3-second delay, sends the user either to login or, once auto-login
 * and global configuration succeed, to the music home screen. prepareViews separately sets up
 * in-app billing and queries owned subscriptions, and the inventory callback sets hasActivePlan.
 * After login, the configuration callback reads that flag to choose between going home directly
 * and first cancelling a subscription stored in preferences. The two flows are not sequenced, so
 * if the inventory query has not finished when configuration returns, hasActivePlan is still
 * false. Web errors go to responseMessageHandler, which either goes home after 2 seconds or shows
 * a dialog first.
 */
package com.apps.playmusaic;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltadex.common.classes.SoltadexSplashMaster;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.components.jomsocial.MusicHomeActivity;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.oauth.SoltadexOauth;
import com.soltadex.weservice.WebCallListener;
import com.smart.exception.InvalidKeyFormatException;
import com.smart.exception.NullDataException;
import com.smart.exception.WronNumberOfArgumentsException;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Inventory;

/**
 * SoltadexSplashActivity.java</br>
 * This is a default activity class Which provides splash screen and perform the basic authentication for the user.
 * Need to set a default splash screen, default component configuration and target activity.
 * Extended SoltadexSplashMaster.java.
 *
 */
public class SoltadexSplashActivity extends SoltadexSplashMaster {

    private LinearLayout lnrSync;
    private GeometricProgressView progressView;
    private SoltadexGlobalConfiguration globalConfiguration;
    private JomMusicDataProvider jomMusicDataProvider;

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public int setLayoutId() {
        // The default configuration is applied here, before the layout id is returned.
        SoltadexApplicationConfiguration.setDefaultConfiguration(this);
        return R.layout.soltadex_splash;
    }

    @Override
    public void initComponents() {
        lnrSync = (LinearLayout) findViewById(R.id.lnrSync);
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        globalConfiguration = new SoltadexGlobalConfiguration(this);
        jomMusicDataProvider = new JomMusicDataProvider(this);
        // The sync panel is shown only when the iconPreloader flag is false or has never been
        // stored.
        if (!getSmartApplication().readSharedPreferences().getBoolean("iconPreloader", false)) {
            lnrSync.setVisibility(View.VISIBLE);
        }


        // After 3000 ms authentication starts. Its calls are asynchronous, so SP_IS_INITIAL_LAUNCH
        // is written right after they begin, not after they finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                authentication();
                SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("SP_IS_INITIAL_LAUNCH", "0");
            }
        }, 3000);
    }

    @Override
    public void prepareViews() {
        Log.d("INAPPPURCHASE", "Starting setup.");
        // The inventory query starts only if billing setup succeeds; otherwise hasActivePlan is
        // never set and stays false.
        final IabHelper mHelper = new IabHelper(this, LICENSE_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    @Override
    public void setActionListeners() {

    }

    @Override
    public View setLayoutView() {
        return null;
    }

    /**
     * Set only by the inventory listener and read only in the post-login configuration callback;
     * nothing resets it to false.
     */
    private boolean hasActivePlan = false;
    /**
     * Authentication.
     * This method authenticate the user.
     */
    private void authentication() {
        // When login is not required and no login params are saved, the isLoggedOut flag (true if
        // absent) chooses between login and loading configuration. Otherwise, a user who has not
        // logged out is auto-logged in with the saved params, and anyone else goes to login.
        if (!SoltadexGlobalConfiguration.isLoginRequired() && (SoltadexUtilities.getLoginParams() == null || SoltadexUtilities.getLoginParams().toString().length() <= 0)) {
            if (getSmartApplication().readSharedPreferences().getBoolean("isLoggedOut", true)) {
                loadNew(SoltadexLoginActivity.class, this, true);
            } else {
                loadGlobalConfiguration();
            }
        } else {
            if (!getSmartApplication().readSharedPreferences().getBoolean("isLoggedOut", true)) {
                // Auto-login with the saved params; only a 200 response goes on to load
                // configuration, and any other code goes to responseMessageHandler.
                SoltadexOauth.getInstance(SoltadexSplashActivity.this).autoLogin(SoltadexUtilities.getLoginParams().toString(), new WebCallListener() {
                    public void onProgressUpdate(int percent) {
                    }

                    @Override
                    public void onCallComplete(final int code, String response, ArrayList<HashMap<String, String>> map, Object object) {
                        if (code == 200) {
                            globalConfiguration.loadGlobalConfiguration(new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progress) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String responseMsg, ArrayList<HashMap<String, String>> items, Object response) {
                                    if (responseCode == 200) {
                                        // With an owned plan, or with no plan but an empty
                                        // memberRedirectionUrl, home opens at once. With no plan
                                        // and a non-empty memberRedirectionUrl, the stored
                                        // subscription is cancelled first.
                                        if (hasActivePlan) {
                                            launchDefaultActivity();
                                        } else {
                                            if (!TextUtils.isEmpty(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("memberRedirectionUrl", ""))) {
                                                cancelSubscription();
                                            } else {
                                                launchDefaultActivity();
                                            }
                                        }
                                    } else {
                                        responseMessageHandler(responseCode, true);
                                    }
                                }
                            });
                        } else {
                            responseMessageHandler(code, true);
                        }
                    }
                });
            } else {
                loadNew(SoltadexLoginActivity.class, this, true);
            }
        }
    }


    /**
     * Used on the path where login is not required; it goes home on 200 without checking
     * hasActivePlan.
     */
    private void loadGlobalConfiguration() {
        globalConfiguration.loadGlobalConfiguration(new WebCallListener() {
            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onCallComplete(int responseCode, String responseMsg, ArrayList<HashMap<String, String>> items, Object response) {
                if (responseCode == 200) {
                    launchDefaultActivity();
                } else {
                    responseMessageHandler(responseCode, true);
                }
            }
        });

    }

    private void launchDefaultActivity() {
        // Passes IN_OPEN_ID as "NONE", and finish removes the splash so Back does not return to
        // it.
        startActivity(new Intent(this, MusicHomeActivity.class).putExtra("IN_OPEN_ID", "NONE"));
        finish();
    }

    private void cancelSubscription() {
        try {
            // activePlanDetail must be JSON holding planID and subscriptionID. If it is absent,
            // unparsable or missing a key, the exception is caught and home opens anyway.
            JSONObject user_active_plan = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("activePlanDetail", ""));
            Log.v("@@@USER ACTIVE PLAN", user_active_plan.toString());
            jomMusicDataProvider.cancelSubscription(user_active_plan.getString("planID"), user_active_plan.getString("subscriptionID"), new WebCallListener() {
                @Override
                public void onProgressUpdate(int progress) {

                }

                @Override
                public void onCallComplete(int responseCode, String responseMsg, ArrayList<HashMap<String, String>> items, Object response) {
                    // Home opens whatever the cancellation response code is.
                    launchDefaultActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            launchDefaultActivity();
        }
    }

    /**
     * Response message handler.
     * This method is used to handle the response.
     *
     * @param code                      is the response code.
     * @param finishLogicUnitCondition the finish logic unit condition.
     */
    private void responseMessageHandler(final int code, boolean finishLogicUnitCondition) {
        // Every caller here passes true. Code 599 goes home after 2000 ms with IN_USERID "0", and
        // any other code shows a dialog first.
        if (code == 599 && finishLogicUnitCondition) {
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    try {
                        loadNew(MusicHomeActivity.class, SoltadexSplashActivity.this, true, "IN_USERID", "0");
                    } catch (WronNumberOfArgumentsException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyFormatException e) {
                        e.printStackTrace();
                    } catch (NullDataException e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else {
            // The message comes from a string resource named "code" plus the code, for example 404
            // gives code404, so such a resource must exist for each code that reaches this branch.
            SoltadexUtilities.getCustomOkDialog(getString(R.string.splash), getString(getResources().getIdentifier("code" + code, "string", getPackageName())), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {
                @Override
                public void NeutralMethod() {
                    Log.v("NeutralMethod", " code " + code);
                    try {
                        // After OK the user goes home with IN_USERID "0", the same target as the
                        // 599 path.
                        loadNew(MusicHomeActivity.class, SoltadexSplashActivity.this, true, "IN_USERID", "0");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /********************************************
     *
     *   IN APP PURCHASE
     *
     *******************************************/

    // SKUs for the subscription plans:
    private static final String SUBSCRIPTION_ID_MEMBER_SHIP = "com.apps.playmusaic.membership_plan";
    /**
     * The four subscription SKUs checked in the inventory; owning any one of them counts as an
     * active plan.
     */
    private static final String SUBSCRIPTION_ID_DJ_BETA = "com.apps.playmusaic.djbeta";
    private static final String SUBSCRIPTION_ID_FEATURE = "com.apps.playmusaic.feature_plan";
    private static final String SUBSCRIPTION_ID_UNSIGNED = "com.apps.playmusaic.unsigned_plan";

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";


    private final String TAG = "SoltadexSplashActivity";

    /**
     * On a failed query a toast is shown and hasActivePlan is left unchanged. On success, owning
     * any of the four SKUs sets it to true, and the first match ends the checks.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Is it a failure?
            if (result.isFailure()) {
                Toast.makeText(SoltadexSplashActivity.this, "Failed to query inventory: " + result, Toast.LENGTH_LONG).show();
                return;
            }
            Log.d(TAG, "SUBSCRIPTION_ID_MEMBER_SHIP : " + inventory.hasPurchase(SUBSCRIPTION_ID_MEMBER_SHIP));
            Log.d(TAG, "SUBSCRIPTION_ID_DJ_BETA :" + inventory.hasPurchase(SUBSCRIPTION_ID_DJ_BETA));
            Log.d(TAG, "SUBSCRIPTION_ID_FEATURE : " + inventory.hasPurchase(SUBSCRIPTION_ID_FEATURE));
            Log.d(TAG, "SUBSCRIPTION_ID_UNSIGNED :" + inventory.hasPurchase(SUBSCRIPTION_ID_UNSIGNED));
            // Do we have any active subscription plan?

            if (inventory.hasPurchase(SUBSCRIPTION_ID_MEMBER_SHIP)) {
                hasActivePlan = true;
            } else if (inventory.hasPurchase(SUBSCRIPTION_ID_DJ_BETA)) {
                hasActivePlan = true;
            } else if (inventory.hasPurchase(SUBSCRIPTION_ID_FEATURE)) {
                hasActivePlan = true;
            } else if (inventory.hasPurchase(SUBSCRIPTION_ID_UNSIGNED)) {
                hasActivePlan = true;
            }
            Log.d(TAG, "Query inventory was successful.");
        }
    };
}
