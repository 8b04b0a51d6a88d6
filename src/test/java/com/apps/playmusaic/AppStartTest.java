/*
 * Drives the app's first screens under Robolectric against MusicServerRule. Each test launches the
 * splash, follows the activities it starts through AppHost, and checks what the user would see:
 * tabs, coins, dialogs, toasts and the stored logged-out flag. signIn is the shared path. It
 * launches, types into the sign-in screen and taps, then either follows the next screen or waits
 * for the refusal's toast.
 */
package com.apps.playmusaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.framework.SmartApplication;
import com.soltadex.components.jomsocial.JomMusicBeatStore;
import com.soltadex.components.jomsocial.JomMusicMixedTypeAlbumActivity;
import com.soltadex.components.jomsocial.JomRecentlyPlayedActivity;
import com.soltadex.components.jomsocial.MusicHomeActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start (jobs 1 and 2) against the music server stand-in: splash, sign-in screen, home screen
 * with the server's tabs, the stored login on the next launch, errors, and the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A class rule, so one server is started before the first test and serves all of them.
     */
    @ClassRule
    public static MusicServerRule server = new MusicServerRule();

    /**
     * Tab titles in the order the home screen must show them; the wait below needs exactly this
     * many, seven.
     */
    private static final String[] TABS = {"Genres", "Videos", "Artists", "Songs", "Albums", "Playlist", "Favourite Albums"};

    @Test
    public void newUserSignsInAndReachesTheServersTabs() throws Exception {
        MusicHomeActivity home = signIn("demo", "demo123", MusicHomeActivity.class);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_host);
        // Tabs arrive with the server's reply, so titles are read only once all seven are there.
        AppHost.await(() -> tabs.getTabCount() == TABS.length);
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(TABS[i], String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals("10", ((TextView) home.findViewById(R.id.txtCoins)).getText().toString());
        // the welcome of a first sign-in (reward_dialog: its button without error_dialog's text)
        boolean welcomed = false;
        // getShownDialogs also keeps dialogs already dismissed, so only one still showing, with
        // btnYeah and without tvError, counts as the welcome.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            welcomed |= dialog.isShowing() && dialog.findViewById(R.id.btnYeah) != null && dialog.findViewById(R.id.tvError) == null;
        }
        assertTrue(welcomed);
    }

    @Test
    public void secondLaunchGoesHomeByItself() throws Exception {
        // The first sign-in stores the login and consumes the home screen's start; the second
        // launch must then start home, not the sign-in screen.
        signIn("demo", "demo123", MusicHomeActivity.class);
        launch();
        AppHost.started(MusicHomeActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        // A null expected screen makes signIn wait for the toast and check that no screen was
        // started.
        SoltadexLoginActivity login = signIn("demo", "nope", null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Read with true as default, so the check holds when the flag is unset or true, but not
        // when a sign-in wrote false.
        assertTrue(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("isLoggedOut", true));
    }

    @Test
    public void storedLoginRefusedAtTheSplashShowsTheCodesMessage() throws Exception {
        // A stored password the server refuses; the splash signs in with it by itself and shows
        // the message of code 401.
        AppHost.storedLogin("old");
        launch();
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.code401), message.getText().toString());
        // Dismissing the error still has to take the app home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        AppHost.started(MusicHomeActivity.class);
    }

    @Test
    public void sideMenuOpensEachOfItsScreens() throws Exception {
        MusicHomeActivity home = signIn("demo", "demo123", MusicHomeActivity.class);
        // Screens in the order of the side menu's items, so item i must open screens[i]; item 0
        // opens home again.
        Class<?>[] screens = {MusicHomeActivity.class, JomMusicMixedTypeAlbumActivity.class, JomMusicBeatStore.class, JomRecentlyPlayedActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is always reopened from the first home screen; the screens followed are
            // only checked and built.
            home.findViewById(R.id.imgSideMenu).performClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(menu).clickOnItem(i);
            AppHost.follow(screens[i].asSubclass(Activity.class));
            // Runs the main-looper work the new screen posted before the next item is tapped.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A first launch: the splash opens the sign-in screen, where the name and password are typed
     * and the button tapped. Returns the screen that follows, or the sign-in screen when expected
     * is null (after its answer arrived).
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T signIn(String name, String password, Class<T> expected) throws Exception {
        // launch has already moved the clock past the splash's wait, so the sign-in screen's start
        // is recorded.
        launch();
        SoltadexLoginActivity login = AppHost.follow(SoltadexLoginActivity.class);
        ((EditText) login.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        if (expected == null) {
            AppHost.await(() -> ShadowToast.getLatestToast() != null);
            // A refused sign-in must start no screen at all.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return (T) login;
        }
        return AppHost.follow(expected);
    }

    private void launch() {
        // The splash is built and the main looper's clock moved 3 s, so work the splash posted for
        // that span runs before the caller looks for the next screen.
        Robolectric.buildActivity(SoltadexSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
