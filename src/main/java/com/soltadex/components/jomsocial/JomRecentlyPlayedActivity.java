/*
 * Lists the user's recently played songs, loaded through JomMusicDataProvider and optionally
 * narrowed by a keyword typed into the header search field. initComponents finds the header views,
 * shows the stored reward-coin balance and advances the shared screen counter that controls the
 * full-screen ad. prepareViews then calls getRecentlyPlayed, whose callback fills songList and
 * songsArray through prepareList and attaches a fresh adapter from getSongAdapter. Each bound row
 * carries download, playlist, options-popup and play/pause controls, and tapping it opens the song
 * detail screen with the whole songsArray and the row's position. A download spends one reward
 * coin once the server answers the download-count request, and regaining network reruns
 * initComponents and prepareViews.
 */
package com.soltadex.components.jomsocial;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.playmusaic.JomEarnRewardActivity;
import com.apps.playmusaic.MediaPlayerUtil;
import com.apps.playmusaic.R;
import com.apps.playmusaic.SongVO;
import com.google.android.gms.ads.InterstitialAd;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.ItemView;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JomRecentlyPlayedActivity extends JomMasterActivity {

    private FrameLayout rvlTopBar;
    private ListView listView;
    private SoltadexEditText edtSearch;
    private ImageView imgMusicSearch;
    private SoltadexTextView txtMusicHeading;
    /**
     * Created empty in initComponents.
     */
    public ArrayList<String> songIdList;
    private JomMusicDataProvider musicDataProvider;
    ArrayAdapter<String> spinnerArrayAdapterArtist;
    private String menuName;
    private SeekBar proSeekBar;
    /**
     * Static, so its value is shared by every instance; both initComponents and prepareViews set
     * it back to false.
     */
    public static boolean isTabClickable = false;
    /**
     * Adapter rows; each item holds one HashMap of song fields as its only value, which the row
     * binder reads back with getValues().get(0).
     */
    private ArrayList<SmartListItem> songList;
    private SmartListAdapterWithHolder gridAdapter;
    private int[] img_array = {R.drawable.music_favourite_normal, R.drawable.music_favourite, R.drawable.music_favourite_icon, R.drawable.music_favourite_icon_unselected};
    View incLayout;
    int positionOfSong;
    private MediaPlayerUtil mpUtil;
    SoltadexTextView txtCoins;
    /**
     * Adapter position of the row whose options popup is open; 100000 stands for no open popup.
     * For example, tapping the more-options icon on row 3 stores 3 and rebinds, so row 3 shows its
     * popup and all other rows hide theirs.
     */
    private int optionPositions;
    private LinearLayout rewardBTN;
    private JSONObject userObj;
    private InterstitialAd interstitialAd;
    private String IN_ALBUM_ID;
    private boolean isDownloaded;
    /**
     * Amount subtracted from IN_COINS after each download whose count request has answered.
     */
    private int COINS_TO_REMOVE = 1;
    /**
     * Coin balance parsed from the stored user JSON on each download tap; if parsing fails the
     * value from the previous tap stays.
     */
    private int IN_COINS;
    /**
     * Kept index-aligned with songList and passed whole to the detail screen on each row tap.
     */
    ArrayList<SongVO> songsArray = new ArrayList<>();
    SoltadexTextView tvNODATA;

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_hottest_music;
    }

    @Override
    public void initComponents() {

        // Resetting to the no-popup value here also clears any open popup when onConnectionChange
        // reruns this method.
        optionPositions = 100000;


        // Cycles the shared counter so an ad loads on every third entry: starting from 0, the
        // entries see 0 (becomes 1), 1 (becomes 2), then 2 (loads the ad and resets to 0). A value
        // above 2 is reset to 0 without loading an ad.
        if (JomMasterActivity.mScreenCount > 2) {
            JomMasterActivity.mScreenCount = 0;
        } else if (JomMasterActivity.mScreenCount == 2) {
            loadFullScreenAd();
            JomMasterActivity.mScreenCount = 0;
        } else if (JomMasterActivity.mScreenCount < 2) {
            JomMasterActivity.mScreenCount = JomMasterActivity.mScreenCount + 1;
        }

        tvNODATA = (SoltadexTextView) findViewById(R.id.tvNODATA);

        positionOfSong = 0;
        // Must run before txtMusicHeading.setText below, which shows menuName.
        getIntentData();
        listView = (ListView) findViewById(R.id.listView);
        songIdList = new ArrayList<String>();


        musicDataProvider = new JomMusicDataProvider(this);
        songList = new ArrayList<SmartListItem>();
        // These controls come from getHeaderView(), not from the content layout that findViewById
        // searches.
        rvlTopBar = (FrameLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);
        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        txtMusicHeading.setText(menuName);
        isTabClickable = false;
        incLayout = findViewById(R.id.incLayout);
        rewardBTN = (LinearLayout) getHeaderView().findViewById(R.id.rewardBTN);

        txtCoins = (SoltadexTextView) getHeaderView().findViewById(R.id.txtCoins);

        // If the stored user data is missing, is not valid JSON or has no rewardCoin, the
        // JSONException is caught and the coin label keeps whatever text it already had.
        try {
            userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
            txtCoins.setText(userObj.getString("rewardCoin"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showInterstitial() {
        // Show the ad if it's ready, otherwise toast.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets a fixed header title; nothing is read from the launching Intent.
     */
    private void getIntentData() {
        try {
            menuName = "Recently Played";
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareViews() {
        isTabClickable = false;
        // Full load: an empty keyword and a progress dialog, unlike the keyboard search, which
        // passes the typed keyword without a dialog.
        getRecentlyPlayed(true, "");
        Log.v("@#@#", " From prepare view getRecentlyPlayed");

    }

    @Override
    public void setActionListeners() {

        // Opens the screen where the user can earn more reward coins; download taps also reach
        // showRewardDialog when the balance is below 1.
        rewardBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(JomRecentlyPlayedActivity.this, JomEarnRewardActivity.class));

            }
        });


        // Swaps the header between the title and the search field. The field becomes INVISIBLE
        // when closed but the title GONE when open, so the keyboard follows the field.
        imgMusicSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtSearch.getVisibility() == View.VISIBLE) {
                    txtMusicHeading.setVisibility(View.VISIBLE);
                    edtSearch.setVisibility(View.INVISIBLE);
                    hideSoftKeyboard();
                } else {
                    txtMusicHeading.setVisibility(View.GONE);
                    edtSearch.setVisibility(View.VISIBLE);
                    edtSearch.requestFocus();
                    showSoftKeyboard();
                }
            }
        });

        // A search runs only on the IME Done action, which the listener consumes by returning
        // true; other actions fall through with false.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    getRecentlyPlayed(false, edtSearch.getText().toString());
                    return true;
                }
                return handled;
            }
        });

        // These callbacks only log, so typing alone never triggers a search.
        edtSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("@#@#", " onTextChanged");
                if (edtSearch != null) {
                    edtSearch.getText().toString();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("@#@#", " onBeforeTextChanged");
            }

            public void afterTextChanged(Editable s) {
                Log.v("@#@#", " onafterTextChanged");
            }
        });
    }

    /**
     * songList feeds the adapter and songsArray is handed to the detail screen. An adapter
     * position is passed as an index into songsArray, so both lists must gain and lose entries
     * together. clearData empties both, or new rows are appended to both.
     */
    private void prepareList(ArrayList<HashMap<String, String>> data, boolean clearData) {

        if (clearData) {
            songsArray.clear();
            songList.clear();
        }


        for (HashMap<String, String> hmData : data) {
            try {
                // Every incoming row map gets checkOptions set to "0" before it is wrapped.
                hmData.put("checkOptions", "0");
                SmartListItem item = new SmartListItem();
                item.setItemLayout(R.layout.jom_music_album_detail_list);
                ArrayList<Object> values = new ArrayList<>();
                values.add(hmData);
                item.setValues(values);


                // Built from the same map keys as the list row, so the detail screen gets matching
                // title, URI, ids and album data.
                SongVO song = new SongVO();

                song.setTitle(hmData.get("songTitle"));
                song.setUri(hmData.get("song"));
                song.setSongId(hmData.get("songId"));
                song.setIsSongDownloadable(hmData.get("is_downloadable"));
                song.setAlbumId(hmData.get("album_id"));
                song.setAlbumName(hmData.get("albumName"));


                // When offline, only list songs that are already downloaded
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    // The same path formula is used by the row binder's downloaded check and by
                    // the download's save name, so all three must stay in step for an offline song
                    // to be found.
                    String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayMusaic/" + hmData.get("songId") + URLUtil.guessFileName(hmData.get("song"), null, null);
                    File myFile = new File(songPath);

                    if (myFile.exists()) {
                        songList.add(item);
                        songsArray.add(song);
                    }

                } else {
                    songList.add(item);
                    songsArray.add(song);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mpUtil = MediaPlayerUtil.getInstance(this);
    }


    /**
     * isProgressShow decides whether proSeekBar is created, and onProgressUpdate checks the same
     * flag, so a call without the dialog never touches proSeekBar. An empty keyword requests the
     * unfiltered list.
     */
    public void getRecentlyPlayed(final boolean isProgressShow, final String keyword) {
        Log.d("@@@STOP", "getRecentlyPlayed()");
        if (isProgressShow) {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }
        musicDataProvider.getRecentlyPlayed(this, keyword, new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow) {
                    proSeekBar.setProgress(progressCount);
                }
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                try {
                    // With a 200 response and no rows, a keyword search switches to the no-data
                    // view; a plain load leaves the previous list and view visibility as they were.
                    if (responseCode == 200) {
                        // Both branches clear before filling, so any non-empty result replaces the
                        // whole list rather than appending to it.
                        if (data != null && data.size() > 0) {
                            tvNODATA.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            if (keyword.length() > 0) {
                                prepareList(data, true);
                            } else {
                                prepareList(data, true);
                            }
                            // A new adapter is built and set on each successful load;
                            // optionPositions is not reset here, so a popup position chosen
                            // earlier still applies to the new rows.
                            gridAdapter = getSongAdapter();
                            listView.setAdapter(gridAdapter);
                        } else if (keyword.length() > 0) {
                            tvNODATA.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        // Any response code other than 200 hides the list and shows the no-data
                        // view, whether or not a keyword was given.
                        tvNODATA.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    private SmartListAdapterWithHolder getSongAdapter() {

        // Only the four-argument setItemView, which receives a ViewHolder, does the binding; the
        // three-argument form returns null.
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_album_detail_list, songList, new ItemView() {

            @Override
            public View setItemView(final int position, View v, SmartListItem item) {
                return null;
            }

            @Override
            public View setItemView(final int position, View v, SmartListItem item, final ViewHolder holder) {
                // All row views are looked up on every bind and every listener is attached again,
                // so each bound view shows the current row's data and state.
                holder.rvMainLayout = (RelativeLayout) v.findViewById(R.id.rvMainLayout);
                holder.txtSongName = (SoltadexTextView) v.findViewById(R.id.txtSongName);
                holder.imgdownloadfinish = (ImageView) v.findViewById(R.id.imgdownloadfinish);

                holder.imgPause = (ImageView) v.findViewById(R.id.imgPause);

                holder.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
                holder.imgMoreOptions = (ImageView) v.findViewById(R.id.imgMoreOptions);
                holder.imgAddToPlaylist = (SoltadexTextView) v.findViewById(R.id.imgAddToPlaylist);
                holder.imgDownload = (SoltadexTextView) v.findViewById(R.id.imgDownload);
                holder.txtNowPlaying = (SoltadexTextView) v.findViewById(R.id.txtNowPlaying);
                holder.txtLease = (SoltadexTextView) v.findViewById(R.id.txtLease);
                holder.txtExclusive = (SoltadexTextView) v.findViewById(R.id.txtExclusive);
                holder.txtBuy = (SoltadexTextView) v.findViewById(R.id.txtBuy);
                holder.lnrSong = (LinearLayout) v.findViewById(R.id.lnrSong);
                holder.lnrPopUpSongs = (LinearLayout) v.findViewById(R.id.lnrPopUpSongs);
                holder.imgComment = (ImageView) v.findViewById(R.id.imgComment);
                holder.lnrPopUpSongs.setVisibility(View.GONE);
                holder.imgShareSong = (ImageView) v.findViewById(R.id.imgShareSong);
                // The map wrapped into the item by prepareList; the listeners below read and
                // update this same map object.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayMusaic/" + row.get("songId") + URLUtil.guessFileName(row.get("song"), null, null);
                final File myFile = new File(songPath);
                // The row map must carry is_downloadable, since equals is called on its value;
                // only "1" shows the download button.
                if (row.get("is_downloadable").equals("1")) {
                    holder.imgDownload.setVisibility(View.VISIBLE);
                } else {
                    holder.imgDownload.setVisibility(View.GONE);
                }

                // The downloaded mark depends only on whether the file at the computed path exists
                // when the row is bound.
                if (myFile.exists()) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                } else {
                    holder.imgdownloadfinish.setVisibility(View.GONE);
                }

                if (isDownloaded) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                }
                // Because row views are reused, the popup has to be set both ways on every bind:
                // shown for the optionPositions row, hidden for all others.
                if (position == optionPositions) {
                    holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
                }

                // The add-to-playlist control is hidden on every bound row.
                holder.imgAddToPlaylist.setVisibility(View.GONE);
                if (position != optionPositions) {
                    holder.lnrPopUpSongs.setVisibility(View.GONE);
                }

                holder.imgMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the row already selected toggles its popup in place;
                        // closing it puts optionPositions back to 100000. A tap on another row
                        // moves the selection and rebinds the whole list.
                        if (optionPositions == position) {
                            if (holder.lnrPopUpSongs.getVisibility() == View.VISIBLE) {
                                holder.lnrPopUpSongs.setVisibility(View.GONE);
                                optionPositions = 100000;
                            } else {
                                holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
                            }
                        } else {
                            optionPositions = position;
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                });

                holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens unless CheckPermissionForWriteStorage returns true.
                        if (CheckPermissionForWriteStorage()) {
                            try {
                                userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
                                IN_COINS = Integer.parseInt(userObj.getString("rewardCoin"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With a balance of 0 the reward dialog is shown and no download
                            // starts; with 1 or more the popup closes and the file check follows.
                            if (IN_COINS < 1) {
                                showRewardDialog();
                            } else {
                                holder.lnrPopUpSongs.setVisibility(View.GONE);

                                if (myFile.exists()) {
                                    showErrorPrompt("You have already downloaded this song ");

                                } else {
                                    Toast.makeText(JomRecentlyPlayedActivity.this, getString(R.string.jom_music_starting_download), Toast.LENGTH_SHORT).show();
                                    new SoltadexCaching(JomRecentlyPlayedActivity.this);

                                    ContentValues dataToInsert = new ContentValues();
                                    dataToInsert.put("title", row.get("songTitle"));
                                    dataToInsert.put("songId", row.get("songId"));
                                    dataToInsert.put("uri", row.get("song"));

                                    // The saved name is songId plus the file name guessed from the
                                    // URL, the name the downloaded mark looks for. For songId "42"
                                    // and ".../track.mp3" this gives "42track.mp3".
                                    String fileName = URLUtil.guessFileName(row.get("song"), null, null);

                                    // Arguments are the song URL, the save name built from songId
                                    // and the guessed file name, the songId, and an empty string.
                                    startDownloadingSongs(row.get("song"), row.get("songId") + fileName, row.get("songId"), "");
                                    // The coin is deducted and the completion toast shown when
                                    // this count request answers, whatever its responseCode. For
                                    // example, a balance of 5 is saved as 4; this callback does
                                    // not follow the file transfer started above.
                                    musicDataProvider.incrementPlayDownloadCount(row.get("album_id"), "album", row.get("songId"), new WebCallListener() {
                                        @Override
                                        public void onProgressUpdate(int progressCount) {

                                        }

                                        @Override
                                        public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {

                                            IN_COINS = IN_COINS - COINS_TO_REMOVE;
                                            saveRewardCoins(IN_COINS);
                                            Toast.makeText(JomRecentlyPlayedActivity.this, getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

                holder.imgAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.lnrPopUpSongs.setVisibility(View.GONE);
                        // The row map must carry isInPlaylist. Its value picks the direction: "1"
                        // removes the song from the server playlist, anything else adds it.
                        if (row.get("isInPlaylist").equals("1")) {
                            musicDataProvider.removeFromFavoutitePlayList(row.get("album_id"), "playlist", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                    // On the server's answer the map flag flips, the song leaves
                                    // the local playlist table and the list rebinds, whatever the
                                    // responseCode.
                                    row.put("isInPlaylist", "0");
                                    Toast.makeText(JomRecentlyPlayedActivity.this, getString(R.string.jom_music_song_removed_from_playlist), Toast.LENGTH_SHORT).show();
                                    musicDataProvider.deleteSongFromPlaylist(row.get("songId"));
                                    gridAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            musicDataProvider.addToFavoutitePlayList(row.get("album_id"), "playlist", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                    // The song is copied into the local MyPlaylist table through
                                    // addToMyPlaylist before the list rebinds.
                                    row.put("isInPlaylist", "1");
                                    Toast.makeText(JomRecentlyPlayedActivity.this, getString(R.string.jom_music_song_added_to_playlist), Toast.LENGTH_SHORT).show();
                                    addToMyPlaylist(row);
                                    gridAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });

                holder.txtSongName.setText(row.get("songTitle"));
                // This is overwritten on every row bind, so it holds the album_id of the row bound
                // most recently; the row's own actions send row.get("album_id").
                IN_ALBUM_ID = row.get("album_id");

                holder.txtSongName.setSelected(true);
                holder.lnrSong.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d("@@@POSTER1=", position + "");

                        Bundle args = new Bundle();
                        // Every row tap sends the full songsArray, and IN_POS gives the index into
                        // it that matches the tapped row.
                        args.putSerializable("IN_SONGS", songsArray);

                        // IN_TYPE "RP" goes to the detail screen together with the tapped row's
                        // map.
                        startActivity(new Intent(JomRecentlyPlayedActivity.this, JomSongDetailActivity.class).putExtra("IN_TYPE", "RP").putExtra("IN_POS", position).
                                putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });
                // Tapping the title opens the detail screen exactly as tapping the row does.
                holder.txtSongName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d("@@@POSTER=", position + "");

                        Bundle args = new Bundle();
                        args.putSerializable("IN_SONGS", songsArray);

                        startActivity(new Intent(JomRecentlyPlayedActivity.this, JomSongDetailActivity.class).putExtra("IN_TYPE", "RP").putExtra("IN_POS", position).
                                putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });
                // The pause icon, shown on rows that are not the current track, also opens the
                // detail screen rather than acting on the player.
                holder.imgPause.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d("@@@POSTER=", position + "");

                        Bundle args = new Bundle();
                        args.putSerializable("IN_SONGS", songsArray);

                        startActivity(new Intent(JomRecentlyPlayedActivity.this, JomSongDetailActivity.class).putExtra("IN_TYPE", "RP").putExtra("IN_POS", position).
                                putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });

                // Shown only on the row of the current track; tapping it swaps the icons, hides
                // the now-playing label and asks the music service to pause.
                holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.imgPlay.setVisibility(View.GONE);
                        holder.imgPause.setVisibility(View.VISIBLE);
                        holder.txtNowPlaying.setVisibility(View.GONE);
                        SmartActivity.musicSrv.pauseSong(true, false, "ALBUM", "RP");
                    }
                });

                // Compares this row's songId with the service's current track, so
                // SmartActivity.musicSrv must already be set when rows are bound.
                if (row.get("songId").equals(SmartActivity.musicSrv.getSongIdOfCurrentTrack())) {
                    holder.imgPause.setVisibility(View.GONE);
                    holder.imgPlay.setVisibility(View.VISIBLE);
                    holder.txtNowPlaying.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPause.setVisibility(View.VISIBLE);
                    holder.imgPlay.setVisibility(View.GONE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                }

                // Alternates backgrounds by position: even rows use white and odd rows icms_white.
                if (position % 2 == 0) {
                    holder.rvMainLayout.setBackgroundResource(R.color.white);
                } else {
                    holder.rvMainLayout.setBackgroundResource(R.color.icms_white);
                }

                return v;
            }
        });
        return listAdapterWithHolder;
    }

    /**
     * Only acts when the network is back: it rereads the views and coin balance, resets the popup
     * state, advances the ad counter again and reloads the list with a progress dialog. When the
     * network is down it only logs.
     */
    @Override
    public void onConnectionChange(boolean isConnectionChange) {
        if (SoltadexUtilities.isNetworkAvailable()) {
            Log.v("ISNETWORKAVAILABEL", "TRUE");
            initComponents();
            prepareViews();
        } else {
            Log.v("ISNETWORKAVAILABEL", "FALSE");
        }
    }

    public void showSearchView(View v) {
        // Toggles incLayout between VISIBLE and GONE.
        if (incLayout.getVisibility() == View.VISIBLE) {
            incLayout.setVisibility(View.GONE);
        } else {
            incLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the song in the local MyPlaylist table, keyed by songId, with the map's album_id.
     */
    public void addToMyPlaylist(HashMap<String, String> row) {
        // Cache the song locally in the playlist table
        SoltadexCaching ic = new SoltadexCaching(JomRecentlyPlayedActivity.this);
        // The column names here (songTitle, song, album_id) differ from the title and uri keys
        // used in the download's ContentValues.
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("songTitle", row.get("songTitle"));
        dataToInsert.put("songId", row.get("songId"));
        dataToInsert.put("song", row.get("song"));
        dataToInsert.put("album_id", row.get("album_id"));

        // The songId passed here is the key that the removal path later hands to
        // deleteSongFromPlaylist.
        ic.insertData("MyPlaylist", dataToInsert, row.get("songId"));
    }

}
