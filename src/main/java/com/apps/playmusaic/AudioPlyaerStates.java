/*
 * Declares integer codes for media player states and a seek step, plus one callback per state;
 * stateError gets the MediaPlayer and two error integers and returns a boolean.
 */
package com.apps.playmusaic;

import android.media.MediaPlayer;

public interface AudioPlyaerStates {

     /**
      * EMPTY (-1) lies outside the 0 to 9 state range, and no constant here takes the value 2.
      */
     int EMPTY = -1;
     int STATE_IDLE = 0;
     int STATE_INITIALIZED = 1;
     int STATE_PREPARED = 3;
     int STATE_STARTED = 4;
     int STATE_PAUSED = 5;
     int STATE_PLAYBACK_COMPLETE = 6;
     int STATE_STOPPED = 7;
     int STATE_END = 8;
     int STATE_ERROR = 9;
     int SEEK_TIME = 5000;


     void stateIdle();

     void stateInitialized();

     void statePrepared();

     void stateStarted();

     void statePaused();

     void statePlaybackCompleted();

     void stateStopped();

     void stateEnd();

     boolean stateError(MediaPlayer mp, int error, int arg);
}
