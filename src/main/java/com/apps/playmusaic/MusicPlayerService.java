/*
 * Plays album tracks and an internet radio stream through one static MediaPlayer, driven by
 * screens bound through MusicBinder and by notification buttons that broadcast to
 * MusicBroadcastReceiver. A caller hands over a list with setList, picks an index with setSong,
 * then calls playSong. playSong resets the player, picks a local file or a streamed URI, prepares
 * asynchronously and starts once audio focus is granted. On completion, loadNext moves forward,
 * wrapping to 0, rebuilds the ongoing notification and calls playSong again. State is shared
 * through static fields here and in SoltadexApplicationConfiguration, such as isRadioOn,
 * isMusicPlayerPaused and currentAlbumId.
 */
package com.apps.playmusaic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.components.jomsocial.JomMusicAlbumDetailActivity;
import com.soltadex.components.jomsocial.JomMusicFeaturedAlbumDetailActivity;
import com.soltadex.custom.interfaces.SongListener;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class MusicPlayerService extends Service implements OnErrorListener, AudioManager.OnAudioFocusChangeListener 
{
	// Music Player variables
	private static boolean playlistSongNotAvailable;
	/**
	 * One player for songs and radio. playSong replaces it if reset fails, so a reference taken
	 * earlier may go stale.
	 */
	public static MediaPlayer player;
	/**
	 * When true, the completion listener moves on only if playback really reached the end of the
	 * track (see songCompletedListener). When false, it moves on at any completion.
	 */
	public boolean isSongChangedManually;
	public static Context context;
	public static final String ACTION_PLAY = "PLAY";
	public static final String ACTION_REWIND = "REWIND";
	public static final String ACTION_SKIP = "SKIP";
	public static final String ACTION_STOP = "STOP";
	public static final String ACTION_PAUSE = "PAUSE_INTENT";
	public static final String ACTION_NEXT = "NEXT_INTENT";
	public static final String ACTION_PREVIOUS = "PREVIOUS_INTENT";
	public static final String ACTION_URL = "URL";
	public static final String ACTION_TOGGLE_PLAYBACK = "cTOGGLE_PLAYBACK";
	/**
	 * The current queue. setList, getSongList and getPlayList all replace it.
	 */
	public static ArrayList<SongVO> songs = null;
	/**
	 * Index into songs. It has no bounds check, so a bad value surfaces later as an exception from
	 * songs.get, which callers catch.
	 */
	private int songPosn;
	private final IBinder musicBind = new MusicBinder();
	public SmartActivity smartContext;
	public CloseRadioReceiver closeRadio;
	private AudioManager audioManager;
	private String IN_STARTING_SERVICE;
	private String IN_ALBUM_ID;
	/**
	 * Read by willSongPlayedOffline to decide whether the offline table is queried. playSong
	 * updates it only in its delayed check, so a change takes effect on the following track.
	 */
	private boolean isNetworkReachable;
	/**
	 * Set false only in initMusicPlayer. After the first locally played track it stays true, so
	 * later tracks get a completion listener straight away instead of through buffering progress.
	 */
	private boolean songAlreadyExistInDb;
	/**
	 * Written as a side effect by getSongData, getOfflinePath and willSongPlayedOffline, and read
	 * by playSong's offline branch.
	 */
	private String songOfflinePath;
	public String songIdOfCurrentTrack;
	public SongListener songListener;
	private int IN_CURRENT_SONG_TRACK;
	private boolean isRunning;
	NotificationManager mNotificationManager;
	NotificationManager mRadioNotificationManager;
	RemoteViews contentViewNotification;
	RemoteViews contentViewRadio;
	MusicControllerReceiver musicController;
	MediaPlayerUtil mpUtil;
	AudioManager manager;
	/**
	 * Sent with every TRACK_CHANGED broadcast. playSong clears it and sets it again when a data
	 * source can't be set.
	 */
	private static boolean removeMusicPane;
	Handler handler;
	int totalTracks;
	String musicStatus;
	/**
	 * Chooses which cache table getSongList reads. It stays null until playSong has run once.
	 */
	String IN_TYPE_HERE;
//******************************************************************************	
	
    @Override
    public IBinder onBind(Intent intent) 
    {
    	// Bound clients get the same service instance through MusicBinder.getService.
    	Log.v("$$$From"," onBind");
         return musicBind;
    }
    @Override
    public boolean onUnbind(Intent intent)
    {
         // Returning false means onRebind is not called when clients bind again.
         return false;
    }
    @Override
    public void onCreate()
    {
    	Log.v("$$$From"," onCreate");
         // Kept static so getPlayList and the player callbacks can reach a Context.
         context = this;
         isRunning = false;
         IN_CURRENT_SONG_TRACK = 0;
         songPosn = 0;
         isNetworkReachable = true;
         isSongChangedManually = false;
         // The player must exist before initMusicPlayer, which configures it.
         player = new MediaPlayer();
         initMusicPlayer();
         playlistSongNotAvailable = false;
         removeMusicPane = false;
    }
    
	/**
	 * Reports true both while playing and while the configuration flag marks playback paused, so a
	 * paused track counts as active. Any exception yields false.
	 */
	public boolean statusOfPlayer()
	{
		boolean status = false; 
		try 
		{
			if (player != null && player.isPlaying()) 
			{
				status = true;
			} 
			else if (SoltadexApplicationConfiguration.isMusicPlayerPaused)
			status = true;
			else
				status = false;
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		return status;
	}

	public void initMusicPlayer()
	{
		Log.v("$$$From"," initMusicPlayer");
		// A partial wake lock keeps the CPU running during playback with the screen off.
		player.setWakeMode(getApplicationContext(),PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		songAlreadyExistInDb = false;
		statusOfPlayer();
	}
	
	public void setList(ArrayList<SongVO> theSongs)
	{
		songs = theSongs;
	}
	
	public class MusicBinder extends Binder
	{
		public MusicPlayerService getService() 
		{ 
			return MusicPlayerService.this;
		}
	}
	/**
	 * Example: with 5 songs loaded it returns 5. With an empty or null list it reloads songs from
	 * the cache through getSongList, which also replaces the static list.
	 */
	public int getTrackSize()
	{
		if(songs != null && songs.size()>0){
			totalTracks = songs.size();
		}
		else {
			totalTracks = getSongList(IN_ALBUM_ID).size();
		}
		return totalTracks;
	}
	@Override
	public void onDestroy() 
	{	
		isRunning = false;
		try
		{
			// Unregistering a receiver that was never registered throws, which happens whenever
			// playRadio never ran, so the error is caught.
			unregisterReceiver(closeRadio);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call its
		// completion listener.
		return false;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Under START_STICKY the system may restart the service with a null intent. The hasExtra
		// call then throws, and the catch below absorbs it.
		Log.v("$$$From"," onStartCommand");
		try
		{
			// Only intents carrying STATUS_MUSIC change anything. The notification intents built
			// in setUpMusicNotification all set it.
			if(intent.hasExtra("STATUS_MUSIC"))
			{
				musicStatus = intent.getStringExtra("STATUS_MUSIC");
				mpUtil = MediaPlayerUtil.getInstance(getApplicationContext());
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				final String action = intent.getStringExtra("STATUS_MUSIC");
				final String albumType = SoltadexApplicationConfiguration.currentAlbumType;
				handler = new Handler(context.getMainLooper());
				IN_STARTING_SERVICE = intent.getStringExtra("IN_STARTING_SERVICE");
				IN_ALBUM_ID = intent.getStringExtra("ALBUM_ID_SERVICE");
				// A non-blank IN_STARTING_SERVICE takes priority over the action. It only records
				// the track index and resets the manual flag, and plays nothing.
				if(IN_STARTING_SERVICE != null && IN_STARTING_SERVICE.trim().length() > 0)
				{
					IN_CURRENT_SONG_TRACK = intent.getIntExtra("IN_CURRENT_SONG_TRACK",0);
					SoltadexApplicationConfiguration.currentlyPlaying = IN_CURRENT_SONG_TRACK;
					isSongChangedManually = false;
				}
				else if (action != null && action.equals(ACTION_NEXT)) 
				{
					isSongChangedManually = true;
					Log.d("@@@KUDOS=","isSongChangedManually-"+isSongChangedManually);
					loadNext(true,albumType);
				} 
				else if (action != null && action.equals(ACTION_PREVIOUS)) 
				{
					isSongChangedManually = true;
					loadPrevious(true,albumType);
				} 
				else if(action!= null && action.equals(ACTION_PAUSE))
				{
					// Both false: pauses, removes notification 1, and broadcasts TRACK_CHANGED
					// with IN_PAUSE so screens update. The current id then becomes "0".
					pauseSong(false, false,albumType,IN_TYPE_HERE);
					setSongIdOfCurrentTrack("0");
				}
				else if(action!= null && action.equals("PAUSE_RADIO"))
				{
					SoltadexApplicationConfiguration.isRadioOn = false;
					// mRadioNotificationManager and contentViewRadio exist only after
					// setUpRadioNotification has run. Before that this throws and the catch
					// absorbs it.
					mRadioNotificationManager.cancel(1);
					contentViewRadio.setViewVisibility(R.id.txtRadio, View.GONE);
					contentViewRadio.setViewVisibility(R.id.txtPlayRadio, View.VISIBLE);
					player.stop();
				}
				else if(action!= null && action.equals("PLAY_RADIO"))
				{
					// playRadio rebuilds the radio notification again with showPlay false, so the
					// stop button is what ends up shown.
					setUpRadioNotification(true);
					contentViewRadio.setViewVisibility(R.id.txtPlayRadio, View.GONE);
					contentViewRadio.setViewVisibility(R.id.txtRadio, View.VISIBLE);
					playRadio();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		// One receiver instance for the service's life, made after its first start command.
		// playRadio registers it and onDestroy releases it.
		if(closeRadio == null)
			closeRadio = new CloseRadioReceiver();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	/**
	 * Screens listening for TRACK_CHANGED refresh from the service. REMOVE_PANE tells them the
	 * last source could not be set.
	 */
	public void reflectDataOnUi()
	{
		try {
			Intent i = new Intent("TRACK_CHANGED");
			i.setAction("TRACK_CHANGED");
			i.putExtra("REMOVE_PANE", removeMusicPane);
			sendBroadcast(i);
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Posts under id 1, the same id the music notification uses. Both managers are the same system
	 * service, so each notification replaces the other.
	 */
	public void setUpRadioNotification(boolean showPlay)
	{
		 int icon = R.drawable.soltadex_push_notification_icon;        // icon from resources
		 CharSequence tickerText = context.getString(R.string.app_name);              // ticker-text
		 long when = System.currentTimeMillis();         // notification time
	 	Notification notification = new Notification(icon, tickerText, when);
        mRadioNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);      
        contentViewRadio = new RemoteViews(context.getPackageName(), R.layout.music_radio_notification_bar);
        try 
        {
        	Intent notificationIntent = new Intent(this,MusicBroadcastReceiver.class);
        	notificationIntent.putExtra("STOP_RADIO","1");
        	notificationIntent.putExtra("PLAY_RADIO","0");
			// With flags 0, an existing matching PendingIntent is reused together with the extras
			// it was first created with.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent,0);
			contentViewRadio.setOnClickPendingIntent(R.id.txtRadio, pendingIntent);
			
			Intent notificationIntentPlayRadio = new Intent(this,MusicBroadcastReceiver.class);
        	notificationIntentPlayRadio.putExtra("PLAY_RADIO","1");
        	notificationIntentPlayRadio.putExtra("STOP_RADIO","1");
			// A request code of its own: the two intents differ only by extras, which PendingIntents
			// are matched without, so with one code play would send the stop intent.
			PendingIntent pendingIntentPlayRadio = PendingIntent.getBroadcast(getApplicationContext(), 1, notificationIntentPlayRadio,0);
			contentViewRadio.setOnClickPendingIntent(R.id.txtPlayRadio, pendingIntentPlayRadio);
			
			if(showPlay)
			{
				contentViewRadio.setViewVisibility(R.id.txtPlayRadio, View.VISIBLE);
				contentViewRadio.setViewVisibility(R.id.txtRadio, View.GONE);
			}
			else
			{
				contentViewRadio.setViewVisibility(R.id.txtPlayRadio, View.GONE);
				contentViewRadio.setViewVisibility(R.id.txtRadio, View.VISIBLE);
			}
        }
        catch(Throwable e)
        {
        	e.printStackTrace();
        }
		notification.contentView = contentViewRadio;
		// An ongoing notification cannot be swiped away by the user.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		mRadioNotificationManager.notify(1, notification); 
	}
	/**
	 * Same component, extras and request code as the stop button in setUpRadioNotification, so the
	 * system returns the matching PendingIntent.
	 */
	public PendingIntent getPendingIntent()
	{
		Intent notificationIntent = new Intent(this,MusicBroadcastReceiver.class);
		notificationIntent.putExtra("STOP_RADIO","1");
		return PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent,0);
	}
	
	/**
	 * Builds notification 1 with previous, pause and next buttons. Each is a broadcast to
	 * MusicBroadcastReceiver carrying STATUS_MUSIC, so a tap comes back to onStartCommand.
	 */
	public void setUpMusicNotification(String albumType,String songImage)
	{
		int icon = R.drawable.app_logo_white;        // icon from resources
		CharSequence tickerText = context.getString(R.string.app_name);              // ticker-text
		long when = System.currentTimeMillis();         // notification time
		Notification notification = new Notification(icon, tickerText, when);
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);      
        contentViewNotification = new RemoteViews(context.getPackageName(), R.layout.music_notification_bar);
	
        	Intent previousIntent = new Intent(context, MusicBroadcastReceiver.class);
        	previousIntent.setAction(ACTION_PREVIOUS);
        	previousIntent.putExtra("ALBUM_TYPE",albumType);
        	previousIntent.putExtra("STOP_RADIO","0");
        	previousIntent.putExtra("PLAY_RADIO","0");
        	previousIntent.putExtra("STATUS_MUSIC",ACTION_PREVIOUS);
        	previousIntent.putExtra("IN_CURRENT_SONG_TRACK",IN_CURRENT_SONG_TRACK);
       		// The three button intents share request code 0 but differ by action, so each gets its
       		// own PendingIntent. Only this one uses FLAG_UPDATE_CURRENT, so only its extras,
       		// including IN_CURRENT_SONG_TRACK, refresh on later calls.
       		PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(context, 0, previousIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    		contentViewNotification.setOnClickPendingIntent(R.id.imgPrevious, pendingPreviousIntent);
    		contentViewNotification.setImageViewResource(R.id.imgSong, R.drawable.app_logo_white);
    		try 
    		{
    			// With no list or an index out of range, the title keeps the layout's default
    			// text.
    			contentViewNotification.setTextViewText(R.id.txtTitle,songs.get(songPosn).getTitle());
			} 
    		catch (Throwable e) 
    		{
    			e.printStackTrace();
			}
    		
    		

		  	Intent pauseIntent = new Intent(context, MusicBroadcastReceiver.class);
    		pauseIntent.setAction(ACTION_PAUSE);
    		pauseIntent.putExtra("STATUS_MUSIC",ACTION_PAUSE);
    		pauseIntent.putExtra("ALBUM_TYPE",albumType);
    		pauseIntent.putExtra("STOP_RADIO","0");
    		pauseIntent.putExtra("PLAY_RADIO","0");
    		pauseIntent.putExtra("ALBUM_ID_SERVICE",SoltadexApplicationConfiguration.currentAlbumId);
    		pauseIntent.putExtra("IN_CURRENT_SONG_TRACK",IN_CURRENT_SONG_TRACK);
    		PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0, pauseIntent,0);
			contentViewNotification.setOnClickPendingIntent(R.id.imgPause, pendingPauseIntent);
			
			
			Intent nextIntent = new Intent(context, MusicBroadcastReceiver.class);
			nextIntent.setAction(ACTION_NEXT);
			nextIntent.putExtra("STOP_RADIO","0");
			nextIntent.putExtra("PLAY_RADIO","0");
			nextIntent.putExtra("STATUS_MUSIC",ACTION_NEXT);
			nextIntent.putExtra("ALBUM_ID_SERVICE",SoltadexApplicationConfiguration.currentAlbumId);
			nextIntent.putExtra("ALBUM_TYPE",albumType);
			nextIntent.putExtra("IN_CURRENT_SONG_TRACK",IN_CURRENT_SONG_TRACK);
			PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0, nextIntent,0);
			contentViewNotification.setOnClickPendingIntent(R.id.imgNext, pendingNextIntent);
		Intent notificationIntent = null;
		try
		{
    		// An album type of "ALBUM" or "FEATURED" picks the detail screen that tapping the
    		// picture opens. Any other type leaves notificationIntent null.
    		if(SoltadexApplicationConfiguration.currentAlbumType!= null && SoltadexApplicationConfiguration.currentAlbumType.trim().length() > 0 
    				&& SoltadexApplicationConfiguration.currentAlbumType.equals("ALBUM"))
    		{
    			notificationIntent  = new Intent(this, JomMusicAlbumDetailActivity.class);
    			notificationIntent.putExtra("IN_ALBUM_ID", SoltadexApplicationConfiguration.currentAlbumId);
    		}
    		else if(SoltadexApplicationConfiguration.currentAlbumType!= null && SoltadexApplicationConfiguration.currentAlbumType.trim().length() > 0 
    				&& SoltadexApplicationConfiguration.currentAlbumType.equals("FEATURED"))
    		{
    			notificationIntent  = new Intent(this, JomMusicFeaturedAlbumDetailActivity.class);
    			notificationIntent.putExtra("IN_ALBUM_ID", SoltadexApplicationConfiguration.currentAlbumId);
    		}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		try
		{
			// With no album screen to open, the picture opens nothing; the buttons still show.
			if(notificationIntent != null)
			{
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				contentViewNotification.setOnClickPendingIntent(R.id.imgSong, contentIntent);
			}
			notification.contentView = contentViewNotification;
			// Flags are assigned, not combined, so only the ongoing flag takes effect.
			notification.flags = Notification.FLAG_AUTO_CANCEL;       
			notification.flags = Notification.FLAG_ONGOING_EVENT;       
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		mNotificationManager.notify(1, notification); 

	}

	/**
	 * Example with 5 tracks: position 2 moves to 3, and position 4 wraps to 0. getTrackSize may
	 * reload songs from the cache first.
	 */
	public void loadNext(boolean setManually,String albumType) {
		Log.d("@@@KUDOS=","loadNext-"+setManually);
		int currentIndex = getSongPosition();
		int totalSongs = getTrackSize();
		int nextIndex = 0;
		if(currentIndex < (totalSongs - 1)){
			nextIndex = currentIndex + 1;
		}
		else{
			nextIndex = 0;
		}
		// check if next song is there or not
		if(songs != null && songs.size() > 0)
		{
			setSong(nextIndex);	
			try 
			{
				setSongIdOfCurrentTrack(songs.get(songPosn).getSongId());
				setUpMusicNotification(albumType,songs.get(songPosn).getSongImage());
				// Passing IN_TYPE_HERE back in keeps the same list type for later reloads.
				playSong(setManually,albumType,songs.get(songPosn).getSongId(),IN_TYPE_HERE);
			} 
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
			try
			{
				if(songs.get(songPosn).getIsSongDownloadable().equals("1"))
				{
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Unlike loadNext there is no wrap. At position 0 the first track is simply played again.
	 */
	public void loadPrevious(boolean setManually,String albumType) {
		Log.d("@@@KUDOS=","loadPrevious-"+setManually);
		int currentIndex = getSongPosition();
		int nextIndex = 0;
		if(currentIndex > 0)
			nextIndex = currentIndex - 1;
		else{
			nextIndex = 0;
		}
		if(songs != null && songs.size() > 0)
		{
			try
			{
				setSong(nextIndex);	
				setSongIdOfCurrentTrack(songs.get(songPosn).getSongId());
				setUpMusicNotification(albumType,songs.get(songPosn).getSongImage());
				playSong(setManually,albumType,songs.get(songPosn).getSongId(),IN_TYPE_HERE);
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
			try
			{
				if(songs.get(songPosn).getIsSongDownloadable().equals("1"))
				{
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only permanent loss acts: it abandons focus, stops the player and removes notification 1.
	 * Transient losses are ignored, so playback goes on. manager is set only once a song has been
	 * prepared, and before that the call throws and is caught.
	 */
	public void onAudioFocusChange(int focusChange) 
	{   	 
    	switch (focusChange) 
    	{
    		case AudioManager.AUDIOFOCUS_GAIN:	break;
    		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:	break;
    		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :	break;
    		case AudioManager.AUDIOFOCUS_LOSS:
	    	    try 
	    	    {
	    	    	manager.abandonAudioFocus(this);
	    	    	player.stop();
	    	    	mNotificationManager.cancel(1);
	    	    } 
	    	    catch (Throwable e) 
	    	    {
	    	    	e.printStackTrace();
	    	    }
	    	    break;
    		default:	break;
    	}   
    }
	
	public void setSong(int songIndex){
		songPosn=songIndex;
		Log.d("@@@KUDOS=","setSong ID-"+songPosn);
	}
	public int getSongPosition(){
		return songPosn;
	}
	
	/**
	 * Clears the music notification, registers the receiver for "CLOSE" broadcasts, then streams
	 * the radio URL on the shared player.
	 */
	public void playRadio()
	{
		try
		{
			if(mNotificationManager != null)
			{
				mNotificationManager.cancelAll();
			}
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLOSE");
		registerReceiver(closeRadio, filter);		
		SoltadexApplicationConfiguration.isRadioOn = true;
		try
		{
			// setDataSource needs the idle state, which a song played before has left
			player.reset();
			player.setDataSource(SoltadexApplicationConfiguration.getRadioUrl());
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
        try
        {
        	// If setDataSource failed, the player is still idle and this throws
        	// IllegalStateException, which is caught.
        	player.prepareAsync();
        }
        catch (Throwable e) 
        {
			e.printStackTrace();
		}
       setUpRadioNotification(false);
       // Prepared events are delivered through a Handler, so this listener is in place when the
       // event arrives even though it is set after prepareAsync.
       player.setOnPreparedListener(new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			 // start playback
			try 
			{
				// Playback starts only while the network is reachable. Otherwise the prepared
				// stream stays silent and a toast is posted unless offline messages are disabled.
				if(SoltadexUtilities.isNetwokReachable(context))
				{
				 player.start();
				}
				else
				{
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(!SoltadexApplicationConfiguration.disableOfflineMessages)
							{
								Toast.makeText(context, getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
							}								}
					});					
				}
			}
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
			} 
			catch (Throwable e) 
			{
				e.printStackTrace();
			}		
		}
	});
	}
	
	/**
	 * Plays the track at songPosn of the list the caller handed over with setList. IN_TYPE is kept
	 * for getSongList. songs must already be non-null here because its size is logged.
	 */
	public void playSong(boolean isFromActivity,String albumType,String songId,String IN_TYPE)
	{
		IN_TYPE_HERE = IN_TYPE;
		Log.v("$$$From"," Playsong="+IN_TYPE_HERE);
		// Cleared first so that only a failure in this attempt is reported to screens.
		removeMusicPane = false;
		try{
			SoltadexApplicationConfiguration.isRadioOn = false;
			SoltadexApplicationConfiguration.isMusicPlayerPaused = false;
			SoltadexApplicationConfiguration.isMusicPlayerTrackChanged = true;
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		Log.d("@@@KUDOS=","Before-"+songs.size());
		Log.d("@@@KUDOS=","After-"+songs.size());
		// The Handler binds to the calling thread's Looper, so playSong must be called on a thread
		// that has one, such as the main thread.
		handler = new Handler();
		// Runs 2000 ms later. If the network is reachable and a local copy exists under external
		// storage, it shows the offline-playing toast. Otherwise it records the network as
		// unreachable, which only affects the next track.
		handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(SoltadexUtilities.isNetwokReachable(context))
						{
							isNetworkReachable = true;
							if(songs.size() > 0)
							{
								try
								{
									// getOfflinePath also stores the found path in songOfflinePath
									// as a side effect.
									String path = getOfflinePath(songs.get(songPosn).getUri(), songId);
									if(path != null && path.trim().length()>0){
										Toast.makeText(context, getString(R.string.jom_playing_offline), Toast.LENGTH_LONG).show();
									}
								}
								catch (Exception e) 
								{
									e.printStackTrace();
								}
							}
							else
							{
								Toast.makeText(context, "Nopes", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							isNetworkReachable = false;
							boolean disableOfflineMessage = SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("disableOfflineMessage", false);
							if(!disableOfflineMessage)
							{
								Toast.makeText(context, getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
							}								
						}
					}
				}, 2000);
		
		if(isFromActivity)
		{
			isSongChangedManually = true;
		}
		else
		{
			isSongChangedManually  = false;
		}
		if(player != null)
    	{
			try 
			{
				// reset returns the player to the idle state that setDataSource requires. If reset
				// throws, a fresh player is configured the same way as in initMusicPlayer.
				player.reset();
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
				player = new MediaPlayer();
				player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			try 
			{
				// This call must come first: it fills songOfflinePath, which the offline branch
				// below reads.
				if(!willSongPlayedOffline(songId))
				{
					Log.v("$$$From"," On lineMode");
					// With no network, no source is set. prepareAsync below then throws in the
					// idle state and is caught, so the track stays silent apart from the toast.
					if(!SoltadexUtilities.isNetworkAvailable())
					{
						playlistSongNotAvailable = true;
						handler.post(new Runnable() {
							
							public void run() {
								Toast.makeText(context, getString(R.string.jom_not_available_offline), Toast.LENGTH_LONG).show();

								isNetworkReachable = false;
							}
						});
					}
					else
					{
						playlistSongNotAvailable = false;
						String uri = songs.get(songPosn).getSongPath();
						
		                // A non-blank song path that exists on disk is played directly. Its
		                // completion listener is attached now, since a file needs no buffering.
		                if(uri != null && uri.trim().length()>0)
						{
		                	String path = filePathOfDownloads(uri, "");
		                	if(path != null && !TextUtils.isEmpty(path))
		                	{
		                		try
		                		{
		                			player.setDataSource(uri);			
		                        } 
		    					catch (Throwable e) 
		    					{
		    						e.printStackTrace();
		    					}
		    					songAlreadyExistInDb = true;
		    					songCompletedListener(albumType);
		                	}
		                	else
		                	{
		    					uri = songs.get(songPosn).getUri();		
		    					Log.d("@@@KUDOS=","URI-"+uri);
		    					try
		    					{
		    						// Streams the URI with spaces encoded, so "a b.mp3" becomes
		    						// "a%20b.mp3". The completion listener is attached only once
		    						// buffering reaches 100 percent.
		    						player.setDataSource(getApplicationContext(), Uri.parse(uri.replace(" ", "%20")));	
		                        } 
		    					catch (Throwable e) 
		    					{
		    						removeMusicPane = true;
		    						e.printStackTrace();
		    					}
		    					setPlayerListeners(albumType);
		                	}	                	
						}
		                else
		                {
		                	uri = songs.get(songPosn).getUri();	
		                	Log.d("@@@KUDOS=","URI-"+uri);
	                		try 
	                		{
	                			// Looks for the URI's last segment first as a file on its own,
	                			// then inside a directory named after the album. Example:
	                			// ".../track.mp3" with album "Hits" checks "track.mp3", then
	                			// "Hits/track.mp3".
	                			String path = filePathOfDownloads(uri.substring(uri.lastIndexOf("/")+1), songs.get(songPosn).getAlbumName());
			                	if(path != null && !TextUtils.isEmpty(path))
			                	{
			                		player.setDataSource(uri);
			                		songAlreadyExistInDb = true;
			                		songCompletedListener(albumType);
			                	}
			                	else
			                	{
			                		player.setDataSource(getApplicationContext(), Uri.parse(uri.replace(" ", "%20")));	
			    					setPlayerListeners(albumType);
			                	}
							}
	                		catch (Throwable e) 
	                		{
	                			e.printStackTrace();
	                			// If anything above failed, streaming is tried once more. A second
	                			// failure marks the pane for removal.
	                			try 
	        					{
	                				player.setDataSource(getApplicationContext(), Uri.parse(uri.replace(" ", "%20")));	
	        					} 
	        					catch (Throwable e1) 
	        					{
	        						removeMusicPane = true;
	        						e1.printStackTrace();
	        					}
							}
		                }
					}
				}
				else
				{
					Log.v("$$$From"," OfflineMode");
					playlistSongNotAvailable = false;
					// The player keeps its own copy of the descriptor, so the stream is closed.
					FileInputStream offlineStream = new FileInputStream(playMp3(songOfflinePath));
					player.setDataSource(offlineStream.getFD());
					offlineStream.close();
					songAlreadyExistInDb = true;
				}
				setSongIdOfCurrentTrack(songs.get(songPosn).getSongId());
				
			} catch(Exception e) 
			{
				// Any failure to set a source lands here. The TRACK_CHANGED broadcast below then
				// carries REMOVE_PANE true.
				removeMusicPane = true;
				Log.e("MUSIC SERVICE", "Error setting data source", e);
			}
			try {
				player.prepareAsync();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Screens are told right after preparation begins, before playback has started.
			reflectDataOnUi();
			
			player.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				 
				try 
				{ 
					 manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					 // Playback starts only if focus is granted; otherwise the track stays
					 // prepared and silent. A screen that set no songListener is not told.
					 int result = manager.requestAudioFocus(MusicPlayerService.this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
			         if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) 
			         {
						 player.start();
						 SoltadexApplicationConfiguration.isMusicPlayerTrackChanged =false;
						 if (songListener != null)
							 songListener.songStarted(true);
					 }
					 // Local files get the completion listener now. Streams get the buffering
					 // listener, which adds the completion listener at full buffer.
					 if(songAlreadyExistInDb)
					 {
						 songCompletedListener(albumType);
					 }
					 else
					 {
						 setPlayerListeners(albumType);
					 }
				}
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
				} 
				catch (Throwable e) 
				{
					e.printStackTrace();
				}
			}
			});
			}
	}
	
	/**
	 * A null path makes new File throw, so null is returned. The FileInputStream in playSong then
	 * fails and its catch handles it.
	 */
	private File playMp3(String savedFile) 
	{
		 File tempMp3 = null;
		try 
		{
			tempMp3 = new File(savedFile);
			
		} 
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return tempMp3;
	}
	/**
	 * Returns songName's path if that file exists, else the path of songName inside the albumName
	 * directory, else "". It returns null only if an exception is thrown.
	 */
	public  String filePathOfDownloads(String songName,String albumName) 
	{
		String path;
		try 
		{
			File file = new File(songName);
			if(file.exists())
			{
				path = file.toString();
			}
			else
			{
				File subfile = new File(albumName);
				if(subfile.exists())
				{
					file = new File(subfile,songName);
					if(file.exists())
					{
						return file.toString();
					}
					else
					{
						return "";
					}
				}
				return "";
			}
		} 
		catch (Throwable e) 
		{
			path = null;
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * resumePlaying true restarts the player, clears the paused flag and rebuilds the
	 * notification. False pauses, sets the flag and removes notification 1. A player in the wrong
	 * state throws, and the catch absorbs it.
	 */
	public void pauseSong(boolean isPauseFromActivity, boolean resumePlaying,String albumType,String IN_TYPE_HERE)
	{
		try
		{
			if (resumePlaying)
			{
				player.start();
				SoltadexApplicationConfiguration.isMusicPlayerPaused = false;
				setUpMusicNotification(albumType,songs.get(songPosn).getSongImage());
			} 
			else
			{
				player.pause();
				SoltadexApplicationConfiguration.isMusicPlayerPaused =true;	
				mNotificationManager.cancel(1);
			}
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		  // Only pauses that don't come from a screen are broadcast with IN_PAUSE.
		  if(!isPauseFromActivity)
		  {
			  try {
					Intent i = new Intent("TRACK_CHANGED");
					i.setAction("TRACK_CHANGED");
					i.putExtra("IN_PAUSE", "1");
					sendBroadcast(i);
					
				}
				catch (Throwable e) 
				{
					e.printStackTrace();
				}
			  } 
	}
	
	/**
	 * Registered by playRadio for "CLOSE" broadcasts. cancelAll removes every notification the app
	 * has posted, the shared id 1 included.
	 */
	public class CloseRadioReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			player.stop();
			mRadioNotificationManager.cancelAll();
		}
    }
	
	public interface CheckAndRemoveSong
	{
		public void remove();
	}
	
	public String getSongIdOfCurrentTrack() 
	{
		return songIdOfCurrentTrack;
	}

	public void setSongIdOfCurrentTrack(String songId) 
	{
		songIdOfCurrentTrack = songId;
		Log.d("@@@KUDOS=","songIdOfCurrentTrack"+songIdOfCurrentTrack);
	}
	/**
	 * Rebuilds the notification for the current songPosn, for example after a screen changes the
	 * track.
	 */
	public void updateNotificationView(String albumType)
	{
		setUpMusicNotification(albumType,songs.get(songPosn).getSongImage());
	}
	
	/**
	 * "RP", "P" and "AS" choose the RecentlyPlayed, MyPlaylist and AllSongs tables. Any other
	 * value loads the album's rows from Songs. A null IN_TYPE_HERE throws, so the current list is
	 * returned unchanged.
	 */
	public ArrayList<SongVO> getSongList(String albumId)
	{
		try
		{
			if(IN_TYPE_HERE.equals("RP"))
			{
				songs = new SoltadexCaching(context).getDataFromCache("RecentlyPlayed", "SELECT * from RecentlyPlayed order by songTitle desc" ,context);
			}
			else if(IN_TYPE_HERE.equals("P"))
			{
				songs = new SoltadexCaching(context).getDataFromCache("MyPlaylist", "SELECT * from MyPlaylist order by songTitle desc" ,context);
			}
			else if(IN_TYPE_HERE.equals("AS"))
			{
				songs = new SoltadexCaching(context).getDataFromCache("AllSongs", "SELECT * from AllSongs order by songTitle" ,context);
			}
			else
			{
				// quotes are doubled so the id stays inside the SQL literal
				songs = new SoltadexCaching(context).getDataFromCache("Songs", "SELECT * from Songs where album_id='"+String.valueOf(albumId).replace("'", "''")+"'" ,context);
			}
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		return songs;
	}
	
	/**
	 * Static, so it depends on the context field set in onCreate. It also replaces the shared
	 * queue.
	 */
	public static ArrayList<SongVO> getPlayList()
	{
		try
		{
			songs = new SoltadexCaching(context).getDataFromCache("MyPlaylist", "SELECT * from MyPlaylist Desc" ,context);
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		return songs;
	}
	
	/**
	 * Buffering percent reaches 100 only for a fully buffered stream. From then on, each update
	 * re-installs the completion listener.
	 */
	public void setPlayerListeners(final String albumType)
	{
		player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if(percent > 99)
				{
					songCompletedListener(albumType);
				}
			}
		});
	}
	
	
	/**
	 * The listener removes itself first, so one completion advances at most once until playSong
	 * installs it again. Nothing advances while the radio is on.
	 */
	public void songCompletedListener(final String albumType)
	{
		player.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				 
				try 
				{
					player.setOnCompletionListener(null);
						
					if(!SoltadexApplicationConfiguration.isRadioOn)
					{						
						if(!isSongChangedManually)
						{
							Log.d("@@@KUDOS=","isSongChangedManually-"+isSongChangedManually);
							loadNext(false,albumType);	
							setUpMusicNotification(albumType,songs.get(songPosn).getSongImage());
						}
						else
						{
							// For a track the user picked, it advances only near the real end.
							// Example: duration 200000 ms and position 198500 ms leave 1500 ms,
							// which is under 3000, so it moves on.
							try 
							{
								String currentSongPosition = new SoltadexUtilities().milliSecondsToTimer(mp.getCurrentPosition());
								String totalSongPosition = new SoltadexUtilities().milliSecondsToTimer(mp.getDuration());
								if(totalSongPosition.contains(":") && !totalSongPosition.contains("0:0-38")  && 
										( mp.getDuration() > 0 && (currentSongPosition.equals(totalSongPosition) || (((mp.getDuration() - mp.getCurrentPosition())< 3000)))))
								{
									Log.d("@@@KUDOS=","IN IF");
									// loadNext(false, …) marks the next track as not manual, so
									// its completion advances without the end check.
									loadNext(false,albumType);	
									setUpMusicNotification(albumType,songs.get(songPosn).getSongImage());
								}								
							} 
							catch (Throwable e) 
							{
								e.printStackTrace();
							}
						}
					}
				} 
				catch (Throwable e) 
				{
					e.printStackTrace();
				}
			}
		});	
	}
	
	/**
	 * Hands the song to MusicPlayerDownloadService through its IN_SONG_ID, IN_ALBUM_TYPE and
	 * IN_ALBUM_ID extras.
	 */
	public void startDownloadingSongs(String songId,String albumId,String albumType)
	{
		Intent i = new Intent(this,MusicPlayerDownloadService.class);
		i.putExtra("IN_SONG_ID",songId);
		i.putExtra("IN_ALBUM_TYPE",albumType);
		i.putExtra("IN_ALBUM_ID",albumId);
		startService(i);
	}
	
	private String getSongData(String songId)
	{
		// Resetting here returns the player to idle before playSong sets a new source.
		player.reset();
		String offlinePath;
		try
		{
	   		// Looks up the stored local path for this song id in the OfflineSongs table and keeps
	   		// it in songOfflinePath. Any failure gives "".
	   		songOfflinePath = new SoltadexCaching(context).getDataFromCacheBlob("OfflineSongs", "Select * from OfflineSongs where songId ='"+String.valueOf(songId).replace("'", "''")+"'");
	   		offlinePath = songOfflinePath;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			offlinePath = "";
		}
		return offlinePath;	
	}
	
	/**
	 * Example: song id "42" with a URL ending in "/song.mp3" checks "PlayMusaic/42song.mp3" under
	 * external storage. If no file is there, it returns whatever songOfflinePath already held.
	 */
	private String getOfflinePath(String urlString,String songId)
	{
		String offlinePath;
		try
		{
			String localPath = Environment.getExternalStorageDirectory()+"/PlayMusaic/"+songId+URLUtil.guessFileName(urlString, null, null);
			File f = new File(localPath);
			if(f.exists()){
				songOfflinePath = localPath;
			}
			offlinePath = songOfflinePath;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			offlinePath = "";
		}
		return offlinePath;	
	}
	
	/**
	 * Asks the OfflineSongs table first, but only if the network was last seen reachable or the
	 * enableOffline preference is set. The file must exist. Only when that lookup gives no path is
	 * the external-storage path tried.
	 */
	private boolean willSongPlayedOffline(String songId)
	{		
		boolean songWillBePlayed = false;
		try
		{
			boolean isOffline = SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("enableOffline", false);
			String path = null;
			// The path of an earlier track must not stand for this one.
			songOfflinePath = null;
			if(isNetworkReachable || isOffline)
			{
				path = getSongData(songs.get(songPosn).getSongId());		
			}

			if(!TextUtils.isEmpty(path)){
				File songFile = new File(path);
				if(songFile.exists()){
					songWillBePlayed = true;
				}
			}
			
			if(TextUtils.isEmpty(path)){
				path = getOfflinePath(songs.get(songPosn).getUri(),songId);
				Log.v("Local Path "," "+path);
				if(!TextUtils.isEmpty(path)){
					File songFile = new File(path);
					if(songFile.exists()){
						songWillBePlayed = true;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		return songWillBePlayed;		
	}
	/**
	 * playSong's prepared callback calls songStarted on this listener once playback begins.
	 */
	public void setSongListener(SongListener songListener)
	{
		this.songListener = songListener;
	}
}
