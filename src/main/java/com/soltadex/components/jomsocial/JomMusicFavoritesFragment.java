/*
 * Loads the signed-in user's favourite albums and shows them as a grid of album cells. The
 * fragment holds that grid plus two search paths that show song rows or album cells. onAttach and
 * setUserVisibleHint both call getMyFavAlbums, which makes a web call through
 * JomMusicDataProvider. Its listener turns the returned rows into SmartListItems through
 * prepareGrid and then puts a freshly built adapter on the grid. albumList and albumIdList are the
 * state that prepareGrid fills and that every adapter here reads. The listener callbacks touch
 * grid and tvNODATA, so those views must already have been bound by initComponents or
 * setUserVisibleHint.
 */
package com.soltadex.components.jomsocial;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.apps.playmusaic.JomEarnRewardActivity;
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
import com.smart.framework.AlertMagnatic;
import com.smart.framework.AlertNeutral;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.ItemView;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartFragment;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JomMusicFavoritesFragment extends SmartFragment {

    /**
     * Shown in place of the grid when a load returns a non-200 code or when a keyword search
     * returns no rows.
     */
    SoltadexTextView tvNODATA;
    private GridView grid;
    /**
     * gridAdapter is the adapter currently on the grid and is replaced after each successful load.
     * The more-options handler in getSongAdapter calls notifyDataSetChanged on it to redraw the
     * song rows.
     */
    private SmartListAdapterWithHolder listAdapter, gridAdapter;
    /**
     * Backing list for every adapter built in this class. Each item carries one row map from the
     * web call.
     */
    private ArrayList<SmartListItem> albumList;
    /**
     * searchCriteria passes these to submitSearch exactly as they are.
     */
    private String genreId, artistId;
    JomMusicDataProvider musicDataProvider;
    /**
     * Progress bar of the loading dialog. Each request that opens a dialog replaces it, and the
     * listeners update whichever one was created last.
     */
    private SeekBar proSeekBar;
    public ArrayList<String> albumIdList;
    ArrayAdapter<String> spinnerArrayAdapterArtist;
    private ArrayList<String> artistIdInSpiner = new ArrayList<>();
    View incLayout;
    /**
     * Sent to JomSongDetailActivity as the serializable IN_SONGS list, together with the tapped
     * row's position.
     */
    ArrayList<SongVO> songsArray = new ArrayList<>();
    /**
     * Position of the song row whose options popup is open, with 100000 used as a value that
     * matches no row. It starts at 0, so row 0 shows its popup on the first bind.
     */
    private int optionPositions;
    /**
     * Album ids treated as cached locally. While this is null, every offline cell queries the
     * AlbumDetail cache table.
     */
    private ArrayList<String> albumIdFromDb;
    /**
     * When true, every song row shows the download-finished icon whether or not its file exists.
     */
    private boolean isDownloaded;
    /**
     * Written as album_id on every row that insertSongsInDb stores.
     */
    private String IN_ALBUM_ID;
    /**
     * Reward coins read from the stored user data when a download is tapped. If reading throws
     * JSONException, the value from an earlier tap stays, which is 0 at first.
     */
    private int IN_COINS;
    private JSONObject userObj;
    private boolean isVisible = false;
    /**
     * Taken from SmartActivity.musicSrv. Song rows compare their songId with its current track and
     * call pauseSong on it.
     */
    private MusicPlayerService musicSrv;
    private int currentIdOfSong;
    private boolean isNewSongListSelected;
    private MediaPlayerUtil mpUtil;

    private int[] img_array = {R.drawable.music_favourite_normal,
            R.drawable.music_favourite, R.drawable.music_favourite_icon, R.drawable.music_favourite_icon_unselected};

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_featured;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        Log.d("@@@CORE", "FavFrag-6");
        // getView() is null until the fragment's view exists, so a hint that arrives earlier does
        // nothing here and the load that onAttach started stands. albumList and albumIdList are
        // replaced with new empty lists, so until the callback sets a new adapter, the old adapter
        // still refers to the old list.
        if (isVisible && getView() != null) {
            Log.d("@@@CORE", "FavFrag-IN IF");
            tvNODATA = (SoltadexTextView) getView().findViewById(R.id.tvNODATA);
            grid = (GridView) getView().findViewById(R.id.grid);
            albumIdList = new ArrayList<String>();
            musicDataProvider = new JomMusicDataProvider(getActivity());
            albumList = new ArrayList<SmartListItem>();
            musicSrv = SmartActivity.musicSrv;
            ((MusicHomeActivity) getActivity()).updateToolbar(6);
            getMyFavAlbums(true, "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The provider is created here because getMyFavAlbums uses musicDataProvider straight
        // away, and setUserVisibleHint may not have run yet.
        musicDataProvider = new JomMusicDataProvider(getActivity());
        ((MusicHomeActivity) getActivity()).updateToolbar(6);
        // The request starts at attach time. Its completion callback needs grid and tvNODATA,
        // which are bound in initComponents.
        getMyFavAlbums(true, "");
    }

    @Override
    public void initComponents(View view) {
        Log.d("@@@CORE", "initComponentsFAV");
        tvNODATA = (SoltadexTextView) view.findViewById(R.id.tvNODATA);
        grid = (GridView) view.findViewById(R.id.grid);
        // incLayout is bound only here. showSearchView depends on this having run.
        incLayout = view.findViewById(R.id.incLayout);
        albumIdList = new ArrayList<String>();
        musicDataProvider = new JomMusicDataProvider(getActivity());
        albumList = new ArrayList<SmartListItem>();
        musicSrv = SmartActivity.musicSrv;
    }

    @Override
    public void prepareViews(View view) {
        Log.d("@@@CORE", "prepareViewsFAV");
    }

    @Override
    public void setActionListeners(View view) {

    }

    /**
     * albumIdList mirrors the album ids in albumList and is used to skip duplicates. The two
     * lists must be cleared together, or ids left behind will block their albums from being added
     * again. Null or empty data adds nothing, so with clearData true this only empties both lists.
     * Each item stores its row map at value index 0.
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> data, boolean clearData) {
        if (clearData) {
            albumList.clear();
            albumIdList.clear();
        }
        if (data != null && data.size() > 0) {
            // Example: rows whose albumIds are A, B and A give two items and albumIdList [A, B]. A
            // row with no albumId stores null, so only the first such row is added.
            for (HashMap<String, String> hmData : data) {
                try {
                    // The item is built before the duplicate check, so a duplicate row is simply
                    // dropped and never reaches albumList.
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_featured_items);
                    ArrayList<Object> values = new ArrayList<Object>();
                    // skip albums that are already in the grid
                    if (!albumIdList.contains(hmData.get("albumId"))) {
                        albumIdList.add(hmData.get("albumId"));
                        values.add(hmData);
                        item.setValues(values);
                        albumList.add(item);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void getMyFavAlbums(final boolean isProgressShow, final String keyword) {
        // With isProgressShow false, no dialog opens and onProgressUpdate leaves any earlier
        // proSeekBar untouched.
        if (isProgressShow)
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        // Asks for the "favourite" playlist entries that match keyword, where an empty keyword
        // means a plain load. The result arrives through the listener below.
        musicDataProvider.getPlaylistFavorites(getActivity(), keyword, "favourite", new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow)
                    proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                try {
                    if (responseCode == 200) {
                        // Any 200 response first shows the grid and hides the no-data text, before
                        // the row count is checked.
                        grid.setVisibility(View.VISIBLE);
                        tvNODATA.setVisibility(View.GONE);
                        // On a 200 with no rows, a keyword search shows the no-data text; a plain
                        // load keeps the grid visible with its previous adapter.
                        if (data != null && data.size() > 0) {
                            try {
                                // Both branches call prepareGrid(data, true), so a keyword search
                                // and a plain load each replace the grid contents completely.
                                if (keyword.length() > 0) {
                                    prepareGrid(data, true);
                                } else {
                                    prepareGrid(data, true);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // A new adapter is built over albumList after every successful load.
                            gridAdapter = getArtistAdapter();
                            grid.setAdapter(gridAdapter);
                        } else if (keyword.length() > 0) {
                            grid.setVisibility(View.GONE);
                            tvNODATA.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any code other than 200 hides the grid and shows the no-data text.
                        // errorMessage is not shown to the user.
                        grid.setVisibility(View.GONE);
                        tvNODATA.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This builds the album cell adapter over albumList. Tapping a cell opens the album detail
     * screen. When there is no network, the cell marks albums that have no cached AlbumDetail row.
     */
    private SmartListAdapterWithHolder getArtistAdapter() {
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_music_featured_items, albumList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }

            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {
                // The cell's views are looked up again on each bind and stored in the holder.
                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);

                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
                holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);
                // prepareGrid stores each row map at value index 0.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Sets the image width to half the device width minus 10. For example, a width of
                // 1080 gives 530, so two cells fit side by side.
                int width = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = width;
                try {
                    // Picasso loads the image asynchronously. An exception from this call is
                    // caught so that the album name is still set.
                    Picasso.with(getActivity()).load(row.get("albumImage")).into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                holder.txtArtistName.setText(row.get("albumName"));

                // when offline, mark albums that are not cached locally
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    if (albumIdFromDb == null || !albumIdFromDb.contains(row.get("albumId"))) {
                        try {
                            String albumId = row.get("albumId");
                            // Single quotes are doubled to keep the id inside the SQL string
                            // literal. For example, 12'3 becomes 12''3. A null id is joined into
                            // the query as the text null.
                            String safeAlbumId = albumId == null ? null : albumId.replace("'", "''");
                            ArrayList<HashMap<String, String>> data = new SoltadexCaching(getActivity())
                                    .getDataFromCache("AlbumDetail", "select * from AlbumDetail where albumId='" + safeAlbumId + "'");

                            // Any matching row counts as cached, so the offline marker is hidden.
                            if (data != null && data.size() > 0) {
                                holder.frmOffline.setVisibility(View.GONE);
                            } else {
                                holder.frmOffline.setVisibility(View.VISIBLE);
                                holder.frmOffline.getLayoutParams().width = width;
                            }

                        } catch (Throwable e) {
                            // When the cache query fails, the album is treated as not cached and
                            // the marker is shown at the cell's width.
                            holder.frmOffline.setVisibility(View.VISIBLE);
                            holder.frmOffline.getLayoutParams().width = width;

                            e.printStackTrace();
                        }
                    } else {
                        holder.frmOffline.setVisibility(View.GONE);
                    }
                }

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the album detail screen and passes the row's albumId,
                            // albumName and albumImage as IN_ALBUM_ID, IN_ALBUM_NAME and
                            // IN_ALBUM_IMAGE.
                            startActivity(new Intent(getActivity(), JomMusicAlbumDetailActivity.class).putExtra("IN_ALBUM_ID", row.get("albumId")).putExtra("IN_ALBUM_NAME", row.get("albumName")).putExtra("IN_ALBUM_IMAGE", row.get("albumImage")));
                          } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                return v;
            }
        });
        return listAdapterWithHolder;
    }

    private void responseErrorMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
        // Finds the message by the resource name "code" followed by the response code. For
        // example, 204 looks up code204. If no such string exists, getIdentifier returns 0 and
        // getString throws Resources.NotFoundException.
        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_my_playlist), getString(getResources().getIdentifier("code" + responseCode, "string", getActivity().getPackageName())), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {
            @Override
            public void NeutralMethod() {
            }
        });
    }

    public void searchCriteria() {

        try {
            // If the dialog cannot be created, the exception is caught and the request still goes
            // out.
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Searches by genreId and artistId with an empty third argument. The results are shown as
        // song rows, not album cells.
        musicDataProvider.submitSearch(genreId, artistId, "", new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                // albumList is emptied before the response code is checked, so a failed search
                // also loses the previous results.
                albumList.clear();
                try {
                    if (responseCode == 200) {
                        if (data != null && data.size() > 0) {
                            try {
                                prepareGrid(data, true);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // Song rows read the songId, song and songTitle keys from each row
                            // map.
                            gridAdapter = getSongAdapter();
                            grid.setAdapter(gridAdapter);
                        }
                    } else {
                        // Shows the error dialog chosen by responseCode before the grid is
                        // emptied.
                        responseErrorMessageHandler(responseCode, false);
                        albumList.clear();
                        // Passing null with clearData true only empties albumList and
                        // albumIdList. An empty song adapter is then set, which blanks the grid.
                        prepareGrid(null, true);
                        gridAdapter = getSongAdapter();
                        grid.setAdapter(gridAdapter);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private SmartListAdapterWithHolder getAlbumAdapter() {
        // Builds the same cell as getArtistAdapter but without the offline marker. A tap opens
        // JomMusicFeaturedAlbumDetailActivity instead.
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_music_featured_items, albumList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }

            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {
                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                int width = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = width;
                try {
                    Picasso.with(getActivity()).load(row.get("albumImage")).into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                holder.txtArtistName.setText(row.get("albumName"));
                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent(getActivity(), JomMusicFeaturedAlbumDetailActivity.class).putExtra("IN_ALBUM_ID", row.get("albumId")).putExtra("IN_ALBUM_NAME", row.get("albumName")).putExtra("IN_ALBUM_IMAGE", row.get("albumImage")));
                          } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                return v;
            }
        });
        return listAdapterWithHolder;
    }

    public void searchAccordingToType(String keyword) {
        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
            // Asks for "featured" results that match keyword. The outcome depends on the returned
            // rows alone, not on responseCode.
            getSearchResultAccordingToType("featured", keyword, "", new WebCallListener() {
                @Override
                public void onProgressUpdate(int progressCount) {
                }

                @Override
                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                    // The bar is set to 100 when the call completes, whatever the response code.
                    proSeekBar.setProgress(100);
                    if (data != null && data.size() > 0) {
                        albumIdList.clear();
                        prepareGrid(data, true);
                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);
                    } else {
                        // An empty or null result shows the message looked up for code 204.
                        responseErrorMessageHandler(204, false);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void showSearchView(View v) {
        // Shows or hides the included search layout. incLayout must have been bound by
        // initComponents first.
        if (incLayout.getVisibility() == View.VISIBLE) {
            incLayout.setVisibility(View.GONE);
        } else {
            incLayout.setVisibility(View.VISIBLE);
        }
    }

    private SmartListAdapterWithHolder getSongAdapter() {
        // Song rows use the album detail list layout, although they are backed by the same
        // albumList as the album cells.
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_music_album_detail_list, albumList, new ItemView() {
            @Override
            public View setItemView(final int position, View v, SmartListItem item) {
                return null;
            }

            @Override
            public View setItemView(final int position, View v, SmartListItem item, final ViewHolder holder) {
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
                // The popup is hidden on each bind, and then shown again only for the row that
                // matches optionPositions.
                holder.lnrPopUpSongs.setVisibility(View.GONE);
                holder.imgShareSong = (ImageView) v.findViewById(R.id.imgShareSong);
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Builds the local file path as external storage, then /PlayMusaic/, then songId
                // joined directly to the file name guessed from the song URL. For example, songId
                // 42 with a URL ending in /track.mp3 gives .../PlayMusaic/42track.mp3.
                String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayMusaic/" + row.get("songId") + URLUtil.guessFileName(row.get("song"), null, null);
                final File myFile = new File(songPath);
                if (myFile.exists()) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                } else {
                    holder.imgdownloadfinish.setVisibility(View.GONE);
                }
                // isDownloaded overrides the file check, so a row can show the icon even when its
                // file is absent.
                if (isDownloaded) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                }
                if (position == optionPositions) {
                    holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
                }
                holder.imgShareSong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.lnrPopUpSongs.setVisibility(View.GONE);
                    }
                });
                holder.imgMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the open row's button toggles its popup, and closing it sets
                        // 100000 so that no row matches. Tapping another row stores that row's
                        // position and redraws all rows, so only the new row keeps its popup open.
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
                holder.imgComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.txtLease.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.txtBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.txtExclusive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads the logged-in user's JSON from shared preferences, with an
                            // empty default, and parses its rewardCoin value.
                            userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
                            IN_COINS = Integer.parseInt(userObj.getString("rewardCoin"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With fewer than 1 coin, a toast and a confirm dialog both appear. "Earn
                        // Now" opens JomEarnRewardActivity and "Earn Later" dismisses the dialog.
                        if (IN_COINS < 1) {
                            Toast.makeText(getActivity(), "Sorry...You don't have enough coins to download any song.", Toast.LENGTH_SHORT).show();
                            SoltadexUtilities.getConfirmDialog("Download Song", "Sorry...You don't have enough coins to download any song.", "Earn Now", "Earn Later", true, new AlertMagnatic() {
                                @Override
                                public void PositiveMethod(DialogInterface dialog, int id) {
                                    startActivity(new Intent(getActivity(), JomEarnRewardActivity.class));
                                }

                                @Override
                                public void NegativeMethod(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            holder.lnrPopUpSongs.setVisibility(View.GONE);
                            // A song whose file already exists at the path built above gets an
                            // information dialog instead of starting a download.
                            if (myFile.exists()) {
                                SoltadexUtilities.getOKDialog("", "You have already downloaded this song ", "Ok", false, new AlertNeutral() {
                                    @Override
                                    public void NeutralMathod(DialogInterface dialog, int id) {
                                    }
                                });

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.jom_music_starting_download), Toast.LENGTH_SHORT).show();
                                new SoltadexCaching(getActivity());
                                ContentValues dataToInsert = new ContentValues();
                                dataToInsert.put("title", row.get("songTitle"));
                                dataToInsert.put("songId", row.get("songId"));
                                dataToInsert.put("uri", row.get("song"));
                                String fileName = row.get("song");
                                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            }
                        }
                    }
                });
                holder.imgAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.lnrPopUpSongs.setVisibility(View.GONE);
                    }
                });
                holder.txtSongName.setText(row.get("songTitle"));
                holder.txtSongName.setSelected(true);
                holder.lnrSong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        // Tapping the row body, the song name or the pause icon opens
                        // JomSongDetailActivity with the same extras: IN_POS, IN_ROW and a bundle
                        // holding songsArray.
                        args.putSerializable("IN_SONGS", songsArray);
                        startActivity(new Intent(getActivity(), JomSongDetailActivity.class).putExtra("IN_POS", position).putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });
                holder.txtSongName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putSerializable("IN_SONGS", songsArray);
                        startActivity(new Intent(getActivity(), JomSongDetailActivity.class).putExtra("IN_POS", position).putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });
                holder.imgPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putSerializable("IN_SONGS", songsArray);
                        startActivity(new Intent(getActivity(), JomSongDetailActivity.class).putExtra("IN_POS", position).putExtra("IN_ROW", row).putExtra("IN_BUNDLE", args));
                    }
                });
                holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // imgPlay is shown only on the current track's row. Tapping it swaps in
                        // the pause icon, hides the now-playing label and calls pauseSong on the
                        // service.
                        holder.imgPlay.setVisibility(View.GONE);
                        holder.imgPause.setVisibility(View.VISIBLE);
                        holder.txtNowPlaying.setVisibility(View.GONE);
                        musicSrv.pauseSong(true, false, "ALBUM", "S");
                    }
                });
                // Marks the row whose songId equals the service's current track. musicSrv must be
                // non-null by the time rows bind.
                if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                    holder.imgPause.setVisibility(View.GONE);
                    holder.imgPlay.setVisibility(View.VISIBLE);
                    holder.txtNowPlaying.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPause.setVisibility(View.VISIBLE);
                    holder.imgPlay.setVisibility(View.GONE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                }
                // Alternates row backgrounds: even positions use white and odd positions use
                // icms_white.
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

    public void insertSongsInDb(ArrayList<SongVO> songs) {
        // Each SongVO becomes a Songs row holding its title, songId, URI and IN_ALBUM_ID, and
        // songId is passed as the key to insertData. An empty list inserts nothing.
        SoltadexCaching ic = new SoltadexCaching(getActivity());
        for (int i = 0; i < songs.size(); i++) {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("songTitle", songs.get(i).getTitle());
            dataToInsert.put("songId", songs.get(i).getSongId());
            dataToInsert.put("song", songs.get(i).getUri());
            dataToInsert.put("album_id", IN_ALBUM_ID);
            ic.insertData("Songs", dataToInsert, songs.get(i).getSongId());
        }
    }

}
