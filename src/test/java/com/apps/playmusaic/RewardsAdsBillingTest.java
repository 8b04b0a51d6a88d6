/*
 * Starts the app from its splash screen with a stored login, against the local server process, and
 * checks rewards, ads, the rate-us prompt, feedback and membership. Ads are observed only through
 * log lines tagged AdView and InterstitialAd. Owned purchases come from the static
 * Inventory.ownedSkus set. Server calls use AppHost.Reply, whose await blocks until the reply
 * arrives, so a test can check HTTP codes and what the server kept. Shared preferences, static
 * counters and the server's data all outlive a single test, so @Before and @After put back the
 * parts that the tests depend on.
 */
package com.apps.playmusaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.playmusaic.AppHost.Reply;
import com.smart.framework.SmartApplication;
import com.soltadex.components.jomsocial.JomMasterActivity;
import com.soltadex.components.jomsocial.JomMusicBeatStore;
import com.soltadex.components.jomsocial.MusicHomeActivity;
import com.soltadex.components.jomsocial.RateUs;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.oauth.SoltadexOauth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import util.Inventory;

/**
 * Issue 7 from the app's start (the splash with the stored demo login) through the ads and billing
 * stand-ins and the music server stand-in: earn rewards, ads, rate us, billing at the splash and
 * membership.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsAdsBillingTest {

    /**
     * One server process serves all tests in this class. Its data, such as coins and plans,
     * carries over from one test to the next.
     */
    @ClassRule
    public static MusicServerRule server = new MusicServerRule();

    private Context context;

    @Before
    public void storedLogin() {
        context = RuntimeEnvironment.getApplication();
        AppHost.storedLogin("demo123");
        // Removes any stored plan, so membership tests start without one.
        prefs().edit().remove("activePlanDetail").commit();
        // Resets the count of screen openings, which decides when an interstitial shows.
        JomMasterActivity.mScreenCount = 0;
        // Clearing the log makes the ad-log counts below apply to this test only.
        ShadowLog.clear();
    }

    @After
    public void unpaidAndFirstThresholds() {
        // Undoes what a test changes: owned SKUs go back to none, and the RateUs thresholds go
        // back to 1 day and 3 launches.
        Inventory.ownedSkus.clear();
        ReflectionHelpers.setStaticField(RateUs.class, "DAYS_UNTIL_PROMPT", 1);
        ReflectionHelpers.setStaticField(RateUs.class, "LAUNCHES_UNTIL_PROMPT", 3);
    }

    @Test
    public void rewardRaisesTheCoinsOnScreenOnTheServerAndInTheStoredUser() throws Exception {
        MusicHomeActivity home = startApp();
        // Reads the starting coins from the screen, because the server may already hold coins from
        // earlier tests or runs.
        int coins = Integer.parseInt(text(home, R.id.txtCoins));
        home.getHeaderView().findViewById(R.id.rewardBTN).performClick();
        JomEarnRewardActivity earn = AppHost.follow(JomEarnRewardActivity.class);
        assertEquals("" + coins, text(earn, R.id.tvUserCoins));

        earn.findViewById(R.id.btnEarnCoins).performClick();
        // Each tap adds 5 on screen at once. The stored user and the server are updated
        // asynchronously, which is why the next checks wait.
        assertEquals("" + (coins + 5), text(earn, R.id.tvUserCoins));
        assertEquals("Congratulations !!! You earned 5 more coins.", ShadowToast.getTextOfLatestToast());
        AppHost.await(() -> storedCoins() == coins + 5);
        // The new total is checked in three places: a new home screen, the stored user, and a
        // fresh sign-in whose first data row holds the server's count.
        assertEquals("" + (coins + 5), text(newHome(), R.id.txtCoins));
        assertEquals("" + (coins + 5), signIn().data.get(0).get("rewardCoin"));
    }

    @Test
    public void rewardWithNoStoredUserIsKeptOnScreenAndStored() throws Exception {
        // With no stored user, the earn screen starts from 0. One tap then shows 5 and creates the
        // stored user.
        prefs().edit().remove("LOGGED_IN_USER_DATA").commit();
        Activity earn = Robolectric.buildActivity(JomEarnRewardActivity.class).setup().get();
        earn.findViewById(R.id.btnEarnCoins).performClick();
        assertEquals("5", text(earn, R.id.tvUserCoins));
        AppHost.await(() -> prefs().contains("LOGGED_IN_USER_DATA"));
        assertEquals(5, storedCoins());
    }

    @Test
    public void bannerOnHomeAndInterstitialOnEveryThirdScreenOpening() {
        MusicHomeActivity home = startApp();
        // Opening home logs exactly one banner.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
        home.getHeaderView().findViewById(R.id.rewardBTN).performClick();
        AppHost.follow(JomEarnRewardActivity.class);
        // After @Before resets the counter, only the second earn screen logs an interstitial.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        home.getHeaderView().findViewById(R.id.rewardBTN).performClick();
        AppHost.follow(JomEarnRewardActivity.class);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void interstitialShowsOnlyWhileRemoveAddsIsZero() {
        startApp();
        assertEquals("0", prefs().getString("removeAdds", ""));
        // removeAdds is stored as the string "1" or "0".
        prefs().edit().putString("removeAdds", "1").commit();
        // the third screen opened, one of those that ask loadFullScreenAd and one of setOnLoadAdvertisement
        for (Class<? extends Activity> screen : Arrays.asList(JomEarnRewardActivity.class, JomMusicBeatStore.class)) {
            // Set to 2 before each build, so that build is the third opening, the one that would
            // show an interstitial.
            JomMasterActivity.mScreenCount = 2;
            Robolectric.buildActivity(screen).setup();
        }
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        prefs().edit().putString("removeAdds", "0").commit();
        JomMasterActivity.mScreenCount = 2;
        Robolectric.buildActivity(JomEarnRewardActivity.class).setup();
        // The same screen with removeAdds back at "0" does show the ad, so the empty log above was
        // caused by the flag.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void rateUsPromptsAfterThreeLaunchesAndADayUntilRated() {
        startApp();
        newHome();
        newHome();
        // No prompt yet, because the first launch is less than a day old.
        assertNull(rateDialog());
        SharedPreferences rateus = context.getSharedPreferences("rateus", 0);
        // Moves date_firstlaunch back one day, so later launches are past DAYS_UNTIL_PROMPT
        // without waiting.
        rateus.edit().putLong("date_firstlaunch", rateus.getLong("date_firstlaunch", 0) - Duration.ofDays(1).toMillis()).commit();
        newHome();
        Dialog prompt = rateDialog();
        assertNotNull(prompt);

        // Rate later closes the prompt, and the next launch asks again.
        prompt.findViewById(R.id.btnRateLater).performClick();
        assertFalse(prompt.isShowing());
        newHome();
        prompt = rateDialog();
        // Rate now closes the prompt and opens the app's store page.
        prompt.findViewById(R.id.btnRateNow).performClick();
        assertFalse(prompt.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.apps.playmusaic", store.getDataString());
        // Once the user has rated, later launches show no prompt.
        newHome();
        assertNull(rateDialog());
    }

    @Test
    public void feedbackReachesTheServerAndEmptyFeedbackIsRefused() {
        // two launches counted already, the first long ago
        context.getSharedPreferences("rateus", 0).edit().putLong("launch_count", 2)
                .putLong("date_firstlaunch", 1).commit();
        // With the stored launch count and the old first-launch date, the launch made here brings
        // up the prompt at once.
        startApp();
        rateDialog().findViewById(R.id.btnGiveFeedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        EditText text = (EditText) feedback.findViewById(R.id.edtFeedback);
        // Empty feedback is refused: an error is set on the field and the dialog stays open.
        feedback.findViewById(R.id.btnGiveFeedback).performClick();
        assertEquals("Enter some feedback please...", "" + text.getError());
        assertTrue(feedback.isShowing());

        text.setText("Lovely tunes");
        feedback.findViewById(R.id.btnGiveFeedback).performClick();
        assertFalse(feedback.isShowing());
        // Feedback is sent in the background, and the thank-you toast appears once the server
        // replies.
        AppHost.await(() -> "Thank for your valuable feedback!!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void splashWithNoPlanCancelsTheStoredPlanOnTheServer() {
        // No SKU is owned, so the splash cancels the plan that addMembership stored. The later
        // cancel gets 404 because the server has nothing left to cancel.
        addMembership();
        startApp();
        assertEquals(404, cancelMembership().code);
    }

    @Test
    public void splashWithAPaidPlanKeepsIt() {
        // Owning the SKU makes the splash keep the plan, so the later cancel still finds it and
        // gets 200.
        Inventory.ownedSkus.add("com.apps.playmusaic.membership_plan");
        addMembership();
        startApp();
        assertEquals(200, cancelMembership().code);
    }

    @Test
    public void membershipAddedThenCancelledAsTheServerReports() throws Exception {
        assertEquals(200, addMembership().code);
        assertEquals("active", new JSONObject(prefs().getString("activePlanDetail", "")).getString("status"));
        assertEquals(200, cancelMembership().code);
        // A second cancel of the same plan gets 404, which shows the first cancel removed it.
        assertEquals(404, cancelMembership().code);
    }

    // ---------------------------------------------------------------- helpers

    /** The launcher screen with the stored login, followed to the home screen. */
    private MusicHomeActivity startApp() {
        Robolectric.buildActivity(SoltadexSplashActivity.class).setup();
        // Three seconds on the main looper's clock lets the splash's delayed work run before the
        // home screen is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return AppHost.follow(MusicHomeActivity.class);
    }

    private MusicHomeActivity newHome() {
        return Robolectric.buildActivity(MusicHomeActivity.class).setup().get();
    }

    /** The rate-us prompt, while it is showing. */
    private static Dialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the showing dialog that has a rate-now button. Closed prompts from earlier
            // launches stay in the shown list, so they are skipped.
            if (dialog.isShowing() && dialog.findViewById(R.id.btnRateNow) != null) {
                return dialog;
            }
        }
        return null;
    }

    private Reply signIn() {
        Reply reply = new Reply();
        // Signs in again with the request saved at login, so the reply carries the server's
        // current copy of the user.
        SoltadexOauth.getInstance(context).autoLogin(prefs().getString("loginReqObject", ""), reply);
        return reply.await();
    }

    private Reply addMembership() {
        // Signs in first when no user is stored.
        if (!prefs().contains("LOGGED_IN_USER_DATA")) {
            signIn();
        }
        Reply reply = new Reply();
        // Uses the same plan name and token as cancelMembership, so that a cancel targets the plan
        // added here.
        new JomMusicDataProvider(context).addMemberShip("membership_plan", "GPA.1234", "monthly", reply);
        return reply.await();
    }

    private Reply cancelMembership() {
        Reply reply = new Reply();
        new JomMusicDataProvider(context).cancelSubscription("membership_plan", "GPA.1234", reply);
        return reply.await();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int storedCoins() throws Exception {
        // rewardCoin is stored as a string inside the stored user's JSON.
        return Integer.parseInt(new JSONObject(prefs().getString("LOGGED_IN_USER_DATA", "")).getString("rewardCoin"));
    }

    private static SharedPreferences prefs() {
        return SmartApplication.REF_SMART_APPLICATION.readSharedPreferences();
    }
}
