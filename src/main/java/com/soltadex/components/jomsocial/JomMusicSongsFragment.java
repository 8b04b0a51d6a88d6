/*
 * A fragment that fetches songs in pages through a music data provider and shows them in a list.
 * Each row can open the song screen, pause the current track, download the audio file, or add the
 * song to or remove it from a playlist. getSongs is called on attach, when the page becomes
 * visible with a view, and when scrolling reaches the end while the provider reports another page.
 * Its callback feeds prepareList, which fills two parallel lists, and then builds a new adapter
 * from getSongAdapter. The open options panel is tracked in optionPositions, which every row bind
 * shares. Downloads spend reward coins read from shared preferences and save the new balance in
 * the counter callback.
 */
package com.soltadex.components.jomsocial;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.apps.playmusaic.MediaPlayerUtil;
import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.R;
import com.apps.playmusaic.SongVO;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.ItemView;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartFragment;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JomMusicSongsFragment extends SmartFragment {
    private SmartListAdapterWithHolder listAdapter;
    private ListView listView;
    private SeekBar proSeekBar;
    private ArrayList<SmartListItem> songList;
    JomMusicDataProvider musicDataProvider;
    private ArrayList<SongVO> songsArray;
    /**
     * Position of the row whose options panel is open; 100000 is the value used for no open panel,
     * and the field is reset to it whenever a panel is closed.
     */
    private int optionPositions;
    private JSONObject userObj;
    private String IN_ALBUM_ID;
    /**
     * When true, every bound row shows the download-finished mark, whatever the file check says.
     */
    private boolean isDownloaded;
    private IntentFilter intentFilter;
    private int currentIdOfSong;
    private boolean isNewSongListSelected;
    private MediaPlayerUtil mpUtil;
    private MusicPlayerService musicSrv;
    private SmartActivity.mUpdateTimeTask task;
    /**
     * Reward coin balance, parsed again from stored user data on each download tap; it starts at 0
     * and keeps its last value if parsing fails.
     */
    private int IN_COINS = 0;
    private int[] img_array = new int[]{R.drawable.music_favourite_normal, R.drawable.music_favourite, R.drawable.music_favourite_icon, R.drawable.music_favourite_icon_unselected};
    SoltadexTextView tvNODATA;
    /**
     * List position that getSongs restores with setSelection after each reload; the scroll handler
     * sets it to the first index past the visible rows.
     */
    private int positionOfSong = 0;
    private boolean isVisible = false;
    /**
     * Coins subtracted each time a download's counter callback completes.
     */
    private int COINS_TO_REMOVE = 1;

    @Override
    public int setLayoutId() {
        // Layout resource for this fragment's view; setLayoutView returns null alongside it.
        return R.layout.frag_jom_music_songs;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        Log.d("@@@KUDOS=", "setUserHint Called");
        Log.d("###BETA", "SongsFrag-3");
        if (isVisible && getView() != null) {
            optionPositions = 100000;
            listView = (ListView) getView().findViewById(R.id.listView);
            tvNODATA = (SoltadexTextView) getView().findViewById(R.id.tvNODATA);
            songList = new ArrayList<>();
            songsArray = new ArrayList<>();
            musicDataProvider = new JomMusicDataProvider(getActivity());
            musicSrv = SmartActivity.musicSrv;
            ((MusicHomeActivity) getActivity()).updateToolbar(3);
            getSongs(true, false, "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("@@@KUDOS=", "onAttach Called");
        musicDataProvider = new JomMusicDataProvider(getActivity());
        musicSrv = SmartActivity.musicSrv;
        ((MusicHomeActivity) getActivity()).updateToolbar(3);
        getSongs(true, false, "");
    }

    @Override
    public void initComponents(View currentView) {
        optionPositions = 100000;
        listView = (ListView) currentView.findViewById(R.id.listView);
        tvNODATA = (SoltadexTextView) currentView.findViewById(R.id.tvNODATA);
        songList = new ArrayList<>();
        songsArray = new ArrayList<>();
        musicSrv = SmartActivity.musicSrv;
    }

    @Override
    public void prepareViews(View currentView) {
    }

    @Override
    public void setActionListeners(View currentView) {
        // Endless scrolling: when the last row comes into view, the next page is requested from
        // the provider.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstItem, int visibleItemCount, int totalItemCount) {

                // load the next page once the end of the list is reached
                if (firstItem + visibleItemCount >= totalItemCount && totalItemCount > 1) {
                    // isCalling keeps a second request from starting while one is running, and
                    // hasNextPage stops paging after the last page.
                    if (!musicDataProvider.isCalling() && musicDataProvider.hasNextPage()) {
                        // Example: firstItem 10 and 8 visible rows give positionOfSong 18. A page
                        // is requested, and the selection moves to 13 so the view stays near the
                        // old end; when the page arrives, getSongs selects 18.
                        positionOfSong = firstItem + visibleItemCount;
                        if ((firstItem + visibleItemCount) > 5) {
                            Log.d("@@@LISTER", "IN IF");
                            getSongs(false, false, "");
                            listView.setSelection((firstItem + visibleItemCount) - 5);
                        } else {
                            listView.setSelection(firstItem + visibleItemCount);

                        }

                    }
                }
            }
        });

    }


    /**
     * Fills songList and songsArray together, so index i in one always describes the same song as
     * index i in the other. The song screen receives songsArray with the row position and depends
     * on this pairing.
     */
    private void prepareList(ArrayList<HashMap<String, String>> data, boolean clearData) {

        // Both lists are cleared together so that their indexes stay paired.
        if (clearData) {
            songList.clear();
            songsArray.clear();
        }
        for (HashMap<String, String> hmData : data) {

            try {

                hmData.put("checkOptions", "0");
                SmartListItem item = new SmartListItem();
                item.setItemLayout(R.layout.jom_music_album_detail_list);

                ArrayList<Object> values = new ArrayList<Object>();
                // The row map is the item's only value; setItemView reads it back as
                // getValues().get(0).
                values.add(hmData);
                item.setValues(values);

                SongVO song = new SongVO();
                song.setTitle(hmData.get("songTitle"));
                song.setUri(hmData.get("song"));
                song.setSongId(hmData.get("songId"));
                song.setIsSongDownloadable(hmData.get("is_downloadable"));
                song.setAlbumId(hmData.get("albumId"));
                song.setSongImage(hmData.get("songImage"));
                song.setAlbumName(hmData.get("albumName"));

                // offline: only list songs that were already downloaded
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    // Local file path: external storage, then PlayMusaic, then songId joined
                    // directly to the file name guessed from the URL. Example: songId "42" and a
                    // URL ending in track.mp3 give .../PlayMusaic/42track.mp3.
                    String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayMusaic/" + hmData.get("songId") + URLUtil.guessFileName(hmData.get("song"), null, null);
                    File myFile = new File(songPath);
                    // Offline, a song whose file is missing is dropped from both lists, so
                    // positions shift but stay paired.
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
        mpUtil = MediaPlayerUtil.getInstance(getActivity());
    }

    /**
     * Asks the provider for songs matching keyword. On a 200 with rows it refills the lists and
     * builds a new adapter. A non-empty keyword always clears old rows; otherwise clearData
     * decides, so paging appends. A non-200 response shows the no-data view. A 200 with null or
     * empty data leaves the screen unchanged.
     */
    public void getSongs(final boolean isProgressShow, final boolean clearData, final String keyword) {
        Log.d("@@@KUDOS=", "getSongs Called");

        if (isProgressShow) {
            // proSeekBar is assigned only here, so progress is applied only when this call created
            // the dialog.
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }
        musicDataProvider.getSongs(getActivity(), keyword, new WebCallListener() {

            @Override
            public void onProgressUpdate(final int progressCount) {

                if (isProgressShow) {
                    proSeekBar.setProgress(progressCount);
                }
            }

            @Override
            public void onCallComplete(final int responseCode, String errorMessage, final ArrayList<HashMap<String, String>> data, Object extra) {


                if (responseCode == 200) {

                    if (data != null && data.size() > 0) {
                        tvNODATA.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        try {
                            if (keyword.length() > 0) {
                                prepareList(data, true);
                            } else {
                                prepareList(data, clearData);
                            }
                            // A new adapter is built over the whole songList on each load.
                            // setSelection then restores positionOfSong, so after paging from 18
                            // rows the list lands on row 18.
                            listAdapter = getSongAdapter();
                            listView.setAdapter(listAdapter);
                            listView.setSelection(positionOfSong);

                        } catch (Throwable e) {
                            e.printStackTrace();
                            tvNODATA.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }


                    }
                } else {
                    tvNODATA.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

            }

        });
    }

    /**
     * Stores the row in the local "MyPlaylist" table keyed by songId, tagged with the row's album
     * id.
     */
    public void addToMyPlaylist(HashMap<String, String> row) {
        SoltadexCaching ic = new SoltadexCaching(getActivity());
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("songTitle", row.get("songTitle"));
        dataToInsert.put("songId", row.get("songId"));
        dataToInsert.put("song", row.get("song"));
        // The row's "albumId" is stored under the column name "album_id".
        dataToInsert.put("album_id", row.get("albumId"));

        ic.insertData("MyPlaylist", dataToInsert, row.get("songId"));
    }

    /**
     * Builds the adapter for the song list.
     */
    private SmartListAdapterWithHolder getSongAdapter() {
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_music_album_detail_list, songList, new ItemView() {
            @Override
            public View setItemView(final int position, View v, final SmartListItem item, final ViewHolder holder) {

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
                // The panel is hidden by default and shown only for optionPositions, so a recycled
                // view never carries over another row's open panel.
                holder.lnrPopUpSongs.setVisibility(View.GONE);
                holder.imgShareSong = (ImageView) v.findViewById(R.id.imgShareSong);


                // The map is the same object stored in songList, so row.put in the callbacks below
                // lasts across rebinds.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayMusaic/" + row.get("songId") + URLUtil.guessFileName(row.get("song"), null, null);
                final File myFile = new File(songPath);

                holder.imgDownload.setVisibility(View.VISIBLE);

                // The download mark follows the same path that prepareList checks offline.
                if (myFile.exists()) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                } else {
                    holder.imgdownloadfinish.setVisibility(View.GONE);

                }
                if (isDownloaded) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                }


                // The map must contain isInPlaylist, because equals is called on its value; "1"
                // shows the remove label and any other value shows the add label.
                if (row.get("isInPlaylist").equals("1")) {
                    holder.imgAddToPlaylist.setText(R.string.remove_from_playlist);
                } else {
                    holder.imgAddToPlaylist.setText(R.string.add_to_playlist);

                }

                if (position == optionPositions) {
                    holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
                }
                holder.imgMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Tapping the same row toggles its panel. Tapping another row records that
                        // row and rebinds every row. Example: panel open on row 3, tap row 5,
                        // optionPositions becomes 5, and the rebind hides 3 and shows 5.
                        if (optionPositions == position) {
                            if (holder.lnrPopUpSongs.getVisibility() == View.VISIBLE) {
                                holder.lnrPopUpSongs.setVisibility(View.GONE);
                                optionPositions = 100000;
                            } else {
                                holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
                            }
                        } else {
                            optionPositions = position;
                            listAdapter.notifyDataSetChanged();
                        }

                    }
                });
                holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing happens unless the write-storage check returns true.
                        if (CheckPermissionForWriteStorage()) {

                            try {
                                // The balance is read from the rewardCoin field of the stored
                                // LOGGED_IN_USER_DATA JSON; a JSONException leaves IN_COINS
                                // unchanged.
                                userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
                                IN_COINS = Integer.parseInt(userObj.getString("rewardCoin"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A balance below one coin opens the reward dialog instead of
                            // downloading.
                            if (IN_COINS < 1) {
                                showRewardDialog();

                            } else {


                                holder.lnrPopUpSongs.setVisibility(View.GONE);


                                // An existing file only shows the error prompt, and no coin is
                                // spent.
                                if (myFile.exists()) {
                                    showErrorPrompt("You have already downloaded this song ");
                                } else {

                                    Toast.makeText(getActivity(), getString(R.string.jom_music_starting_download), Toast.LENGTH_SHORT).show();

                                    SoltadexCaching ic = new SoltadexCaching(getActivity());
                                    ContentValues dataToInsert = new ContentValues();
                                    dataToInsert.put("title", row.get("songTitle"));
                                    dataToInsert.put("songId", row.get("songId"));
                                    dataToInsert.put("uri", row.get("song"));

                                    String fileName = URLUtil.guessFileName(row.get("song"), null, null);

                                    // The saved name is songId plus the file name guessed from the
                                    // URL, the name prepareList and setItemView look for, so
                                    // finished downloads are found.
                                    startDownloadingSongs(row.get("song"), row.get("songId") + fileName, row.get("songId"), "");
                                    // The counter request is sent right after the download starts.
                                    // Its callback subtracts a coin, saves the balance and shows
                                    // the completion toast whatever the response code.
                                    new JomMusicDataProvider(getActivity()).incrementPlayDownloadCount(row.get("albumId"), "album", row.get("songId"), new WebCallListener() {
                                        @Override
                                        public void onProgressUpdate(int progressCount) {

                                        }

                                        @Override
                                        public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                            // Example: a balance of 5 becomes 4, and
                                            // saveRewardCoins stores 4.
                                            IN_COINS = IN_COINS - COINS_TO_REMOVE;
                                            saveRewardCoins(IN_COINS);
                                            Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }
                        }
                    }
                });
                holder.imgAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.lnrPopUpSongs.setVisibility(View.GONE);


                        // The row's playlist state is flipped only in the server callback, once
                        // the server answers 200. It updates the row map (so rebinds show the
                        // right label) and the local store.
                        if (row.get("isInPlaylist").equals("1")) {
                            new JomMusicDataProvider(getActivity()).removeFromFavoutitePlayList(row.get("albumId"), "playlist", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                    // A non-200 response leaves the map, the label and the local
                                    // store unchanged.
                                    if (responseCode != 200) {
                                        return;
                                    }
                                    row.put("isInPlaylist", "0");
                                    holder.imgAddToPlaylist.setText(R.string.add_to_playlist);
                                    Toast.makeText(getActivity(), getString(R.string.jom_music_song_removed_from_playlist), Toast.LENGTH_SHORT).show();
                                    // Removal deletes the local entry through the fragment's
                                    // provider; the add branch writes it with addToMyPlaylist.
                                    musicDataProvider.deleteSongFromPlaylist(row.get("songId"));
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            new JomMusicDataProvider(getActivity()).addToFavoutitePlayList(row.get("albumId"), "playlist", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                    if (responseCode != 200) {
                                        return;
                                    }
                                    row.put("isInPlaylist", "1");
                                    holder.imgAddToPlaylist.setText(R.string.remove_from_playlist);
                                    Toast.makeText(getActivity(), getString(R.string.jom_music_song_added_to_playlist), Toast.LENGTH_SHORT).show();
                                    addToMyPlaylist(row);
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });

                holder.txtSongName.setText(row.get("songTitle"));
                // IN_ALBUM_ID is overwritten on every bind, so it holds the album of the most
                // recently bound row; the row's own actions send row.get("albumId").
                IN_ALBUM_ID = row.get("albumId");
                holder.txtSongName.setSelected(true);

                holder.lnrSong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        // The whole songsArray goes into the bundle along with this row's
                        // position, so the detail screen can move through the full list.
                        args.putSerializable("IN_SONGS", songsArray);
                        Log.d("@@@KUDOS=", "songsArray-" + songsArray.size());
                        Log.d("@@@KUDOS=", "albumList-" + songList.size());

                        // Passes the whole song list with this row's position; this relies on
                        // songList and songsArray sharing indexes.
                        startActivity(new Intent(getActivity(), JomSongDetailActivity.class).putExtra("IN_TYPE", "AS").putExtra("IN_POS", position).putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });
                // Same intent as tapping the song area: type "AS", this position, the row map and
                // the song list.
                holder.txtSongName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putSerializable("IN_SONGS", songsArray);
                        Log.d("@@@KUDOS=", "songsArray-" + songsArray.size());
                        Log.d("@@@KUDOS=", "albumList-" + songList.size());

                        startActivity(new Intent(getActivity(), JomSongDetailActivity.class).putExtra("IN_TYPE", "AS").putExtra("IN_POS", position).putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });

                // The pause icon appears on rows that are not the current track; tapping it opens
                // the song screen with the same extras as the title.
                holder.imgPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putSerializable("IN_SONGS", songsArray);
                        Log.d("@@@KUDOS=", "songsArray-" + songsArray.size());
                        Log.d("@@@KUDOS=", "albumList-" + songList.size());

                        startActivity(new Intent(getActivity(), JomSongDetailActivity.class).putExtra("IN_TYPE", "AS").putExtra("IN_POS", position).putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });
                // The play icon appears only on the current track's row. Tapping it swaps the
                // icons back, hides the now-playing label, and calls pauseSong on the shared
                // service.
                holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.imgPlay.setVisibility(View.GONE);
                        holder.imgPause.setVisibility(View.VISIBLE);
                        holder.txtNowPlaying.setVisibility(View.GONE);
                        musicSrv.pauseSong(true, false, "ALBUM", "AS");

                    }


                });
                // mark the row of the track that is currently playing
                if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                    // The row's songId is compared with the service's current track id, so
                    // musicSrv must be set before any row binds.
                    holder.imgPause.setVisibility(View.GONE);
                    holder.imgPlay.setVisibility(View.VISIBLE);
                    holder.txtNowPlaying.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPause.setVisibility(View.VISIBLE);
                    holder.imgPlay.setVisibility(View.GONE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                }
                // Rows alternate backgrounds by index: 0, 2, 4 use white and 1, 3, 5 use
                // icms_white.
                if (position % 2 == 0) {
                    holder.rvMainLayout.setBackgroundResource(R.color.white);

                } else {
                    holder.rvMainLayout.setBackgroundResource(R.color.icms_white);
                }

                return v;
            }

            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }
        });
        return listAdapterWithHolder;
    }

    /**
     * Writes each song into the "Songs" table keyed by its songId. album_id comes from IN_ALBUM_ID
     * for every song, so all of them get the album of the most recently bound row; albumName comes
     * from each song.
     */
    public void insertSongsInDb(ArrayList<SongVO> songs) {
        SoltadexCaching ic = new SoltadexCaching(getActivity());
        ContentValues dataToInsert;

        for (int i = 0; i < songs.size(); i++) {

            dataToInsert = new ContentValues();
            dataToInsert.put("songTitle", songs.get(i).getTitle());
            dataToInsert.put("songId", songs.get(i).getSongId());
            dataToInsert.put("song", songs.get(i).getUri());
            dataToInsert.put("album_id", IN_ALBUM_ID);
            dataToInsert.put("albumName", songs.get(i).getAlbumName());

            ic.insertData("Songs", dataToInsert, songs.get(i).getSongId());
        }
    }

    /**
     * No arguments are set; all state is built by the lifecycle calls above.
     */
    public static Fragment newInstance() {
        return new JomMusicSongsFragment();
    }
}
