/*
 * Shows a grid of music videos for one genre, picked from a row of radio-button tabs built from
 * the configured video category list each time the page becomes visible. A tab tap, or the first
 * build, resets paging and calls getAllVideos, which asks JomMusicDataProvider for the genre in
 * IN_CAT. The rows pass through prepareGrid into videoList, skipping repeated videoIds, and a new
 * adapter is bound to the grid. Two search paths refill the same videoList and videoIdList:
 * searchCriteria shows album cells, and searchAccordingToType shows video cells. initComponents
 * must run before the tabs are built, because the visibility hint uses rgGenre, the grid and the
 * provider that it creates.
 */
package com.soltadex.components.jomsocial;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.apps.playmusaic.R;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexRadioButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.ItemView;
import com.smart.framework.SmartFragment;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class JomMusicVideoFragment extends SmartFragment {

	SoltadexTextView tvNODATA;
	private GridView grid;
	private FrameLayout rvlTopBar;
	JomMusicDataProvider musicDataProvider;
	/**
	 * Backing list for every adapter built here. Each adapter holds this same list, so clearing or
	 * refilling it changes what the bound grid shows.
	 */
	private ArrayList<SmartListItem> videoList;
	private SoltadexEditText edtSearch;
	private SmartListAdapterWithHolder gridAdapter;
	private ImageView imgMusicSearch;
	private SeekBar proSeekBar;
	/**
	 * Genre id sent by searchCriteria; it is set when a tab is first selected during the tab
	 * build.
	 */
	private String genreId;
	private String artistId;
	private SoltadexTextView txtSearch;
	
	private RadioGroup rgGenre;
	/**
	 * Genre of the tab shown now. A tap on the same tab compares equal to it and does not reload.
	 */
	private String selectedGenre;

	private SoltadexEditText edtKeyword;
	private Spinner spnGenre;
	private Spinner spnArtist;
	private SoltadexTextView txtMusicHeading;
	/**
	 * videoIds already in videoList, used by prepareGrid to keep one cell per id; it is emptied or
	 * replaced whenever videoList is rebuilt from scratch.
	 */
	public ArrayList<String> videoIdList;
	/**
	 * Genre id the video request actually uses. It also decides which tab is selected when the
	 * tabs are rebuilt, so a return to the page restores the last genre.
	 */
	private String IN_CAT;
	/**
	 * Grid position scrolled to after a load; it is set to 0 in initComponents, so each load shows
	 * the top of the grid.
	 */
	int positionOfVideo ;
	ArrayAdapter<String> spinnerArrayAdapterArtist;

	int flag = 0;
	@Override
	public View setLayoutView() {
		return null;
	}

	@Override
	public int setLayoutId() {
		return R.layout.jom_music_video;
	}
	/**
	 * Last visibility hint, kept so onViewCreated can replay it once the view exists.
	 */
	private boolean isVisible = false;
	
	View incLayout;
	SoltadexRadioButton radioButton = null;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisible = isVisibleToUser;
		Log.d("###BETA", "VideoFrag-1");
	// Tabs are built and the picked genre loaded only when the page is visible and its view exists,
	// since rgGenre and the grid come from initComponents.
	if(isVisible && getView()!=null ){
		Log.d("@@@POKA", "KOPA");
		((MusicHomeActivity)getActivity()).updateToolbar(1);
		
		int i=0;
		// Clears the old tabs first, since this runs on every visible hint and would otherwise add
		// a second set.
		rgGenre.removeAllViews();
		if( SoltadexApplicationConfiguration.getVideoCategoryList() != null && SoltadexApplicationConfiguration.getVideoCategoryList().size() > 0 ){
			for (HashMap<String, String> data : SoltadexApplicationConfiguration.getVideoCategoryList()) {
				
				RadioGroup.LayoutParams paramsR = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT, 1);
				paramsR.setMargins(convertSizeToDeviceDependent(10), convertSizeToDeviceDependent(0),
						convertSizeToDeviceDependent(1), convertSizeToDeviceDependent(0));
		
				
				radioButton = new SoltadexRadioButton(getActivity());
				radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.jom_music_radio_selector_background));
				radioButton.setButtonDrawable(new StateListDrawable());
				radioButton.setPadding(convertSizeToDeviceDependent(5), convertSizeToDeviceDependent(5), convertSizeToDeviceDependent(5), convertSizeToDeviceDependent(5));
				if (SoltadexUtilities.isTablet(getActivity())) {
					radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, convertSizeToDeviceDependent(16));
				} else {
					radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, convertSizeToDeviceDependent(7));
				}
				
				radioButton.setButtonDrawable(null);
				radioButton.setText(" "+data.get("name")+" ");
		
				radioButton.setTag(data.get("id"));
				// Each button's id is its index in the category list, so check(v.getId()) in the
				// click handler selects the tapped button.
				radioButton.setId(i);
				
				// the genre picked before (IN_CAT) is selected and loaded again, at first the first one
				if (IN_CAT == null ? i == 0 : IN_CAT.equals(data.get("id"))) {
					
					genreId = data.get("id");
					radioButton.performClick();
				
					videoIdList = new ArrayList<String>();
					// Paging is reset before the request so the first page of the new genre is
					// fetched rather than the next page of the old one.
					musicDataProvider.restorePagingSettings();
					selectedGenre = genreId;
					IN_CAT =genreId;
					getAllVideos(true,IN_CAT, "");
				}
				
				// Added only after the selection check, so the initial load starts while the
				// button is still outside the group.
				rgGenre.addView(radioButton,paramsR);
				
				
				radioButton.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						
						
						// Counts tab taps between advertisements: below 2 it increments; at 2 it
						// shows an advertisement and resets to 0; above 2 it resets to 0. Starting
						// from 0, the first two taps raise it to 1 and 2, and the third tap shows
						// the ad.
						if (JomMasterActivity.mScreenCount > 2) {
							JomMasterActivity.mScreenCount = 0;
						} else if (JomMasterActivity.mScreenCount == 2) {
							setOnLoadAdvertisement();
							JomMasterActivity.mScreenCount = 0;
						} else if (JomMasterActivity.mScreenCount < 2) {
							JomMasterActivity.mScreenCount++;
						}
						((RadioGroup) v.getParent()).clearCheck();
						((RadioGroup) v.getParent()).check(v.getId());
		
		
		
						// The tag holds the category id set when the button was built; it is
						// compared with selectedGenre, so only a change of genre clears the grid
						// and refetches.
						String id = v.getTag().toString();
						if (!selectedGenre.equals(id)) {
		
							if (videoList!=null && videoList.size()>0) {
								videoList.clear();
							}
							selectedGenre = id;
							IN_CAT = id;
							videoIdList = new ArrayList<String>();
							// As in the initial load, ids and paging are reset before the new
							// genre is requested.
							musicDataProvider.restorePagingSettings();
						
							getAllVideos(true, id, "");
		
						}
					}
				});
				++i;
			
			}
			
			
		}
	
		
	}
	 
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A page the pager shows before its view is made again (a tap on its tab from further
		// away) builds its tabs and loads now, as the hint above found no view.
		if (isVisible) {
			setUserVisibleHint(true);
		}
	}

	@Override
	public void initComponents(View currentView) {
		/**** FIND WIDGET ****/
		tvNODATA = (SoltadexTextView) currentView.findViewById(R.id.tvNODATA);

		// The scroll target is reset on every view creation.
		positionOfVideo= 0 ;
		

		grid = (GridView) currentView.findViewById(R.id.grid);
		grid.setTextFilterEnabled(true);
	
		videoIdList = new ArrayList<String>();
		musicDataProvider = new JomMusicDataProvider(getActivity());
		videoList = new ArrayList<SmartListItem>();
		// Placeholder genre before any tab is chosen. A real category id is expected to differ
		// from it, so the first tab tap after the build runs the comparison in the click handler
		// normally.
		selectedGenre = "100000";
		rgGenre = (RadioGroup) currentView.findViewById(R.id.rgGenre);
		edtKeyword = (SoltadexEditText) currentView.findViewById(R.id.edtKeyword);

	}

	@Override
	public void prepareViews(View currentView) {
		
	}

	@Override
	public void setActionListeners(View currentView) {
	
	}

	/**
	 * Prepare grid.
	 * 
	 * @param data
	 *            the data
	 */
	private void prepareGrid(
			ArrayList<HashMap<String, String>> data,
			boolean clearData) {
		// With clearData both lists are emptied together, so the id check below starts fresh;
		// without it the rows are appended to what is shown.
		if (clearData) {
			videoList.clear();
			videoIdList.clear();
		}
		if (data != null && data.size() > 0) {
			for (HashMap<String, String> hmData : data) {
				try {
					SmartListItem item = new SmartListItem();
					item.setItemLayout(R.layout.jom_music_video_items);

					ArrayList<Object> obj = new ArrayList<Object>();
					// Rows whose videoId is already listed are dropped. For example, rows with ids
					// A, B, A give two cells, A and B. A row with no videoId counts as a null id,
					// so only the first such row is kept.
					if (!videoIdList.contains(hmData.get("videoId"))) {
						videoIdList.add(hmData.get("videoId"));
						obj.add(hmData);
						item.setValues(obj);
						videoList.add(item);
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The request is keyed by the IN_CAT field rather than the id argument, so callers set IN_CAT
	 * before calling, as both call sites do.
	 */
	public void getAllVideos(final boolean isProgressShow, String id, final String keyword){
		
		// Without the loading dialog, proSeekBar is not reassigned here, and the progress callback
		// does not touch it for such calls.
		if (isProgressShow) {
			proSeekBar = SoltadexUtilities
					.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		}
		musicDataProvider.getAllVideos(IN_CAT, keyword, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				if (isProgressShow) {
					proSeekBar.setProgress(progressCount);
				}

			}

			@Override
			public void onCallComplete(
					int responseCode,
					String errorMessage,
					final ArrayList<HashMap<String, String>> data,
					Object extraData) {

				if (responseCode == 200) {
					tvNODATA.setVisibility(View.GONE);
					grid.setVisibility(View.VISIBLE);
					// A 200 response with no rows leaves videoList as it was and binds a new
					// adapter over it.
					if (data != null && data.size() > 0) {
						try {
							// Rows are turned into a JSONArray and parsed back through
							// SoltadexCaching, so the grid gets parsed row maps rather than the raw
							// response rows.
							JSONArray jsonArray = new JSONArray(data);
							if (keyword.length()>0) {
								prepareGrid(
										new SoltadexCaching(getActivity()).parseData(jsonArray), true);
							} else {
								prepareGrid(
										new SoltadexCaching(getActivity()).parseData(jsonArray), true);
							}

						} catch (Throwable e) {
							e.printStackTrace();
						}
						// A new adapter is built on every successful response, so the grid always
						// reflects the current videoList.
						gridAdapter = getVideoAdapter();
						grid.setAdapter(gridAdapter);
						grid.setSelection(positionOfVideo);
					} else {

						gridAdapter = getVideoAdapter();
						grid.setAdapter(gridAdapter);
						gridAdapter.notifyDataSetChanged();

					}
				} else {
					tvNODATA.setVisibility(View.VISIBLE);
					grid.setVisibility(View.GONE);
					videoList.clear();
					prepareGrid(null, true);
					gridAdapter = getAlbumAdapter();
					grid.setAdapter(gridAdapter);

				}
			}
		});
	
	}
	/**
	 * Get Video Adapter.
	 * 
	 * @return the video adapter
	 */
	private SmartListAdapterWithHolder getVideoAdapter() {
		// Each cell reads its row map from the first value of its SmartListItem, which prepareGrid
		// stores. Only the four-argument setItemView fills a cell.
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(
				getActivity(), R.layout.jom_music_video_items, videoList,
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
						holder.txtArtistName = (SoltadexTextView) v
								.findViewById(R.id.txtArtistName);

						final HashMap<String, String> row = (HashMap<String, String>) item
								.getValues().get(0);

						// Image width is half the device width less 10. On a 1080-pixel-wide
						// device that is 540 - 10 = 530.
						holder.imgArtist.getLayoutParams().width = (getDeviceWidth() / 2) - 10;

					
						try {
						Picasso.with(getActivity()).load(row.get("videoImage")).into(holder.imgArtist);
						
						} catch (
								Throwable e) {
							e.printStackTrace();
						} 
						holder.txtArtistName.setText(row.get("videoName"));

						// Tapping a cell opens the video details screen with that row's videoId as
						// IN_VIDEO_ID.
						holder.frmArtist
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											startActivity(new Intent(
													getActivity(),
													JomMusicVideoDetailsActivity.class)
													.putExtra("IN_VIDEO_ID", row.get("videoId")));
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
	 * responseErrorMessageHandler.
	 * 
	 * @param responseCode
	 *            the response code
	 * @param finishActivityOnConnectionProblem
	 *            the finish activity on connection problem
	 */
	private void responseErrorMessageHandler(int responseCode,
			boolean finishActivityOnConnectionProblem) {

		SoltadexUtilities.getCustomOkDialog(
				getString(R.string.jom_music_artist_heading),
				getString(getResources().getIdentifier(
						"code" + responseCode, "string",
						getActivity().getPackageName())),
				getString(R.string.ok), R.layout.soltadex_ok_dialog,
				new CustomAlertNeutral() {
					@Override
					public void NeutralMethod() {
					}
				});

	}

	/**
	 * Search by genre, artist and keyword; the results replace the grid and are shown with the
	 * album cell layout.
	 */
	public void searchCriteria() {
	
		try {
			proSeekBar = SoltadexUtilities
					.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Sends the genre, artist and trimmed keyword. The results are the album rows the
		// provider hands over.
		musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText()
				.toString().trim(), new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				// Progress goes to the dialog created above. If creating it failed, proSeekBar
				// holds whatever was assigned before.
				proSeekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(
					int responseCode,
					String errorMessage,
					ArrayList<HashMap<String, String>> data,
					Object extraData) {
				// Cleared before the response code is checked, so any completed search empties the
				// current results.
				videoList.clear();
				if (responseCode == 200) {
					if (data != null && data.size() > 0) {
						// videoIdList is replaced rather than cleared, and with videoList already
						// empty, appending with clearData false still starts from an empty grid.
						videoIdList = new ArrayList<String>();
						try {
							prepareGrid(data, false);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						// A 200 response with no rows rebinds nothing, so the grid keeps its old
						// adapter over the now-empty list.
						gridAdapter = getAlbumAdapter();
						grid.setAdapter(gridAdapter);
						grid.setSelection(positionOfVideo);
					}

				} else {
					responseErrorMessageHandler(responseCode, false);
					videoList.clear();
					prepareGrid(null, true);
					
					gridAdapter = getAlbumAdapter();
					grid.setAdapter(gridAdapter);
				}
			}
		});
	}

	/*********** ALBUM ************/
	private SmartListAdapterWithHolder getAlbumAdapter() {
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(
				getActivity(), R.layout.jom_music_featured_items, videoList,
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
						holder.txtArtistName = (SoltadexTextView) v
								.findViewById(R.id.txtArtistName);

						final HashMap<String, String> row = (HashMap<String, String>) item
								.getValues().get(0);

						// Same sizing as the video cells: half the device width less 10 pixels.
						holder.imgArtist.getLayoutParams().width = (getDeviceWidth() / 2) - 10;

					
						try {
						Picasso.with(getActivity()).load(row.get("albumImage")).into(holder.imgArtist);
						
						} catch (
								Throwable e) {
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
													JomMusicAlbumDetailActivity.class)
													.putExtra("IN_ALBUM_ID", row.get("albumId"))
													.putExtra("IN_ALBUM_NAME",row.get("albumName"))
													.
												putExtra("IN_ALBUM_IMAGE", row.get("albumImage")));
										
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
	 * Searches videos by keyword within selectedGenre through getSearchResultAccordingToType. The
	 * result replaces the grid with video cells.
	 */
	public void searchAccordingToType(String keyword) {
		try {
			proSeekBar = SoltadexUtilities
					.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
			getSearchResultAccordingToType("video", keyword, selectedGenre, new WebCallListener() {

				@Override
				public void onCallComplete(
						int responseCode,
						String errorMessage,
						ArrayList<HashMap<String, String>> data,
						Object extraData) {
					// Completion fills the loading bar to 100 whether or not rows came back.
					proSeekBar.setProgress(100);
					// Only the data is checked here, not responseCode. Any non-empty list is
					// shown, and an empty one brings up the dialog for code 204.
					if (data != null && data.size() > 0) {
						videoIdList.clear();
						prepareGrid(data, true);
						gridAdapter = getVideoAdapter();
						grid.setAdapter(gridAdapter);
					} else {
						// no search results
						responseErrorMessageHandler(204, false);
					}
				}

				@Override
				public void onProgressUpdate(int progressCount) {
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void showSearchView(View v) {
	}
}
