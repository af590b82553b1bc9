/*
 * Stand-in for the app's REST API, the service that R.string.cfg_player_api points at, for running
 * and testing the app on this machine: the real service cannot be had here. It answers every
 * endpoint of the app's Retrofit interfaces (com.garmefen.play.api) from the catalogue in
 * data.json, keeps what the app sends (favourites, profiles, statistics, reports, chat comments,
 * push settings) in memory while it runs and prints it, and serves the audio and images that its
 * URLs point at (see Media) and the ad tags of its ad config, VAST answers with no ad (no fill).
 * Only the JDK is needed.
 *
 *   java -cp <classes> stubs.api.ApiServer [port [data.json]]     (port 18080 by default)
 *
 * Tests start it in-process with ApiServer.start(0) and read baseUrl(). GET /_stub/statistics and
 * GET /_stub/state show what was received. The system property stub.base replaces the address
 * written into URLs (by default http://127.0.0.1:<port>). Under numbereight/ it also answers the
 * context SDK's server (its base URL is the system property necore.baseUrl), and it keeps the
 * audience ids that stream requests carry in their X-N8-Current-Ids header.
 */
package stubs.api;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import static stubs.api.Catalog.maps;
import static stubs.api.Catalog.obj;
import static stubs.api.Catalog.str;
import static stubs.api.Catalog.strings;

@SuppressWarnings("unchecked")
public final class ApiServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Catalog cat;
    private final List<Route> routes = new ArrayList<>();

    // What the app sent, kept while the server runs; guarded by this.
    private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final Map<String, Set<String>> favoriteStations = new LinkedHashMap<>();
    private final Map<String, Set<String>> favoriteChannels = new LinkedHashMap<>();
    private final Map<String, Set<String>> topicSubscriptions = new LinkedHashMap<>();
    private final Map<String, Object> gdprConsents = new LinkedHashMap<>();
    private final Map<String, Object> notificationStatus = new LinkedHashMap<>();
    private final Map<String, Object> pushTokens = new LinkedHashMap<>();
    private final List<Object> events = new ArrayList<>();
    private final List<Object> ratings = new ArrayList<>();
    private final List<Object> reports = new ArrayList<>();
    private final List<Object> submissions = new ArrayList<>();
    private final List<Object> insights = new ArrayList<>();
    private final List<Object> audienceIds = new ArrayList<>();
    private final List<Object> vastRequests = new ArrayList<>();
    private final Map<String, String> streamTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> accessTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> refreshTokens = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>();
    private long lastCommentId;
    /**
     * Live streams with ICY metadata are sent from a plain socket: HttpServer writes header names capitalised
     * ("Icy-metaint"), and a player on a JVM's HttpURLConnection looks "icy-metaint" up as ICY servers write it.
     */
    private final java.net.ServerSocket icySocket = new java.net.ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<String, Map<String, Object>> icyTickets = new HashMap<>();

    private ApiServer(int port, Path data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = System.getProperty("stub.base", "http://127.0.0.1:" + http.getAddress().getPort());
        try {
            cat = new Catalog(data, base);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        for (Map<String, Object> t : maps(cat.section("chat").get("topics"))) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : maps(t.get("comments"))) {
                list.add(obj("id", ++lastCommentId, "comment", c.get("comment"), "user", chatUser(str(c, "user")),
                        "date", c.get("date"), "isFlaggedForReview", false));
            }
            comments.put(str(t, "id"), list);
        }
        routes();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        pool.execute(() -> {
            while (!icySocket.isClosed()) {
                try {
                    java.net.Socket sock = icySocket.accept();
                    pool.execute(() -> icyLive(sock));
                } catch (IOException closed) {
                    // the server is stopping
                }
            }
        });
    }

    /**
     * Starts on the port (0 for a free one) with the data file the system property stub.data names,
     * else stubs/api-server/data.json, else data.json in the working directory.
     */
    public static ApiServer start(int port) throws IOException {
        Path data = Path.of(System.getProperty("stub.data", "stubs/api-server/data.json"));
        return start(port, Files.exists(data) ? data : Path.of("data.json"));
    }

    public static ApiServer start(int port, Path data) throws IOException {
        return new ApiServer(port, data);
    }

    public int port() { return http.getAddress().getPort(); }

    /** The API's base URL as the app's cfg_player_api wants it, ending in "/". */
    public String baseUrl() { return cat.base + "/"; }

    /** Sets a value of the application settings that GET applications/{name} answers, as its data file would. */
    public synchronized void setApplicationValue(String name, Object value) {
        cat.section("application").put(name, value);
    }

    public void stop() {
        http.stop(0);
        try {
            icySocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ApiServer s = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("API stand-in listening at " + s.baseUrl());
    }

    // ---- routing ----

    private interface Handler { Object handle(Req r) throws Exception; }

    private interface Raw { void serve(Req r, HttpExchange ex) throws Exception; }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        final Raw raw;

        Route(String method, String pattern, Handler handler, Raw raw) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
            this.raw = raw;
        }

        boolean matches(List<String> segs, Map<String, String> vars) {
            if (segs.size() != parts.length) return false;
            for (int k = 0; k < parts.length; k++) {
                if (parts[k].startsWith("{")) vars.put(parts[k].substring(1, parts[k].length() - 1), segs.get(k));
                else if (!parts[k].equals(segs.get(k))) return false;
            }
            return true;
        }
    }

    /** An answer other than 200: its status and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> vars = new HashMap<>();
        final Headers headers;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), query);
        }

        String var(String name) { return vars.get(name); }

        String text() { return new String(body, StandardCharsets.UTF_8); }

        Object json() {
            try {
                return Json.parse(text());
            } catch (RuntimeException e) {
                throw new Fail(400, "body is not JSON: " + e.getMessage());
            }
        }

        Map<String, Object> jsonObject() {
            Object o = json();
            if (!(o instanceof Map)) throw new Fail(400, "a JSON object is expected");
            return (Map<String, Object>) o;
        }

        /** The user the Accept-User header names; required. */
        String user() {
            String u = headers.getFirst("Accept-User");
            if (u == null || u.isEmpty()) throw new Fail(400, "Accept-User header required");
            return u;
        }

        int limit(int dflt) {
            String l = query.get("limit");
            return l == null || l.isEmpty() ? dflt : Integer.parseInt(l);
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void get(String p, Handler h) { routes.add(new Route("GET", p, h, null)); }

    private void post(String p, Handler h) { routes.add(new Route("POST", p, h, null)); }

    private void put(String p, Handler h) { routes.add(new Route("PUT", p, h, null)); }

    private void delete(String p, Handler h) { routes.add(new Route("DELETE", p, h, null)); }

    private void media(String p, Raw r) { routes.add(new Route("GET", p, null, r)); }

    private void handle(HttpExchange ex) {
        int status = 500;
        try {
            Req r = new Req(ex);
            List<String> segs = new ArrayList<>();
            for (String s : r.path.split("/")) {
                if (!s.isEmpty()) segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            boolean head = r.method.equals("HEAD");
            Route route = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                r.vars.clear();
                if (rt.matches(segs, r.vars)) {
                    pathKnown = true;
                    if (rt.method.equals(r.method) || head && rt.method.equals("GET")) { route = rt; break; }
                }
            }
            if (route == null) throw new Fail(pathKnown ? 405 : 404, "no " + r.method + " " + r.path);
            if (route.raw != null) {
                route.raw.serve(r, ex);
                return;
            }
            Object result;
            synchronized (this) {
                result = route.handler.handle(r);
            }
            status = result == null ? 204 : 200;
            send(ex, status, result, head);
        } catch (Fail f) {
            status = f.status;
            send(ex, f.status, obj("error", f.getMessage()), false);
        } catch (NumberFormatException e) {
            status = 400;
            send(ex, 400, obj("error", "not a number: " + e.getMessage()), false);
        } catch (Exception e) {
            if (!(e instanceof IOException)) e.printStackTrace();
            send(ex, 500, obj("error", String.valueOf(e)), false);
        } finally {
            if (!ex.getRequestURI().getPath().matches("/(live|episodes|images|vast)/.*")) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            }
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object body, boolean head) {
        try {
            byte[] bytes = status == 204 ? new byte[0] : Json.write(body).getBytes(StandardCharsets.UTF_8);
            if (bytes.length > 0) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
            if (!head) ex.getResponseBody().write(bytes);
        } catch (IOException ignored) {
            // the client went away, or the headers were already sent
        }
    }

    private static void print(String what, Object o) {
        System.out.println("[received] " + what + ": " + Json.write(o));
    }

    // ---- the endpoints ----

    private void routes() {
        get("swagger", r -> routes.stream().map(rt -> rt.method + " /" + String.join("/", rt.parts))
                .collect(Collectors.toList()));

        // ApplicationsApi
        get("applications/freeresources", r -> obj("stations", cat.stations.stream().filter(st -> !cat.premium(st))
                .sorted(cat.rank).map(st -> cat.station(st, false)).collect(Collectors.toList())));
        post("applications/playerresources", r -> cat.playerResources(strings(r.json())));
        get("applications/countries", r -> cat.list("countries"));
        post("applications/reportContent", r -> keep(reports, "content report", obj("from", r.headers.getFirst("Accept-User"),
                "report", r.jsonObject())));
        get("applications/{name}", this::application);
        get("applications/{name}/pager/{pager}", r -> {
            Object links = cat.section("pagers").get(r.var("pager"));
            if (links == null) throw new Fail(404, "no pager " + r.var("pager"));
            return obj("links", links);
        });
        put("applications/{name}/gdpr-consent/{consent}", r -> {
            gdprConsents.put(r.user(), Boolean.parseBoolean(r.var("consent")));
            print("gdpr consent of " + r.user(), r.var("consent"));
            return null;
        });
        Handler consentString = r -> { // the app sends an empty string too, as an empty last segment
            gdprConsents.put(r.user() + ":string", Objects.toString(r.var("consent"), ""));
            print("gdpr consent string of " + r.user(), Objects.toString(r.var("consent"), ""));
            return null;
        };
        put("applications/{name}/gdpr-consent-string/{consent}", consentString);
        put("applications/{name}/gdpr-consent-string", consentString);
        get("applications/{name}/strings/{locale}", r -> {
            Object strings = cat.section("strings").get(r.var("locale"));
            if (strings == null) throw new Fail(404, "no strings for " + r.var("locale"));
            return strings;
        });

        // ChatApi
        get("chat/topic/{id}", r -> {
            Map<String, Object> t = topic(r.var("id"));
            return obj("id", t.get("id"), "name", t.get("name"), "stationId", t.get("stationId"),
                    "commentCount", comments.get(r.var("id")).size());
        });
        get("chat/topic/{id}/comments", r -> {
            topic(r.var("id"));
            List<Map<String, Object>> all = comments.get(r.var("id"));
            return all.subList(Math.max(0, all.size() - r.limit(all.size())), all.size());
        });
        post("chat/topic/{id}/comments", r -> {
            Map<String, Object> user = signedInUser(r);
            topic(r.var("id"));
            String text = str(r.jsonObject(), "comment");
            if (text == null || text.isBlank()) throw new Fail(400, "comment is empty");
            Map<String, Object> c = obj("id", ++lastCommentId, "comment", text, "user", user,
                    "date", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(), "isFlaggedForReview", false);
            comments.get(r.var("id")).add(c);
            print("chat comment in " + r.var("id"), c);
            return c;
        });
        put("chat/report/comment/{id}", r -> {
            long id = Long.parseLong(r.var("id"));
            Map<String, Object> c = comments.values().stream().flatMap(List::stream)
                    .filter(x -> Catalog.num(x.get("id")) == id).findFirst()
                    .orElseThrow(() -> new Fail(404, "no comment " + id));
            c.put("isFlaggedForReview", true);
            return keep(reports, "chat comment report", obj("commentId", id, "reason", r.query.get("reason")));
        });
        put("chat/report/user/{id}/topic/{topicId}", r -> {
            topic(r.var("topicId"));
            return keep(reports, "chat user report", obj("user", r.var("id"), "topic", r.var("topicId"),
                    "by", accessTokens.get(r.query.get("token"))));
        });

        // SearchApi
        post("search/stations", r -> cat.searchStations(r.jsonObject()));
        post("search/podcasts", r -> cat.searchPodcasts(r.jsonObject()));
        get("search", r -> cat.searchContent(r.query.get("query")));
        get("search/stations/languages", r -> cat.distinct(cat.stations, "language"));
        get("search/stations/countries", r -> cat.distinct(cat.stations, "country"));
        get("search/stations/genres", r -> cat.list("genres"));
        get("search/podcasts/categories", r -> cat.list("podcastCategories"));
        get("search/podcasts/countries", r -> cat.distinct(cat.podcastStations(), "country"));
        get("search/podcasts/languages", r -> cat.distinct(cat.podcastStations(), "language"));
        get("search/stations/related/{key}", r -> cat.relatedStations(r.var("key"), r.limit(10)));
        get("search/podcasts/related/{key}", r -> cat.relatedPodcasts(r.var("key"), r.limit(10)));

        // StationsApi, ChannelsApi
        get("stations", r -> cat.stationsOfTag(r.query.get("tag")));
        get("stations/{id}", r -> cat.station(station(r.var("id")), true));
        post("stations", r -> {
            Map<String, Object> s = r.jsonObject();
            if (str(s, "stationName") == null || str(s, "streamUrl") == null) {
                throw new Fail(400, "stationName and streamUrl are required");
            }
            Object logo = s.remove("stationLogo");
            s.put("logoBytes", logo == null ? 0 : java.util.Base64.getDecoder().decode(logo.toString()).length);
            return keep(submissions, "station proposal", s);
        });
        get("channels/{id}", r -> cat.channel(channel(r.var("id")), true, true));

        // FavoritesApi
        get("favorites/stations", r -> set(favoriteStations, r.user()).stream()
                .map(id -> cat.station(cat.stationById.get(id), false)).collect(Collectors.toList()));
        put("favorites/stations/{id}", r -> {
            set(favoriteStations, r.user()).add(str(station(r.var("id")), "id"));
            return null;
        });
        delete("favorites/stations/{id}", r -> {
            set(favoriteStations, r.user()).remove(r.var("id"));
            return null;
        });
        get("favorites/channels", r -> withStations(set(favoriteChannels, r.user()).stream()
                .map(cat.channelById::get).collect(Collectors.toList())));
        put("favorites/channels/{id}", r -> {
            Map<String, Object> ch = channel(r.var("id"));
            set(favoriteChannels, r.user()).add(str(ch, "id"));
            return cat.channel(ch, false, false);
        });
        delete("favorites/channels/{id}", r -> {
            set(favoriteChannels, r.user()).remove(r.var("id"));
            return null;
        });

        // RecommendedApi, CarouselsApi
        get("recommended/stations", r -> cat.recommendedStations(r.query.get("contentType"), r.query.get("country"),
                r.limit(20)).stream().map(st -> cat.station(st, false)).collect(Collectors.toList()));
        get("recommended/channels", r -> {
            String iso = r.query.get("country");
            return withStations(cat.channels.stream()
                    .filter(ch -> Catalog.hasContentType(ch.get("contentType"), r.query.get("contentType")))
                    .sorted(Comparator.comparing(ch -> Objects.equals(iso, str(cat.stationById.get(str(ch, "stationId")), "country")) ? 0 : 1))
                    .limit(r.limit(20)).collect(Collectors.toList()));
        });
        get("carousels", r -> {
            if (r.query.get("context") == null) throw new Fail(400, "context is required");
            return cat.carousels(r.query.get("context"), r.query.get("contextResourceId"), r.query.get("country"));
        });

        // AuthApi, and the sign-in that gives the chat its tokens
        post("auth/anonymous", r -> {
            String id = "user-" + UUID.randomUUID().toString().substring(0, 8);
            Map<String, Object> p = obj("id", id, "country", countryOf(r), "advertisingIdentifier", r.query.get("advertisingId"));
            profiles.put(id, p);
            print("anonymous registration", p);
            return p;
        });
        put("auth/profile", r -> {
            Map<String, Object> body = r.jsonObject();
            String id = str(body, "id") != null ? str(body, "id") : r.user();
            Map<String, Object> p = profiles.computeIfAbsent(id, k -> obj("id", k, "country", countryOf(r)));
            body.forEach((k, v) -> { if (!k.equals("id") && !k.equals("country")) p.put(k, v); });
            print("profile", p);
            return p;
        });
        post("auth/ctl", r -> {
            Map<String, Object> body = r.jsonObject();
            Map<String, Object> st = station(str(body, "stationId"));
            return obj("stationId", st.get("id"), "number", st.getOrDefault("phone", body.get("number")));
        });
        post("auth/payfone", r -> {
            profiles.computeIfAbsent(r.user(), k -> obj("id", k, "country", countryOf(r))).put("carrierVerified", true);
            return null;
        });
        get("auth/streams/{id}/token", r -> {
            if (!cat.streamById.containsKey(r.var("id"))) throw new Fail(404, "no stream " + r.var("id"));
            String token = UUID.randomUUID().toString();
            streamTokens.put(token, r.var("id"));
            return obj("type", "QUERY", "name", "token", "value", token);
        });
        post("auth/token", this::signIn);

        // NotificationsApi, TopicsApi
        put("notifications/status/{enabled}", r -> {
            notificationStatus.put(r.user(), Boolean.parseBoolean(r.var("enabled")));
            print("notification status of " + r.user(), r.var("enabled"));
            return null;
        });
        post("notifications/tokens", r -> {
            String token = r.text().trim();
            if (token.isEmpty()) throw new Fail(400, "token is empty");
            pushTokens.put(r.user(), token);
            print("push token of " + r.user(), token);
            return null;
        });
        put("topics/{id}/subscription", r -> {
            set(topicSubscriptions, r.user()).add(r.var("id"));
            return null;
        });
        delete("topics/{id}/subscription", r -> {
            set(topicSubscriptions, r.user()).remove(r.var("id"));
            return null;
        });

        // ShareApi, and making a code the way the server does for every resource
        get("shares/{code}", r -> {
            String[] target = cat.shares.get(r.var("code"));
            if (target == null) throw new Fail(404, "no share code " + r.var("code"));
            return obj(target[0] + "Id", target[1]);
        });
        post("shares", r -> {
            Map<String, Object> body = r.jsonObject();
            for (String kind : Arrays.asList("stream", "channel", "station")) {
                String id = str(body, kind + "Id");
                if (id == null || id.isEmpty()) continue;
                boolean known = kind.equals("stream") ? cat.streamById.containsKey(id)
                        : kind.equals("channel") ? cat.channelById.containsKey(id) : cat.stationById.containsKey(id);
                if (!known) throw new Fail(404, "no " + kind + " " + id);
                return obj("code", cat.share(kind, id), "url", cat.shareLink(kind, id));
            }
            throw new Fail(400, "streamId, channelId or stationId is required");
        });

        // StatisticsApi, AdsApi, TagsApi, CountriesApi
        post("statistics", r -> {
            List<Map<String, Object>> batch = maps(r.jsonObject().get("events"));
            for (Map<String, Object> e : batch) {
                if (e.get("type") == null) throw new Fail(400, "an event has no type");
            }
            batch.forEach(e -> e.put("user", r.headers.getFirst("Accept-User")));
            events.addAll(batch);
            System.out.println("[received] statistics: " + batch.size() + " events, " + events.size() + " in all");
            return null;
        });
        post("statistics/content-ratings", r -> keep(ratings, "content rating", r.jsonObject()));
        get("ads/configs", r -> obj("appAds", cat.list("ads")));
        get("tags", r -> cat.tags());
        get("countries", r -> cat.list("countries"));

        // The context SDK's server: the insights logs, and a check of the connection (Check-Only)
        post("numbereight/logs/insights", r -> {
            keep(insights, "context SDK insights", obj("checkOnly", "1".equals(r.headers.getFirst("Check-Only")),
                    "body", r.jsonObject()));
            return obj();
        });

        // what was received, for tests and for a look by hand
        get("_stub/statistics", r -> obj("count", events.size(), "events", events, "contentRatings", ratings));
        get("_stub/state", r -> obj("profiles", profiles, "favoriteStations", favoriteStations,
                "favoriteChannels", favoriteChannels, "topicSubscriptions", topicSubscriptions,
                "gdprConsents", gdprConsents, "notificationStatus", notificationStatus, "pushTokens", pushTokens,
                "reports", reports, "stationProposals", submissions, "comments", comments,
                "insights", insights, "streamAudienceIds", audienceIds, "vastRequests", vastRequests));

        // the media behind the URLs
        media("live/{mount}", this::live);
        media("live/{mount}/{file}", this::hls);
        media("episodes/{file}", this::episode);
        media("vast/{slot}", (r, ex) -> { // an ad tag: a VAST answer with no ad, as an ad server with no fill gives
            synchronized (this) {
                keep(vastRequests, "VAST request", obj("path", r.path));
            }
            byte[] vast = "<VAST version=\"3.0\"/>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml");
            ex.sendResponseHeaders(200, r.method.equals("HEAD") ? -1 : vast.length);
            if (!r.method.equals("HEAD")) ex.getResponseBody().write(vast);
        });
        media("images/{file}", (r, ex) -> {
            String[] size = r.query.getOrDefault("resize", "400x400").split("x");
            int w = Math.min(2000, Integer.parseInt(size[0])), h = Math.min(2000, Integer.parseInt(size[size.length - 1]));
            byte[] png = Media.png(r.var("file").replaceFirst("\\.png$", ""), w, h);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
            ex.sendResponseHeaders(200, r.method.equals("HEAD") ? -1 : png.length);
            if (!r.method.equals("HEAD")) ex.getResponseBody().write(png);
        });
    }

    private Object keep(List<Object> into, String what, Map<String, Object> item) {
        item.put("receivedAt", Instant.now().toString());
        into.add(item);
        print(what, item);
        return null;
    }

    private static Set<String> set(Map<String, Set<String>> of, String user) {
        return of.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    private Map<String, Object> station(String id) {
        Map<String, Object> st = id == null ? null : cat.stationById.get(id);
        if (st == null) throw new Fail(404, "no station " + id);
        return st;
    }

    private Map<String, Object> channel(String id) {
        Map<String, Object> ch = cat.channelById.get(id);
        if (ch == null) throw new Fail(404, "no channel " + id);
        return ch;
    }

    /** Channels and, beside them, the stations they belong to. */
    private Map<String, Object> withStations(List<Map<String, Object>> chs) {
        List<Object> sts = chs.stream().map(ch -> str(ch, "stationId")).distinct()
                .map(id -> cat.station(cat.stationById.get(id), false)).collect(Collectors.toList());
        return obj("channels", chs.stream().map(ch -> cat.channel(ch, false, false)).collect(Collectors.toList()),
                "stations", sts);
    }

    /** The user's country: the registered one, else the region of Accept-Language, else the default. */
    private String countryOf(Req r) {
        Map<String, Object> p = profiles.get(r.headers.getFirst("Accept-User"));
        if (p != null && p.get("country") != null) return str(p, "country");
        String lang = r.headers.getFirst("Accept-Language");
        if (lang != null && lang.length() >= 5 && cat.countryIso(lang.substring(3, 5)) != null) {
            return cat.countryIso(lang.substring(3, 5));
        }
        return str(cat.section("application"), "defaultCountry");
    }

    /** The application settings, with the flags that depend on the user and the carrier worked out. */
    private Object application(Req r) {
        Map<String, Object> app = new LinkedHashMap<>(cat.section("application"));
        List<String> gdpr = strings(app.remove("gdprCountries"));
        List<String> payfoneCarriers = strings(app.remove("payfoneCarriers"));
        app.remove("defaultCountry");
        Map<String, Object> strings = cat.section("strings");
        app.put("localizations", cat.list("languages").stream().filter(l -> strings.containsKey(str(l, "id")))
                .collect(Collectors.toList()));
        app.put("gdprCountry", gdpr.contains(countryOf(r)));
        app.put("gdprUserConsent", gdprConsents.get(r.headers.getFirst("Accept-User")));
        app.put("payfoneAuthRequired", payfoneCarriers.contains(r.query.get("carrier")));
        return app;
    }

    private Map<String, Object> topic(String id) {
        return maps(cat.section("chat").get("topics")).stream().filter(t -> id.equals(t.get("id"))).findFirst()
                .orElseThrow(() -> new Fail(404, "no chat topic " + id));
    }

    private Map<String, Object> chatUser(String code) {
        return maps(cat.section("chat").get("users")).stream().filter(u -> code.equals(u.get("code")))
                .map(u -> obj("code", u.get("code"), "name", u.get("name"))).findFirst()
                .orElse(obj("code", code, "name", code));
    }

    /** The chat user of the request's bearer token; a request without a valid token gets 401. */
    private Map<String, Object> signedInUser(Req r) {
        String auth = Objects.toString(r.headers.getFirst("Authorization"), "");
        Map<String, Object> user = auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (user == null) throw new Fail(401, "sign in first");
        return user;
    }

    /**
     * OAuth-style token endpoint (form or JSON body): grant_type password with a username and
     * password of data.json's chat users, or refresh_token with a refresh token it gave.
     */
    private Object signIn(Req r) {
        Map<String, String> form = new HashMap<>();
        String type = Objects.toString(r.headers.getFirst("Content-Type"), "");
        if (type.contains("json")) r.jsonObject().forEach((k, v) -> form.put(k, String.valueOf(v)));
        else parseForm(r.text(), form);
        Map<String, Object> user = null;
        if ("refresh_token".equals(form.get("grant_type"))) {
            user = refreshTokens.remove(Objects.toString(form.get("refresh_token"), ""));
        } else {
            for (Map<String, Object> u : maps(cat.section("chat").get("users"))) {
                if (Objects.equals(u.get("username"), form.get("username"))
                        && u.get("password") != null && Objects.equals(u.get("password"), form.get("password"))) {
                    user = chatUser(str(u, "code"));
                }
            }
        }
        if (user == null) throw new Fail(401, "unknown user, password or refresh token");
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        // The answer gives expires_in 3600, but this stub never removes an entry from
        // accessTokens, so an access token stays valid for as long as the server runs. Under OAuth
        // 2, expires_in is the token's lifetime in seconds, and a server that keeps to it stops
        // accepting the token once that time has passed.
        return obj("access_token", access, "refresh_token", refresh, "id_token", UUID.randomUUID().toString(),
                "token_type", "Bearer", "expires_in", 3600, "user", user);
    }

    /** A stream that needs authorization plays only with a token that getStreamToken gave for it. */
    private void checkToken(Req r, Map<String, Object> s) {
        if (Boolean.TRUE.equals(s.get("needsAuth"))) {
            String id;
            synchronized (this) {
                id = streamTokens.get(Objects.toString(r.query.get("token"), ""));
            }
            if (!Objects.equals(id, s.get("id"))) throw new Fail(403, "this stream needs a token");
        }
    }

    private void live(Req r, HttpExchange ex) throws Exception {
        Map<String, Object> s = cat.streamById.values().stream()
                .filter(x -> x.get("channelId") == null && String.valueOf(x.get("url")).endsWith("/live/" + r.var("mount")))
                .findFirst().orElseThrow(() -> new Fail(404, "no live stream " + r.var("mount")));
        checkToken(r, s);
        String ids = r.headers.getFirst("X-N8-Current-Ids");
        if (ids != null) {
            synchronized (this) {
                keep(audienceIds, "audience ids of a stream request", obj("stream", s.get("id"), "ids", ids));
            }
        }
        Map<String, Object> st = cat.stationById.get(str(s, "stationId"));
        boolean icy = "1".equals(r.headers.getFirst("Icy-MetaData"));
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "audio/wav");
        h.set("Cache-Control", "no-cache");
        h.set("icy-name", str(st, "name"));
        h.set("icy-genre", Objects.toString(st.get("genre"), ""));
        if (icy && r.method.equals("GET")) {
            String ticket = UUID.randomUUID().toString();
            synchronized (this) {
                icyTickets.put(ticket, s);
            }
            String host = Objects.toString(r.headers.getFirst("Host"), "127.0.0.1").replaceFirst(":\\d+$", "");
            h.set("Location", "http://" + host + ":" + icySocket.getLocalPort() + "/icy/" + ticket);
            ex.sendResponseHeaders(302, -1);
            return;
        }
        if (icy) h.set("icy-metaint", String.valueOf(Media.META_INTERVAL));
        if (r.method.equals("HEAD")) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, 0);
        List<String> titles = s.containsKey("titles") ? strings(s.get("titles")) : List.of(str(st, "name"));
        try (OutputStream out = ex.getResponseBody()) {
            Media.writeLive(out, Media.toneFor(str(s, "id")), titles, (int) Catalog.num(s.getOrDefault("titleSeconds", 20L)),
                    0);
        } catch (IOException | InterruptedException gone) {
            // the player stopped listening, or the server is stopping
        }
    }

    /** A live stream whose URL ends in /live/{mount}/index.m3u8: its HLS playlist, init segment and segments. */
    private void hls(Req r, HttpExchange ex) throws Exception {
        Map<String, Object> s = cat.streamById.values().stream()
                .filter(x -> String.valueOf(x.get("url")).endsWith("/live/" + r.var("mount") + "/index.m3u8"))
                .findFirst().orElseThrow(() -> new Fail(404, "no live HLS stream " + r.var("mount")));
        String file = r.var("file");
        byte[] body;
        if (file.equals("index.m3u8")) {
            checkToken(r, s);
            body = Media.hlsPlaylist(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        } else if (file.equals("init.mp4")) {
            body = Media.hlsInit();
        } else if (file.matches("\\d+\\.m4s")) {
            body = Media.hlsSegment(Long.parseLong(file.replace(".m4s", "")), Media.toneFor(str(s, "id")));
        } else {
            throw new Fail(404, "no " + file + " in live HLS stream " + r.var("mount"));
        }
        ex.getResponseHeaders().set("Content-Type", file.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4");
        ex.sendResponseHeaders(200, r.method.equals("HEAD") ? -1 : body.length);
        if (!r.method.equals("HEAD")) ex.getResponseBody().write(body);
    }

    /** Answers a live request that live() handed over with a ticket: ICY headers as ICY servers write them, then the stream. */
    private void icyLive(java.net.Socket sock) {
        try (sock) {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(sock.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            String[] request = Objects.toString(in.readLine(), "").split(" ");
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // the headers were read by live()
            }
            Map<String, Object> s;
            synchronized (this) {
                s = request.length > 1 ? icyTickets.remove(request[1].replaceFirst("^/icy/", "")) : null;
            }
            OutputStream out = new java.io.BufferedOutputStream(sock.getOutputStream());
            if (s == null) {
                out.write("HTTP/1.1 404 Not Found\r\ncontent-length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            Map<String, Object> st = cat.stationById.get(str(s, "stationId"));
            out.write(("HTTP/1.1 200 OK\r\ncontent-type: audio/wav\r\ncache-control: no-cache\r\nconnection: close\r\n"
                    + "icy-name: " + str(st, "name") + "\r\nicy-genre: " + Objects.toString(st.get("genre"), "")
                    + "\r\nicy-metaint: " + Media.META_INTERVAL + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            List<String> titles = s.containsKey("titles") ? strings(s.get("titles")) : List.of(str(st, "name"));
            Media.writeLive(out, Media.toneFor(str(s, "id")), titles, (int) Catalog.num(s.getOrDefault("titleSeconds", 20L)),
                    Media.META_INTERVAL);
        } catch (IOException | InterruptedException gone) {
            // the player stopped listening, or the server is stopping
        }
    }

    private void episode(Req r, HttpExchange ex) throws Exception {
        boolean mp4 = r.var("file").endsWith(".mp4");
        String id = r.var("file").replaceFirst("\\.(wav|mp4)$", "");
        Map<String, Object> s = cat.streamById.get(id);
        if (s == null || s.get("channelId") == null) throw new Fail(404, "no episode " + id);
        checkToken(r, s);
        long data = Catalog.num(s.get("duration")) * Media.RATE * 2;
        byte[] header = mp4 ? Media.mp4Header(data) : Media.wavHeader(data);
        long total = header.length + data, from = 0, to = total - 1;
        String range = r.headers.getFirst("Range");
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", mp4 ? "video/mp4" : "audio/wav");
        h.set("Accept-Ranges", "bytes");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            if (!ab[0].isEmpty()) from = Long.parseLong(ab[0]);
            if (ab.length > 1 && !ab[1].isEmpty()) to = Math.min(to, Long.parseLong(ab[1]));
            if (from >= total || from > to) {
                h.set("Content-Range", "bytes */" + total);
                throw new Fail(416, "range not satisfiable");
            }
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + total);
            status = 206;
        }
        if (r.method.equals("HEAD")) {
            h.set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            Media.writeRange(out, header, Media.toneFor(id), from, to);
        } catch (IOException gone) {
            // the player closed the connection, for instance to seek
        }
    }
}
