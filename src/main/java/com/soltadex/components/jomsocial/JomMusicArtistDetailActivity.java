/*
 * Shows one artist's page: the artist's name, image and review text, plus that artist's albums.
 * The artist id, name and image come from the launching intent, or from shared preferences when
 * the intent has no id. getArtistDetails then fetches the artist from the data provider, and its
 * callback fills a grid of albums, deduplicated by id. When the response is empty or fails, it
 * builds a horizontal strip from cached AlbumDetail rows instead. initComponents must run before
 * prepareViews, because prepareViews relies on views and artist fields that initComponents sets,
 * and prepareViews must run before any response arrives, because it loads the cached id lists the
 * callback reads.
 */
package com.soltadex.components.jomsocial;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.apps.playmusaic.R;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.ItemView;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Artist detail screen built on JomMasterActivity, which supplies the header view, the screen
 * counter, loadNew and the other helpers called here.
 */
public class JomMusicArtistDetailActivity extends JomMasterActivity 
{
	private GridView rvArtistsAlbums;
	private ImageView imgArtist,imgMusicSearch,imgBackArrow,imgSideMenu;
	private SoltadexTextView tvArtistNameAbout,txtMusicHeading;
	private ProgressBar pbr;
	private SeekBar proSeekBar;
	private	RelativeLayout mainHeaderLayout;
	private	FrameLayout rvlTopBar;
	private LinearLayout lnrArtistAlbums;
	int[] image_array={R.drawable.not_available_offline};
	/**
	 * Grid items for the adapter; each holds a single JSONObject for one album, kept in step with
	 * albumIdList for deduplication.
	 */
	ArrayList<SmartListItem> albumList=new ArrayList<SmartListItem>();
	private SmartListAdapterWithHolder gridAdapter;
	private ArrayList<String> albumIdList = new ArrayList<String>();
	private JomMusicDataProvider musicDataProvider;
	/**
	 * IN_REVIEW stays null until a successful artist response sets it, which is why the "About"
	 * click checks it.
	 */
	private String IN_ARTIST_ID,IN_ARTIST_IMAGE,IN_ARTIST_NAME,IN_REVIEW;
	/**
	 * Both cached id lists are null until prepareViews loads them; the response callback and
	 * addAlbumView read them afterwards.
	 */
	private ArrayList<String> albumIdFromDb;
	private ArrayList<String> artistIdFromDb;
	
	private LinearLayout rewardBTN;
	private Context context;
	
	@Override
	public int setLayoutId()
	{
		return R.layout.jom_music_artist_detail_new;
	}

	@Override
	public void initComponents()
	{
		//Load full screen ad banner
		if(mScreenCount > 2)
		{
			mScreenCount = 0;
		}
		else if(mScreenCount == 2)
		{
			loadFullScreenAd();
			mScreenCount = 0;
		}
		else if(mScreenCount < 2)
			mScreenCount++;
		// Kept as a field so the anonymous callbacks can pass it to SoltadexCaching.
		context=this;
		musicDataProvider = new JomMusicDataProvider(this);
		
		rvArtistsAlbums=(GridView)findViewById(R.id.rvArtistsAlbums);
		lnrArtistAlbums=(LinearLayout)findViewById(R.id.lnrArtistAlbums);
		imgArtist=(ImageView)findViewById(R.id.imgArtist);
		tvArtistNameAbout=(SoltadexTextView)findViewById(R.id.tvArtistNameAbout);
		
		// These views are looked up in the inherited header view, not in this screen's content
		// layout.
		mainHeaderLayout=(RelativeLayout)getHeaderView().findViewById(R.id.mainHeaderLayout);
		rvlTopBar=(FrameLayout)getHeaderView().findViewById(R.id.rvlTopBar);
		rvlTopBar.setVisibility(View.VISIBLE);
		
		rewardBTN=(LinearLayout)getHeaderView().findViewById(R.id.rewardBTN);
		rewardBTN.setVisibility(View.GONE);
		
		txtMusicHeading=(SoltadexTextView)getHeaderView().findViewById(R.id.txtMusicHeading);
		
		imgBackArrow= (ImageView)getHeaderView().findViewById(R.id.imgBackArrow);
		imgSideMenu=(ImageView)getHeaderView().findViewById(R.id.imgSideMenu);
		imgBackArrow.setVisibility(View.VISIBLE);
		imgSideMenu.setVisibility(View.GONE);

		imgMusicSearch=(ImageView)getHeaderView().findViewById(R.id.imgMusicSearch);
		imgMusicSearch.setVisibility(View.INVISIBLE);
		
		// Must follow the txtMusicHeading lookup above, since getIntentData writes the artist name
		// into it.
		getIntentData();
		
		imgBackArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the screen, running any shared-element return transition.
				supportFinishAfterTransition();
			}
		});
		
		
	}


	/**
	 * Intent extras win only when IN_ARTIST_ID is present; then name and image also come from the
	 * intent even if those extras are absent. Otherwise all three come from shared preferences,
	 * each defaulting to "" when the key is missing.
	 */
	public void getIntentData()
	{
		if(getIntent().getStringExtra("IN_ARTIST_ID")!=null){
			IN_ARTIST_ID=getIntent().getStringExtra("IN_ARTIST_ID");
			IN_ARTIST_NAME=getIntent().getStringExtra("IN_ARTIST_NAME");		
			IN_ARTIST_IMAGE=getIntent().getStringExtra("IN_ARTIST_IMAGE");		
			Log.v("IN","TOP");
		}else{
			
			IN_ARTIST_ID=getSmartApplication().readSharedPreferences().getString("SP_ARTIST_ID", "");
			IN_ARTIST_IMAGE=getSmartApplication().readSharedPreferences().getString("SP_ARTIST_IMAGE", "");
			IN_ARTIST_NAME=getSmartApplication().readSharedPreferences().getString("SP_ARTIST_NAME", "");
			Log.v("IN","BOTTOM");
		}

		txtMusicHeading.setText(IN_ARTIST_NAME);
	}
	
	@Override
	public void prepareViews()
	{
		// The image and name shown here come from the intent or preferences, and the server
		// response may replace them later.
		Picasso.with(this).load(IN_ARTIST_IMAGE).into(imgArtist);
		Log.v("IN_ARTIST_NAME",IN_ARTIST_NAME);
		tvArtistNameAbout.setText("About "+IN_ARTIST_NAME);
	
		
		
		// Both cache lists are loaded before the fetch starts, because its callback and
		// addAlbumView test membership in them.
		albumIdFromDb=new SoltadexCaching(this).getDataFromCacheForOfflineAlbum("OfflineSongs","Select album_id from OfflineSongs");
		artistIdFromDb=new SoltadexCaching(this).getDataFromCacheForOfflineArtist("ArtistDetail","Select artistId from ArtistDetail");
		// Passing true opens the loading dialog, whose progress the callback updates.
		getArtistDetails(true);
	}
	

	@Override
	public void setActionListeners()
	{
		tvArtistNameAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The review comes with the artist response; until then a tap does nothing.
				if (IN_REVIEW != null)
					showArtistReviewDialog(IN_ARTIST_NAME, IN_REVIEW);
			}
		});
	}
	
	/*
	 * MUSIC ARTIST REVIEW POPUP
	 */
	public void showArtistReviewDialog(String artistName, String artistDesc) {
		// Builds a title-less dialog each time it is called; the description is parsed as HTML,
		// and tapping the back text only dismisses it.
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.soltadex_artist_review_dialog);
		SoltadexTextView tvArtistName = (SoltadexTextView) dialog
				.findViewById(R.id.tvArtistName);
		SoltadexTextView tvArtistDesc = (SoltadexTextView) dialog
				.findViewById(R.id.tvArtistDesc);
		SoltadexTextView tvBack = (SoltadexTextView) dialog
				.findViewById(R.id.tvBack);
		tvArtistName.setText(artistName);
		tvArtistDesc.setText(Html.fromHtml(artistDesc));
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * When isProgressShow is false no loading dialog is created, so onProgressUpdate checks the
	 * same flag before touching proSeekBar.
	 */
	private void getArtistDetails(final boolean isProgressShow) 
	{
		if(isProgressShow)
			proSeekBar=SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		
		musicDataProvider.getArtistDetail(this, IN_ARTIST_ID, new WebCallListener() 
		{
			
			@Override
			public void onProgressUpdate(int progressCount) 
			{
				if(isProgressShow)
					proSeekBar.setProgress(progressCount);
			}
			
			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) 
			{
				// Three outcomes: a 200 with rows fills the grid, a 200 with no rows falls back to
				// the cache, and any other code shows an error dialog and then tries the same
				// cache fallback.
				if(responseCode == 200)
				{
					if(data != null && data.size() > 0)
					{
						JSONObject jsonObject;
						try {
							// Only the first row is used. Its "artists" value is a JSON string
							// holding the review, name and image, and a parse failure here is
							// caught apart so the albums below still load.
							jsonObject = new JSONObject(data.get(0).get("artists"));
							IN_REVIEW = jsonObject.get("artistReview").toString();
							tvArtistNameAbout.setText("About "+jsonObject.get("artistName").toString());
							Picasso.with(JomMusicArtistDetailActivity.this).load(jsonObject.get("artistImage").toString()).into(imgArtist);
						} catch (Throwable e) 
						{
							e.printStackTrace();
						}
						try 
						{
							// clearData is true, so the grid is rebuilt from this response alone,
							// and a fresh adapter over albumList is set each time.
							prepareGrid(new JSONArray(data.get(0).get("albums")), true);
							gridAdapter = getAlbumAdapter();
							rvArtistsAlbums.setAdapter(gridAdapter);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else 
					{
						// The cache is used only when this artist's id appears in the cached
						// ArtistDetail ids; otherwise an empty response leaves the album views
						// untouched.
						if(artistIdFromDb.contains(IN_ARTIST_ID))
						{
							// The artist id is quoted with sqlEscapeString before it is joined
							// into the query text.
							ArrayList<HashMap<String, String>> cachedAlbums = new SoltadexCaching(context).getDataFromCache("AlbumDetail", "Select albumName,albumId,albumImage from AlbumDetail where artistId = "+DatabaseUtils.sqlEscapeString(IN_ARTIST_ID));
							JSONArray albumArray = new JSONArray();
							// Each cached row becomes a JSONObject with the same three keys as a
							// server album, so addAlbumView can read both alike.
							for (HashMap<String, String> row : cachedAlbums) 
							{
								JSONObject jsonObject = new JSONObject();
								try 
								{
									jsonObject.put("albumName", row.get("albumName"));
									jsonObject.put("albumImage", row.get("albumImage"));
									jsonObject.put("albumId", row.get("albumId"));
									albumArray.put(jsonObject);
								} catch (Throwable e) 
								{
									e.printStackTrace();
								}
							}
							// Cached albums go into the horizontal strip, not into the grid.
							addAlbumView(albumArray);
						}	
					}
				}
				else 
				{
					// The error dialog is shown before the cache fallback, so cached albums may
					// appear behind it.
					responseErrorMessageHandler(responseCode, false);
					
					try 
					{
						if(artistIdFromDb.contains(IN_ARTIST_ID))
						{
							ArrayList<HashMap<String, String>> cachedAlbums = new SoltadexCaching(context).getDataFromCache("AlbumDetail", "Select albumName,albumId,albumImage from AlbumDetail where artistId = "+DatabaseUtils.sqlEscapeString(IN_ARTIST_ID));
							JSONArray albumArray = new JSONArray();
							for (HashMap<String, String> row : cachedAlbums) 
							{
								JSONObject jsonObject = new JSONObject();
								try 
								{
									jsonObject.put("albumName", row.get("albumName"));
									jsonObject.put("albumImage", row.get("albumImage"));
									jsonObject.put("albumId", row.get("albumId"));
									albumArray.put(jsonObject);
								} catch (Throwable e) 
								{
									e.printStackTrace();
								}
							}
							addAlbumView(albumArray);
						}	
					} catch (Throwable e)
					{
						e.printStackTrace();
					}
				}	
			}
		});
	}
	

	/**
	 * Items are deduplicated by albumId, through albumIdList. When
	 * clearData is true, both lists restart empty. Otherwise ids from earlier calls still block
	 * repeats. An entry without albumId is skipped.
	 */
	private void prepareGrid(JSONArray data,boolean clearData) 
	{

		if(clearData)
		{
			albumList.clear();
			albumIdList.clear();
		}
		// For example, ids "a", "b", "a" across the array yield two items; the third entry fails
		// the contains check and is dropped.
		for (int i = 0; i < data.length(); i++)
		{
			final JSONObject jsonObject;
			try 
			{
				jsonObject = data.getJSONObject(i);
				// The item is built for every entry but added to albumList only when its id is
				// new.
				SmartListItem item = new SmartListItem();
				item.setItemLayout(R.layout.jom_music_featured_items);
				ArrayList<Object> obj = new ArrayList<Object>();
				if (!albumIdList.contains(jsonObject.getString("albumId"))) 
				{
					albumIdList.add(jsonObject.getString("albumId"));
					obj.add(jsonObject);
					item.setValues(obj);
					albumList.add(item);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} 
		}
	}
	private SmartListAdapterWithHolder getAlbumAdapter() 
	{
		// The adapter reads albumList directly, so prepareGrid must fill the list before the
		// adapter is set.
		SmartListAdapterWithHolder listAdapterWithHolder = new
				SmartListAdapterWithHolder(
						JomMusicArtistDetailActivity.this,
						R.layout.jom_music_featured_items, albumList, 
						new ItemView() 
						{
					@Override
					public View setItemView(int position, View v,final SmartListItem item,ViewHolder holder)
					{
						holder.frmArtist = (FrameLayout)v.findViewById(R.id.frmArtist);
						holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
						holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
						holder.frmOffline=(FrameLayout)v.findViewById(R.id.frmOffline);
						
						
						// The row is the JSONObject that prepareGrid stored as the item's only
						// value.
						final JSONObject row = (JSONObject) item.getValues().get(0);
						// Sets each image's width in pixels to half the device width minus 10; on
						// a 720-pixel-wide device that is 350.
						holder.imgArtist.getLayoutParams().width=getDeviceWidth()/2-10;

						try {
							Picasso.with(JomMusicArtistDetailActivity.this).load(row.getString("albumImage")).into(holder.imgArtist);
							holder.txtArtistName.setText(row.getString("albumName"));
						} catch (Throwable e)
						{
							e.printStackTrace();
						}

						holder.frmArtist.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {
								
								try 
								{
									// Opens album detail with the album's id, name and image as
									// extras; a missing key throws and is only logged.
									loadNew(JomMusicAlbumDetailActivity.class, JomMusicArtistDetailActivity.this, false, "IN_ALBUM_ID",row.get("albumId"),"IN_ALBUM_NAME",row.get("albumName"),"IN_ALBUM_IMAGE",row.get("albumImage"));
								} catch (Throwable e) 
								{
									e.printStackTrace();
								}
							}
						});
						
						return v;
					}
					@Override
					public View setItemView(int position, View v,SmartListItem item) 
					{
						return null;
					}
				});
		return listAdapterWithHolder;
	}
	

	/**
	 * Builds one 80-unit tile per album, with the image and name overlay plus a "not available
	 * offline" label. The image, the label and the click all follow the same offline rule. Albums
	 * listed in OfflineSongs count as available. Otherwise, an album counts as available only if
	 * AlbumDetail has rows for its id. The tiles replace those of an earlier call in the strip
	 * above the grid.
	 */
	public void addAlbumView(JSONArray jsonArray)
	{
		// Clearing first stops a later call from adding tiles next to the ones from an earlier
		// call.
		lnrArtistAlbums.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) 
		{
			try 
			{
				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				RelativeLayout albumTile = new RelativeLayout(this);
				
				// Tile height is 80 units scaled by convertSizeToDeviceDependent; the right margin
				// below separates tiles by 3 of those units.
				RelativeLayout.LayoutParams tileParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						convertSizeToDeviceDependent(80));
				
				tileParams.setMargins(convertSizeToDeviceDependent(0),
						convertSizeToDeviceDependent(0),
						convertSizeToDeviceDependent(3),
						convertSizeToDeviceDependent(0));

				ImageView imgAlbum = new ImageView(this);
				imgAlbum.setLayoutParams(new ViewGroup.LayoutParams(convertSizeToDeviceDependent(80),
						convertSizeToDeviceDependent(80)));
				imgAlbum.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// Only the image placeholder depends on the offline-song list here; AlbumDetail is
				// consulted only for the label and the click.
				if(!SoltadexUtilities.isNetworkAvailable())
				{				
					if (albumIdFromDb.contains(jsonObject.getString("albumId"))) 
					{
						Picasso.with(this).load(jsonObject.getString("albumImage")).into(imgAlbum);
					}
					else 
					{
						Picasso.with(this).load(jsonObject.getString("albumImage")).placeholder(getResources().getDrawable(R.drawable.not_available_offline)).into(imgAlbum);
					}
				}
				else 
				{
					Picasso.with(this).load(jsonObject.getString("albumImage")).into(imgAlbum);
				}
				albumTile.addView(imgAlbum);
				SoltadexTextView txtAlbum=new  SoltadexTextView(this);
				SoltadexTextView txtAlbumNotAvailableOffline = new SoltadexTextView(this);
				txtAlbum.setText(jsonObject.getString("albumName"));
				txtAlbumNotAvailableOffline.setText(getString(R.string.jom_not_available_offline));
				
				txtAlbum.setBackgroundResource(R.color.white);
				txtAlbum.setBackgroundResource(R.color.black);
				
				RelativeLayout.LayoutParams albumNameParams=new RelativeLayout.LayoutParams(convertSizeToDeviceDependent(80),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The name sits at the bottom of the 80-unit image as an overlay, while the
				// offline label below is centred vertically over it.
				albumNameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				albumNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				txtAlbum.setLayoutParams(albumNameParams);

				
				RelativeLayout.LayoutParams offlineLabelParams=new RelativeLayout.LayoutParams(convertSizeToDeviceDependent(80),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				offlineLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				offlineLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				
				txtAlbumNotAvailableOffline.setLayoutParams(offlineLabelParams);
			
				
				
				txtAlbum.setSingleLine(false);
				txtAlbum.setMaxLines(2);
				txtAlbum.setEllipsize(TextUtils.TruncateAt.END);

				
				txtAlbum.setTextColor(Color.WHITE);
				txtAlbum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				txtAlbum.setGravity(Gravity.BOTTOM);
				
				txtAlbumNotAvailableOffline.setSingleLine(false);
				txtAlbumNotAvailableOffline.setMaxLines(2);
				txtAlbumNotAvailableOffline.setEllipsize(TextUtils.TruncateAt.END);
				txtAlbumNotAvailableOffline.setTextColor(Color.WHITE);
				txtAlbumNotAvailableOffline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				txtAlbumNotAvailableOffline.setGravity(Gravity.CENTER_VERTICAL);
				
				albumTile.addView(txtAlbum);
				albumTile.addView(txtAlbumNotAvailableOffline);
				
				
				// Example: offline, an album absent from OfflineSongs but with two AlbumDetail
				// rows hides the label; with zero rows, or if the query throws, the label stays
				// visible. Online, the label is always hidden.
				if(!SoltadexUtilities.isNetworkAvailable()) 
				{
					if (albumIdFromDb.contains(jsonObject.getString("albumId"))) 
					{
						txtAlbumNotAvailableOffline.setVisibility(View.GONE);
					}
					else
					{
						try 
						{
							// Only whether rows exist matters here; the ordering by songTitle does
							// not change that result.
							ArrayList<HashMap<String, String>> albumSongs = new SoltadexCaching(context).getDataFromCache("AlbumDetail", 
									"select * from AlbumDetail where albumId=" + DatabaseUtils.sqlEscapeString(jsonObject.getString("albumId")) + " order by songTitle");
							if (albumSongs != null && albumSongs.size() > 0) 
							{
								txtAlbumNotAvailableOffline.setVisibility(View.GONE);
							}
							else 
								txtAlbumNotAvailableOffline.setVisibility(View.VISIBLE);
						} 
						catch (Throwable e) 
						{
							txtAlbumNotAvailableOffline.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}
					}
				}
				else 
				{
					txtAlbumNotAvailableOffline.setVisibility(View.GONE);
				}
				
				// The tile also gets 5 units of right padding inside its 3-unit margin.
				albumTile.setPadding(0, 0, convertSizeToDeviceDependent(5), 0);
				
				albumTile.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						
						try {
							
							// Network state is checked again at tap time, so a tile built online
							// but tapped offline follows the offline rules.
							if(!SoltadexUtilities.isNetworkAvailable()) 
							{
								if (albumIdFromDb.contains(jsonObject.getString("albumId"))) 
								{
									loadNew(JomMusicAlbumDetailActivity.class,JomMusicArtistDetailActivity.this, false, "IN_ALBUM_ID",jsonObject.getString("albumId"),"IN_ALBUM_NAME",jsonObject.getString("albumName"),"IN_ALBUM_IMAGE",jsonObject.getString("albumImage"));
								}
								else 
								{
									try 
									{
										ArrayList<HashMap<String, String>> albumSongs = new SoltadexCaching(context).getDataFromCache("AlbumDetail", 
												"select * from AlbumDetail where albumId=" + DatabaseUtils.sqlEscapeString(jsonObject.getString("albumId")) + " order by songTitle");
										if (albumSongs != null && albumSongs.size() > 0) 
										{
											loadNew(JomMusicAlbumDetailActivity.class,
													JomMusicArtistDetailActivity.this, false, "IN_ALBUM_ID",jsonObject.getString("albumId"),"IN_ALBUM_NAME",jsonObject.getString("albumName"),"IN_ALBUM_IMAGE",jsonObject.getString("albumImage"));
										}
										else 
											tongOnUI(getString(R.string.jom_not_available_offline));
									} 
									catch (Throwable e) 
									{
										tongOnUI(getString(R.string.jom_not_available_offline));
										e.printStackTrace();
									}
								}

							}
							else 
							{
								loadNew(JomMusicAlbumDetailActivity.class,JomMusicArtistDetailActivity.this, false, "IN_ALBUM_ID",jsonObject.getString("albumId"),"IN_ALBUM_NAME",jsonObject.getString("albumName"),"IN_ALBUM_IMAGE",jsonObject.getString("albumImage"));
							}
							
						} catch (Throwable e) 
						{
							e.printStackTrace();
						}
					}
				});
				// tileParams is applied as the tile is added to the strip, so its height and
				// margin take effect here.
				lnrArtistAlbums.addView(albumTile, tileParams);
			} catch (Throwable e) 
			{
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
	/**
	 * The message is looked up by resource name, for example code404 for a 404 response. The
	 * neutral button callback does nothing extra.
	 */
	private void responseErrorMessageHandler(int responseCode,boolean finishActivityOnConnectionProblem)
	{
		SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_artist_detail_heading),
				getString(getResources().getIdentifier("code"+ responseCode, "string",
						getPackageName())), getString(R.string.ok),
				R.layout.soltadex_ok_dialog, new CustomAlertNeutral() 
		{
			@Override
			public void NeutralMethod() 
			{
				
			}
		});
	}

	@Override
	public void onConnectionChange(boolean isConnectionChange) 
	{
		// When the network is back, both setup steps run again. That re-reads the artist, reloads
		// the cached id lists and refetches with a loading dialog, and it also advances the ad
		// counter. When offline it only logs.
		if(SoltadexUtilities.isNetworkAvailable())
		{
			Log.v("ISNETWORKAVAILABEL", "TRUE");
			initComponents();
			prepareViews();
		}
		else 
		{
			Log.v("ISNETWORKAVAILABEL", "FALSE");
		}
		
	}
	
	

}
