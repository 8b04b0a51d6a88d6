package com.smart.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.apps.playmusaic.MusicPlayerService;
import com.smart.exception.InvalidKeyFormatException;
import com.smart.exception.NullDataException;
import com.smart.exception.WronNumberOfArgumentsException;
import com.soltadex.common.classes.SoltadexUtilities;

/**
 * Base of every activity. onCreate sets the content from setLayoutView(), else from setLayoutId(),
 * then calls initComponents, prepareViews and setActionListeners in that order, as SmartFragment
 * does. It also binds the player service and publishes it in musicSrv.
 */
public abstract class SmartActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    // The bound player service, shared by all screens. Null until the first bind completes.
    public static MusicPlayerService musicSrv;

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof MusicPlayerService.MusicBinder) {
                musicSrv = ((MusicPlayerService.MusicBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public abstract int setLayoutId();

    public abstract View setLayoutView();

    public abstract void initComponents();

    public abstract void prepareViews();

    public abstract void setActionListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoltadexUtilities.mSmartAndroidActivity = this;

        // A supplied view takes precedence over a layout id.
        View layoutView = setLayoutView();
        if (layoutView != null) {
            setContentView(layoutView);
        } else {
            setContentView(setLayoutId());
        }

        bindService(new Intent(this, MusicPlayerService.class), musicConnection, Context.BIND_AUTO_CREATE);

        initComponents();
        prepareViews();
        setActionListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoltadexUtilities.mSmartAndroidActivity = this;
    }

    @Override
    protected void onDestroy() {
        unbindService(musicConnection);
        super.onDestroy();
    }

    public SmartApplication getSmartApplication() {
        return (SmartApplication) getApplication();
    }

    public void loadNew(Class<?> targetClass, Activity currentActivity, boolean finishCurrent) {
        currentActivity.startActivity(new Intent(currentActivity, targetClass));
        if (finishCurrent) {
            currentActivity.finish();
        }
    }

    /**
     * Starts targetClass with the given key/value pairs as String extras.
     */
    public void loadNew(Class<?> targetClass, Activity currentActivity, boolean finishCurrent, Object... keyValues)
            throws WronNumberOfArgumentsException, InvalidKeyFormatException, NullDataException {
        if (keyValues.length % 2 != 0) {
            throw new WronNumberOfArgumentsException("Expected key/value pairs, got " + keyValues.length + " arguments");
        }
        Intent intent = new Intent(currentActivity, targetClass);
        for (int i = 0; i < keyValues.length; i += 2) {
            if (!(keyValues[i] instanceof String) || ((String) keyValues[i]).length() <= 0) {
                throw new InvalidKeyFormatException("Key at " + i + " is not a non-empty String: " + keyValues[i]);
            }
            if (keyValues[i + 1] == null) {
                throw new NullDataException("Value of " + keyValues[i] + " is null");
            }
            intent.putExtra((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        currentActivity.startActivity(intent);
        if (finishCurrent) {
            currentActivity.finish();
        }
    }

    /**
     * Called by mUpdateTimeTask: screens with a player pane refresh its elapsed time here.
     */
    public void updatePlayerTime() {
    }

    /**
     * The player pane's time update, run by the screen that shows the pane.
     */
    public class mUpdateTimeTask implements Runnable {

        @Override
        public void run() {
            updatePlayerTime();
        }
    }
}
