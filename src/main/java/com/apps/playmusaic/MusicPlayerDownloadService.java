package com.apps.playmusaic;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.library.jomsocial.JomMusicDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads songs to external storage /PlayMusaic/, where the screens' "already downloaded"
 * checks and the player's offline lookup find them (songId followed by the file name of the song
 * URL). One job at a time on a worker thread; the service stops when none is left.
 * <ul>
 * <li>IN_DOWNLOAD_TYPE "song": the song at IN_DOWNLOAD_URL, saved as IN_DOWNLOAD_SONG_TITLE.</li>
 * <li>IN_DOWNLOAD_TYPE "album": every song queued in the DownloadSongs table, then the queue is
 * cleared.</li>
 * <li>no type (MusicPlayerService.startDownloadingSongs): the song IN_SONG_ID of the album
 * IN_ALBUM_ID, as the screens stored it in the Songs table before handing it to the player.</li>
 * </ul>
 */
public class MusicPlayerDownloadService extends IntentService {

    public MusicPlayerDownloadService() {
        super("MusicPlayerDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String type = intent.getStringExtra("IN_DOWNLOAD_TYPE");
        if ("song".equals(type)) {
            download(intent.getStringExtra("IN_DOWNLOAD_URL"), intent.getStringExtra("IN_DOWNLOAD_SONG_TITLE"));
        } else if ("album".equals(type)) {
            for (HashMap<String, String> song : new SoltadexCaching(this).getDataFromCache("DownloadSongs", "SELECT * FROM DownloadSongs")) {
                download(song.get("uri"), song.get("songId") + URLUtil.guessFileName(song.get("uri"), null, null));
            }
            new JomMusicDataProvider(this).deleteDownloadedSongs();
        } else {
            String songId = intent.getStringExtra("IN_SONG_ID");
            String albumId = intent.getStringExtra("IN_ALBUM_ID");
            for (HashMap<String, String> song : new SoltadexCaching(this).getDataFromCache("Songs", "SELECT * FROM Songs")) {
                if (songId.equals(song.get("songId")) && (albumId == null || albumId.equals(song.get("album_id")))) {
                    download(song.get("song"), songId + URLUtil.guessFileName(song.get("song"), null, null));
                    break;
                }
            }
        }
    }

    /**
     * Saves url as fileName in /PlayMusaic/; a song already there is kept, a failed download
     * leaves no file.
     */
    private void download(String url, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "PlayMusaic");
        folder.mkdirs();
        File file = new File(folder, fileName);
        if (file.exists()) {
            return;
        }
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Throwable e) {
            Log.e("MusicPlayerDownload", "Download of " + url + " failed", e);
            file.delete();
        }
    }
}
