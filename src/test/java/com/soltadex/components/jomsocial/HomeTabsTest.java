/*
 * Exercises MusicHomeActivity's ViewPager of seven tab fragments under Robolectric against one
 * MusicServerRule shared by the class. startSignedIn stores a login, binds the player, runs the
 * splash and opens the home screen through openHome, which tests call again with other intents to
 * replace the home and pager fields. showTab selects a tab and waits until its list stops growing,
 * tap clicks a view of a row and returns the next started activity, and server calls the data
 * provider directly to check what the server recorded. The server lives across all tests, so
 * several tests that change the user's playlist put songs 1 and 5 back before they end.
 */
package com.soltadex.components.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.apps.playmusaic.AppHost;
import com.apps.playmusaic.JomEarnRewardActivity;
import com.apps.playmusaic.MusicPlayerDownloadService;
import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.MusicServerRule;
import com.apps.playmusaic.R;
import com.apps.playmusaic.SoltadexSplashActivity;
import com.apps.playmusaic.SongVO;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartListItem;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

/**
 * The home screen's seven tabs, hosted in MusicHomeActivity as the app hosts them: the app starts
 * at the splash with the stored login (as the sign-in screen leaves it), the player service is
 * bound as on a device, and every tab is fed by the music server stand-in (user demo: playlist
 * songs 1 and 5, favourite album 2, 10 coins; pages of 6).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * One instance for the whole class, so the user's playlist, favourites, download counts and
     * coins carry from test to test unless a test restores them.
     */
    @ClassRule
    public static MusicServerRule server = new MusicServerRule();

    /**
     * Pager positions in the order the first test asserts for the tab titles.
     */
    private static final int GENRES = 0, VIDEOS = 1, ARTISTS = 2, SONGS = 3, ALBUMS = 4, PLAYLIST = 5, FAVOURITES = 6;

    /**
     * The application object the framework keeps, used for shared preferences, string resources
     * and the shadow's started activities, services and permissions.
     */
    private SmartApplication app;
    private Intent homeIntent;
    /**
     * Replaced whenever openHome runs or a test recreates the screen; helpers always read the
     * current one.
     */
    private MusicHomeActivity home;
    private ViewPager pager;

    @Before
    public void startSignedIn() throws Exception {
        app = SmartApplication.REF_SMART_APPLICATION;
        AppHost.storedLogin("demo123");
        AppHost.bindPlayer();
        Robolectric.buildActivity(SoltadexSplashActivity.class).setup();
        // Three seconds of the looper clock let the splash sign in and start the home screen
        // before its intent is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        homeIntent = AppHost.started(MusicHomeActivity.class);
        openHome(homeIntent);
    }

    private void openHome(Intent intent) throws Exception {
        home = Robolectric.buildActivity(MusicHomeActivity.class, intent).setup().get();
        pager = (ViewPager) home.findViewById(R.id.view_pager);
        // Waits until the pager has an adapter before settle, so the first tab's fragment exists
        // for the test.
        AppHost.await(() -> pager.getAdapter() != null);
        settle();
    }

    @Test
    public void pagerHasTheServersSevenTabsAndOpenIdChoosesOne() throws Exception {
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_host);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("Genres", "Videos", "Artists", "Songs", "Albums", "Playlist", "Favourite Albums"), titles);
        assertEquals(0, pager.getCurrentItem());
        // Moving the pager must move the tab strip with it and swap the header search hint to the
        // videos tab's hint.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Search videos...", String.valueOf(search().getHint()));

        // The open id is given in upper case here and lower case below; both must land on their
        // tab.
        openHome(new Intent(homeIntent).putExtra("IN_OPEN_ID", "PLAYLIST"));
        assertEquals(PLAYLIST, pager.getCurrentItem());
        // the system makes the tab again (turned, restored) by its class name
        assertTrue(Fragment.instantiate(home, JomMusicPlaylistFragment.class.getName()) instanceof JomMusicPlaylistFragment);
        assertTrue(Fragment.instantiate(home, JomMusicArtistFragment.class.getName()) instanceof JomMusicArtistFragment);
        openHome(new Intent(homeIntent).putExtra("IN_OPEN_ID", "artist"));
        assertEquals(ARTISTS, pager.getCurrentItem());
    }

    @Test
    public void searchAfterTheScreenIsRecreatedSearchesTheRestoredTab() throws Exception {
        ActivityController<MusicHomeActivity> screen = Robolectric.buildActivity(MusicHomeActivity.class, homeIntent).setup();
        AppHost.await(() -> ((ViewPager) screen.get().findViewById(R.id.view_pager)).getAdapter() != null);
        ((ViewPager) screen.get().findViewById(R.id.view_pager)).setCurrentItem(ALBUMS);
        settle();
        // a rotation, with the Playlist tab beside the one shown
        screen.recreate();
        home = screen.get();
        pager = (ViewPager) home.findViewById(R.id.view_pager);
        AppHost.await(() -> pager.getAdapter() != null);
        settle();
        search("city");
        AbsListView grid = showTab(ALBUMS, 1);
        AppHost.await(() -> values(grid, "albumName").equals(Arrays.asList("City Lights")));
    }

    @Test
    public void genreTapOpensTheGenreScreen() throws Exception {
        AbsListView grid = showTab(GENRES, 3);
        assertEquals(Arrays.asList("Jazz", "Hip Hop", "Electronic"), values(grid, "name"));
        // Row 1 is Hip Hop, which must open the genre screen with id 1 and its name.
        Intent opened = tap(grid, 1, R.id.frmArtist);
        assertEquals(JomMusicGenreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("IN_GENRE_ID"));
        assertEquals("Hip Hop", opened.getStringExtra("IN_GENRE_NAME"));
    }

    @Test
    public void videoChipLoadsItsCategoryAndTapOpensTheVideo() throws Exception {
        AbsListView grid = showTab(VIDEOS, 4);
        RadioGroup chips = (RadioGroup) fragment(VIDEOS).getView().findViewById(R.id.rgGenre);
        assertEquals(4, chips.getChildCount());
        // The chip's text is padded with a space on each side; the comparison includes them.
        assertEquals(" Live Sessions ", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        waitForRows(grid, 2);
        // Chip 1 replaces the grid's rows with that category's two videos.
        assertEquals(Arrays.asList("Live at the Harbour", "Late Set, Live"), values(grid, "videoName"));
        Intent opened = tap(grid, 1, R.id.frmArtist);
        assertEquals(JomMusicVideoDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("IN_VIDEO_ID"));

        // shown again, the tab keeps the chip picked: beside it, and made again after the pager
        // dropped it (a tap on its tab from the Songs tab)
        showTab(GENRES, 3);
        showTab(VIDEOS, 2);
        assertEquals(4, chips.getChildCount());
        assertEquals(chips.getChildAt(1).getId(), chips.getCheckedRadioButtonId());
        assertEquals(Arrays.asList("Live at the Harbour", "Late Set, Live"), values(grid, "videoName"));
        // Jumping to Songs drops Videos, two tabs away; showTab then rebuilds it, and the new
        // fragment must still show the chip's two videos.
        jumpToTab(SONGS);
        assertEquals(Arrays.asList("Live at the Harbour", "Late Set, Live"), values(showTab(VIDEOS, 2), "videoName"));
    }

    @Test
    public void searchAreasOfTheGenreArtistAndVideoTabsOpenAndSearchByTheirKeyword() throws Exception {
        AbsListView genres = showTab(GENRES, 3);
        JomMusicGenreFragment genre = (JomMusicGenreFragment) fragment(GENRES);
        // The click handler is called directly, with no view, to open the tab's search area.
        genre.showSearchView(null);
        assertEquals(View.VISIBLE, genre.getView().findViewById(R.id.incLayout).getVisibility());
        ((EditText) genre.getView().findViewById(R.id.edtKeyword)).setText("light");
        genre.searchCriteria();
        // A keyword search on the genres tab lists matching albums, so the rows are read by
        // albumName.
        AppHost.await(() -> Arrays.asList("City Lights").equals(values(genres, "albumName")));
        // with the videos tab shown, the artists tab beside it is built but not yet shown
        AbsListView videos = showTab(VIDEOS, 4);
        // Fetched while Videos is shown: the Artists tab beside it must already have a view in
        // which its search area can open.
        JomMusicArtistFragment artists = (JomMusicArtistFragment) fragment(ARTISTS);
        artists.showSearchView(null);
        assertEquals(View.VISIBLE, artists.getView().findViewById(R.id.incLayout).getVisibility());
        JomMusicVideoFragment video = (JomMusicVideoFragment) fragment(VIDEOS);
        ((EditText) video.getView().findViewById(R.id.edtKeyword)).setText("light");
        video.searchCriteria();
        AppHost.await(() -> Arrays.asList("City Lights").equals(values(videos, "albumName")));
    }

    @Test
    public void artistTapOpensTheArtistWithItsExtras() throws Exception {
        AbsListView grid = showTab(ARTISTS, 6);
        // the signed artists: the first page (its end out of view), then the next once scrolled to
        assertEquals(Arrays.asList("Jonah Vale Trio", "Kilo Tempo", "Mara Quill", "Nova Reyes", "The Blue Lanterns", "Wren Harbor"), values(grid, "artistName"));
        // Index 5 is the last row of the first page; scrolling to it brings the seventh artist.
        grid.setSelection(5);
        waitForRows(grid, 7);
        assertEquals("Yara Bloom", row(grid, 6).get("artistName"));
        Intent opened = tap(grid, 3, R.id.frmArtist);
        assertEquals(JomMusicArtistDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("IN_ARTIST_ID"));
        assertEquals("Nova Reyes", opened.getStringExtra("IN_ARTIST_NAME"));
        // The image extra must be the row's own artistImage value.
        assertEquals(row(grid, 3).get("artistImage"), opened.getStringExtra("IN_ARTIST_IMAGE"));
    }

    @Test
    public void songTapOpensTheSongWithTheListAndMarksTheSongPlaying() throws Exception {
        // Set before the tab loads so the row for song 2 is drawn as now playing.
        SmartActivity.musicSrv.setSongIdOfCurrentTrack("2");
        AbsListView list = showTab(SONGS, 6);
        // the first page by title; its end is in view (rows are short), so the next pages follow
        ArrayList<String> ids = values(list, "songId");
        // Song 2 sits at index 3 of this first page, so child 3 shows the now-playing mark and
        // child 2, song 1, does not.
        assertEquals(Arrays.asList("5", "3", "1", "2", "4", "6"), ids.subList(0, 6));
        assertTrue(ids.size() > 6);
        // Equal sizes prove that pages arriving by themselves added no song twice.
        assertEquals(ids.size(), new HashSet<>(ids).size());
        assertEquals(View.VISIBLE, child(list, 3).findViewById(R.id.txtNowPlaying).getVisibility());
        assertEquals(View.GONE, child(list, 2).findViewById(R.id.txtNowPlaying).getVisibility());

        Intent opened = tap(list, 2, R.id.lnrSong);
        assertEquals(JomSongDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("AS", opened.getStringExtra("IN_TYPE"));
        // The position extra is the tapped index, and IN_SONGS holds every row of the list, so the
        // player can start at index 2 of the full list.
        assertEquals(2, opened.getIntExtra("IN_POS", -1));
        assertEquals("Neon Avenue", ((HashMap<?, ?>) opened.getSerializableExtra("IN_ROW")).get("songTitle"));
        ArrayList<?> songs = (ArrayList<?>) opened.getBundleExtra("IN_BUNDLE").getSerializable("IN_SONGS");
        assertEquals("Neon Avenue", ((SongVO) songs.get(2)).getTitle());
        assertEquals(list.getAdapter().getCount(), songs.size());
    }

    @Test
    public void albumTapOpensTheAlbumWithItsExtras() throws Exception {
        AbsListView grid = showTab(ALBUMS, 4);
        assertTrue(values(grid, "albumName").contains("City Lights"));
        // Looked up by id, since the grid's order is not assumed here.
        int at = values(grid, "albumId").indexOf("1");
        Intent opened = tap(grid, at, R.id.frmArtist);
        assertEquals(JomMusicAlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("IN_ALBUM_ID"));
        assertEquals("City Lights", opened.getStringExtra("IN_ALBUM_NAME"));
        assertEquals(row(grid, at).get("albumImage"), opened.getStringExtra("IN_ALBUM_IMAGE"));
    }

    @Test
    public void albumsComePageByPageToTheServersTotalAndASearchShowsOnlyItsMatches() throws Exception {
        AbsListView grid = showTab(ALBUMS, 6);
        assertEquals(6, grid.getAdapter().getCount()); // the first page's end is out of view
        // Each scroll to the last row loads one more page: 6 become 12, then 14, the server's
        // total, with a last page of 2.
        for (int rows : new int[] {12, 14}) {
            grid.setSelection(grid.getAdapter().getCount() - 1);
            waitForRows(grid, rows);
        }
        // Scrolling to the last of the 14 rows and settling must not fetch a further page; the
        // counts below check no row was added or repeated.
        grid.setSelection(13);
        settle();
        assertEquals(14, new HashSet<>(values(grid, "albumId")).size());
        assertEquals(14, grid.getAdapter().getCount());
        // a search that matches nothing: the no-data text, and no page of all albums over it
        View noData = fragment(ALBUMS).getView().findViewById(R.id.tvNODATA);
        search("qqq");
        // Waits for the no-data text, then settles again so a page of all albums arriving late
        // would have shown over it.
        AppHost.await(() -> noData.getVisibility() == View.VISIBLE);
        settle();
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        search("city");
        AppHost.await(() -> grid.getVisibility() == View.VISIBLE && values(grid, "albumName").equals(Arrays.asList("City Lights")));
        // An empty search brings back at least the first page of 6.
        search("");
        AppHost.await(() -> values(grid, "albumId").size() >= 6);
    }

    @Test
    public void albumsCriteriaSearchListsItsAlbumsAlsoWhenTheGridShowedThem() throws Exception {
        AbsListView grid = showTab(ALBUMS, 6);
        // Kept so the wait below ends only when the criteria search has set a new adapter.
        Object shown = grid.getAdapter();
        ((JomMusicAlbumFragment) fragment(ALBUMS)).searchCriteria();
        AppHost.await(() -> grid.getAdapter() != shown);
        ArrayList<String> ids = new ArrayList<>();
        // The server's answer to the same empty criteria; the grid must list exactly these ids in
        // this order.
        for (HashMap<String, String> album : server(l -> new JomMusicDataProvider(home).submitSearch(null, null, "", l))) {
            ids.add(album.get("albumId"));
        }
        assertEquals(ids, values(grid, "albumId"));
    }

    @Test
    public void playlistTabListsTheUsersSongsRemovesOneAndOpensOne() throws Exception {
        SmartActivity.musicSrv.setSongIdOfCurrentTrack("5");
        showTab(PLAYLIST, 2);
        // Albums is beside Playlist, so returning to Playlist shows the kept fragment, which must
        // load again.
        showTab(ALBUMS, 4);
        showTab(PLAYLIST, 2); // shown again, it loads again
        // Songs is two tabs from Playlist, so the pager drops it; the next showTab attaches it
        // again and it must load again.
        jumpToTab(SONGS);
        AbsListView list = showTab(PLAYLIST, 2); // attached again, it loads again
        assertEquals(Arrays.asList("Neon Avenue", "After Hours Waltz"), values(list, "songTitle"));
        // Song 5 is the current track, so the second row, After Hours Waltz, shows the mark.
        assertEquals(View.VISIBLE, child(list, 1).findViewById(R.id.txtNowPlaying).getVisibility());
        Intent opened = tap(list, 0, R.id.lnrSong);
        assertEquals(JomSongDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("P", opened.getStringExtra("IN_TYPE"));
        assertEquals("1", ((HashMap<?, ?>) opened.getSerializableExtra("IN_ROW")).get("songId"));
        // the player's list holds the tab's songs once
        assertEquals(2, ((ArrayList<?>) opened.getBundleExtra("IN_BUNDLE").getSerializable("IN_SONGS")).size());
        tap(list, 1, R.id.imgMoreOptions);
        assertEquals(View.VISIBLE, child(list, 1).findViewById(R.id.lnrPopUpSongs).getVisibility());

        // On a playlist row this view removes the song: row 1, song 5, leaves and the server keeps
        // only song 1.
        tap(list, 1, R.id.imgAddToPlaylist);
        AppHost.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("1"), serverPlaylist());
        // after a remove, a download and the last remove still reach the server
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int coins = coins();
        tap(list, 0, R.id.imgDownload);
        // A download costs one coin, read from the stored user data, and raises the song's
        // download count on the server from 0 to 1.
        AppHost.await(() -> coins() == coins - 1);
        assertEquals("1", serverSong("neon").get("songDownloads"));
        tap(list, 0, R.id.imgAddToPlaylist);
        AppHost.await(() -> list.getAdapter().getCount() == 0);
        // an empty list answers 204
        AppHost.Reply empty = new AppHost.Reply();
        new JomMusicDataProvider(home).getPlaylistFavorites(home, "", "playlist", empty);
        assertEquals(204, empty.await().code);
        // Puts songs 1 and 5 back on the server for the tests that follow.
        for (String songId : Arrays.asList("1", "5")) {
            server(l -> new JomMusicDataProvider(home).addToFavoutitePlayList("", "playlist", songId, l));
        }
    }

    @Test
    public void playlistSongOpenedAfterARemovePlaysItself() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AbsListView list = showTab(PLAYLIST, 2);
        // Removes song 1, leaving song 5 as row 0, so the detail opened next must play song 5, not
        // the removed first song.
        tap(list, 0, R.id.imgAddToPlaylist); // Neon Avenue (1) out, After Hours Waltz (5) first
        AppHost.await(() -> list.getAdapter().getCount() == 1);
        JomSongDetailActivity song = Robolectric.buildActivity(JomSongDetailActivity.class, tap(list, 0, R.id.lnrSong)).setup().get();
        song.findViewById(R.id.btnPLAY).performClick();
        AppHost.await(() -> MusicPlayerService.player.isPlaying());
        assertEquals("5", SmartActivity.musicSrv.getSongIdOfCurrentTrack());
        // the user's playlist as it was
        server(l -> new JomMusicDataProvider(home).removeFromFavoutitePlayList("", "playlist", "5", l));
        for (String songId : Arrays.asList("1", "5")) {
            server(l -> new JomMusicDataProvider(home).addToFavoutitePlayList("", "playlist", songId, l));
        }
    }

    @Test
    public void playlistRemoveTheServerRefusesKeepsTheSong() throws Exception {
        AbsListView list = showTab(PLAYLIST, 2);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll(); // signed out
        tap(list, 0, R.id.imgAddToPlaylist);
        // Waits for the refused call to finish and its result to reach the main looper before
        // checking that both rows remain.
        AppHost.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        settle();
        assertEquals(Arrays.asList("Neon Avenue", "After Hours Waltz"), values(list, "songTitle"));
    }

    @Test
    public void favouriteAlbumTapOpensTheAlbum() throws Exception {
        // The user's single favourite album, id 2.
        AbsListView grid = showTab(FAVOURITES, 1);
        assertEquals("Midnight Standards", row(grid, 0).get("albumName"));
        Intent opened = tap(grid, 0, R.id.frmArtist);
        assertEquals(JomMusicAlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("IN_ALBUM_ID"));
        assertEquals("Midnight Standards", opened.getStringExtra("IN_ALBUM_NAME"));
    }

    @Test
    public void searchShowsOnlyTheMatchesAndClearingBringsTheFirstPageBack() throws Exception {
        AbsListView list = showTab(SONGS, 4);
        // The icon opens the header search box before typing.
        home.findViewById(R.id.imgMusicSearch).performClick();
        assertEquals(View.VISIBLE, search().getVisibility());
        search("train");
        AppHost.await(() -> values(list, "songTitle").equals(Arrays.asList("Last Train Home")));
        // no match: the no-data text instead of the rows
        View noData = fragment(SONGS).getView().findViewById(R.id.tvNODATA);
        search("zzz");
        AppHost.await(() -> noData.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
        search("");
        // Clearing the search must restore the first page in its original order.
        AppHost.await(() -> values(list, "songId").size() >= 6 && values(list, "songId").subList(0, 6).equals(Arrays.asList("5", "3", "1", "2", "4", "6")));
    }

    @Test
    public void songRowAddsToAndRemovesFromThePlaylistAsTheServerRecords() throws Exception {
        AbsListView list = showTab(SONGS, 6);
        assertEquals("Last Train Home", row(list, 1).get("songTitle"));
        tap(list, 1, R.id.imgMoreOptions);
        assertEquals(View.VISIBLE, child(list, 1).findViewById(R.id.lnrPopUpSongs).getVisibility());
        // The label names the action the tap will do, so before adding it reads as add.
        assertEquals(home.getString(R.string.add_to_playlist), playlistLabel(list, 1));
        tap(list, 1, R.id.imgAddToPlaylist);
        AppHost.await(() -> "1".equals(row(list, 1).get("isInPlaylist")));
        assertEquals(home.getString(R.string.remove_from_playlist), playlistLabel(list, 1));
        assertTrue(serverPlaylist().contains("3"));
        // the local playlist row carries the song's own album, not that of the last row drawn
        assertEquals("1", new JomMusicDataProvider(home).getMyPlayList().get(0).get("album_id"));
        // swiped to, the playlist tab lists it
        showTab(ALBUMS, 4);
        // Albums is beside Playlist, so this is a swipe; the playlist now has three rows, the two
        // songs plus song 3.
        assertTrue(values(showTab(PLAYLIST, 3), "songId").contains("3"));

        AbsListView songs = showTab(SONGS, 6);
        tap(songs, 1, R.id.imgAddToPlaylist);
        AppHost.await(() -> "0".equals(row(songs, 1).get("isInPlaylist")));
        assertEquals(home.getString(R.string.add_to_playlist), playlistLabel(songs, 1));
        assertFalse(serverPlaylist().contains("3"));
    }

    @Test
    public void downloadAsksForStorageTakesACoinAndWithNoneOffersTheReward() throws Exception {
        AbsListView list = showTab(SONGS, 6);
        int coins = coins();
        shadowOf(app).clearStartedServices();
        tap(list, 1, R.id.imgDownload);
        // Without the storage permission the tap only asks for it and starts no service.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Appends a query string to the stored row's song URL; the download must pass that full
        // URL on unchanged.
        row(list, 1).put("song", row(list, 1).get("song") + "?from=app"); // a song URL with a query
        tap(list, 1, R.id.imgDownload);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayerDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(row(list, 1).get("song"), download.getStringExtra("IN_DOWNLOAD_URL"));
        assertEquals("3", download.getStringExtra("IN_SONG_ID"));
        // saved under the name the downloaded mark and the offline list look for
        assertEquals("33.wav", download.getStringExtra("IN_DOWNLOAD_SONG_TITLE"));
        AppHost.await(() -> coins() == coins - 1);
        assertEquals("1", serverSong("train").get("songDownloads"));

        JSONObject user = new JSONObject(app.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
        // With zero coins stored, the next download must start nothing and show the earn-reward
        // dialog.
        app.writeSharedPreferences("LOGGED_IN_USER_DATA", user.put("rewardCoin", "0").toString());
        tap(list, 2, R.id.imgDownload);
        assertNull(shadowOf(app).getNextStartedService());
        Dialog reward = dialogWith(R.id.btnEarnNow);
        assertTrue(reward.isShowing());
        reward.findViewById(R.id.btnEarnNow).performClick();
        assertEquals(JomEarnRewardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerShowsTheCoinsAndTheWelcomeShowsUntilItsButton() throws Exception {
        assertEquals("" + coins(), ((TextView) home.findViewById(R.id.txtCoins)).getText().toString());
        // With FTL set to "true" the reopened home shows the welcome dialog; its button closes it
        // and stores "false".
        app.writeSharedPreferences("FTL", "true");
        openHome(homeIntent);
        Dialog welcome = dialogWith(R.id.btnYeah);
        assertTrue(welcome.isShowing());
        welcome.findViewById(R.id.btnYeah).performClick();
        assertFalse(welcome.isShowing());
        assertEquals("false", app.readSharedPreferences().getString("FTL", ""));
    }

    // ------------------------------------------------------------------ helpers

    /** Selects the tab as the user does and waits for its list to hold at least rows rows. */
    private AbsListView showTab(int position, int rows) throws Exception {
        // A smooth move, so the tabs on either side stay built, unlike jumpToTab.
        pager.setCurrentItem(position);
        settle();
        View root = fragment(position).getView();
        // Grid tabs and list tabs use different view ids; whichever exists is waited on.
        AbsListView list = (AbsListView) (root.findViewById(R.id.grid) != null ? root.findViewById(R.id.grid) : root.findViewById(R.id.listView));
        waitForRows(list, rows);
        return list;
    }

    /** Goes to the tab at once, as the pager does on a tap, so it drops the tabs more than one away. */
    private void jumpToTab(int position) {
        // With smooth scrolling off, the pager drops fragments more than one tab away from the
        // target.
        pager.setCurrentItem(position, false);
        settle();
    }

    private Fragment fragment(int position) {
        // Requires the adapter's getItem to return the fragment the pager holds, since callers
        // read its view; a fresh instance would have none.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private EditText search() {
        return (EditText) home.findViewById(R.id.edtSearch);
    }

    /** Types into the header search box and presses Done. */
    private void search(String text) {
        search().setText(text);
        // The search runs on the Done action, not on each typed character.
        search().onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> row(AbsListView list, int position) {
        // Unchecked: assumes every tab's rows are string HashMaps held as the first value of the
        // item.
        return (HashMap<String, String>) ((SmartListItem) list.getAdapter().getItem(position)).getValues().get(0);
    }

    private static ArrayList<String> values(AbsListView list, String key) {
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A row without the key adds null rather than stopping, and an empty list returns an
            // empty list, not null.
            values.add(row(list, i).get(key));
        }
        return values;
    }

    private static View child(AbsListView list, int position) {
        // Scrolls the row into view and lays it out, because only drawn rows exist as children.
        list.setSelection(position);
        settle();
        // Children are indexed from the first visible row, e.g. position 7 with row 6 first
        // visible is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String playlistLabel(AbsListView list, int position) {
        return ((TextView) child(list, position).findViewById(R.id.imgAddToPlaylist)).getText().toString();
    }

    /** Taps a view of the row; returns the screen this opened, if any. */
    private Intent tap(AbsListView list, int position, int viewId) {
        child(list, position).findViewById(viewId).performClick();
        settle();
        // Null when the tap started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for at least rows rows, then until no further page comes in. */
    private static void waitForRows(AbsListView list, int rows) throws Exception {
        // First waits for at least rows rows, then loops until a 400 ms settle adds none, so a
        // page arriving by itself is counted too.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        int count;
        do {
            count = list.getAdapter().getCount();
            settle();
        } while (list.getAdapter().getCount() != count);
    }

    private int coins() throws Exception {
        // The coin count is the rewardCoin string of the stored user JSON, parsed as an int; a
        // missing field throws.
        return Integer.parseInt(new JSONObject(app.readSharedPreferences().getString("LOGGED_IN_USER_DATA", "")).getString("rewardCoin"));
    }

    /** The song ids of the user's playlist as the server has it. */
    private ArrayList<String> serverPlaylist() throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        for (HashMap<String, String> row : server(l -> new JomMusicDataProvider(home).getPlaylistFavorites(home, "", "playlist", l))) {
            ids.add(row.get("songId"));
        }
        return ids;
    }

    private HashMap<String, String> serverSong(String keyword) throws Exception {
        // The first song matching the keyword on the server, e.g. "train" gives Last Train Home's
        // row.
        return server(l -> new JomMusicDataProvider(home).getSongs(home, keyword, l)).get(0);
    }

    /** Makes a data provider call straight to the server and waits for its answer's rows. */
    private static ArrayList<HashMap<String, String>> server(Consumer<WebCallListener> call) {
        AppHost.Reply reply = new AppHost.Reply();
        call.accept(reply);
        // Only a 200 answer passes; an empty 204 answer fails here, so empty results are checked
        // with Reply directly instead.
        assertEquals(200, reply.await().code);
        return reply.data;
    }

    /** The newest dialog shown that holds the view. */
    private static Dialog dialogWith(int viewId) {
        // Searches from the newest shown dialog back, so a repeated dialog resolves to its latest
        // instance.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i).findViewById(viewId) != null) {
                return ShadowDialog.getShownDialogs().get(i);
            }
        }
        throw new AssertionError("no such dialog");
    }

    /** Runs the main looper, with its clock, for a short while so replies and layouts land. */
    private static void settle() {
        // Always waits 400 ms of wall time inside AppHost.await, long enough for replies and the
        // layouts they cause to land.
        long end = System.currentTimeMillis() + 400;
        AppHost.await(() -> System.currentTimeMillis() > end);
    }
}
