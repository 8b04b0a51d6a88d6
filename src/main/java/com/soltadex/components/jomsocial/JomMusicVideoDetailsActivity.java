/*
 * Shows the details of one video, identified by the "IN_VIDEO_ID" intent extra. initComponents
 * reads that id and binds the body views and the shared header, hiding search, reward and side
 * menu and showing the back arrow. prepareViews then requests the details through
 * JomMusicDataProvider, and the callback fills the text, thumbnail and rating and stores the link
 * fields. The play icon and thumbnail listeners read those fields to open JomYoutubePlayer or
 * SoltadexMediaPlayer. When the network is available, onConnectionChange reruns setup and the
 * request.
 */
package com.soltadex.components.jomsocial;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.apps.playmusaic.R;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.media.player.SoltadexMediaPlayer;
import com.soltadex.weservice.WebCallListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JomMusicVideoDetailsActivity extends JomMasterActivity {

	/**
	 * Set in initComponents and read by prepareViews, so initComponents must run first; it is null
	 * if the launching intent carried no such extra.
	 */
	private String IN_VIDEO_ID;

	private ImageView imgVideoThumb, imgPlay, imgShare;
	private SoltadexTextView txtVideoName, txtTotalReview, txtCreatedBy,
			txtCreatedDate, txtVideoViews, txtMusicHeading,
			txtVideoDescription;
	private RatingBar rbar;
	private ScrollView scrollLayout;
	/**
	 * videoType and videoLink stay null until a details response is parsed, which is what the two
	 * click listeners test before opening a player.
	 */
	private String videoType, videoLink, videoWebLink;
	String videothumb;
	private JomMusicDataProvider musicDataProvider;
	private ImageView imgBackArrow, imgMusicSearch, imgSideMenu;
	private FrameLayout rvlTopBar;
	public String videoShareLink;
	private SoltadexEditText edtSearch;
	private LinearLayout rewardBTN;
	private SeekBar proSeekBar;
	private SoltadexButton btnComments;

	@Override
	public int setLayoutId() {
		return R.layout.jom_music_video_details;
	}

	@Override
	public void initComponents() {

		// Show a full screen ad on every third screen opened
		if (JomMasterActivity.mScreenCount > 2) {

			JomMasterActivity.mScreenCount = 0;
		} else if (JomMasterActivity.mScreenCount == 2) {

			loadFullScreenAd();
			JomMasterActivity.mScreenCount = 0;
		} else if (JomMasterActivity.mScreenCount < 2) {

			JomMasterActivity.mScreenCount = JomMasterActivity.mScreenCount + 1;
		}

		txtVideoDescription = (SoltadexTextView) findViewById(R.id.txtVideoDescription);
		IN_VIDEO_ID = getIntent().getStringExtra("IN_VIDEO_ID");
		imgVideoThumb = (ImageView) findViewById(R.id.imgVideoThumb);
		musicDataProvider = new JomMusicDataProvider(this);
		// Top bar controls come from getHeaderView(), not from this activity's own layout, so they
		// are looked up there.
		rvlTopBar = (FrameLayout) getHeaderView().findViewById(R.id.rvlTopBar);
		rvlTopBar.setVisibility(View.VISIBLE);
		edtSearch = (SoltadexEditText) getHeaderView().findViewById(
				R.id.edtSearch);
		txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(
				R.id.txtMusicHeading);
		imgMusicSearch = (ImageView) getHeaderView().findViewById(
				R.id.imgMusicSearch);
		imgMusicSearch.setVisibility(View.GONE);
		txtMusicHeading.setText(getString(R.string.jom_music_video_detail));
		txtVideoName = (SoltadexTextView) findViewById(R.id.txtVideoName);
		rbar = (RatingBar) findViewById(R.id.rbar);
		txtTotalReview = (SoltadexTextView) findViewById(R.id.txtTotalReview);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
		txtCreatedBy = (SoltadexTextView) findViewById(R.id.txtCreatedBy);
		txtCreatedDate = (SoltadexTextView) findViewById(R.id.txtCreatedDate);
		txtVideoViews = (SoltadexTextView) findViewById(R.id.txtVideoViews);
		rewardBTN = (LinearLayout) getHeaderView().findViewById(R.id.rewardBTN);
		rewardBTN.setVisibility(View.GONE);
		imgBackArrow = (ImageView) getHeaderView()
				.findViewById(R.id.imgBackArrow);
		imgSideMenu = (ImageView) getHeaderView().findViewById(R.id.imgSideMenu);
		imgBackArrow.setVisibility(View.VISIBLE);
		imgSideMenu.setVisibility(View.GONE);
	}

	@Override
	public void prepareViews() {

		
		getVideoDetails(IN_VIDEO_ID);

	}

	@Override
	public void setActionListeners() {
		imgBackArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen, letting a shared-element return transition run if one was
				// set up.
				supportFinishAfterTransition();
			}
		});
		imgPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent lVideoIntent;
				// This branch picks the player from videoType. The thumbnail listener below picks
				// it from the link text instead. Both fields are set only after the details
				// response has been parsed; until then a tap does nothing.
				if (videoType == null) {
					return;
				}
				if (videoType.contains("youtube")) {
					lVideoIntent = new Intent(
							JomMusicVideoDetailsActivity.this,
							JomYoutubePlayer.class);
					// Both players get the same videoLink, but under different extra keys, so each
					// key must match what its player reads.
					lVideoIntent.putExtra("YOUTUBE_VIDEO_URL", videoLink);

				} else {
					lVideoIntent = new Intent(
							JomMusicVideoDetailsActivity.this,
							SoltadexMediaPlayer.class);
					lVideoIntent.putExtra("VIDEO_URL", videoLink);
				}
				startActivity(lVideoIntent);
			}
		});
		imgVideoThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent lVideoIntent;
				if (videoLink == null) {
					return;
				}
				if (videoLink.contains("youtube")) {
					lVideoIntent = new Intent(
							JomMusicVideoDetailsActivity.this,
							JomYoutubePlayer.class);
					lVideoIntent.putExtra("YOUTUBE_VIDEO_URL", videoLink);

				} else {
					lVideoIntent = new Intent(
							JomMusicVideoDetailsActivity.this,
							SoltadexMediaPlayer.class);
					lVideoIntent.putExtra("VIDEO_URL", videoLink);
				}
				startActivity(lVideoIntent);
			}
		});

	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	public void getVideoDetails(String videoID) {

		// The returned SeekBar is kept so that onProgressUpdate can push the request's progress
		// into the loading dialog.
		proSeekBar = SoltadexUtilities
				.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		musicDataProvider.getVideoDetails(videoID, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				proSeekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String message,
					ArrayList<HashMap<String, String>> data, Object extraData) {
				// A null or empty result leaves every view as it was, so the screen keeps its
				// layout defaults.
				if (null != data) {
					try {
						if (data.size() > 0) {
							// The first result map carries the JSON array as text under "albums";
							// only its first element is shown.
							JSONArray videos = new JSONArray(data.get(0)
									.get("albums"));
							JSONObject video = videos.getJSONObject(0);
							// getString throws JSONException when a key is absent, and the outer
							// catch then stops the fill partway. For example, if "videoLink" were
							// missing, the description and thumbnail would already be shown, but
							// videoLink and videoType would stay null and taps would do nothing.
							videoShareLink = video.getString("share_link");
							txtVideoDescription.setText(video.getString(
									"videoDescription"));
							// The description area is shown only when the text is non-blank after
							// trimming, so a value of "   " hides it.
							if (txtVideoDescription != null
									&& txtVideoDescription.getText()
											.toString().trim().length() > 0) {
								scrollLayout.setVisibility(View.VISIBLE);
							} else {
								scrollLayout.setVisibility(View.GONE);
							}
							// Picasso loads the thumbnail asynchronously into imgVideoThumb, so
							// the image may appear after the text fields.
							videothumb = video.getString("videoImage");
							Picasso.with(JomMusicVideoDetailsActivity.this)
									.load(videothumb).into(imgVideoThumb);
							videoLink = video.getString("videoLink");
							videoType = video.getString("videoType");
							txtVideoName.setText(video.getString("videoName"));
							try {
								// The stars show "videoRating", so "4.5" fills four and a half.
								// A non-numeric value is caught here, so the stars stay
								// unchanged and the remaining fields still fill.
								rbar.setRating(Float.valueOf(video.getString(
										"videoRating")));
							} catch (Throwable e) {
								e.printStackTrace();
							}

							txtTotalReview.setText(video.getString("videoRatingCount"));
							// A leading space is added to the creator, date and view values, and
							// the view count also gets a trailing space.
							txtCreatedBy.setText(" "
									+ video.getString("created_by"));
							txtCreatedDate.setText(" "
									+ video.getString("created_date"));
							txtVideoViews.setText(" "
									+ video.getString("videoViews")
									+ " ");

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void onConnectionChange(boolean isConnectionChange) {
		// The boolean argument is not consulted; only the current availability check decides.
		// Rerunning initComponents also advances the shared ad counter and creates a new data
		// provider before the details are fetched again.
		if (SoltadexUtilities.isNetworkAvailable()) {
			Log.v("ISNETWORKAVAILABEL", "TRUE");
			initComponents();
			prepareViews();
		} else {
			Log.v("ISNETWORKAVAILABEL", "FALSE");
		}
	}

}
