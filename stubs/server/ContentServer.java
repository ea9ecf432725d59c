/*
 * Stand-in for the app's content servers, which cannot be reached here: every *.example host
 * the app and its string resources name. HTTPS on 127.0.0.1:443, plain HTTP on 127.0.0.1:80.
 * Answers are computed from the request and the data files in stubs/server/data/.
 *
 *   articles.example   /otherapps/videoFeeds/article_json.php   article feed ([article]); id= one article,
 *                                                                else sliced by page (from 1) / num (default 20)
 *                      /article/<id>                              the article as an HTML page (share link target)
 *   videos.example     /videos_api/cdn/<package>                 home categories of that package
 *   learn.example      /app-console/get-learn-series-api.php     {"home":{"plans":[…]}} of course appname
 *                                                                (last appname=; default: first course), [] if none
 *   forking.appvendor.example /app-console/get-learn-series-apps-list-api.php
 *                                                                courses [{name, package_name, …}];
 *                                                                appname=list: all, else the named one
 *   appvendor.example  /splash.php                               promos {"splashes":[…],"splash":…} of apppage
 *                                                                (default home); pass=1 (first launch) leaves
 *                                                                out promos marked "notOnFirstLaunch"
 *                      /app-console/languages/<package>          {"languages":[{code, name}]} (language_url)
 *                      /privacy.html, /terms.html                 the privacy policy and terms pages
 *                      /feedback.html                             the feedback page (feedback_url)
 *                      /app-console/request-category.php          records category= for appname=, answers
 *                                                                {appname, category, requested: all so far};
 *                                                                400 when category is blank
 *   assets.example     any *.png, *.jpg                          a 16x16 image, its colour taken from the path
 *   recipesite.example /, /article/<id>                          the recipe site: article index and pages
 *   links.example      /?link=<url>                              dynamic-link fallback: redirects to link
 *
 * Run: java stubs/server/ContentServer.java <keystore.p12> <password> <data dir> [address, default 127.0.0.1]
 * Unknown host or path: 404.
 */
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

/**
 * Every request on both servers goes through handle, which picks the answer by host plus path in
 * route; the two fields below are shared by all handler threads for the life of the process.
 */
public class ContentServer {
    /**
     * Set once from args[2] in main before either server starts; load and the HTML routes resolve
     * data file names against it.
     */
    static Path data;
    /**
     * Categories requested so far, keyed by the appname value; request-category reads and changes
     * it only while holding this map's lock, since handler threads run concurrently.
     */
    static final Map<String, List<String>> requestedCategories = new HashMap<>();

    /**
     * Arguments are the PKCS12 keystore path, one password used both to open the store and to
     * unlock its key, the data directory, and an optional bind address.
     */
    public static void main(String[] args) throws Exception {
        // Headless AWT lets image() create and encode BufferedImages without a display.
        System.setProperty("java.awt.headless", "true");
        char[] pass = args[1].toCharArray();
        data = Path.of(args[2]);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean the JSSE defaults; only the server's own key
        // is configured here.
        ssl.init(kmf.getKeyManagers(), null, null);

        // Both servers bind the same address, and the Host header or SNI name chooses the content,
        // so HTTP and HTTPS give the same answers.
        InetAddress lo = InetAddress.getByName(args.length > 3 ? args[3] : "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
        // Each server gets its own cached thread pool, so requests are handled in parallel; this
        // is why the category map is locked in route.
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", ContentServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("content server on " + lo.getHostAddress() + ":443 (https) and :80 (http), data " + data);
    }

    /**
     * Status starts at 500 so the log line in finally is correct even when route or sending
     * throws; the exchange is closed on every path.
     */
    static void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            // Strips any port and lowercases, e.g. "Articles.Example:443" becomes
            // "articles.example"; with no Host header String.valueOf gives "null", which matches
            // no route and ends in 404.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            // over HTTPS the host the connection was opened for (SNI) tells the servers apart, as their addresses
            // would: android-async-http's shared context can write another request's Host header
            if (ex instanceof HttpsExchange && ((HttpsExchange) ex).getSSLSession() instanceof ExtendedSSLSession) {
                // If the client sent several server names, the last one is kept.
                for (SNIServerName name : ((ExtendedSSLSession) ((HttpsExchange) ex).getSSLSession()).getRequestedServerNames()) {
                    host = ((SNIHostName) name).getAsciiName().toLowerCase();
                }
            }
            // getPath is already decoded, while the query is taken raw and decoded pair by pair in
            // query().
            Reply r = route(host, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
            status = r.status;
            if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
            // With HttpServer a length of -1 means no body is sent, while 0 would mean a chunked
            // body, so empty replies such as the 302 redirect pass -1.
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in routing or reading data files becomes a bare 500 with no body, and
            // the stack trace goes to stderr.
            ex.sendResponseHeaders(500, -1);
        } finally {
            // Logs the raw Host header, not the SNI name the route used.
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    /**
     * Location is set only for the links.example redirect; type is null there, so no Content-Type
     * header is sent.
     */
    record Reply(int status, String type, byte[] body, String location) {}

    /**
     * JSON bodies are written by the inner Json writer and always use status 200.
     */
    static Reply json(Object v) { return new Reply(200, "application/json; charset=utf-8", bytes(Json.write(v)), null); }
    static Reply html(String s) { return new Reply(200, "text/html; charset=utf-8", bytes(s), null); }
    static Reply notFound() { return new Reply(404, "text/plain", bytes("not found\n"), null); }
    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    @SuppressWarnings("unchecked")
    static Reply route(String host, String path, Map<String, List<String>> q) throws IOException {
        // Exact host-plus-path matches come first, e.g. "links.example" + "/" gives
        // "links.example/"; paths with variable segments are checked after the switch.
        switch (host + path) {
            case "articles.example/otherapps/videoFeeds/article_json.php": {
                List<Object> all = (List<Object>) load("articles.json");
                // Ids are compared as strings, so a numeric id parsed as Long 42 matches ?id=42;
                // no match gives an empty list, not a 404.
                if (q.containsKey("id")) return json(all.stream().filter(a -> idOf(a).equals(last(q, "id", ""))).toList());
                // Values below 1 are raised to 1 and unparseable ones fall back to the defaults,
                // e.g. page=0 becomes 1 and num=abc becomes 20.
                int page = Math.max(1, num(last(q, "page", "1"), 1)), n = Math.max(1, num(last(q, "num", "20"), 20));
                // Example: page=3 and num=20 give from 40 and the slice 40 to 59, cut to the list
                // size; a page past the end gives from equal to the size and an empty list.
                int from = Math.min(all.size(), (page - 1) * n);
                return json(all.subList(from, Math.min(all.size(), from + n)));
            }
            case "learn.example/app-console/get-learn-series-api.php": {
                Map<String, Object> byCourse = (Map<String, Object>) load("plans.json");
                // Without appname the first course in the file's order is used, since the parser
                // keeps keys in insertion order.
                Object plans = byCourse.get(last(q, "appname", byCourse.keySet().iterator().next()));
                // An unknown course answers an empty JSON array with status 200 rather than 404.
                return plans == null ? json(List.of()) : json(Map.of("home", Map.of("plans", plans)));
            }
            case "forking.appvendor.example/app-console/get-learn-series-apps-list-api.php": {
                // Every appname value counts, so appname=a&appname=b returns both courses, and
                // "list" among them returns all.
                List<String> names = q.getOrDefault("appname", List.of("list"));
                return json(((List<Object>) load("courses.json")).stream()
                        .filter(c -> names.contains("list") || names.contains(field(c, "package_name"))).toList());
            }
            case "appvendor.example/splash.php": {
                String page = last(q, "apppage", "home");
                boolean first = last(q, "pass", "").equals("1");
                // A promo is kept only if its apppages list names the page, and on pass=1 it is
                // dropped if notOnFirstLaunch is true; the copies below remove both filter keys so
                // clients see only promo fields.
                List<Object> promos = ((List<Object>) load("splash.json")).stream()
                        .filter(p -> ((List<Object>) ((Map<String, Object>) p).get("apppages")).contains(page))
                        .filter(p -> !(first && Boolean.TRUE.equals(((Map<String, Object>) p).get("notOnFirstLaunch"))))
                        .map(p -> { Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) p);
                            m.remove("apppages"); m.remove("notOnFirstLaunch"); return (Object) m; }).toList();
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("splashes", promos);
                // splash holds the first promo, and the key is absent when no promo matched.
                if (!promos.isEmpty()) out.put("splash", promos.get(0));
                return json(out);
            }
            case "appvendor.example/privacy.html": return html(Files.readString(data.resolve("privacy.html")));
            case "appvendor.example/terms.html": return html(Files.readString(data.resolve("terms.html")));
            case "appvendor.example/feedback.html": return html(Files.readString(data.resolve("feedback.html")));
            case "appvendor.example/app-console/request-category.php": {
                // The category is trimmed, so whitespace alone counts as blank; a missing appname
                // is allowed and groups requests under the empty key.
                String category = last(q, "category", "").trim(), app = last(q, "appname", "");
                if (category.isEmpty()) return new Reply(400, "application/json; charset=utf-8", bytes(Json.write(Map.of("error", "category is empty"))), null);
                synchronized (requestedCategories) {
                    // The copy is taken inside the lock so the reply lists exactly the requests up
                    // to this one: "soup" then "salad" for one app answer ["soup"] and then
                    // ["soup","salad"].
                    List<String> asked = requestedCategories.computeIfAbsent(app, k -> new ArrayList<>());
                    asked.add(category);
                    return json(Map.of("appname", app, "category", category, "requested", List.copyOf(asked)));
                }
            }
            case "recipesite.example/": {
                StringBuilder sb = new StringBuilder("<!DOCTYPE html><title>Keto recipes</title><h1>Keto recipes</h1><ul>");
                for (Object a : (List<Object>) load("articles.json"))
                    sb.append("<li><a href=\"/article/").append(idOf(a)).append("\">").append(esc(field(a, "Title"))).append("</a></li>");
                return html(sb.append("</ul>").toString());
            }
            case "links.example/":
                // The target is the last link value, already URL-decoded by query(); without a
                // link parameter the answer is 404.
                return q.containsKey("link") ? new Reply(302, null, new byte[0], last(q, "link", "")) : notFound();
        }
        // "/videos_api/cdn/pkg" splits to ["", "videos_api", "cdn", "pkg"], length 4, so seg[3] is
        // the package; one more segment makes length 5 and falls through to 404.
        String[] seg = path.split("/");
        if (host.equals("videos.example") && path.startsWith("/videos_api/cdn/") && seg.length == 4)
            return byPackage("categories.json", seg[3], v -> v);
        if (host.equals("appvendor.example") && path.startsWith("/app-console/languages/") && seg.length == 4)
            return byPackage("languages.json", seg[3], v -> Map.of("languages", v));
        // "/article/7" splits to ["", "article", "7"], so seg[2] is the id; deeper paths such as
        // /article/7/x still use seg[2].
        if ((host.equals("articles.example") || host.equals("recipesite.example")) && path.startsWith("/article/") && seg.length >= 3) {
            for (Object a : (List<Object>) load("articles.json"))
                if (idOf(a).equals(seg[2])) return html(articlePage((Map<String, Object>) a));
            return notFound();
        }
        // The pattern must match the whole path, so any non-empty name ending in .png, .jpg or
        // .jpeg gets a generated image.
        if (host.equals("assets.example") && path.matches("/.+\\.(png|jpe?g)")) return image(path);
        return notFound();
    }

    /**
     * wrap shapes the value found under the package key, e.g. into {"languages": ...}; a package
     * missing from the file answers 404.
     */
    static Reply byPackage(String file, String pkg, java.util.function.Function<Object, Object> wrap) throws IOException {
        Object v = ((Map<?, ?>) load(file)).get(pkg);
        return v == null ? notFound() : json(wrap.apply(v));
    }

    @SuppressWarnings("unchecked")
    static String articlePage(Map<String, Object> a) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><meta charset=\"utf-8\"><title>").append(esc(field(a, "Title")))
                .append("</title><h1>").append(esc(field(a, "Title"))).append("</h1><p><i>").append(esc(field(a, "Author"))).append("</i></p>");
        // Each article's "decsription" entry must be a list; each element becomes one escaped
        // paragraph.
        for (Object p : (List<Object>) a.get("decsription")) sb.append("<p>").append(esc(String.valueOf(p))).append("</p>");
        return sb.toString();
    }

    static Reply image(String path) throws IOException {
        // Only .png, .jpg and .jpeg paths reach here, so anything not ending in .png is one of the
        // two JPEG forms.
        boolean jpg = !path.endsWith(".png");
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 16 bits of the path's hash, so one path always gets the same
        // colour; e.g. a masked value of 32768 gives hue 0.5.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, jpg ? "jpg" : "png", out);
        return new Reply(200, jpg ? "image/jpeg" : "image/png", out.toByteArray(), null);
    }

    /**
     * Files are read and parsed on every request, so edits to the data directory take effect
     * without a restart.
     */
    static Object load(String name) throws IOException { return Json.parse(Files.readString(data.resolve(name))); }
    /**
     * A missing key yields the string "null", not null.
     */
    static String field(Object o, String k) { return String.valueOf(((Map<?, ?>) o).get(k)); }
    static String idOf(Object a) { return field(a, "id"); }
    static String last(Map<String, List<String>> q, String k, String dflt) {
        List<String> v = q.get(k);
        // For a repeated key the last value wins, e.g. ?page=1&page=3 gives "3"; a key with no '='
        // gives "".
        return v == null ? dflt : v.get(v.size() - 1);
    }
    static int num(String s, int dflt) {
        // Surrounding whitespace is ignored; anything else that is not an int, including overflow,
        // gives the default.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }
    /**
     * The ampersand is replaced first so the entities added after it are not escaped again.
     */
    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        // Splitting on '?' as well as '&' means a stray '?' inside the query starts a new pair;
        // empty pieces from "&&" are skipped.
        if (raw != null) for (String part : raw.split("[&?]")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            // URLDecoder also turns '+' into a space, as in form encoding.
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays (List), strings, numbers (Long/Double), booleans, null. */
    static final class Json {
        /**
         * s is the whole input and i the cursor that every parsing method advances.
         */
        final String s;
        int i;
        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            // Only whitespace may follow the top-level value; anything else is an error reporting
            // its offset.
            if (j.skip() < s.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        /**
         * Returns the index of the next non-whitespace character, or the length at the end of
         * input.
         */
        int skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return i; }
        boolean eat(char c) { if (skip() < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        void need(char c) { if (!eat(c)) throw new IllegalArgumentException("expected " + c + " at " + i); }

        Object value() {
            skip();
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                // Keys must be quoted strings; with a duplicate key the later value replaces the
                // earlier one.
                do { skip(); String k = string(); need(':'); m.put(k, value()); } while (eat(','));
                need('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                need(']');
                return l;
            }
            // Reaching the end of input here throws StringIndexOutOfBoundsException.
            if (s.charAt(i) == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int b = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(b, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + b);
            // Plain integers become Long and the rest Double, e.g. "7" gives 7L and "1e3" gives
            // 1000.0.
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        String string() {
            need('"');
            StringBuilder sb = new StringBuilder();
            // An unterminated string runs past the end and throws StringIndexOutOfBoundsException.
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    // Four hex digits make one char; a character outside the BMP arrives as two
                    // escapes and comes out as its surrogate pair.
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    // Escaped quote, backslash and slash, or any other character, stand for
                    // themselves.
                    default -> sb.append(e);
                }
            }
            return sb.toString();
        }

        static String write(Object v) { StringBuilder sb = new StringBuilder(); write(v, sb); return sb.toString(); }

        static void write(Object v, StringBuilder sb) {
            if (v instanceof Map<?, ?> m) {
                sb.append('{');
                String sep = "";
                // Keys are written through String.valueOf, so non-string keys become quoted
                // strings.
                for (Map.Entry<?, ?> e : m.entrySet()) { sb.append(sep); writeString(String.valueOf(e.getKey()), sb); sb.append(':'); write(e.getValue(), sb); sep = ","; }
                sb.append('}');
            } else if (v instanceof List<?> l) {
                sb.append('[');
                for (int k = 0; k < l.size(); k++) { if (k > 0) sb.append(','); write(l.get(k), sb); }
                sb.append(']');
            } else if (v instanceof String str) writeString(str, sb);
            else sb.append(v); // numbers, booleans, null
        }

        static void writeString(String str, StringBuilder sb) {
            sb.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
