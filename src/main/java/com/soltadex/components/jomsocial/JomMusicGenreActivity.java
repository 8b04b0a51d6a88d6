/*
 * Shows a grid of albums for one music genre, whose id and title arrive as intent extras.
 * initComponents binds the header and grid views and copies the genre id into the static
 * selectedGenre. prepareViews loads the cached offline album ids and requests the first page
 * through getGenre. Each provider response goes through prepareGrid, which appends rows to
 * albumList and drops any albumId already recorded in albumIdList; a new adapter is then set on
 * the grid. Scrolling to the end fetches further pages. Search text, or clearing it, replaces the
 * grid contents, and a restored connection reruns initComponents and prepareViews.
 */
package com.soltadex.components.jomsocial;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import net.bohush.geometricprogressview.GeometricProgressView;

/**
 * Reads mScreenCount, getHeaderView, data, loadNew and getSmartApplication from JomMasterActivity;
 * they are not declared here.
 */
public class JomMusicGenreActivity extends JomMasterActivity {

    private String artistId;
    private ArrayList<String> albumIdFromDb;
    private FrameLayout rvlTopBar;
    private SoltadexEditText edtSearch;
    private SoltadexTextView txtMusicHeading;
    private ImageView imgBackArrow;
    private ImageView imgSideMenu;
    private ImageView imgMusicSearch;
    private String genreId;
    private GridView grid;
    ArrayAdapter<String> spinnerArrayAdapterArtist;
    /**
     * Grid position to scroll to after a page is shown; the scroll listener sets it and
     * initComponents resets it to 0.
     */
    int positionOfAlbum;
    SmartListAdapterWithHolder listAdapterWithHolder;
    SoltadexTextView tvNODATA;
    private ArrayList<String> artistIdInSpiner = new ArrayList<>();
    /**
     * Ids of the albums already in albumList; prepareGrid checks it before adding a row.
     */
    public ArrayList<String> albumIdList;
    private LinearLayout rewardBTN;
    private SmartListAdapterWithHolder gridAdapter;
    private RadioGroup rgGenre;
    private SoltadexTextView txtSearch;
    private Spinner spnArtist;
    private SoltadexEditText edtKeyword;
    View incLayout;
    /**
     * Replaced by the IN_GENRE_ID extra in getIntentData, and becomes null if the intent lacks
     * that extra.
     */
    private String IN_GENRE_ID = "";
    private String menuName;
    private static String selectedGenre;
    private JomMusicDataProvider musicDataProvider;
    /**
     * Rows behind whichever adapter is current; getArtistAdapter and getAlbumAdapter both wrap
     * this same list.
     */
    private ArrayList<SmartListItem> albumList;
    private SeekBar proSeekBar;
    private Spinner spnGenre;
    SoltadexRadioButton radioButton = null;
    /**
     * Public and static, so other classes can read it; false while a genre request is in flight or
     * after rows came from the database, true after rows came from the network.
     */
    public static boolean isTabClickable;

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_genres;
    }

    /**
     * Trace of the counter: 0 becomes 1, 1 becomes 2, and at 2 the ad loads and the count returns
     * to 0. A value above 2 is reset to 0 without an ad.
     */
    @Override
    public void initComponents() {
        // Show a full-screen ad on every third screen opened
        if(mScreenCount > 2) {
            mScreenCount = 0;
        }else if (mScreenCount == 2){
            loadFullScreenAd();
            mScreenCount = 0;
        }else if(mScreenCount < 2){
            mScreenCount++;
        }
        isTabClickable = false;
        positionOfAlbum = 0;
        // Must run before menuName is shown and before IN_GENRE_ID is copied into selectedGenre
        // below.
        getIntentData();
        grid = (GridView) findViewById(R.id.grid);
        tvNODATA = (SoltadexTextView) findViewById(R.id.tvNODATA);
        incLayout = findViewById(R.id.incLayout);
        edtKeyword = (SoltadexEditText) findViewById(R.id.edtKeyword);

        grid.setTextFilterEnabled(true);
        albumIdList = new ArrayList<>();
        // Each run, including the one from onConnectionChange, creates a fresh provider and empty
        // albumList and albumIdList, so earlier rows and ids are dropped.
        musicDataProvider = new JomMusicDataProvider(this);
        albumList = new ArrayList<SmartListItem>();
        rvlTopBar = (FrameLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);

        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgBackArrow = (ImageView) getHeaderView().findViewById(R.id.imgBackArrow);
        imgSideMenu = (ImageView) getHeaderView().findViewById(R.id.imgSideMenu);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        imgMusicSearch.setVisibility(View.VISIBLE);

        rewardBTN = (LinearLayout) getHeaderView().findViewById(R.id.rewardBTN);
        rewardBTN.setVisibility(View.GONE);
        imgBackArrow.setVisibility(View.VISIBLE);
        imgSideMenu.setVisibility(View.GONE);

        txtMusicHeading.setText(menuName);
        // The field is static, so this value is shared by every instance of the screen. Paging,
        // search and the empty-search reload all use it.
        selectedGenre = IN_GENRE_ID;
        // Finishes the screen, running any shared-element return transition.
        imgBackArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

    }

    /**
     * Reads the genre id and display name. A missing extra leaves the field null rather than
     * throwing.
     */
    private void getIntentData() {
        try {
            IN_GENRE_ID = getIntent().getStringExtra("IN_GENRE_ID");
            menuName = getIntent().getStringExtra("IN_GENRE_NAME");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareViews() {

        // Album ids saved for offline playback; getArtistAdapter uses them to mark albums that
        // cannot be played without a network.
        albumIdFromDb = new SoltadexCaching(this).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
        // The first page shows the progress dialog. IN_GENRE_ID equals selectedGenre at this
        // point.
        getGenre(true,IN_GENRE_ID);

    }

    @Override
    public void setActionListeners() {
        // Toggles between the heading and the search field, moving focus and the soft keyboard
        // with the field.
        imgMusicSearch.setOnClickListener(new OnClickListener() {
            @Override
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
        // afterTextChanged runs on every edit. A search fires only when the trimmed text is
        // exactly 3 characters: typing "roc" searches, and the next letter does not. Emptying the
        // field reloads page 1 of the genre.
        edtSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (edtSearch != null) {
                    String text = edtSearch.getText().toString();
                    if (text.trim().length() == 3) {

                        searchAccordingToType(text);

                        txtMusicHeading.setVisibility(View.VISIBLE);
                        edtSearch.setVisibility(View.INVISIBLE);
                        hideSoftKeyboard();
                    } else if (text.trim().length() == 0) {
                        // Both lists are cleared so the reloaded rows are not rejected by
                        // prepareGrid as ids it has already seen.
                        musicDataProvider.setPageNo(1);
                        albumList.clear();
                        albumIdList.clear();
                        getGenre(true,selectedGenre);
                    }
                }
            }
        });

        // The Done key only hides the field; it starts no search.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    edtSearch.setVisibility(View.INVISIBLE);
                    txtMusicHeading.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });


        grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Example: firstVisibleItem 10, visibleItemCount 6, totalItemCount 16 gives 16 >= 16,
            // so page loading starts. totalItemCount > 1 keeps an empty or one-item grid from
            // triggering it, and isCalling stops overlapping requests.
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the grid is reached
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount > 1) {
                    if (!musicDataProvider.isCalling()) {


                        // The next page is requested only while no search text is entered, so
                        // search results are not mixed with further pages of the genre.
                        if (musicDataProvider.hasNextPage() && edtSearch.getText().toString().trim().length() == 0) {

                            // The response callback restores this position after swapping in the
                            // new adapter.
                            positionOfAlbum = firstVisibleItem + visibleItemCount;
                            getGenre(false,selectedGenre);
                            // Steps back four items so the last rows seen stay on screen. With the
                            // example above, the selection becomes 12; near the top, with 3 or 4
                            // items, it stays at that index.
                            if (firstVisibleItem + visibleItemCount > 4) {
                                grid.setSelection((firstVisibleItem + visibleItemCount) - 4);
                            } else {
                                grid.setSelection(firstVisibleItem + visibleItemCount);
                            }

                        }

                    }
                }
            }

        });

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }


    /**
     * Wraps each map as a SmartListItem with the jom_music_genres_list layout and that one map as
     * its only value. clearData clears albumList but not albumIdList. Null or empty data adds
     * nothing. An exception on one row drops that row and the loop goes on.
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> data,
                             boolean clearData) {
        if (clearData) {
            albumList.clear();
        }
        if (data != null && data.size() > 0) {
            for (HashMap<String, String> hmData : data) {
                try {
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_genres_list);
                    ArrayList<Object> obj = new ArrayList<>();
                    // Rows are de-duplicated by albumId through albumIdList. Whoever rebuilds
                    // albumList must also clear albumIdList, or the new rows are skipped as
                    // already seen.
                    if (!albumIdList.contains(hmData.get("albumId"))) {
                        albumIdList.add(hmData.get("albumId"));
                        obj.add(hmData);
                        item.setValues(obj);
                        albumList.add(item);
                    }


                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Marks tabs unclickable until the callback decides. The progress dialog is only created, and
     * only updated, when isProgressShow is true. On 200 the rows are appended (clearData false),
     * so pages accumulate in albumList. Any other code shows the no-data view and hides the grid.
     * A 200 with no items leaves the grid as it was, but visible.
     */
    public void getGenre(final boolean isProgressShow, String genreId) {
        isTabClickable = false;
        if (isProgressShow) {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }

        musicDataProvider.getGenre(this,genreId,new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow) {
                    proSeekBar.setProgress(progressCount);
                }

            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> items, Object source) {
                try {

                    if (responseCode == 200) {
                        tvNODATA.setVisibility(View.GONE);
                        grid.setVisibility(View.VISIBLE);
                        if (items != null && items.size() > 0) {
                            try {
                                prepareGrid(items, false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // Rows served from the database leave tabs unclickable; any other
                            // source, including null, enables them.
                            if (source != null && source.equals("DATABASE")) {
                                isTabClickable = false;
                            } else {
                                isTabClickable = true;
                            }
                            // A new adapter over the whole albumList replaces the old one for
                            // every page. setSelection then restores the scroll position, which
                            // the swap would otherwise reset to the top.
                            gridAdapter = getArtistAdapter();
                            grid.setAdapter(gridAdapter);
                            grid.setSelection(positionOfAlbum);
                        }

                    }else {
                        tvNODATA.setVisibility(View.VISIBLE);
                        grid.setVisibility(View.GONE);
                    }


                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds item views for the genre grid. The image width is half the device width minus 10: on
     * a 1080-pixel screen, 530.
     */
    private SmartListAdapterWithHolder getArtistAdapter() {
        listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_genres_list,
                albumList, new ItemView() {

            @Override
            public View setItemView(int position, View v, SmartListItem item,
                                    final ViewHolder holder) {
                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v
                        .findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
                holder.pgrImage = (GeometricProgressView) v.findViewById(R.id.pgrImage);
                holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);


                // prepareGrid always stores exactly one map per item, so index 0 is the album row.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);


                int setWidth = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;
                try {

                    Picasso.with(JomMusicGenreActivity.this).load(row.get("albumImage")).into(holder.imgArtist);
                    // This load carries a callback that hides the per-item spinner on success. On
                    // error the spinner stays visible.
                    Picasso.with(JomMusicGenreActivity.this).load(row.get("albumImage")).into(holder.imgArtist, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pgrImage.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {

                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Only when offline: albums missing from the cached ids get the offline overlay at
                // the image width and lose the spinner. When online, frmOffline visibility is not
                // touched here.
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    if (!albumIdFromDb.contains(row.get("albumId"))) {
                        holder.frmOffline.setVisibility(View.VISIBLE);
                        holder.frmOffline.getLayoutParams().width = setWidth;
                        holder.pgrImage.setVisibility(View.GONE);
                    } else holder.frmOffline.setVisibility(View.GONE);
                }
                holder.txtArtistName.setText(row.get("albumName"));


                // Saves album id, image and name to shared preferences, then opens the detail
                // screen with the same values as extras. Separate try blocks let the screen open
                // even if a preference write throws.
                holder.frmArtist.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            getSmartApplication().writeSharedPreferences("SP_ALBUM_ID", row.get("albumId"));
                            getSmartApplication().writeSharedPreferences("SP_ALBUM_IMAGE", row.get("albumImage"));
                            getSmartApplication().writeSharedPreferences("SP_ALBUM_NAME", row.get("albumName"));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        try {
                            loadNew(JomMusicAlbumDetailActivity.class,
                                    JomMusicGenreActivity.this,
                                    false,
                                    "IN_ALBUM_ID", row.get("albumId"),
                                    "IN_ALBUM_NAME", row.get("albumName"),
                                    "IN_ALBUM_IMAGE", row.get("albumImage"));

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
     * Looks up the message as a string resource named "code" plus the response code; for example,
     * 204 looks for code204. Pressing OK clears albumList.
     */
    private void responseErrorMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {

        SoltadexUtilities.getCustomOkDialog(
                getString(R.string.jom_music_genre_heading),
                getString(getResources().getIdentifier("code" + responseCode, "string",
                        JomMusicGenreActivity.this.getPackageName())), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {

                    @Override
                    public void NeutralMethod() {
                        try {
                            albumList.clear();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }

                });
    }
    /**
     * Variant used for searchCriteria results. It uses the jom_music_featured_items layout, has no
     * spinner or offline overlay, and opens the detail screen without writing shared preferences.
     */
    private SmartListAdapterWithHolder getAlbumAdapter() {
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_featured_items,
                albumList, new ItemView() {

            @Override
            public View setItemView(int position, View v, SmartListItem item,
                                    final ViewHolder holder) {
                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v
                        .findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);


                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);


                holder.imgArtist.getLayoutParams().width = getDeviceWidth() / 2 - 10;
                try {

                    Picasso.with(JomMusicGenreActivity.this).load(row.get("albumImage")).into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }



                holder.txtArtistName.setText(row.get("albumName"));


                holder.frmArtist.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {


                            try {
                                loadNew(JomMusicAlbumDetailActivity.class,
                                        JomMusicGenreActivity.this,
                                        false,
                                        "IN_ALBUM_ID", row.get("albumId"),
                                        "IN_ALBUM_NAME", row.get("albumName"),
                                        "IN_ALBUM_IMAGE", row.get("albumImage"));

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
     * Submits genreId, artistId and the trimmed keyword from edtKeyword. albumList is emptied on
     * every response, so results always replace the grid.
     */
    public void searchCriteria() {

        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        } catch (Throwable e) {
            e.printStackTrace();
        }


        musicDataProvider.submitSearch(
                genreId,
                artistId,
                edtKeyword.getText().toString().trim(),
                new WebCallListener() {

                    @Override
                    public void onProgressUpdate(int progressCount) {
                        proSeekBar.setProgress(progressCount);
                    }

                    @Override
                    public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> items, Object source) {
                        albumList.clear();

                        if (responseCode == 200) {

                            if (items != null && items.size() > 0) {
                                // A new empty id list lets every result row through prepareGrid.
                                albumIdList = new ArrayList<>();
                                try {
                                    prepareGrid(items, false);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                gridAdapter = getAlbumAdapter();
                                grid.setAdapter(gridAdapter);
                            }
                        } else {
                            // On failure the grid is reset to an empty adapter after the error
                            // dialog is shown.
                            responseErrorMessageHandler(responseCode, false);
                            albumList.clear();
                            prepareGrid(null, true);

                            gridAdapter = getAlbumAdapter();
                            grid.setAdapter(gridAdapter);

                        }

                    }
                });

    }
    /**
     * Searches the current genre for the keyword with type "genre". Results are read from the
     * inherited data field, not from the callback's items. Both albumIdList and albumList are
     * cleared before the results are added, so they replace the genre pages.
     */
    public void searchAccordingToType(String keyword) {


        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
            getSearchResultAccordingToType("genre", keyword,selectedGenre, new WebCallListener() {
                @Override
                public void onProgressUpdate(int progressCount) {


                }

                @Override
                public void onCallComplete(int responseCode, String errorMessage,
                                           ArrayList<HashMap<String, String>> items, Object source) {
                    // Fills the progress bar on completion; onProgressUpdate does not move it.
                    proSeekBar.setProgress(100);
                    // Search results are read from the inherited data field
                    if (JomMusicGenreActivity.this.data != null && JomMusicGenreActivity.this.data.size() > 0) {
                        albumIdList.clear();
                        prepareGrid(JomMusicGenreActivity.this.data, true);

                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);


                    } else {
                        // No results are reported through the same dialog as a 204 response code.
                        responseErrorMessageHandler(204, false);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * When the network returns, reruns setup and the first-page load, which rebuilds the provider
     * and lists from scratch. Losing the network only logs.
     */
    @Override
    public void onConnectionChange(boolean isConnectionChange) {
        if(SoltadexUtilities.isNetworkAvailable()){
            Log.v("ISNETWORKAVAILABEL","TRUE");
            initComponents();
            prepareViews();
        }else{
            Log.v("ISNETWORKAVAILABEL","FALSE");
        }
    }


    /**
     * Toggles the included search panel. Its single View parameter matches the signature that an
     * XML onClick attribute requires.
     */
    public void showSearchView(View view)
    {
        if(incLayout.getVisibility()==View.VISIBLE)
        {
            incLayout.setVisibility(View.GONE);

        }
        else
        {
            incLayout.setVisibility(View.VISIBLE);

        }


    }

}
