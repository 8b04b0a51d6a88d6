/*
 * Checks downloads and offline play end to end. Songs are saved to external storage by the
 * download service, or to app storage by the offline caching service. The network is then switched
 * off, and the player must be fed from those files. startApp installs a transform that names each
 * opened file by a hash of its bytes, and file builds the same name, so source() can be compared
 * with a file on disk. startedService finds the intents the app sent to a service; the tests then
 * build and run that service themselves.
 */
package com.apps.playmusaic;

import static com.apps.playmusaic.AppHost.await;
import static com.apps.playmusaic.PlaybackTest.MEDIA;
import static com.apps.playmusaic.PlaybackTest.app;
import static com.apps.playmusaic.PlaybackTest.openAlbum;
import static com.apps.playmusaic.PlaybackTest.play;
import static com.apps.playmusaic.PlaybackTest.row;
import static com.apps.playmusaic.PlaybackTest.source;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.components.jomsocial.DetailScreensTest;
import com.soltadex.components.jomsocial.JomMusicAlbumDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * Downloads and offline play, with the player bound as in PlaybackTest. The host's part: running
 * the services the app starts, the device's free storage, switching the network off, and naming a
 * file the player opens by its content (the player is handed only a file descriptor).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DownloadsTest {

    @ClassRule
    public static MusicServerRule server = new MusicServerRule();

    @Before
    public void startApp() throws Exception {
        new PlaybackTest().startApp();
        // Reads the whole file from position 0, whatever the offset, and names it by the array
        // hash of its bytes, so two files with equal content get one name.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                FileChannel channel = new FileInputStream(fd).getChannel();
                ByteBuffer content = ByteBuffer.allocate((int) channel.size());
                channel.read(content, 0);
                return "file:" + Arrays.hashCode(content.array());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Lets the app's calls still running finish here rather than in the next test.
     */
    @After
    public void settle() {
        new DetailScreensTest().settle();
    }

    @Test
    public void downloadedSongPlaysFromItsFileWithTheNetworkOff() throws Exception {
        // Granted so the download may write to external storage; the second test writes its file
        // itself and grants nothing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JomMusicAlbumDetailActivity screen = openAlbum("1", 3);
        // a song of the album played first: the player has been handed the whole album
        play(screen, 0);
        // The download count before the download, read as a number so the later wait can expect
        // one more.
        int downloads = Integer.parseInt(((TextView) screen.findViewById(R.id.txtDownloadCount)).getText().toString().trim());
        // The download button sits in the row's more-options menu, so the looper runs between the
        // two taps to show it.
        row(screen, 2).findViewById(R.id.imgMoreOptions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(screen, 2).findViewById(R.id.imgDownload).performClick();
        // The download service is built from the intent the app sent and handles it here,
        // synchronously, before the file is checked.
        Robolectric.buildIntentService(MusicPlayerDownloadService.class, startedService(MusicPlayerDownloadService.class)).create().handleIntent();

        // The downloaded file must hold byte for byte what the server serves for song 2.
        File file = new File(Environment.getExternalStorageDirectory(), "PlayMusaic/22.wav");
        try (InputStream served = new URL(MEDIA + "song/2.wav").openStream()) {
            assertArrayEquals(readAll(served), Files.readAllBytes(file.toPath()));
        }
        final TextView count = screen.findViewById(R.id.txtDownloadCount);
        // The count is updated asynchronously; e.g. 3 before the download means the wait ends on
        // "4".
        await(() -> count.getText().toString().equals("" + (downloads + 1)));

        networkOff();
        JomMusicAlbumDetailActivity offline = openAlbum("1", 1);
        // The file's content name gets media info so the shadow player can open the file while
        // offline.
        ShadowMediaPlayer.addMediaInfo(file(file), PlaybackTest.media(3000));
        play(offline, 0);
        // Row 0 of the album reopened offline must play from the downloaded file.
        assertEquals(file(file), source());
        assertTrue(MusicPlayerService.player.isPlaying());
    }

    @Test
    public void songNotDownloadedIsNotPlayedFromTheFileOfTheSongBefore() throws Exception {
        JomMusicAlbumDetailActivity screen = openAlbum("1", 3);
        // song 2 downloaded before, song 1 not
        File file = new File(Environment.getExternalStorageDirectory(), "PlayMusaic/22.wav");
        // Song 2's file is written by hand, as if downloaded earlier, with the server's bytes.
        file.getParentFile().mkdirs();
        try (InputStream served = new URL(MEDIA + "song/2.wav").openStream()) {
            Files.write(file.toPath(), readAll(served));
        }
        ShadowMediaPlayer.addMediaInfo(file(file), PlaybackTest.media(3000));
        networkOff();
        play(screen, 2);
        assertEquals(file(file), source());
        // the player finds the network gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        play(screen, 0);
        // Row 0's song has no file, so offline it must be refused with the not-available-offline
        // toast rather than reuse song 2's file.
        assertEquals(app.getString(R.string.jom_not_available_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumCachedForOfflinePlaysFromItsFilesOneAfterTheOtherWithTheNetworkOff() throws Exception {
        openAlbum("2", 3);
        // the server's configuration turns offline caching on
        AppHost.Reply configuration = new AppHost.Reply();
        // The configuration is loaded through a recording listener and must answer 200 before
        // album 1 is opened, so that screen sees the server's settings.
        new SoltadexGlobalConfiguration(app).loadGlobalConfiguration(configuration);
        assertEquals(200, configuration.await().code);
        JomMusicAlbumDetailActivity screen = openAlbum("1", 3);
        Intent caching = startedService(MusicOfflineService.class);
        // The caching start must be for album 1, the album opened last.
        assertEquals("1", caching.getStringExtra("IN_ALBUM_ID_OFFLINE_DATA"));

        // ShadowStatFs reports 1000 blocks, all free and available, for the files directory, so
        // the service sees space there.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        // startCommand with flags 0 and start id 1 runs the caching on the created service.
        Robolectric.buildService(MusicOfflineService.class, caching).create().startCommand(0, 1);
        await(() -> {
            Notification n = shadowOf(PlaybackTest.notificationManager()).getNotification(9999);
            // The text is compared too, so a notification 9999 with other text does not end the
            // wait.
            return n != null && "Now You Can Play Songs Offline.".equals(n.extras.getString(Notification.EXTRA_TEXT));
        });
        File songs = new File(app.getFilesDir(), "Songs");
        // One file per song id, named 1, 2 and 3; list order is not fixed, hence the sort.
        assertEquals(Arrays.asList("1", "2", "3"), sorted(songs.list()));

        networkOff();
        // Each cached file gets media info under its content name so the player can open it
        // offline.
        for (String id : songs.list()) {
            ShadowMediaPlayer.addMediaInfo(file(new File(songs, id)), PlaybackTest.media(3000));
        }
        // a tap on the title, which sets no song listener
        row(screen, 1).findViewById(R.id.txtSongName).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 200 ms after the tap, song 1 plays from its cached file.
        assertEquals(file(new File(songs, "1")), source());
        assertTrue(MusicPlayerService.player.isPlaying());
        // After 3500 ms more, the player must have moved on by itself to song 2's file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(file(new File(songs, "2")), source());
        assertTrue(MusicPlayerService.player.isPlaying());
    }


    static DataSource file(File file) throws Exception {
        // Builds the name the descriptor transform gives the same file, so it must be called after
        // the file is written.
        return DataSource.toDataSource("file:" + Arrays.hashCode(Files.readAllBytes(file.toPath())));
    }

    /**
     * The intent of the first start of a service of that class, waiting for it (the album screen
     * starts the offline caching 30 s after it loaded).
     */
    static Intent startedService(final Class<?> service) throws Exception {
        // An array, so the lambda can keep the intent it found.
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            // Drains recorded service starts until one of the class turns up; starts of other
            // services read on the way are dropped, and later ones stay recorded.
            while (found[0] == null && (intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(service.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void networkOff() {
        // A null active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static java.util.List<String> sorted(String[] names) {
        // Sorts the given array in place and returns a list backed by it.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
