/*
 * Shows music genres as a two-column grid of images with names, and reuses the same grid to show
 * album or genre search results. initComponents binds the views and creates the data provider and
 * the shared genreList and genresIdList. prepareViews then reads the cached offline album ids and
 * starts the first genre load. setUserVisibleHint reloads the genres each time the tab becomes
 * visible. Each web callback passes its rows to prepareGrid, which fills the shared lists, and
 * then binds a newly built adapter to the grid. Tapping a cell opens a genre or album activity,
 * passing the row's id and name as extras.
 */
package com.soltadex.components.jomsocial;

import android.content.Intent;
import android.util.Log;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import net.bohush.geometricprogressview.GeometricProgressView;

public class JomMusicGenreFragment extends SmartFragment {
	/**
	 * Album ids read from the OfflineSongs cache table in prepareViews. The genre adapter checks a
	 * row's id against this list to decide whether to show the offline overlay when there is no
	 * network.
	 */
	private ArrayList<String> albumIdFromDb;
	/**
	 * Static, so its value is shared by every instance of this fragment. Each genre load sets it
	 * to false before the request starts.
	 */
	public static boolean isTabClickable;
    private boolean isVisible = false;
    private JomMusicDataProvider musicDataProvider;
    private ArrayList<SmartListItem> genreList;
    /**
     * Ids already in genreList, kept in the same order. prepareGrid uses it to skip rows whose id
     * was added before, so the two lists must be cleared or replaced together.
     */
    public  ArrayList<String>        genresIdList;
    private String 					 menuName;
    private String                   artistId;
    private String                   genreId;
    private ArrayList<String>        artistIdInSpiner = new ArrayList<>();
	
	private GridView       grid;
	private RadioGroup     rgGenre;
    private Spinner        spnArtist;
    private Spinner        spnGenre;
    ArrayAdapter<String>   spinnerArrayAdapterArtist;
    SoltadexRadioButton     radioButton = null;

    SmartListAdapterWithHolder listAdapterWithHolder;

	private SoltadexEditText edtSearch;
	private SoltadexEditText edtKeyword;
	SoltadexTextView tvNODATA;

    private FrameLayout rvlTopBar;
    private ImageView   imgMusicSearch;
	
	private SoltadexTextView txtMusicHeading;

    private SmartListAdapterWithHolder gridAdapter;
	
	/**
	 * Static genre selection passed as the filter to getSearchResultAccordingToType.
	 * initComponents resets it to its default each time the view is built.
	 */
	private static        String selectedGenre;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stores the flag before the check below, so that later code sees the current visibility.
        isVisible = isVisibleToUser;
        Log.d("###BETA","GenreFrag-0");
        // getView() is null until the layout exists, so a visibility change that arrives before
        // the view is created does not load anything here. In that case the first load is left to
        // prepareViews.
        if (isVisible && getView() != null) {
           ((MusicHomeActivity)getActivity()).updateToolbar(0);
            getGenreOptions(true, "");
        }
    }

	@Override
	public int setLayoutId() {
		return R.layout.jom_music_genres_frag;
	}

	@Override
	public View setLayoutView() {
		return null;
	}

	@Override
	public void initComponents(View currentView) {
		// Resets the tab flag and the saved grid position, so that a rebuilt view starts scrolled
		// to the top.
		isTabClickable=false;
        positionOfGenre=0;
        getIntentData();
		tvNODATA =(SoltadexTextView) currentView.findViewById(R.id.tvNODATA);
		grid        = (GridView) currentView.findViewById(R.id.grid);
        grid.setTextFilterEnabled(true);
        grid.setNumColumns(2);
        genresIdList = new ArrayList<>();
        musicDataProvider = new JomMusicDataProvider(getActivity());
        genreList = new ArrayList<>();
		rgGenre     = (RadioGroup)     currentView.findViewById(R.id.rgGenre);
		incLayout   = currentView.findViewById(R.id.incLayout);
		edtKeyword  = (SoltadexEditText) currentView.findViewById(R.id.edtKeyword);
		// Default genre filter used by searchAccordingToType until something else sets
		// selectedGenre.
		selectedGenre="100000";
	}

    private void getIntentData() {
        try{
            // Sets a fixed menu name, no matter what the intent holds.
            menuName="Genres";
        }catch(Throwable e){e.printStackTrace();}
    }
    View incLayout;
	
	@Override
	public void prepareViews(View currentView) {
        ((MusicHomeActivity)getActivity()).updateToolbar(0);
        // The cache must be read before getGenreOptions binds the adapter, because the offline
        // check in getGenreAdapter calls contains on this list.
        albumIdFromDb = new SoltadexCaching(getActivity()).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
        getGenreOptions(true, "");
	}

	@Override
	public void setActionListeners(View currentView) {
	}

    int positionOfGenre;
    private SeekBar proSeekBar;
    private SoltadexTextView txtSearch;

    /**
     * Turns each response row into a grid item, keeping only the first row for each "id". With
     * clearData false, earlier items stay. For example, a first load with ids 1 and 2 followed by
     * a load with ids 2 and 3 adds only 3. An exception on one row skips that row only.
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> data, boolean clearData) {
        if (clearData) {
            genreList.clear();
            genresIdList.clear();
        }
        if (data != null && data.size() > 0) {
            for (HashMap<String, String> hmData : data) {
                try {
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_genres_options_item);
                    ArrayList<Object> obj = new ArrayList<>();
                    // The row map itself becomes the item's single value, which the adapters read
                    // back with getValues().get(0).
                    if(!genresIdList.contains(hmData.get("id"))) {
                        genresIdList.add(hmData.get("id"));
                        obj.add(hmData);
                        item.setValues(obj);
                        genreList.add(item);
                    }
                }catch (Exception e){}
            }
        }
    }
    /**
     * Fetches genres for a keyword. A non-empty keyword replaces the grid contents. An empty
     * keyword merges the new rows into what is already there.
     */
    public void getGenreOptions(final boolean isProgressShow,String keyword) {
        isTabClickable=false;
        if (isProgressShow){
            // proSeekBar is only assigned here when isProgressShow is true, so the progress
            // callback checks the same flag before using it.
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }
        musicDataProvider.getGenreOptions(getActivity(), keyword,new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow)
                proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {

                try {
                    // A 200 response with no rows leaves the grid and the no-data text as they
                    // were. Any other code hides the grid and shows the no-data text.
                    if (responseCode == 200) {
                        if (data != null && data.size() > 0) {
                            tvNODATA.setVisibility(View.GONE);
                            grid.setVisibility(View.VISIBLE);
                            try {
                                // keyword is read inside the callback, so it must stay effectively
                                // final. An empty keyword means an unfiltered load whose rows are
                                // merged with the existing ones.
                                if (keyword.length() > 0){
                                    prepareGrid(data,true);
                                }else{
                                    prepareGrid(data,false);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            gridAdapter = getGenreAdapter();
                            grid.setAdapter(gridAdapter);
                            // Restores the saved scroll position after the new adapter is bound.
                            // positionOfGenre is 0 after initComponents.
                            grid.setSelection(positionOfGenre);
                        }
                    } else {
                            tvNODATA.setVisibility(View.VISIBLE);
                            grid.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** the adapter to set the genre data in the grid
     * @return the genre adapter
     */
    private SmartListAdapterWithHolder getGenreAdapter() {
        // Builds the genre cell adapter over the shared genreList. It is rebuilt after every load
        // instead of being notified of changes.
        listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_genres_options_item, genreList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {

                holder.frmArtist           = (FrameLayout)v.findViewById(R.id.frmArtist);
                holder.imgGenre       = (ImageView)v.findViewById(R.id.imgGenre);
                holder.txtGenreName	   =(SoltadexTextView)v.findViewById(R.id.txtGenreName);
                holder.pgrImage       = (GeometricProgressView)v.findViewById(R.id.pgrImage);
                holder.frmOffline=(FrameLayout)v.findViewById(R.id.frmOffline);

                // The HashMap that prepareGrid stored as the item's only value.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Each image is half the device width minus 10 pixels. For example, a 1080 pixel
                // screen gives 530 pixel cells for the two columns.
                final int setWidth=getDeviceWidth()/2-10;

                holder.imgGenre.getLayoutParams().width=setWidth;

             try {
                    Picasso.with(getActivity()).load(row.get("image")).into(holder.imgGenre);

                 // The callback hides the cell's progress view only when the load succeeds. On
                 // error the spinner stays visible.
                 Picasso.with(getActivity()).load(row.get("image")).into(holder.imgGenre, new Callback() {
                     @Override
                     public void onSuccess() {
                         holder.pgrImage.setVisibility(View.GONE);
                     }
                     @Override
                     public void onError() {
                     }
                 });
                }catch (Throwable e){
                    e.printStackTrace();
                }

                // for offline
                if(!SoltadexUtilities.isNetworkAvailable()) {
                    // Genres whose id is not among the cached offline album ids get a full-width
                    // overlay, and their spinner is hidden.
                    if(!albumIdFromDb.contains(row.get("id"))) {
                        holder.frmOffline.setVisibility(View.VISIBLE);
                        holder.frmOffline.getLayoutParams().width = setWidth;
                        holder.pgrImage.setVisibility(View.GONE);
                    } else {
                        holder.frmOffline.setVisibility(View.GONE);
                    }
                }

                holder.txtGenreName.setText(row.get("name"));

                // row is final and captured per cell, so each click opens the genre screen with
                // that cell's id and name.
                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        try{
                            startActivity(new Intent(getActivity(), JomMusicGenreActivity.class).putExtra("IN_GENRE_ID",row.get("id")).putExtra("IN_GENRE_NAME",row.get("name")));
                        }catch(Throwable e){e.printStackTrace();}
                    }
                });
                return v;
            }

            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }
        });
        return listAdapterWithHolder;
    }
    /**
     * Shows an OK dialog whose message is the string resource named "code" plus the response code.
     * For example, 204 looks up a resource called code204, so that string must exist in the app
     * package. Pressing OK empties genreList.
     */
    private void responseErrorMessageHandler(int responseCode, final boolean finishActivityOnConnectionProblem) {
        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_genre_heading), getString(getResources().getIdentifier("code" + responseCode, "string", getActivity().getPackageName())), getString(R.string.ok), R.layout.soltadex_ok_dialog,
                new CustomAlertNeutral() {
                    @Override
                    public void NeutralMethod() {
                        try {
                            genreList.clear();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /** the adapter to set the album data in the grid
     * @return the album adapter
     */
    private SmartListAdapterWithHolder getAlbumAdapter() {
        // Album cell adapter over the same genreList. It reads the albumImage, albumName and
        // albumId keys instead of the genre keys, so it is only bound after a search response.
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_music_featured_items, genreList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {

                holder.frmArtist           = (FrameLayout)v.findViewById(R.id.frmArtist);
                holder.imgArtist       = (ImageView)v.findViewById(R.id.imgArtist);
                holder.txtArtistName	   =(SoltadexTextView)v.findViewById(R.id.txtArtistName);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Uses the same half-width-minus-10 sizing as the genre cells, so both adapters
                // fit the two-column grid.
                holder.imgArtist.getLayoutParams().width=getDeviceWidth()/2-10;

                try {
                    Picasso.with(getActivity()).load(row.get("albumImage")).into(holder.imgArtist);
                }catch (Throwable e){
                    e.printStackTrace();
                }

                holder.txtArtistName.setText(row.get("albumName"));

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Passes the album id, name and image so the detail screen can show
                            // its header.
                            startActivity(new Intent(getActivity(), JomMusicAlbumDetailActivity.class)
                                    .putExtra("IN_ALBUM_ID",row.get("albumId"))
                                    .putExtra("IN_ALBUM_NAME",row.get("albumName"))
                                    .putExtra("IN_ALBUM_IMAGE",row.get("albumImage")));
                        }catch(Throwable e){e.printStackTrace();}
                    }
                });
                return v;
            }

            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }
        });
        return listAdapterWithHolder;
    }
    public void searchCriteria(){
        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Sends the current genreId and artistId together with the trimmed keyword text.
        musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText().toString().trim(), new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {

                proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {

                // The old items are dropped before the response is checked, so a 200 response with
                // no rows leaves the grid's current adapter over an empty list.
                genreList.clear();
                    if (responseCode == 200) {
                    if (data != null && data.size() > 0) {
                        // A new id list, together with the cleared genreList, makes prepareGrid
                        // with false fill the grid from scratch.
                        genresIdList= new ArrayList<>();
                        try {
                            prepareGrid(data, false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        gridAdapter = getAlbumAdapter();
                        grid.setAdapter(gridAdapter);
                    }
                } else {
                    // A non-200 response shows the coded message and then binds an empty album
                    // adapter.
                    responseErrorMessageHandler(responseCode, false);
                    genreList.clear();
                    prepareGrid(null, true);
                    gridAdapter = getAlbumAdapter();
                    grid.setAdapter(gridAdapter);
                }
            }
        });
    }
    public void searchAccordingToType(String searchString) {
        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
            // Searches with type "genre", the typed text and selectedGenre as the filter.
            getSearchResultAccordingToType("genre", searchString, selectedGenre,new WebCallListener() {
                @Override
                public void onProgressUpdate(int progressCount) {

                }

                @Override
                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {

                    // Sets the loading progress to 100 when the response arrives.
                    proSeekBar.setProgress(100);
                    if (data != null && data.size() > 0) {
                    // Clears the id list before prepareGrid, so the new results are not removed as
                    // duplicates of earlier rows.
                    genresIdList.clear();
                    prepareGrid(data, true);
                    gridAdapter = getGenreAdapter();
                    grid.setAdapter(gridAdapter);
                }else{
                    // An empty or null result is reported with code 204 whatever the actual
                    // response code was. The grid keeps its previous items until OK is pressed.
                    responseErrorMessageHandler(204,false);
                }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Switches the included search layout between visible and gone each time it is called.
     */
    public void showSearchView(View view){
        if (incLayout.getVisibility()==View.VISIBLE){
            incLayout.setVisibility(View.GONE);
        }else{
            incLayout.setVisibility(View.VISIBLE);
        }
    }
}
