// StubServer: a stand-in for the app's news and dictionary server -- NOT the real service.
// It serves over HTTP, on this machine's loopback interface only, what the app's Retrofit
// interfaces (NewsApi, FavoriteApi, NoticeApi, VersionCheckApi under /news-api/, DictionaryApi
// under /dictionary/) ask for, with every answer computed from the JSON data files beside it
// (stubserver/data/*.json, read from the classpath). Favorites and reports live in memory only.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    private static final Set<String> POS = new HashSet<>(Arrays.asList("noun", "particle", "verb",
            "adverb", "adjective", "auxiliary", "punctuation", "interjection", "other"));
    private static final List<String> LANGS = Arrays.asList("en", "zh", "zhT");
    private static final String[] DETAIL_FIELDS = {"id", "newsId", "date", "publicAt", "title", "titleFurigana",
            "newsWebUrl", "imageUrl", "movieUrl", "voiceUrl", "imageOSSUrl", "zhTranslationUrl", "enTranslationUrl"};
    private static final String[] URL_FIELDS = {"newsWebUrl", "imageUrl", "movieUrl", "voiceUrl",
            "zhTranslationUrl", "enTranslationUrl", "zhTraditionalTranslationUrl"};

    /** A news item as in the data: title = token specs, paragraphs = {tokens, en, zh, zhT}, urls = field -> URL. */
    private static final class Item {
        final String source, id, date;
        final long publicAt;
        JsonArray title = new JsonArray(), paragraphs = new JsonArray();
        JsonObject urls = new JsonObject();

        Item(String source, String id, String date) {
            this.source = source;
            this.id = id;
            this.date = date;
            publicAt = millis(date);
        }
    }

    private static final class Favorite { String id, newsId; long createAt; }

    private static final class Reply {
        final int code;
        final JsonElement body;
        Reply(int code, JsonElement body) { this.code = code; this.body = body; }
    }

    private final Map<String, List<Item>> sources = new LinkedHashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private final JsonArray words, notices, noticeList = new JsonArray();
    private final Set<Long> explanationIds = new HashSet<>();
    private final Map<String, List<Favorite>> favorites = new HashMap<>(); // Authorization value -> newest first
    private final List<String> reportedWords = new ArrayList<>();
    private int favoriteCounter;
    private volatile String androidVersion, androidMinVersion;
    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(int port) throws IOException {
        for (Map.Entry<String, JsonElement> e : load("news").entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            List<Item> list = e.getValue().isJsonArray() ? listed(e.getKey(), e.getValue().getAsJsonArray())
                    : generated(e.getKey(), e.getValue().getAsJsonObject());
            list.sort((a, b) -> Long.compare(b.publicAt, a.publicAt));
            for (Item it : list) if (items.put(it.id, it) != null) throw new IllegalStateException("dup " + it.id);
            sources.put(e.getKey(), list);
        }
        words = load("dictionary").getAsJsonArray("words");
        for (JsonElement w : words) {
            for (JsonElement x : w.getAsJsonObject().getAsJsonArray("explanations")) {
                explanationIds.add(x.getAsJsonObject().get("id").getAsLong());
            }
        }
        notices = load("notices").getAsJsonArray("notices"); // listed in the order served
        for (JsonElement n : notices) noticeList.add(notice(n.getAsJsonObject(), null)); // list form, built once
        JsonObject app = load("app");
        setAppVersion(app.get("androidVersion").getAsString(), app.get("androidMinVersion").getAsString());

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        for (Item it : items.values()) detailJson(it, "en"); // fails fast on a bad token spec
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int getPort() { return server.getAddress().getPort(); }
    public String getOrigin() { return "http://localhost:" + getPort(); }
    public void stop() { server.stop(0); executor.shutdownNow(); }

    public void setAppVersion(String androidVersion, String androidMinVersion) {
        this.androidVersion = androidVersion;
        this.androidMinVersion = androidMinVersion;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getOrigin());
        Thread.currentThread().join();
    }

    // ---- data ----

    private static JsonObject load(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("data/" + name + ".json");
        if (in == null) throw new FileNotFoundException("stubserver/data/" + name + ".json is not on the classpath");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    private static long millis(String date) {
        return LocalDateTime.parse(date, DATE).atZone(TOKYO).toInstant().toEpochMilli();
    }

    private static List<Item> listed(String source, JsonArray data) {
        List<Item> list = new ArrayList<>();
        for (JsonElement e : data) {
            JsonObject o = e.getAsJsonObject();
            Item it = new Item(source, o.get("id").getAsString(), o.get("date").getAsString());
            it.title = o.getAsJsonArray("title");
            it.urls = o.getAsJsonObject("urls");
            it.paragraphs = o.getAsJsonArray("paragraphs");
            list.add(it);
        }
        return list;
    }

    /** Item i (0 = newest) is place i%P with event (i%P + i/P)%E; its first paragraph is its title. */
    private static List<Item> generated(String source, JsonObject g) {
        JsonArray places = g.getAsJsonArray("places"), events = g.getAsJsonArray("events");
        LocalDateTime first = LocalDateTime.parse(g.get("first").getAsString(), DATE);
        List<Item> list = new ArrayList<>();
        for (int i = 0; i < g.get("count").getAsInt(); i++) {
            String id = String.format("%s-%03d", source, i + 1);
            Item it = new Item(source, id, first.minusHours((long) i * g.get("stepHours").getAsInt()).format(DATE));
            JsonObject place = places.get(i % places.size()).getAsJsonObject();
            JsonObject event = events.get((i % places.size() + i / places.size()) % events.size()).getAsJsonObject();
            it.title.add(place.get("token"));
            it.title.addAll(event.getAsJsonArray("title"));
            for (Map.Entry<String, JsonElement> u : g.getAsJsonObject("urls").entrySet()) {
                it.urls.addProperty(u.getKey(), u.getValue().getAsString().replace("{id}", id));
            }
            if (g.getAsJsonArray("imageIds").contains(new JsonPrimitive(id))) {
                it.urls.addProperty("imageUrl", "/media/" + id + ".jpg");
            }
            JsonObject head = obj("tokens", it.title.deepCopy());
            head.getAsJsonArray("tokens").add("。|punctuation");
            for (String lang : LANGS) {
                String title = event.get(lang).getAsString().replace("{p}", place.get(lang).getAsString());
                head.addProperty(lang, title + (lang.equals("en") ? "." : "。"));
            }
            it.paragraphs.add(head);
            it.paragraphs.add(event.get("body"));
            list.add(it);
        }
        return list;
    }

    // ---- JSON answers ----

    private static boolean hasKanji(String s) {
        for (char c : s.toCharArray()) {
            if ((c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3400 && c <= 0x4DBF) || c == '々') return true;
        }
        return false;
    }

    /**
     * {text, furigana, morphemes} of token specs "surface|pos|reading|baseform|pronunciation" (reading and
     * baseform default to the surface, pronunciation to the reading). Furigana "start,length,reading|..." covers
     * the kanji part of each token: kana that the surface shares with the reading are trimmed from both ends.
     */
    private static JsonObject analyze(JsonArray specs) {
        StringBuilder text = new StringBuilder(), furigana = new StringBuilder();
        JsonArray morphemes = new JsonArray();
        for (JsonElement spec : specs) {
            String[] f = spec.getAsString().split("\\|");
            String s = f[0], r = f.length > 2 ? f[2] : s;
            int pos = text.length();
            if (!POS.contains(f[1])) throw new IllegalStateException("bad pos in " + spec);
            morphemes.add(obj("pos", f[1], "baseform", f.length > 3 ? f[3] : s, "position", pos, "length", s.length(),
                    "reading", r, "pronunciation", f.length > 4 ? f[4] : r));
            if (hasKanji(s)) {
                int pre = 0, suf = 0;
                while (pre < s.length() && pre < r.length() && s.charAt(pre) == r.charAt(pre)) pre++;
                while (suf < s.length() - pre && suf < r.length() - pre
                        && s.charAt(s.length() - 1 - suf) == r.charAt(r.length() - 1 - suf)) suf++;
                if (furigana.length() > 0) furigana.append('|');
                furigana.append(pos + pre).append(',').append(s.length() - pre - suf).append(',')
                        .append(r, pre, r.length() - suf);
            }
            text.append(s);
        }
        return obj("text", text.toString(), "furigana", furigana.toString(), "morphemes", morphemes);
    }

    /** Paths in the data ("/media/x.mp3") become absolute URLs on this server. */
    private String url(Item it, String field) {
        String u = it.urls.has(field) ? it.urls.get(field).getAsString() : null;
        return u != null && u.startsWith("/") ? getOrigin() + u : u;
    }

    private JsonObject newsJson(Item it, boolean favorite) {
        JsonObject title = analyze(it.title);
        JsonObject o = obj("id", it.id, "newsId", it.id, "date", it.date, "publicAt", it.publicAt,
                "title", title.get("text"), "titleFurigana", title.get("furigana"), "source", it.source);
        for (String f : URL_FIELDS) o.addProperty(f, url(it, f));
        o.addProperty("favorite", favorite);
        return o;
    }

    private JsonObject detailJson(Item it, String lang) {
        JsonArray ps = new JsonArray();
        for (int i = 0; i < it.paragraphs.size(); i++) {
            JsonObject p = it.paragraphs.get(i).getAsJsonObject();
            JsonObject a = analyze(p.getAsJsonArray("tokens"));
            ps.add(obj("paragraph", a.get("text"), "furigara", a.get("furigana"), "dicPositions", "",
                    "sequence", i, "translation", p.get(lang), "language", lang, "morphemes", a.get("morphemes")));
        }
        JsonObject news = newsJson(it, false), o = new JsonObject();
        for (String f : DETAIL_FIELDS) o.add(f, news.has(f) ? news.get(f) : JsonNull.INSTANCE); // imageOSSUrl: null
        o.add("paragraphs", ps);
        o.addProperty("favorite", false);
        return o;
    }

    /** The list form of a notice (lang == null: titles in every language) or its content in one language. */
    private static JsonObject notice(JsonObject n, String lang) {
        JsonObject o = obj("id", n.get("id").getAsLong(), "createAt", millis(n.get("createAt").getAsString()),
                "updateAt", millis(n.get("updateAt").getAsString()));
        if (lang != null) {
            o.add("title", n.getAsJsonArray(lang).get(0));
            o.add("html", n.getAsJsonArray(lang).get(1));
            return o;
        }
        o.add("titles", obj("ja", n.getAsJsonArray("ja").get(0), "en", n.getAsJsonArray("en").get(0),
                "zh", n.getAsJsonArray("zh").get(0)));
        o.add("top", n.get("top"));
        o.add("visible", n.get("visible"));
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream body = ex.getRequestBody()) {
            while (body.read() >= 0) { /* drain */ }
            reply = route(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders().getFirst("Authorization"));
        } catch (IllegalArgumentException e) { // a bad number or %-escape in the request
            reply = error(400);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500);
        }
        byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** A JSON object from key, value pairs; values go through Gson, so null becomes JSON null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static Reply ok(JsonObject result) {
        return new Reply(200, obj("result", result, "status", 200, "timestamp", System.currentTimeMillis()));
    }

    private static Reply error(int code) { return error(code, code); }
    private static Reply error(int httpCode, int errorCode) { return new Reply(httpCode, obj("error", errorCode)); }
    private static Reply success() { return ok(obj("success", true)); }

    private static String decode(String s, boolean path) {
        try { return URLDecoder.decode(path ? s.replace("+", "%2B") : s, "UTF-8"); } // "+" is a space only in queries
        catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    /** Page P of size S holds items [P*S, P*S+S) of all; size defaults to 20 and page to 0. */
    private static JsonObject page(String key, JsonArray all, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("size", "20")), page = Integer.parseInt(q.getOrDefault("page", "0"));
        if (size < 1 || page < 0) throw new IllegalArgumentException("bad size or page");
        JsonArray a = new JsonArray();
        for (long i = (long) page * size; i < Math.min(all.size(), (long) page * size + size); i++) a.add(all.get((int) i));
        return obj(key, a, "size", size, "page", page);
    }

    private Reply route(String method, URI uri, String auth) {
        List<String> seg = new ArrayList<>();
        for (String s : uri.getRawPath().split("/")) if (!s.isEmpty()) seg.add(decode(s, true));
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String kv : uri.getRawQuery().split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(decode(kv.substring(0, eq), false), decode(kv.substring(eq + 1), false));
            }
        }
        if (is(method, seg, "GET dictionary/api/search/word")) return search(q);
        if (seg.size() > 2 && seg.get(0).equals("news-api") && seg.get(1).equals("api")) {
            return newsApi(method, seg.subList(2, seg.size()), q, auth);
        }
        return error(404);
    }

    /** True when the method matches and the segments match the route's, "*" matching any one segment. */
    private static boolean is(String method, List<String> s, String route) {
        String[] r = route.split("[ /]");
        if (!r[0].equals(method) || r.length - 1 != s.size()) return false;
        for (int i = 1; i < r.length; i++) if (!r[i].equals("*") && !r[i].equals(s.get(i - 1))) return false;
        return true;
    }

    private Reply newsApi(String m, List<String> s, Map<String, String> q, String auth) {
        if (is(m, s, "GET news/detail/*/*")) {
            Item it = items.get(s.get(2));
            return it == null ? error(404) : ok(obj("newsDetail", detailJson(it, LANGS.contains(s.get(3)) ? s.get(3) : "en")));
        }
        if (is(m, s, "GET news/*")) {
            List<Item> list = sources.get(s.get(1));
            if (list == null) return error(404);
            JsonArray all = new JsonArray();
            for (Item it : list) all.add(newsJson(it, false));
            return ok(page("news", all, q));
        }
        if (is(m, s, "POST report/word")) {
            String surface = q.get("surface");
            if (surface == null || surface.isEmpty()) return error(400);
            synchronized (this) { reportedWords.add(surface); }
            return success();
        }
        if (is(m, s, "POST report/explanation")) {
            long id = Long.parseLong(q.getOrDefault("explanationId", "")); // missing or not a number: 400
            if (!explanationIds.contains(id)) return error(404);
            return success();
        }
        if (is(m, s, "GET news/favorite_state/*")) return favorite("state", s.get(2), auth, q);
        if (is(m, s, "GET favorite/list")) return favorite("list", null, auth, q);
        if (is(m, s, "POST favorite/add")) return favorite("add", q.get("newsId"), auth, q);
        if (is(m, s, "DELETE favorite/remove")) return favorite("remove", q.get("newsId"), auth, q);
        if (is(m, s, "GET notice/list")) return ok(page("notices", noticeList, q));
        if (is(m, s, "GET notice/*/content/*")) {
            String lang = Arrays.asList("ja", "en", "zh").contains(s.get(3)) ? s.get(3) : "en";
            for (JsonElement e : notices) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("id").getAsString().equals(s.get(1))) return ok(obj("noticeContent", notice(n, lang)));
            }
            return error(404);
        }
        if (is(m, s, "GET health/app")) {
            return ok(obj("app", obj("androidVersion", androidVersion, "androidMinVersion", androidMinVersion)));
        }
        return error(404);
    }

    /** Favorites of one user, the user being the Authorization header's value. */
    private synchronized Reply favorite(String op, String newsId, String user, Map<String, String> q) {
        if (user == null || user.isEmpty()) return error(401);
        if (!op.equals("list") && newsId == null) return error(400);
        List<Favorite> favs = favorites.computeIfAbsent(user, k -> new ArrayList<>());
        Favorite found = null;
        for (Favorite f : favs) if (f.newsId.equals(newsId)) found = f;
        switch (op) {
            case "list":
                JsonArray all = new JsonArray();
                for (Favorite f : favs) {
                    all.add(obj("id", f.id, "createAt", f.createAt, "news", newsJson(items.get(f.newsId), true)));
                }
                return ok(page("favorites", all, q));
            case "state":
                return items.containsKey(newsId) ? ok(obj("favorite", found != null)) : error(404);
            case "add":
                if (!items.containsKey(newsId)) return error(404);
                if (found != null) return error(400, 2001);
                Favorite fav = new Favorite();
                fav.id = "fav-" + (++favoriteCounter);
                fav.newsId = newsId;
                fav.createAt = System.currentTimeMillis();
                favs.add(0, fav);
                return success();
            default: // remove
                if (found == null) return error(400, 2002);
                favs.remove(found);
                return success();
        }
    }

    /** Words with a writing equal to W, else words pronounced R; explanations only in language L. */
    private Reply search(Map<String, String> q) {
        String lang = q.getOrDefault("language", ""), writing = q.getOrDefault("writing", ""),
                reading = q.getOrDefault("pronunciation", "");
        JsonArray byWriting = new JsonArray(), byReading = new JsonArray();
        for (JsonElement e : words) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            boolean writingMatch = false, readingMatch = false;
            for (JsonElement x : w.getAsJsonArray("surfaces")) {
                String text = x.getAsJsonObject().get("text").getAsString();
                if (x.getAsJsonObject().get("type").getAsString().equals("writing")) writingMatch |= text.equals(writing);
                else readingMatch |= text.equals(reading);
            }
            JsonArray inLang = new JsonArray();
            for (JsonElement x : w.getAsJsonArray("explanations")) {
                if (x.getAsJsonObject().get("language").getAsString().equals(lang)) inLang.add(x);
            }
            w.add("explanations", inLang);
            if (writingMatch) byWriting.add(w);
            if (readingMatch) byReading.add(w);
        }
        return ok(obj("pronunciation", reading, "writing", writing, "words", byWriting.size() > 0 ? byWriting : byReading));
    }
}
