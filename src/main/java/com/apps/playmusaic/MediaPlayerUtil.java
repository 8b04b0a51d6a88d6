/*
 * Keeps one process-wide object that tracks a playback state code and holds shared playback
 * settings: the song list, the current index, the last volume level, the ducking and pane flags,
 * and two receiver-registration flags. The state methods move currentState between fixed codes,
 * each checking the state it may leave, and onError routes media player errors into stateError.
 * Callers reach the object through getInstance, and MusicControllerReceiver reads the song list
 * and index from it to title its notification.
 */
package com.apps.playmusaic;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.soltadex.common.classes.SoltadexUtilities;

import java.util.ArrayList;

public class MediaPlayerUtil implements AudioPlyaerStates, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * The single shared instance, built lazily by getInstance and never reset.
     */
    private static MediaPlayerUtil instance = null;
    public Context context;
    public ArrayList<SongVO> songs;
    public int currentState = EMPTY;
    /**
     * getInstance resets this counter to 0 only when it builds the instance.
     */
    public static int NUMBER_OF_ACTIVITY_CREATED;
    /**
     * True only right after the getInstance call that built the instance; every later call sets it
     * back to false, so it must be read straight after one's own call.
     */
    public static boolean isObjectCreatedFirstTime = false;
    public static final int DUCK_VOLUME = 1;
    private static final int IDLE_PERCENTAGE = 60;
    public static final float IDLE_VOLUME_LEVEL = 0.0f;
    private final SoltadexUtilities commonUtil;
    private int currentSongIndex = 0;
    private int lastVolumeLevel;
    private boolean isDuckingEnable = true;
    private boolean isNoisyReceiverRegistered = false;
    private boolean isRemoteReceiverRegistered = false;
    private ArrayList<SongVO> previousSongsList;
    private boolean isPaneOpen = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have one.
     */
    private final Handler mHandler = new Handler();

    private MediaPlayerUtil(Context context) {
        this.context = context;
        commonUtil = new SoltadexUtilities();
    }


    /**
     * Later calls ignore their context argument and return the first object, which keeps the
     * context it was built with.
     */
    public static MediaPlayerUtil getInstance(Context context) {
        isObjectCreatedFirstTime = false;
        if (instance == null) {
            NUMBER_OF_ACTIVITY_CREATED = 0;
            isObjectCreatedFirstTime = true;
            instance = new MediaPlayerUtil(context);
        }
        return instance;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning stateError's true tells MediaPlayer the error was handled, so it does not go
        // on to call its completion listener.
        return stateError(mp, what, extra);
    }


    // State codes: 0 idle, 1 initialized, 3 prepared, 4 started, 5 paused,
    // 6 playback completed, 7 stopped, 8 end, 9 error
    @Override
    public void stateIdle() {
        currentState = STATE_IDLE;
    }

    @Override
    public void stateInitialized() {
        // Only an idle state can be initialized; from any other state this call does nothing, so
        // stateIdle must run first.
        if (currentState == STATE_IDLE) {
            setDatasource();
            currentState = STATE_INITIALIZED;
        }
    }

    @Override
    public void statePrepared() {
        if (currentState == STATE_INITIALIZED || currentState == STATE_STOPPED) {
            try {
                currentState = STATE_PREPARED;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stateStarted() {
        // Trace from EMPTY: stateIdle sets idle, stateInitialized sees idle and sets initialized,
        // statePrepared sees initialized and sets prepared, and the check below then sets started.
        // From STOPPED only the prepare step is needed.
        if (currentState == EMPTY) {
            stateIdle();
            stateInitialized();
            statePrepared();
        } else if (currentState == STATE_STOPPED) {
            statePrepared();
        }
        // Idle, initialized, error and end states fall through unchanged, so started is reached
        // only from prepared, paused or playback complete.
        if (currentState == STATE_PREPARED || currentState == STATE_PAUSED || currentState == STATE_PLAYBACK_COMPLETE) {
            currentState = STATE_STARTED;
        }
    }

    @Override
    public void statePaused() {
        if (currentState == STATE_STARTED) {
            currentState = STATE_PAUSED;
        }
    }

    @Override
    public void statePlaybackCompleted() {
        currentState = STATE_PLAYBACK_COMPLETE;
        stateStopped();
    }

    @Override
    public void stateStopped() {
        if (currentState == STATE_STARTED || currentState == STATE_PREPARED || currentState == STATE_PAUSED || currentState == STATE_PLAYBACK_COMPLETE) {
        }
    }

    @Override
    public boolean stateError(MediaPlayer mp, int what, int extra) {
        // The error code is replaced at once by stateEnd, so after an error getCurrentState
        // reports END, not ERROR.
        currentState = STATE_ERROR;
        stateEnd();
        switch (what) {
            default:
                switch (extra) {

                    default:
                        break;
                }
                break;
        }
        return true;
    }

    @Override
    public void stateEnd() {
        currentState = STATE_END;
    }

    private void setDatasource() {
        try {
            System.out.println("::::::: MEDIA PLAYER ::::::::::" + currentSongIndex);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public int getCurrentState() {
        return currentState;
    }


    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    private boolean shouldSeek() {
        if (currentState == STATE_PREPARED || currentState == STATE_STARTED
                || currentState == STATE_PAUSED || currentState == STATE_PLAYBACK_COMPLETE)
            return true;
        return false;
    }

    public void previous() {
    }


    public int getLastVolumeLevel() {
        return lastVolumeLevel;
    }


    public void setLastVolumeLevel(int lastVolumeLevel) {
        this.lastVolumeLevel = lastVolumeLevel;
    }


    public int getIdleVolumeLevel(int streamMaxVolume) {
        // Sixty percent of the stream maximum, rounded down by integer division; for example a
        // maximum of 15 gives 900 / 100 = 9. A maximum of zero or less returns DUCK_VOLUME, which
        // is 1.
        return streamMaxVolume > 0 ? ((IDLE_PERCENTAGE * streamMaxVolume) / 100) : DUCK_VOLUME;
    }

    public int getCurrentSongIndex() {
        return currentSongIndex;
    }


    public void setCurrentSongIndex(int currentSongIndex) {
        this.currentSongIndex = currentSongIndex;
    }


    private ArrayList<SongVO> prepareSongs() {


        return null;

    }

    public void setSongs(ArrayList<SongVO> songs) {
        this.songs = songs;
    }


    public ArrayList<SongVO> getSongs() {
        return songs;
    }


    public boolean isPaneOpen() {
        return isPaneOpen;
    }


    public void setPaneOpen(boolean isPaneOpen) {
        this.isPaneOpen = isPaneOpen;
    }


    public boolean isDuckingEnable() {
        return isDuckingEnable;
    }


    public void setDuckingEnable(boolean isDuckingEnable) {
        this.isDuckingEnable = isDuckingEnable;
    }

    public boolean isNoisyReceiverRegistered() {
        return isNoisyReceiverRegistered;
    }


    public void setNoisyReceiverRegistered(boolean isNoisyReceiverRegistered) {
        this.isNoisyReceiverRegistered = isNoisyReceiverRegistered;
    }


    public boolean isRemoteReceiverRegistered() {
        return isRemoteReceiverRegistered;
    }


    public void setRemoteReceiverRegistered(boolean isRemoteReceiverRegistered) {
        this.isRemoteReceiverRegistered = isRemoteReceiverRegistered;
    }

}
