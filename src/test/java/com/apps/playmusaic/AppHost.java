package com.apps.playmusaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.smart.framework.SmartApplication;
import com.soltadex.weservice.WebCallListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The host's part the tests share: waiting on the main looper, recording a call's answer,
 * following the screens the app starts, binding the player service and the stored login.
 */
public class AppHost {

    /**
     * Runs the main looper (and its clock) until the answer is neither null nor false, and returns
     * it: the app's calls run on AsyncTask threads and report back on the main looper. The album
     * screen's offline caching starts 30 s after it loaded, on a Timer.
     */
    public static <T> T await(Callable<T> answer) {
        long end = System.currentTimeMillis() + 45000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                T value = answer.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                assertTrue("no answer in time", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next activity the app starts (waiting for it), which must be that screen.
     */
    public static Intent started(Class<? extends Activity> screen) {
        Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The next activity the app starts, built and set up as the system would.
     */
    public static <T extends Activity> T follow(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /**
     * The real player service, bound as on a device: SmartActivity.onCreate's bindService gets its
     * binder.
     */
    public static MusicPlayerService bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicPlayerService.class),
                new ComponentName(app, MusicPlayerService.class), service.onBind(null));
        return service;
    }

    /**
     * The login the sign-in screen stores for user demo: the splash then signs in by itself.
     */
    public static void storedLogin(String password) {
        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("loginReqObject", "{\"username\":\"demo\",\"password\":\"" + password + "\"}");
        SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().edit().putBoolean("isLoggedOut", false).apply();
    }

    /**
     * Records the network answer of a call (not the data provider's cached "DATABASE" preview).
     */
    public static class Reply implements WebCallListener {
        public boolean done;
        public int code;
        public String message;
        public ArrayList<HashMap<String, String>> data;
        public Object extra;

        @Override
        public void onProgressUpdate(int progressCount) {
        }

        @Override
        public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extra) {
            if (!"DATABASE".equals(extra)) {
                this.done = true;
                this.code = responseCode;
                this.message = message;
                this.data = data;
                this.extra = extra;
            }
        }

        public Reply await() {
            AppHost.await(() -> done);
            return this;
        }
    }
}
