/*
 * Runs the music app's web service tasks on AsyncTasks and mirrors many of their replies into
 * local cache tables. The calling thread checks the inherited paging state and sometimes builds
 * the request. onPreExecute may give the listener rows already cached. doInBackground sends the
 * request and checks it with validateResponse, usually records limit and total with
 * setPagingParams, writes rows to a cache table and then reads them back or parses them.
 * onPostExecute reports progress 100 and the result on the UI thread. Four methods share the iw
 * field rather than a per-call service object, so calls among those four must not overlap. The
 * synchronous methods at the end read, delete, insert and update cache rows directly.
 */
package com.soltadex.library.jomsocial;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.apps.playmusaic.SongVO;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexPagingProvider;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.ProgressListener;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches music app data from the web service and mirrors much of it into local cache tables. Each
 * request names appName, appView and appTask, plus a taskData JSON object. Methods return nothing;
 * results reach the WebCallListener, often twice: first cached rows tagged "DATABASE", then the
 * network result from onPostExecute on the UI thread. Paging state lives in SoltadexPagingProvider
 * and is updated from each response's limit and total fields.
 */
public class JomMusicDataProvider extends SoltadexPagingProvider {

    /**
     * Raised while a request is in flight and lowered in onPostExecute, so a screen can poll
     * isCalling() before asking for another page. Where it is raised differs: most methods set it
     * on the calling thread before the task starts, getArtistList sets it only once doInBackground
     * begins, and cancelSubscription never touches it.
     */
    private boolean isCalling = false;
    /**
     * Context kept from the constructor; every cache write and most worker-thread reads use it,
     * while the per-call context arguments are used mainly by the onPreExecute previews.
     */
    private Context mContext;

    /**
     * Passes the context to the paging superclass too, so getPageNo(), hasNextPage() and
     * setPagingParams act on state held by this provider.
     */
    public JomMusicDataProvider(Context context) {
        super(context);
        this.mContext = context;
    }

    public boolean isCalling() {
        return isCalling;
    }

    /**
     * Shared service object used only by getArtistDetail, getAlbumDetail, getAlbumDetailFeatured
     * and getFavoritePlayList; every other method declares a local iw that shadows this field.
     * reset() wipes what an earlier call added, so a second call to any of those four must wait
     * until the first task's onPostExecute has run, or the first task would read the second call's
     * parameters and reply.
     */
    SoltadexWebService iw = new SoltadexWebService();

    // Doubles single quotes so the value can be embedded in a quoted SQL literal.
    private static String escapeSql(Object value) {
        // For example O'Neil becomes O''Neil, which SQLite reads back as O'Neil inside '...'.
        // String.valueOf turns a JSONObject into its toString text, which is how a request
        // parameter object becomes the reqObject key compared in the read-back queries; a null
        // value becomes the four letters null.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Loads one page of artists of artistType, or searches them when keyword is non-empty; keyword
     * must not be null because its length is read first. A search skips the hasNextPage() gate and
     * always asks for page 1, while a plain listing is sent only while hasNextPage() holds and
     * asks for getPageNo(). The network callback's fourth argument is the request parameter
     * object, so the listener can tell it from the DATABASE preview.
     */
    public void getArtistList(final Context context, final String artistType, final String keyword, final WebCallListener target) {
        // Per-call service object; both anonymous tasks below capture this local instead of the iw
        // field, so two artist requests never share parameters or replies.
        SoltadexWebService iw = new SoltadexWebService();
        if (keyword.length() > 0) {
            Log.d("###SEXY=","getArtistList ELSE-" +getPageNo());
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        // The preview is limited to page 1 so that loading page 2 does not hand
                        // the listener the whole cached list again. It filters only on the
                        // artistType column, so it can include rows cached by earlier pages and
                        // searches of this type; the network result narrows to this request.
                        if (getPageNo() == 1) {
                            SoltadexCaching cache = new SoltadexCaching(context);
                            String query = "select artistImage,artistName,artistId from Artist where artistType='" + escapeSql(artistType) + "' order by artistName ";
                            ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("Artist", query);
                            // A null or empty cache means no DATABASE callback, so the listener
                            // then hears only the network result.
                            if (cachedRows != null && cachedRows.size() > 0) {
                                target.onCallComplete(200, "", cachedRows, "DATABASE");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    // Raised here on the worker thread rather than before execute, so isCalling()
                    // can still read false for a moment after getArtistList returns.
                    isCalling = true;
                    // reset() clears anything an earlier use of this object added before the three
                    // routing keys go in; appName, appView and appTask together pick the server
                    // task.
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "getArtists");
                    JSONObject taskData = new JSONObject();
                    try {
                        // Searches are always sent as page 1 whatever the paging counter holds;
                        // only plain listings send getPageNo().
                        if (keyword.length() > 0) {
                            taskData.put("pageNO", "1");
                        } else {
                            taskData.put("pageNO", "" + getPageNo());
                        }
                        taskData.put("type", artistType);
                        taskData.put("keyword", keyword);
                    } catch (Throwable e) {
                    }
                    // taskData is attached as a nested JSON object, so it becomes part of
                    // getWSParameter() and therefore part of the reqObject cache key: a different
                    // page number or keyword produces different request text and different cached
                    // rows.
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    // The reply is read from getJsonObject() right after WSCall returns, so the
                    // whole exchange has to finish inside this worker thread; the listener below
                    // only relays transfer progress.
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            // Transfer progress is capped at 95, so 100 is reported only from
                            // onPostExecute after parsing and caching finish. For example, percent
                            // 40 reports 40, while percent 100 or 250 reports 95.
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    // When validateResponse rejects the reply, nothing is cached and data stays
                    // null, but onPostExecute still reports getResponseCode() and
                    // getErrorMessage() to the listener.
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // limit and total arrive as strings and are parsed, e.g. "20" and "45"
                            // give setPagingParams(20, 45). A missing key or a non-numeric value
                            // throws, the empty catch below swallows it, and caching and read-back
                            // are skipped, so data stays null.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));
                            // total is dropped once paging is set; limit stays because the extra
                            // column two lines down still reads it.
                            iw.getJsonObject().remove("total");
                            // setReqObject tags each row of this write with the request text,
                            // which the read-back query matches exactly through escapeSql.
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            // Stores artistType on each row; this column is what the page-1
                            // preview filters on.
                            cache.addExtraColumn("artistType", artistType);
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            // Only the artists array is cached; a reply without it throws and
                            // leaves data null.
                            cache.cacheData(iw.getJsonObject().getJSONArray("artists"), false, "Artist");
                            // The listener gets rows as stored in Artist for this request only,
                            // ordered by artistName, not the raw JSON.
                            data = new SoltadexCaching(context).getDataFromCache("Artist", "select artistImage,artistName,artistId from Artist where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by artistName");
                        } catch (Throwable e) {
                        }
                    }
                    // null after any failure above; the listener must accept a null list together
                    // with the code that validateResponse left behind.
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the UI thread, so the listener's callbacks from here
                    // may touch views directly.
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, iw.getWSParameter());
                }
            };

            // executeOnExecutor exists only from API 11; the thread pool lets this task run beside
            // other AsyncTasks, whereas plain execute() is serial from that level on. Older
            // devices fall back to execute().
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            Log.d("###SEXY=","getArtistList IF-" +getPageNo());
            // Plain listing: once hasNextPage() is false nothing is sent and the listener is
            // finished at once below.
            if (hasNextPage()) {
                Log.d("###SEXY=","getArtistList IF IF-" +getPageNo());
                // Same steps as the search task above; because keyword is empty on this path, the
                // request carries getPageNo() and gets its own cache key per page.
                AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                    @Override
                    protected void onPreExecute() {
                        try {
                            if (getPageNo() == 1) {
                                Log.d("###SEXY=","onPreExecute IF-" +getPageNo());
                                SoltadexCaching cache = new SoltadexCaching(context);
                                String query = "select artistImage,artistName,artistId from Artist where artistType='" + escapeSql(artistType) + "' order by artistName ";
                                ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("Artist", query);
                                if (cachedRows != null && cachedRows.size() > 0) {
                                    target.onCallComplete(200, "", cachedRows, "DATABASE");
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                        isCalling = true;
                        // reset() clears the per-call object shared by this task's steps, in case
                        // it was reused.
                        iw.reset();
                        iw.addWSParam("appName", "musicApp");
                        iw.addWSParam("appView", "artists");
                        iw.addWSParam("appTask", "getArtists");
                        JSONObject taskData = new JSONObject();
                        try {
                            if (keyword.length() > 0) {
                                taskData.put("pageNO", "1");
                            } else {
                                Log.d("###SEXY=", "ELSE WSP-" + getPageNo());
                                taskData.put("pageNO", "" + getPageNo());
                            }
                            taskData.put("type", artistType);
                            taskData.put("keyword", keyword);
                        } catch (Throwable e) {
                        }
                        iw.addWSParam("taskData", taskData);
                        ArrayList<HashMap<String, String>> data = null;
                        iw.WSCall(new ProgressListener() {
                            @Override
                            public void transferred(long percent) {
                                if (percent >= 100) {
                                    target.onProgressUpdate(95);
                                } else {
                                    target.onProgressUpdate((int) percent);
                                }
                            }
                        });
                        if (validateResponse(iw.getJsonObject())) {
                            try {
                                // Same parsing as the search path, so a plain page's reply updates
                                // the limit and total that the next hasNextPage() check reads.
                                setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));
                                iw.getJsonObject().remove("total");
                                SoltadexCaching cache = new SoltadexCaching(mContext);
                                cache.setReqObject(iw.getWSParameter().toString());
                                cache.addExtraColumn("artistType", artistType);
                                cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                                cache.cacheData(iw.getJsonObject().getJSONArray("artists"), false, "Artist");
                                data = new SoltadexCaching(context).getDataFromCache("Artist", "select artistImage,artistName,artistId from Artist where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by artistName");
                            } catch (Throwable e) {
                            }
                        }
                        return data;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                        super.onPostExecute(result);
                        isCalling = false;
                        target.onProgressUpdate(100);
                        target.onCallComplete(getResponseCode(), getErrorMessage(), result, iw.getWSParameter());
                    }
                };

                if (Build.VERSION.SDK_INT >= 11) {
                    asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    asynTask.execute();
                }
            } else {
                // No further page: the listener is finished immediately with progress 100, null
                // rows and a null tag, carrying the code and message left by the last response.
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }
        }
    }

    /**
     * Fetches one artist's detail, paged over that artist's albums. The request is built on the
     * calling thread into the shared iw field before the task starts, so onPreExecute can already
     * key the cache on the full request text.
     */
    public void getArtistDetail(final Context context, final String artistId, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            iw.reset();
            iw.addWSParam("appName", "musicApp");
            iw.addWSParam("appView", "artists");
            iw.addWSParam("appTask", "getArtistDetail");
            JSONObject taskData = new JSONObject();
            try {
                // pageNO comes from the paging state at call time, so each album page of an artist
                // is a separate cache key.
                taskData.put("pageNO", "" + getPageNo());
                taskData.put("artistId", artistId);
            } catch (Throwable e) {
            }
            iw.addWSParam("taskData", taskData);
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        // Matches the exact request text, so only a page fetched before with the
                        // same artistId and page number is shown, in insertion order via rowid.
                        String query = "select * from ArtistDetail where reqObject='" + escapeSql(iw.getWSParameter()) + "' order by rowid";
                        ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("ArtistDetail", query);
                        if (cachedRows != null && cachedRows.size() > 0) {
                            target.onCallComplete(200, "", cachedRows, "DATABASE");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    // On a rejected reply the shared iw still holds that reply until the next
                    // reset(), but nothing is cached and the listener gets null rows.
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging here uses totalAlbums rather than total, e.g. limit "10" and
                            // totalAlbums "23" give setPagingParams(10, 23).
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                            iw.getJsonObject().remove("totalAlbums");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            // limit is copied into the limitNo column before the next line removes
                            // it; swapping the two would make getString throw and skip both
                            // caching and parsing.
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            iw.getJsonObject().remove("limit");
                            // With totalAlbums and limit removed, the whole reply object is
                            // cached, and parseData turns the same object into the rows handed to
                            // the listener instead of a cache read-back.
                            cache.cacheData(iw.getJsonObject(), false, "ArtistDetail");
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    // The tag is null, so the listener tells this network result from the preview
                    // only by the preview's DATABASE tag.
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };

            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            // Reached when paging reports no further album page for this artist; the listener gets
            // null rows and the last response's code.
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Fetches an album's songs. isFeatured adds type featured to the main request body, and a
     * second body that always carries type featured is attached with addWSParamPart2. The preview
     * looks rows up by albumId, a column this method writes itself in onPostExecute.
     */
    public void getAlbumDetail(final Context context, final String albumId, final boolean isFeatured, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            iw.reset();
            iw.addWSParam("appName", "musicApp");
            iw.addWSParam("appView", "artists");
            iw.addWSParam("appTask", "getAlbumDetail");
            JSONObject taskData = new JSONObject();
            // taskData2 gets type featured unconditionally, so the two bodies are identical when
            // isFeatured is true and differ only by that key when it is false.
            JSONObject taskData2 = new JSONObject();
            try {
                taskData.put("albumId", albumId);
                taskData2.put("albumId", albumId);
                taskData2.put("type", "featured");
                if (isFeatured) {
                    taskData.put("type", "featured");
                }
            } catch (Throwable e) {
            }
            iw.addWSParam("taskData", taskData);
            // The second parameter set repeats the same three routing keys, so both bodies name
            // the same server task.
            iw.addWSParamPart2("appName", "musicApp");
            iw.addWSParamPart2("appView", "artists");
            iw.addWSParamPart2("appTask", "getAlbumDetail");
            iw.addWSParamPart2("taskData", taskData2);
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        // albumId is stamped onto cached rows by the update in onPostExecute, so
                        // rows from any earlier completed call for this album are found here even
                        // when the request text differed, for example with isFeatured toggled.
                        String query = "select * from AlbumDetail where albumId='" + escapeSql(albumId) + "' order by songTitle";
                        ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("AlbumDetail", query);
                        if (cachedRows != null && cachedRows.size() > 0) {
                            target.onCallComplete(200, "", cachedRows, "DATABASE");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    // The check result is kept in a local so that the caching and read-back below
                    // share one try block whose failure only leaves data null.
                    boolean isValid = validateResponse(iw.getJsonObject());
                    try {
                        if (isValid) {
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            // Own try: a failed cache write still lets the read-back run and
                            // return whatever rows already carry this request text.
                            try {
                                cache.cacheData(iw.getJsonObject(), false, "AlbumDetail");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // totalSongs "0" reads the rows without ordering, any other count
                            // sorts them by songTitle; a reply without totalSongs throws and
                            // leaves data null even if caching succeeded.
                            if (iw.getJsonObject().getString("totalSongs").equals("0")) {
                                data = new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject='" + escapeSql(iw.getWSParameter()) + "'");
                            } else {
                                data = new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject='" + escapeSql(iw.getWSParameter()) + "' order by songTitle");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    // Runs whether or not the reply was valid; when no row carries this request
                    // text the update changes nothing.
                    try {
                        SoltadexCaching ic = new SoltadexCaching(mContext);
                        // Stamps albumId onto every row of this request so the next call's preview
                        // can find them by album rather than by request text.
                        ic.updateTable("Update AlbumDetail set albumId = '" + escapeSql(albumId) + "' where reqObject ='" + escapeSql(iw.getWSParameter()) + "'");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    target.onProgressUpdate(100);
                    // The literal tag "result" marks this network callback; the preview's tag is
                    // DATABASE.
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, "result");
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }

    }

    /**
     * Pages through featured albums. There is no page-1 check here, so the cached preview is
     * delivered before every page request, not only the first.
     */
    public void getFeaturedAlbumList(final Context context, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        String query = "select *  from Featured order by albumName desc";
                        ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("Featured", query);
                        // No null or size check: the listener may receive a DATABASE callback with
                        // null or empty rows and must cope with both.
                        target.onCallComplete(200, "", cachedRows, "DATABASE");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    // Local service object that shadows the iw field, so this request does not
                    // disturb the four shared-field methods.
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "featuredAlbum");
                    iw.addWSParam("appTask", "getFeaturedAlbums");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging uses limit and totalAlbums, e.g. "12" and "40" give
                            // setPagingParams(12, 40).
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            // limitNo records the page size the reply reported for each row cached
                            // from it.
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            cache.cacheData(iw.getJsonObject().getJSONArray("albums"), false, "Featured");
                            // Reads back only this page's rows by request text, sorted by
                            // albumName descending, while the preview shows the whole table in the
                            // same order.
                            data = new SoltadexCaching(context).getDataFromCache("Featured", "select * from Featured where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by albumName desc ");
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Lists albums, or searches them when keyword is non-empty; keyword must not be null. A search
     * bypasses hasNextPage() and asks for page 1, a plain listing sends the current page while
     * hasNextPage() holds. Both paths preview the whole Albums table before each request.
     */
    public void getAlbums(final Context context, final String keyword, final WebCallListener target) {
        if (keyword.length() > 0) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        // The whole table, not filtered by keyword or page, so a search's preview
                        // can show albums its own result will not contain.
                        String query = "select *  from Albums order by albumName desc";
                        ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("Albums", query);
                        target.onCallComplete(200, "", cachedRows, "DATABASE");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "albums");
                    iw.addWSParam("appTask", "getAlbums");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("keyword", keyword);
                        if (keyword.length() > 0) {
                            // A search is pinned to page 1 regardless of the paging counter.
                            taskData.put("pageNO", "1");
                        } else {
                            taskData.put("pageNO", "" + getPageNo());
                        }
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // A search reply also sets the paging limit and total, so it changes
                            // what the next plain listing's hasNextPage() check sees.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            // limit is removed only after its copy into limitNo, and before the
                            // albums array is cached.
                            iw.getJsonObject().remove("limit");
                            cache.cacheData(iw.getJsonObject().getJSONArray("albums"), false, "Albums");
                            // Each request text gets its own rows, so search results and plain
                            // pages cached in Albums do not mix in this read-back.
                            data = new SoltadexCaching(context).getDataFromCache("Albums", "select * from Albums where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by albumName desc ");
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };

            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            // Plain listing path, sent only while the paging state reports another page.
            if (hasNextPage()) {
                isCalling = true;
                AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                    @Override
                    protected void onPreExecute() {
                        try {
                            SoltadexCaching cache = new SoltadexCaching(context);
                            String query = "select *  from Albums order by albumName desc";
                            ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("Albums", query);
                            target.onCallComplete(200, "", cachedRows, "DATABASE");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                        SoltadexWebService iw = new SoltadexWebService();
                        iw.reset();
                        iw.addWSParam("appName", "musicApp");
                        iw.addWSParam("appView", "albums");
                        iw.addWSParam("appTask", "getAlbums");
                        JSONObject taskData = new JSONObject();
                        try {
                            taskData.put("keyword", keyword);
                            if (keyword.length() > 0) {
                                taskData.put("pageNO", "1");
                            } else {
                                taskData.put("pageNO", "" + getPageNo());
                            }
                        } catch (Throwable e) {
                        }
                        iw.addWSParam("taskData", taskData);
                        ArrayList<HashMap<String, String>> data = null;
                        iw.WSCall(new ProgressListener() {
                            @Override
                            public void transferred(long percent) {
                                if (percent >= 100) {
                                    target.onProgressUpdate(95);
                                } else {
                                    target.onProgressUpdate((int) percent);
                                }
                            }
                        });
                        if (validateResponse(iw.getJsonObject())) {
                            try {
                                // Same parsing and caching as the search path; only pageNO differs
                                // in the request, so the two are stored under different request
                                // text.
                                setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                                iw.getJsonObject().remove("total");
                                SoltadexCaching cache = new SoltadexCaching(mContext);
                                cache.setReqObject(iw.getWSParameter().toString());
                                cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                                iw.getJsonObject().remove("limit");
                                cache.cacheData(iw.getJsonObject().getJSONArray("albums"), false, "Albums");
                                data = new SoltadexCaching(context).getDataFromCache("Albums", "select * from Albums where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by albumName desc ");
                            } catch (Throwable e) {
                            }
                        }
                        return data;
                    }
                    @Override
                    protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                        super.onPostExecute(result);
                        isCalling = false;
                        target.onProgressUpdate(100);
                        target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                    }
                };
                if (Build.VERSION.SDK_INT >= 11) {
                    asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    asynTask.execute();
                }
            } else {
                // No further album page: the listener gets null rows and the last response's code
                // without a request going out.
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }
        }
    }

    /**
     * Loads a playlist or another saved list named by type. For type "playlist" rows come from a
     * songs array into MyPlaylist without touching paging; for any other type the type string
     * itself is the cache table name and rows come from an albums array with paging updated. A
     * non-empty keyword skips the hasNextPage() gate; keyword must not be null.
     */
    public void getPlaylistFavorites(final Context context, final String keyword, final String type, final WebCallListener target) {
        if (keyword.length() > 0) {
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        String query;
                        ArrayList<HashMap<String, String>> cachedRows;
                        // equalsIgnoreCase means Playlist and PLAYLIST also select the MyPlaylist
                        // table.
                        if (type.equalsIgnoreCase("playlist")) {
                            query = "select *  from " + "MyPlaylist" + " order by songTitle desc";
                            cachedRows = cache.getDataFromCache("MyPlaylist", query);
                        } else {
                            // type is used as the table name here, so it must match a table the
                            // cache already has; otherwise the query throws, the catch swallows it
                            // and no preview is sent.
                            query = "select *  from " + type + " order by albumName desc";
                            cachedRows = cache.getDataFromCache(type, query);
                        }
                        // Sent even when cachedRows is null or empty.
                        target.onCallComplete(200, "", cachedRows, "DATABASE");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "getPlaylistFavorites");
                    JSONObject taskData = new JSONObject();
                    try {
                        // taskData carries no pageNO, so the request text, and with it the cache
                        // key, is the same for every call with the same type and keyword.
                        taskData.put("type", type);
                        taskData.put("keyword", keyword);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Playlist replies carry a songs array and skip setPagingParams, so
                            // paging stays as the previous list left it.
                            if (type.equalsIgnoreCase("playlist")) {
                                iw.getJsonObject().remove("total");
                                SoltadexCaching cache = new SoltadexCaching(mContext);
                                cache.setReqObject(iw.getWSParameter().toString());
                                cache.cacheData(iw.getJsonObject().getJSONArray("songs"), true, "MyPlaylist");
                                data = new SoltadexCaching(context).getDataFromCache("MyPlaylist", "select * from MyPlaylist where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by songTitle desc");
                            } else {
                                // Other types page by limit and totalAlbums, e.g. "10" and "30"
                                // give setPagingParams(10, 30); a missing key throws and leaves
                                // data null.
                                setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                                iw.getJsonObject().remove("total");
                                SoltadexCaching cache = new SoltadexCaching(mContext);
                                cache.setReqObject(iw.getWSParameter().toString());
                                cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                                iw.getJsonObject().remove("limit");
                                // The table written is the type string, the same table the next
                                // line reads back.
                                cache.cacheData(iw.getJsonObject().getJSONArray("albums"), true, type);
                                data = new SoltadexCaching(context).getDataFromCache(type, "select * from " + type + " where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by albumName desc");
                            }
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            // Plain listing: the same request and caching, gated on hasNextPage(), and passing
            // false to cacheData where the search path passes true.
            if (hasNextPage()) {
                isCalling = true;
                AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                    @Override
                    protected void onPreExecute() {
                        try {
                            SoltadexCaching cache = new SoltadexCaching(context);
                            String query;
                            ArrayList<HashMap<String, String>> cachedRows;
                            if (type.equalsIgnoreCase("playlist")) {
                                query = "select *  from " +"MyPlaylist" + " order by songTitle desc";
                                cachedRows = cache.getDataFromCache("MyPLaylist", query);
                            } else {
                                query = "select *  from " + type + " order by albumName desc";
                                cachedRows = cache.getDataFromCache(type, query);
                            }
                            target.onCallComplete(200, "", cachedRows, "DATABASE");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                        SoltadexWebService iw = new SoltadexWebService();
                        iw.reset();
                        iw.addWSParam("appName", "musicApp");
                        iw.addWSParam("appView", "artists");
                        iw.addWSParam("appTask", "getPlaylistFavorites");
                        JSONObject taskData = new JSONObject();
                        try {
                            taskData.put("type", type);
                            taskData.put("keyword", keyword);
                        } catch (Throwable e) {
                        }
                        iw.addWSParam("taskData", taskData);
                        ArrayList<HashMap<String, String>> data = null;
                        iw.WSCall(new ProgressListener() {
                            @Override
                            public void transferred(long percent) {
                                if (percent >= 100) {
                                    target.onProgressUpdate(95);
                                } else {
                                    target.onProgressUpdate((int) percent);
                                }
                            }
                        });
                        if (validateResponse(iw.getJsonObject())) {
                            try {
                                if (type.equalsIgnoreCase("playlist")) {
                                    iw.getJsonObject().remove("total");
                                    SoltadexCaching cache = new SoltadexCaching(mContext);
                                    cache.setReqObject(iw.getWSParameter().toString());
                                    // Songs are written to MyPlaylist tagged with this request
                                    // text, which the next line matches.
                                    cache.cacheData(iw.getJsonObject().getJSONArray("songs"), false, "MyPlaylist");
                                    data = new SoltadexCaching(context).getDataFromCache("MyPlaylist","select * from MyPlaylist where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by songTitle desc");
                                } else {
                                    setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                                    iw.getJsonObject().remove("total");
                                    SoltadexCaching cache = new SoltadexCaching(mContext);
                                    cache.setReqObject(iw.getWSParameter().toString());
                                    cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                                    iw.getJsonObject().remove("limit");
                                    cache.cacheData(iw.getJsonObject().getJSONArray("albums"), false, type);
                                    data = new SoltadexCaching(context).getDataFromCache(type, "select * from " + type + " where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by albumName desc ");
                                }
                            } catch (Throwable e) {
                            }
                        }
                        return data;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                        super.onPostExecute(result);
                        isCalling = false;
                        target.onProgressUpdate(100);
                        target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                    }
                };
                if (Build.VERSION.SDK_INT >= 11) {
                    asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    asynTask.execute();
                }
            } else {
                // Gate closed: the listener is finished with null rows and no request is sent.
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }
        }
    }

    /**
     * Fetches recently played songs, gated on hasNextPage(). The reply never updates paging and
     * the request has no page number, so each call sends the same request text.
     */
    public void getRecentlyPlayed(final Context context, final String keyword, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        String query = "select *  from RecentlyPlayed order by songTitle desc";
                        ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("RecentlyPlayed", query);
                        // The preview is the whole RecentlyPlayed table, sent even when it is null
                        // or empty.
                        target.onCallComplete(200, "", cachedRows, "DATABASE");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "getRecentlyPlayedSongs");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("keyword", keyword);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Only the songs array is cached, so removing total first does not
                            // change what is stored.
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            cache.cacheData(iw.getJsonObject().getJSONArray("songs"), false, "RecentlyPlayed");
                            // Rows tagged with this request text, sorted by songTitle descending.
                            data = new SoltadexCaching(context).getDataFromCache("RecentlyPlayed", "select * from RecentlyPlayed where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by songTitle desc ");
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            // Because this method never calls setPagingParams, the gate follows whatever the last
            // paged call on this provider left.
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Pages through beat store albums. The page-1 preview and the network read-back both cover the
     * whole BeatStore table rather than only this request's rows.
     */
    public void getBeatStoreAlbums(final Context context, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        if (getPageNo() == 1) {
                            SoltadexCaching cache = new SoltadexCaching(context);
                            // albumViews is cast to INTEGER so that "100" sorts above "20"; a text
                            // sort would put "20" first.
                            String query = "select * from BeatStore order by cast(albumViews as INTEGER) desc";
                            ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("BeatStore", query);
                            if (cachedRows != null && cachedRows.size() > 0) {
                                target.onCallComplete(200, "", cachedRows, "DATABASE");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "featuredAlbum");
                    iw.addWSParam("appTask", "getBeatStoreAlbums");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging uses limit and totalAlbums; a missing or non-numeric value
                            // throws and skips caching.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            iw.getJsonObject().remove("limit");
                            // The whole reply object is cached after limit and total are removed.
                            cache.cacheData(iw.getJsonObject(), true, "BeatStore");
                            // No reqObject filter and no ORDER BY: every cached BeatStore row
                            // comes back in storage order, including rows cached from earlier
                            // pages.
                            data = new SoltadexCaching(context).getDataFromCache("BeatStore", "select * from BeatStore");
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Same album request as getAlbumDetail but with a single request body, where type featured is
     * added only when isFeatured is true. Its preview matches by exact request text instead of by
     * albumId, and it uses the shared iw field, so it must not overlap the other shared-field
     * calls.
     */
    public void getAlbumDetailFeatured(final Context context, final String albumId, final boolean isFeatured, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            iw.reset();
            iw.addWSParam("appName", "musicApp");
            iw.addWSParam("appView", "artists");
            iw.addWSParam("appTask", "getAlbumDetail");
            JSONObject taskData = new JSONObject();
            try {
                taskData.put("albumId", albumId);
                if (isFeatured) {
                    taskData.put("type", "featured");
                }
            } catch (Throwable e) {
            }
            iw.addWSParam("taskData", taskData);
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        // Keyed on the request text built above, so rows show only when this
                        // albumId and isFeatured pair was fetched before through this method.
                        String query = "select * from AlbumDetail where reqObject='" + escapeSql(iw.getWSParameter()) + "' order by songTitle";
                        ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("AlbumDetail", query);
                        if (cachedRows != null && cachedRows.size() > 0) {
                            target.onCallComplete(200, "", cachedRows, "DATABASE");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    boolean isValid = validateResponse(iw.getJsonObject());
                    try {
                        if (isValid) {
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            try {
                                cache.cacheData(iw.getJsonObject(), false, "AlbumDetail");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // As in getAlbumDetail, totalSongs "0" skips the ordering and a
                            // missing totalSongs leaves data null.
                            if (iw.getJsonObject().getString("totalSongs").equals("0")) {
                                data = new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject='" + escapeSql(iw.getWSParameter()) + "'");
                            } else {
                                data = new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject='" + escapeSql(iw.getWSParameter()) + "' order by songTitle");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    try {
                        SoltadexCaching ic = new SoltadexCaching(mContext);
                        // Stamps albumId on this request's rows, so getAlbumDetail's albumId-based
                        // preview can find them too.
                        ic.updateTable("Update AlbumDetail set albumId = '" + escapeSql(albumId) + "' where reqObject ='" + escapeSql(iw.getWSParameter()) + "'");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    target.onProgressUpdate(100);
                    // Same "result" tag as getAlbumDetail, so one listener can serve both methods.
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, "result");
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Pages through genres for an artist type. There is no onPreExecute: the cached preview is
     * read on the worker thread and posted with runOnUiThread, so context must be an Activity; any
     * other Context fails the cast, the catch swallows it and no preview is shown.
     */
    public void getGenreList(final Context context, final String artistType, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "getGenres");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        taskData.put("type", artistType);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    try {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        // The parameters are complete at this point, so the lookup uses the same
                        // request text that the cache write below will tag rows with.
                        String query = "select * from Genre where reqObject='" + escapeSql(iw.getWSParameter()) + "' order by rowid";
                        // final because the Runnable below captures it.
                        final ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("Genre", query);
                        if (cachedRows != null && cachedRows.size() > 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The preview reports progress 100 before the transfer starts,
                                    // so a progress display can drop back to the transfer's lower
                                    // values afterwards.
                                    target.onProgressUpdate(100);
                                    target.onCallComplete(200, "", cachedRows, "DATABASE");
                                }
                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging uses limit and totalAlbums, parsed from strings as in the
                            // other list calls.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            iw.getJsonObject().remove("limit");
                            cache.cacheData(iw.getJsonObject(), true, "Genre");
                            // The listener gets rows parsed straight from the reply, not rows read
                            // back from Genre.
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            // Gate closed: no preview and no request, only the immediate null result.
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Pages through artists of a type without caching; rows are parsed straight from the reply. It
     * takes no Context argument because the parse uses the stored mContext.
     */
    public void getAllArtistList(final String artistType, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "getArtists");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        taskData.put("type", artistType);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging uses limit and total; e.g. "20" and "45" give
                            // setPagingParams(20, 45).
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));
                            // limit and total are both removed so only the remaining keys are
                            // handed to parseData.
                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("total");
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Sends the same artists task as getAllArtistList, with pageNO and type, and parses the reply
     * the same way, without caching.
     */
    public void getLatestNews(final String artistType, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "getArtists");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        taskData.put("type", artistType);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // A missing or non-numeric limit or total throws before parsing, and
                            // the listener receives null rows.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));
                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("total");
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };

            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Sends the same artists request again, but also caches the whole reply into the Artist table
     * with a pageLimit extra column before parsing it.
     */
    public void getLatestInterviews(final String artistType, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "getArtists");
                    JSONObject taskData = new JSONObject();

                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        taskData.put("type", artistType);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {

                            // Paging is set before any key is removed, since both parsed values
                            // are read from the reply here.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));
                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            // pageLimit is read from the reply; if it is absent getString throws,
                            // the catch skips both caching and parsing, and data stays null.
                            cache.addExtraColumn("pageLimit", iw.getJsonObject().getString("pageLimit"));
                            // Rows go into Artist, the table getArtistList uses, tagged with this
                            // request's text.
                            cache.cacheData(iw.getJsonObject(), false, "Artist");
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {

                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Lists videos in category id, or searches them when keyword is non-empty; keyword must not be
     * null. Nothing is cached; rows are parsed from the reply. A search skips hasNextPage() and
     * always requests page 1.
     */
    public void getAllVideos(final String id, final String keyword, final WebCallListener target) {

        if (keyword.length() > 0) {
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "videos");
                    iw.addWSParam("appTask", "getVideos");
                    JSONObject taskData = new JSONObject();
                    try {
                        if (keyword.length() > 0) {
                            taskData.put("pageNO", "1");
                        } else {
                            taskData.put("pageNO", "" + getPageNo());
                        }
                        // The id argument is sent as the category key.
                        taskData.put("category", id);
                        taskData.put("keyword", keyword);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging uses limit and totalAlbums; both keys are removed before
                            // parsing so the parse sees only the remaining keys.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("totalAlbums");
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            // Plain listing, sent only while hasNextPage() holds; it asks for the current page.
            if (hasNextPage()) {
                isCalling = true;
                AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                    @Override
                    protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                        SoltadexWebService iw = new SoltadexWebService();
                        iw.reset();
                        iw.addWSParam("appName", "musicApp");
                        iw.addWSParam("appView", "videos");
                        iw.addWSParam("appTask", "getVideos");
                        JSONObject taskData = new JSONObject();
                        try {
                            if (keyword.length() > 0) {
                                taskData.put("pageNO", "1");
                            } else {
                                taskData.put("pageNO", "" + getPageNo());
                            }
                            taskData.put("category", id);
                            taskData.put("keyword", keyword);
                        } catch (Throwable e) {
                        }
                        iw.addWSParam("taskData", taskData);
                        ArrayList<HashMap<String, String>> data = null;
                        iw.WSCall(new ProgressListener() {
                            @Override
                            public void transferred(long percent) {
                                if (percent >= 100) {
                                    target.onProgressUpdate(95);
                                } else {
                                    target.onProgressUpdate((int) percent);
                                }
                            }
                        });
                        if (validateResponse(iw.getJsonObject())) {
                            try {
                                setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                                iw.getJsonObject().remove("limit");
                                iw.getJsonObject().remove("totalAlbums");
                                data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                            } catch (Throwable e) {
                            }
                        }
                        return data;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                        super.onPostExecute(result);
                        isCalling = false;
                        target.onProgressUpdate(100);
                        target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                    }
                };

                if (Build.VERSION.SDK_INT >= 11) {
                    asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    asynTask.execute();
                }
            } else {
                // Gate closed: the listener gets null rows at once.
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }
        }
    }

    /**
     * Fetches one video's details by id. It is gated on hasNextPage() though the reply never
     * updates paging, so the gate follows whatever the last paged call left.
     */
    public void getVideoDetails(final String id, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "videos");
                    iw.addWSParam("appTask", "getVideoDetails");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        // The video id goes under videoid; pageNO is sent too, from the current
                        // paging state.
                        taskData.put("videoid", id);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Parsed straight from the reply with no cache step.
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Pages through hottest music for an artist group, caching the whole reply with artistGroup
     * and limitNo extra columns so both the preview and the read-back can filter by group.
     */
    public void getHottestMusic(final Context context, final String artistGroup, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    if (getPageNo() == 1) {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        // The page-1 preview filters on the artistGroup column written below and
                        // orders by views numerically, so "100" ranks above "20".
                        String query = "select * from HottestMusic where artistGroup ='" + escapeSql(artistGroup) + "'order by cast(albumViews as INTEGER) desc";
                        ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("HottestMusic", query);
                        if (cachedRows != null && cachedRows.size() > 0) {
                            target.onCallComplete(200, "", cachedRows, "DATABASE");
                        }
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "hottestmusic");
                    iw.addWSParam("appTask", "getHottestMusic");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        taskData.put("artistGroup", artistGroup);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging uses limit and totalAlbums, e.g. "15" and "60" give
                            // setPagingParams(15, 60).
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            iw.getJsonObject().remove("limit");
                            // artistGroup is stored on each row; without it neither the preview
                            // nor the read-back could find these rows.
                            cache.addExtraColumn("artistGroup", artistGroup);
                            cache.cacheData(iw.getJsonObject(), false, "HottestMusic");
                            // Filters by artistGroup only and has no ORDER BY, so every cached
                            // page of this group is returned, not just the page just fetched.
                            data = new SoltadexCaching(context).getDataFromCache("HottestMusic", "select * from HottestMusic where artistGroup ='" + escapeSql(artistGroup) + "'");
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Lists all songs, or searches them when keyword is non-empty; keyword must not be null. The
     * request always carries empty genreID, from and to, and paging comes from limit and
     * totalSongs.
     */
    public void getSongs(final Context context, final String keyword, final WebCallListener target) {
        if (keyword.length() > 0) {
            Log.d("###WEDNES=","getSongs IF-" +getPageNo());
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    if (getPageNo() == 1) {
                        SoltadexCaching cache = new SoltadexCaching(context);
                        String query = "select * from AllSongs order by songTitle";
                        ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("AllSongs", query);
                        // On page 1 the search preview shows the whole AllSongs table ordered by
                        // title, regardless of the keyword.
                        if (cachedRows != null && cachedRows.size() > 0) {
                            target.onCallComplete(200, "", cachedRows, "DATABASE");
                        }
                    }
                }
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "featuredAlbum");
                    iw.addWSParam("appTask", "getSongs");
                    JSONObject taskData = new JSONObject();
                    try {
                        // Searches are pinned to page 1.
                        taskData.put("pageNO", "1");
                        taskData.put("genreID", "");
                        taskData.put("from", "");
                        taskData.put("to", "");
                        taskData.put("keyword", keyword);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // totalSongs, not total, drives paging here; e.g. "25" and "60" give
                            // setPagingParams(25, 60).
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalSongs")));
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            iw.getJsonObject().remove("limit");
                            // Search results are cached with true as cacheData's flag, plain
                            // listings with false.
                            cache.cacheData(iw.getJsonObject().getJSONArray("songs"), true, "AllSongs");
                            // Reads back only this search's rows by request text, sorted by
                            // songTitle.
                            data = new SoltadexCaching(context).getDataFromCache("AllSongs", "select * from AllSongs where reqObject='" + escapeSql(iw.getWSParameter()) + "'order by songTitle");
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            Log.d("###WEDNES=","getSongs ELSE-" +getPageNo());
            // Plain listing path, sent only while the paging state reports another page.
            if (hasNextPage()) {
                Log.d("###WEDNES=","getSongs ELSE IF-" +getPageNo());
                isCalling = true;
                AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                    @Override
                    protected void onPreExecute() {
                        if (getPageNo() == 1) {
                            Log.d("###WEDNES=","onPreExecute IF-" +getPageNo());
                            SoltadexCaching cache = new SoltadexCaching(context);
                            String query = "select * from AllSongs order by songTitle";
                            ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("AllSongs", query);
                            if (cachedRows != null && cachedRows.size() > 0) {
                            }
                        }
                    }
                    @Override
                    protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                        SoltadexWebService iw = new SoltadexWebService();
                        iw.reset();
                        iw.addWSParam("appName", "musicApp");
                        iw.addWSParam("appView", "featuredAlbum");
                        iw.addWSParam("appTask", "getSongs");
                        JSONObject taskData = new JSONObject();
                        try {
                            Log.d("###WEDNES=","ELSE WSP-" +getPageNo());
                            // The current page number is part of the request text, so each page is
                            // cached under its own key.
                            taskData.put("pageNO", "" + getPageNo());
                            taskData.put("genreID", "");
                            taskData.put("from", "");
                            taskData.put("to", "");
                            taskData.put("keyword",keyword);
                        } catch (Throwable e) {e.printStackTrace();
                        }
                        iw.addWSParam("taskData", taskData);
                        ArrayList<HashMap<String, String>> data = null;
                        iw.WSCall(new ProgressListener() {
                            @Override
                            public void transferred(long percent) {
                                if (percent >= 100) {
                                    target.onProgressUpdate(95);
                                } else {
                                    target.onProgressUpdate((int) percent);
                                }
                            }
                        });
                        if (validateResponse(iw.getJsonObject())) {
                            try {
                                setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalSongs")));
                                iw.getJsonObject().remove("total");
                                SoltadexCaching cache = new SoltadexCaching(mContext);
                                cache.setReqObject(iw.getWSParameter().toString());
                                cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                                Log.d("###WEDNES=", "WSP-" + iw.getWSParameter());
                                cache.cacheData(iw.getJsonObject().getJSONArray("songs"), false, "AllSongs");
                                // Rows of this page only, ordered by songTitle.
                                data = new SoltadexCaching(context).getDataFromCache("AllSongs", "select * from AllSongs where reqObject='" + escapeSql(iw.getWSParameter()) + "' order by songTitle");
                            } catch (Throwable e) {
                            }
                        }
                        return data;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                        super.onPostExecute(result);
                        isCalling = false;
                        target.onProgressUpdate(100);
                        target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                    }
                };
                if (Build.VERSION.SDK_INT >= 11) {
                    asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    asynTask.execute();
                }
            } else {
                // Gate closed: the listener gets null rows immediately.
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
            }
        }
    }

    /**
     * Pages through new music for an artist group. It follows getHottestMusic's pattern but caches
     * into NewMusic and previews in albumName order.
     */
    public void getNewtMusic(final Context context, final String artistGroup, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        // The preview runs only for page 1 and only sends when rows exist.
                        if (getPageNo() == 1) {
                            SoltadexCaching cache = new SoltadexCaching(context);
                            String query = "select * from NewMusic where artistGroup ='" + escapeSql(artistGroup) + "' order by albumName desc";
                            ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("NewMusic", query);
                            if (cachedRows != null && cachedRows.size() > 0) {
                                target.onCallComplete(200, "", cachedRows, "DATABASE");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "hottestmusic");
                    iw.addWSParam("appTask", "getNewMusic");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        taskData.put("artistGroup", artistGroup);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                            iw.getJsonObject().remove("total");
                            SoltadexCaching cache = new SoltadexCaching(mContext);
                            cache.setReqObject(iw.getWSParameter().toString());
                            cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            // artistGroup is stored on each row so both the preview and the
                            // read-back can filter by it; it is added before limit is removed,
                            // which does not affect it.
                            cache.addExtraColumn("artistGroup", artistGroup);
                            iw.getJsonObject().remove("limit");
                            cache.cacheData(iw.getJsonObject(), false, "NewMusic");
                            // Filters on artistGroup only, so earlier cached pages of the group
                            // come back as well, unordered.
                            data = new SoltadexCaching(context).getDataFromCache("NewMusic", "select * from NewMusic where artistGroup ='" + escapeSql(artistGroup) + "'");
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Fetches albums of one genre and always sends: there is no hasNextPage() gate. Parameters go
     * into a local service object before the task starts so onPreExecute can key the cache on the
     * request text.
     */
    public void getGenre(final Context context, final String genreid, final WebCallListener target) {
        SoltadexWebService iw = new SoltadexWebService();
        iw.reset();
        iw.addWSParam("appName", "musicApp");
        iw.addWSParam("appView", "genres");
        iw.addWSParam("appTask", "getGenres");
        JSONObject taskData = new JSONObject();
        try {
            taskData.put("genreid", genreid);
            // pageNO comes from the paging state at call time, so a later page has its own cache
            // key.
            taskData.put("pageNO", "" + getPageNo());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        iw.addWSParam("taskData", taskData);
        isCalling = true;
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPreExecute() {
                // Page 1 only, matched on exact request text including pageNO, so it finds the
                // first page fetched earlier for this genreid.
                if (getPageNo() == 1) {
                    SoltadexCaching cache = new SoltadexCaching(context);
                    String query = "select * from Genre where reqObject = '" + escapeSql(iw.getWSParameter()) + "' order by albumName desc";
                    ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("Genre", query);
                    if (cachedRows != null && cachedRows.size() > 0) {
                        target.onCallComplete(200, "", cachedRows, "DATABASE");
                    }
                }
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                ArrayList<HashMap<String, String>> data = null;
                iw.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) percent);
                        }
                    }
                });
                if (validateResponse(iw.getJsonObject())) {
                    try {
                        // Paging uses limit and totalAlbums; the next call's pageNO follows from
                        // what this sets.
                        setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                        iw.getJsonObject().remove("total");
                        SoltadexCaching cache = new SoltadexCaching(mContext);
                        cache.setReqObject(iw.getWSParameter().toString());
                        cache.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                        iw.getJsonObject().remove("limit");
                        cache.cacheData(iw.getJsonObject(), false, "Genre");
                        // Same key and order as the preview, so a repeat of page 1 gives both
                        // callbacks rows in the same order unless the reply changed them.
                        data = new SoltadexCaching(context).getDataFromCache("Genre", "select * from Genre where reqObject = '" + escapeSql(iw.getWSParameter()) + "' order by albumName desc");
                    } catch (Throwable e) {
                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                isCalling = false;
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asynTask.execute();
        }
    }

    /**
     * Fetches genre options for a keyword, with no paging gate and no paging update. The preview
     * runs on every call, keyed by the exact request text.
     */
    public void getGenreOptions(final Context context, final String keyword, final WebCallListener target) {
        SoltadexWebService iw = new SoltadexWebService();
        iw.reset();
        iw.addWSParam("appName", "musicApp");
        iw.addWSParam("appView", "genres");
        iw.addWSParam("appTask", "getGenreOptions");
        JSONObject taskData = new JSONObject();
        try {
            // keyword is the only task field, so the same keyword always maps to the same cache
            // key.
            taskData.put("keyword", keyword);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        iw.addWSParam("taskData", taskData);
        isCalling = true;
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPreExecute() {
                SoltadexCaching cache = new SoltadexCaching(context);
                String query = "select * from GENREOPTS where reqObject = '" + escapeSql(iw.getWSParameter()) + "' order by name desc";
                ArrayList<HashMap<String, String>> cachedRows = cache.getDataFromCache("GENREOPTS", query);
                if (cachedRows != null && cachedRows.size() > 0) {
                    target.onCallComplete(200, "", cachedRows, "DATABASE");
                }
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                ArrayList<HashMap<String, String>> data = null;
                iw.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) percent);
                        }
                    }
                });
                if (validateResponse(iw.getJsonObject())) {
                    try {
                        SoltadexCaching cache = new SoltadexCaching(mContext);
                        cache.setReqObject(iw.getWSParameter().toString());
                        // The whole reply object is cached into GENREOPTS and read back by request
                        // text, sorted by name descending.
                        cache.cacheData(iw.getJsonObject(), false, "GENREOPTS");
                        data = new SoltadexCaching(context).getDataFromCache("GENREOPTS", "select * from GENREOPTS where reqObject = '" + escapeSql(iw.getWSParameter()) + "' order by name desc");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                isCalling = false;
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asynTask.execute();
        }
    }

    /**
     * Fetches the search form fields. The request has no taskData, rows are parsed directly from
     * the reply, and it is gated on hasNextPage() though it never updates paging.
     */
    public void getSearchForm(final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "getSearchFields");
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // No caching: the form is fetched afresh each time the gate allows it.
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };

            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Runs a search by genre, artist and keyword with no paging gate; the reply still updates
     * paging, which changes what later gated calls on this provider see.
     */
    public void submitSearch(final String genreid, final String artistsid, final String keyword, final WebCallListener target) {
        isCalling = true;
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                SoltadexWebService iw = new SoltadexWebService();
                iw.reset();
                iw.addWSParam("appName", "musicApp");
                iw.addWSParam("appView", "artists");
                iw.addWSParam("appTask", "getSearchResult");
                JSONObject taskData = new JSONObject();
                try {
                    taskData.put("genreid", genreid);
                    taskData.put("artistsid", artistsid);
                    taskData.put("keyword", keyword);
                } catch (Throwable e) {
                }
                iw.addWSParam("taskData", taskData);
                ArrayList<HashMap<String, String>> data = null;
                iw.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) percent);
                        }
                    }
                });
                boolean isValid = validateResponse(iw.getJsonObject());
                try {
                    if (isValid) {
                        // A missing limit or totalAlbums throws before parsing, leaving data null.
                        setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                        iw.getJsonObject().remove("limit");
                        iw.getJsonObject().remove("totalAlbums");
                        // If the reply has an albums array only that array is parsed; otherwise
                        // the whole object is.
                        if (iw.getJsonObject().has("albums")) {
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject().getJSONArray("albums"));
                        } else {
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        }
                    }
                } catch (Throwable e) {
                }
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                isCalling = false;
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asynTask.execute();
        }

    }

    /**
     * Sends a cancel request for a plan and subscription ID. The listener always receives null
     * rows, so success is judged from getResponseCode() and getErrorMessage() alone. isCalling is
     * left untouched.
     */
    public void cancelSubscription(final String planid, final String subscriptionID, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                SoltadexWebService iw = new SoltadexWebService();
                iw.reset();
                iw.addWSParam("appName", "musicApp");
                iw.addWSParam("appView", "artists");
                iw.addWSParam("appTask", "cancelMembership");
                JSONObject taskData = new JSONObject();
                try {
                    // SubPlan is the same key addMemberShip uses for the plan.
                    taskData.put("SubPlan", planid);
                    taskData.put("subscriptionID", subscriptionID);
                } catch (Throwable e) {
                }
                iw.addWSParam("taskData", taskData);
                ArrayList<HashMap<String, String>> data = null;
                iw.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) percent);
                        }
                    }
                });
                if (validateResponse(iw.getJsonObject())) {
                }
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                // Called without a paging gate, so the listener always hears back once the request
                // has finished.
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }
        };

        if (Build.VERSION.SDK_INT >= 11) {
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asynTask.execute();
        }
    }

    /**
     * Searches one category chosen by type, sending genreId under a key that depends on type.
     * Nothing is cached and paging is not updated.
     */
    public void submitSearchAccordingToType(final String type, final String keyword, final String genreId, final WebCallListener target) {
        isCalling = true;
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                SoltadexWebService iw = new SoltadexWebService();
                iw.reset();
                iw.addWSParam("appName", "musicApp");
                iw.addWSParam("appView", "artists");
                iw.addWSParam("appTask", "SearchByType");
                JSONObject taskData = new JSONObject();
                try {
                    taskData.put("type", type);
                    // equals is case-sensitive: "video" sends videoCat, "genre" sends genreid and
                    // "artist" sends artistGroup; any other type, e.g. "Video", sends only type
                    // and keyword.
                    if (type.equals("video")) {
                        taskData.put("videoCat", genreId);
                    } else if (type.equals("genre")) {
                        taskData.put("genreid", genreId);
                    } else if (type.equals("artist")) {
                        taskData.put("artistGroup", genreId);
                    }
                    taskData.put("keyword", keyword);
                    if (genreId != null) {
                        if (genreId.trim().length() > 0) {
                        }
                    }
                } catch (Throwable e) {
                }
                iw.addWSParam("taskData", taskData);
                ArrayList<HashMap<String, String>> data = null;
                iw.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) percent);
                        }
                    }
                });
                if (validateResponse(iw.getJsonObject())) {
                    try {
                        // totalAlbums is removed first, so for non-artist types it is not among
                        // the keys handed to parseData.
                        iw.getJsonObject().remove("totalAlbums");
                        // Artist results come from the artists array, and a reply without it
                        // throws and leaves data null; other types parse the whole object.
                        if (type.equals("artist")) {
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject().getJSONArray("artists"));
                        } else {
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        }
                    } catch (Throwable e) {
                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                isCalling = false;
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asynTask.execute();
        }
    }

    /**
     * Reports a play or download of a song; type is passed through unchanged. It sends nothing
     * when hasNextPage() is false, and the listener then gets null rows at once.
     */
    public void incrementPlayDownloadCount(final String albumId, final String type, final String songId, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "addDownloadPlay");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("albumId", albumId);
                        taskData.put("type", type);
                        taskData.put("songId", songId);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Any rows the reply holds are parsed and passed on; nothing is
                            // cached.
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Adds an item to a favourite list or playlist. It sends the current page and sends nothing
     * once paging reports no next page; the reply (a page of the updated list) leaves paging as it
     * was, so the screen's later calls still go out.
     */
    public void addToFavoutitePlayList(final String albumId, final String type, final String songId, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "addToPlaylistFavorite");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        taskData.put("albumId", albumId);
                        taskData.put("type", type);
                        taskData.put("songId", songId);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("totalAlbums");
                            // Rows are parsed straight from the reply and nothing is written
                            // locally, so the cached favourite and playlist tables change only
                            // when a list is fetched again.
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Removes an item, under the same paging gate as addToFavoutitePlayList.
     */
    public void removeFromFavoutitePlayList(final String albumId, final String type, final String songId, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    // The appTask here is removeToPlaylistFavorite, paired with
                    // addToPlaylistFavorite above.
                    iw.addWSParam("appTask", "removeToPlaylistFavorite");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", "" + getPageNo());
                        taskData.put("albumId", albumId);
                        taskData.put("type", type);
                        taskData.put("songId", songId);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;
                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("totalAlbums");
                            // As with the add call, no local table is touched;
                            // deleteSongFromPlaylist and deleteSongFromFavourite remove cached
                            // rows separately.
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }

    }

    /**
     * Loads favourites or a playlist by type, with no paging gate and no pageNO in the request. It
     * uses the shared iw field, building the request in doInBackground and reading it again in
     * onPostExecute, so no other shared-field call may run in between.
     */
    public void getFavoritePlayList(final String albumId, final String type, final String songId, final WebCallListener target) {
        isCalling = true;
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            // Held on the task so onPreExecute can fill it; on pages after the first it stays null
            // and no preview is sent.
            ArrayList<HashMap<String, String>> cachedRows = null;

            @Override
            protected void onPreExecute() {
                try {
                    if (getPageNo() == 1) {
                        // type "favourite" previews MyFavourite, anything else MyPlaylist; both
                        // read the whole table.
                        if (type.equals("favourite")) {
                            cachedRows = new SoltadexCaching(mContext).getDataFromCache("MyFavourite", "Select * from MyFavourite");
                        } else {
                            cachedRows = new SoltadexCaching(mContext).getDataFromCache("MyPlaylist", "Select * from MyPlaylist");
                        }
                    }
                    if (cachedRows != null && cachedRows.size() > 0) {
                        target.onCallComplete(200, "", cachedRows, "DATABASE");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                iw.reset();
                iw.addWSParam("appName", "musicApp");
                iw.addWSParam("appView", "artists");
                iw.addWSParam("appTask", "getPlaylistFavorites");
                JSONObject taskData = new JSONObject();
                ArrayList<HashMap<String, String>> data = null;
                try {
                    taskData.put("type", type);
                } catch (Throwable e) {
                }
                iw.addWSParam("taskData", taskData);
                iw.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) percent);
                        }
                    }
                });
                boolean isValid = validateResponse(iw.getJsonObject());
                try {
                    if (isValid) {
                        iw.getJsonObject().remove("limit");
                        iw.getJsonObject().remove("total");
                        // Favourite rows are left null here because they are cached and read on
                        // the UI thread in onPostExecute; other types are parsed directly and not
                        // cached.
                        if (!type.equals("favourite")) {
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        }
                    }
                } catch (Throwable e) {
                }
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                isCalling = false;
                target.onProgressUpdate(100);
                // For favourites, a validated response is written to MyFavourite here on the UI
                // thread; a failed one leaves the stored favourites. The listener then receives
                // the whole MyFavourite table read back, not result, which stays null for this type.
                if (type.equals("favourite")) {
                    if (getResponseCode() == 200) {
                        SoltadexCaching cache = new SoltadexCaching(mContext);
                        cache.setReqObject(iw.getWSParameter().toString());
                        cache.cacheData(iw.getJsonObject(), true, "MyFavourite");
                    }
                    target.onCallComplete(getResponseCode(), getErrorMessage(), new SoltadexCaching(mContext).getDataFromCache("MyFavourite", "Select * from MyFavourite"), null);
                } else {
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asynTask.execute();
        }
    }

    /**
     * Records a purchased plan with its transaction id and subscription code, gated on
     * hasNextPage().
     */
    public void addMemberShip(final String planId, final String transaction_id, final String sub_code, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                    SoltadexWebService iw = new SoltadexWebService();
                    iw.reset();
                    iw.addWSParam("appName", "musicApp");
                    iw.addWSParam("appView", "artists");
                    iw.addWSParam("appTask", "addMembership");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("SubPlan", planId);
                        taskData.put("transaction_id", transaction_id);
                        taskData.put("sub_code", sub_code);
                    } catch (Throwable e) {
                    }
                    iw.addWSParam("taskData", taskData);
                    ArrayList<HashMap<String, String>> data = null;

                    iw.WSCall(new ProgressListener() {
                        @Override
                        public void transferred(long percent) {
                            if (percent >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) percent);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // On a valid reply the activePlanDetail object is stored as JSON text
                            // in shared preferences before parsing; if the key is missing
                            // getJSONObject throws, nothing is stored and data stays null.
                            SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("activePlanDetail", iw.getJsonObject().getJSONObject("activePlanDetail").toString());
                            data = new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                    super.onPostExecute(result);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), result, null);
                }
            };
            if (Build.VERSION.SDK_INT >= 11) {
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asynTask.execute();
            }
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Synchronous read of the whole MyPlaylist table on the calling thread; returns null if the
     * read throws.
     */
    public ArrayList<HashMap<String, String>> getMyPlayList() {
        ArrayList<HashMap<String, String>> data = null;
        try {
            data = new SoltadexCaching(mContext).getDataFromCache("MyPlaylist", "SELECT * FROM MyPlaylist");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads MyFavourite rows of one album synchronously, with the album id escaped into the quoted
     * literal; null if the read throws.
     */
    public ArrayList<HashMap<String, String>> getMyFavouriteAlbumSongs(String albumId) {
        ArrayList<HashMap<String, String>> data = null;
        try {
            SoltadexCaching ic = new SoltadexCaching(mContext);
            String query = "SELECT * FROM MyFavourite where albumId = '" + escapeSql(albumId) + "'";
            data = ic.getDataFromCache("MyFavourite", query);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Synchronous read of the whole MyFavourite table; null if the read throws.
     */
    public ArrayList<HashMap<String, String>> getMyFavourite() {
        ArrayList<HashMap<String, String>> data = null;
        try {
            data = new SoltadexCaching(mContext).getDataFromCache("MyFavourite", "SELECT * FROM MyFavourite ");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Removes every MyPlaylist row with this song id, so a song stored more than once disappears
     * entirely. Runs synchronously, and exceptions are not caught here.
     */
    public void deleteSongFromPlaylist(String songId) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        String query = "Delete from MyPlaylist where songId = '" + escapeSql(songId) + "'";
        ic.deleteDataFromCache(query);
    }

    /**
     * Deletes every favourite row of this album (the favourites are albums).
     */
    public void deleteSongFromFavourite(String albumId) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        String query = "Delete  from MyFavourite where albumId = '" + escapeSql(albumId) + "'";
        ic.deleteDataFromCache(query);
    }

    /**
     * Empties the whole DownloadSongs table synchronously.
     */
    public void deleteDownloadedSongs() {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        String query = "Delete  from DownloadSongs";
        ic.deleteDataFromCache(query);
    }

    /**
     * Inserts one DownloadSongs row per song, each carrying the shared albumId; the song id also
     * goes to insertData as a separate argument. An empty list inserts nothing.
     */
    public void insertSongsInDbToDownload(ArrayList<SongVO> songs, String albumId) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        for (int i = 0; i < songs.size(); i++) {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("title", songs.get(i).getTitle());
            dataToInsert.put("songId", songs.get(i).getSongId());
            dataToInsert.put("uri", songs.get(i).getUri());
            dataToInsert.put("albumId", albumId);
            ic.insertData("DownloadSongs", dataToInsert, songs.get(i).getSongId());
        }
    }

    /**
     * Sets songPath on the song's row in the named table; the path is also given to updateData as
     * its third argument.
     */
    public void updateInDb(String songPath, String songId, String tableName) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        ContentValues contentValues = new ContentValues();
        contentValues.put("songPath", songPath);
        ic.updateData(tableName, contentValues, songPath, songId);
    }

    /**
     * Sets bytesData for a song in the named table, passing an empty string where updateInDb
     * passes the path.
     */
    public void updateBytes(String bytesData, String songId, String tableName) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        ContentValues contentValues = new ContentValues();
        contentValues.put("bytesData", bytesData);
        ic.updateData(tableName, contentValues, "", songId);
    }
}
