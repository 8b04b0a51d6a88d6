/*
 * Drives the app's music player service through Robolectric, with real HTTP calls to the local
 * media process that the class rule starts. Each test opens an album screen and taps a row to play
 * a song. It then acts through the posted notification's views, the broadcast receiver, the side
 * menu or simply by letting time pass, and checks the player's data source, its playing state and
 * the notification. The static helpers do what the platform would do between these steps: they
 * advance the main looper's clock, apply the notification's RemoteViews to real views, and pass
 * queued start intents to the single bound service instance.
 */
package com.apps.playmusaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.framework.SmartActivity;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.components.jomsocial.JomMusicAlbumDetailActivity;
import com.soltadex.oauth.SoltadexOauth;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The player service bound as the app binds it, driven from the album detail screen (album 1 lists
 * Last Train Home, Neon Avenue, Rooftop Talk) and from the notification's buttons. The host's part:
 * binding the real service, handing it the start commands the receiver sends, and the media info
 * of the stand-in server's songs (3 s, fully buffered after 0.1 s of play).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlaybackTest {

    /**
     * A class rule, so one media process serves every test in this class. Its port is also used to
     * build MEDIA.
     */
    @ClassRule
    public static MusicServerRule server = new MusicServerRule();

    static final String MEDIA = "http://localhost:" + MusicServerRule.PORT + "/media/";

    static Application app;
    /**
     * Static so the static helpers can reach it. startApp sets it again for each test.
     */
    static MusicPlayerService service;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SoltadexApplicationConfiguration.setDefaultConfiguration(app);
        // These static links outlive a test, so the previous test's service and song list are
        // cleared before a new service binds.
        SmartActivity.musicSrv = null;
        MusicPlayerService.songs = null;
        AppHost.Reply signedIn = new AppHost.Reply();
        // Blocks until the sign-in reply arrives and requires HTTP 200, so a server or sign-in
        // failure shows up here instead of inside a test.
        SoltadexOauth.getInstance(app).autoLogin("{\"username\":\"demo\",\"password\":\"demo123\"}", signedIn);
        assertEquals(200, signedIn.await().code);
        // Registers song ids 1 to 6 as 3 s media. The shadow player can only play sources that
        // have registered media info.
        for (int id = 1; id <= 6; id++) {
            ShadowMediaPlayer.addMediaInfo(song("" + id), media(3000));
        }
        // Ten seconds, longer than any test here waits, so the radio stream does not finish during
        // a test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "radio.wav"), media(10000));
        service = AppHost.bindPlayer();
    }

    @Test
    public void tapOnTheSecondSongPlaysIt() throws Exception {
        JomMusicAlbumDetailActivity screen = openAlbum("1", 3);
        play(screen, 1);
        // Position 1 plays song/1.wav, and the following tests expect the next song to be
        // song/2.wav.
        assertEquals(song("1"), source());
        assertTrue(MusicPlayerService.player.isPlaying());
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.txtNowPlaying).getVisibility());
        // Playing also makes the screen's music pane visible.
        assertEquals(View.VISIBLE, screen.setUpMusicPane().getVisibility());
        assertEquals("Neon Avenue", ((TextView) notification().findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void nextFromTheNotificationPlaysTheNextSong() throws Exception {
        play(openAlbum("1", 3), 1);
        press(R.id.imgNext);
        assertEquals(song("2"), source());
        assertTrue(MusicPlayerService.player.isPlaying());
        assertEquals("Rooftop Talk", ((TextView) notification().findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void nextThatCarriesOnlyItsActionPlaysTheNextSong() throws Exception {
        play(openAlbum("1", 3), 1);
        // as the buttons of MusicControllerReceiver's notification send it
        app.sendBroadcast(new Intent(app, MusicBroadcastReceiver.class).setAction(MusicPlayerService.ACTION_NEXT));
        // The receiver turns the broadcast into a service start, which is only queued until
        // deliverStartCommands hands it to the bound service.
        deliverStartCommands();
        assertEquals(song("2"), source());
    }

    @Test
    public void pauseFromTheNotificationKeepsThePlaceAndThePaneResumes() throws Exception {
        JomMusicAlbumDetailActivity screen = openAlbum("1", 3);
        play(screen, 1);
        // One second of play before pausing, so the position check can tell a kept place apart
        // from a restart at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        press(R.id.imgPause);
        assertFalse(MusicPlayerService.player.isPlaying());
        int pausedAt = MusicPlayerService.player.getCurrentPosition();
        assertTrue("paused at " + pausedAt, pausedAt >= 1000);
        // Pausing removes notification 1.
        assertNull(shadowOf(notificationManager()).getNotification(1));

        // Resumes from the screen's own play button rather than the notification; play must
        // continue from pausedAt or later.
        screen.btnPlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayerService.player.isPlaying());
        assertTrue(MusicPlayerService.player.getCurrentPosition() >= pausedAt);
    }

    @Test
    public void theEndOfASongStartsTheNext() throws Exception {
        play(openAlbum("1", 3), 1);
        // 3.5 s is longer than the 3 s song, so the completion fires and the service moves on to
        // position 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(song("2"), source());
        assertTrue(MusicPlayerService.player.isPlaying());
        assertEquals("Rooftop Talk", ((TextView) notification().findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void notificationPictureOpensTheAlbumPlayingNow() throws Exception {
        play(openAlbum("1", 3), 1);
        // A second album is opened while album 1 plays. The notification picture must open album
        // 2, the one now playing.
        play(openAlbum("2", 3), 0);
        notification().findViewById(R.id.imgSong).performClick();
        Intent opened = AppHost.started(JomMusicAlbumDetailActivity.class);
        assertEquals("2", opened.getStringExtra("IN_ALBUM_ID"));
    }

    @Test
    public void sideMenuRadioStartsTheStreamAfterASongAndItsStopAndPlayButtonsStopAndStartIt() throws Exception {
        JomMusicAlbumDetailActivity screen = openAlbum("1", 3);
        play(screen, 1);
        // the radio's address (loaded after the album, whose offline caching it would turn on)
        AppHost.Reply configuration = new AppHost.Reply();
        new SoltadexGlobalConfiguration(app).loadGlobalConfiguration(configuration);
        // Requires HTTP 200 before the menu is opened, so the radio address is already loaded when
        // the item is tapped.
        assertEquals(200, configuration.await().code);
        // as on a device, a player that is not idle refuses a new source
        shadowOf(MusicPlayerService.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        screen.getHeaderView().findViewById(R.id.imgSideMenu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the label at position 4 before clicking, so a reordered menu fails here instead
        // of at playback.
        assertEquals("Radio", menu.getListView().getItemAtPosition(4));
        shadowOf(menu).clickOnItem(4);
        deliverStartCommands();
        // With EMULATE behavior set, this passes only if the service brings the player back to
        // idle before it sets the radio source.
        assertEquals(DataSource.toDataSource(MEDIA + "radio.wav"), source());
        assertTrue(MusicPlayerService.player.isPlaying());
        Notification radio = shadowOf(notificationManager()).getNotification(1);
        // The radio uses its own notification layout, not the song layout.
        assertEquals(R.layout.music_radio_notification_bar, radio.contentView.getLayoutId());

        // Inflated once and kept. Its buttons are clicked again even after notification 1 has been
        // removed.
        View radioView = radio.contentView.apply(app, new FrameLayout(app));
        radioView.findViewById(R.id.txtRadio).performClick();
        deliverStartCommands();
        assertFalse(MusicPlayerService.player.isPlaying());
        assertNull(shadowOf(notificationManager()).getNotification(1));
        // its play button (shown by the notification's first posting) starts it again
        radioView.findViewById(R.id.txtPlayRadio).performClick();
        deliverStartCommands();
        assertTrue(MusicPlayerService.player.isPlaying());
    }

    static DataSource song(String id) {
        // For example, song("2") is MEDIA + "song/2.wav", which matches the source the service
        // sets.
        return DataSource.toDataSource(MEDIA + "song/" + id + ".wav");
    }

    /**
     * Media info of the host: a stream reports that it is fully buffered once it has played 0.1 s.
     */
    static ShadowMediaPlayer.MediaInfo media(int duration) {
        // A duration in ms and a 100 ms preparation delay. The 200 ms waited in play and
        // deliverStartCommands covers this delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 100);
        info.scheduleEventAtOffset(100, (player, shadow) -> {
            // Reads the listener the app registered from MediaPlayer's private field. Nothing is
            // reported if no listener was set.
            MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
            if (listener != null) {
                listener.onBufferingUpdate(player, 100);
            }
        });
        return info;
    }

    static DataSource source() {
        return shadowOf(MusicPlayerService.player).getDataSource();
    }

    static JomMusicAlbumDetailActivity openAlbum(String albumId, final int rows) throws Exception {
        JomMusicAlbumDetailActivity screen = Robolectric.buildActivity(JomMusicAlbumDetailActivity.class,
                new Intent(app, JomMusicAlbumDetailActivity.class).putExtra("IN_ALBUM_ID", albumId)).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // List rows load from the server asynchronously, so this waits until exactly rows children
        // exist and the screen is bound to this test's service.
        AppHost.await(() -> list.getChildCount() == rows && SmartActivity.musicSrv == service);
        return screen;
    }

    static View row(JomMusicAlbumDetailActivity screen, int position) {
        // getChildAt counts only children that are laid out. The class's h2000dp qualifier makes
        // the screen tall enough that every row is laid out, so position equals child index.
        return ((ListView) screen.findViewById(R.id.listView)).getChildAt(position);
    }

    /**
     * A tap on the row's play button, then the stream's preparation.
     */
    static void play(JomMusicAlbumDetailActivity screen, int position) {
        row(screen, position).findViewById(R.id.imgPause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The player notification as the system shows it.
     */
    static View notification() {
        // Notification id 1 is the player's notification. Applying its RemoteViews gives real
        // views, and their clicks fire the bound pending intents.
        return shadowOf(notificationManager()).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    static void press(int button) {
        notification().findViewById(button).performClick();
        deliverStartCommands();
    }

    /**
     * The host's part: the start commands sent to the player service reach the bound instance.
     */
    static void deliverStartCommands() {
        // Idles first so that broadcasts sent by the click reach the receiver, which then queues
        // its service starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Robolectric records startService calls without running them. This loop empties the queue
        // and passes on only the intents that carry STATUS_MUSIC.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.hasExtra("STATUS_MUSIC")) {
                // Called directly with flags 0 and startId 1, as the system would call the bound
                // instance.
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Leaves time for a newly set source to finish its 100 ms preparation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
