/*
 * Shows the detail screen for one song, built from intent extras, and lets the user play it, add
 * it to or remove it from the server playlist, or download it in exchange for coins.
 * initComponents binds the views and reads the row, song list, position and type from the intent.
 * prepareViews then creates the TRACK_CHANGED filter and the MediaPlayerUtil that onResume and
 * playSong depend on. The first play in this screen hands the whole list to the music service and
 * copies it into a local cache table chosen by IN_TYPE. Server callbacks then update IN_ROW, the
 * button labels, the local cache and the coin balance.
 */
package com.soltadex.components.jomsocial;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apps.playmusaic.MediaPlayerUtil;
import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.R;
import com.apps.playmusaic.SongVO;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.custom.interfaces.SongListener;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.AlertNeutral;
import com.smart.framework.SmartApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JomSongDetailActivity extends JomMasterActivity {
	ImageView imgShareSong;
	ImageView imgSong;
	SoltadexTextView imgAddToPlaylist, imgDownload;
	SoltadexTextView imgSongName;
	JomMusicDataProvider musicDataProvider;
	private int[] img_array = { R.drawable.music_favourite_normal,
			R.drawable.music_favourite, R.drawable.music_favourite_icon,
			R.drawable.music_favourite_icon_unselected };
	/**
	 * Set to 100000 when the screen starts and again whenever a pause broadcast arrives.
	 */
	public int optionPositions;
	private CountDownTimer cdt;
	private JSONObject userObj;
	private boolean isNewSongListSelected;
	private TrackChangeReceiver trackChange;
	private IntentFilter intentFilter;
	/**
	 * Index into IN_SONGS that playSong passes to musicSrv.setSong.
	 */
	private int IN_POS;
	private String IN_ALBUM_ID;
	/**
	 * The default "S" is replaced by the intent extra in getIntentData. The value picks the cache
	 * table in insertSongsInDb and is also passed to the service.
	 */
	String IN_TYPE = "S";
	private ArrayList<SongVO> IN_SONGS;
	private HashMap<String, String> IN_ROW;
	private MediaPlayerUtil mpUtil;
	private View viewLine;
	/**
	 * Coins taken off the balance for each download, once the server call for that download
	 * completes.
	 */
	private int COINS_TO_REMOVE = 1;
	/**
	 * Read again from the stored user JSON on every download tap. If parsing fails, the previous
	 * value stays, which is 0 on the first tap, so the reward dialog is shown.
	 */
	private int IN_COINS;
	SoltadexButton btnPLAY;

	@Override
	public void onConnectionChange(boolean isConnected) {
	}

	@Override
	public int setLayoutId() {
		return R.layout.activity_jom_song_detail;
	}

	@Override
	public void initComponents() {
		// Show a full screen ad on every third screen
		if (mScreenCount > 2) {

			mScreenCount = 0;
		} else if (mScreenCount == 2) {

			loadFullScreenAd();
			mScreenCount = 0;
		} else if (mScreenCount < 2) {
			mScreenCount++;
		}
		btnPLAY = (SoltadexButton) findViewById(R.id.btnPLAY);
		getHeaderView().findViewById(R.id.mainHeaderLayout)
				.setVisibility(View.GONE);
		viewLine = findViewById(R.id.viewLine);
		imgSong = (ImageView) findViewById(R.id.imgSong);
		imgAddToPlaylist = (SoltadexTextView) findViewById(R.id.imgAddToPlaylist);
		imgDownload = (SoltadexTextView) findViewById(R.id.imgDownload);
		imgSongName = (SoltadexTextView) findViewById(R.id.imgSongName);
		optionPositions = 100000;
		// False means the next playSong call will load this screen's list into the service.
		isNewSongListSelected = false;
		musicDataProvider = new JomMusicDataProvider(this);
		// Has to run after the views are bound, because it fills the title, the image and the
		// playlist label.
		getIntentData();

	}

	private void getIntentData() {

		IN_TYPE = getIntent().getStringExtra("IN_TYPE");
		IN_POS = getIntent().getIntExtra("IN_POS", 0);
		Log.d("@@@POSTER2", IN_POS + "");
		IN_ROW = (HashMap<String, String>) getIntent().getSerializableExtra(
				"IN_ROW");
		// Prefers the "albumId" key and falls back to "album_id". If the row has neither key, the
		// result is null.
		IN_ALBUM_ID = IN_ROW.containsKey("albumId") ? IN_ROW.get("albumId") : IN_ROW.get("album_id");
		// The song list comes from the nested "IN_BUNDLE" bundle, not from the top-level extras.
		IN_SONGS = (ArrayList<SongVO>) getIntent().getBundleExtra("IN_BUNDLE")
				.getSerializable("IN_SONGS");

		imgSongName.setText(IN_ROW.get("songTitle"));

		Picasso.with(this).load(IN_ROW.get("songImage"))
				.into(imgSong);

		// "1" and "0" pick the label. Any other value keeps the label from the layout. With no key
		// at all, both the button and its divider line are hidden.
		if (IN_ROW.containsKey("isInPlaylist")) {
			if (IN_ROW.get("isInPlaylist").equals("1"))
				imgAddToPlaylist.setText("Remove from Playlist");
			else if (IN_ROW.get("isInPlaylist").equals("0"))
				imgAddToPlaylist.setText("Add To Playlist");

		} else {
			viewLine.setVisibility(View.GONE);
			imgAddToPlaylist.setVisibility(View.GONE);
		}
	}

	@Override
	public void prepareViews() {
		try {
			// The animation is started only when the service is bound and already playing.
			// Throwable is caught because the service's player may not exist yet.
			if (musicSrv != null && musicSrv.player.isPlaying()) {
				animationOfPlayer();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// onResume registers the receiver with this filter, so this method has to have run before
		// it.
		intentFilter = new IntentFilter("TRACK_CHANGED");
		mpUtil = MediaPlayerUtil.getInstance(this);
	}

	/**
	 * The first tap plays the song and relabels the button "BACK". A tap on "BACK" closes the
	 * screen.
	 */
	public void playSongNow(View v) {
		if (btnPLAY.getText().equals("BACK")) {
			finish();
		} else {
			btnPLAY.setText("BACK");
			playSong(IN_POS, IN_ROW, IN_SONGS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is made on each resume and paired with the unregister in onPause.
		// unregisterReceiver throws if the receiver was never registered, which is why that call
		// is wrapped.
		trackChange = new TrackChangeReceiver();
		registerReceiver(trackChange, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(trackChange);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setActionListeners() {
		imgAddToPlaylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The branch is chosen from the current row value. Because each successful
				// callback flips that value, repeated taps alternate between adding and removing.
				if (IN_ROW.get("isInPlaylist").equals("1")) {

					musicDataProvider.removeFromFavoutitePlayList(
							IN_ALBUM_ID, "playlist",
							IN_ROW.get("songId"), new WebCallListener() {

								@Override
								public void onProgressUpdate(int progressCount) {
								}

								@Override
								public void onCallComplete(int resCode,
										String message,
										ArrayList<HashMap<String, String>> data,
										Object extraData) {

									// The row, label and local cache are updated once the server
									// answers 200.
									if (resCode != 200)
										return;
									IN_ROW.put("isInPlaylist", "0");
									imgAddToPlaylist.setText("Add To Playlist");
									Toast.makeText(
											JomSongDetailActivity.this,
											getString(R.string.jom_music_song_removed_from_playlist),
											Toast.LENGTH_SHORT).show();
									// Also drops the song from the locally cached playlist,
									// keeping it in step with the server.
									musicDataProvider
											.deleteSongFromPlaylist(IN_ROW.get("songId"));
								}
							});
				} else {

					musicDataProvider.addToFavoutitePlayList(
							IN_ALBUM_ID, "playlist",
							IN_ROW.get("songId"), new WebCallListener() {

								@Override
								public void onProgressUpdate(int progressCount) {
								}

								@Override
								public void onCallComplete(int resCode,
										String message,
										ArrayList<HashMap<String, String>> data,
										Object extraData) {

									// As with removal, the local state flips once the server
									// answers 200, and the song is then mirrored into the local
									// MyPlaylist table.
									if (resCode != 200)
										return;
									IN_ROW.put("isInPlaylist", "1");
									imgAddToPlaylist
											.setText("Remove From Playlist");
									Toast.makeText(
											JomSongDetailActivity.this,
											getString(R.string.jom_music_song_added_to_playlist),
											Toast.LENGTH_SHORT).show();
									addToMyPlaylist(IN_ROW);

								}
							});
				}
			}
		});

		imgDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without write-storage permission, a tap here does nothing further.
				if (CheckPermissionForWriteStorage()) {
					String folderPath = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/PlayMusaic/";

					// The local name is songId followed by the file name guessed from the URL. For
					// example, songId "42" with a URL ending in "track.mp3" gives "42track.mp3"
					// under /PlayMusaic/. The same name goes to startDownloadingSongs, so this
					// check finds finished downloads.
					String fileToFind = IN_ROW.get("songId")
							+ URLUtil.guessFileName(IN_ROW.get("song"), null,
									null);



					File myFile = new File(folderPath + fileToFind);


					try {
						userObj = new JSONObject(
								SmartApplication.REF_SMART_APPLICATION
										.readSharedPreferences().getString(
												"LOGGED_IN_USER_DATA", ""));
						IN_COINS = Integer.parseInt(userObj.getString("rewardCoin"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Coins are checked before the file, so a user with 0 coins gets the reward
					// dialog even when the song is already downloaded.
					if(IN_COINS<1){
						showRewardDialog();
					}else if (myFile.exists()) {
						SoltadexUtilities.getOKDialog(
								"",
								"You have already downloaded this song ",
								"Ok", false,
								new AlertNeutral() {
									@Override
									public void NeutralMathod(
											DialogInterface dialog, int which) {


									}
								});
					}  else{
						Toast.makeText(JomSongDetailActivity.this,
								getString(R.string.jom_music_starting_download),
								Toast.LENGTH_SHORT).show();
						new SoltadexCaching(JomSongDetailActivity.this);

						ContentValues dataToInsert = new ContentValues();
						dataToInsert.put("title",
								IN_ROW.get("songTitle"));
						dataToInsert.put("songId",
								IN_ROW.get("songId"));
						dataToInsert.put("uri", IN_ROW.get("song"));
						String fileName = URLUtil.guessFileName(IN_ROW.get("song"),
								null, null);

						startDownloadingSongs(
								IN_ROW.get("song"),IN_ROW.get("songId")+fileName,IN_ROW.get("songId"),"");

						// The download is counted with type "album". The callback deducts the coin
						// and saves the balance for any resCode. For example, 5 coins become 4.
						musicDataProvider.incrementPlayDownloadCount(
								IN_ALBUM_ID, "album",
								IN_ROW.get("songId"), new WebCallListener() {

									@Override
									public void onProgressUpdate(int progressCount) {
									}

									@Override
									public void onCallComplete(int resCode,
															   String message,
															   ArrayList<HashMap<String, String>> data,
															   Object extraData) {
										IN_COINS = IN_COINS - COINS_TO_REMOVE;
										saveRewardCoins(IN_COINS);
										Toast.makeText(
												JomSongDetailActivity.this,
												getString(R.string.download_complete),
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				}
			}

		});

	}

	/**
	 * Stores the song in the local MyPlaylist table keyed by songId. The album id comes from the
	 * IN_ALBUM_ID field, not from the row.
	 */
	public void addToMyPlaylist(HashMap<String, String> row) {
		SoltadexCaching ic = new SoltadexCaching(JomSongDetailActivity.this);
		ContentValues dataToInsert = new ContentValues();
		dataToInsert.put("songTitle", row.get("songTitle"));
		dataToInsert.put("songId", row.get("songId"));
		dataToInsert.put("song", row.get("song"));
		dataToInsert.put("album_id", IN_ALBUM_ID);
		ic.insertData("MyPlaylist", dataToInsert, row.get("songId"));
	}

	public void playSong(int position, HashMap<String, String> row,
			ArrayList<SongVO> songs_array) {
		Log.d("###BOYS", "playSong-" + position);

		// If the row has neither key, IN_ALBUM_ID keeps the value getIntentData set.
		if (row.containsKey("albumId"))
			IN_ALBUM_ID = row.get("albumId");
		else if (row.containsKey("album_id"))
			IN_ALBUM_ID = row.get("album_id");

		// These static configuration fields record the album now playing, so they are overwritten
		// on every play.
		SoltadexApplicationConfiguration.currentAlbumType = "ALBUM";
		SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;

		// The list goes to the service only on the first play in this screen. mpUtil's previous
		// list is cleared first, and later plays reuse the list already loaded.
		if (!isNewSongListSelected) {
			isNewSongListSelected = true;
			if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0)
				mpUtil.getSongs().clear();
			musicSrv.setList(songs_array);
			insertSongsInDb(songs_array);
		}

		try {

			musicSrv.setSongListener(new SongListener() {

				@Override
				public void songStarted(boolean isProgressEnable) {
					if (isProgressEnable) {
						task = new mUpdateTimeTask();
						animationOfPlayer();
					}
				}
			});

			musicSrv.setSong(position);
			// When the chosen song is already the service's current track, pauseSong is called
			// instead of starting playback again.
			if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack()))
				musicSrv.pauseSong(true, true, "ALBUM", IN_TYPE);
			else
				musicSrv.playSong(true, "ALBUM", row.get("songId"), IN_TYPE);

			musicSrv.setUpMusicNotification("ALBUM", row.get("songImage"));

			try {
				// Counts the play with type "song". The result is only logged, and any failure is
				// caught so that playback is not affected.
				musicDataProvider.incrementPlayDownloadCount(
						IN_ALBUM_ID, "song", row.get("songId"),

						new WebCallListener() {

							@Override
							public void onProgressUpdate(int progressCount) {
							}

							@Override
							public void onCallComplete(int resCode,
									String message,
									ArrayList<HashMap<String, String>> data,
									Object extraData) {

								if (resCode == 200) {
									Log.d("@@@KUDOS", "addDownPlay Done");

								}
							}
						});
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	/**
	 * Writes each song keyed by songId. IN_TYPE "RP" writes to RecentlyPlayed, "P" to MyPlaylist,
	 * "AS" to AllSongs, and any other value to Songs. An empty album name is stored as "demo".
	 */
	public void insertSongsInDb(ArrayList<SongVO> songs) {

		SoltadexCaching ic = new SoltadexCaching(JomSongDetailActivity.this);
		Log.d("@@@KUDOS=", "songs size=" + songs.size());
		for (int i = 0; i < songs.size(); i++) {

			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("songTitle", songs.get(i).getTitle());
			dataToInsert.put("songId", songs.get(i).getSongId());
			dataToInsert.put("song", songs.get(i).getUri());
			dataToInsert.put("album_id", IN_ALBUM_ID);
			if (songs.get(i).getAlbumName().length() > 0)
				dataToInsert.put("albumName", songs.get(i).getAlbumName());
			else
				dataToInsert.put("albumName", "demo");
			if (IN_TYPE.equals("RP"))
				ic.insertData("RecentlyPlayed", dataToInsert,
						songs.get(i).getSongId());
			else if (IN_TYPE.equals("P"))
				ic.insertData("MyPlaylist", dataToInsert, songs.get(i)
						.getSongId());
			else if (IN_TYPE.equals("AS"))
				ic.insertData("AllSongs", dataToInsert, songs.get(i)
						.getSongId());
			else
				ic.insertData("Songs", dataToInsert, songs.get(i).getSongId());
		}
	}

	/**
	 * Responds to TRACK_CHANGED broadcasts while the screen is resumed. IN_PAUSE "1" resets
	 * optionPositions and stops the equalizer animation. Any other value, or none, seeks the
	 * shared player back to 0. REMOVE_PANE true removes the music pane from the root layout. Each
	 * step has its own try, so a failure in one does not skip the next.
	 */
	class TrackChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String isPause = null;

			try {
				isPause = intent.getStringExtra("IN_PAUSE");
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				if (isPause != null && isPause.equals("1")) {
					optionPositions = 100000;
					try {
						equalizerAnimation.stop();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else {
					MusicPlayerService.player.seekTo(0);
				}
				try {
					boolean removePane = intent.getBooleanExtra("REMOVE_PANE",
							false);
					if (removePane)
						((LinearLayout) getScreenRootView())
								.removeView(setUpMusicPane());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
