package com.soltadex.common.configuration;

import android.content.Context;

import com.apps.playmusaic.R;
import com.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide settings and player state: the server address (string resource server_url), the
 * search-form lists loaded by the home screen and the flags the player service shares.
 */
public class SoltadexApplicationConfiguration {

    public static String currentAlbumType;
    public static String currentAlbumId;
    public static boolean isMusicPlayerPaused;
    public static boolean isRadioOn;
    public static boolean isMusicPlayerTrackChanged;
    public static boolean disableOfflineMessages;
    public static int currentlyPlaying;

    private static String serverUrl;
    private static ArrayList<HashMap<String, String>> genreList;
    private static ArrayList<HashMap<String, String>> artistList;
    private static ArrayList<HashMap<String, String>> videoCategoryList;

    public static void setDefaultConfiguration(Context context) {
        serverUrl = context.getString(R.string.server_url);
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * The server's address, whose cookies the web views share.
     */
    public static String getDomainName() {
        return serverUrl;
    }

    /**
     * The radio stream, from the settings of the global configuration.
     */
    public static String getRadioUrl() {
        return SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("radioUrl", "");
    }

    public static ArrayList<HashMap<String, String>> getGenreList() {
        return genreList;
    }

    public static void setGenreList(ArrayList<HashMap<String, String>> genreList) {
        SoltadexApplicationConfiguration.genreList = genreList;
    }

    public static ArrayList<HashMap<String, String>> getArtistList() {
        return artistList;
    }

    public static void setArtistList(ArrayList<HashMap<String, String>> artistList) {
        SoltadexApplicationConfiguration.artistList = artistList;
    }

    public static ArrayList<HashMap<String, String>> getVideoCategoryList() {
        return videoCategoryList;
    }

    public static void setVideoCategoryList(ArrayList<HashMap<String, String>> videoCategoryList) {
        SoltadexApplicationConfiguration.videoCategoryList = videoCategoryList;
    }
}
