/*
 * Shows one album's songs and lets the user play, download, favourite and playlist them. The album
 * id comes from the launching intent or, failing that, shared preferences. getAlbumDetail fetches
 * the album through JomMusicDataProvider, fills the header counts and builds two parallel lists:
 * albumList for the rows and songsArray of SongVO for the music service. Row taps hand songsArray
 * to musicSrv and play or pause by row position. TrackChangeReceiver keeps the highlighted row in
 * step with the service. initComponents must run before prepareViews, and prepareViews before
 * onResume, because onResume registers the receiver with the filter prepareViews creates.
 */
package com.soltadex.components.jomsocial;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.apps.playmusaic.MediaPlayerUtil;
import com.apps.playmusaic.MusicOfflineService;
import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.R;
import com.apps.playmusaic.SongVO;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.custom.interfaces.SongListener;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.ItemView;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the album state that the network callbacks, row click handlers and broadcast receivers all
 * read and write. Most of these fields are touched from callbacks rather than passed around.
 */
public class JomMusicAlbumDetailActivity extends JomMasterActivity {
    /**
     * The three album fields start from the intent or preferences and are then replaced with the
     * server's values in getAlbumDetail. IN_ARTIST_ID is set only from the response and is passed
     * to the offline caching service.
     */
    private String IN_ALBUM_ID, IN_ALBUM_NAME, IN_ALBUM_IMAGE,IN_ARTIST_ID;
    private ListView listView;
    private ImageView imgArtist, imgShare, imgBackArrow, imgSideMenu, imgFavourite, imgMusicSearch;
    private SmartListAdapterWithHolder listAdapter;
    private ArrayList<SmartListItem> albumList;
    private FrameLayout rvlTopBar;
    private RelativeLayout mainHeaderLayout;
    /**
     * Index of the row whose options popup is open. 100000 is used as the "no row" value, and row
     * binding compares each position against it.
     */
    public int optionPositions;
    private boolean isBuyWholeAlbum;
    private SoltadexTextView txtMusicHeading;
    private SoltadexTextView txtReview, txtDownloadCount,
            txtPlayCount, txtViewCount, txtAlbumName, txtBuyWholeAlbum,
            txtDownloadWholeAlbum, txtArtistName, songTitleLabel, songCurrentDurationLabel, txtTotalReview, txtDropsIn, txtDropsInDays, txtRadio;
    private SeekBar proSeekBar, songProgressBar;
    private RatingBar rbar;
    public String albumShareLink;
    private String downloadAlbumLink, buyAlbumLink;
    public SongListener songListener;
    private String artistId, artistName, artistImage, genreId;
    private JomMusicDataProvider musicDataProvider;
    /**
     * Only entries 0 and 1 are loaded here: index 0 is the unfilled favourite icon and index 1 the
     * filled one.
     */
    private int[] img_array = new int[]{R.drawable.music_favourite_normal, R.drawable.music_favourite, R.drawable.music_favourite_icon, R.drawable.music_favourite_icon_unselected};
    /**
     * isNewSongListSelected makes the first song tap hand songsArray to the music service and
     * cache it. Later taps skip that step. isDownloaded, when true, forces the downloaded mark on
     * every row. Fields without an initializer are false by Java default, so all three start
     * false.
     */
    private boolean isFavourite, isNewSongListSelected, isDownloaded = false;
    private SoltadexEditText edtKeyword;
    /**
     * Album ids already stored in the OfflineSongs table. The offline caching step in
     * getAlbumDetail skips albums listed here, so each album is queued for caching only once.
     */
    private ArrayList<String> albumIdFromDb;
    protected static final int OPEN_MUSIC_PANE = 0;
    protected static final int CLOSE_MUSIC_PANE = 1;
    private static final int NOTIFICATION_ID = 1;
    /**
     * Position of the row last started from this screen, or a large sentinel when nothing is
     * selected. It is reset on pause broadcasts and reloaded from the service on track changes.
     */
    private int currentSongPosition;
    /**
     * The release countdown started by dropsInTimer. onPause cancels it and clears the field so a
     * stopped screen does not keep ticking.
     */
    private CountDownTimer cdt;
    private Intent playIntent;
    private RelativeLayout rvlSongInfo, lytMusicPane;
    private LinearLayout rvlMusicLayout;
    private AudioManager audioManager;
    private Spinner spnGenre, spnArtist;
    private JSONObject userObj;
    private SoltadexButton btnComments;
    private File fileWithinMyDir;
    NotificationManager mNotificationManager;
    /**
     * Coin balance read from the logged-in user's JSON before each download. A download costs
     * COINS_TO_REMOVE, so with 3 coins one download leaves 2, which are saved back.
     */
    private int IN_COINS;
    private int COINS_TO_REMOVE = 1;
    View incLayout;
    /**
     * Type code passed unchanged to every playSong and pauseSong call on the service.
     */
    private String IN_TYPE = "S";
    /**
     * Kept index-aligned with albumList, because prepareList adds to both lists together.
     * musicSrv.setSong(position) takes the adapter row position as an index into this list.
     */
    ArrayList<SongVO> songsArray = new ArrayList<>();
    private TrackChangeReceiver trackChange;
    private IntentFilter intentFilter, intentFilterRemote;
    /**
     * Assigned at the end of prepareList. The click handlers and the noisy-audio receiver use it
     * only after a list has been built.
     */
    private MediaPlayerUtil mpUtil;
    private LayoutInflater inflater;

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_album_detail;
    }

    /**
     * Each call advances the full-screen ad counter: 0 becomes 1, then 1 becomes 2. At 2 the ad is
     * loaded and the counter resets to 0, so an ad appears on every third call. A value above 2
     * resets to 0 without an ad. The method then binds the views and resets the selection state.
     */
    @Override
    public void initComponents() {
        if (mScreenCount > 2) {
            mScreenCount = 0;
        } else if (mScreenCount == 2) {
            loadFullScreenAd();
            mScreenCount = 0;
        } else if (mScreenCount < 2) {
            mScreenCount++;
        }
        // Both positions start at the 100000 "none" value, so no row shows an open popup or a
        // selection until the user acts.
        currentSongPosition = 100000;
        optionPositions = 100000;
        isNewSongListSelected = false;
        isFavourite = false;
        imgArtist = (ImageView) findViewById(R.id.imgArtist);
        txtDownloadCount = (SoltadexTextView) findViewById(R.id.txtDownloadCount);
        txtPlayCount = (SoltadexTextView) findViewById(R.id.txtPlayCount);
        txtViewCount = (SoltadexTextView) findViewById(R.id.txtViewCount);
        listView = (ListView) findViewById(R.id.listView);
        rvlMusicLayout = (LinearLayout) findViewById(R.id.rvlMusicLayout);
        albumList = new ArrayList<>();
        musicDataProvider = new JomMusicDataProvider(this);
        txtAlbumName = (SoltadexTextView) findViewById(R.id.txtAlbumName);
        // The top bar, heading, back arrow and menu icons live in the shared header view, not in
        // this screen's layout. They are looked up through getHeaderView and shown or hidden for
        // this screen.
        rvlTopBar = (FrameLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        imgMusicSearch.setVisibility(View.GONE);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgBackArrow = (ImageView) getHeaderView().findViewById(R.id.imgBackArrow);
        imgSideMenu = (ImageView) getHeaderView().findViewById(R.id.imgSideMenu);
        imgBackArrow.setVisibility(View.VISIBLE);
        imgSideMenu.setVisibility(View.GONE);
        mainHeaderLayout = (RelativeLayout) getHeaderView().findViewById(R.id.mainHeaderLayout);
        mainHeaderLayout.setVisibility(View.GONE);
        txtMusicHeading.setText(getString(R.string.jom_music_album_detail_heading));
        // Fills IN_ALBUM_ID, IN_ALBUM_IMAGE and IN_ALBUM_NAME. prepareViews and getAlbumDetail
        // read them, so this call has to come before both.
        getIntentData();
        imgFavourite = (ImageView) findViewById(R.id.imgFavourite);
        imgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Restarts the player animation if music is already playing, shows the intent's image and name
     * at once, and starts the album request. Any failure in the playing check, such as a null
     * player, is only logged, so the rest of the screen still loads.
     */
    @Override
    public void prepareViews() {
        try {
            if (musicSrv != null && MusicPlayerService.player.isPlaying()) {
                animationOfPlayer();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // An empty or absent image URL is skipped rather than handed to Picasso. The response
        // later loads the server's image anyway.
        if (IN_ALBUM_IMAGE != null && !IN_ALBUM_IMAGE.equals("")) {
            Picasso.with(this).load(IN_ALBUM_IMAGE).into(imgArtist);
        }
        txtAlbumName.setText(IN_ALBUM_NAME);
        // onResume registers TrackChangeReceiver with this filter, so it has to exist before the
        // first onResume.
        intentFilter = new IntentFilter("TRACK_CHANGED");
        // Read before the album request starts, so that the response callback can tell whether
        // this album is already cached for offline use.
        albumIdFromDb = new SoltadexCaching(this).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
        getAlbumDetail(true);
    }

    /**
     * Registers a fresh TrackChangeReceiver; onPause unregisters it. Rows are refreshed so the
     * now-playing marks match whatever the service played while this screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackChange = new TrackChangeReceiver();
        registerReceiver(trackChange, intentFilter);
        try {
            if (listAdapter != null && listAdapter.getCount() > 0) {
                listAdapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the album favourite. The icon swaps at once, before the server replies. isFavourite
     * and the local copy change only when the call returns 200, so a failed call leaves the flag
     * unchanged while the icon already shows the new state.
     */
    @Override
    public void setActionListeners() {
        imgFavourite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isFavourite) {
                    Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[0]).into(imgFavourite);
                    musicDataProvider.removeFromFavoutitePlayList(IN_ALBUM_ID, "favourite", "", new WebCallListener() {
                        @Override
                        public void onProgressUpdate(int progressCount) {

                        }

                        @Override
                        public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                            if (responseCode == 200) {
                                isFavourite = false;
                                tongOnUI(getString(R.string.jom_music_album_removed_from_favorite));
                                musicDataProvider.deleteSongFromFavourite(IN_ALBUM_ID);
                            }
                        }
                    });
                } else {
                    Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[1]).into(imgFavourite);
                    musicDataProvider.addToFavoutitePlayList(IN_ALBUM_ID, "favourite", "", new WebCallListener() {
                        @Override
                        public void onProgressUpdate(int progressCount) {

                        }

                        @Override
                        public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                            if (responseCode == 200) {
                                isFavourite = true;
                                tongOnUI(getString(R.string.jom_music_album_added_to_favorite));
                                addToFavourite(songsArray);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the source by whether the IN_ALBUM_ID extra is present. With the extra, all three
     * values come from the intent. Without it, they come from the SP_ALBUM_* preferences, each
     * defaulting to "". So a launch with no extra and no saved album gives an empty album id.
     */
    public void getIntentData() {
        try {
            if (getIntent().getStringExtra("IN_ALBUM_ID") != null) {
                IN_ALBUM_ID = getIntent().getStringExtra("IN_ALBUM_ID");
                IN_ALBUM_IMAGE = getIntent().getStringExtra("IN_ALBUM_IMAGE");
                IN_ALBUM_NAME = getIntent().getStringExtra("IN_ALBUM_NAME");
            } else {
                IN_ALBUM_ID = getSmartApplication().readSharedPreferences().getString("SP_ALBUM_ID", "");
                IN_ALBUM_IMAGE = getSmartApplication().readSharedPreferences().getString("SP_ALBUM_IMAGE", "");
                IN_ALBUM_NAME = getSmartApplication().readSharedPreferences().getString("SP_ALBUM_NAME", "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds albumList and songsArray from the response rows. Each row map gets a "checkOptions"
     * value of "0" and becomes the single value of a SmartListItem. A SongVO is built from the
     * same map's songTitle, song, songId, is_downloadable and songImage keys. An exception in one
     * row is logged and only that row is dropped.
     */
    private void prepareList(ArrayList<HashMap<String, String>> data) {
        albumList.clear();
        songsArray = new ArrayList<>();
        for (HashMap<String, String> hmData : data) {
            try {
                hmData.put("checkOptions", "0");
                SmartListItem item = new SmartListItem();
                item.setItemLayout(R.layout.jom_music_album_detail_list);
                ArrayList<Object> values = new ArrayList<>();
                values.add(hmData);
                item.setValues(values);
                SongVO song = new SongVO();
                song.setTitle(hmData.get("songTitle"));
                song.setUri(hmData.get("song"));
                song.setSongId(hmData.get("songId"));
                song.setIsSongDownloadable(hmData.get("is_downloadable"));
                song.setAlbumId(IN_ALBUM_ID);
                song.setSongImage(hmData.get("songImage"));
                // Offline, a song is listed only if its file exists under external storage. The
                // file name is the songId followed by the name URLUtil.guessFileName derives from
                // the song URL. Both lists skip the same rows, so they stay aligned.
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    // offline: only list songs that were already downloaded
                    String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayMusaic/" + hmData.get("songId") + URLUtil.guessFileName(hmData.get("song"), null, null);
                    File myFile = new File(songPath);
                    if (myFile.exists()) {
                        albumList.add(item);
                        songsArray.add(song);
                    }
                } else {
                    albumList.add(item);
                    songsArray.add(song);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The MediaPlayerUtil instance is taken from the application context, so it does not hold
        // on to this activity.
        mpUtil = MediaPlayerUtil.getInstance(getApplicationContext());
    }

    /**
     * Creates the loading indicator and asks the provider for the album. isProgressShow only
     * decides whether progress updates move the indicator. On a 200 reply with rows, row 0
     * supplies the album-level fields, and all rows, row 0 included, become songs in prepareList.
     * Any other code shows an error dialog.
     */
    public void getAlbumDetail(final boolean isProgressShow) {
        proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        musicDataProvider.getAlbumDetail(this, IN_ALBUM_ID, false, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow)
                    proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                // A 200 reply with a null or empty list changes nothing on screen, so the header
                // keeps the intent's name and image.
                if (responseCode == 200) {
                    if (data != null && data.size() > 0) {
                        albumShareLink = data.get(0).get("share_link");
                        txtViewCount.setText(data.get(0).get("albumViews") + " ");
                        txtPlayCount.setText(data.get(0).get("plays") + " ");
                        txtDownloadCount.setText(data.get(0).get("albumDownloads") + " ");
                        artistName = data.get(0).get("artistName");
                        artistImage = data.get(0).get("artistImage");
                        artistId = data.get(0).get("artistId");
                        // isFavorite "1" sets the flag to true and any other value sets it to
                        // false. Only the favourite case swaps the icon below; otherwise the icon
                        // stays as it is.
                        if (data.get(0).get("isFavorite").equals("1")) {
                            isFavourite = true;
                        } else {
                            isFavourite = false;
                        }
                        if (data.get(0).get("isFavorite").equals("1"))
                            Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[1]).into(imgFavourite);
                        // The album fields are replaced with the server's values, so the
                        // favourite, playlist, download and caching calls that follow use the ids
                        // the server returned.
                        IN_ALBUM_ID = data.get(0).get("albumId");
                        IN_ALBUM_IMAGE = data.get(0).get("albumImage");
                        IN_ALBUM_NAME = data.get(0).get("albumName");
                        IN_ARTIST_ID = data.get(0).get("artistId");
                        Picasso.with(JomMusicAlbumDetailActivity.this).load(IN_ALBUM_IMAGE).into(imgArtist);
                        txtAlbumName.setText(IN_ALBUM_NAME);
                        // Runs only when extra is set and is not the "DATABASE" marker. The same
                        // condition guards the offline caching step below.
                        if (extra != null && !extra.equals("DATABASE")) {
                            final SoltadexCaching ic = new SoltadexCaching(JomMusicAlbumDetailActivity.this);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Doubles every single quote before placing the values inside
                                    // the SQL string literals. An id such as ab'c becomes ab''c,
                                    // which SQLite reads back as ab'c. String.valueOf turns a null
                                    // id into the text "null" instead of throwing.
                                    String qry = "Update AlbumDetail set artistId = '" + String.valueOf(artistId).replace("'", "''") + "' where albumId = '" + String.valueOf(IN_ALBUM_ID).replace("'", "''") + "'";
                                    ic.updateTable(qry);
                                }
                            });
                        }
                        inflater = (LayoutInflater) SmartApplication.REF_SMART_APPLICATION
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        try {

                            // A totalSongs of "0" hides the list instead of building an empty
                            // adapter. If building the list throws, the list is hidden too.
                            if (!data.get(0).get("totalSongs").equals("0")) {
                                prepareList(data);
                                listAdapter = getSongAdapter();
                                listView.setAdapter(listAdapter);
                            } else {
                                listView.setVisibility(View.GONE);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            listView.setVisibility(View.GONE);
                        }
                        if (extra != null && !extra.equals("DATABASE")) {
                            // Offline caching runs only when the enableOffline preference is true,
                            // the album is not already in OfflineSongs and the network is up.
                            if (SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("enableOffline", false)) {
                                try {
                                    if ((albumIdFromDb == null || !albumIdFromDb.contains(IN_ALBUM_ID)) && SoltadexUtilities.isNetworkAvailable()) {
                                        // cache the album for offline use after a delay
                                        Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                Intent i = new Intent(JomMusicAlbumDetailActivity.this, MusicOfflineService.class);
                                                i.putExtra("IN_ALBUM_ID_OFFLINE_DATA", IN_ALBUM_ID);
                                                i.putExtra("IN_ARTIST_ID", IN_ARTIST_ID);
                                                startService(i);
                                            }
                                        }, 30000);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {

                    // The second argument is false, so the dialog is shown and the screen stays
                    // open.
                    responseErrorMessageHandler(responseCode, false);
                }
            }
        });
    }

    /**
     * Builds the adapter that binds each row from its map. It sets the download, downloaded,
     * playlist, popup and now-playing states and attaches all row handlers. Every visible state is
     * set explicitly on each bind because row views are recycled, and a value left over from
     * another row would otherwise show through.
     */
    private SmartListAdapterWithHolder getSongAdapter() {
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_album_detail_list, albumList, new ItemView() {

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
                // The popup is hidden by default on every bind and shown again only for the row
                // matching optionPositions. That way a recycled view never carries an open popup
                // to another row.
                holder.lnrPopUpSongs.setVisibility(View.GONE);
                holder.imgShareSong = (ImageView) v.findViewById(R.id.imgShareSong);
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Same path rule as prepareList. The downloaded mark and the "already downloaded"
                // check both rely on the file existing at this exact path.
                String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayMusaic/" + row.get("songId") + URLUtil.guessFileName(row.get("song"), null, null);
                final File myFile = new File(songPath);
                // The download action appears only when is_downloadable is "1"; any other value
                // hides it.
                if (row.get("is_downloadable").equals("1")) {
                    holder.imgDownload.setVisibility(View.VISIBLE);
                } else {
                    holder.imgDownload.setVisibility(View.GONE);
                }
                if (myFile.exists()) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                } else {
                    holder.imgdownloadfinish.setVisibility(View.GONE);
                }
                // When isDownloaded is true, every row shows the downloaded mark, whether or not
                // its file exists.
                if (isDownloaded) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                }
                if (row.get("isInPlaylist").equals("1")) {
                    holder.imgAddToPlaylist.setText(R.string.remove_from_playlist);
                } else {
                    holder.imgAddToPlaylist.setText(R.string.add_to_playlist);
                }
                if (position == optionPositions) {
                    holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
                }
                // Tapping the options of the open row toggles its popup, and closing it resets
                // optionPositions to 100000. Tapping another row moves optionPositions there and
                // refreshes the whole list, which closes the previous popup and opens the new one
                // during rebinding.
                holder.imgMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                // A download needs the write-storage permission and at least one coin. The balance
                // comes from the rewardCoin field of the LOGGED_IN_USER_DATA JSON. If that JSON
                // fails to parse, IN_COINS keeps its previous value, which starts at 0 and so
                // leads to the reward dialog. A file already at the expected path gets an error
                // prompt instead of a second download.
                holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CheckPermissionForWriteStorage()) {
                            try {
                                userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
                                IN_COINS = Integer.parseInt(userObj.getString("rewardCoin"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (IN_COINS < 1) {
                                showRewardDialog();
                            } else {
                                holder.lnrPopUpSongs.setVisibility(View.GONE);
                                if (myFile.exists()) {
                                    showErrorPrompt("You have already downloaded this song ");
                                } else {
                                    tongOnUI(getString(R.string.jom_music_starting_download));
                                    new SoltadexCaching(JomMusicAlbumDetailActivity.this);
                                    ContentValues dataToInsert = new ContentValues();
                                    dataToInsert.put("title", row.get("songTitle"));
                                    dataToInsert.put("songId", row.get("songId"));
                                    dataToInsert.put("uri", row.get("song"));
                                    dataToInsert.put("albumId", IN_ALBUM_ID);
                                    dataToInsert.put("albumName", IN_ALBUM_NAME);
                                    String fileName = row.get("song");
                                    // URLUtil.guessFileName's name for the URL, so ".../b/song.mp3"
                                    // with songId "7" is saved as "7song.mp3". This has to be the
                                    // same name the adapter and prepareList look for, or the
                                    // downloaded mark and the offline filter will miss the file.
                                    fileName = URLUtil.guessFileName(fileName, null, null);
                                    // Passes the song URL, the target file name, which is the
                                    // songId followed by the guessed name, and the songId.
                                    startDownloadingSongs(row.get("song"), row.get("songId") + fileName, row.get("songId"), "");
                                    // Reports the download with type "album" and shows the new
                                    // total on a 200 reply with data. The coin is deducted and
                                    // saved, and the completion toast shown, whenever this call
                                    // completes, whatever its response code.
                                    musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "album", row.get("songId"), new WebCallListener() {
                                        @Override
                                        public void onProgressUpdate(int progressCount) {

                                        }

                                        @Override
                                        public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                            if (responseCode == 200 && data != null && data.size() > 0) {
                                                txtDownloadCount.setText(data.get(0).get("total"));
                                            }
                                            IN_COINS = IN_COINS - COINS_TO_REMOVE;
                                            saveRewardCoins(IN_COINS);
                                            Toast.makeText(JomMusicAlbumDetailActivity.this, getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                // Toggles the song's playlist membership from the row's isInPlaylist value. The
                // label is set before the call, and the refresh after the call rebinds it from the
                // updated map. On removal the map and local table change whenever the call
                // completes. On adding, they change only on a 200 reply.
                holder.imgAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.lnrPopUpSongs.setVisibility(View.GONE);
                        if (row.get("isInPlaylist").equals("1")) {
                            Log.d("@@@KISS", "IN IF");
                            holder.imgAddToPlaylist.setText(R.string.remove_from_playlist);
                            musicDataProvider.removeFromFavoutitePlayList(IN_ALBUM_ID, "playlist", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {

                                    row.put("isInPlaylist", "0");
                                    tongOnUI(getString(R.string.jom_music_song_removed_from_playlist));
                                    musicDataProvider.deleteSongFromPlaylist(row.get("songId"));
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            Log.d("@@@KISS", "IN ELSE");
                            holder.imgAddToPlaylist.setText(R.string.add_to_playlist);
                            musicDataProvider.addToFavoutitePlayList(IN_ALBUM_ID, "playlist", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                    if (responseCode == 200) {
                                        row.put("isInPlaylist", "1");
                                        tongOnUI(getString(R.string.jom_music_song_added_to_playlist));
                                        addToMyPlaylist(row);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
                // setSelected(true) is what a TextView needs for marquee scrolling when its layout
                // asks for it.
                holder.txtSongName.setText(row.get("songTitle"));
                holder.txtSongName.setSelected(true);
                // Plays or pauses the tapped song. The first tap from this screen clears mpUtil's
                // songs, gives songsArray to the service and caches it in the Songs table. After
                // that, setSong(position) selects the song by index. If the tapped song is already
                // the service's current track, pauseSong is called; otherwise playSong starts it.
                // The row is then marked, the progress task restarted and the play count reported.
                holder.lnrSong.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // These configuration fields record that playback now comes from this
                        // album, by its id.
                        SoltadexApplicationConfiguration.currentAlbumType = "ALBUM";
                        SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
                        holder.imgPause.setVisibility(View.GONE);
                        holder.imgPlay.setVisibility(View.VISIBLE);
                        if (!isNewSongListSelected) {
                            isNewSongListSelected = true;
                            if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0) {
                                mpUtil.getSongs().clear();
                            }
                            musicSrv.setList(songsArray);
                            insertSongsInDb(songsArray);
                        }
                        try {
                            musicSrv.setSong(position);
                            if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                                musicSrv.pauseSong(true, true, "ALBUM", IN_TYPE);
                            } else {
                                musicSrv.playSong(true, "ALBUM", row.get("songId"), IN_TYPE);
                            }
                            musicSrv.setUpMusicNotification("ALBUM", row.get("songImage"));
                            currentSongPosition = position;
                            listAdapter.notifyDataSetChanged();
                            task = new mUpdateTimeTask();
                            animationOfPlayer();
                            musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                    if (responseCode == 200 && data != null && data.size() > 0) {
                                        txtPlayCount.setText(data.get(0).get("total"));
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                });
                // Same behaviour as the row tap. The title has its own copy of the handler because
                // a clickable child takes the tap instead of its parent row.
                holder.txtSongName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        SoltadexApplicationConfiguration.currentAlbumType = "ALBUM";
                        SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
                        holder.imgPause.setVisibility(View.GONE);
                        holder.imgPlay.setVisibility(View.VISIBLE);
                        if (!isNewSongListSelected) {
                            isNewSongListSelected = true;
                            if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0) {
                                mpUtil.getSongs().clear();
                            }
                            musicSrv.setList(songsArray);
                            insertSongsInDb(songsArray);
                        }
                        try {
                            musicSrv.setSong(position);
                            if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                                musicSrv.pauseSong(true, true, "ALBUM", IN_TYPE);
                            } else {
                                musicSrv.playSong(true, "ALBUM", row.get("songId"), IN_TYPE);
                            }
                            musicSrv.setUpMusicNotification("ALBUM", row.get("songImage"));
                            currentSongPosition = position;
                            listAdapter.notifyDataSetChanged();
                            task = new mUpdateTimeTask();
                            animationOfPlayer();
                            musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }

                                @Override
                                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                    if (responseCode == 200 && data != null && data.size() > 0) {
                                        txtPlayCount.setText(data.get(0).get("total"));
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The pause icon runs the same play-or-pause path as a row tap. It also registers
                // a SongListener, so the progress task and player animation start only once the
                // service reports that the song has started, rather than right away.
                holder.imgPause.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        SoltadexApplicationConfiguration.currentAlbumType = "ALBUM";
                        SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
                        holder.imgPause.setVisibility(View.GONE);
                        holder.imgPlay.setVisibility(View.VISIBLE);
                        if (!isNewSongListSelected) {
                            isNewSongListSelected = true;
                            if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0) {
                                mpUtil.getSongs().clear();
                            }
                            musicSrv.setList(songsArray);
                            insertSongsInDb(songsArray);
                        }
                        try {
                            musicSrv.setSongListener(new SongListener() {
                                @Override
                                public void songStarted(boolean songStarted) {
                                    if (songStarted) {
                                        task = new mUpdateTimeTask();
                                        animationOfPlayer();
                                    }
                                }
                            });
                            musicSrv.setSong(position);
                            if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                                musicSrv.pauseSong(true, true, "ALBUM", IN_TYPE);
                            } else {
                                musicSrv.playSong(true, "ALBUM", row.get("songId"), IN_TYPE);
                            }
                            musicSrv.setUpMusicNotification("ALBUM", row.get("songImage"));
                            currentSongPosition = position;
                            listAdapter.notifyDataSetChanged();
                            try {
                                musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {
                                    @Override
                                    public void onProgressUpdate(int progressCount) {

                                    }

                                    @Override
                                    public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                                        if (responseCode == 200 && data != null && data.size() > 0) {
                                            txtPlayCount.setText(data.get(0).get("total"));
                                        }
                                    }
                                });
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Pauses through the service, with false as the second flag where the other paths
                // pass true. It swaps the icons, hides the now-playing label, stops the equalizer
                // animation and sets the pause button background. Failures in the animation step
                // are only logged.
                holder.imgPlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        holder.imgPlay.setVisibility(View.GONE);
                        holder.imgPause.setVisibility(View.VISIBLE);
                        holder.txtNowPlaying.setVisibility(View.GONE);
                        musicSrv.pauseSong(true, false, "ALBUM", IN_TYPE);
                        try {
                            equalizerAnimation.stop();
                            btnPauseCurrentTrack.setBackgroundResource(R.drawable.pause_small_btn);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The now-playing state comes from the service's current song id, not from
                // currentSongPosition. A song started from another screen is therefore marked here
                // too.
                if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                    holder.imgPause.setVisibility(View.GONE);
                    holder.imgPlay.setVisibility(View.VISIBLE);
                    holder.txtNowPlaying.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPause.setVisibility(View.VISIBLE);
                    holder.imgPlay.setVisibility(View.GONE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                }
                // Alternates row backgrounds by position parity: even rows use white and odd rows
                // use icms_white.
                if (position % 2 == 0) {
                    holder.rvMainLayout
                            .setBackgroundResource(R.color.white);
                } else {
                    holder.rvMainLayout
                            .setBackgroundResource(R.color.icms_white);
                }
                return v;
            }

            // Rows are built only through the holder-based overload above; this one returns null.
            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }
        });
        return listAdapterWithHolder;
    }

    /**
     * Only the write-storage request code is handled, and only a grant produces a toast. The
     * download that asked for permission is not restarted here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted !!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Closes the screen the same way as the header back arrow.
     */
    public void goBack(View v) {
        supportFinishAfterTransition();
    }

    @SuppressLint("InlinedApi")
    private boolean requestAudioFocus() {
        // Asks for transient focus that lets other audio duck. It returns true only when focus is
        // granted.
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the message by resource name. A response code of 500 reads the string resource
     * named code500, and the dialog shows it under the album heading.
     */
    private void responseErrorMessageHandler(int responseCode, final boolean finishActivityOnConnectionProblem) {
        SoltadexUtilities.getCustomOkDialog(
                getString(R.string.jom_music_album_detail_heading),
                getString(getResources().getIdentifier("code" + responseCode, "string", getPackageName())),
                getString(R.string.ok),
                R.layout.soltadex_ok_dialog,
                new CustomAlertNeutral() {

                    @Override
                    public void NeutralMethod() {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes one Songs row per song with its title, id, URL and this album's id. The songId is
     * passed to insertData as the third argument.
     */
    public void insertSongsInDb(ArrayList<SongVO> songsArray) {
        SoltadexCaching ic = new SoltadexCaching(this);
        for (int i = 0; i < songsArray.size(); i++) {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("songTitle", songsArray.get(i).getTitle());
            dataToInsert.put("songId", songsArray.get(i).getSongId());
            dataToInsert.put("song", songsArray.get(i).getUri());
            dataToInsert.put("album_id", IN_ALBUM_ID);
            ic.insertData("Songs", dataToInsert, songsArray.get(i).getSongId());
        }
    }

    /**
     * Stores a single song in MyPlaylist with the same columns as insertSongsInDb, passing the
     * songId as the third argument.
     */
    public void addToMyPlaylist(HashMap<String, String> row) {
        SoltadexCaching ic = new SoltadexCaching(this);
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("songTitle", row.get("songTitle"));
        dataToInsert.put("songId", row.get("songId"));
        dataToInsert.put("song", row.get("song"));
        dataToInsert.put("album_id", IN_ALBUM_ID);
        ic.insertData("MyPlaylist", dataToInsert, row.get("songId"));
    }

    public void addToFavourite(ArrayList<SongVO> songsArray) {
        new SoltadexCaching(this);
        for (int i = 0; i < songsArray.size(); i++) {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("songTitle", songsArray.get(i).getTitle());
            dataToInsert.put("songId", songsArray.get(i).getSongId());
            dataToInsert.put("song", songsArray.get(i).getTitle());
            dataToInsert.put("albumId", IN_ALBUM_ID);
            dataToInsert.put("albumName", IN_ALBUM_NAME);
            dataToInsert.put("albumImage", IN_ALBUM_IMAGE);
        }
    }

    /**
     * Reacts to TRACK_CHANGED broadcasts. An IN_PAUSE of "1" clears the selected row and open
     * popup and stops the equalizer. Any other value takes the current position from the service,
     * refreshes the rows and seeks the player to 0. A true REMOVE_PANE extra also removes the
     * music pane from the root view. Every step is wrapped so that one failure is logged and does
     * not end the handling.
     */
    class TrackChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String isPause = null;
                try {
                    isPause = intent.getStringExtra("IN_PAUSE");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    if (isPause != null && isPause.equals("1")) {
                        currentSongPosition = 1000000;
                        optionPositions = 100000;
                        listAdapter.notifyDataSetChanged();
                        try {
                            equalizerAnimation.stop();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        currentSongPosition = musicSrv.getSongPosition();
                        listAdapter.notifyDataSetChanged();
                        MusicPlayerService.player.seekTo(0);
                    }
                    try {
                        if (intent.getBooleanExtra("REMOVE_PANE", false))
                            ((LinearLayout) getScreenRootView()).removeView(setUpMusicPane());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the receiver registered in onResume and stops any running countdown. When the
     * countdown is stopped while the drops-in label is visible and AlbumDetail holds exactly one
     * row, that table is dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(trackChange);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (cdt != null) {
                cdt.cancel();
                cdt = null;
                try {
                    if (txtDropsIn.getVisibility() == View.VISIBLE) {
                        ArrayList<HashMap<String, String>> albumDetailData = new SoltadexCaching(this).getDataFromCache("AlbumDetail", "select * from AlbumDetail");
                        if (albumDetailData.size() == 1) {
                            new SoltadexCaching(this).droapTable("AlbumDetail");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down to a publish time given as "yyyy-MM-dd HH:mm:ss". The length is that time minus
     * now, and the label is updated every 1000 ms. Text that cannot be parsed returns without
     * starting a timer. The timer is built inside runOnUiThread because a CountDownTimer posts its
     * ticks to the thread that creates it.
     */
    public void dropsInTimer(final String publishedUpDate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = dformat.parse(publishedUpDate);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
                cdt = new CountDownTimer(date.getTime() - System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        txtDropsInDays.setText(convertMillisecondsToDate(millisUntilFinished, "yyyy-mm-dd hh:mm:ss"));
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }
        });
    }

    /**
     * When the connection comes back, the whole screen is rebuilt by running initComponents and
     * prepareViews again. That refetches the album and also advances the ad counter, which can
     * trigger an ad. Losing the connection is only logged.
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

    /**
     * On ACTION_AUDIO_BECOMING_NOISY, which the platform sends when audio output is about to
     * switch, the receiver compares the music stream volume with mpUtil's idle level for the
     * stream's maximum. Only a volume above that level triggers a click on the play button.
     */
    public class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int idleVolume = mpUtil.getIdleVolumeLevel(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                if (currentVolume > idleVolume) {
                    btnPlay.performClick();
                }
            }
        }
    }
}
