/*
 * A plain holder of public view fields with no methods. Every field starts null and is assigned
 * and read by the code that binds a row, so a field that a row's layout does not fill stays null
 * and must be checked before use.
 */
package com.soltadex.common.classes;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soltadex.customviews.SoltadexTextView;

import net.bohush.geometricprogressview.GeometricProgressView;

/**
 * Views of one list row, filled by the ItemView that binds the row.
 */
public class ViewHolder {

    public FrameLayout frmArtist;
    public FrameLayout frmOffline;
    public ImageView imgArtist;
    public ImageView imgGenre;
    public ImageView imgComment;
    public ImageView imgMoreOptions;
    public ImageView imgPause;
    public ImageView imgPlay;
    public ImageView imgShareSong;
    public ImageView imgdownloadfinish;
    public LinearLayout lnrPopUpSongs;
    public LinearLayout lnrSong;
    public RelativeLayout rvMainLayout;
    public GeometricProgressView pgrImage;
    /**
     * imgAddToPlaylist and imgDownload are SoltadexTextView, not ImageView, so binding code treats
     * them as text views.
     */
    public SoltadexTextView imgAddToPlaylist;
    public SoltadexTextView imgDownload;
    public SoltadexTextView txtArtistName;
    public SoltadexTextView txtGenreName;
    public SoltadexTextView txtSongName;
    public SoltadexTextView txtNowPlaying;
    public SoltadexTextView txtLease;
    public SoltadexTextView txtExclusive;
    public SoltadexTextView txtBuy;
}
