/*
 * Base for every music screen. It builds the shared header and music pane around each screen's
 * layout, wires the pane's play/pause button to the player service, and keeps the pane's time and
 * progress updating once a second through paneHandler. Subclasses supply setLayoutId and
 * onConnectionChange, and they call the helpers here for ads, dialogs, the keyboard, storage
 * permission, reward coins, downloads, sharing and comments. mScreenCount and artistDetails are
 * static and shared across screens, while data holds only this screen's last search.
 */
package com.soltadex.components.jomsocial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.playmusaic.JomEarnRewardActivity;
import com.apps.playmusaic.MusicPlayerDownloadService;
import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.R;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;
import com.soltadex.common.classes.SoltadexAdManager;
import com.soltadex.common.classes.SoltadexShareActivity;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.SoltadexWebviewClient;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.ProgressListener;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.WebCallListener;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the music screens. The screen is a vertical LinearLayout: the shared header, the
 * screen's own layout (setLayoutId) and the music pane, which stays hidden until a song plays. The
 * header's side-menu button opens the entries of the global configuration. Connectivity changes
 * reach onConnectionChange while the screen is in front.
 */
public abstract class JomMasterActivity extends SmartActivity {

    // Screens opened since the last full-screen ad; shared by every screen.
    public static int mScreenCount;
    // The artists of the search form with their genre, for the genre/artist filters.
    public static ArrayList<ArtistDetail> artistDetails = new ArrayList<ArtistDetail>();

    // last search result; null after a search that found nothing
    public ArrayList<HashMap<String, String>> data = null;
    /**
     * Taken from the equalizer image's background in setUpMusicPane. It is null until the pane is
     * built, and it is started and stopped along with playback.
     */
    public AnimationDrawable equalizerAnimation;
    // The pane's play/pause button; btnPauseCurrentTrack is the same button, whose background
    // shows the paused state.
    public ImageView btnPlay, btnPauseCurrentTrack;
    /**
     * Created once in animationOfPlayer and reused. It is posted to paneHandler, and
     * updatePlayerTime reposts it each second.
     */
    public mUpdateTimeTask task;
    /**
     * Subclasses compare their request code with this value in onRequestPermissionsResult to
     * recognise the storage answer.
     */
    public final int PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 601;

    /**
     * Set in setLayoutView; animationOfPlayer adds the pane to it, so it must not run before the
     * layout is built.
     */
    private LinearLayout screenRootView;
    private View headerView;
    private View musicPane;
    private TextView txtPaneTime;
    private ProgressBar pbPaneProgress;
    /**
     * Created with the activity on the UI thread, so the runnables it posts run on that thread and
     * may update views.
     */
    private Handler paneHandler = new Handler();

    /**
     * Registered only between onResume and onPause, so a screen in the background gets no changes.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering gives the current state at once; only real changes are passed on.
            if (!isInitialStickyBroadcast()) {
                // EXTRA_NO_CONNECTIVITY is true when no network is left; if the extra is missing,
                // the false default reports the screen as connected.
                onConnectionChange(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
            }
        }
    };

    /**
     * An artist of the search form: id, name and the id of its genre.
     */
    public static class ArtistDetail {
        /**
         * Set once in the constructor and never changed. Each value is null when the source map
         * lacks that key.
         */
        private String id, name, genreID;

        public ArtistDetail(String id, String name, String genreID) {
            this.id = id;
            this.name = name;
            this.genreID = genreID;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getGenreID() {
            return genreID;
        }
    }

    /**
     * Called on the main thread, with true while some network remains.
     */
    public abstract void onConnectionChange(boolean isConnected);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The home screen stores the search form's artists in the configuration; the filters of
        // the screens read them from here.
        if (SoltadexApplicationConfiguration.getArtistList() != null) {
            // The list is replaced, not appended to, so it matches the configuration. When the
            // configuration has no list, the previous static list stays in place.
            artistDetails = new ArrayList<ArtistDetail>();
            for (HashMap<String, String> artist : SoltadexApplicationConfiguration.getArtistList()) {
                artistDetails.add(new ArtistDetail(artist.get("id"), artist.get("name"), artist.get("genreID")));
            }
        }
        // The artist list is rebuilt before the base class sets up the screen, so it is ready by
        // then.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View setLayoutView() {
        // Stacks header, content and pane from top to bottom.
        screenRootView = new LinearLayout(this);
        screenRootView.setOrientation(LinearLayout.VERTICAL);
        headerView = getLayoutInflater().inflate(R.layout.jom_master_header, screenRootView, false);
        screenRootView.addView(headerView);
        View content = getLayoutInflater().inflate(setLayoutId(), screenRootView, false);
        // A height of 0 with weight 1 gives the content all the height that the header and the
        // pane leave, which keeps the pane at the bottom.
        screenRootView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screenRootView.addView(setUpMusicPane());

        headerView.findViewById(R.id.imgSideMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSideMenu();
            }
        });
        // The coin counter shows the user's coins and opens the earn-rewards screen.
        try {
            // Missing or empty user data, or a missing rewardCoin, throws JSONException; the
            // counter then keeps its layout text.
            JSONObject userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
            ((TextView) headerView.findViewById(R.id.txtCoins)).setText(userObj.getString("rewardCoin"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        headerView.findViewById(R.id.rewardBTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(JomMasterActivity.this, JomEarnRewardActivity.class));
            }
        });
        return screenRootView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getScreenRootView() {
        return screenRootView;
    }

    /**
     * The music pane, built on the first call; later calls return the same view.
     */
    public View setUpMusicPane() {
        // musicPane doubles as the built flag. equalizerAnimation, txtPaneTime, pbPaneProgress and
        // btnPlay are set only inside this block, so they stay null until the first call.
        if (musicPane == null) {
            musicPane = getLayoutInflater().inflate(R.layout.jom_music_pane, screenRootView, false);
            // The cast requires the equalizer's background to be an animation-list drawable, or a
            // ClassCastException is thrown.
            equalizerAnimation = (AnimationDrawable) musicPane.findViewById(R.id.imgEqualizer).getBackground();
            txtPaneTime = (TextView) musicPane.findViewById(R.id.txtPaneTime);
            pbPaneProgress = (ProgressBar) musicPane.findViewById(R.id.pbPaneProgress);
            btnPlay = (ImageView) musicPane.findViewById(R.id.btnPlay);
            // Both names refer to one ImageView, so a background set through either one changes
            // the same button.
            btnPauseCurrentTrack = btnPlay;
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If the player or musicSrv is null, the NullPointerException is caught
                        // below and the tap does nothing.
                        if (MusicPlayerService.player.isPlaying()) {
                            // Not "from activity", so the service tells the screens of the pause.
                            musicSrv.pauseSong(false, false, SoltadexApplicationConfiguration.currentAlbumType, "");
                            equalizerAnimation.stop();
                            // pause_small_btn marks the paused state; animationOfPlayer sets
                            // music_pause_btn again when playback resumes.
                            btnPauseCurrentTrack.setBackgroundResource(R.drawable.pause_small_btn);
                        } else {
                            // Resuming also goes through pauseSong, with both flags true, and then
                            // restarts the pane animation and timer.
                            musicSrv.pauseSong(true, true, SoltadexApplicationConfiguration.currentAlbumType, "");
                            animationOfPlayer();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return musicPane;
    }

    /**
     * Shows the music pane (again, if a track change removed it) and starts the equalizer and the
     * elapsed-time updates.
     */
    public void animationOfPlayer() {
        View pane = setUpMusicPane();
        // A view that already has a parent cannot be added again, so this check avoids an
        // IllegalStateException. A re-added pane goes to the end, below the content.
        if (pane.getParent() == null) {
            screenRootView.addView(pane);
        }
        pane.setVisibility(View.VISIBLE);
        btnPlay.setBackgroundResource(R.drawable.music_pause_btn);
        equalizerAnimation.start();
        // Because one task instance is reused, the removeCallbacksAndMessages call below clears
        // every earlier post of it.
        if (task == null) {
            task = new mUpdateTimeTask();
        }
        // Clearing first keeps a single update chain. Without it, each call would start another
        // chain and the time would update several times a second.
        paneHandler.removeCallbacksAndMessages(null);
        paneHandler.post(task);
    }

    /**
     * Run by task: shows the player's position and runs again a second later.
     */
    @Override
    public void updatePlayerTime() {
        try {
            // Example: position 90 000 of 200 000 ms shows "1:30 / 3:20" with progress 45.
            int position = MusicPlayerService.player.getCurrentPosition();
            int duration = MusicPlayerService.player.getDuration();
            SoltadexUtilities utilities = new SoltadexUtilities();
            txtPaneTime.setText(utilities.milliSecondsToTimer(position) + " / " + utilities.milliSecondsToTimer(duration));
            // 100L makes the product a long, so a long position cannot overflow int before the
            // division. A duration of 0 shows 0.
            pbPaneProgress.setProgress(duration > 0 ? (int) (position * 100L / duration) : 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reposted even after an exception, so the chain keeps running until animationOfPlayer or
        // onDestroy clears paneHandler.
        paneHandler.postDelayed(task, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the receiver is never registered twice.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the one-second chain so updatePlayerTime no longer runs for a destroyed screen.
        paneHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The side menu: the entries of the global configuration. An entry stores its caption (read
     * back by getScreenCaption) and opens its screen; the radio entry starts the radio.
     */
    private void showSideMenu() {
        // Read fresh on each open, so a newly stored configuration shows at once. With none
        // stored, the dialog lists no entries.
        final ArrayList<HashMap<String, String>> entries = SoltadexGlobalConfiguration.getSideMenu(this);
        String[] captions = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            captions[i] = entries.get(i).get("caption");
        }
        new AlertDialog.Builder(this).setItems(captions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Class<?> target;
                // String.valueOf turns a missing type into "null", which falls to default instead
                // of making the switch throw a NullPointerException.
                switch (String.valueOf(entries.get(which).get("type"))) {
                    case "home":
                        target = MusicHomeActivity.class;
                        break;
                    case "featured":
                        target = JomMusicMixedTypeAlbumActivity.class;
                        break;
                    case "beatstore":
                        target = JomMusicBeatStore.class;
                        break;
                    case "recent":
                        target = JomRecentlyPlayedActivity.class;
                        break;
                    case "radio":
                        // the command MusicBroadcastReceiver sends for the radio notification's play
                        startService(new Intent(JomMasterActivity.this, MusicPlayerService.class).putExtra("STATUS_MUSIC", "PLAY_RADIO"));
                        // The return skips the caption write and activity start below, so the
                        // radio entry opens no screen.
                        return;
                    default:
                        // Entries with any other type do nothing when tapped.
                        return;
                }
                // Written before the screen starts, so that screen's getScreenCaption already sees
                // the new caption.
                getSmartApplication().writeSharedPreferences("IN_CAPTION", entries.get(which).get("caption"));
                startActivity(new Intent(JomMasterActivity.this, target));
            }
        }).show();
    }

    public String getScreenCaption() {
        // Empty until an entry has been chosen. Every screen reads the same key, so this returns
        // the last chosen caption.
        return getSmartApplication().readSharedPreferences().getString("IN_CAPTION", "");
    }

    /**
     * Overridden by the home screen, which builds its tabs here.
     */
    public void getGenre(String openID) {
    }

    /**
     * A full-screen ad, shown once it has loaded, unless the server removed the ads.
     */
    public void loadFullScreenAd() {
        setOnLoadAdvertisement();
    }

    public void setOnLoadAdvertisement() {
        // Ads load only when the stored "removeAdds" value is exactly "0".
        if (SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("removeAdds", "") != null && SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("removeAdds", "").equals("0")) {
            SoltadexAdManager.getInstance().getOnLoadAdvertisement(this);
            // SP_IS_INITIAL_LAUNCH becomes "1" only when an ad was requested here.
            SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("SP_IS_INITIAL_LAUNCH", "1");
        }
    }

    public void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the exception is caught and
            // nothing happens.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // This toggles the keyboard, so it opens the keyboard only if it is hidden and closes
            // it if it is showing.
            inputMethodManager.toggleSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDeviceWidth() {
        // The display width in pixels.
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    public int convertSizeToDeviceDependent(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts dp to pixels, with densityDpi/160 as the scale. Multiplying before dividing
        // keeps the fraction: 10 at 240 dpi gives 15, where 240/160 first would give 10.
        return metrics.densityDpi * size / 160;
    }

    public String convertMillisecondsToDate(long milliSeconds, String dateFormat) {
        // Uses the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(dateFormat).format(new Date(milliSeconds));
    }

    // fetches search results of the given type and passes them on to target
    public void getSearchResultAccordingToType(final String searchType, final String txtToSearch,
                                               final String genreId, final WebCallListener target) {
        // Every non-200 code reaches target as 204, so target sees only 200 or 204. The message,
        // results and extra are passed on unchanged.
        new JomMusicDataProvider(this).submitSearchAccordingToType(searchType, txtToSearch, genreId, new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String message,
                                       ArrayList<HashMap<String, String>> results, Object extra) {
                if (responseCode == 200) {
                    // data is set before target runs, so target can already read it.
                    data = results;
                    target.onCallComplete(200, message, results, extra);
                } else {
                    data = null;
                    target.onCallComplete(204, message, results, extra);
                }
            }
        });
    }

    public void showRewardDialog() {
        // Earn Now opens the rewards screen but leaves this dialog open; only Earn Later closes
        // it.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reward_coins_dialog);
        SoltadexButton btnEarnLater = (SoltadexButton) dialog.findViewById(R.id.btnEarnLater);
        SoltadexButton btnEarnNow = (SoltadexButton) dialog.findViewById(R.id.btnEarnNow);

        btnEarnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnEarnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(JomMasterActivity.this, JomEarnRewardActivity.class));
            }
        });

        dialog.show();
    }

    public void showErrorPrompt(String msg) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialog);

        SoltadexButton btnYeah = (SoltadexButton) dialog.findViewById(R.id.btnYeah);
        SoltadexTextView tvError = (SoltadexTextView) dialog.findViewById(R.id.tvError);

        tvError.setText(msg);

        btnYeah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is the only thing the button does.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns false while the request is pending; the answer arrives in onRequestPermissionsResult
     * with request code 601.
     */
    public boolean CheckPermissionForWriteStorage() {
        boolean isGranted = false;
        // Before API 23 the permission is granted at install, so true is returned at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            } else {
                // The request shows its prompt asynchronously, so this call returns false even if
                // the user then grants it.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    public void saveRewardCoins(final int coins) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SoltadexWebService wsObj = new SoltadexWebService();
                wsObj.reset();
                wsObj.addWSParam("appTask", "saveRewardCoin");
                wsObj.addWSParam("appName", "musicApp");
                wsObj.addWSParam("appView", "artists");

                // The server receives the coin total as a number.
                JSONObject taskData = new JSONObject();
                try {
                    taskData.put("rewardCoin", coins);
                } catch (Throwable t) {
                }
                wsObj.addWSParam("taskData", taskData);
                wsObj.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long progress) {
                    }
                });
                // The reply is only logged: onPostExecute updates the local total whatever the
                // server answered.
                Log.d("@@@WSRES=", String.valueOf(wsObj.getJsonObject()));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // The coins are stored as a string in the cached user JSON.
                    JSONObject userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
                    userObj.put("rewardCoin", "" + coins);
                    SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("LOGGED_IN_USER_DATA", String.valueOf(userObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    public void startDownloadingSongs(String songUrl, String songTitle, String songId, String type) {
        Intent i = new Intent(this, MusicPlayerDownloadService.class);
        // These are the extras the download service reads for a single song; the album type is
        // fixed to "Songs".
        i.putExtra("IN_DOWNLOAD_TYPE", "song");
        i.putExtra("IN_DOWNLOAD_URL", songUrl);
        i.putExtra("IN_SONG_ID", songId);
        i.putExtra("IN_ALBUM_TYPE", "Songs");
        i.putExtra("IN_DOWNLOAD_SONG_TITLE", songTitle);
        startService(i);
    }

    /**
     * Downloads the songs the caller queued in the DownloadSongs table (insertSongsInDbToDownload)
     * into the same place as single songs.
     */
    public void startDownloadingAlbum(String albumDownloadUrl, String albumName) {
        Intent i = new Intent(this, MusicPlayerDownloadService.class);
        i.putExtra("IN_DOWNLOAD_TYPE", "album");
        startService(i);
    }

    public void shareMusic(String caption, String description, String shareLink, String imageUrl) {
        // The share screen builds its text from these four extras and closes at once.
        Intent i = new Intent(this, SoltadexShareActivity.class);
        i.putExtra("IN_SHARE_CAPTION", caption);
        i.putExtra("IN_SHARE_DESCRIPTION", description);
        i.putExtra("IN_SHARE_SHARELINK", shareLink);
        i.putExtra("IN_SHARE_THUMB", imageUrl);
        startActivity(i);
    }

    /**
     * The Facebook comments thread of the page at url, in the web view screen.
     */
    public void showFacebookComments(String url) {
        try {
            // URLEncoder makes the page url a single query value, for example ':' becomes %3A and
            // '/' becomes %2F, so its own query string cannot split href.
            startActivity(new Intent(this, SoltadexWebviewClient.class)
                    .putExtra("url", "https://www.facebook.com/plugins/comments.php?href=" + URLEncoder.encode(url, "UTF-8")));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void tong(String message) {
        // Has to run on the UI thread; background callers use tongOnUI.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void tongOnUI(final String message) {
        // Posted to the UI thread when called from elsewhere; on the UI thread itself, it runs at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tong(message);
            }
        });
    }
}
