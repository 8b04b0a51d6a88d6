/*
 * Drives the album, featured album, artist, genre, featured-albums list, beat store, video and
 * recently played screens under Robolectric against one MusicServerRule shared by the whole class.
 * Before each test, startSignedIn clears the static genre and artist lists and the player service
 * reference, stores a login, binds the player and runs the splash until it starts the home screen;
 * after each test, settle waits for the AsyncTask pool to drain. Screens are opened directly by
 * open with string extras, or through sideMenu from a home screen built by home(). Assertions read
 * rows back through values, value, names and row, polled with AppHost.await until the server's
 * replies have filled the adapters.
 */
package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.playmusaic.AppHost;
import com.apps.playmusaic.JomEarnRewardActivity;
import com.apps.playmusaic.MusicPlayerDownloadService;
import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.MusicServerRule;
import com.apps.playmusaic.R;
import com.apps.playmusaic.SoltadexSplashActivity;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartListItem;
import com.soltadex.common.classes.SoltadexWebviewClient;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.library.jomsocial.JomMusicDataProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The detail screens against the music server stand-in, after the app's own start has signed
 * in: each opened as its real opener opens it, showing the server's rows, and one action of it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Static and a class rule, so a single server instance serves every test here; changes a test
     * makes on it are not undone by the framework between tests.
     */
    @ClassRule
    public static MusicServerRule server = new MusicServerRule();

    /**
     * Set again in each startSignedIn; used to read string resources, shared preferences and the
     * shadow's started activities and services.
     */
    private Application app;
    /**
     * The player service bound in startSignedIn; tests read its track list and current song id to
     * check what a screen handed the player.
     */
    private MusicPlayerService service;
    /**
     * The intent the splash started for the home screen, kept rather than the screen itself so
     * home() can build a fresh MusicHomeActivity from it whenever a test needs one.
     */
    private Intent homeIntent;

    /**
     * The app's start with the login the sign-in screen stored: the splash signs in and loads the
     * configuration. The player service is bound as on a device (a new process: no lists, no
     * service yet), and the media player knows the stand-in's songs.
     */
    @Before
    public void startSignedIn() {
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a single test in the same JVM; clearing the lists here means
        // home()'s wait on getArtistList only ends once that home screen has filled them again,
        // rather than returning at once on a previous test's list.
        SoltadexApplicationConfiguration.setGenreList(null);
        SoltadexApplicationConfiguration.setArtistList(null);
        // Cleared so the app sees no service yet, as in a new process; bindPlayer then supplies
        // the one the tests inspect.
        SmartActivity.musicSrv = null;
        AppHost.storedLogin("demo123");
        service = AppHost.bindPlayer();
        // Every media source reports a 60000 ms duration and no preparation delay, which lets the
        // shadow player prepare and start songs so the isPlaying waits can end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.buildActivity(SoltadexSplashActivity.class).setup();
        // Advances the main looper's clock by three seconds so the splash's delayed work, sign-in
        // and configuration load run before the started home intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        homeIntent = AppHost.started(MusicHomeActivity.class);
    }

    /**
     * Lets the app's calls still running finish here rather than in the next test.
     */
    @After
    public void settle() {
        // A running task may still post its onPostExecute to the main looper; waiting for the
        // pool's active count to reach zero and then idling the looper keeps such a late reply
        // from landing in the next test's screens.
        AppHost.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteIconTogglesTheAlbumOnTheServerAndRemovesItLocally() {
        AppHost.Reply mirrored = new AppHost.Reply();
        // The reply is awaited before the screen opens, so the mirror is filled before any toggle;
        // the last assertion reads that mirror through getMyFavourite.
        new JomMusicDataProvider(app).getFavoritePlayList("", "favourite", "", mirrored); // the local mirror
        mirrored.await();
        // as the favourite albums tab opens it
        JomMusicAlbumDetailActivity album = open(JomMusicAlbumDetailActivity.class, "IN_ALBUM_ID", "2", "IN_ALBUM_NAME", "Midnight Standards", "IN_ALBUM_IMAGE", image("album", "2"));
        // values returns null until the rows carry songTitle, so this waits for the album's songs
        // before the favourite icon is tapped.
        AppHost.await(() -> values(album.findViewById(R.id.listView), "songTitle"));
        // The expected states begin with false, so album 2 starts as a favourite: the first tap
        // removes it, the second adds it back, the third removes it; each round needs the matching
        // toast and the server's favourite list to agree.
        for (boolean favourite : new boolean[]{false, true, false}) {
            String toast = app.getString(favourite ? R.string.jom_music_album_added_to_favorite : R.string.jom_music_album_removed_from_favorite);
            // Rounds one and three expect the same removal text, so without the reset the await
            // could match the toast left over from an earlier round.
            ShadowToast.reset();
            album.findViewById(R.id.imgFavourite).performClick();
            AppHost.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // favourites() maps a 204 answer to an empty list, so a server with no favourites left
            // counts as not containing album 2.
            assertEquals(favourite, albumIds(favourites()).contains("2"));
        }
        // After the final removal the local mirror must have dropped album 2 as well as the
        // server.
        assertFalse(albumIds(new JomMusicDataProvider(app).getMyFavourite()).contains("2"));
    }

    @Test
    public void albumScreensOpenedAgainHandThePlayerEachSongOnce() {
        // Both album screens take the same three extras, so one loop covers the regular and the
        // featured album.
        for (Class<? extends Activity> screen : Arrays.asList(JomMusicAlbumDetailActivity.class, JomMusicFeaturedAlbumDetailActivity.class)) {
            AdapterView<?> list = null;
            // the second visit lists the album's cached rows, then the server's
            for (int visit = 0; visit < 2; visit++) {
                // Opening twice means the second visit first lists album 1's cached rows and then
                // the server's; the tap below checks these were not both handed on.
                list = open(screen, "IN_ALBUM_ID", "1", "IN_ALBUM_NAME", "City Lights", "IN_ALBUM_IMAGE", image("album", "1")).findViewById(R.id.listView);
                // Captured right after setup, so it is the loading dialog this visit showed;
                // waiting for it to close means the server's rows have replaced the cached ones.
                Dialog loading = ShadowDialog.getLatestDialog();
                AppHost.await(() -> !loading.isShowing());
            }
            row(list, 0).findViewById(R.id.lnrSong).performClick();
            // Tapping a song hands the list to the player; a track count equal to the row count
            // shows no song was added twice across the two visits.
            assertEquals(list.getCount(), service.getTrackSize());
        }
    }

    @Test
    public void featuredAlbumOpensThePurchasePageOfASong() {
        // as the featured albums screen and the beat store open it
        JomMusicFeaturedAlbumDetailActivity album = open(JomMusicFeaturedAlbumDetailActivity.class, "IN_ALBUM_ID", "4", "IN_ALBUM_NAME", "Paper Crowns", "IN_ALBUM_IMAGE", image("album", "4"));
        AdapterView<?> list = album.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Crown Me", "Folded Dreams", "Ink and Gold"), AppHost.await(() -> values(list, "songTitle")));
        row(list, 0).findViewById(R.id.txtLease).performClick();
        Intent purchase = AppHost.started(SoltadexWebviewClient.class);
        // The lease tap must pass the row's own buy_beat_lease_link as the page URL and its
        // download_web_link as the download URI, both compared against the row's stored fields
        // rather than fixed strings.
        assertEquals(value(list, 0, "buy_beat_lease_link"), purchase.getStringExtra("url"));
        assertEquals(value(list, 0, "download_web_link"), purchase.getStringExtra("IN_DOWNLOAD_URI"));
    }

    @Test
    public void featuredAlbumArtistNameOpensTheAlbumsArtistWhateverTheSearchArtist() {
        // Built first so the genre and artist spinners of the album screen have lists to select
        // from.
        home();
        JomMusicFeaturedAlbumDetailActivity album = open(JomMusicFeaturedAlbumDetailActivity.class, "IN_ALBUM_ID", "4", "IN_ALBUM_NAME", "Paper Crowns", "IN_ALBUM_IMAGE", image("album", "4"));
        AppHost.await(() -> values(album.findViewById(R.id.listView), "songTitle"));
        // A different artist chosen in the search spinner must not change which artist the name
        // opens: the extras still name album 4's own artist, id 4.
        select(album.findViewById(R.id.spnArtist), "Nova Reyes");
        album.findViewById(R.id.txtArtistName).performClick();
        Intent artist = AppHost.started(JomMusicArtistDetailActivity.class);
        assertEquals("4", artist.getStringExtra("IN_ARTIST_ID"));
        assertEquals("Mara Quill", artist.getStringExtra("IN_ARTIST_NAME"));
    }

    @Test
    public void featuredAlbumKeywordSearchListsTheMatchingAlbumsOfAnyArtist() {
        home();
        JomMusicFeaturedAlbumDetailActivity album = open(JomMusicFeaturedAlbumDetailActivity.class, "IN_ALBUM_ID", "4", "IN_ALBUM_NAME", "Paper Crowns", "IN_ALBUM_IMAGE", image("album", "4"));
        AdapterView<?> list = album.findViewById(R.id.listView);
        AppHost.await(() -> values(list, "songTitle"));
        // a genre and an artist chosen, then their first entries again: no filter
        select(album.findViewById(R.id.spnGenre), "Jazz");
        select(album.findViewById(R.id.spnArtist), "Kilo Tempo");
        select(album.findViewById(R.id.spnGenre), "Select Genre");
        select(album.findViewById(R.id.spnArtist), "Select Artist");
        EditText keyword = album.findViewById(R.id.edtKeyword);
        keyword.setText("light");
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // While the list still holds the album's songs, values for songTitle is non-null and the
        // lambda yields null; once the rows are albums, which lack songTitle, it yields their
        // names, here only City Lights.
        assertEquals(Arrays.asList("City Lights"), AppHost.await(() -> values(list, "songTitle") == null ? values(list, "albumName") : null));
        row(list, 0).findViewById(R.id.frmArtist).performClick();
        assertEquals("1", AppHost.started(JomMusicAlbumDetailActivity.class).getStringExtra("IN_ALBUM_ID"));
    }

    @Test
    public void featuredAlbumRowPlaylistLabelNamesTheActionItDoes() {
        JomMusicFeaturedAlbumDetailActivity album = open(JomMusicFeaturedAlbumDetailActivity.class, "IN_ALBUM_ID", "4", "IN_ALBUM_NAME", "Paper Crowns", "IN_ALBUM_IMAGE", image("album", "4"));
        AdapterView<?> list = album.findViewById(R.id.listView);
        // Also waits for a drawn child, since the label read below is on the first on-screen row,
        // not a freshly built view.
        AppHost.await(() -> values(list, "songTitle") != null && list.getChildCount() > 0);
        // The expected states begin with true, so this song starts outside the playlist: the first
        // tap adds it, the second removes it.
        String songId = value(list, 0, "songId");
        for (boolean added : new boolean[]{true, false}) {
            TextView label = list.getChildAt(0).findViewById(R.id.imgAddToPlaylist);
            label.performClick();
            // The row's isInPlaylist flag is the signal the server answered; the label is checked
            // only after this flag flips.
            AppHost.await(() -> value(list, 0, "isInPlaylist").equals(added ? "1" : "0"));
            shadowOf(Looper.getMainLooper()).idle();
            // Looked up again after the idle because the list may have redrawn the row with a new
            // view.
            TextView shown = list.getChildAt(0).findViewById(R.id.imgAddToPlaylist);
            assertEquals(app.getString(added ? R.string.remove_from_playlist : R.string.add_to_playlist), shown.getText().toString());
            AppHost.Reply playlist = new AppHost.Reply();
            new JomMusicDataProvider(app).getPlaylistFavorites(app, "", "playlist", playlist);
            // The server's playlist must contain the song exactly when the round added it.
            assertEquals(added, playlist.await().data.stream().anyMatch(song -> songId.equals(song.get("songId"))));
        }
    }

    @Test
    public void headerOfADetailScreenShowsTheUsersCoinsAndOpensEarnRewards() throws Exception {
        JomMusicAlbumDetailActivity album = open(JomMusicAlbumDetailActivity.class, "IN_ALBUM_ID", "1", "IN_ALBUM_NAME", "City Lights", "IN_ALBUM_IMAGE", image("album", "1"));
        // The expected count comes from the rewardCoin field of the user JSON stored at sign-in,
        // so the test holds whatever coin total the server gave.
        String coins = new JSONObject(((SmartApplication) app).readSharedPreferences().getString("LOGGED_IN_USER_DATA", "")).getString("rewardCoin");
        assertEquals(coins, ((TextView) album.getHeaderView().findViewById(R.id.txtCoins)).getText().toString());
        album.getHeaderView().findViewById(R.id.rewardBTN).performClick();
        AppHost.started(JomEarnRewardActivity.class);
    }

    @Test
    public void featuredAlbumDownloadsTheWholeAlbum() {
        JomMusicFeaturedAlbumDetailActivity album = open(JomMusicFeaturedAlbumDetailActivity.class, "IN_ALBUM_ID", "1", "IN_ALBUM_NAME", "City Lights", "IN_ALBUM_IMAGE", image("album", "1"));
        AppHost.await(() -> values(album.findViewById(R.id.listView), "songTitle"));
        View download = album.findViewById(R.id.txtDownloadWholeAlbum);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // service() skips other started services, such as the player service, until it reaches the
        // download service's start.
        assertEquals("album", service(MusicPlayerDownloadService.class).getStringExtra("IN_DOWNLOAD_TYPE"));
    }

    @Test
    public void artistDetailShowsTheArtistsAlbumsAndOpensOne() {
        // an artist the server does not know: its About opens no review
        JomMusicArtistDetailActivity unknown = open(JomMusicArtistDetailActivity.class, "IN_ARTIST_ID", "99", "IN_ARTIST_NAME", "Nobody", "IN_ARTIST_IMAGE", image("artist", "99"));
        AppHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage));
        unknown.findViewById(R.id.tvArtistNameAbout).performClick();
        // The latest dialog is still the error message, which holds no tvArtistDesc view, so null
        // means About opened no review.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvArtistDesc));
        // as the artists tab opens it
        JomMusicArtistDetailActivity artist = open(JomMusicArtistDetailActivity.class, "IN_ARTIST_ID", "1", "IN_ARTIST_NAME", "Nova Reyes", "IN_ARTIST_IMAGE", image("artist", "1"));
        TextView about = artist.findViewById(R.id.tvArtistNameAbout);
        AdapterView<?> grid = artist.findViewById(R.id.rvArtistsAlbums);
        assertEquals(Arrays.asList("City Lights", "Street Hymns", "Block Party"), AppHost.await(() -> values(grid, "albumName")));
        assertEquals("About Nova Reyes", about.getText().toString());
        about.performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvArtistDesc)).getText().toString().startsWith("Nova Reyes raps"));
        // Row 1 is Street Hymns, which must open album id 7.
        row(grid, 1).findViewById(R.id.frmArtist).performClick();
        assertEquals("7", AppHost.started(JomMusicAlbumDetailActivity.class).getStringExtra("IN_ALBUM_ID"));
    }

    @Test
    public void genreScreenPagesThroughTheGenreAndSearchesWithinIt() {
        // as the genres tab opens it
        JomMusicGenreActivity genre = open(JomMusicGenreActivity.class, "IN_GENRE_ID", "1", "IN_GENRE_NAME", "Hip Hop");
        AdapterView<?> grid = genre.findViewById(R.id.grid);
        // its first page of 6 is all in view, so the next page (by name, descending) comes by itself
        assertEquals(Arrays.asList("Tin Roof", "Street Hymns", "Paper Crowns", "Gold Thread", "City Lights", "Block Party", "Velvet Rope"),
                AppHost.await(() -> names(grid, 7)));
        // search opens the header box and types; the grid then holds just the matching album.
        search(genre, "cro");
        assertEquals(Arrays.asList("Paper Crowns"), AppHost.await(() -> names(grid, 1)));
        // no match: the message, not the last search's albums again
        search(genre, "zzz");
        // The wait covers both a missing dialog and one without the message view, so it ends only
        // on the no-data message, whose text must be the code204 string.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage);
        assertEquals(app.getString(R.string.code204), message.getText().toString());
    }

    @Test
    public void featuredAlbumsFromTheSideMenuListSearchAndOpenAnAlbum() {
        // The side menu is opened on a freshly built home screen, and the intent it started builds
        // the featured-albums screen.
        JomMusicMixedTypeAlbumActivity featured = Robolectric.buildActivity(JomMusicMixedTypeAlbumActivity.class, sideMenu(home(), "Featured Albums")).setup().get();
        AdapterView<?> grid = featured.findViewById(R.id.grid);
        // Ensures all 7 albums are in before searching, so the search result cannot be mixed with
        // a page still arriving.
        nextPage(grid);
        search(featured, "qui");
        assertEquals(Arrays.asList("Quiet Storm"), AppHost.await(() -> names(grid, 1)));
        row(grid, 0).findViewById(R.id.frmArtist).performClick();
        assertEquals("11", AppHost.started(JomMusicFeaturedAlbumDetailActivity.class).getStringExtra("IN_ALBUM_ID"));
    }

    @Test
    public void beatStoreFiltersByTheArtistTheSpinnerShows() {
        JomMusicBeatStore store = Robolectric.buildActivity(JomMusicBeatStore.class, sideMenu(home(), "Beat Store")).setup().get();
        AdapterView<?> grid = store.findViewById(R.id.grid);
        nextPage(grid);
        // The filter link reveals the spinners; genre Hip Hop and artist Mara Quill should leave
        // that artist's two albums in the grid.
        store.findViewById(R.id.txtFilter).performClick();
        select(store.findViewById(R.id.spnGenre), "Hip Hop");
        select(store.findViewById(R.id.spnArtist), "Mara Quill");
        store.findViewById(R.id.txtSearch).performClick();
        assertEquals(Arrays.asList("Paper Crowns", "Gold Thread"), AppHost.await(() -> names(grid, 2)));
    }

    @Test
    public void videoDetailsPlayAYoutubeVideoInTheYoutubePlayer() {
        // as the videos tab opens it
        // a video the server does not know: its play icon and picture open nothing
        JomMusicVideoDetailsActivity unknown = open(JomMusicVideoDetailsActivity.class, "IN_VIDEO_ID", "99");
        AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        unknown.findViewById(R.id.imgPlay).performClick();
        unknown.findViewById(R.id.imgVideoThumb).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        JomMusicVideoDetailsActivity video = open(JomMusicVideoDetailsActivity.class, "IN_VIDEO_ID", "1");
        TextView name = video.findViewById(R.id.txtVideoName);
        // The name view stays empty until the reply lands, so the lambda returns null until then
        // and the awaited name is what the server sent.
        assertEquals("Studio Session: Neon Avenue", AppHost.await(() -> name.getText().length() > 0 ? name.getText().toString() : null));
        // the rating (4.5) fills the stars, the count of ratings (5) the text beside them
        assertEquals(4.5f, ((RatingBar) video.findViewById(R.id.rbar)).getRating(), 0);
        assertEquals("5", ((TextView) video.findViewById(R.id.txtTotalReview)).getText().toString());
        video.findViewById(R.id.imgPlay).performClick();
        // The play icon must start the player screen with the server's video URL in
        // YOUTUBE_VIDEO_URL.
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", AppHost.started(JomYoutubePlayer.class).getStringExtra("YOUTUBE_VIDEO_URL"));
    }

    @Test
    public void recentlyPlayedSongOpensTheSongDetailWhosePlayPlaysItAndTheListOpensAgain() {
        AppHost.Reply played = new AppHost.Reply();
        // Records a play of song 32 on the server so the Recently Played list is sure to include
        // it.
        new JomMusicDataProvider(app).incrementPlayDownloadCount("11", "song", "32", played); // a play
        played.await();
        JomRecentlyPlayedActivity recent = Robolectric.buildActivity(JomRecentlyPlayedActivity.class, sideMenu(home(), "Recently Played")).setup().get();
        AdapterView<?> list = recent.findViewById(R.id.listView);
        List<String> titles = AppHost.await(() -> values(list, "songTitle"));
        assertTrue(titles.contains("Rain on Brass"));
        row(list, 0).findViewById(R.id.imgMoreOptions).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.lnrPopUpSongs).getVisibility());
        row(list, titles.indexOf("Rain on Brass")).findViewById(R.id.lnrSong).performClick();
        // Follows the song detail the row tap started, so its play button can be pressed.
        JomSongDetailActivity song = AppHost.follow(JomSongDetailActivity.class);
        TextView play = song.findViewById(R.id.btnPLAY);
        play.performClick();
        // Once pressed, the play button's text turns to BACK; the player then plays song 32.
        assertEquals("BACK", play.getText().toString());
        AppHost.await(() -> MusicPlayerService.player.isPlaying());
        assertEquals("32", service.getSongIdOfCurrentTrack());
        // back, and Recently Played again: its rows, the stored ones first, keep their download mark
        song.finish();
        // Reopened from the previous recently played screen's side menu, after finish() closed the
        // song detail.
        JomRecentlyPlayedActivity again = Robolectric.buildActivity(JomRecentlyPlayedActivity.class, sideMenu(recent, "Recently Played")).setup().get();
        AdapterView<?> rows = again.findViewById(R.id.listView);
        AppHost.await(() -> values(rows, "songTitle"));
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row's download icon shows exactly when its is_downloadable field is "1", for
            // stored rows and server rows alike.
            assertEquals("1".equals(value(rows, i, "is_downloadable")) ? View.VISIBLE : View.GONE, row(rows, i).findViewById(R.id.imgDownload).getVisibility());
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The home screen the splash opened, once its search form has filled the genre and artist
     * lists.
     */
    private MusicHomeActivity home() {
        // Built from the splash's intent so it opens as the app opens it.
        MusicHomeActivity home = Robolectric.buildActivity(MusicHomeActivity.class, homeIntent).setup().get();
        // getArtistList is null until this home screen fills it (startSignedIn cleared it), so the
        // wait ends once its search form has its lists.
        AppHost.await(() -> SoltadexApplicationConfiguration.getArtistList());
        return home;
    }

    /**
     * Opens the side menu of the screen's header, taps the entry and returns the intent it started.
     */
    private Intent sideMenu(JomMasterActivity screen, String caption) {
        screen.getHeaderView().findViewById(R.id.imgSideMenu).performClick();
        // The menu is the newest alert dialog; every item whose caption matches is clicked.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (caption.equals(menu.getListView().getItemAtPosition(i))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // Returns null if no caption matched, since nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The header search: the search icon opens the box, typing searches.
     */
    private static void search(JomMasterActivity screen, String text) {
        View icon = screen.getHeaderView().findViewById(R.id.imgMusicSearch);
        // Fails fast if this screen's header hides the search icon, rather than typing into a
        // hidden box.
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        ((EditText) screen.getHeaderView().findViewById(R.id.edtSearch)).setText(text);
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                // Every index whose item equals the text is selected; the last match wins.
                spinner.setSelection(i);
            }
        }
        AppHost.await(() -> item.equals(spinner.getSelectedItem()));
        // Advances the looper clock by 100 ms so work the selection posted, such as a listener's
        // reload, runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The next start of that service (the player service is started too).
     */
    private Intent service(Class<?> started) {
        Intent intent;
        do {
            // Each call takes the next recorded start; if none matches, this returns null and the
            // loop fails with a NullPointerException.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(started.getName()));
        return intent;
    }

    private <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        // Extras come as key and value pairs, e.g. ("IN_ALBUM_ID", "2") puts one extra; an odd
        // count runs past the array's end.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The stand-in's picture of a catalogue entry, as the rows the openers read carry it.
     */
    private static String image(String kind, String id) {
        // For ("album", "2") the path ends in album-2.png on the server's port.
        return "http://localhost:" + MusicServerRule.PORT + "/media/image/" + kind + "-" + id + ".png";
    }

    private static View row(AdapterView<?> list, int position) {
        // Builds a new view with no view to reuse, so clicks run the adapter's listeners even for
        // a row that is out of view.
        return ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    /**
     * A field of a list row (a HashMap, or the JSONObject of the artist screen).
     */
    private static String value(AdapterView<?> list, int position, String key) {
        // The row's data is the first value of its SmartListItem.
        Object row = ((SmartListItem) list.getAdapter().getItem(position)).getValues().get(0);
        // For a JSONObject row a missing key gives null; for a Map row it throws a
        // NullPointerException.
        return row instanceof JSONObject ? ((JSONObject) row).optString(key, null) : ((Map<?, ?>) row).get(key).toString();
    }

    /**
     * The field of every row, or null while the list is empty or its rows lack the field.
     */
    private static List<String> values(AdapterView<?> list, String key) {
        List<String> values = new ArrayList<>();
        // A missing adapter ends the loop at once, giving null as for an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = ((SmartListItem) list.getAdapter().getItem(i)).getValues().get(0);
            if (!(row instanceof JSONObject ? ((JSONObject) row).has(key) : ((Map<?, ?>) row).containsKey(key))) {
                // Null as soon as any row lacks the key, so a list still showing rows of another
                // kind counts as not ready.
                return null;
            }
            values.add(value(list, i, key));
        }
        return values.isEmpty() ? null : values;
    }

    /**
     * The album names of the grid once it holds that many.
     */
    private static List<String> names(AdapterView<?> grid, int count) {
        List<String> names = values(grid, "albumName");
        // Null unless exactly count names are present; e.g. names(grid, 7) stays null while the
        // grid holds 6.
        return names != null && names.size() == count ? names : null;
    }

    /**
     * The first page of 6 of the 7 albums (its end out of view), then, scrolled to its end, the 7th.
     */
    private static void nextPage(AdapterView<?> grid) {
        AppHost.await(() -> names(grid, 6));
        // A second of waiting gives a next page that would come by itself the time to arrive, so
        // the count check below shows the first page's end is truly out of view.
        long end = System.currentTimeMillis() + 1000;
        AppHost.await(() -> System.currentTimeMillis() > end);
        assertEquals(6, grid.getCount());
        // Selecting index 5, the sixth and last row, scrolls to the end and asks for the seventh
        // album.
        grid.setSelection(5);
        AppHost.await(() -> names(grid, 7));
    }

    private ArrayList<HashMap<String, String>> favourites() {
        AppHost.Reply reply = new AppHost.Reply();
        new JomMusicDataProvider(app).getPlaylistFavorites(app, "", "favourite", reply);
        // A 204 answer carries no rows, so it becomes an empty list instead of reply.data.
        return reply.await().code == 204 ? new ArrayList<HashMap<String, String>>() : reply.data;
    }

    private static List<String> albumIds(List<HashMap<String, String>> rows) {
        List<String> ids = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            // Keeps the rows' order; a row without albumId adds null.
            ids.add(row.get("albumId"));
        }
        return ids;
    }
}
