/*
 * Shows featured albums in a grid whose two columns are sized from the device width, filled page
 * by page from JomMusicDataProvider, with a header keyword search and a filter panel for genre,
 * artist and keyword. initComponents binds views and resets state, prepareViews loads the offline
 * album ids and then fetches the first page, and scrolling to the end fetches further pages. Every
 * result set goes through prepareGrid into albumList, deduplicated by albumIdList, and a new
 * adapter is set on the grid each time. Both search paths empty these shared lists first, so their
 * results replace the grid rather than extend it.
 */
package com.soltadex.components.jomsocial;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.playmusaic.R;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.customviews.SoltadexEditText;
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

/**
 *  Class For Mixed Type Album.<br><br>
 *
 * 1:Get All Featured Album list from the category.<br>
 *
 */
public class JomMusicMixedTypeAlbumActivity extends JomMasterActivity {

    /**
     * Backing list for whichever grid adapter is current; each item holds one album map as its
     * only value, read back at index 0 by the adapters.
     */
    private ArrayList<SmartListItem> albumList;
    /**
     * Grid that is given a fresh adapter after every successful load, page or search.
     */
    private GridView grid;
    private SmartListAdapterWithHolder gridAdapter;
    /**
     * Data provider that tracks the featured-album page number, whether a call is in flight and
     * whether a next page exists; the scroll listener reads all three.
     */
    private JomMusicDataProvider musicDataProvider;
    /**
     * Loading dialog progress bar; it is only replaced when a loader shows a dialog, so paged
     * loads leave the previous one in place.
     */
    private SeekBar proSeekBar;

    /**
     * Album ids already placed in albumList, used by prepareGrid to skip duplicate rows across
     * pages.
     */
    public ArrayList<String> albumIdList;
    private ImageView imgMusicSearch;
    private FrameLayout rvlTopBar;
    private SoltadexEditText edtSearch;
    private SoltadexTextView txtMusicHeading;
    private SoltadexTextView txtSearch;
    private SoltadexEditText edtKeyword;
    private Spinner spnGenre, spnArtist;
    /**
     * Filter panel holding the genre and artist spinners, keyword box and search button;
     * showSearchView toggles it.
     */
    View incLayout;

    /**
     * Genre filter sent to submitSearch; set to an empty string when the placeholder entry at
     * position 0 is chosen.
     */
    private String genreId;
    /**
     * Artist filter sent to submitSearch; set to an empty string for the placeholder at position
     * 0.
     */
    private String artistId;
    /**
     * Artist ids kept index-for-index with spinnerArrayAdapterArtist, so a spinner position maps
     * directly to an id.
     */
    private ArrayList<String> artistIdInSpiner = new ArrayList<String>();
    /**
     * Album ids that have offline songs in the local cache, used to decide which albums get the
     * offline overlay.
     */
    private ArrayList<String> albumIdFromDb;
    /**
     * Artist spinner adapter, rebuilt on each genre selection with only the artists of that genre.
     */
    ArrayAdapter<String> spinnerArrayAdapterArtist;

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_featured;
    }

    @Override
    public void initComponents() {
        //Counter used for on load advertisements.


        if (mScreenCount > 2) {
            // Counter values above 2 reset to 0 without showing an advertisement.
            mScreenCount = 0;
        } else if (mScreenCount == 2) {
            // Starting from 0, calls see 0, 1 and 2, so the advertisement appears on every third
            // call and the count restarts.
            setOnLoadAdvertisement();
            mScreenCount = 0;
        } else if (mScreenCount < 2) {
            mScreenCount++;
        }


        grid = (GridView) findViewById(R.id.grid);
        // Enables the grid's built-in text filtering.
        grid.setTextFilterEnabled(true);// To perform filter on grid view
        albumIdList = new ArrayList<String>();
        // A new provider starts paging afresh, so re-running this method after a reconnect begins
        // again at the first page.
        musicDataProvider = new JomMusicDataProvider(this);
        albumList = new ArrayList<SmartListItem>();

        // Top bar views come from the inherited header view, not from this activity's content
        // layout.
        rvlTopBar = (FrameLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);
        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        txtMusicHeading.setText(getString(R.string.jom_music_featured_album));

        incLayout = findViewById(R.id.incLayout);
        findViewById(R.id.txtFilter).setVisibility(View.VISIBLE);
        txtSearch = (SoltadexTextView) incLayout.findViewById(R.id.txtSearch);

        spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
        spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);

        edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);
        // Genre names are added in the same order as the configured genre list, so a spinner
        // position indexes straight back into that list for the id.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        // The genre spinner only gets an adapter when the configuration holds at least one genre.
        if (SoltadexApplicationConfiguration.getGenreList() != null && SoltadexApplicationConfiguration.getGenreList().size() > 0) {
            for (HashMap<String, String> genre : SoltadexApplicationConfiguration.getGenreList()) {
                spinnerArrayAdapter.add(genre.get("name"));
            }
            spnGenre.setAdapter(spinnerArrayAdapter);
        }

        // Starts empty, so the artist spinner stays unclickable until a genre is chosen and fills
        // it.
        spinnerArrayAdapterArtist = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        if (spinnerArrayAdapterArtist.getCount() <= 0) {
            spnArtist.setClickable(false);
        }
    }

    @Override
    public void prepareViews() {

        SoltadexCaching soltadexCaching = new SoltadexCaching(this);
        // Loaded before the first fetch so the adapter can read albumIdFromDb while it draws rows.
        albumIdFromDb = soltadexCaching.getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
        // Passing true shows the loading dialog for the first page.
        getAllFeaturedAlbum(true);
    }

    @Override
    public void setActionListeners() {
        // Runs the filter-panel search with the current genre, artist and keyword values.
        txtSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchCriteria();

            }
        });


        // Load the next page once the end of the grid is reached, unless a search is typed
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches the next page only when the last visible item reaches the total count,
                // more than one item exists, no call is in flight, the provider reports another
                // page, and the header search box is empty. For example, first 4, visible 6 and
                // total 10 gives 10 >= 10 and loads the next page.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1 && !musicDataProvider.isCalling()
                        && musicDataProvider.hasNextPage() && edtSearch.getText().toString().trim().length() == 0) {
                    // False suppresses the loading dialog for paged loads.
                    getAllFeaturedAlbum(false);
                }
            }
        });

        //Genre category selection
        spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as the placeholder and clears the genre filter.
                if (position > 0) {
                    // Same index into the genre list because the spinner was filled from that list
                    // in order.
                    genreId = SoltadexApplicationConfiguration.getGenreList().get(position).get("id");

                    int totalArtist = JomMasterActivity.artistDetails.size();
                    // Both the adapter and the id list are cleared and refilled together so their
                    // indexes stay aligned.
                    spinnerArrayAdapterArtist.clear();
                    artistIdInSpiner.clear();
                    // Placeholder pair at index 0, matched by the position > 0 check in the artist
                    // listener.
                    spinnerArrayAdapterArtist.add("Select Artist");
                    artistIdInSpiner.add("");

                    for (int t = 0; t < totalArtist; t++) {

                        // Keeps only artists whose genre id matches; with two matches the adapter
                        // holds three entries and position 2 reads artistIdInSpiner.get(2).
                        if (genreId.equals(JomMasterActivity.artistDetails.get(t).getGenreID())) {
                            Log.v("@@@ Artist ", " Details @@@");
                            Log.v("$$$ GenreID ", JomMasterActivity.artistDetails.get(t).getGenreID() + " $$$");
                            spinnerArrayAdapterArtist.add(JomMasterActivity.artistDetails.get(t).getName());
                            artistIdInSpiner.add(JomMasterActivity.artistDetails.get(t).getId());
                        }
                    }

                    spnArtist.setAdapter(spinnerArrayAdapterArtist);
                    // Enables the artist spinner now that it has entries.
                    spnArtist.setClickable(true);

                } else
                    genreId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Artist Selection from category
        spnArtist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                String selectedName = parent.getItemAtPosition(position).toString();
                Log.v("From SPinner@@", " value = " + selectedName);

                // Position 0 is the placeholder and clears the artist filter.
                if (position > 0)
                    artistId = artistIdInSpiner.get(position);
                else
                    artistId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });


        //Search view. Click to open or close the search view
        imgMusicSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the heading and the search box and shows or hides the keyboard to match.
                if (edtSearch.getVisibility() == View.VISIBLE) {
                    txtMusicHeading.setVisibility(View.VISIBLE);
                    edtSearch.setVisibility(View.INVISIBLE);
                    hideSoftKeyboard();
                } else {
                    txtMusicHeading.setVisibility(View.GONE);
                    edtSearch.setVisibility(View.VISIBLE);
                    edtSearch.requestFocus();
                    showSoftKeyboard();
                }
            }
        });


        //Close the search view when done is pressed
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action closes the search box; other actions return false and are
                // left to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtSearch.setVisibility(View.INVISIBLE);
                    txtMusicHeading.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (edtSearch != null) {
                    String searchText = edtSearch.getText().toString();

                    // A search fires when the trimmed text is exactly three characters, so "roc"
                    // searches while "ro" and "rock" do nothing; the box then closes and the
                    // keyboard hides.
                    if (searchText.trim().length() == 3) {
                        searchAccordingToType(searchText);
                        txtMusicHeading.setVisibility(View.VISIBLE);
                        edtSearch.setVisibility(View.INVISIBLE);
                        hideSoftKeyboard();
                    } else if (searchText.trim().length() == 0) {
                        musicDataProvider.setPageNo(1);
                        albumList.clear();
                        albumIdList.clear();
                        getAllFeaturedAlbum(true);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Submit for Search
        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Runs the filter search on Done but always returns false, so the keyboard's
                // default handling for the action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    searchCriteria();
                }
                return handled;
            }
        });
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /* 
     *This Method used to populate grid view according to response value
     * @param responseData is the response data
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> responseData, boolean isClear) {

        if (isClear)
            albumList.clear();

        if (responseData != null && responseData.size() > 0) {
            for (HashMap<String, String> hmData : responseData) {
                // Failures are caught per row, so one bad row is skipped and the remaining rows
                // are still added.
                try {
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_featured_items);
                    ArrayList<Object> values = new ArrayList<Object>();
                    // albumIdList holds the album ids already in the grid, so a row whose albumId
                    // is already present is skipped. isClear empties only albumList, not
                    // albumIdList, so callers that want a fresh grid clear albumIdList
                    // themselves first; otherwise a reloaded album would be dropped as a
                    // duplicate.
                    if (!albumIdList.contains(hmData.get("albumId"))) {
                        albumIdList.add(hmData.get("albumId"));
                        values.add(hmData);
                        item.setValues(values);
                        albumList.add(item);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /*
     * <h2>Return all featured list on success</h2>
     */
    public void getAllFeaturedAlbum(final boolean isProgressShow) {

        // Only the first-page load shows a dialog; onProgressUpdate checks the same flag before
        // touching proSeekBar.
        if (isProgressShow)
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

        // Results arrive in the listener callback; the provider's paging state decides which page
        // is requested.
        musicDataProvider.getFeaturedAlbumList(this, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow)
                    proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                try {
                    if (responseCode == 200) {

                        // A successful call with no rows leaves the grid and its adapter as they
                        // are.
                        if (data != null && data.size() > 0) {

                            try {
                                // false appends to the existing list, so earlier pages stay;
                                // repeated album ids are dropped by prepareGrid.
                                prepareGrid(data, false);
                            } catch (Throwable e) {

                                e.printStackTrace();

                            }
                            // A new adapter over the same albumList is set after each page.
                            gridAdapter = getFeaturedAlbumAdapter();
                            grid.setAdapter(gridAdapter);
                        }
                    } else
                        responseErrorMessageHandler(responseCode, false);

                } catch (Throwable e) {

                    e.printStackTrace();

                }

            }
        });
    }


    /*
     * <h2>Returns the adapter</h2>
     * @return the adapter for creating grid
     */
    private SmartListAdapterWithHolder getFeaturedAlbumAdapter() {

        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_featured_items, albumList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {

                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
                holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);

                // The album map is the first and only value stored on the item by prepareGrid.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Half the device width less 10 pixels per cell, so 1080 gives 530.
                int setWidth = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;

                try {
                    Picasso.with(JomMusicMixedTypeAlbumActivity.this).load(row.get("albumImage")).into(holder.imgArtist);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                holder.txtArtistName.setText(row.get("albumName"));
                // The overlay is decided only while offline: albums without cached offline songs
                // get it, albums with them have it hidden. Online, the overlay's visibility is
                // left unchanged.
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    if (!albumIdFromDb.contains(row.get("albumId"))) {
                        holder.frmOffline.setVisibility(View.VISIBLE);
                        holder.frmOffline.getLayoutParams().width = setWidth;
                    } else
                        holder.frmOffline.setVisibility(View.GONE);
                }

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the detail screen with the album id, name and image URL as
                            // key/value extras.
                            loadNew(
                                    JomMusicFeaturedAlbumDetailActivity.class,
                                    JomMusicMixedTypeAlbumActivity.this,
                                    false,
                                    "IN_ALBUM_ID",
                                    row.get("albumId"),
                                    "IN_ALBUM_NAME",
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

            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                // Only the holder-based setItemView is used here; this overload returns null.
                return null;
            }
        });

        return listAdapterWithHolder;
    }


    /*
     * <h2>Handle response error and display related message.</h2>
     *
     * @param responseCode for checking error and display related message.
     * @param finishActivityOnConnectionProblem currently unused.
     */
    private void responseErrorMessageHandler(int responseCode,
                                             final boolean finishActivityOnConnectionProblem) {
        SoltadexUtilities.getCustomOkDialog(
                getString(R.string.jom_music_featured_album),
                getString(getResources().getIdentifier("code" + responseCode,
                        "string", getPackageName())),
                getString(R.string.ok),
                R.layout.soltadex_ok_dialog,
                new CustomAlertNeutral() {

                    @Override
                    public void NeutralMethod() {
                    }
                });

    }

    public void searchCriteria() {

        try {
            // The dialog is created under try so a failure there still lets the search request go
            // out.
            proSeekBar = SoltadexUtilities
                    .getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Sends the current genre and artist filters and the trimmed keyword; the filters are
        // whatever the spinner listeners last stored.
        musicDataProvider.submitSearch(genreId, artistId, edtKeyword
                        .getText().toString().trim(),
                new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int progressCount) {
                        proSeekBar.setProgress(progressCount);
                    }

                    @Override
                    public void onCallComplete(int responseCode,
                                               String errorMessage,
                                               ArrayList<HashMap<String, String>> data,
                                               Object extra) {
                        // Both lists are emptied before the result is checked, so results replace
                        // the grid and any previous album ids no longer block rows.
                        albumList.clear();
                        albumIdList.clear();
                        try {
                            if (responseCode == 200) {

                                if (data != null && data.size() > 0) {
                                    try {
                                        prepareGrid(data, false);

                                    } catch (Throwable e) {

                                        e.printStackTrace();

                                    }
                                    // Search results use the adapter without the offline overlay.
                                    gridAdapter = getAlbumAdapter();
                                    grid.setAdapter(gridAdapter);

                                }
                            } else {
                                responseErrorMessageHandler(responseCode, false);
                                albumList.clear();
                                // With null input and isClear true, this only empties albumList,
                                // leaving an empty grid behind the error dialog.
                                prepareGrid(null, true);
                                gridAdapter = getAlbumAdapter();
                                grid.setAdapter(gridAdapter);
                            }

                        } catch (Throwable e) {

                            e.printStackTrace();

                        }

                    }
                });
    }

    /*
     * <h2>Returns the adapter</h2>
     * @return the adapter for creating grid
     */
    private SmartListAdapterWithHolder getAlbumAdapter() {

        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_featured_items, albumList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {

                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Same half-width sizing as the featured adapter: 1080 gives 530.
                int setWidth = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;

                try {
                    Picasso.with(JomMusicMixedTypeAlbumActivity.this).load(row.get("albumImage")).into(holder.imgArtist);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                holder.txtArtistName.setText(row.get("albumName"));

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            loadNew(
                                    JomMusicFeaturedAlbumDetailActivity.class,
                                    JomMusicMixedTypeAlbumActivity.this,
                                    false,
                                    "IN_ALBUM_ID",
                                    row.get("albumId"),
                                    "IN_ALBUM_NAME",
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

            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }
        });

        return listAdapterWithHolder;
    }

    /**
     * Runs the three-character header search through the inherited type-based search with the
     * "featured" type.
     */
    public void searchAccordingToType(final String keyword) {
        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

            getSearchResultAccordingToType("featured", keyword, "",
                    new WebCallListener() {

                        @Override
                        public void onProgressUpdate(int progressCount) {

                        }

                        @Override
                        public void onCallComplete(int responseCode,
                                                   String errorMessage,
                                                   ArrayList<HashMap<String, String>> data,
                                                   Object extra) {

                            // Moves the dialog's progress to 100 on completion, whether or not
                            // rows came back.
                            proSeekBar.setProgress(100);
                            if (data != null && data.size() > 0) {
                                // Clearing albumIdList and passing true for isClear gives a fresh
                                // grid, so previously loaded albums reappear if they match.
                                albumIdList.clear();
                                prepareGrid(data, true);
                                gridAdapter = getFeaturedAlbumAdapter();
                                grid.setAdapter(gridAdapter);
                            } else {
                                // An empty or failed result is reported with code 204, whatever
                                // code the call returned.
                                responseErrorMessageHandler(204, false);
                            }

                        }
                    }

            );


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConnectionChange(boolean isConnected) {
        // The isConnected argument is not read; the network state is checked again here.
        if (SoltadexUtilities.isNetworkAvailable()) {
            Log.v("ISNETWORKAVAILABEL", "TRUE");
            // Re-running both setup steps rebuilds the lists and provider, reloads the offline ids
            // and fetches page one again; it also advances the advertisement counter.
            initComponents();
            prepareViews();
        } else
            Log.v("ISNETWORKAVAILABEL", "FALSE");
    }

    public void showSearchView(View view) {

        // Toggles the filter panel between visible and gone.
        if (incLayout.getVisibility() == View.VISIBLE) {
            incLayout.setVisibility(View.GONE);
        } else {
            incLayout.setVisibility(View.VISIBLE);
        }

    }
}
