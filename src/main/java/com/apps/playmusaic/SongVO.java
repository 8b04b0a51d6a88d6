/*
 * Holds one song's fields as strings. SoltadexCaching.getDataFromCache fills it from a cache row:
 * title from songTitle, uri from song, isSongDownloadable from is_downloadable, albumId from
 * album_id, and the rest from columns of the same name.
 */
package com.apps.playmusaic;

import java.io.Serializable;

/**
 * One song handed to the player: it travels in a Bundle, hence Serializable.
 */
public class SongVO implements Serializable {

    /**
     * Each field starts as an empty string, but a setter given null stores null. The caching query
     * passes row.get values, and these are null when the row lacks that column.
     */
    private String title = "";
    private String uri = "";
    private String songId = "";
    private String isSongDownloadable = "";
    private String albumId = "";
    private String albumName = "";
    private String songImage = "";
    private String songPath = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This is the song's address. The download service saves the file under songId followed by the
     * file name taken from this URL.
     */
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getIsSongDownloadable() {
        return isSongDownloadable;
    }

    public void setIsSongDownloadable(String isSongDownloadable) {
        this.isSongDownloadable = isSongDownloadable;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSongImage() {
        return songImage;
    }

    public void setSongImage(String songImage) {
        this.songImage = songImage;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }
}
