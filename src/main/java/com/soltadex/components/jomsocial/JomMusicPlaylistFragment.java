/*
 * Shows the signed-in user's music playlist as a list of song rows and handles each row's actions.
 * getMyPlaylist asks JomMusicDataProvider for the "playlist" list and hands the rows to
 * prepareSongList. That method fills three lists that are kept aligned by index: songList for the
 * adapter, songIdList for de-duplication, and songsArray of SongVO for the song detail screen.
 * getSongAdapter binds each row with a popup menu, a download action paid for with reward coins,
 * removal from the playlist, and a play state taken from the shared MusicPlayerService. The
 * playlist is requested when the fragment attaches and again whenever it becomes visible.
 */
package com.soltadex.components.jomsocial;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.apps.playmusaic.JomEarnRewardActivity;
import com.apps.playmusaic.MediaPlayerUtil;
import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.R;
import com.apps.playmusaic.SongVO;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.ItemView;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartFragment;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, the provider and the aligned song lists shared by the loading callbacks and the
 * row click handlers.
 */
public class JomMusicPlaylistFragment extends SmartFragment {

	private ListView listView;
	private JomMusicDataProvider musicDataProvider;
	private SmartListAdapterWithHolder gridAdapter;
	private ArrayList<SmartListItem> songList;
	private String genreId, artistId;
	/**
	 * Song ids in the same order as songList and songsArray; prepareSongList uses it to skip rows
	 * whose songId is already listed.
	 */
	public ArrayList<String> songIdList;
	SoltadexTextView tvNODATA;
	private MediaPlayerUtil mpUtil;
	private MusicPlayerService musicSrv;
	/***
	 * variable for checking that new song list is selected
	 */
	private boolean isNewSongListSelected;
	/**
	 * optionPositions is the adapter position whose popup menu is open; IN_COINS is the reward
	 * coin balance, re-read from stored user data on each download click.
	 */
	private int optionPositions,IN_COINS;
	private int currentIdOfSong;
	private SmartListAdapterWithHolder listAdapter;
	/**
	 * Sent as the album id when a download is counted, when a song is removed from the playlist,
	 * and on rows written by insertSongsInDb.
	 */
	private String IN_ALBUM_ID;
	/**
	 * Returned by the loading dialog helper and reassigned on every request; the progress
	 * callbacks write to whichever dialog was created last.
	 */
	private SeekBar proSeekBar;
	/**
	 * Toggled between visible and gone by showSearchView.
	 */
	View incLayout;
	/**
	 * When true, every song row shows the download-finished icon, whether or not the file exists.
	 */
	private boolean isDownloaded;
	ArrayAdapter<String> spinnerArrayAdapterArtist;
	private ArrayList<String> artistIdInSpiner = new ArrayList<String>();
	private boolean isVisible = false;

	private JSONObject userObj;


	/**
	 * resources for Favorite
	 */
	private int[] img_array = new int[] { R.drawable.music_favourite_normal,
			R.drawable.music_favourite, R.drawable.music_favourite_icon,
			R.drawable.music_favourite_icon_unselected };

	/**
	 * Album ids read from the OfflineSongs cache table in prepareViews; getArtistAdapter checks
	 * row song ids against it when offline.
	 */
	private  ArrayList<String> albumIdFromDb;
	/**
	 * Coins subtracted from IN_COINS after a download has been counted on the server.
	 */
	private int COINS_TO_REMOVE=1;
	/**
	 * SongVO copies of the listed songs, passed whole to JomSongDetailActivity together with the
	 * tapped row's position.
	 */
	ArrayList<SongVO> songsArray=new ArrayList();
	/**
	 * Set only through the constructors and written to the log; the no-argument path stores
	 * "swipe".
	 */
	private final String IN_SWIPE;

	/**
	 * The system recreates the fragment (rotation, process restore) with this constructor.
	 */
	public JomMusicPlaylistFragment() {
		this("swipe");
	}

	/**
	 * Stores the swipe tag; the fragment's views and lists are created later, in initComponents.
	 */
	public JomMusicPlaylistFragment(String swipe) {
		this.IN_SWIPE = swipe;
		Log.d("@@@COPS","In Constructor--"+IN_SWIPE);
	}

	@Override
	public int setLayoutId() {
		return R.layout.frag_jom_music_playlist;
	}

	@Override
	public View setLayoutView() {
		return null;
	}

	/**
	 * Finds the list and empty-state views, creates the data provider and fresh empty lists, and
	 * takes the player service from the static field on SmartActivity.
	 */
	@Override
	public void initComponents(View view) {
		Log.d("@@@CORE", "initComponents");

		tvNODATA = (SoltadexTextView) view.findViewById(R.id.tvNODATA);
		listView = (ListView) view.findViewById(R.id.listView);
		musicDataProvider = new JomMusicDataProvider(getActivity());
		songIdList = new ArrayList<String>();
		songList = new ArrayList<SmartListItem>();
		songsArray = new ArrayList<SongVO>();
		musicSrv=SmartActivity.musicSrv;

	}

	@Override
	public void prepareViews(View view) {
		Log.d("@@@CORE", "prepareViews");
		// Loads the album ids saved for offline use so the grid adapter can tell cached items from
		// uncached ones without the network.
		albumIdFromDb = new SoltadexCaching(getActivity()).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
	}

	@Override
	public void setActionListeners(View view) {



	}
	/**
	 * Each time the fragment becomes visible and its view exists, views are looked up again and
	 * all three lists are replaced with new empty ones before reloading. Because of that, the
	 * empty-keyword call below appends into empty lists and ends up showing only the fresh result.
	 * The toolbar is switched to mode 5 first.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		Log.d("###BETA","PlaylistFrag-5");
		if (isVisible && getView() != null) {
			Log.d("###BETA","PlaylistFrag-IN IF");
			tvNODATA = (SoltadexTextView) getView().findViewById(R.id.tvNODATA);
			listView = (ListView) getView().findViewById(R.id.listView);
			musicDataProvider = new JomMusicDataProvider(getActivity());
			songIdList = new ArrayList<String>();
			songList = new ArrayList<SmartListItem>();
			songsArray = new ArrayList<SongVO>();
			musicSrv=SmartActivity.musicSrv;
			((MusicHomeActivity) getActivity()).updateToolbar(5);
			getMyPlaylist(true,"");


		}
	}


	/**
	 * Starts a playlist request as soon as the fragment is attached, using the given context to
	 * build the provider. getMyPlaylist runs again from setUserVisibleHint when the page is shown.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.d("###BETI","PlaylistFrag-5");
		musicSrv=SmartActivity.musicSrv;
		musicDataProvider = new JomMusicDataProvider(context);
		((MusicHomeActivity) getActivity()).updateToolbar(5);
		getMyPlaylist(true,"");
	}

	/**
	 * Method for prepare songs
	 * @param data
	 * @param clearData
	 */
	private void prepareSongList(ArrayList<HashMap<String, String>> data,
			boolean clearData) {

		// With clearData set, all three aligned lists are emptied together, so indexes stay
		// matched for the rows added next.
		if (clearData) {
			songList.clear();
			songIdList.clear();
			songsArray.clear();
		}

		// A null or empty result adds nothing, so the current contents stay as they are.
		if (data != null && data.size() > 0) {
			for (HashMap<String, String> hmData : data) {
				try {
					SmartListItem item = new SmartListItem();
					item.setItemLayout(R.layout.jom_music_album_detail_list);

					ArrayList<Object> values = new ArrayList<Object>();
					// Rows are de-duplicated by songId. For example, ids 7, 9, 7 produce two
					// items, and the second 7 is dropped from all three lists.
					if (!songIdList.contains(hmData.get("songId"))) {
						songIdList.add(hmData.get("songId"));
						values.add(hmData);
						item.setValues(values);
						songList.add(item);


						SongVO song=new SongVO();
						song.setTitle( hmData.get("songTitle"));
						song.setUri(hmData.get("song"));
						song.setSongId(hmData.get("songId"));
						song.setIsSongDownloadable(hmData.get("is_downloadable"));
						song.setAlbumId(hmData.get("album_id"));
						song.setSongImage(hmData.get("songImage"));
						song.setAlbumName(hmData.get("albumName"));
						songsArray.add(song);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Method for getting playlist songs
	 * @param isProgressShow
	 * @param keyword
	 */
	public void  getMyPlaylist(final boolean isProgressShow,final String keyword)
	{
		// The dialog is only created when progress is requested, and onProgressUpdate checks the
		// same flag before touching proSeekBar.
		if (isProgressShow) {
			proSeekBar = SoltadexUtilities
					.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		}
		// The "playlist" type selects playlist entries from the same provider call that also
		// serves favourites.
		musicDataProvider.getPlaylistFavorites(getActivity(),keyword,"playlist",new WebCallListener() {
			@Override
			public void onProgressUpdate(int progressCount) {
				if (isProgressShow) {
					proSeekBar.setProgress(progressCount);
				}
			}

			@Override
			public void onCallComplete(int responseCode, String message,
									   ArrayList<HashMap<String, String>> data, Object extra) {

				try {
					// A 200 response reveals the list even when data is empty; in that case the
					// previous adapter and rows stay in place.
					if (responseCode == 200) {
						listView.setVisibility(View.VISIBLE);
						tvNODATA.setVisibility(View.GONE);
						if (data != null && data.size() > 0) {
							try {
								// A non-empty keyword replaces the list with the search result. An
								// empty keyword appends, and songIdList drops ids already shown.
								if (keyword.length() > 0) {
									prepareSongList(data, true);
								} else {
									prepareSongList(data, false);
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}

							 // A new adapter over songList is built after every load, and row
							 // handlers call notifyDataSetChanged on this listAdapter.
							 listAdapter =getSongAdapter();
							listView.setAdapter(listAdapter);
						}
					} else{
						// Any response code other than 200 hides the list and shows the no-data
						// text instead.
						listView.setVisibility(View.GONE);
						tvNODATA.setVisibility(View.VISIBLE);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Method for setting artist adapter
	 *
	 * @return
	 */
	private SmartListAdapterWithHolder getArtistAdapter() {
		// Builds a grid-style adapter over songList that shows the song image and title in tiles
		// half the screen width minus 10 pixels; for example, a 1080-pixel screen gives 530.
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(
				getActivity(), R.layout.jom_music_featured_items, songList,
				new ItemView() {

					@Override
					public View setItemView(int position, View v, final SmartListItem item,
											ViewHolder holder) {

						holder.frmArtist = (FrameLayout) v
								.findViewById(R.id.frmArtist);

						holder.imgArtist = (ImageView) v
								.findViewById(R.id.imgArtist);

						holder.txtArtistName = (SoltadexTextView) v
								.findViewById(R.id.txtArtistName);

						holder.frmOffline = (FrameLayout) v
								.findViewById(R.id.frmOffline);

						final HashMap<String, String> row = (HashMap<String, String>) item
								.getValues().get(0);

						int width = getDeviceWidth() / 2 - 10;

						holder.imgArtist.getLayoutParams().width = width;

						try {
							Picasso.with(getActivity())
									.load(row.get("songImage"))
									.into(holder.imgArtist);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						holder.txtArtistName.setText(row.get("songTitle"));

						// Only without a network: if the songId is not among the offline album
						// ids, the AlbumDetail cache is queried by albumId. Cached rows hide the
						// offline overlay; no rows or a query error show it at tile width. When
						// online, the overlay visibility is left unchanged.
						if (!SoltadexUtilities.isNetworkAvailable()) {
							if (!albumIdFromDb.contains(row.get("songId"))) {
								try {
									// quotes are doubled so the id stays inside the SQL literal
									ArrayList<HashMap<String, String>> data=new SoltadexCaching(getActivity()).getDataFromCache("AlbumDetail","select * from AlbumDetail where albumId='"+String.valueOf(row.get("albumId")).replace("'", "''")+"'");

									if(data!=null && data.size()>0) {
										holder.frmOffline.setVisibility(View.GONE);
									} else{
										holder.frmOffline.setVisibility(View.VISIBLE);
										holder.frmOffline.getLayoutParams().width = width;
									}
								}catch (Throwable e){
									holder.frmOffline.setVisibility(View.VISIBLE);
									holder.frmOffline.getLayoutParams().width = width;
									e.printStackTrace();
								}
							} else
								holder.frmOffline.setVisibility(View.GONE);
						}
						holder.frmArtist
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});

						return v;
					}

					@Override
					public View setItemView(int position, View v,
											SmartListItem item) {
						return null;
					}
				});
		return listAdapterWithHolder;
	}

	/**
	 * Method for error message handling
	 * @param responseCode
	 * @param finishActivityOnConnectionProblem
	 */
	private void responseErrorMessageHandler(int responseCode,
											 boolean finishActivityOnConnectionProblem) {
		// The message is the string resource named "code" plus the response code, looked up at
		// runtime; for example, 204 reads the resource "code204". The dialog's OK action does
		// nothing beyond closing the dialog.
		SoltadexUtilities
				.getCustomOkDialog(
						getString(R.string.jom_music_my_playlist),
						getString(getResources().getIdentifier("code"
								+ responseCode, "string",
								getActivity().getPackageName())),
						getString(R.string.ok),
						R.layout.soltadex_ok_dialog,
						new CustomAlertNeutral() {
							@Override
							public void NeutralMethod() {

							}
						});
	}




	/**
	 * Runs the provider's search with the stored genre and artist ids and an empty third argument,
	 * replacing the list with the result.
	 */
	public void searchCriteria() {
		try {
			proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		} catch (Throwable e) {
			e.printStackTrace();
		}

		musicDataProvider.submitSearch(genreId,
				artistId, "",
				new WebCallListener() {
					@Override
					public void onProgressUpdate(int progressCount) {
						proSeekBar.setProgress(progressCount);
					}

					@Override
					public void onCallComplete(int responseCode,
											   String message,
											   ArrayList<HashMap<String, String>> data,
											   Object extra) {
						// songList is cleared before the response code is checked, and
						// prepareSongList then clears all three lists on either branch.
						songList.clear();

						try {
							if (responseCode == 200) {
								if (data != null && data.size() > 0) {
									try {
										prepareSongList(data, true);
									} catch (Throwable e) {
										e.printStackTrace();
									}

									listAdapter = getSongAdapter();
									listView.setAdapter(listAdapter);
								}
							} else {
								// On failure an error dialog is shown, and an empty adapter is set
								// so the old rows disappear.
								responseErrorMessageHandler(responseCode, false);

								songList.clear();

								prepareSongList(null, true);
								gridAdapter = getSongAdapter();
								listView.setAdapter(gridAdapter);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Method for setting album adapter
	 *
	 * @return
	 */
	private SmartListAdapterWithHolder getAlbumAdapter() {

		// Grid adapter showing album image and name; tapping a tile opens
		// JomMusicFeaturedAlbumDetailActivity with the album id, name and image as extras.
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(
				getActivity(), R.layout.jom_music_featured_items, songList,
				new ItemView() {

					@Override
					public View setItemView(int position, View v,
											SmartListItem item, ViewHolder holder) {

						holder.frmArtist = (FrameLayout) v
								.findViewById(R.id.frmArtist);

						holder.imgArtist = (ImageView) v
								.findViewById(R.id.imgArtist);

						holder.txtArtistName = (SoltadexTextView) v
								.findViewById(R.id.txtArtistName);

						final HashMap<String, String> row = (HashMap<String, String>) item
								.getValues().get(0);

						int width = getDeviceWidth() / 2 - 10;

						holder.imgArtist.getLayoutParams().width = width;

						try {
							Picasso.with(getActivity())
									.load(row.get("albumImage"))
									.into(holder.imgArtist);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						holder.txtArtistName.setText(row.get("albumName"));
						holder.frmArtist
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											startActivity(new Intent(
													getActivity(),
													JomMusicFeaturedAlbumDetailActivity.class)
													.putExtra("IN_ALBUM_ID",
															row.get("albumId"))
													.putExtra("IN_ALBUM_NAME",
															row.get("albumName"))
													.putExtra(
															"IN_ALBUM_IMAGE",
															row.get("albumImage")));
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}
								});

						return v;
					}

					@Override
					public View setItemView(int position, View v,
											SmartListItem item) {
						return null;
					}
				});

		return listAdapterWithHolder;
	}

	/**
	 * Searches the "featured" type by keyword and shows matches through the grid adapter.
	 */
	public void searchAccordingToType(String keyword) {
		try {
			proSeekBar = SoltadexUtilities
					.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

			getSearchResultAccordingToType(
					"featured", keyword, "",
					new WebCallListener() {

						@Override
						public void onProgressUpdate(int progressCount) {

						}

						@Override
						public void onCallComplete(int responseCode,
												   String message,
												   ArrayList<HashMap<String, String>> data,
												   Object extra) {

							// Completion fills the progress to 100 whatever the outcome; empty
							// results show the message for code 204.
							proSeekBar.setProgress(100);

							if (data != null && data.size() > 0) {
								songIdList.clear();
								prepareSongList(data, true);
								gridAdapter = getArtistAdapter();
								listView.setAdapter(gridAdapter);
							} else
								responseErrorMessageHandler(204, false);

						}
					});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Method for show search view
	 * @param view
	 */
	public void showSearchView(View view) {

		// Flips incLayout between visible and gone on each call.
		if (incLayout.getVisibility() == View.VISIBLE)
			incLayout.setVisibility(View.GONE);
		else
			incLayout.setVisibility(View.VISIBLE);

	}

	/***
	 * Method for setting song adapter
	 *
	 * @return
	 */
	private SmartListAdapterWithHolder getSongAdapter() {

		// Row adapter for playlist songs. Each bind wires the row's buttons to closures that
		// capture the row's position and data map, so those positions must match the aligned
		// lists.
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(
				getActivity(), R.layout.jom_music_album_detail_list,
				songList, new ItemView() {

			@Override
			public View setItemView(final int position, View v,
									SmartListItem item, final ViewHolder holder) {

				holder.rvMainLayout = (RelativeLayout) v.findViewById(R.id.rvMainLayout);

				holder.txtSongName = (SoltadexTextView) v
						.findViewById(R.id.txtSongName);

				holder.imgdownloadfinish = (ImageView) v
						.findViewById(R.id.imgdownloadfinish);

				holder.imgPause = (ImageView) v.findViewById(R.id.imgPause);
				 holder.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
				holder.imgMoreOptions = (ImageView) v
						.findViewById(R.id.imgMoreOptions);

				holder.imgAddToPlaylist = (SoltadexTextView) v
						.findViewById(R.id.imgAddToPlaylist);

				holder.imgDownload = (SoltadexTextView) v
						.findViewById(R.id.imgDownload);

				holder.txtNowPlaying = (SoltadexTextView) v
						.findViewById(R.id.txtNowPlaying);

				holder.lnrSong = (LinearLayout) v.findViewById(R.id.lnrSong);
				holder.lnrPopUpSongs = (LinearLayout) v
						.findViewById(R.id.lnrPopUpSongs);

				holder.imgComment= (ImageView) v.findViewById(R.id.imgComment);
				holder.lnrPopUpSongs.setVisibility(View.GONE);

                                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
				  // The local file path is external storage plus the folder, the songId and the
				  // file name guessed from the song URL. For example, id "42" with a URL ending
				  // "track.mp3" gives ".../42track.mp3". This must stay the same as the name
				  // passed to startDownloadingSongs below, or the exists checks will miss
				  // downloaded files.
				  String  songPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/PlayMusaic/"
						+ row.get("songId")
						+ URLUtil.guessFileName(
						row.get("song"), null, null);
				final File myFile = new File(songPath);
                                
                                
                                
                                // Using "1".equals keeps a missing is_downloadable value from
                                // throwing; any value other than "1" hides the download button.
                                if("1".equals(row.get("is_downloadable"))){
                                    holder.imgDownload.setVisibility(View.VISIBLE);
                                }else{
                                    holder.imgDownload.setVisibility(View.GONE);
                                }
				
				// Every row here is already in the playlist, so this button is always labelled and
				// used as remove-from-playlist.
				holder.imgAddToPlaylist.setVisibility(View.VISIBLE);
				holder.imgAddToPlaylist.setText(R.string.remove_from_playlist);

                
				if (myFile.exists()) {
					holder.imgdownloadfinish.setVisibility(View.VISIBLE);
				} else {
					holder.imgdownloadfinish.setVisibility(View.GONE);
				}
				if (isDownloaded) {
					holder.imgdownloadfinish.setVisibility(View.VISIBLE);
				}

				// Only the row at optionPositions shows its popup; all others are closed on every
				// bind.
				if (position == optionPositions) {
					holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
				} else
					holder.lnrPopUpSongs.setVisibility(View.GONE);

						holder.imgMoreOptions
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										// Tapping the open row's menu toggles its popup. Tapping
										// another row moves optionPositions there and rebinds the
										// list, which closes the previous popup.
										if (optionPositions == position) {
											if (holder.lnrPopUpSongs.getVisibility() == View.VISIBLE) {
												holder.lnrPopUpSongs.setVisibility(View.GONE);
												// out-of-range position so no row keeps its popup open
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

						holder.imgDownload
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										// Nothing happens unless the write-storage permission
										// check passes.
										if (CheckPermissionForWriteStorage()) {

											try {
												// If the stored user JSON cannot be parsed, IN_COINS
												// keeps its previous value.
												userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA",
														""));
												IN_COINS = Integer.parseInt(userObj.getString("rewardCoin"));
											} catch (JSONException e) {
												e.printStackTrace();
											}

											// A balance below 1 opens the reward dialog instead of
											// downloading.
											if (IN_COINS < 1) {
												showRewardDialog();
											} else {
												holder.lnrPopUpSongs
														.setVisibility(View.GONE);

												if (myFile.exists()) {
													showErrorPrompt("You have already downloaded this song ");
												} else {

													Toast.makeText(
															getActivity(),
															getString(R.string.jom_music_starting_download),
															Toast.LENGTH_SHORT)
															.show();
													SoltadexCaching ic = new SoltadexCaching(
															getActivity());
													ContentValues dataToInsert = new ContentValues();
													dataToInsert.put("title",
															row.get("songTitle"));
													dataToInsert.put("songId",
															row.get("songId"));
													dataToInsert.put("uri",
															row.get("song"));
													String fileName = URLUtil.guessFileName(
															row.get("song"), null, null);
													// The saved file name is songId plus the guessed
													// name, matching the path checked through myFile.
													startDownloadingSongs(
															row.get("song"),
															row.get("songId") + fileName,
															row.get("songId"), "");
													// After the download is counted, one coin is removed
													// whatever response code comes back. For example, a
													// balance of 5 is saved as 4.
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
																				String message,
																				ArrayList<HashMap<String, String>> data,
																				Object extra) {
																			IN_COINS = IN_COINS
																					- COINS_TO_REMOVE;
																			saveRewardCoins(IN_COINS);
																		}
																	});

												}

											}
										}

									}
								});

						holder.imgAddToPlaylist
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										holder.lnrPopUpSongs.setVisibility(View.GONE);

										// Removal is requested from the server first, and local
										// lists change only after a 200 response.
										new JomMusicDataProvider(getActivity()).removeFromFavoutitePlayList(IN_ALBUM_ID, "playlist", row.get("songId"), new WebCallListener() {
											@Override
											public void onProgressUpdate(int progressCount) {

											}

											@Override
											public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extra) {
												if (responseCode != 200)
													return;

												// The same index is removed from all three lists to
												// keep them aligned. songIdList.remove takes an int
												// here, so it removes by index and not by value.
												songList.remove(position);
												songIdList.remove(position);
												songsArray.remove(position);
												musicDataProvider.deleteSongFromPlaylist(row.get("songId"));

												Toast.makeText(getActivity(),
														getString(R.string.jom_music_song_removed_from_playlist),
														Toast.LENGTH_SHORT).show();
												// Rebinding after removal gives later rows new
												// positions in their click handlers.
												listAdapter.notifyDataSetChanged();
											}
										});
									}
								});


				holder.txtSongName.setText(row.get("songTitle"));
				holder.txtSongName.setSelected(true);


				// Opens the song detail screen in playlist mode "P" with this row's position, its
				// data map and the full songsArray; the position indexes into songsArray because
				// the lists are aligned.
				holder.lnrSong.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {


						Bundle args = new Bundle();
						args.putSerializable("IN_SONGS", songsArray);
						startActivity(new Intent(getActivity(),
								JomSongDetailActivity.class).putExtra("IN_TYPE","P").putExtra("IN_POS",position).putExtra("IN_ROW",row).putExtra("IN_BUNDLE",args));

					}
				});

				holder.txtSongName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle args = new Bundle();
						args.putSerializable("IN_SONGS", songsArray);
						startActivity(new Intent(getActivity(),
								JomSongDetailActivity.class).putExtra("IN_TYPE","P").putExtra("IN_POS",position).putExtra("IN_ROW",row).putExtra("IN_BUNDLE",args));

					}
				});




				holder.imgPause.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle args = new Bundle();
						args.putSerializable("IN_SONGS", songsArray);
						startActivity(new Intent(getActivity(),
								JomSongDetailActivity.class).putExtra("IN_TYPE","P").putExtra("IN_POS",position).putExtra("IN_ROW",row).putExtra("IN_BUNDLE",args));

					}
				});

				// imgPlay is shown only on the current track; tapping it pauses through the shared
				// service and swaps to the pause icon.
				holder.imgPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						holder.imgPlay.setVisibility(View.GONE);
						 holder.imgPause.setVisibility(View.VISIBLE);
						holder.txtNowPlaying.setVisibility(View.GONE);
						musicSrv.pauseSong(true, false,"ALBUM","P");

			}
		});

				// The row whose songId matches the service's current track shows the play icon and
				// the now-playing label.
				if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack()) ) {
					holder.imgPause.setVisibility(View.GONE);
					holder.imgPlay.setVisibility(View.VISIBLE);
					holder.txtNowPlaying.setVisibility(View.VISIBLE);
				} else {
					holder.imgPause.setVisibility(View.VISIBLE);
					holder.imgPlay.setVisibility(View.GONE);
					holder.txtNowPlaying.setVisibility(View.GONE);
				}

				// Even positions get white and odd positions the other white shade, so
				// neighbouring rows alternate.
				if (position % 2 == 0)
					holder.rvMainLayout.setBackgroundResource(R.color.white);


				else
					holder.rvMainLayout.setBackgroundResource(R.color.icms_white);

				return v;
			}

			@Override
			public View setItemView(int position, View v,
									SmartListItem item) {
				return null;
			}
		});

		return listAdapterWithHolder;
	}
        /**
         * Offered when the coin balance is too low. "Earn later" closes the dialog, while "earn
         * now" opens JomEarnRewardActivity and leaves the dialog open.
         */
        @Override
	public void showRewardDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reward_coins_dialog);

		SoltadexButton btnEarnLater = (SoltadexButton) dialog
				.findViewById(R.id.btnEarnLater);
		SoltadexButton btnEarnNow = (SoltadexButton) dialog
				.findViewById(R.id.btnEarnNow);

		btnEarnLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnEarnNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						JomEarnRewardActivity.class));
			}
		});
		dialog.show();
	}

	/**
	 * Writes each song to the "Songs" cache table under IN_ALBUM_ID, passing the songId as the row
	 * key argument.
	 */
	public void  insertSongsInDb(ArrayList<SongVO> songs)
	{
		SoltadexCaching ic = new SoltadexCaching(getActivity());

		for(int i=0 ; i<songs.size(); i++)

		{
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("songTitle", songs.get(i).getTitle());
			dataToInsert.put("songId", songs.get(i).getSongId());
			dataToInsert.put("song", songs.get(i).getUri());
			dataToInsert.put("album_id", IN_ALBUM_ID);
			ic.insertData("Songs", dataToInsert, songs.get(i).getSongId());

		}
	}
}
