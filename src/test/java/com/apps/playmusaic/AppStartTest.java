package com.apps.playmusaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import java.util.concurrent.Callable;

/**
 * The start (jobs 1 and 2) against the music server stand-in: splash, sign-in screen, home screen
 * with the server's tabs, the stored login on the next launch, errors, and the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @ClassRule
    public static MusicServerRule server = new MusicServerRule();

    private static final String[] TABS = {"Genres", "Videos", "Artists", "Songs", "Albums", "Playlist", "Favourite Albums"};

    @Test
    public void newUserSignsInAndReachesTheServersTabs() throws Exception {
        MusicHomeActivity home = signIn("demo", "demo123", MusicHomeActivity.class);
        final TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_host);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == TABS.length;
            }
        });
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(TABS[i], String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals("10", ((TextView) home.findViewById(R.id.txtCoins)).getText().toString());
    }

    @Test
    public void secondLaunchGoesHomeByItself() throws Exception {
        signIn("demo", "demo123", MusicHomeActivity.class);
        launch();
        assertEquals(MusicHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        SoltadexLoginActivity login = signIn("demo", "nope", null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("isLoggedOut", true));
    }

    @Test
    public void storedLoginRefusedAtTheSplashShowsTheCodesMessage() throws Exception {
        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("loginReqObject", "{\"username\":\"demo\",\"password\":\"old\"}");
        SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().edit().putBoolean("isLoggedOut", false).apply();
        launch();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.code401), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        assertEquals(MusicHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void sideMenuOpensEachOfItsScreens() throws Exception {
        MusicHomeActivity home = signIn("demo", "demo123", MusicHomeActivity.class);
        Class<?>[] screens = {MusicHomeActivity.class, JomMusicMixedTypeAlbumActivity.class, JomMusicBeatStore.class, JomRecentlyPlayedActivity.class};
        for (int i = 0; i < screens.length; i++) {
            home.findViewById(R.id.imgSideMenu).performClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(menu).clickOnItem(i);
            Intent intent = nextStarted();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup();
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
        launch();
        Intent intent = nextStarted();
        assertEquals(SoltadexLoginActivity.class.getName(), intent.getComponent().getClassName());
        final SoltadexLoginActivity login = Robolectric.buildActivity(SoltadexLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        if (expected == null) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return (T) login;
        }
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private void launch() {
        Robolectric.buildActivity(SoltadexSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Runs the main looper while the app's background calls answer, until done.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
