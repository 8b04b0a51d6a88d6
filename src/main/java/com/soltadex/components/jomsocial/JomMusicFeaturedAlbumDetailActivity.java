/*
 * Shows one featured album: it fetches the album's details through JomMusicDataProvider, fills the
 * header (counts, rating, artist, buy and download links) and lists the album's songs with per-row
 * play, download, playlist, share and purchase controls. The base class calls initComponents,
 * prepareViews and setActionListeners: the first binds views and the search spinners, the second
 * reads offline album ids and starts getAlbumDetail, whose callback either builds the song list
 * through prepareList and getSongAdapter or starts a countdown to the publish date. Row taps give
 * songsArray to the inherited music service the first time a song is played here. A
 * TrackChangeReceiver registered in onResume and unregistered in onPause refreshes the rows when
 * the service reports a track change. A keyword, genre and artist search can replace the song rows
 * with an album grid that uses the same albumList.
 */
package com.soltadex.components.jomsocial;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.playmusaic.MediaPlayerUtil;
import com.apps.playmusaic.MusicOfflineService;
import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.R;
import com.apps.playmusaic.SongVO;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexShareActivity;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.SoltadexWebviewClient;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.custom.interfaces.SongListener;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.AlertNeutral;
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


public class JomMusicFeaturedAlbumDetailActivity extends JomMasterActivity {
	private SmartListAdapterWithHolder listAdapter;
	private ListView listView;
	/**
	 * Backing rows for whichever adapter listView currently shows: song rows after an album load,
	 * album rows after a search. Each item carries one reply HashMap as its only value, which the
	 * adapters read back with getValues().get(0).
	 */
	private ArrayList<SmartListItem> albumList;
	/**
	 * Set from the album reply's share_link; it is null until getAlbumDetail's callback runs, so
	 * sharing or opening comments before then passes null.
	 */
	public String albumShareLink;
	private RatingBar rbar;
	private SoltadexTextView txtArtistName, txtDownloadCount, txtTotalReview,
			txtReview, txtAlbumName, txtMusicHeading;
	private FrameLayout rvlTopBar;
	private RelativeLayout rvlSongInfo, lytMusicPane, mainHeaderLayout;
	private LinearLayout rvlMusicLayout;
	View incLayout;
	private LayoutInflater inflater;
	private ImageView imgShare, imgMusicSearch, imgArtist, imgFavourite;
	private JomMusicDataProvider musicDataProvider;
	private String artistId, genreId;
	private SeekBar proSeekBar, songProgressBar;
	/**
	 * Album ids already stored for offline use, read once in prepareViews. getAlbumDetail skips
	 * scheduling the offline service for an album already in this list, and the album grid uses it
	 * to decide on the offline overlay.
	 */
	private ArrayList<String> albumIdFromDb;
	/**
	 * Index 0 is the not-favourite icon and index 1 the favourite icon; these two are the only
	 * entries read in this class.
	 */
	private int[] img_array = { R.drawable.music_favourite_normal,
			R.drawable.music_favourite, R.drawable.music_favourite_icon,
			R.drawable.music_favourite_icon_unselected,
			R.drawable.music_favourite_icon_unselected };
	private String IN_TYPE = "S";
	/**
	 * Row position of the track the service reports as current; 100000 is stored as a 'no row'
	 * marker.
	 */
	private int currentSongPosition;
	/**
	 * Built by prepareList in step with albumList, so index i in both refers to the same song; the
	 * row position passed to musicSrv.setSong depends on this.
	 */
	ArrayList<SongVO> songsArray = new ArrayList<SongVO>();
	private String IN_ALBUM_ID, IN_ALBUM_IMAGE, buyAlbumLink, IN_ALBUM_NAME,IN_ARTIST_ID;
	private SoltadexButton btnComments;
	private TrackChangeReceiver trackChange;
	private IntentFilter intentFilter, intentFilterRemote;
	/**
	 * Stays false until the first play tap on this screen. That tap hands songsArray to the
	 * service and caches the songs, and later taps skip both steps. initComponents resets it to
	 * false.
	 */
	private boolean isFavourite,isNewSongListSelected;
	private Spinner spnGenre, spnArtist;
	private SoltadexEditText edtKeyword;
	private Intent playIntent;
	private SoltadexTextView txtViewCount, txtPlayCount, songCurrentDurationLabel;
	private CountDownTimer cdt;
	private SoltadexTextView txtDropsInDays,txtDropsIn;
	/**
	 * Position of the row whose options popup is open; 100000 means no popup is open. The row
	 * adapter compares each position against it when binding.
	 */
	public int optionPositions;
	private SoltadexTextView songTitleLabel;
	private MediaPlayerUtil mpUtil;
	private String downloadAlbumLink;
	private SoltadexTextView txtBuyWholeAlbum,txtDownloadWholeAlbum;
	NotificationManager mNotificationManager;
	private static final int NOTIFICATION_ID = 1;
	protected static final int OPEN_MUSIC_PANE = 0;
	protected static final int CLOSE_MUSIC_PANE = 1;
	public SongListener songListener;
	private String artistName,artistImage;
	private AudioManager audioManager;
	
	@Override
	public int setLayoutId() {
		return R.layout.jom_music_album_detail;
	}

	@Override
	public void initComponents() {
		
		// Inherited screen counter: from 0 or 1 it counts up, and at 2 it shows an advertisement
		// and goes back to 0, so an ad appears on every third call (0 to 1 to 2, then ad). Any
		// value above 2 is reset to 0 without an ad.
		if(mScreenCount > 2) {
			mScreenCount = 0;
		}
		else if(mScreenCount == 2) {
			setOnLoadAdvertisement();
			mScreenCount = 0;
		}
		else if(mScreenCount < 2) {
			mScreenCount++;
		}
		// Both markers start at 100000, so no row is highlighted as now playing and no options
		// popup is open until the user or the service selects a row.
		currentSongPosition = 100000;
		optionPositions =100000;
		isNewSongListSelected = false;
		isFavourite = false;
		imgArtist = (ImageView) findViewById(R.id.imgArtist);
		txtDownloadCount = (SoltadexTextView) findViewById(R.id.txtDownloadCount);
		txtPlayCount = (SoltadexTextView) findViewById(R.id.txtPlayCount);
		txtViewCount = (SoltadexTextView) findViewById(R.id.txtViewCount);
		listView = (ListView) findViewById(R.id.listView);
		rvlMusicLayout = (LinearLayout) findViewById(R.id.rvlMusicLayout);
		albumList = new ArrayList<SmartListItem>();
		musicDataProvider = new JomMusicDataProvider(this);
		rbar = (RatingBar) findViewById(R.id.rbar);
		txtTotalReview = (SoltadexTextView) findViewById(R.id.txtTotalReview);
		txtReview = (SoltadexTextView) findViewById(R.id.txtReview);
		txtAlbumName = (SoltadexTextView) findViewById(R.id.txtAlbumName);
		rvlTopBar = (FrameLayout) getHeaderView().findViewById(R.id.rvlTopBar);
		rvlTopBar.setVisibility(View.VISIBLE);
		imgMusicSearch = (ImageView) getHeaderView().findViewById(
				R.id.imgMusicSearch);
		imgMusicSearch.setVisibility(View.GONE);
		mainHeaderLayout = (RelativeLayout) getHeaderView().findViewById(
				R.id.mainHeaderLayout);
		mainHeaderLayout.setVisibility(View.GONE);
		txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(
				R.id.txtMusicHeading);
		txtMusicHeading
				.setText(getString(R.string.jom_music_album_detail_heading));
		// Must run before prepareViews, which uses IN_ALBUM_ID, IN_ALBUM_IMAGE and IN_ALBUM_NAME
		// to show the image and title and to request the details.
		getIntentData();
		// Cleared so the buy button does nothing until the album reply supplies a link.
		buyAlbumLink = "";
		incLayout = findViewById(R.id.incLayout);
		spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
		spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);
		edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);
		txtArtistName = (SoltadexTextView) findViewById(R.id.txtArtistName);
		txtDownloadWholeAlbum = (SoltadexTextView) findViewById(R.id.txtDownloadWholeAlbum);
		txtBuyWholeAlbum = (SoltadexTextView) findViewById(R.id.txtBuyWholeAlbum);
		imgFavourite = (ImageView) findViewById(R.id.imgFavourite);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		btnComments = (SoltadexButton) findViewById(R.id.btnComments);
		txtDropsInDays = (SoltadexTextView) findViewById(R.id.txtDropsInDays);
		txtDropsIn = (SoltadexTextView) findViewById(R.id.txtDropsIn);
		// The spinner entries are added in the same order as the configuration lists. Spinner
		// position n therefore maps to list index n, which the selection listeners in
		// setActionListeners depend on.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item);
		if (SoltadexApplicationConfiguration.getGenreList() != null
				&& SoltadexApplicationConfiguration.getGenreList().size() > 0) {
			for (HashMap<String, String> genre : SoltadexApplicationConfiguration
					.getGenreList()) {
				spinnerArrayAdapter.add(genre.get("name"));
			}
			spnGenre.setAdapter(spinnerArrayAdapter);
		}

		ArrayAdapter<String> spinnerArrayAdapterArtist = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item);
		if (SoltadexApplicationConfiguration.getArtistList() != null
				&& SoltadexApplicationConfiguration.getArtistList().size() > 0) {
			for (HashMap<String, String> artist : SoltadexApplicationConfiguration
					.getArtistList()) {
				spinnerArrayAdapterArtist.add(artist.get("name"));
			}
			spnArtist.setAdapter(spinnerArrayAdapterArtist);
		}
		// Set again outside the check so the artist spinner always has an adapter, which is empty
		// when the configuration has no artists.
		spnArtist.setAdapter(spinnerArrayAdapterArtist);
	}

	@Override
	public void prepareViews() {
		// The intent's image and name appear at once; getAlbumDetail's callback replaces them with
		// the server's values.
		Picasso.with(this).load(IN_ALBUM_IMAGE).into(imgArtist);
		txtAlbumName.setText(IN_ALBUM_NAME);
		// Only the album_id column is selected, so the list holds one id per stored offline song
		// row, and an id can appear more than once.
		albumIdFromDb = new SoltadexCaching(this)
				.getDataFromCacheForOfflineArtist("OfflineSongs",
						"Select album_id from OfflineSongs");

		// true lets the request's progress updates move the loading dialog's seek bar.
		getAlbumDetail(true);
		// Only created here; onResume registers the receiver with this filter, so prepareViews has
		// to have run before the first onResume.
		intentFilter = new IntentFilter("TRACK_CHANGED");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver on each resume, matched by the unregisterReceiver in onPause, so
		// broadcasts arrive only while the screen is in the foreground.
		trackChange = new TrackChangeReceiver();
		registerReceiver(trackChange, intentFilter);

		try {
			// Rebinding on return picks up files downloaded and track changes made while the
			// screen was away. listAdapter stays null when the album had no songs, so the null
			// check is needed.
			if (listAdapter != null && listAdapter.getCount() > 0) {
				listAdapter.notifyDataSetChanged();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setActionListeners() {
		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The album name serves as both caption and description; the link and image come
				// from the latest album reply.
				shareMusic(IN_ALBUM_NAME, IN_ALBUM_NAME, albumShareLink,
						IN_ALBUM_IMAGE);
			}
		});

		btnComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showFacebookComments(albumShareLink);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		CookieManager.getInstance().getCookie(
				SoltadexApplicationConfiguration.getDomainName());
		txtBuyWholeAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only on a non-blank link; buyAlbumLink is "" until the reply arrives and
				// may be null if the reply lacks the key.
				if (buyAlbumLink != null
						&& buyAlbumLink.trim().length() > 0) {
					try {
						loadNew(SoltadexWebviewClient.class,
								JomMusicFeaturedAlbumDetailActivity.this, false, "url",
								buyAlbumLink);
					} catch (Throwable e) {
						e.printStackTrace();
					}

				} 
			}
		});
		txtDownloadWholeAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order: notify the user, queue every listed song in the download table under this
				// album, start the whole-album download, then report an album download with an
				// empty song id. The count call's reply is ignored.
				tongOnUI(getString(R.string.jom_music_starting_download));
				musicDataProvider.insertSongsInDbToDownload(songsArray,IN_ALBUM_ID);
				startDownloadingAlbum(	downloadAlbumLink,IN_ALBUM_NAME );
				
				musicDataProvider.incrementPlayDownloadCount(
						IN_ALBUM_ID, "album", "",
						new WebCallListener() {

							@Override
							public void onProgressUpdate(
									int progressCount) {

							}

							@Override
							public void onCallComplete(
									int responseCode,
									String errorMessage,
									ArrayList<HashMap<String, String>> results,
									Object source) {

							}
						});
			
			}
		});

		imgFavourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty "loginReqObject" preference is the login test used here and in the
				// playlist toggle.
				if (getSmartApplication().readSharedPreferences().getString(
						"loginReqObject", "").length() > 0) {
					// The icon changes before the server call, while isFavourite changes only in
					// the callback. The callbacks do not look at responseCode, so the flag flips
					// on any completed reply.
					if (isFavourite) {
						Picasso.with(JomMusicFeaturedAlbumDetailActivity.this)
								.load(img_array[0]).into(imgFavourite);
						musicDataProvider.removeFromFavoutitePlayList(
								IN_ALBUM_ID, "favourite", "",
								new WebCallListener() {

									@Override
									public void onProgressUpdate(
											int progressCount) {

									}

									@Override
									public void onCallComplete(
											int responseCode,
											String errorMessage,
											ArrayList<HashMap<String, String>> results,
											Object source) {
										isFavourite = false;
										tongOnUI(getString(R.string.jom_music_album_removed_from_favorite));
										musicDataProvider
												.deleteSongFromFavourite(IN_ALBUM_ID);
									}
								});
					} else {
						Picasso.with(JomMusicFeaturedAlbumDetailActivity.this)
								.load(img_array[1]).into(imgFavourite);
						musicDataProvider.addToFavoutitePlayList(IN_ALBUM_ID,
								"favourite", "", new WebCallListener() {

									@Override
									public void onProgressUpdate(
											int progressCount) {

									}

									@Override
									public void onCallComplete(
											int responseCode,
											String errorMessage,
											ArrayList<HashMap<String, String>> results,
											Object source) {
										isFavourite = true;
										tongOnUI(getString(R.string.jom_music_album_added_to_favorite));
										addToFavourite(songsArray);
									}
								});
					}
				} else {
					tong("Login Required");
				}
			}
		});

		// Maps the spinner position back to the configuration list's "id" through the shared
		// ordering set up in initComponents.
		spnArtist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 ("Select Artist") clears the id.
				if (position > 0) {
					artistId = SoltadexApplicationConfiguration.getArtistList()
							.get(position).get("id");
				} else {
					artistId = "";
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Same position-to-id mapping as the artist spinner, using the genre list.
		spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// As with artists, the first genre entry clears genreId.
				if (position > 0) {
					genreId = SoltadexApplicationConfiguration.getGenreList()
							.get(position).get("id");
				} else {
					genreId = "";
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action starts a search. Returning false leaves the event
				// unconsumed, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyboard();
					searchCriteria();
				}
				return false;
			}
		});

		txtArtistName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Artist id, name and image come from the album reply, so they are null if
					// tapped before the reply arrives.
					loadNew(JomMusicArtistDetailActivity.class,
							JomMusicFeaturedAlbumDetailActivity.this, false, "IN_ARTIST_ID",
							IN_ARTIST_ID,"IN_ARTIST_NAME",artistName,"IN_ARTIST_IMAGE",artistImage);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the three album extras the caller puts on the intent; a missing extra leaves its field
	 * null.
	 */
	public void getIntentData() {
		try {
			IN_ALBUM_ID = getIntent().getStringExtra("IN_ALBUM_ID");
			IN_ALBUM_IMAGE = getIntent().getStringExtra("IN_ALBUM_IMAGE");
			IN_ALBUM_NAME = getIntent().getStringExtra("IN_ALBUM_NAME");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds albumList and songsArray from the reply rows, one SmartListItem and one SongVO per
	 * row, and skips any row whose processing throws. A fresh songsArray is made rather than
	 * cleared, so a list the service already holds is not changed here.
	 */
	private void prepareList(ArrayList<HashMap<String, String>> data) {
		albumList.clear();
		songsArray = new ArrayList<SongVO>();
		for (HashMap<String, String> hmData : data) {
			try {
				SmartListItem item = new SmartListItem();
				item.setItemLayout(R.layout.jom_music_album_detail_list);
				ArrayList<Object> values = new ArrayList<Object>();
				values.add(hmData);
				item.setValues(values);
				SongVO song = new SongVO();
				// A row without songTitle gets "" so the bracket checks below never see null.
				String songTitle = hmData.containsKey("songTitle") ? hmData.get("songTitle") : "";
				
				// Removes every ')' when the title has one, otherwise every '('; both kinds are
				// never handled in the same title.
				if (songTitle.contains(")")) {
					songTitle = songTitle.replace(")", "");
				} else if (songTitle.contains("(")) {
					songTitle = songTitle.replace("(", "");
				}
				song.setTitle(songTitle);
				song.setIsSongDownloadable(hmData.get("is_downloadable"));
				song.setUri(hmData.get("song"));
				song.setSongId(hmData.get("songId"));
				song.setAlbumName(IN_ALBUM_NAME);
				song.setAlbumId(IN_ALBUM_ID);

				// When offline, only songs already downloaded are listed
				if (!SoltadexUtilities.isNetworkAvailable()) {
					// Same path rule as the row adapter: external storage + "/PlayMusaic/" +
					// songId + the file name URLUtil.guessFileName derives. For example songId "7"
					// and a URL ending "/a/intro.mp3" give ".../PlayMusaic/7intro.mp3".
					String songPath = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/PlayMusaic/"
							+ hmData.get("songId")
							+ URLUtil.guessFileName(hmData.get("song"), null,
									null);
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
		// mpUtil is first set here, and the play handlers call mpUtil.getSongs(), so those
		// handlers need a list built by this method.
		mpUtil = MediaPlayerUtil.getInstance(getApplicationContext());
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: "O'Neil" becomes "O''Neil", which keeps the quote inside the literal in the
		// AlbumDetail update below.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Requests the album's details and applies the reply. Row 0 carries the album-level fields,
	 * and the same rows feed the song list. The source argument tells a cached reply ("DATABASE")
	 * from a network one.
	 */
	public void getAlbumDetail(final boolean isProgressShow) {
		proSeekBar = SoltadexUtilities
				.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		musicDataProvider.getAlbumDetailFeatured(this, IN_ALBUM_ID, true,
				new WebCallListener() {

					@Override
					public void onProgressUpdate(int progressCount) {
						// The seek bar from getLoadingDialog moves only when the caller asked for
						// progress.
						if (isProgressShow) {
							proSeekBar.setProgress(progressCount);
						}

					}

					@Override
					public void onCallComplete(int responseCode,
							String errorMessage,
							ArrayList<HashMap<String, String>> results,
							Object source) {
						try {
							// A null or empty reply does nothing: no list, no error dialog and no
							// offline scheduling.
							if (results != null && results.size() > 0) {
								if (responseCode == 200) {
									String createdBy = results.get(0).get(
											"created_by");
									String createdDate = results.get(0).get(
											"created_date");
									try {

										albumShareLink = results.get(0).get(
												"share_link");
										buyAlbumLink = results.get(0).get("buy_album_link");
										downloadAlbumLink = results.get(0).get("download_album_link");
										// TextUtils.isEmpty also treats null as empty, so each
										// button shows only when its link has text.
										if(buyAlbumLink != null && !TextUtils.isEmpty(buyAlbumLink)){
											txtBuyWholeAlbum.setVisibility(View.VISIBLE);
										} else {
											txtBuyWholeAlbum.setVisibility(View.GONE);
										}
										if(downloadAlbumLink !=null && !TextUtils.isEmpty(downloadAlbumLink)){
											txtDownloadWholeAlbum.setVisibility(View.VISIBLE);
										} else {
											txtDownloadWholeAlbum.setVisibility(View.GONE);
										}
									} catch (Throwable e) {
										e.printStackTrace();
									}
									txtReview.setText("Added by " + createdBy
											+ " on " + createdDate);
									txtViewCount.setText(results.get(0).get(
											"albumViews")
											+ " ");
									txtPlayCount.setText(results.get(0).get(
											"plays")
											+ " ");
									txtDownloadCount.setText(results.get(0).get(
											"albumDownloads")
											+ " ");
									artistName = results.get(0).get("artistName");
									txtArtistName.setText(artistName);
									
									artistImage = results.get(0).get("artistImage");
									// isFavourite is set from the reply, and the favourite icon is
									// loaded only when the flag is "1". Otherwise the icon keeps
									// whatever the layout or an earlier tap set.
									isFavourite = "1".equals(results.get(0)
											.get("isFavorite"));
									if (results.get(0).get("isFavorite")
											.equals("1")) {
										Picasso.with(
												JomMusicFeaturedAlbumDetailActivity.this)
												.load(img_array[1])
												.into(imgFavourite);
									}
									if (results.get(0).get("allow_Downloads")
											.equals("1")) {

									}
									// The server's ids, name and image replace the intent extras.
									// Later actions such as sharing, favourites, downloads and the
									// offline service use these values.
									IN_ALBUM_ID = results.get(0).get("albumId");
									IN_ALBUM_IMAGE = results.get(0).get(
											"albumImage");
									IN_ALBUM_NAME = results.get(0).get(
											"albumName");
									IN_ARTIST_ID=results.get(0).get("artistId");
									Picasso.with(
											JomMusicFeaturedAlbumDetailActivity.this)
											.load(IN_ALBUM_IMAGE)
											.into(imgArtist);
									txtAlbumName.setText(IN_ALBUM_NAME);
									// A missing or non-numeric albumRating makes Float.valueOf
									// throw. The outer catch then skips everything after it,
									// including the song list.
									rbar.setRating(Float.valueOf(results.get(0)
											.get("albumRating")));
									txtTotalReview.setText(results.get(0).get(
											"albumRatings"));
									// Only a reply from the network writes the artist id back into
									// the cached AlbumDetail row. A reply already read from the
									// cache is left alone.
									if (source != null
											&& !source.equals("DATABASE")) {
										final SoltadexCaching ic = new SoltadexCaching(
												JomMusicFeaturedAlbumDetailActivity.this);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												ic.updateTable("Update AlbumDetail set artistId = '"
														+ escapeSql(IN_ARTIST_ID)
														+ "' where albumId = '"
														+ escapeSql(IN_ALBUM_ID)
														+ "'");
											}
										});
									}

									inflater = (LayoutInflater) SmartApplication.REF_SMART_APPLICATION
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									try {
										// totalSongs "0" means the album has no songs yet, so the
										// list is hidden and a countdown to published_up is shown.
										// An exception while building the list takes the same
										// fallback.
										if(!results.get(0).get("totalSongs").equals("0"))
										{
											prepareList(results);
										// The song adapter is created after prepareList has filled
										// albumList and songsArray, which it reads through its
										// positions.
										listAdapter=getSongAdapter();
										listView.setAdapter(listAdapter);
										}
										else
										{
											listView.setVisibility(View.GONE);
											txtDropsIn.setVisibility(View.VISIBLE);
											txtDropsInDays.setVisibility(View.VISIBLE);
											dropsInTimer(results.get(0).get("published_up"));
										}
										
									} catch (Throwable e) {
										e.printStackTrace();
										listView.setVisibility(View.GONE);
										txtDropsIn.setVisibility(View.VISIBLE);
										txtDropsInDays.setVisibility(View.VISIBLE);
										dropsInTimer(results.get(0).get("published_up"));
										
									}

								} else {
									responseErrorMessageHandler(responseCode,
											false);
								}
								// Offline prefetch needs a network reply, the enableOffline
								// preference, an album not already in albumIdFromDb and a live
								// network. The service then starts 1000 * 30 = 30000 ms later on
								// the Timer's own thread.
								if (source != null
										&& !source.equals("DATABASE")
										&& SmartApplication.REF_SMART_APPLICATION
												.readSharedPreferences().getBoolean(
														"enableOffline", false)) {
									try {
										if ((albumIdFromDb == null || !albumIdFromDb
												.contains(IN_ALBUM_ID))
												&& SoltadexUtilities
														.isNetworkAvailable()) {
											Timer timer = new Timer();
											timer.schedule(
													new TimerTask() {

														@Override
														public void run() {
															Intent i = new Intent(
																	JomMusicFeaturedAlbumDetailActivity.this,
																	MusicOfflineService.class);
															i.putExtra(
																	"IN_ALBUM_ID_OFFLINE_DATA",
																	IN_ALBUM_ID);
															i.putExtra("IN_ARTIST_ID", IN_ARTIST_ID);
															startService(i);
														}
													}, 1000 * 30);
										}
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}
							
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
	}

	// Create List Adapter Using Holder
	private SmartListAdapterWithHolder getSongAdapter() {
		// Binds one song row: download, playlist and purchase controls depend on the row's flags,
		// and the play controls call the inherited music service with the row position as the
		// index into songsArray.
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(
				this, R.layout.jom_music_album_detail_list, albumList,
				new ItemView() {

					@Override
					public View setItemView(final int position, View v,
							SmartListItem item) {
						return null;
					}

					@Override
					public View setItemView(final int position, View v,
							SmartListItem item, final ViewHolder holder) {
						holder.rvMainLayout = (RelativeLayout) v
								.findViewById(R.id.rvMainLayout);
						holder.txtSongName = (SoltadexTextView) v
								.findViewById(R.id.txtSongName);
						holder.imgdownloadfinish = (ImageView) v
								.findViewById(R.id.imgdownloadfinish);

						holder.imgPause = (ImageView) v
								.findViewById(R.id.imgPause);
						holder.imgPlay = (ImageView) v
								.findViewById(R.id.imgPlay);
						holder.imgAddToPlaylist = (SoltadexTextView) v
								.findViewById(R.id.imgAddToPlaylist);
						holder.imgDownload = (SoltadexTextView) v
								.findViewById(R.id.imgDownload);
						holder.txtNowPlaying = (SoltadexTextView) v
								.findViewById(R.id.txtNowPlaying);
						holder.txtLease = (SoltadexTextView) v
								.findViewById(R.id.txtLease);
						holder.txtExclusive = (SoltadexTextView) v
								.findViewById(R.id.txtExclusive);
						holder.txtBuy = (SoltadexTextView) v
								.findViewById(R.id.txtBuy);
						holder.lnrSong = (LinearLayout) v
						.findViewById(R.id.lnrSong);
						holder.lnrPopUpSongs = (LinearLayout) v.findViewById(R.id.lnrPopUpSongs);
						holder.imgComment = (ImageView) v.findViewById(R.id.imgComment);
						holder.imgMoreOptions = (ImageView) v.findViewById(R.id.imgMoreOptions);
						// Rows are recycled, so the popup is hidden on every bind and reopened
						// below only for the row matching optionPositions.
						holder.lnrPopUpSongs.setVisibility(View.GONE);
						holder.imgShareSong = (ImageView) v.findViewById(R.id.imgShareSong); 
						
						final HashMap<String, String> row = (HashMap<String, String>) item
								.getValues().get(0);
						// Built the same way as in prepareList, so a file saved by the download
						// button below is found here and marks the row as downloaded.
						final String songPath = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/PlayMusaic/"
								+ row.get("songId")
								+ URLUtil.guessFileName(row.get("song"), null,
										null);
						final File myFile = new File(songPath);
						// Only the string "1" shows the download action; a row without the key
						// throws here, and the adapter's caller receives that exception.
						if (row.get("is_downloadable").equals("1")) {
							holder.imgDownload.setVisibility(View.VISIBLE);
						}
						else {
							
							holder.imgDownload.setVisibility(View.GONE);
						}
						if(myFile.exists()){
							Log.v("$$$From", " Featured Album Shared Preference Set scucessfully");
							holder.imgdownloadfinish.setVisibility(View.VISIBLE);	
						}
						else {
							
							holder.imgdownloadfinish.setVisibility(View.GONE);
						}	
						// The label follows the row's isInPlaylist flag, which the playlist
						// callbacks update before refreshing the list.
						if (row.get("isInPlaylist").equals("1")) {
							holder.imgAddToPlaylist
									.setText(R.string.remove_from_playlist);
						} else {
							holder.imgAddToPlaylist
									.setText(R.string.add_to_playlist);
						}
						if(position ==optionPositions){
							holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
						}
						
						holder.imgShareSong.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									holder.lnrPopUpSongs.setVisibility(View.GONE);
									loadNew(
											SoltadexShareActivity.class,
											SoltadexUtilities.mSmartAndroidActivity,false,"IN_SHARE_CAPTION",IN_ALBUM_NAME,"IN_SHARE_DESCRIPTION",
											getString(R.string.domain_name),"IN_SHARE_SHARELINK",
											row.get("song_share_link")
											,"IN_SHARE_THUMB",
											IN_ALBUM_IMAGE);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
						
						// Tapping the row that owns the open popup toggles it, and closing also
						// resets optionPositions. Tapping another row records its position and
						// refreshes the list, so the earlier popup closes on rebind.
						holder.imgMoreOptions.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(optionPositions==position){
									if(holder.lnrPopUpSongs.getVisibility()==View.VISIBLE){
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
						holder.imgComment.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										showFacebookComments(row.get("song_share_link"));
									}
								});						
						holder.txtLease.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The lease page opens only for a non-blank link. When the
										// row also has download_web_link it is passed as
										// IN_DOWNLOAD_URI to the web view.
										if (row.get("buy_beat_lease_link") != null
												&& row.get(
														"buy_beat_lease_link")
														.trim().length() > 0) {
											try {
												if(row.get("download_web_link")!=null && !TextUtils.isEmpty(row.get("download_web_link")))	{										
												loadNew(
														SoltadexWebviewClient.class,
														JomMusicFeaturedAlbumDetailActivity.this,
														false,
														"url",
														row.get("buy_beat_lease_link"),
														"IN_DOWNLOAD_URI",
														row.get("download_web_link"));
												} else {
													loadNew(
															SoltadexWebviewClient.class,
															JomMusicFeaturedAlbumDetailActivity.this,
															false,
															"url",
															row.get("buy_beat_lease_link"));
												}
											} catch (Throwable e) {
												e.printStackTrace();
											}

										} 
										
									}
								});
						holder.txtBuy.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Same pattern as the lease button, using buyLink as the
										// page to open.
										if (row.get("buyLink") != null
												&& row.get("buyLink")
														.trim().length() > 0) {
											try {
												if(row.get("download_web_link")!=null && !TextUtils.isEmpty(row.get("download_web_link")))	{
												loadNew(SoltadexWebviewClient.class,
														JomMusicFeaturedAlbumDetailActivity.this,
														false, "url",
														row.get("buyLink"),
														"IN_DOWNLOAD_URI",
														row.get("download_web_link"));
														} else {
													loadNew(
															SoltadexWebviewClient.class,
															JomMusicFeaturedAlbumDetailActivity.this,
															false,
															"url",
															row.get("buyLink"));	
												}
											} catch (Throwable e) {
												e.printStackTrace();
											}
										}
										
									}
								});
						holder.txtExclusive.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The exclusive link opens on its own, with no download
										// URI attached.
										if (row.get("buy_beat_exclusive_link") != null
												&& row.get(
														"buy_beat_exclusive_link")
														.trim().length() > 0) {
											try {

												loadNew(
														SoltadexWebviewClient.class,
														JomMusicFeaturedAlbumDetailActivity.this,
														false,
														"url",
														row.get("buy_beat_exclusive_link"));
											} catch (Throwable e) {
												e.printStackTrace();
											}
										}
										
									}
								});
						holder.imgDownload
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										holder.lnrPopUpSongs.setVisibility(View.GONE);
										// The file check uses the path computed at bind time, so a
										// file that appeared after binding is still found when
										// tapped.
										if (myFile.exists()) {
											SoltadexUtilities.getOKDialog(
													"",
													"You have already downloaded this song ",
													"Ok", false,
													new AlertNeutral() {

														@Override
														public void NeutralMathod(
																DialogInterface dialog,
																int id) {

														}
													});
										} else {
											tongOnUI(getString(R.string.jom_music_starting_download));
											new SoltadexCaching(
													JomMusicFeaturedAlbumDetailActivity.this);
											ContentValues dataToInsert = new ContentValues();
											dataToInsert.put("title",
													row.get("songTitle"));
											dataToInsert.put("songId",
													row.get("songId"));
											dataToInsert.put("uri",
													row.get("song"));
											dataToInsert.put("albumId",
													IN_ALBUM_ID);
											dataToInsert.put("albumName",
													IN_ALBUM_NAME);
											// The file name URLUtil.guessFileName gives, so a URL
											// ending in "/b/track.mp3" gives "track.mp3", stored
											// as songId + "track.mp3": the name the existence
											// checks look for.
											String fileName = row.get("song");
											fileName = URLUtil.guessFileName(fileName, null, null);
											// The second argument is the local file name, songId
											// followed by the guessed name, which matches songPath
											// above.
											startDownloadingSongs(
													row.get("song"),
													row.get("songId") + fileName,
													row.get("songId"),
													IN_ALBUM_NAME);
											// Reports a song download under this album. When the
											// reply has rows, the header count shows row 0's
											// "total".
											musicDataProvider
													.incrementPlayDownloadCount(
															IN_ALBUM_ID,
															"album",
															row.get("songId"),
															new WebCallListener() {

																@Override
																public void onProgressUpdate(
																		int progressCount) {

																}

																@Override
																public void onCallComplete(
																		int responseCode,
																		String errorMessage,
																		ArrayList<HashMap<String, String>> results,
																		Object source) {

																	if (results != null
																			&& results
																					.size() > 0) {
																		txtDownloadCount
																				.setText(results
																						.get(0)
																						.get("total"));
																	}
																}
															});

										}

									}
								});
						holder.imgAddToPlaylist
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										holder.lnrPopUpSongs.setVisibility(View.GONE);
										if (getSmartApplication()
												.readSharedPreferences()
												.getString("loginReqObject", "")
												.length() > 0) {
											// The label is set before the call. The row's
											// isInPlaylist flag flips only in the callback: a
											// removal whatever responseCode is returned, an add
											// once the server accepts it.
											if (row.get("isInPlaylist").equals(
													"1")) {
												holder.imgAddToPlaylist
														.setText(R.string.remove_from_playlist);
												musicDataProvider
														.removeFromFavoutitePlayList(
																IN_ALBUM_ID,
																"playlist",
																row.get("songId"),
																new WebCallListener() {

																	@Override
																	public void onProgressUpdate(
																			int progressCount) {

																	}

																	@Override
																	public void onCallComplete(
																			int responseCode,
																			String errorMessage,
																			ArrayList<HashMap<String, String>> results,
																			Object source) {
																		row.put(
																				"isInPlaylist",
																				"0");
																		tongOnUI(getString(R.string.jom_music_song_removed_from_playlist));
																		musicDataProvider
																				.deleteSongFromPlaylist(row
																						.get("songId"));
																		listAdapter.notifyDataSetChanged();
																	}
																});
											} else {
												holder.imgAddToPlaylist
														.setText(R.string.add_to_playlist);
												musicDataProvider
														.addToFavoutitePlayList(
																IN_ALBUM_ID,
																"playlist",
																row.get("songId"),
																new WebCallListener() {

																	@Override
																	public void onProgressUpdate(
																			int progressCount) {

																	}

																	@Override
																	public void onCallComplete(
																			int responseCode,
																			String errorMessage,
																			ArrayList<HashMap<String, String>> results,
																			Object source) {
																		if (responseCode == 200) {
																			row.put(
																					"isInPlaylist",
																					"1");
																			tongOnUI(getString(R.string.jom_music_song_added_to_playlist));
																			// Add
																			// To
																			// playList
																			addToMyPlaylist(row);
																			listAdapter.notifyDataSetChanged();
																		}
																	}
																});
											}

										} else {
											tongOnUI(getString(R.string.jom_music_login_required));
										}
									}
								});

						holder.txtSongName.setText(row.get("songTitle"));
						holder.txtSongName.setSelected(true);
						// Play flow: mark this album as the current featured album, hand the song
						// list to the service on the first tap, point the service at this
						// position, then pause if it is already the current track or play it
						// otherwise.
						holder.lnrSong.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SoltadexApplicationConfiguration.currentAlbumType="FEATURED";
								SoltadexApplicationConfiguration.currentAlbumId= IN_ALBUM_ID;

								new SoltadexCaching(
										JomMusicFeaturedAlbumDetailActivity.this);
								ContentValues dataToInsert = new ContentValues();
								dataToInsert.put("title", row.get("songTitle"));
								dataToInsert.put("songId", row.get("songId"));
								dataToInsert.put("uri", row.get("song"));
								dataToInsert.put("albumId", IN_ALBUM_ID);
								dataToInsert.put("albumName", IN_ALBUM_NAME);
								holder.imgPause.setVisibility(View.GONE);
								holder.imgPlay.setVisibility(View.VISIBLE);
								// On the first tap the shared song list in mpUtil is emptied, the
								// service gets songsArray and every song is cached in the Songs
								// table; later taps reuse that list.
								if (!isNewSongListSelected) {
									isNewSongListSelected = true;
									if(mpUtil.getSongs()!=null && mpUtil.getSongs().size()>0)
									{
										mpUtil.getSongs().clear();
									}
									musicSrv.setList(songsArray);
									insertSongsInDb(songsArray);

								}
								
								try {
									// The position indexes the list given to setList, which is
									// songsArray, built in step with the adapter rows.
									musicSrv.setSong(position);	
									
									
									// The tapped song matching the service's current track id
									// means a second tap, so the song is paused instead of
									// restarted.
									if (row.get("songId").equals(
										musicSrv.getSongIdOfCurrentTrack())) {
									musicSrv.pauseSong(true, true, "FEATURED",IN_TYPE);
									} else {
										musicSrv.playSong(true,
												"FEATURED", row.get("songId"),IN_TYPE);
									}
									musicSrv.setUpMusicNotification("FEATURED", row.get("songImage"));
								
									// Storing the position and refreshing makes the bind code show
									// the now-playing state on this row and the play icon on the
									// others.
									currentSongPosition = position;
									listAdapter.notifyDataSetChanged();
									task = new mUpdateTimeTask();
									animationOfPlayer();	
									// Counts a song play. When the reply has rows, the header play
									// count shows row 0's "total".
									musicDataProvider
									.incrementPlayDownloadCount(
											IN_ALBUM_ID,
											"song", row.get("songId"),
											new WebCallListener() {

												@Override
												public void onProgressUpdate(
														int progressCount) {

												}

												@Override
												public void onCallComplete(
														int responseCode,
														String errorMessage,
														ArrayList<HashMap<String, String>> results,
														Object source) {

													if (results != null
															&& results
																	.size() > 0) {
														txtPlayCount
																.setText(results
																		.get(0)
																		.get("total"));
													}
												}
											});
								} catch (Throwable e) {
									e.printStackTrace();
								}
								if (row.get("is_downloadable").equals("1")) {
								}
							}
						});
						// Tapping the title runs the same steps as tapping the row container.
						holder.txtSongName.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SoltadexApplicationConfiguration.currentAlbumType="FEATURED";
								SoltadexApplicationConfiguration.currentAlbumId= IN_ALBUM_ID;

								new SoltadexCaching(
										JomMusicFeaturedAlbumDetailActivity.this);
								ContentValues dataToInsert = new ContentValues();
								dataToInsert.put("title", row.get("songTitle"));
								dataToInsert.put("songId", row.get("songId"));
								dataToInsert.put("uri", row.get("song"));
								dataToInsert.put("albumId", IN_ALBUM_ID);
								dataToInsert.put("albumName", IN_ALBUM_NAME);
								holder.imgPause.setVisibility(View.GONE);
								holder.imgPlay.setVisibility(View.VISIBLE);
								if (!isNewSongListSelected) {
									isNewSongListSelected = true;
									if(mpUtil.getSongs()!=null && mpUtil.getSongs().size()>0)
									{
										mpUtil.getSongs().clear();
									}
									musicSrv.setList(songsArray);
									insertSongsInDb(songsArray);

								}
								
								try {
									musicSrv.setSong(position);	
									
									
									if (row.get("songId").equals(
										musicSrv.getSongIdOfCurrentTrack())) {
									musicSrv.pauseSong(true, true, "FEATURED",IN_TYPE);
									} else {
										musicSrv.playSong(true,
												"FEATURED", row.get("songId"),IN_TYPE);
									}
									musicSrv.setUpMusicNotification("FEATURED", row.get("songImage"));
								
									currentSongPosition = position;
									listAdapter.notifyDataSetChanged();
									task = new mUpdateTimeTask();
									animationOfPlayer();	
									musicDataProvider
									.incrementPlayDownloadCount(
											IN_ALBUM_ID,
											"song", row.get("songId"),
											new WebCallListener() {

												@Override
												public void onProgressUpdate(
														int progressCount) {

												}

												@Override
												public void onCallComplete(
														int responseCode,
														String errorMessage,
														ArrayList<HashMap<String, String>> results,
														Object source) {

													if (results != null
															&& results
																	.size() > 0) {
														txtPlayCount
																.setText(results
																		.get(0)
																		.get("total"));
													}
												}
											});
								} catch (Throwable e) {
									e.printStackTrace();
								}
								if (row.get("is_downloadable").equals("1")) {
								}
							}
						});

						// Same flow as a row tap, except that the progress task and animation
						// start only when the service's SongListener reports that the song has
						// started.
						holder.imgPause.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SoltadexApplicationConfiguration.currentAlbumType="FEATURED";
								SoltadexApplicationConfiguration.currentAlbumId= IN_ALBUM_ID;

								new SoltadexCaching(
										JomMusicFeaturedAlbumDetailActivity.this);
								ContentValues dataToInsert = new ContentValues();
								dataToInsert.put("title", row.get("songTitle"));
								dataToInsert.put("songId", row.get("songId"));
								dataToInsert.put("uri", row.get("song"));
								dataToInsert.put("albumId", IN_ALBUM_ID);
								dataToInsert.put("albumName", IN_ALBUM_NAME);
								holder.imgPause.setVisibility(View.GONE);
								holder.imgPlay.setVisibility(View.VISIBLE);
								if (!isNewSongListSelected) {
									isNewSongListSelected = true;
									if(mpUtil.getSongs()!=null && mpUtil.getSongs().size()>0)
									{
										mpUtil.getSongs().clear();
									}
									musicSrv.setList(songsArray);
									insertSongsInDb(songsArray);
								}
								
								
								try {
																	
									//Set the song Listener 
									musicSrv.setSongListener(new SongListener() {
										
										@Override
										public void songStarted(boolean isSongStarted) {
											if(isSongStarted){
												task = new mUpdateTimeTask();
												animationOfPlayer();	
											}
											
										}
									});
									
									musicSrv.setSong(position);
									
									
									if (row.get("songId").equals(
										musicSrv.getSongIdOfCurrentTrack())) {
									musicSrv.pauseSong(true, true, "FEATURED",IN_TYPE);
									} else {
										musicSrv.playSong(true,
												"FEATURED", row.get("songId"),IN_TYPE);
									}
									musicSrv.setUpMusicNotification("FEATURED", row.get("songImage"));
								
									currentSongPosition = position;
									listAdapter.notifyDataSetChanged();
									
									try {
										musicDataProvider
										.incrementPlayDownloadCount(
												IN_ALBUM_ID,
												"song", row.get("songId"),
												new WebCallListener() {

													@Override
													public void onProgressUpdate(
															int progressCount) {

													}

													@Override
													public void onCallComplete(
															int responseCode,
															String errorMessage,
															ArrayList<HashMap<String, String>> results,
															Object source) {

														if (results != null
																&& results
																		.size() > 0) {
															txtPlayCount
																	.setText(results
																			.get(0)
																			.get("total"));
														}
													}
												});
									} catch (Throwable e) {
										e.printStackTrace();
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								if (row.get("is_downloadable").equals("1")) {
								}
							}
						});

						// Shown only on the current track's row: it pauses the service, swaps back
						// to the pause icon, hides the now-playing label and stops the equalizer
						// animation.
						holder.imgPlay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.imgPlay.setVisibility(View.GONE);
								holder.imgPause.setVisibility(View.VISIBLE);
								holder.txtNowPlaying
										.setVisibility(View.GONE);
								musicSrv.pauseSong(true, false, "FEATURED",IN_TYPE);
								try {
									equalizerAnimation.stop();
									btnPauseCurrentTrack
											.setBackgroundResource(R.drawable.pause_small_btn);
								} catch (Throwable e) {
									e.printStackTrace();
								}

							}
						});

						// Sets the icons for the current or idle state, and scrolls the list to
						// the current track's row.
						if (row.get("songId").equals(
								musicSrv.getSongIdOfCurrentTrack())) {
							holder.imgPause.setVisibility(View.GONE);
							holder.imgPlay.setVisibility(View.VISIBLE);
							holder.txtNowPlaying.setVisibility(View.VISIBLE);
							listView.setSelection(position);
						} else {
							holder.imgPause.setVisibility(View.VISIBLE);
							holder.imgPlay.setVisibility(View.GONE);
							holder.txtNowPlaying.setVisibility(View.GONE);
						}

						// The purchase checks run after the now-playing check, so any buy, lease
						// or exclusive link hides the now-playing label even on the current
						// track's row.
						if (row.get("buyLink") != null
								&& row.get("buyLink").trim().length() > 0) {
							holder.txtBuy.setVisibility(View.VISIBLE);
							holder.txtNowPlaying.setVisibility(View.GONE);
						} else {
							holder.txtBuy.setVisibility(View.GONE);
						}

						if (row.get("buy_beat_lease_link") != null
								&& row.get("buy_beat_lease_link").trim()
										.length() > 0) {
							holder.txtLease.setVisibility(View.VISIBLE);
							holder.txtNowPlaying.setVisibility(View.GONE);
						} else {
							holder.txtLease.setVisibility(View.GONE);
						}

						if (row.get("buy_beat_exclusive_link") != null
								&& row.get("buy_beat_exclusive_link").trim()
										.length() > 0) {
							holder.txtExclusive.setVisibility(View.VISIBLE);
							holder.txtNowPlaying.setVisibility(View.GONE);
						} else {
							holder.txtExclusive.setVisibility(View.GONE);
						}

						// Even positions get the normal background and odd ones the alternate,
						// e.g. rows 0 and 2 normal and row 1 alternate.
						if (position % 2 == 0) {
							holder.rvMainLayout
									.setBackgroundResource(R.drawable.music_list_bg_normal);
						} else {
							holder.rvMainLayout
									.setBackgroundResource(R.drawable.music_list_bg_selected);
						}
						return v;
					}
				});

		return listAdapterWithHolder;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}


	private void registerNoisyAudioReceiver() {
	if(!mpUtil.isNoisyReceiverRegistered()) {
			mpUtil.setNoisyReceiverRegistered(true);
		}
	}
	
	/**
	 * Unregisters the noisy audio receiver.
	 */
	private void unregisterNoisyAudioReceiver() {
		if(mpUtil.isNoisyReceiverRegistered()) {
			mpUtil.setNoisyReceiverRegistered(false);
			
		}
		
	}
	
	/**
	 * Asks for short-lived music focus that allows other audio to play at lower volume; true only
	 * when the request is granted.
	 */
	@SuppressLint("InlinedApi")
	private boolean requestAudioFocus() {
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
	
	private void releaseAudioFocus() {
		audioManager.abandonAudioFocus(this);
	}
	
	private void unregisterHardwareVolumeKey() {
		// AudioManager.USE_DEFAULT_STREAM_TYPE hands the hardware volume keys back to the default
		// stream.
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
	}
	
	/**
	 * Makes the hardware volume keys adjust the music stream while this screen has focus.
	 */
	private void registerHardwareVolumeKey() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * The message is a string resource named "code" plus the response code, e.g. 404 looks up
	 * "code404". A code without such a resource gives identifier 0, and getString then throws
	 * Resources.NotFoundException.
	 */
	private void responseErrorMessageHandler(int responseCode,
			boolean isTwitterResponse) {
		SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_album_detail_heading), getString(
				getResources().getIdentifier(
						"code" + responseCode,
						"string", getPackageName())), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {
							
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
	 * genreId and artistId stay null until a spinner reports a selection. Results (the album
	 * rows of the reply) replace the song list and switch the list to the album adapter.
	 */
	public void searchCriteria() {
		musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText()
				.toString().trim(), new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {

			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage,
					ArrayList<HashMap<String, String>> results, Object source) {
				// The list is cleared before the response is checked, so a failed or empty search
				// still empties albumList.
				albumList.clear();
				try {
					if (responseCode == 200) {
						if (results != null && results.size() > 0) {
							try {
								prepareList(results);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							// A successful search swaps the song adapter for the album grid, which
							// shares albumList but uses a different row layout.
							listAdapter = getAlbumAdapter();
							listView.setAdapter(listAdapter);

						}

					} else {
						responseErrorMessageHandler(responseCode, false);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Create List Adapter Using Holder
	private SmartListAdapterWithHolder getAlbumAdapter() {
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(
				this, R.layout.jom_music_featured_items, albumList,
				new ItemView() {

					@Override
					public View setItemView(int position, View v,
							SmartListItem item) {
						return null;
					}

					@Override
					public View setItemView(int position, View v,
							SmartListItem item, ViewHolder holder) {
						holder.frmArtist = (FrameLayout) v
								.findViewById(R.id.frmArtist);
						holder.imgArtist = (ImageView) v
								.findViewById(R.id.imgArtist);
						int screenWidth = getDeviceWidth();
						holder.txtArtistName = (SoltadexTextView) v
								.findViewById(R.id.txtArtistName);
						final HashMap<String, String> row = (HashMap<String, String>) item
								.getValues().get(0);
						// Each image is half the screen width less 10 px, e.g. 1080 px gives 530
						// px.
						int setWidth = screenWidth / 2 - 10;
						holder.imgArtist.getLayoutParams().width = setWidth;
						try {
							Picasso.with(
									JomMusicFeaturedAlbumDetailActivity.this)
									.load(row.get("albumImage"))
									.into(holder.imgArtist);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						holder.txtArtistName.setText(row.get("albumName"));
						// Only while offline: albums missing from the offline list get the
						// overlay, and cached ones have it hidden.
						if (!SoltadexUtilities.isNetworkAvailable()) {
							if (!albumIdFromDb.contains(row.get("albumId"))) {
								holder.frmOffline.setVisibility(View.VISIBLE);
							} else {
								holder.frmOffline.setVisibility(View.GONE);
							}
						}

						holder.frmArtist.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Opens JomMusicAlbumDetailActivity, not this featured screen,
									// with the tile's id, name and image as extras.
									loadNew(
											JomMusicAlbumDetailActivity.class,
											JomMusicFeaturedAlbumDetailActivity.this,
											false, "IN_ALBUM_ID",
											row.get("albumId"), "IN_ALBUM_NAME",
											row.get("albumName"),
											"IN_ALBUM_IMAGE",
											row.get("albumImage"));
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
						return v;
					}
				});
		return listAdapterWithHolder;
	}
	/**
	 * Caches each song in the Songs table under its songId, tagged with this album's current id
	 * and name. The play handlers call it right after handing the same list to the service.
	 */
	public void insertSongsInDb(ArrayList<SongVO> songs)
	{
		SoltadexCaching ic = new SoltadexCaching(this);
		for (int i = 0; i < songs.size(); i++) {
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("songTitle", songs.get(i).getTitle());
			dataToInsert.put("songId", songs.get(i).getSongId());
			dataToInsert.put("is_downloadable", songs.get(i).getIsSongDownloadable());
			dataToInsert.put("song", songs.get(i).getUri());
			dataToInsert.put("album_id", IN_ALBUM_ID);
			dataToInsert.put("albumName", IN_ALBUM_NAME);
			ic.insertData("Songs", dataToInsert, songs.get(i).getSongId());
		}
	}
	/**
	 * Stores one row in MyPlaylist keyed by songId; the playlist add callback calls it only after
	 * a 200 reply.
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
	public void addToFavourite(ArrayList<SongVO> songs) {
		new SoltadexCaching(this);
		for (int i = 0; i < songs.size(); i++) {
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("songTitle", songs.get(i).getTitle());
			dataToInsert.put("songId", songs.get(i).getSongId());
			dataToInsert.put("song", songs.get(i).getTitle());
			dataToInsert.put("albumId", IN_ALBUM_ID);
			dataToInsert.put("albumName", IN_ALBUM_NAME);
			dataToInsert.put("albumImage", IN_ALBUM_IMAGE);
		}
	}
	/**
	 * Reacts to the service's TRACK_CHANGED broadcasts: it clears or moves the now-playing
	 * highlight and can remove the music pane.
	 */
	class TrackChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// IN_PAUSE "1" clears the highlight and the open popup and stops the equalizer
				// animation.
				if(intent.getStringExtra("IN_PAUSE")!=null && intent.getStringExtra("IN_PAUSE").equals("1"))
				{
					currentSongPosition=1000000;
					optionPositions=100000;
					listAdapter.notifyDataSetChanged();
					
					try {
						equalizerAnimation.stop();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				else {
					// For any other broadcast the highlight follows the service's position, and
					// the shared static player is sought back to 0.
					currentSongPosition = musicSrv.getSongPosition();
					listAdapter.notifyDataSetChanged();
					
					 MusicPlayerService.player.seekTo(0);
				}
				try {
					// REMOVE_PANE true removes the music pane view from the screen's root layout.
					if(intent.getBooleanExtra("REMOVE_PANE", false))
					{
						((LinearLayout) getScreenRootView()).removeView(setUpMusicPane());
					}
					
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
			

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver
			// that is not registered.
			unregisterReceiver(trackChange);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			// Pausing cancels the countdown. When the countdown is showing and the AlbumDetail
			// cache holds exactly one row, that table is dropped.
			if (cdt != null) {
				cdt.cancel();
				cdt = null;
				try {
					if(txtDropsIn.getVisibility() == View.VISIBLE)
					{
						ArrayList<HashMap<String, String>> results = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this).getDataFromCache("AlbumDetail", "select * from AlbumDetail");	
						if(results.size() == 1)
						{
							new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this).droapTable("AlbumDetail");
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
	 * Shows a live countdown to the album's publish time. The timer is built on the UI thread so
	 * its ticks can set the text.
	 */
	public void dropsInTimer(final String publishedUpDate) {

		runOnUiThread(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					// Parsing uses "yyyy-MM-dd HH:mm:ss". A value that fails to parse returns
					// before any timer starts, so txtDropsInDays keeps its layout text.
					date = dformat.parse(publishedUpDate);
				} catch (Throwable e) {
					e.printStackTrace();
					return;
				}
				// The length is the publish time minus now, ticking every 1000 ms; a date 90 s
				// ahead gives 90000 ms and about 90 ticks. A past date gives a length of zero or
				// less, and CountDownTimer then goes straight to onFinish with no tick.
				cdt = new CountDownTimer(date.getTime() - System.currentTimeMillis(), 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						txtDropsInDays
								.setText(convertMillisecondsToDate(
										millisUntilFinished,
										"yyyy-mm-dd hh:mm:ss"));

					}

					@Override
					public void onFinish() {

					}
				};
				cdt.start();
			}
		});

	}

	/**
	 * When the network returns, the whole screen is rebuilt and the album requested again. This
	 * runs initComponents again, which also steps the advertisement counter.
	 */
	@Override
	public void onConnectionChange(boolean isConnectionChange) {
		if (SoltadexUtilities.isNetworkAvailable()) {
			Log.v("ISNETWORKAVAILABEL","TRUE");
			initComponents();
			prepareViews();

		} else {
			Log.v("ISNETWORKAVAILABEL", "FALSE");
		}
	}

/**
 * Receives the audio-becoming-noisy broadcast, sent when output is about to move to the device
 * speaker.
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// mpUtil derives an idle level from the stream's maximum volume. Only a current
				// volume above it triggers the click on btnPlay.
				int idleVolumeLevel = mpUtil.getIdleVolumeLevel(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				if(currentVolume > idleVolumeLevel) {
					btnPlay.performClick();
				}
			}
			
		}
	}
}
