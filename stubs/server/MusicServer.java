/*
 * MusicServer: stand-in for the PlayMusaic music web server, which cannot be had.
 * Written from the app's own requests; plain JDK, no frameworks. Data: catalogue.json beside this file.
 * Start: java stubs/server/MusicServer.java [port]   (default 8089, loopback only). State is in memory.
 *
 * POST /api, body {appName, appView, appTask, taskData} (taskData an object or a JSON string). Every reply
 * is HTTP 200 with {code, message, ...payload}, every scalar a string. Codes: 200 ok, 400 unknown request
 * or missing taskData key, 401 wrong sign-in or not signed in, 404 unknown id, 204 a list or search that
 * matches nothing. The configuration's settings (removeAdds, enableOffline) come from the catalogue.
 * Sign-in sets the cookie PMSESSION. Lists are paged by pageNO, PAGE items a page (without pageNO: the whole list). Keywords
 * match names/titles as case-insensitive substrings; an empty filter value matches everything.
 * GET /media/: song/<id>.wav, download/<id>.wav, video/<id>.wav (the plain video: a tone, no picture),
 * radio.wav, image/<kind>-<id>.png (one solid colour), album/<id>.zip. GET /page/: share, store and
 * member links (small HTML pages).
 *
 * Reply shapes assume SoltadexCaching.parseData(JSONObject) gives one row per element of each array
 * member of the object (element values as strings, nested arrays/objects as their JSON text): each reply
 * holds one array, and every key a screen reads from a row is inside its elements.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.zip.*;

/** The server's state is static; one MusicServer object answers one API request. */
public class MusicServer {

    static final int PAGE = 6;
    static final Map<String, Obj> genres = new LinkedHashMap<>(), artists = new LinkedHashMap<>(),
            albums = new LinkedHashMap<>(), songs = new LinkedHashMap<>(), videos = new LinkedHashMap<>(),
            videoCats = new LinkedHashMap<>();
    static final Map<String, User> users = new HashMap<>(), sessions = new HashMap<>();
    static final Obj settings = new Obj();

    /** A JSON object: a catalogue entry, a reply or a row. */
    static class Obj extends LinkedHashMap<String, Object> {
    }

    static class User {
        Obj d;
        final Set<String> playlist = new LinkedHashSet<>(), favourites = new LinkedHashSet<>();
        final LinkedList<String> recent = new LinkedList<>();
        final List<String> feedback = new ArrayList<>();
        Obj plan;
    }

    /** An answer other than 200. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String src = System.getProperty("jdk.launcher.sourcefile", "stubs/server/MusicServer.java");
        load(Files.readString(Paths.get(src).toAbsolutePath().resolveSibling("catalogue.json")));
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (InetAddress ip : List.of(InetAddress.getLoopbackAddress(), InetAddress.getByName("::1"))) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(ip, port), 0);
                server.createContext("/", MusicServer::handle);
                server.setExecutor(pool);
                server.start();
            } catch (IOException e) {
                if (ip.equals(InetAddress.getLoopbackAddress())) throw e; // ::1 is optional
            }
        }
        System.out.println("MusicServer listening on http://localhost:" + port + "/");
    }

    @SuppressWarnings("unchecked")
    static void load(String text) {
        Obj c = (Obj) new Json(text).parse();
        settings.putAll((Obj) c.get("settings"));
        String[][] tables = {{"genres", "id"}, {"artists", "artistId"}, {"albums", "albumId"}, {"songs", "songId"},
                {"videos", "videoId"}, {"videoCategories", "id"}};
        List<Map<String, Obj>> into = List.of(genres, artists, albums, songs, videos, videoCats);
        for (int i = 0; i < tables.length; i++)
            for (Object o : (List<Object>) c.get(tables[i][0])) into.get(i).put(s((Obj) o, tables[i][1]), (Obj) o);
        for (Object o : (List<Object>) c.get("users")) {
            User u = new User();
            u.d = (Obj) o;
            u.playlist.addAll((List<String>) u.d.getOrDefault("playlist", List.of()));
            u.favourites.addAll((List<String>) u.d.getOrDefault("favourites", List.of()));
            users.put(s(u.d, "username").toLowerCase(), u);
        }
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath(), host = x.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + x.getLocalAddress().getPort()) + "/";
            if (path.equals("/api") || path.equals("/api/")) api(x, base);
            else if (path.startsWith("/media/")) media(x, path.substring(7));
            else if (path.startsWith("/page/")) page(x, path.substring(6));
            else send(x, 404, "text/plain", bytes("Not found"));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(x, 500, "text/plain", bytes("Server error"));
            } catch (IOException ignored) {
            }
        } finally {
            x.close();
        }
    }

    static void api(HttpExchange x, String base) throws IOException {
        Obj out;
        MusicServer call = null;
        try {
            if (!"POST".equals(x.getRequestMethod())) throw new Fail(400, "POST a JSON object to /api");
            Object body = new Json(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).parse();
            if (!(body instanceof Obj)) throw new Fail(400, "The body is not a JSON object");
            synchronized (MusicServer.class) {
                call = new MusicServer((Obj) body, base, sessions.get(cookie(x)));
                out = call.run();
            }
        } catch (Fail f) {
            out = reply(f.code, f.getMessage());
        }
        System.out.println((call == null ? "?" : call.view + "/" + call.task) + " -> " + out.get("code"));
        if (call != null && call.session != null)
            x.getResponseHeaders().add("Set-Cookie", "PMSESSION=" + call.session + "; Path=/; HttpOnly");
        send(x, 200, "application/json; charset=utf-8", bytes(Json.write(out)));
    }

    static String cookie(HttpExchange x) {
        for (String header : x.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";"))
                if (part.trim().startsWith("PMSESSION=")) return part.trim().substring(10);
        return null;
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) x.getResponseBody().write(body);
    }

    static Obj reply(int code, String message) {
        return m("code", "" + code, "message", message);
    }

    // ---------------------------------------------------------------- one API request

    final Obj td;
    final String view, task, base;
    final User user;
    String session;

    MusicServer(Obj body, String base, User user) {
        this.view = s(body, "appView");
        this.task = s(body, "appTask");
        this.base = base;
        this.user = user;
        Object t = body.get("taskData");
        if (t instanceof String && !((String) t).trim().isEmpty()) t = new Json((String) t).parse();
        this.td = t instanceof Obj ? (Obj) t : new Obj();
    }

    Obj run() {
        Obj o = reply(200, "Success");
        switch (view + "/" + task) {
            case "user/login": login(o); break;
            case "user/saveFeedback":
                me().feedback.add(req("feedback"));
                o.put("message", "Thank you for your feedback");
                break;
            case "configuration/getGlobalConfiguration": configuration(o); break;
            case "artists/saveRewardCoin":
                me(); // signed in first
                if (!req("rewardCoin").matches("\\d+")) throw new Fail(400, "rewardCoin must be a whole number");
                user.d.put("rewardCoin", "" + Integer.parseInt(req("rewardCoin")));
                o.put("message", "Coins saved");
                o.put("rewardCoin", user.d.get("rewardCoin"));
                break;
            case "artists/getArtists":
                o.put("artists", page(o, filter(artists, a -> is("type", a, "artistType") && kw(a, "artistName")),
                        "total", this::artistRow));
                o.put("pageLimit", "" + PAGE);
                break;
            case "artists/getArtistDetail": {
                Obj a = find(artists, "artistId", "artist"), artist = artistRow(a);
                artist.put("artistReview", s(a, "artistReview"));
                artist.put("genreName", s(genres.get(s(a, "genreId")), "name"));
                List<Object> page = page(o, filter(albums, al -> is("artistId", al, "artistId")), "totalAlbums", this::albumRow);
                o.put("artistDetail", List.of(m("artistId", s(a, "artistId"), "artists", artist, "albums", page)));
                break;
            }
            case "artists/getAlbumDetail": albumDetail(o); break;
            case "featuredAlbum/getFeaturedAlbums": albums(o, filter(albums, a -> flag(a, "featured"))); break;
            case "featuredAlbum/getBeatStoreAlbums":
                albums(o, sort(filter(albums, a -> flag(a, "beatStore")), "albumViews"));
                break;
            case "albums/getAlbums": albums(o, filter(albums, a -> kw(a, "albumName"))); break;
            case "artists/getPlaylistFavorites":
                if (isPlaylist()) {
                    songs(o, filter(pick(songs, me().playlist), sg -> kw(sg, "songTitle")), "total");
                } else {
                    albums(o, filter(pick(albums, me().favourites), a -> kw(a, "albumName")));
                    o.put("total", o.get("totalAlbums"));
                }
                break;
            case "artists/getRecentlyPlayedSongs":
                songs(o, filter(pick(songs, me().recent), sg -> kw(sg, "songTitle")), "total");
                break;
            case "artists/getGenres": // the genres that artists of this type play
                o.put("genres", page(o, filter(genres, g -> !filter(artists, a -> is("type", a, "artistType")
                        && same(s(g, "id"), a, "genreId")).isEmpty()), "totalAlbums", this::genreRow));
                break;
            case "genres/getGenres":
                find(genres, "genreid", "genre");
                albums(o, filter(albums, a -> is("genreid", a, "genreId")));
                break;
            case "genres/getGenreOptions":
                o.put("genres", page(o, filter(genres, g -> kw(g, "name")), "total", this::genreRow));
                break;
            case "videos/getVideos":
                o.put("videos", page(o, filter(videos, v -> is("category", v, "category") && kw(v, "videoName")),
                        "totalAlbums", this::videoRow));
                break;
            case "videos/getVideoDetails": videoDetail(o); break;
            case "hottestmusic/getHottestMusic":
            case "hottestmusic/getNewMusic":
                albums(o, sort(filter(albums, a -> is("artistGroup", artists.get(s(a, "artistId")), "artistType")),
                        task.equals("getNewMusic") ? "created_date" : "albumViews"));
                break;
            case "featuredAlbum/getSongs": // from/to: the album's date, yyyy-mm-dd
                songs(o, filter(songs, sg -> {
                    Obj a = albums.get(s(sg, "albumId"));
                    String date = s(a, "created_date"), from = opt("from"), to = opt("to");
                    return is("genreID", a, "genreId") && kw(sg, "songTitle")
                            && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0);
                }), "totalSongs");
                break;
            case "artists/getSearchFields": searchFields(o); break;
            case "artists/getSearchResult":
                albums(o, filter(albums, a -> is("genreid", a, "genreId") && is("artistsid", a, "artistId")
                        && kw(a, "albumName")));
                break;
            case "artists/SearchByType": searchByType(o); break;
            case "artists/addDownloadPlay": downloadPlay(o); break;
            case "artists/addToPlaylistFavorite":
            case "artists/removeToPlaylistFavorite": playlistFavourite(o, task.startsWith("add")); break;
            case "artists/addMembership":
                me().plan = m("planID", req("SubPlan"), "subscriptionID", req("transaction_id"), "subCode",
                        opt("sub_code"), "status", "active", "startDate", LocalDate.now().toString());
                o.put("message", "Membership added");
                o.put("activePlanDetail", user.plan);
                break;
            case "artists/cancelMembership":
                if (me().plan == null || !is("SubPlan", user.plan, "planID") || !is("subscriptionID", user.plan, "subscriptionID"))
                    throw new Fail(404, "No such active membership");
                user.plan = null;
                o.put("message", "Membership cancelled");
                break;
            default:
                throw new Fail(400, "Unknown request " + view + "/" + task);
        }
        return o;
    }

    void login(Obj o) {
        User u = users.get(req("username").toLowerCase());
        if (u == null || !s(u.d, "password").equals(req("password"))) throw new Fail(401, "Wrong user name or password");
        session = UUID.randomUUID().toString();
        sessions.put(session, u);
        o.put("message", "Signed in");
        o.put("userData", copy(u.d, "userId", "username", "name", "email", "rewardCoin"));
    }

    void configuration(Obj o) {
        o.put("isLoginRequired", "1");
        Obj set = m("memberRedirectionUrl", base + "page/member", "radioUrl", base + "media/radio.wav");
        set.putAll(settings);
        o.put("settings", set);
        List<Object> tabs = new ArrayList<>();
        for (String c : List.of("Genres", "Videos", "Artists", "Songs", "Albums", "Playlist", "Favourite Albums"))
            tabs.add(m("caption", c));
        o.put("tabMenu", m("menuitem", tabs));
        o.put("sideMenu", List.of(m("caption", "Home", "type", "home"), m("caption", "Featured Albums", "type", "featured"),
                m("caption", "Beat Store", "type", "beatstore"), m("caption", "Recently Played", "type", "recent"),
                m("caption", "Radio", "type", "radio")));
    }

    /** One row per song, each with the album's fields too; an album without songs gives one album row. */
    void albumDetail(Obj o) {
        Obj a = find(albums, "albumId", "album");
        String id = s(a, "albumId");
        inc(a, "albumViews");
        Obj album = albumRow(a);
        album.putAll(copy(a, "albumRating", "albumRatings", "created_by", "published_up", "allow_Downloads"));
        album.put("artistImage", image("artist", s(a, "artistId")));
        album.put("share_link", base + "page/share/album/" + id);
        album.put("buy_album_link", flag(a, "featured") ? base + "page/store/album/" + id : "");
        album.put("download_album_link", flag(a, "allow_Downloads") ? base + "media/album/" + id + ".zip" : "");
        List<Object> rows = new ArrayList<>();
        for (Obj sg : songsOf(id)) {
            Obj row = songRow(sg);
            row.putAll(album);
            rows.add(row);
        }
        if (rows.isEmpty()) rows.add(album);
        o.put("totalSongs", album.get("totalSongs"));
        o.put("songs", rows);
    }

    /** The screen reads the video from the first element of "albums" in the first row. */
    void videoDetail(Obj o) {
        Obj v = find(videos, "videoid", "video");
        String id = s(v, "videoId");
        inc(v, "videoViews");
        Obj d = videoRow(v);
        d.putAll(copy(v, "videoDescription", "videoRating", "videoRatingCount", "created_by"));
        d.put("videoLink", "youtube".equals(s(v, "videoType")) ? s(v, "videoLink") : base + "media/video/" + id + ".wav");
        d.put("share_link", base + "page/share/video/" + id);
        o.put("videoDetail", List.of(m("videoId", id, "albums", List.of(d))));
    }

    /** Genres, artists, video categories; each options list starts with a "none" entry (screens skip index 0). */
    void searchFields(Obj o) {
        List<Object> g = new ArrayList<>(List.of(m("id", "", "name", "Select Genre")));
        genres.values().forEach(x -> g.add(m("id", s(x, "id"), "name", s(x, "name"))));
        List<Object> a = new ArrayList<>(List.of(m("id", "", "name", "Select Artist", "genreID", "")));
        artists.values().forEach(x -> a.add(m("id", s(x, "artistId"), "name", s(x, "artistName"), "genreID", s(x, "genreId"))));
        List<Object> v = new ArrayList<>(List.of(m("id", "", "name", "All")));
        videoCats.values().forEach(x -> v.add(m("id", s(x, "id"), "name", s(x, "name"))));
        o.put("fields", List.of(m("field", "genre", "caption", "Genre", "options", g),
                m("field", "artist", "caption", "Artist", "options", a),
                m("field", "videoCategory", "caption", "Video Category", "options", v)));
    }

    void searchByType(Obj o) {
        String type = req("type");
        if (type.equals("artist")) {
            o.put("artists", page(o, filter(artists, a -> is("artistGroup", a, "artistType") && kw(a, "artistName")),
                    "totalAlbums", this::artistRow));
        } else if (type.equals("video")) {
            o.put("videos", page(o, filter(videos, v -> is("videoCat", v, "category") && kw(v, "videoName")),
                    "totalAlbums", this::videoRow));
        } else if (List.of("genre", "featured", "beatStore").contains(type)) {
            albums(o, filter(albums, a -> kw(a, "albumName")
                    && (type.equals("genre") ? is("genreid", a, "genreId") : flag(a, type))));
        } else {
            throw new Fail(400, "Unknown search type " + type);
        }
    }

    /** type "song": a play (also recently played); "album": a download. total = the album's new count. */
    void downloadPlay(Obj o) {
        User u = me();
        String type = req("type"), songId = opt("songId");
        if (!type.equals("song") && !type.equals("album")) throw new Fail(400, "Unknown count type " + type);
        Obj sg = songId.isEmpty() ? null : find(songs, "songId", "song");
        Obj a = sg != null ? albums.get(s(sg, "albumId")) : find(albums, "albumId", "album");
        if (type.equals("song")) {
            if (sg == null) throw new Fail(400, "Missing taskData key: songId");
            inc(sg, "plays");
            inc(a, "plays");
            u.recent.remove(songId);
            u.recent.addFirst(songId);
            if (u.recent.size() > 20) u.recent.removeLast();
            o.put("message", "Play recorded");
        } else {
            if (sg != null) inc(sg, "downloads");
            inc(a, "albumDownloads");
            o.put("message", "Download recorded");
        }
        o.put("counts", List.of(m("albumId", s(a, "albumId"), "songId", songId, "type", type,
                "total", s(a, type.equals("song") ? "plays" : "albumDownloads"),
                "plays", s(a, "plays"), "albumDownloads", s(a, "albumDownloads"))));
    }

    /** Adds/removes a playlist song or a favourite album; answers with that page of the updated list. */
    void playlistFavourite(Obj o, boolean add) {
        User u = me();
        boolean playlist = isPlaylist();
        Set<String> list = playlist ? u.playlist : u.favourites;
        String id = playlist ? s(find(songs, "songId", "song"), "songId") : s(find(albums, "albumId", "album"), "albumId");
        if (add) list.add(id); else list.remove(id);
        o.put("message", (playlist ? "Song " : "Album ") + (add ? "added to " : "removed from ")
                + (playlist ? "playlist" : "favourites"));
        if (playlist) songs(o, pick(songs, list).values(), "totalAlbums");
        else albums(o, pick(albums, list).values());
    }

    boolean isPlaylist() {
        String type = req("type");
        if (!type.equals("playlist") && !type.startsWith("favo")) throw new Fail(400, "Unknown list type " + type);
        return type.equals("playlist"); // else "favourite", as the app spells it
    }

    // ---------------------------------------------------------------- rows

    Obj albumRow(Obj a) {
        String id = s(a, "albumId");
        Obj row = copy(a, "albumId", "albumName", "artistId", "genreId", "albumViews", "plays", "albumDownloads",
                "created_date");
        row.putAll(m("albumImage", image("album", id), "artistName", s(artists.get(s(a, "artistId")), "artistName"),
                "totalSongs", "" + songsOf(id).size(), "isFavorite", user != null && user.favourites.contains(id) ? "1" : "0"));
        return row;
    }

    Obj songRow(Obj sg) {
        String id = s(sg, "songId"), albumId = s(sg, "albumId");
        Obj a = albums.get(albumId);
        boolean buy = flag(a, "featured"), beat = flag(a, "beatStore");
        return m("songId", id, "songTitle", s(sg, "songTitle"), "song", base + "media/song/" + id + ".wav",
                "songImage", image("album", albumId), "albumId", albumId, "album_id", albumId,
                "albumName", s(a, "albumName"), "albumImage", image("album", albumId), "artistId", s(a, "artistId"),
                "artistName", s(artists.get(s(a, "artistId")), "artistName"), "genreId", s(a, "genreId"),
                "is_downloadable", s(sg, "is_downloadable"),
                "isInPlaylist", user != null && user.playlist.contains(id) ? "1" : "0",
                "songPlays", num(sg, "plays"), "songDownloads", num(sg, "downloads"),
                "song_share_link", base + "page/share/song/" + id,
                "buyLink", buy ? base + "page/store/buy/" + id : "",
                "buy_beat_lease_link", beat ? base + "page/store/lease/" + id : "",
                "buy_beat_exclusive_link", beat ? base + "page/store/exclusive/" + id : "",
                "download_web_link", buy || beat ? base + "media/download/" + id + ".wav" : "");
    }

    Obj artistRow(Obj a) {
        Obj row = copy(a, "artistId", "artistName", "artistType", "genreId");
        row.put("artistImage", image("artist", s(a, "artistId")));
        return row;
    }

    Obj genreRow(Obj g) {
        return m("id", s(g, "id"), "name", s(g, "name"), "image", image("genre", s(g, "id")),
                "totalAlbums", "" + filter(albums, a -> same(s(g, "id"), a, "genreId")).size());
    }

    Obj videoRow(Obj v) {
        Obj row = copy(v, "videoId", "videoName", "category", "videoType", "videoViews", "created_date");
        row.put("videoImage", image("video", s(v, "videoId")));
        return row;
    }

    String image(String kind, String id) {
        return base + "media/image/" + kind + "-" + id + ".png";
    }

    // ---------------------------------------------------------------- request helpers

    void albums(Obj o, Collection<Obj> list) {
        o.put("albums", page(o, list, "totalAlbums", this::albumRow));
    }

    void songs(Obj o, Collection<Obj> list, String totalKey) {
        o.put("songs", page(o, list, totalKey, this::songRow));
    }

    User me() {
        if (user == null) throw new Fail(401, "Please sign in");
        return user;
    }

    String req(String key) {
        Object v = td.get(key);
        if (v == null) throw new Fail(400, "Missing taskData key: " + key);
        return v instanceof String ? (String) v : Json.write(v);
    }

    String opt(String key) {
        return td.get(key) == null ? "" : req(key);
    }

    /** The keyword test: a case-insensitive substring of the item's value; no keyword matches everything. */
    boolean kw(Obj it, String key) {
        return s(it, key).toLowerCase().contains(opt("keyword").trim().toLowerCase());
    }

    /** A filter test: the taskData value of param equals the item's value; an empty or absent one matches all. */
    boolean is(String param, Obj it, String key) {
        return same(opt(param), it, key);
    }

    Obj find(Map<String, Obj> all, String key, String what) {
        Obj found = all.get(req(key));
        if (found == null) throw new Fail(404, "Unknown " + what + " id " + req(key));
        return found;
    }

    /**
     * The page pageNO of the list (all of it without pageNO); puts limit and the list's size under totalKey.
     * An empty list answers 204.
     */
    List<Object> page(Obj o, Collection<Obj> all, String totalKey, Function<Obj, Obj> row) {
        List<Obj> items = new ArrayList<>(all);
        // a list or search that matches nothing; an artist's albums and add/remove replies are no searches
        if (items.isEmpty() && !task.equals("getArtistDetail") && !task.endsWith("ToPlaylistFavorite"))
            throw new Fail(204, "No results found");
        int from = 0, to = items.size();
        if (td.get("pageNO") != null) {
            String p = opt("pageNO").trim();
            if (!p.matches("\\d{0,6}")) throw new Fail(400, "pageNO must be a number");
            from = Math.min(to, (Math.max(1, p.isEmpty() ? 1 : Integer.parseInt(p)) - 1) * PAGE);
            to = Math.min(to, from + PAGE);
        }
        List<Object> rows = new ArrayList<>();
        for (Obj it : items.subList(from, to)) rows.add(row.apply(it));
        o.put("limit", "" + PAGE);
        o.put(totalKey, "" + items.size());
        return rows;
    }

    // ---------------------------------------------------------------- catalogue helpers

    static List<Obj> filter(Map<String, Obj> all, Predicate<Obj> p) {
        List<Obj> out = new ArrayList<>();
        for (Obj it : all.values()) if (p.test(it)) out.add(it);
        return out;
    }

    /** The entries of these ids, in the ids' order. */
    static Map<String, Obj> pick(Map<String, Obj> all, Collection<String> ids) {
        Map<String, Obj> out = new LinkedHashMap<>();
        for (String id : ids) if (all.containsKey(id)) out.put(id, all.get(id));
        return out;
    }

    static List<Obj> songsOf(String albumId) {
        return filter(songs, sg -> same(albumId, sg, "albumId"));
    }

    /** Descending by key: as numbers when both are whole numbers, else as text (dates). */
    static List<Obj> sort(List<Obj> list, String key) {
        list.sort((a, b) -> s(a, key).matches("\\d+") && s(b, key).matches("\\d+")
                ? Long.compare(Long.parseLong(s(b, key)), Long.parseLong(s(a, key))) : s(b, key).compareTo(s(a, key)));
        return list;
    }

    /** Filter test: an empty filter value matches everything. */
    static boolean same(String filter, Obj it, String key) {
        return filter.isEmpty() || filter.equals(s(it, key));
    }

    static boolean flag(Obj it, String key) {
        return "1".equals(s(it, key));
    }

    static void inc(Obj it, String key) {
        it.put(key, "" + (Long.parseLong(num(it, key)) + 1));
    }

    static String num(Obj it, String key) {
        return s(it, key).isEmpty() ? "0" : s(it, key);
    }

    static String s(Obj it, String key) {
        Object v = it == null ? null : it.get(key);
        return v == null ? "" : v.toString();
    }

    static Obj m(Object... kv) {
        Obj m = new Obj();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Obj copy(Obj from, String... keys) {
        Obj o = new Obj();
        for (String k : keys) o.put(k, s(from, k));
        return o;
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- media and pages

    static void media(HttpExchange x, String path) throws IOException {
        String[] p = path.split("/");
        String name = p[p.length - 1], id = name.replaceFirst("\\.(wav|png|zip)$", "");
        switch (p.length == 2 && !name.equals(id) ? p[0] : path) {
            case "song": case "download":
                if (!songs.containsKey(id)) break;
                if (p[0].equals("download"))
                    x.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
                send(x, 200, "audio/wav", wav(tone(id), 3));
                return;
            case "video":
                if (!videos.containsKey(id) || "youtube".equals(s(videos.get(id), "videoType"))) break;
                send(x, 200, "audio/wav", wav(tone(id) / 2, 5));
                return;
            case "radio.wav":
                send(x, 200, "audio/wav", wav(330, 10));
                return;
            case "album": {
                if (!albums.containsKey(id)) break;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    for (Obj sg : songsOf(id)) {
                        zip.putNextEntry(new ZipEntry(s(sg, "songId") + ".wav"));
                        zip.write(wav(tone(s(sg, "songId")), 3));
                    }
                }
                send(x, 200, "application/zip", out.toByteArray());
                return;
            }
            case "image": {
                String[] k = id.split("-", 2);
                Map<String, Obj> all = Map.of("album", albums, "artist", artists, "genre", genres, "video", videos)
                        .get(k[0]);
                if (all == null || k.length < 2 || !all.containsKey(k[1])) break;
                send(x, 200, "image/png", png(colour(k[0], k[1])));
                return;
            }
        }
        send(x, 404, "text/plain", bytes("Not found"));
    }

    /** A tone per id, a semitone step apart, from 220 Hz. */
    static double tone(String id) {
        return 220 * Math.pow(2, (Math.abs(id.hashCode()) % 24) / 12.0);
    }

    /** 16-bit mono 8 kHz PCM WAV of a sine tone with short fades. */
    static byte[] wav(double hz, int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put(bytes("RIFF")).putInt(36 + 2 * n).put(bytes("WAVEfmt ")).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put(bytes("data")).putInt(2 * n);
        for (int i = 0; i < n; i++)
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000 * Math.min(1, Math.min(i, n - i) / 400.0)));
        return b.array();
    }

    /** One hue per kind (albums blue, artists green, genres orange, videos purple), lighter or darker by id. */
    static int colour(String kind, String id) {
        int base = Map.of("album", 0x1E3A8A, "artist", 0x14532D, "genre", 0x9A3412, "video", 0x581C87).get(kind);
        int step = Math.abs(id.hashCode()) % 4, rgb = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = base >> shift & 255;
            rgb |= (c + (255 - c) * step / 5) << shift;
        }
        return rgb;
    }

    /** A 64x64 RGB PNG in one colour. */
    static byte[] png(int rgb) throws IOException {
        int size = 64, line = 1 + 3 * size;
        byte[] raw = new byte[size * line]; // each line: filter byte 0, then the pixels
        for (int at = 0; at < raw.length; at++)
            if (at % line > 0) raw[at] = (byte) (rgb >> (16 - 8 * ((at % line - 1) % 3)));
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(bytes(type));
        crc.update(data);
        d.writeInt(data.length);
        d.write(bytes(type));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** member, share/{album|song|video}/<id>, store/{buy|lease|exclusive}/<songId>, store/album/<albumId>. */
    static void page(HttpExchange x, String path) throws IOException {
        String[] p = path.split("/");
        Map<String, Obj> all = p.length != 3 ? null : p[0].equals("share")
                ? Map.of("album", albums, "song", songs, "video", videos).get(p[1]) : p[0].equals("store")
                ? Map.of("album", albums, "buy", songs, "lease", songs, "exclusive", songs).get(p[1]) : null;
        Obj it = all == null ? null : all.get(p[2]);
        if (it == null && !path.equals("member")) {
            send(x, 404, "text/plain", bytes("Not found"));
            return;
        }
        String title = it == null ? "PlayMusaic membership" : p[0] + " " + p[1] + ": "
                + (s(it, "songTitle") + s(it, "albumName") + s(it, "videoName")).replace("&", "&amp;").replace("<", "&lt;");
        send(x, 200, "text/html; charset=utf-8", bytes("<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1></body></html>"));
    }

    // ---------------------------------------------------------------- JSON

    /** Minimal JSON reader (numbers and true/false kept as their text) and writer (scalars as strings). */
    static class Json {
        final String t;
        int i;

        Json(String text) {
            t = text;
        }

        Object parse() {
            Object v = value();
            if (skip() < t.length()) throw bad();
            return v;
        }

        Object value() {
            if (eat('{')) {
                Obj m = new Obj();
                if (!eat('}')) {
                    do {
                        skip();
                        String k = string();
                        if (!eat(':')) throw bad();
                        m.put(k, value());
                    } while (eat(','));
                    if (!eat('}')) throw bad();
                }
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (!eat(']')) {
                    do l.add(value()); while (eat(','));
                    if (!eat(']')) throw bad();
                }
                return l;
            }
            if (skip() < t.length() && t.charAt(i) == '"') return string();
            int start = i;
            while (i < t.length() && "{}[],:\" \t\r\n".indexOf(t.charAt(i)) < 0) i++;
            if (start == i) throw bad();
            return t.substring(start, i).equals("null") ? null : t.substring(start, i);
        }

        String string() {
            if (!eat('"')) throw bad();
            StringBuilder b = new StringBuilder();
            try {
                for (char c; (c = t.charAt(i++)) != '"'; )
                    if (c != '\\') b.append(c);
                    else if ((c = t.charAt(i++)) == 'u') {
                        b.append((char) Integer.parseInt(t.substring(i, i + 4), 16));
                        i += 4;
                    } else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                throw bad();
            }
            return b.toString();
        }

        boolean eat(char c) {
            if (skip() >= t.length() || t.charAt(i) != c) return false;
            i++;
            return true;
        }

        int skip() {
            while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
            return i;
        }

        Fail bad() {
            return new Fail(400, "Malformed JSON at " + i);
        }

        static String write(Object o) {
            if (o instanceof Map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                ((Map<?, ?>) o).forEach((k, v) -> j.add(write(k) + ":" + write(v)));
                return j.toString();
            }
            if (o instanceof Collection) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                ((Collection<?>) o).forEach(v -> j.add(write(v)));
                return j.toString();
            }
            if (o == null) return "null";
            StringBuilder b = new StringBuilder("\"");
            for (char c : o.toString().toCharArray())
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            return b.append('"').toString();
        }
    }
}
