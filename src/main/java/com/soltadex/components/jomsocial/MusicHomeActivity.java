/*
 * Builds the music home screen: a header with heading, search box, search toggle and reward coin
 * count, a banner ad, and a tabbed pager whose tabs come from the tab menu configuration.
 * initComponents looks up the views, counts screen visits for the full-screen ad, shows the stored
 * coin count and may show the reward dialog. prepareViews calls getGenre, which fetches the search
 * form, stores the genre, artist and video category lists, fills tabMenuItems through showTabMenu,
 * and only then creates the PagerAdapter, optionally jumping to a tab named by the IN_OPEN_ID
 * extra. PagerAdapter maps each tab caption to a fragment kept in a field, and searchByKeyword
 * calls into those fields when the search box's Done action fires. setActionListeners needs the
 * views that initComponents looks up, or it fails on null fields.
 */
package com.soltadex.components.jomsocial;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.playmusaic.JomEarnRewardActivity;
import com.apps.playmusaic.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicHomeActivity extends JomMasterActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PagerAdapter adapter;
    /**
     * Passed to the artist and playlist fragment constructors; getGenre sets it to "other" when
     * the screen opens on a chosen tab and to "swipe" otherwise, always before the adapter is
     * created. A fragment is built only while its field is null, so it keeps the value that held
     * when it was first made.
     */
    private String IN_SWIPE = "swipe";
    private SoltadexEditText edtSearch;
    private SoltadexTextView txtMusicHeading;
    private ImageView imgMusicSearch;
    private IntentFilter intentFilter;
    private InterstitialAd interstitialAd;
    private AdView mAdView;

    /**
     * One cached fragment per tab: getItem creates each one once and then reuses it,
     * instantiateItem reassigns it after a restore, and searchByKeyword calls methods on it.
     */
    private JomMusicGenreFragment musicGenreFragment;
    private JomMusicVideoFragment musicVideoFragment;
    private JomMusicArtistFragment musicArtistFragment;
    private JomMusicSongsFragment musicSongsFragment;
    private JomMusicAlbumFragment musicAlbumFragment;
    private JomMusicPlaylistFragment musicPlaylistFragment;
    private JomMusicFavoritesFragment musicFavoritesFragment;

    private JomMusicDataProvider musicDataProvider;
    /**
     * Array of tab entries, each read for its "caption"; getCount, getItem and getPageTitle index
     * it by pager position, so it must be filled before an adapter exists.
     */
    private JSONArray tabMenuItems;
    /**
     * Indexed by pager position to build the search hint and choose the search type, so it matches
     * the tabs only when the tab menu lists its captions in this same order; for example position
     * 3 is always searched as "songs".
     */
    String[] tabsType = {"genres", "videos", "artists", "songs", "albums", "playlist", "favorites"};

    private JSONObject userObj;
    private SoltadexTextView txtCoins;
    private LinearLayout rewardBTN;

    @Override
    public int setLayoutId() {
        return R.layout.activity_music_home;
    }

    @Override
    public void initComponents() {
        Log.d("@@@PANDA", "init");
        // Trace from 0: calls move the count to 1, then to 2, and on the third call the ad loads
        // and the count goes back to 0, so one ad per three calls; any value above 2 is reset
        // without an ad.
        if (mScreenCount > 2) {
            mScreenCount = 0;
        } else if (mScreenCount == 2) {
            loadFullScreenAd();
            mScreenCount = 0;
        } else if (mScreenCount < 2) {
            mScreenCount++;
        }

        musicDataProvider = new JomMusicDataProvider(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_host);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        txtMusicHeading.setText("Home");
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        imgMusicSearch.setVisibility(View.VISIBLE);
        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);

        mAdView = (AdView) findViewById(R.id.adView);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Banner Ads
        mAdView.loadAd(adRequest);
        rewardBTN = (LinearLayout) getHeaderView().findViewById(R.id.rewardBTN);
        txtCoins = (SoltadexTextView) getHeaderView().findViewById(R.id.txtCoins);

        try {
            // A missing "LOGGED_IN_USER_DATA" gives an empty string, which org.json cannot parse;
            // that JSONException, or a missing "rewardCoin" key, lands in the catch and leaves the
            // coin text as laid out.
            userObj = new JSONObject(SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("LOGGED_IN_USER_DATA", ""));
            txtCoins.setText(userObj.getString("rewardCoin"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog's only button writes "FTL" back to "false"; closing the dialog any other way
        // leaves the flag "true", so it shows again the next time this runs.
        if (getSmartApplication().readSharedPreferences().getString("FTL", "false").equals("true")) {
            showRewardDialog();
        }
    }

    @Override
    public void showRewardDialog() {

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reward_dialog);
        SoltadexButton btnYeah = (SoltadexButton) dialog.findViewById(R.id.btnYeah);
        btnYeah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmartApplication().writeSharedPreferences("FTL", "false");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void prepareViews() {
        Log.d("@@@PANDA", "prepareView");
        // The extra is compared case-insensitively; any other value, or no extra at all, opens on
        // the first tab through "NONE".
        if (getIntent().hasExtra("IN_OPEN_ID")) {
            if (getIntent().getStringExtra("IN_OPEN_ID").equalsIgnoreCase("PLAYLIST")) {
                getGenre("PLAYLIST");
            } else if (getIntent().getStringExtra("IN_OPEN_ID").equalsIgnoreCase("ARTIST")) {
                getGenre("ARTIST");
            } else {
                getGenre("NONE");
            }
        } else {
            getGenre("NONE");
        }
        // Counts this launch and may show the rating dialog; see RateUs.app_launched for the
        // thresholds.
        RateUs.app_launched(MusicHomeActivity.this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onConnectionChange(boolean isConnected) {

    }




    /**
     * Clears the search text and sets the hint from the current pager position; for example
     * position 1 gives the hint "Search videos...".
     */
    public void updateToolbar(int iPos) {
        // Tabs the pager restores (the screen made again, a rotation) attach before initComponents
        // has looked up the pager and the search box; the tab shown updates it once it is visible.
        if (viewPager == null)
            return;
        Log.d("@@@PANDA", "updateToolbar()" + viewPager.getCurrentItem());
        edtSearch.setText("");
        edtSearch.setHint("Search " + tabsType[viewPager.getCurrentItem()] + "...");
    }

    class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Chooses the fragment by the entry's caption text, not by position; a caption not
            // listed below, or a JSON error, returns null. Favorites are matched by the caption
            // "Favourite Albums".
            Log.d("@@@PORES", "" + position);
            try {
                switch (tabMenuItems.getJSONObject(position).getString("caption")) {

                    case "Genres":
                        if (musicGenreFragment == null)
                            musicGenreFragment = new JomMusicGenreFragment();
                        return musicGenreFragment;
                    case "Videos":
                        if (musicVideoFragment == null)
                            musicVideoFragment = new JomMusicVideoFragment();
                        return musicVideoFragment;
                    case "Artists":
                        if (musicArtistFragment == null)
                            musicArtistFragment = new JomMusicArtistFragment(IN_SWIPE);
                        return musicArtistFragment;
                    case "Songs":
                        if (musicSongsFragment == null)
                            musicSongsFragment = new JomMusicSongsFragment();
                        return musicSongsFragment;
                    case "Albums":
                        if (musicAlbumFragment == null)
                            musicAlbumFragment = new JomMusicAlbumFragment();
                        return musicAlbumFragment;
                    case "Playlist":
                        if (musicPlaylistFragment == null)
                            musicPlaylistFragment = new JomMusicPlaylistFragment(IN_SWIPE);
                        return musicPlaylistFragment;
                    case "Favourite Albums":
                        if (musicFavoritesFragment == null)
                            musicFavoritesFragment = new JomMusicFavoritesFragment();
                        return musicFavoritesFragment;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Fragments the pager restores after the screen is recreated (a rotation) come back
         * without getItem, so their fields are set here for searchByKeyword.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof JomMusicGenreFragment)
                musicGenreFragment = (JomMusicGenreFragment) fragment;
            else if (fragment instanceof JomMusicVideoFragment)
                musicVideoFragment = (JomMusicVideoFragment) fragment;
            else if (fragment instanceof JomMusicArtistFragment)
                musicArtistFragment = (JomMusicArtistFragment) fragment;
            else if (fragment instanceof JomMusicSongsFragment)
                musicSongsFragment = (JomMusicSongsFragment) fragment;
            else if (fragment instanceof JomMusicAlbumFragment)
                musicAlbumFragment = (JomMusicAlbumFragment) fragment;
            else if (fragment instanceof JomMusicPlaylistFragment)
                musicPlaylistFragment = (JomMusicPlaylistFragment) fragment;
            else if (fragment instanceof JomMusicFavoritesFragment)
                musicFavoritesFragment = (JomMusicFavoritesFragment) fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null when the entry at this position has no "caption" or cannot be read.
            CharSequence title = null;
            try {
                title = tabMenuItems.getJSONObject(position).getString("caption");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return title;
        }

        @Override
        public int getCount() {
            // Reads tabMenuItems directly, which getGenre fills through showTabMenu before it
            // creates this adapter.
            return tabMenuItems.length();
        }


    }

    @Override
    public void getGenre(final String openID) {
        // The callback expects at least three entries in data, in the order genre, artist, video
        // category, each holding its options as JSON text. Because everything runs in one try that
        // catches Throwable, a missing entry or bad JSON stops the whole step before the adapter
        // is set, and the pager stays empty.
        musicDataProvider.getSearchForm(new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {

            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                try {
                    JSONArray genreOptions = new JSONArray(data.get(0).get("options"));
                    SoltadexApplicationConfiguration.setGenreList(new SoltadexCaching(MusicHomeActivity.this).parseData(genreOptions));

                    JSONArray artistOptions = new JSONArray(data.get(1).get("options"));
                    SoltadexApplicationConfiguration.setArtistList(new SoltadexCaching(MusicHomeActivity.this).parseData(artistOptions));

                    JSONArray videoCategoryOptions = new JSONArray(data.get(2).get("options"));
                    SoltadexApplicationConfiguration.setVideoCategoryList(new SoltadexCaching(MusicHomeActivity.this).parseData(videoCategoryOptions));
                    // This must run before the adapter is created, because getCount and getItem
                    // read the tabMenuItems it fills.
                    showTabMenu();

                    // Tab index 5 is the "playlist" position and index 2 the "artists" position in
                    // tabsType; IN_SWIPE is set first so the fragments the new adapter creates
                    // receive "other".
                    if (openID.equals("PLAYLIST")) {
                        IN_SWIPE = "other";
                        adapter = new PagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(adapter);
                        tabLayout.setupWithViewPager(viewPager);

                        tabLayout.getTabAt(5).select();
                        // Keeps the tab strip's selected tab in step with pages changed by
                        // swiping.
                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    } else if (openID.equals("ARTIST")) {
                        IN_SWIPE = "other";
                        adapter = new PagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(adapter);
                        tabLayout.setupWithViewPager(viewPager);

                        tabLayout.getTabAt(2).select();
                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    } else {
                        IN_SWIPE = "swipe";
                        adapter = new PagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(adapter);
                        tabLayout.setupWithViewPager(viewPager);

                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes the "menuitem" JSON text of the first tab menu entry. On a parse error
     * tabMenuItems keeps its previous value, which is null on the first run.
     */
    public void showTabMenu() {
        ArrayList<HashMap<String, String>> tabMenuData = SoltadexGlobalConfiguration.getTabMenu(this);
        Log.d("@@@TABS=", String.valueOf(tabMenuData));
        try {
            tabMenuItems = new JSONArray(tabMenuData.get(0).get("menuitem"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setActionListeners() {
        // Header actions: the reward button opens the earn-reward screen, the search icon toggles
        // the search box, and the search box runs a search on its Done action.
        rewardBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MusicHomeActivity.this, JomEarnRewardActivity.class));
            }
        });
        imgMusicSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the box hides the heading with GONE so the box takes its place; hiding
                // the box uses INVISIBLE, so it keeps its space while the heading shows again.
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
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action searches, with the type taken from the current pager
                // position; for any other action this returns false so the default handling still
                // runs. An empty box is searched as an empty keyword.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    searchByKeyword(tabsType[viewPager.getCurrentItem()], edtSearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        // These callbacks only log each phase of a text change; a search starts only from the Done
        // action above.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("@#@#", " onTextChanged");
                if (edtSearch != null) {
                    String text = edtSearch.getText().toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.v("@#@#", " onBeforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("@#@#", " onafterTextChanged");


            }
        });
    }

    /**
     * Paging is reset to page 1 so the search results start from the beginning. Each fragment
     * field is set only after the adapter has created or restored that page. A type not listed
     * does nothing.
     */
    public void searchByKeyword(String type, String keyword) {
        if (type.equals("videos")) {
            musicVideoFragment.musicDataProvider.setPageNo(1);
            musicVideoFragment.getAllVideos(false, "", keyword);
        } else if (type.equals("genres")) {
            // Genre and playlist searches pass only the keyword and leave the page number as it
            // is.
            musicGenreFragment.getGenreOptions(false, keyword);
        } else if (type.equals("artists")) {
            musicArtistFragment.musicDataProvider.setPageNo(1);
            musicArtistFragment.getAllArtist(false, "", true, false, keyword);
        } else if (type.equals("songs")) {
            musicSongsFragment.musicDataProvider.setPageNo(1);
            musicSongsFragment.getSongs(false, true, keyword);
        } else if (type.equals("albums")) {
            musicAlbumFragment.musicDataProvider.setPageNo(1);
            musicAlbumFragment.getAllFeaturedAlbum(false, keyword);
        } else if (type.equals("playlist")) {
            musicPlaylistFragment.getMyPlaylist(false, keyword);
        } else if (type.equals("favorites")) {
            musicFavoritesFragment.musicDataProvider.setPageNo(1);
            musicFavoritesFragment.getMyFavAlbums(false, keyword);
        }
    }


}
