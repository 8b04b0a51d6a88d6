/*
 * Loads albums into a grid, appends further pages as the user scrolls, and can swap the grid's
 * contents for keyword or genre/artist search results. onAttach, and setUserVisibleHint once the
 * fragment is visible with a view, both call getAllFeaturedAlbum(true, ""). Its callback passes
 * rows to prepareGrid, which fills albumList and albumIdList, then builds a new adapter and
 * restores the scroll position. The scroll listener reuses getAllFeaturedAlbum for paging, gated
 * by the provider's busy and next-page flags. searchCriteria and searchAccordingToType replace the
 * grid through prepareGrid with clearing, and each builds an adapter whose taps open a different
 * detail activity.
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

import com.apps.playmusaic.MusicPlayerService;
import com.apps.playmusaic.R;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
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

/**
 * Grid of albums, with pages added as the user scrolls and results replaced by keyword or criteria
 * searches. albumList and albumIdList are kept in step, one album id for each grid item.
 */
public class JomMusicAlbumFragment extends SmartFragment {

    private MusicPlayerService musicSrv;

    /**
     * Source of album pages and search results; its isCalling and hasNextPage flags decide whether
     * the scroll listener may request another page.
     */
    JomMusicDataProvider musicDataProvider;
    private GridView grid;
    private SoltadexTextView tvNODATA;
    /**
     * Grid index re-selected after each featured-album load; reset to 0 on reload and set to one
     * past the last visible item when paging.
     */
    private int positionOfAlbum;
    private SeekBar proSeekBar;
    /**
     * Search criteria sent by searchCriteria to submitSearch.
     */
    private String genreId, artistId;
    private SmartListAdapterWithHolder gridAdapter;
    /**
     * Items backing both adapters; each item's values list holds a single row map, read back as
     * element 0 when a cell is bound.
     */
    private ArrayList<SmartListItem> albumList;
    private ArrayList<String> artistIdInSpiner = new ArrayList<>();
    /**
     * When non-null, ids in this list are treated as available offline without a cache lookup.
     */
    private ArrayList<String> albumIdFromDb;
    /**
     * Search panel shown or hidden by showSearchView; it is bound only in initComponents.
     */
    View incLayout;
    ArrayAdapter<String> spinnerArrayAdapterArtist;

    /**
     * Ids already present in albumList, in the same order; prepareGrid checks it so an album that
     * a later page repeats is not added twice.
     */
    public ArrayList<String> albumIdList;
    private boolean isVisible = false;

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_featured;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    /**
     * Acts only when the fragment becomes visible and already has a view: it rebinds the views,
     * starts with new empty lists, and reloads the first page with a dialog. Calls made while
     * hidden only record the flag. The cast means the host must be a MusicHomeActivity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("###BETA", "AlbumFrag-4");
        this.isVisible = isVisibleToUser;

        if (isVisible && getView() != null) {
            Log.d("###BETA", "AlbumFrag-IN IF");
            this.positionOfAlbum = 0;

            tvNODATA = (SoltadexTextView) getView().findViewById(R.id.tvNODATA);
            grid = (GridView) getView().findViewById(R.id.grid);
            grid.setTextFilterEnabled(true);

            albumIdList = new ArrayList<>();

            musicDataProvider = new JomMusicDataProvider(getActivity());

            albumList = new ArrayList<>();

            musicSrv = new MusicPlayerService();

            ((MusicHomeActivity) getActivity()).updateToolbar(4);

            getAllFeaturedAlbum(true, "");
        }
    }

    /**
     * Starts the first load right after attaching, using a provider built from the attaching
     * context; the cast requires a MusicHomeActivity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d("###BETA", "AlbumFrag-onAttach");
        musicSrv = new MusicPlayerService();
        musicDataProvider = new JomMusicDataProvider(context);
        ((MusicHomeActivity) getActivity()).updateToolbar(4);
        getAllFeaturedAlbum(true, "");
    }

    /**
     * Binds the views and starts from empty id and item lists, so prepareGrid has no ids recorded
     * yet and the first page is taken whole.
     */
    @Override
    public void initComponents(View view) {
        this.positionOfAlbum = 0;

        tvNODATA = (SoltadexTextView) view.findViewById(R.id.tvNODATA);
        grid = (GridView) view.findViewById(R.id.grid);
        incLayout = view.findViewById(R.id.incLayout);
        grid.setTextFilterEnabled(true);

        albumIdList = new ArrayList<>();

        musicDataProvider = new JomMusicDataProvider(getActivity());

        albumList = new ArrayList<>();

        musicSrv = new MusicPlayerService();
    }

    @Override
    public void prepareViews(View view) {

        Log.d("@@@DONA", "prepareViews()");
    }

    @Override
    public void setActionListeners(View view) {

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs only when the last visible cell reaches the end of the adapter and more
                // than one item is loaded, so an empty or single-item grid never pages.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1) {
                    // onScroll fires repeatedly while the list moves, so isCalling stops duplicate
                    // requests while one is still pending, and hasNextPage stops paging past the
                    // end.
                    if (!musicDataProvider.isCalling() && musicDataProvider.hasNextPage()) {
                        // Saved so the load callback can re-select this index after it replaces
                        // the adapter.
                        positionOfAlbum = firstVisibleItem + visibleItemCount;
                        // Loads more only when more than four cells end at this point. Example:
                        // first 6 + visible 4 = 10, so it loads and selects index 6. With four or
                        // fewer, it only sets the selection and requests nothing.
                        if (firstVisibleItem + visibleItemCount > 4) {
                            getAllFeaturedAlbum(false, "");
                            grid.setSelection(firstVisibleItem + visibleItemCount - 4);
                        } else {
                            grid.setSelection(firstVisibleItem + visibleItemCount);
                        }
                    }
                }
            }
        });
    }

    /**
     * With clearData, both lists are emptied first. Each row then becomes one item unless its
     * albumId is already recorded. A null or empty data list adds nothing, and a row that throws
     * is printed and skipped while the loop goes on.
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> data, boolean clearData) {

        if (clearData) {
            albumList.clear();
            albumIdList.clear();
        }

        if (data != null && data.size() > 0) {
            for (HashMap<String, String> hmData : data) {
                try {

                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_featured_items);
                    ArrayList<Object> values = new ArrayList<>();

                    // Duplicates within the same batch are also dropped, and because contains
                    // matches null, only the first row with no albumId is kept.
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

    /**
     * A true isProgressShow opens a loading dialog, and progress updates reach that dialog only in
     * that case. A non-200 reply hides the grid and shows tvNODATA. A 200 reply with no rows shows
     * the grid with whatever it held before.
     */
    public void getAllFeaturedAlbum(final boolean isProgressShow, String keyword) {

        if (isProgressShow) {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }

        musicDataProvider.getAlbums(getActivity(), keyword, new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow) {
                    proSeekBar.setProgress(progressCount);

                }
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {

                try {
                    if (responseCode == 200) {

                        tvNODATA.setVisibility(View.GONE);
                        grid.setVisibility(View.VISIBLE);

                        if (data != null && data.size() > 0) {

                            try {
                                // A non-empty keyword means a fresh search whose rows replace the
                                // grid; an empty keyword means a page to append to the current
                                // items.
                                if (keyword.length() > 0) {
                                    prepareGrid(data, true);
                                } else {
                                    prepareGrid(data, false);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // A new adapter is built over the whole albumList on every load, which
                            // resets the scroll, so the saved positionOfAlbum is selected again
                            // afterwards.
                            gridAdapter = getFeaturedAlbumAdapter();
                            grid.setAdapter(gridAdapter);
                            grid.setSelection(positionOfAlbum);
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

    /**
     * Each cell shows the album image at half the device width minus 10, for example 1080 → 530. A
     * tap opens JomMusicAlbumDetailActivity with the album's id, name and image as extras.
     */
    private SmartListAdapterWithHolder getFeaturedAlbumAdapter() {

        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_music_featured_items, albumList, new ItemView() {
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {

                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
                holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                int setWidth = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;

                try {
                    Picasso.with(getActivity()).load(row.get("albumImage")).into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                holder.txtArtistName.setText(row.get("albumName"));

                // When offline, mark albums that are neither favourites nor cached locally
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    // Ids found in albumIdFromDb skip the cache query and hide the offline marker.
                    if (albumIdFromDb == null || !albumIdFromDb.contains(row.get("albumId"))) {
                        try {
                            String albumId = row.get("albumId");
                            // Single quotes in the id are doubled before being placed in the SQL
                            // literal, so a'b becomes 'a''b'. A null id is concatenated as the
                            // text null.
                            ArrayList<HashMap<String, String>> data = (new SoltadexCaching(getActivity())).getDataFromCache("AlbumDetail", "select * from AlbumDetail where albumId='" + (albumId == null ? null : albumId.replace("'", "''")) + "'");
                            // Any cached AlbumDetail row for this id means the album can be opened
                            // offline, so the marker is hidden; otherwise the marker is shown,
                            // sized to match the image width.
                            if (data != null && data.size() > 0) {
                                holder.frmOffline.setVisibility(View.GONE);
                            } else {
                                holder.frmOffline.setVisibility(View.VISIBLE);
                                holder.frmOffline.getLayoutParams().width = setWidth;
                            }
                        } catch (Throwable e) {
                            // If the cache lookup fails, the album is handled like a cache miss
                            // and the offline marker is shown.
                            holder.frmOffline.setVisibility(View.VISIBLE);
                            holder.frmOffline.getLayoutParams().width = setWidth;
                            e.printStackTrace();
                        }

                    } else {
                        holder.frmOffline.setVisibility(View.GONE);
                    }
                }

                // The row is captured as final, so each cell's click handler sends the extras of
                // the album that cell was bound to.
                holder.frmArtist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            startActivity(new Intent(getActivity(), JomMusicAlbumDetailActivity.class).putExtra("IN_ALBUM_ID", row.get("albumId"))
                                    .putExtra("IN_ALBUM_NAME", row.get("albumName"))
                                    .putExtra("IN_ALBUM_IMAGE", row.get("albumImage")));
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
     * Builds the resource name "code" plus the response code, for example 204 → code204, and shows
     * that string in an OK dialog titled with the album label. getIdentifier returns 0 for a name
     * with no resource, and getString then throws Resources.NotFoundException. Dismissing the
     * dialog does nothing further.
     */
    private void responseErrorMessageHandler(int responseCode, final boolean finishActivityOnConnectionProblem) {

        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_album), getString(getResources().getIdentifier("code" + responseCode, "string", getActivity().getPackageName())), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {

            @Override
            public void NeutralMethod() {

            }
        });
    }


    /**
     * Always opens a loading dialog, then asks the provider for albums matching genreId and
     * artistId. Results replace the grid through getAlbumAdapter, so taps open the featured detail
     * screen rather than the album detail screen.
     */
    public void searchCriteria() {

        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        musicDataProvider.submitSearch(genreId, artistId, "", new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                // albumList is emptied before the reply is examined, whatever the response code.
                albumList.clear();
                try {
                    if (responseCode == 200) {
                        if (data != null && data.size() > 0) {
                            try {
                                prepareGrid(data, true);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            gridAdapter = getAlbumAdapter();
                            grid.setAdapter(gridAdapter);
                        }
                    } else {
                        // On a failed call the error dialog is shown, and the grid is reset to an
                        // empty adapter.
                        responseErrorMessageHandler(responseCode, false);
                        albumList.clear();
                        // A null list with clearData empties both lists and adds nothing, so the
                        // adapter built next has no items.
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
     * Binds cells the same way as getFeaturedAlbumAdapter but without the offline marker check.
     * Taps open JomMusicFeaturedAlbumDetailActivity with the same three extras.
     */
    private SmartListAdapterWithHolder getAlbumAdapter() {

        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(getActivity(), R.layout.jom_music_featured_items, albumList, new ItemView() {
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {

                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                int setWidth = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;

                try {
                    Picasso.with(getActivity()).load(row.get("albumImage")).into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                holder.txtArtistName.setText(row.get("albumName"));

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            startActivity(new Intent(getActivity(), JomMusicFeaturedAlbumDetailActivity.class).putExtra("IN_ALBUM_ID", row.get("albumId"))
                                    .putExtra("IN_ALBUM_NAME", row.get("albumName"))
                                    .putExtra("IN_ALBUM_IMAGE", row.get("albumImage")));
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
     * Requests "featured" results for the keyword and always opens a loading dialog. The response
     * code is not checked: non-empty data replaces the grid using the featured adapter, and null
     * or empty data shows the code204 message.
     */
    public void searchAccordingToType(String keyword) {

        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

            getSearchResultAccordingToType("featured", keyword, "", new WebCallListener() {
                @Override
                public void onProgressUpdate(int progressCount) {

                }

                @Override
                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                    // Progress is set to 100 when the call completes, since this listener ignores
                    // intermediate progress updates.
                    proSeekBar.setProgress(100);

                    if (data != null && data.size() > 0) {
                        // Clears the ids before prepareGrid, which clears them again along with
                        // albumList because clearData is true.
                        albumIdList.clear();
                        prepareGrid(data, true);
                        gridAdapter = getFeaturedAlbumAdapter();
                        grid.setAdapter(gridAdapter);
                    } else {
                        responseErrorMessageHandler(204, false);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the search panel between VISIBLE and GONE; the view argument is not read.
     */
    public void showSearchView(View view) {
        if (incLayout.getVisibility() == View.VISIBLE) {
            incLayout.setVisibility(View.GONE);
        } else {
            incLayout.setVisibility(View.VISIBLE);
        }
    }
}
