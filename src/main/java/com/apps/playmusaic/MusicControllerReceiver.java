/*
 * Builds the music control notification with previous, pause and next buttons that broadcast to
 * MusicBroadcastReceiver. onReceive only stores the context and the shared MediaPlayerUtil, so it
 * must run before setUpMusicNotification, which reads both.
 */
package com.apps.playmusaic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class MusicControllerReceiver extends BroadcastReceiver {

    /**
     * Static, so a listener set through any instance is seen by every instance, including the ones
     * the system creates for each broadcast.
     */
    private static MusicListener listener;
    RemoteViews contentViewNotification;
    Context context;
    NotificationManager mNotificationManager;
    MediaPlayerUtil mpUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        mpUtil = MediaPlayerUtil.getInstance(context);
    }

    public void setUpMusicNotification() {
        // Set the icon, scrolling text and timestamp
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.app_logo_white,
                context.getString(R.string.app_name), when);

        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        contentViewNotification = new RemoteViews(context.getPackageName(), R.layout.music_notification_bar);

        Intent previousIntent = new Intent(context, MusicBroadcastReceiver.class);
        previousIntent.setAction("PREVIOUS_INTENT");
        // All three buttons use request code 0, but each Intent has its own action, so they remain
        // separate PendingIntents instead of replacing one another.
        PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(context, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentViewNotification.setOnClickPendingIntent(R.id.imgPrevious, pendingPreviousIntent);
        contentViewNotification.setImageViewResource(R.id.imgSong, R.drawable.app_logo_white);
        // The title comes from the shared song list at the current index, so the list must be set
        // and the index in range, or this throws.
        contentViewNotification.setTextViewText(R.id.txtTitle, mpUtil.getSongs().get(mpUtil.getCurrentSongIndex()).getTitle());

        Intent pauseIntent = new Intent(context, MusicBroadcastReceiver.class);
        pauseIntent.setAction("PAUSE_INTENT");
        PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0, pauseIntent, 0);
        contentViewNotification.setOnClickPendingIntent(R.id.imgPause, pendingPauseIntent);

        Intent nextIntent = new Intent(context, MusicBroadcastReceiver.class);
        nextIntent.setAction("NEXT_INTENT");
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0, nextIntent, 0);
        contentViewNotification.setOnClickPendingIntent(R.id.imgNext, pendingNextIntent);

        notification.contentView = contentViewNotification;

        // Auto cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Pass the notification to the NotificationManager service
        mNotificationManager.notify(1, notification);
    }

    public void setListener(MusicListener listener) {
        MusicControllerReceiver.listener = listener;
    }

    public interface MusicListener {
        void handlePlayer(String direction);
    }
}
