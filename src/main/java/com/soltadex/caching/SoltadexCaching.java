package com.soltadex.caching;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.apps.playmusaic.SongVO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * The app's SQLite cache. Tables are made when first written, and any key of the JSON or of the
 * ContentValues written becomes a TEXT column, so every table holds what its callers put in it.
 * One lock serialises all access, since a new instance is made for every operation on any thread.
 */
public class SoltadexCaching extends SQLiteOpenHelper {

    private static final Object LOCK = new Object();

    private String reqObject;
    private LinkedHashMap<String, String> extraColumns = new LinkedHashMap<>();

    public SoltadexCaching(Context context) {
        super(context, "soltadex_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The request key stored in the reqObject column of every row cached next.
     */
    public void setReqObject(String reqObject) {
        this.reqObject = reqObject;
    }

    /**
     * A column holding the same value in every row cached next.
     */
    public void addExtraColumn(String column, String value) {
        extraColumns.put(column, value);
    }

    /**
     * Stores one row per element (see parseData). clearTable true empties the whole table first
     * (a search or a whole list replaces all it held); false replaces only the rows cached before
     * under the same reqObject.
     */
    public void cacheData(JSONArray data, boolean clearTable, String tableName) {
        try {
            storeRows(parseData(data), clearTable, tableName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the rows parseData makes of a whole reply; clearTable as for the array form.
     */
    public void cacheData(JSONObject data, boolean clearTable, String tableName) {
        try {
            storeRows(parseData(data), clearTable, tableName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void storeRows(ArrayList<HashMap<String, String>> rows, boolean clearTable, String tableName) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                Set<String> columns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                columns.add("reqObject");
                columns.addAll(extraColumns.keySet());
                for (HashMap<String, String> row : rows) {
                    columns.addAll(row.keySet());
                }
                prepareTable(db, tableName, columns);
                if (clearTable) {
                    db.delete(quote(tableName), null, null);
                } else {
                    db.delete(quote(tableName), "reqObject = ?", new String[]{reqObject});
                }
                for (HashMap<String, String> row : rows) {
                    LinkedHashMap<String, String> values = new LinkedHashMap<>(row);
                    values.put("reqObject", reqObject);
                    values.putAll(extraColumns);
                    StringBuilder names = new StringBuilder();
                    StringBuilder marks = new StringBuilder();
                    for (String column : values.keySet()) {
                        names.append(names.length() > 0 ? "," : "").append(quote(column));
                        marks.append(marks.length() > 0 ? "," : "").append("?");
                    }
                    db.execSQL("INSERT INTO " + quote(tableName) + " (" + names + ") VALUES (" + marks + ")", values.values().toArray());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                close();
            }
        }
    }

    /**
     * Makes the table, or adds the columns it lacks.
     */
    private void prepareTable(SQLiteDatabase db, String tableName, Set<String> columns) {
        Set<String> existing = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        while (cursor.moveToNext()) {
            existing.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        if (existing.isEmpty()) {
            StringBuilder definition = new StringBuilder();
            for (String column : columns) {
                definition.append(definition.length() > 0 ? "," : "").append(quote(column)).append(" TEXT");
            }
            db.execSQL("CREATE TABLE " + quote(tableName) + " (" + definition + ")");
        } else {
            for (String column : columns) {
                if (!existing.contains(column)) {
                    db.execSQL("ALTER TABLE " + quote(tableName) + " ADD COLUMN " + quote(column) + " TEXT");
                }
            }
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * One row per element of the array, each key holding its value as text (nested objects and
     * arrays as their JSON text).
     */
    public ArrayList<HashMap<String, String>> parseData(JSONArray data) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                rows.add(toRow(item));
            }
        }
        return rows;
    }

    /**
     * One row per element of each array the object holds (e.g. the songs of an album detail); an
     * object holding no array gives one row of its own keys.
     */
    public ArrayList<HashMap<String, String>> parseData(JSONObject data) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        boolean hasArray = false;
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            Object value = data.opt(keys.next());
            if (value instanceof JSONArray) {
                hasArray = true;
                rows.addAll(parseData((JSONArray) value));
            }
        }
        if (!hasArray) {
            rows.add(toRow(data));
        }
        return rows;
    }

    private static HashMap<String, String> toRow(JSONObject item) {
        HashMap<String, String> row = new HashMap<>();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            row.put(key, String.valueOf(item.opt(key)));
        }
        return row;
    }

    /**
     * Runs the query and returns each row as column -> value; empty when the table or a column
     * does not exist yet.
     */
    public ArrayList<HashMap<String, String>> getDataFromCache(String tableName, String query) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        synchronized (LOCK) {
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, null);
                while (cursor.moveToNext()) {
                    HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    rows.add(row);
                }
                cursor.close();
            } catch (Throwable e) {
                // e.g. a table that nothing has cached into yet
                Log.d("SoltadexCaching", String.valueOf(e.getMessage()));
            } finally {
                close();
            }
        }
        return rows;
    }

    /**
     * The rows of the query as songs for the player.
     */
    public ArrayList<SongVO> getDataFromCache(String tableName, String query, Context context) {
        ArrayList<SongVO> songs = new ArrayList<>();
        for (HashMap<String, String> row : getDataFromCache(tableName, query)) {
            SongVO song = new SongVO();
            song.setTitle(row.get("songTitle"));
            song.setUri(row.get("song"));
            song.setSongId(row.get("songId"));
            song.setIsSongDownloadable(row.get("is_downloadable"));
            song.setAlbumId(row.get("album_id"));
            song.setAlbumName(row.get("albumName"));
            song.setSongImage(row.get("songImage"));
            song.setSongPath(row.get("songPath"));
            songs.add(song);
        }
        return songs;
    }

    /**
     * Every row of the table, for the offline service.
     */
    public ArrayList<HashMap<String, String>> getDataFromCacheFromService(Context context, String tableName) {
        return getDataFromCache(tableName, "select * from " + quote(tableName));
    }

    /**
     * The songPath of the first row found, or null.
     */
    public String getDataFromCacheBlob(String tableName, String query) {
        ArrayList<HashMap<String, String>> rows = getDataFromCache(tableName, query);
        return rows.size() > 0 ? rows.get(0).get("songPath") : null;
    }

    public int getDataFromCacheCount(String tableName, String query) {
        return getDataFromCache(tableName, query).size();
    }

    /**
     * The values of the query's one column, e.g. the album ids of the offline songs.
     */
    public ArrayList<String> getDataFromCacheForOfflineAlbum(String tableName, String query) {
        ArrayList<String> values = new ArrayList<>();
        for (HashMap<String, String> row : getDataFromCache(tableName, query)) {
            values.add(row.values().iterator().next());
        }
        return values;
    }

    public ArrayList<String> getDataFromCacheForOfflineArtist(String tableName, String query) {
        return getDataFromCacheForOfflineAlbum(tableName, query);
    }

    /**
     * Sets the values on this song's row, keeping the columns they don't name, or adds the row when there is none.
     */
    public void insertData(String tableName, ContentValues values, String songId) {
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = prepareSongTable(tableName, values);
                if (db.update(quote(tableName), values, "songId = ?", new String[]{String.valueOf(songId)}) == 0)
                    db.insert(quote(tableName), null, values);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * The writable database, with the table made or widened for the values and a songId column.
     */
    private SQLiteDatabase prepareSongTable(String tableName, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        Set<String> columns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        columns.addAll(values.keySet());
        columns.add("songId");
        prepareTable(db, tableName, columns);
        return db;
    }

    /**
     * Sets the values on the rows of this song.
     */
    public void updateData(String tableName, ContentValues values, String songPath, String songId) {
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = prepareSongTable(tableName, values);
                db.update(quote(tableName), values, "songId = ?", new String[]{String.valueOf(songId)});
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    public void updateTable(String query) {
        execute(query);
    }

    public void deleteDataFromCache(String query) {
        execute(query);
    }

    public void droapTable(String tableName) {
        execute("DROP TABLE IF EXISTS " + quote(tableName));
    }

    private void execute(String query) {
        synchronized (LOCK) {
            try {
                getWritableDatabase().execSQL(query);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }
}
