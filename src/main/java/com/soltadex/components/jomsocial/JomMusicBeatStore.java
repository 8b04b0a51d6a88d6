/*
 * Shows a paged grid of beat store albums and lets the user narrow it with a quick three-letter
 * search or with genre, artist and keyword filters. The inherited hooks run in turn:
 * initComponents binds views and fills the genre spinner, prepareViews loads the offline album ids
 * from the cache and fetches the first page, and setActionListeners wires up scrolling, the
 * spinners and the search fields. Each successful fetch goes through prepareGrid, which appends
 * rows to albumList while albumIdList drops repeated album ids, and then a fresh adapter is set on
 * the grid. JomMusicDataProvider tracks paging, and the scroll listener asks it whether a call is
 * running and whether another page exists. Tapping an album opens
 * JomMusicFeaturedAlbumDetailActivity with its id, name and image.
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

import net.bohush.geometricprogressview.GeometricProgressView;

/**
 * Fills in the hooks of JomMasterActivity (layout id, component setup, views, listeners). It also
 * uses the inherited mScreenCount, artistDetails, data, loadNew and the search-by-type call.
 */
public class JomMusicBeatStore extends JomMasterActivity {


    private Spinner spnGenre, spnArtist;
    private GridView grid;
    /**
     * Progress bar of the loading dialog for the latest request. Each request that shows a dialog
     * replaces it, and callbacks update whichever one is current.
     */
    private SeekBar proSeekBar = null;
    /**
     * Ids of the albums currently in albumList, used to skip duplicates.
     */
    public ArrayList<String> albumIdList;
    /**
     * Runs the album and search requests and keeps the page number, the in-flight flag and whether
     * another page exists.
     */
    private JomMusicDataProvider musicDataProvider;
    private SmartListAdapterWithHolder gridAdapter;
    /**
     * Rows bound to the grid. Each item holds one album map at values index 0, which both adapters
     * read back.
     */
    private ArrayList<SmartListItem> albumList;
    /**
     * artistId and genreId are the current filter choices passed to submitSearch. The spinner
     * listeners set them to an empty string when the placeholder position is picked.
     */
    private String menuName, artistId, genreId;
    private ImageView imgMusicSearch;
    private SoltadexEditText edtSearch, edtKeyword;
    private SoltadexTextView txtSearch, txtMusicHeading;
    private FrameLayout rvlTopBar;
    View incLayout;
    /**
     * Album ids read from the OfflineSongs cache table. In offline mode the beat store adapter
     * shows an overlay on albums not in this list.
     */
    private ArrayList<String> albumIdFromDb;
    /**
     * Names shown in the artist spinner, rebuilt each time a genre is picked.
     */
    ArrayAdapter<String> spinnerArrayAdapterArtist;
    /**
     * Artist ids kept parallel to spinnerArrayAdapterArtist, so index n here is the id of the name
     * at spinner position n. Index 0 holds the placeholder's empty id.
     */
    private ArrayList<String> artistIdInSpiner = new ArrayList<String>();


    @Override
    public int setLayoutId() {
        return R.layout.jom_music_featured;
    }

    @Override
    public void initComponents() {
        // An advertisement is shown on every third screen load
        if (mScreenCount > 2) {
            // A count already past 2 is reset without showing an ad. From 0 the loads go 0 to 1,
            // then 1 to 2, and at 2 the ad shows and the count returns to 0.
            mScreenCount = 0;
        } else if (mScreenCount == 2) {
            setOnLoadAdvertisement();
            mScreenCount = 0;
        } else if (mScreenCount < 2) {
            mScreenCount++;
        }

        grid = (GridView) findViewById(R.id.grid);
        grid.setTextFilterEnabled(true);
        // Must run before the heading text is set below, because it fills menuName.
        getIntentData();
        albumIdList = new ArrayList<String>();
        musicDataProvider = new JomMusicDataProvider(JomMusicBeatStore.this);
        albumList = new ArrayList<SmartListItem>();
        // These views come from the inherited header view, not from this screen's own layout.
        rvlTopBar = (FrameLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);
        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        txtMusicHeading.setText(menuName);

        // incLayout is the filter panel holding the search button, the spinners and the keyword
        // box; showSearchView toggles it.
        incLayout = findViewById(R.id.incLayout);
        findViewById(R.id.txtFilter).setVisibility(View.VISIBLE);

        txtSearch = (SoltadexTextView) incLayout.findViewById(R.id.txtSearch);
        spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
        spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);
        edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(JomMusicBeatStore.this, android.R.layout.simple_spinner_item);

        // The genre spinner gets an adapter only when the configuration holds at least one genre.
        // Names are added in list order, so a spinner position equals an index into getGenreList,
        // and the genre listener relies on that.
        if (SoltadexApplicationConfiguration.getGenreList() != null && SoltadexApplicationConfiguration.getGenreList().size() > 0) {
            for (HashMap<String, String> hmData : SoltadexApplicationConfiguration.getGenreList()) {

                spinnerArrayAdapter.add(hmData.get("name"));
            }
            spnGenre.setAdapter(spinnerArrayAdapter);
        }
        spinnerArrayAdapterArtist = new ArrayAdapter<String>(JomMusicBeatStore.this, android.R.layout.simple_spinner_item);

        // The adapter was just created with no items, so this branch runs and the artist spinner
        // stays unclickable until a genre fills it.
        if (spinnerArrayAdapterArtist.getCount() <= 0) {

            spnArtist.setClickable(false);

        }
    }


    /**
     * Sets menuName, the text that initComponents puts in the header heading.
     */
    private void getIntentData() {
        try {
            menuName = "Beat Store";
            if (menuName.equalsIgnoreCase("HOME")) {

                menuName = getScreenCaption();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareViews() {

        // The offline album ids must be loaded before the grid is bound, because the beat store
        // adapter checks each row against them.
        albumIdFromDb = new SoltadexCaching(JomMusicBeatStore.this).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
        // true shows the loading dialog for this first page.
        getAllBeatStoreAlbum(true);

    }

    @Override
    public void setActionListeners() {

        // The filter panel's search button runs the genre, artist and keyword search.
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
                // Example: with 16 rows, 10 as the first visible and 6 visible, 10 + 6 >= 16, so
                // the next page loads. totalItemCount > 1 skips an empty or one-row grid, and
                // isCalling stops a second request while one is running. A non-empty quick search
                // box keeps beat store pages from being appended to its results.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1 && !musicDataProvider.isCalling()
                        && musicDataProvider.hasNextPage() && edtSearch.getText().toString().trim().length() == 0) {
                    // false loads quietly, with no loading dialog, and appends to albumList.
                    getAllBeatStoreAlbum(false);
                }
            }
        });

        spnArtist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Position 0 (the placeholder) clears the artist filter. Other positions read the
                // id kept in step with the spinner's names.
                if (position > 0) {
                    artistId = artistIdInSpiner.get(position);
                } else {
                    artistId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Position indexes getGenreList directly, which matches because the genre adapter
                // was filled from that list in order.
                if (position > 0){

                    genreId = SoltadexApplicationConfiguration.getGenreList().get(position).get("id");
                    // Entries of the inherited artistDetails whose genre id equals genreId become
                    // the artist spinner's choices.
                    int size = artistDetails.size();
                    spinnerArrayAdapterArtist.clear();
                    artistIdInSpiner.clear();
                    // The placeholder and its empty id are added first and together, so spinner
                    // positions and artistIdInSpiner indexes stay aligned. Example: a genre with
                    // artists A and B gives names [Select Artist, A, B] and ids [empty, idA, idB].
                    spinnerArrayAdapterArtist.add("Select Artist");
                    artistIdInSpiner.add("");

                    for (int t = 0; t < size; t++) {

                        if (genreId.equals(artistDetails.get(t).getGenreID())) {
                            Log.v("@@@ Artist ", " Details @@@");
                            Log.v("$$$ GenreID ", artistDetails.get(t).getGenreID() + " $$$");
                            spinnerArrayAdapterArtist.add(artistDetails.get(t).getName());
                            artistIdInSpiner.add(artistDetails.get(t).getId());
                        }
                        spnArtist.setAdapter(spinnerArrayAdapterArtist);
                        spnArtist.setClickable(true);

                    }

                } else {

                    // Choosing the genre placeholder clears the genre filter but leaves the artist
                    // spinner as last built.
                    genreId = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // The header search icon swaps between the heading and the quick search box, hiding or
        // showing the keyboard to match.
        imgMusicSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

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

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                boolean eventConsumed = false;
                // Only the Done action hides the box and is reported as handled. Other actions
                // return false and go on to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtSearch.setVisibility(View.INVISIBLE);
                    txtMusicHeading.setVisibility(View.VISIBLE);

                    hideSoftKeyboard();

                    eventConsumed = true;
                }
                return eventConsumed;
            }
        });

        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    searchCriteria();
                }
                // Returns false even after Done, so the keyboard's own handling of the action
                // still runs.
                return false;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (edtSearch != null) {

                    String strEdtSearchCriteria = edtSearch.getText().toString();
                    // A trimmed length of exactly 3 fires the quick search, for example typing
                    // "rap". The box is then hidden, so more typing needs it reopened. Lengths 1,
                    // 2, and 4 or more do nothing here.
                    if (strEdtSearchCriteria.trim().length() == 3) {
                        searchAccordingToType(strEdtSearchCriteria);
                        txtMusicHeading.setVisibility(View.VISIBLE);
                        edtSearch.setVisibility(View.INVISIBLE);

                        hideSoftKeyboard();
                    } else if (strEdtSearchCriteria.trim().length() == 0) {

                        // Emptying the box restores the full list. Paging goes back to page 1, and
                        // both lists are cleared so prepareGrid accepts every album again. Then a
                        // fresh load runs with a dialog.
                        musicDataProvider.setPageNo(1);
                        albumList.clear();
                        albumIdList.clear();
                        getAllBeatStoreAlbum(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Turns album maps into grid items and appends them to albumList. isClear empties albumList
     * first. Null or empty data adds nothing, so prepareGrid(null, true) only empties the list. A
     * row that throws is logged and skipped while the rest still load.
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> data, boolean isClear) {

        if (isClear) {
            albumList.clear();
        }

        if (data != null && data.size() > 0) {
            for (HashMap<String, String> hmData : data) {
                try {
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_featured_items);

                    ArrayList<Object> values = new ArrayList<Object>();

                    // albumIdList is the set of album ids already in albumList, so a row whose
                    // albumId was seen before is dropped. Callers must clear or replace it before
                    // a full rebuild, or every album already shown would be filtered out.
                    if (!albumIdList.contains(hmData.get("albumId"))){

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

    /**
     * Runs the quick search of the beatStore type with the given keyword and, when there are
     * results, replaces the grid contents.
     */
    public void searchAccordingToType(String keyword) {
        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

            getSearchResultAccordingToType("beatStore", keyword, "", new WebCallListener() {

                @Override
                public void onProgressUpdate(int progressCount) {

                }

                @Override
                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> searchData, Object extraData) {


                    // Progress jumps straight to 100 on completion, because this request reports
                    // no progress steps.
                    proSeekBar.setProgress(100);
                    // results are read from the inherited data field
                    if (data != null && data.size() > 0) {
                        // The ids are cleared first; clearing albumList inside prepareGrid does
                        // not touch albumIdList.
                        albumIdList.clear();
                        prepareGrid(data, true);
                        gridAdapter = getBeatStoreAlbumAdapter();
                        grid.setAdapter(gridAdapter);
                    } else {
                        // An empty result shows the message for code 204 and leaves the current
                        // grid as it was.
                        responseErrorMessageHandler(204, false);
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the next page of beat store albums and appends it. With isProgressShow true, a
     * loading dialog is shown and progress is forwarded to it. With false, used when paging on
     * scroll, no dialog is shown and progress is ignored.
     */
    public void getAllBeatStoreAlbum(final boolean isProgressShow) {

        if (isProgressShow) {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

        }

        musicDataProvider.getBeatStoreAlbums(JomMusicBeatStore.this, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow) {
                    proSeekBar.setProgress(progressCount);
                }
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {

                try {

                    // Only a 200 adds rows. A 200 with no rows changes nothing, and any other code
                    // shows its error message.
                    if (responseCode == 200) {
                        if (data != null && data.size() > 0) {

                            try {

                                prepareGrid(data, false);

                            } catch (Throwable e2) {

                                try {

                                    e2.printStackTrace();

                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // After each page, a new adapter over the whole albumList replaces the
                            // old one.
                            gridAdapter = getBeatStoreAlbumAdapter();
                            grid.setAdapter(gridAdapter);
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

    /**
     * Builds the adapter for beat store rows. Unlike getAlbumAdapter, it also drives the image
     * progress view and the offline overlay.
     */
    private SmartListAdapterWithHolder getBeatStoreAlbumAdapter() {

        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(JomMusicBeatStore.this, R.layout.jom_music_featured_items, albumList, new ItemView() {

            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }

            @Override
            public View setItemView(int position, View v, SmartListItem item, final ViewHolder holder) {

                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);

                holder.pgrImage = (GeometricProgressView) v.findViewById(R.id.pgrImage);
                holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                // Each cell is half the device width less 10, for example (1080 / 2) - 10 = 530.
                int setWidth = (getDeviceWidth()/2) - 10 ;

                holder.imgArtist.getLayoutParams().width = setWidth;

                try {

                    Picasso.with(JomMusicBeatStore.this)
                            .load(row.get("albumImage"))
                            .into(holder.imgArtist);


                    Picasso.with(JomMusicBeatStore.this).load(row.get("albumImage")).into(holder.imgArtist, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The image progress view is hidden only on success; on error it stays
                            // visible.
                            holder.pgrImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });

                } catch (Throwable e) {

                    e.printStackTrace();

                }


                // Checked only while offline. Albums not saved in the OfflineSongs cache get the
                // overlay at cell width and lose the progress view, while saved ones hide the
                // overlay. Online, the overlay's visibility is left as the layout or an earlier
                // bind set it.
                if (!SoltadexUtilities.isNetworkAvailable()) {

                       if (!albumIdFromDb.contains(row.get("albumId"))) {

                           holder.frmOffline.setVisibility(View.VISIBLE);
                           holder.frmOffline.getLayoutParams().width = setWidth;
                           holder.pgrImage.setVisibility(View.GONE);
                       } else {
                           holder.frmOffline.setVisibility(View.GONE);

                       }

                }


                holder.txtArtistName.setText(row.get("albumName"));

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {

                            // Opens the album detail screen, passing id, name and image as three
                            // key and value pairs.
                            loadNew(JomMusicFeaturedAlbumDetailActivity.class,
                                    JomMusicBeatStore.this,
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
        });
        return listAdapterWithHolder;
    }

    /**
     * Shows an OK dialog titled with the beat store name. Its text is the string resource named
     * "code" plus the response code, such as code404 for 404, so each code passed here needs such
     * a resource. The OK callback takes no action.
     */
    private void responseErrorMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {

        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_beat_store), getString(getResources().getIdentifier("code" + responseCode, "string", getPackageName())), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {

            @Override
            public void NeutralMethod() {
            }
        });
    }

    /**
     * Runs the filter panel search with genreId, artistId and the trimmed keyword, then fills the
     * grid with the results through getAlbumAdapter.
     */
    public void searchCriteria() {
        try {
            proSeekBar = SoltadexUtilities
                    .getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText().toString().trim(),
                new WebCallListener() {

                    @Override
                    public void onProgressUpdate(int progressCount) {
                        proSeekBar.setProgress(progressCount);
                    }

                    @Override
                    public void onCallComplete(int responseCode, String errorMessage,
                                               ArrayList<HashMap<String, String>> data, Object extraData) {
                        // albumList is emptied before the result is checked, so every outcome
                        // starts from no rows.
                        albumList.clear();
                        try {
                            if (responseCode == 200) {
                                if (data != null && data.size() > 0) {
                                    // A new empty id list lets prepareGrid accept every returned
                                    // album, even one shown before.
                                    albumIdList = new ArrayList<String>();
                                    try {
                                        prepareGrid(data, false);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    gridAdapter = getAlbumAdapter();
                                    grid.setAdapter(gridAdapter);
                                }
                            } else {
                                // On a failed code the error is shown and the grid is rebound to
                                // the now empty list.
                                responseErrorMessageHandler(responseCode, false);
                                albumList.clear();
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

    /**
     * Plain album adapter for filter search results. It has the same cell width, image, name and
     * click as the beat store adapter, without the progress view or the offline overlay.
     */
    private SmartListAdapterWithHolder getAlbumAdapter() {

        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(JomMusicBeatStore.this,
                R.layout.jom_music_featured_items, albumList, new ItemView() {

            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }

            @Override
            public View setItemView(int position, View v, SmartListItem item,
                                    ViewHolder holder) {

                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v
                        .findViewById(R.id.txtArtistName);

                final HashMap<String, String> row = (HashMap<String, String>) item
                        .getValues().get(0);

                int setWidth = (getDeviceWidth()/2) - 10 ;

                holder.imgArtist.getLayoutParams().width = setWidth;

                try {

                    Picasso.with(JomMusicBeatStore.this)
                            .load(row.get("albumImage"))
                            .into(holder.imgArtist);

                } catch (Throwable e) {

                    e.printStackTrace();

                }

                holder.txtArtistName.setText(row.get("albumName"));

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {

                            loadNew(JomMusicFeaturedAlbumDetailActivity.class,
                                    JomMusicBeatStore.this,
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
        });
        return listAdapterWithHolder;
    }

    @Override
    public void onConnectionChange(boolean isConnectionChange) {

        // When the network is back, initComponents and prepareViews run again. The lists and the
        // data provider are recreated, the offline ids are reloaded and the first page is fetched.
        // This also advances mScreenCount, so it can trigger an advertisement. While offline, only
        // a log line is written.
        if (SoltadexUtilities.isNetworkAvailable()) {

            Log.v("ISNETWORKAVAILABEL", "TRUE");
            initComponents();
            prepareViews();

        } else {

            Log.v("ISNETWORKAVAILABEL", "FALSE");
        }

    }

    /**
     * Shows the filter panel when it is hidden and hides it when it is shown.
     */
    public void showSearchView(View view) {

        if (incLayout.getVisibility() == View.VISIBLE) {

            incLayout.setVisibility(View.GONE);
        } else {
            incLayout.setVisibility(View.VISIBLE);
        }

    }

}
