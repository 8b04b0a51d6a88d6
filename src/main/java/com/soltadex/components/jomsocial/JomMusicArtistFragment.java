/*
 * Shows a paged grid of artists fetched through JomMusicDataProvider and opens an artist's detail
 * screen when one is tapped. A load starts from onAttach and again from setUserVisibleHint when
 * the fragment becomes visible in swipe mode. Each response runs through prepareGrid, which fills
 * artistList while skipping artist ids already in artistIdList. A new adapter is then built over
 * that list and the grid scrolls back to positionOfArtist. Reaching the end of the grid requests
 * the next page unless a search keyword is active, a call is running or the provider reports no
 * further page.
 */
package com.soltadex.components.jomsocial;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.apps.playmusaic.R;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.ItemView;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartFragment;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import net.bohush.geometricprogressview.GeometricProgressView;

public class JomMusicArtistFragment extends SmartFragment {

    /**
     * Replaced with a new adapter after every successful load rather than updated in place.
     */
    private SmartListAdapterWithHolder gridAdapter;
    private GridView rvArtists;
    /**
     * The local variable of the same name in getArtistAdapter hides this field, so this field is
     * never assigned here.
     */
    SmartListAdapterWithHolder listAdapterWithHolder;
    /**
     * Backing list of the grid adapter; the adapter holds this same list, so prepareGrid changes
     * what the grid shows.
     */
    private ArrayList<SmartListItem> artistList;
    private ArrayList<SmartListItem> albumList;
    /**
     * Artist ids already in artistList, kept in step with it so repeated rows across pages are
     * skipped.
     */
    public ArrayList<String> artistIdList;
    public ArrayList<String> albumIdList;
    JomMusicDataProvider musicDataProvider;
    int scrCount;
    View incLayout;
    /**
     * Grid index restored with setSelection after each new adapter; set by onScroll to the end of
     * the visible range and reset to 0 on init.
     */
    int positionOfArtist;
    private String menuName;
    SoltadexTextView tvNODATA;
    /**
     * Artist type passed to the provider and to searches; always "signed" in this code.
     */
    private String currentSelectedTab;
    /**
     * The keyword of the last load; while a search result is shown, no further page is appended.
     */
    private String searchKeyword = "";
    private boolean isVisible = false;
    String IN_SWIPE = "swipe";
    ArrayAdapter<String> spinnerArrayAdapter;
    ArrayAdapter<String> spinnerArrayAdapterArtist;
    /**
     * Static, so the flag is shared by every instance; cleared on init and set only when a search
     * returns no rows.
     */
    public static boolean isTabClickable = false;

    private SeekBar proSeekBar;

    /**
     * The system recreates the fragment (rotation, process restore) with this constructor.
     */
    public JomMusicArtistFragment() {
    }

    /**
     * Any value other than "swipe" turns off the reload that setUserVisibleHint would do.
     */
    public JomMusicArtistFragment(String swipe) {
        IN_SWIPE = swipe;
    }

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_artist;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public void initComponents(View view) {
        tvNODATA = (SoltadexTextView) view.findViewById(R.id.tvNODATA);
        // The flag is cleared here and again below, so the outcome is the same.
        isTabClickable = false;
        positionOfArtist = 0;

        rvArtists = (GridView) view.findViewById(R.id.grid);
        rvArtists.setTextFilterEnabled(true);
        rvArtists.setNestedScrollingEnabled(true);
        getIntentData();
        artistIdList = new ArrayList<String>();
        albumIdList = new ArrayList<String>();
        musicDataProvider = new JomMusicDataProvider(getActivity());
        artistList = new ArrayList<SmartListItem>();
        albumList = new ArrayList<SmartListItem>();
        incLayout = view.findViewById(R.id.incLayout);

        isTabClickable = false;
        currentSelectedTab = "signed";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        Log.d("###BETA", "ArtistFrag-2");
        // getView() is null until the view exists, and hints can arrive before that; in that case
        // no setup or load happens.
        if (isVisible && IN_SWIPE.equals("swipe") && getView() != null) {
            // Fragment Visible
            tvNODATA = (SoltadexTextView) getView().findViewById(R.id.tvNODATA);

            isTabClickable = false;
            positionOfArtist = 0;

            rvArtists = (GridView) getView().findViewById(R.id.grid);
            rvArtists.setTextFilterEnabled(true);
            rvArtists.setNestedScrollingEnabled(true);
            getIntentData();
            artistIdList = new ArrayList<String>();
            albumIdList = new ArrayList<String>();
            musicDataProvider = new JomMusicDataProvider(getActivity());
            artistList = new ArrayList<SmartListItem>();
            albumList = new ArrayList<SmartListItem>();
            incLayout = getView().findViewById(R.id.incLayout);

            isTabClickable = false;
            currentSelectedTab = "signed";
            ((MusicHomeActivity) getActivity()).updateToolbar(2);
            getAllArtist(true, currentSelectedTab, false, false, "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("###BETI", "ArtistFrag-2");
        // The load below needs the provider now, because it can start before initComponents runs;
        // its response handler uses rvArtists, tvNODATA and artistList, which are set in
        // initComponents.
        musicDataProvider = new JomMusicDataProvider(context);
        ((MusicHomeActivity) getActivity()).updateToolbar(2);
        getAllArtist(true, "signed", false, false, "");
    }

    @Override
    public void prepareViews(View view) {
    }

    @Override
    public void setActionListeners(View view) {

        // The listener is attached once, to the grid found in initComponents.
        rvArtists.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the grid is reached
                if ((firstVisibleItem + visibleItemCount >= totalItemCount)
                        && totalItemCount > 1
                        && searchKeyword.length() == 0
                        && !musicDataProvider.isCalling()
                        && musicDataProvider.hasNextPage()) {
                    // Example: firstVisibleItem 6 and visibleItemCount 4 with totalItemCount 10
                    // meets the end test, so position becomes 10.
                    positionOfArtist = firstVisibleItem + visibleItemCount;

                    // Only when more than four items are at or above the end of the visible range
                    // is a page fetched, without clearing; in the example the grid is then moved
                    // to index 6. A sum of 4 or less only moves the selection and requests
                    // nothing.
                    if (firstVisibleItem + visibleItemCount > 4) {
                        getAllArtist(false, currentSelectedTab, false, true, "");
                        rvArtists.setSelection(firstVisibleItem + visibleItemCount - 4);
                    } else {
                        rvArtists.setSelection(firstVisibleItem + visibleItemCount);
                    }
                }
            }
        });

    }

    private void prepareGrid(ArrayList<HashMap<String, String>> data, boolean clearData) {
        // The id list is cleared together with the items; otherwise every reloaded row would count
        // as a duplicate and be dropped.
        if (clearData) {
            artistList.clear();
            artistIdList.clear();
        }

        // Null or empty data adds nothing, but a clear requested above has already happened.
        if (data != null && data.size() > 0) {
            for (HashMap<String, String> hmData : data) {
                try {
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_artist_item);
                    ArrayList<Object> obj = new ArrayList<Object>();
                    // The duplicate test also works inside one batch, so a repeated id in the same
                    // response is added once; a missing id is stored as null, and later rows
                    // without an id are then skipped.
                    if (!artistIdList.contains(hmData.get("artistId"))) {
                        artistIdList.add(hmData.get("artistId"));
                        // Each item carries a one-element values list holding the row map;
                        // getArtistAdapter reads it back with get(0).
                        obj.add(hmData);
                        item.setValues(obj);
                        artistList.add(item);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both methods do nothing here; getArtistAdapter subclasses this per row and overrides
     * onSuccess to hide the spinner, so on error the spinner stays visible.
     */
    private class ImageLoadedCallback implements Callback {

        GeometricProgressView progressBar;

        public ImageLoadedCallback(GeometricProgressView progBar) {
            progressBar = progBar;
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }
    }

    /**
     * Stores keyword before the call, so onScroll stops paging while a non-empty keyword is the
     * latest load. A non-empty keyword always replaces the grid, whatever clearData says.
     */
    public void getAllArtist(final boolean isProgressShow, String artistType, final boolean clearData, final boolean isFromScroll, final String keyword) {
        searchKeyword = keyword;
        if (isProgressShow) {
            // proSeekBar is only replaced when a progress dialog is requested, and progress
            // updates touch it only under the same flag.
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }
        musicDataProvider.getArtistList(getActivity(), artistType, keyword, new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow) {
                    proSeekBar.setProgress(progressCount);
                }
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
                try {
                    // A 200 response with null or empty data changes nothing on screen.
                    if (responseCode == 200) {
                        if (data != null) {
                            if (data.size() > 0) {
                                rvArtists.setVisibility(View.VISIBLE);
                                tvNODATA.setVisibility(View.GONE);

                                if (keyword.length() > 0) {
                                    prepareGrid(data, true);
                                } else {
                                    prepareGrid(data, clearData);
                                }
                                // A new adapter is set even for an appended page, so the grid
                                // would jump to the top without the setSelection that follows.
                                gridAdapter = getArtistAdapter();
                                rvArtists.setAdapter(gridAdapter);
                                rvArtists.setSelection(positionOfArtist);
                            }
                        }
                    } else if (!isFromScroll) {
                        // A failed next page keeps the pages already shown.
                        rvArtists.setVisibility(View.GONE);
                        tvNODATA.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    // Any exception in the handler leads here; the list is rebuilt from the same
                    // data, clearing only if a scroll load asked for it.
                    rvArtists.setVisibility(View.GONE);
                    tvNODATA.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    if (isFromScroll) {
                        prepareGrid(data, clearData);
                    } else {
                        prepareGrid(data, false);
                    }
                    gridAdapter = getArtistAdapter();
                    rvArtists.setAdapter(gridAdapter);
                    rvArtists.setSelection(positionOfArtist);
                }

            }
        });
    }

    private SmartListAdapterWithHolder getArtistAdapter() {
        // The adapter shares artistList; it has no copy of its own.
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_music_artist_item, artistList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item) {
                return null;
            }

            @Override
            public View setItemView(final int position, View v, SmartListItem item, ViewHolder holder) {
                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
                holder.pgrImage = (GeometricProgressView) v.findViewById(R.id.pgrImage);

                holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                // Example: on a 1080-pixel-wide device each image is 530 pixels wide, fitting two
                // columns.
                holder.imgArtist.getLayoutParams().width = getDeviceWidth() / 2 - 10;

                try {
                    // The spinner hides on load success only; a Picasso exception thrown here is
                    // logged and the name is still bound below.
                    Picasso.with(getActivity()).load(row.get("artistImage")).into(holder.imgArtist, new ImageLoadedCallback(holder.pgrImage) {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                holder.txtArtistName.setText(row.get("artistName"));

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            try {
                                // A failure writing preferences is logged on its own, so the
                                // detail screen still opens.
                                SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("SP_ARTIST_ID", row.get("artistId"));
                                SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("SP_ARTIST_IMAGE", row.get("artistImage"));
                                SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("SP_ARTIST_NAME", row.get("artistName"));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // The same id, name and image are also sent as intent extras.
                            startActivity(new Intent(getActivity(), JomMusicArtistDetailActivity.class)
                                    .putExtra("IN_ARTIST_ID", row.get("artistId"))
                                    .putExtra("IN_ARTIST_NAME", row.get("artistName"))
                                    .putExtra("IN_ARTIST_IMAGE", row.get("artistImage")));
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

    public void searchAccordingToType(final String keyword) {
        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
            // The request uses the "artist" type with the current tab; this path does not change
            // searchKeyword.
            getSearchResultAccordingToType("artist", keyword, currentSelectedTab, new WebCallListener() {
                @Override
                public void onProgressUpdate(int progressCount) {

                }

                @Override
                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                    // Progress is set to 100 whatever the result.
                    proSeekBar.setProgress(100);
                    if (data != null && data.size() > 0) {
                        // prepareGrid already clears this list when asked to clear, so this call
                        // repeats that step.
                        artistIdList.clear();
                        prepareGrid(data, true);

                        gridAdapter = getArtistAdapter();
                        rvArtists.setAdapter(gridAdapter);
                    } else {
                        // An empty result keeps the grid as it was and only sets the shared flag.
                        isTabClickable = true;
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void getIntentData() {
        try {
            menuName = "Artists";
            if (menuName.equalsIgnoreCase("HOME")) {
                menuName = SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("IN_CAPTION", "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call flips incLayout between shown and gone.
     */
    public void showSearchView(View view) {
        if (incLayout.getVisibility() == View.VISIBLE) {
            incLayout.setVisibility(View.GONE);
        } else {
            incLayout.setVisibility(View.VISIBLE);
        }
    }
}
