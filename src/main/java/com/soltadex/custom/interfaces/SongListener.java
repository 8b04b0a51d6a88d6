package com.soltadex.custom.interfaces;

/**
 * Told by MusicPlayerService when a song has started playing.
 */
public interface SongListener {

    void songStarted(boolean isSongStarted);
}
