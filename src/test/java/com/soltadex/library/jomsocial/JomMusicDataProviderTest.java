/*
 * Drives JomMusicDataProvider through each listing, detail, search and favourites call against the
 * MusicServerRule server, and checks the code, rows and extras that reach a Reply listener. Before
 * each test, signIn loads the default configuration and logs the demo user in through
 * SoltadexOauth, so later calls carry the session. Rows arrive as lists of string maps; nested
 * objects come as JSON text that tests parse. Two helpers read those rows: albumNamesContain
 * checks a keyword across every name, and values collects one key per row in order.
 */
package com.soltadex.library.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.apps.playmusaic.AppHost.Reply;
import com.apps.playmusaic.MusicServerRule;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.oauth.SoltadexOauth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * JomMusicDataProvider and SoltadexOauth against the music server stand-in: what reaches the
 * listener, grouped by call. The demo user is signed in first, since most calls need the session.
 */
@RunWith(RobolectricTestRunner.class)
public class JomMusicDataProviderTest {

    /**
     * As a class rule, one server runs for all tests here, so playlists and favourites changed by
     * one test stay on the server for the tests after it.
     */
    @ClassRule
    public static MusicServerRule server = new MusicServerRule();

    private Context context;

    /**
     * Runs before every test, so each test starts with a session even if an earlier one cleared
     * the cookies.
     */
    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        SoltadexApplicationConfiguration.setDefaultConfiguration(context);
        Reply signedIn = new Reply();
        // Credentials go in as a JSON string; the Reply gets the login result, and await() returns
        // that same Reply, so its code can be read in one expression.
        SoltadexOauth.getInstance(context).autoLogin("{\"username\":\"demo\",\"password\":\"demo123\"}", signedIn);
        assertEquals(200, signedIn.await().code);
    }

    /**
     * Paging state lives in the provider: the same instance is asked three times with identical
     * arguments and gets 6 rows, then 2 different rows, then nothing.
     */
    @Test
    public void artistsComePageByPageUntilTheLast() {
        JomMusicDataProvider provider = new JomMusicDataProvider(context);
        Reply first = new Reply();
        provider.getArtistList(context, "", "", first);
        first.await();
        assertEquals(6, first.data.size());
        assertTrue(first.data.get(0).keySet().containsAll(Arrays.asList("artistImage", "artistName", "artistId")));

        Reply second = new Reply();
        provider.getArtistList(context, "", "", second);
        second.await();
        assertEquals(2, second.data.size());
        assertFalse(first.data.get(0).get("artistId").equals(second.data.get(0).get("artistId")));

        // No await here, because the test expects done to be set and data to be null as soon as
        // the third call returns.
        Reply none = new Reply();
        provider.getArtistList(context, "", "", none);
        assertTrue(none.done);
        assertNull(none.data);
    }

    @Test
    public void keywordNarrowsTheAlbums() {
        Reply all = new Reply();
        new JomMusicDataProvider(context).getAlbums(context, "", all);
        // With an empty keyword at least one album name lacks "light", since albumNamesContain is
        // false as soon as one row fails.
        assertFalse(albumNamesContain(all.await().data, "light"));
        Reply found = new Reply();
        new JomMusicDataProvider(context).getAlbums(context, "light", found);
        // Checked first because albumNamesContain returns true for an empty list, which would let
        // a search with no hits pass.
        assertFalse(found.await().data.isEmpty());
        assertTrue(albumNamesContain(found.data, "light"));
    }

    /**
     * Only the row side is lowercased, so the keyword must already be lowercase to match.
     */
    private static boolean albumNamesContain(ArrayList<HashMap<String, String>> rows, String keyword) {
        for (HashMap<String, String> row : rows) {
            if (!row.get("albumName").toLowerCase().contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void albumDetailGivesSongRowsWithTheAlbumFields() {
        Reply reply = new Reply();
        new JomMusicDataProvider(context).getAlbumDetail(context, "1", false, reply);
        reply.await();
        // Besides code and rows, the listener gets "result" in extra for this call.
        assertEquals(200, reply.code);
        assertEquals("result", reply.extra);
        HashMap<String, String> row = reply.data.get(0);
        assertEquals("City Lights", row.get("albumName"));
        // Each song row repeats the album fields, and totalSongs must equal the number of rows,
        // e.g. a 3-song album gives "3" and 3 rows.
        assertEquals(row.get("totalSongs"), "" + reply.data.size());
        for (String key : new String[]{"songTitle", "song", "songId", "isFavorite", "albumViews", "artistId"}) {
            assertTrue(key, row.get(key) != null);
        }
    }

    @Test
    public void artistDetailGivesTheArtistAndItsAlbums() throws Exception {
        Reply reply = new Reply();
        new JomMusicDataProvider(context).getArtistDetail(context, "1", reply);
        reply.await();
        // The artist and its albums come as JSON text in one row, under "artists" (an object) and
        // "albums" (an array).
        assertEquals("Nova Reyes", new JSONObject(reply.data.get(0).get("artists")).getString("artistName"));
        assertTrue(new JSONArray(reply.data.get(0).get("albums")).getJSONObject(0).has("albumName"));
    }

    @Test
    public void searchFormGivesGenreArtistAndVideoCategoryOptions() throws Exception {
        Reply reply = new Reply();
        new JomMusicDataProvider(context).getSearchForm(reply);
        reply.await();
        // Each of the first three rows must hold an options array with at least two entries, since
        // index 1 is read.
        for (int i = 0; i < 3; i++) {
            assertTrue(new JSONArray(reply.data.get(i).get("options")).getJSONObject(1).has("name"));
        }
    }

    @Test
    public void songAddedToThePlaylistIsReadBack() {
        Reply added = new Reply();
        // The second argument picks the list: "playlist" here, while the favourite tests pass
        // "favourite".
        new JomMusicDataProvider(context).addToFavoutitePlayList("1", "playlist", "2", added);
        assertEquals(200, added.await().code);
        Reply playlist = new Reply();
        new JomMusicDataProvider(context).getPlaylistFavorites(context, "", "playlist", playlist);
        assertTrue(values(playlist.await().data, "songId").contains("2"));
    }

    @Test
    public void removedFavouriteLeavesTheFavourites() {
        Reply before = new Reply();
        new JomMusicDataProvider(context).getPlaylistFavorites(context, "", "favourite", before);
        assertTrue(values(before.await().data, "albumId").contains("2"));
        Reply removed = new Reply();
        new JomMusicDataProvider(context).removeFromFavoutitePlayList("2", "favourite", "", removed);
        assertEquals(200, removed.await().code);
        Reply after = new Reply();
        new JomMusicDataProvider(context).getPlaylistFavorites(context, "", "favourite", after);
        // 204 means the favourites read back with no content once the removal succeeded.
        assertEquals(204, after.await().code); // album 2 was the only one

    }

    @Test
    public void favouritesRefusedByTheServerKeepTheStoredFavourites() {
        Reply added = new Reply();
        new JomMusicDataProvider(context).addToFavoutitePlayList("1", "favourite", "", added);
        assertEquals(200, added.await().code);
        JomMusicDataProvider provider = new JomMusicDataProvider(context);
        Reply stored = new Reply();
        // Besides replying, this call stores the favourites in the provider, where getMyFavourite
        // reads them later.
        provider.getFavoritePlayList("", "favourite", "", stored);
        ArrayList<String> albums = values(stored.await().data, "albumId");
        assertTrue(albums.contains("1"));
        // the session is gone
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        Reply refused = new Reply();
        new JomMusicDataProvider(context).getFavoritePlayList("", "favourite", "", refused);
        assertEquals(401, refused.await().code);
        // The refused call, made on a different instance, must leave the first provider's stored
        // list as it was; ArrayList equality also requires the same order.
        assertEquals(albums, values(provider.getMyFavourite(), "albumId"));
    }

    @Test
    public void callsNoScreenMakesAnswerWithRowsAndFillTheLocalTables() {
        Reply favourite = new Reply();
        new JomMusicDataProvider(context).addToFavoutitePlayList("1", "favourite", "", favourite);
        assertEquals(200, favourite.await().code);
        JomMusicDataProvider provider = new JomMusicDataProvider(context);
        // All seven calls start before any await, so their answers may arrive in any order; the
        // loop below waits on each in turn.
        Reply[] replies = new Reply[7];
        for (int i = 0; i < replies.length; i++) {
            replies[i] = new Reply();
        }
        new JomMusicDataProvider(context).getGenreList(context, "signed", replies[0]);
        new JomMusicDataProvider(context).getAllArtistList("signed", replies[1]);
        new JomMusicDataProvider(context).getLatestNews("signed", replies[2]);
        new JomMusicDataProvider(context).getLatestInterviews("signed", replies[3]);
        new JomMusicDataProvider(context).getHottestMusic(context, "signed", replies[4]);
        new JomMusicDataProvider(context).getNewtMusic(context, "signed", replies[5]);
        provider.getFavoritePlayList("", "favourite", "", replies[6]);
        for (Reply reply : replies) {
            assertEquals(200, reply.await().code);
            assertFalse(reply.data.isEmpty());
        }
        // getFavoritePlayList on this provider also filled its local table of album songs, read
        // here by album id.
        assertEquals("1", provider.getMyFavouriteAlbumSongs("1").get(0).get("albumId"));
        assertEquals(provider.getMyFavourite().size(), replies[6].data.size());
    }

    @Test
    public void unknownIdPassesTheServersCodeAndMessage() {
        Reply reply = new Reply();
        new JomMusicDataProvider(context).getAlbumDetail(context, "999", false, reply);
        reply.await();
        // On an unknown id the server's code and message reach the listener unchanged, and no rows
        // are given.
        assertEquals(404, reply.code);
        assertEquals("Unknown album id 999", reply.message);
        assertNull(reply.data);
    }

    /**
     * Keeps row order and adds null for a row without the key, so lists from two calls can be
     * compared with equals.
     */
    private static ArrayList<String> values(ArrayList<HashMap<String, String>> rows, String key) {
        ArrayList<String> ids = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            ids.add(row.get(key));
        }
        return ids;
    }
}
