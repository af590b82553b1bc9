/*
 * Part of the stand-in for the app's REST API (see ApiServer): the catalogue read from data.json
 * (stations, podcast channels and episodes, carousels, tags, countries, strings...) and the
 * answers computed from it in the JSON shapes the app's model classes read: stations, channels,
 * streams, search hits, carousels, tags. Every "{base}" in the file becomes the server's address.
 */
package stubs.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Reads the catalogue file once, putting the server address in place of each "{base}", and indexes
 * stations, channels and streams by id, writing stationId (and an episode's channelId) into the
 * parsed maps and sorting each channel's episodes newest first in place. The constructor then
 * gives each station, channel and stream a share code: the key's hash in base 36, with "x"
 * appended while it collides, cached in codeOf. All later answers are built from these shared maps
 * as fresh ordered maps via obj. Search matches lower-cased query words and filters against
 * gathered attributes, and the rank comparator orders most station lists.
 */
@SuppressWarnings("unchecked")
final class Catalog {
    final String base;
    final Map<String, Object> root;
    final List<Map<String, Object>> stations;
    final List<Map<String, Object>> channels;
    final Map<String, Map<String, Object>> stationById = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> channelById = new LinkedHashMap<>();
    /** Live streams and episodes by id; each knows its stationId, and an episode its channelId. */
    final Map<String, Map<String, Object>> streamById = new LinkedHashMap<>();
    /** Share code to [kind, id], kind being station, channel or stream. */
    final Map<String, String[]> shares = new HashMap<>();
    private final Map<String, String> codeOf = new HashMap<>();

    Catalog(Path file, String base) throws IOException {
        this.base = base;
        root = (Map<String, Object>) Json.parse(Files.readString(file).replace("{base}", base));
        stations = maps(root.get("stations"));
        channels = maps(root.get("channels"));
        for (Map<String, Object> st : stations) {
            stationById.put(str(st, "id"), st);
            for (Map<String, Object> s : maps(st.get("liveStreams"))) {
                s.put("stationId", st.get("id"));
                streamById.put(str(s, "id"), s);
            }
            share("station", str(st, "id"));
        }
        for (Map<String, Object> ch : channels) {
            channelById.put(str(ch, "id"), ch);
            share("channel", str(ch, "id"));
            for (Map<String, Object> e : maps(ch.get("episodes"))) {
                e.put("channelId", ch.get("id"));
                e.put("stationId", ch.get("stationId"));
                streamById.put(str(e, "id"), e);
            }
            // newest episode first, as podcast feeds list them
            maps(ch.get("episodes")).sort(Comparator.comparing((Map<String, Object> e) -> str(e, "date")).reversed());
        }
        for (String id : streamById.keySet()) share("stream", id);
    }

    static List<Map<String, Object>> maps(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    static List<String> strings(Object o) {
        return o == null ? new ArrayList<>() : (List<String>) o;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? null : v.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    Map<String, Object> section(String name) {
        return (Map<String, Object>) root.getOrDefault(name, new LinkedHashMap<>());
    }

    List<Map<String, Object>> list(String name) {
        return maps(root.get(name));
    }

    /** Makes a share code for a resource, or gives the one it has. */
    String share(String kind, String id) {
        return codeOf.computeIfAbsent(kind + ":" + id, key -> {
            String code = Long.toString(Math.abs((long) key.hashCode()), 36);
            while (shares.containsKey(code)) code = code + "x";
            shares.put(code, new String[]{kind, id});
            return code;
        });
    }

    String shareLink(String kind, String id) {
        return base + "/s/" + share(kind, id);
    }

    // ---- countries ----

    String countryName(String iso) {
        for (Map<String, Object> c : list("countries")) {
            if (str(c, "iso").equalsIgnoreCase(String.valueOf(iso))) return str(c, "name");
        }
        return iso;
    }

    /** The ISO code for an ISO code or a country name, or null if no country is known by it. */
    String countryIso(String isoOrName) {
        for (Map<String, Object> c : list("countries")) {
            if (str(c, "iso").equalsIgnoreCase(isoOrName) || str(c, "name").equalsIgnoreCase(isoOrName)) {
                return str(c, "iso");
            }
        }
        return null;
    }

    // ---- the JSON shapes the app reads ----

    List<Map<String, Object>> channelsOf(String stationId) {
        return channels.stream().filter(c -> stationId.equals(str(c, "stationId"))).collect(Collectors.toList());
    }

    Map<String, Object> station(Map<String, Object> st, boolean withChannels) {
        String id = str(st, "id");
        Map<String, Object> o = obj("id", id, "name", st.get("name"), "description", st.get("description"),
                "images", obj("logo", st.get("logo"), "poster", st.get("poster")),
                "showCount", channelsOf(id).size(), "contentType", st.getOrDefault("contentType", "AUDIO"),
                "shareLink", shareLink("station", id), "country", countryName(str(st, "country")));
        for (String k : Arrays.asList("priority", "chatTopic", "downloadsDisabled", "website", "phone",
                "zenoLiveServerUrl", "zenoLiveConferenceId", "enableContentRating", "socialMedia", "support",
                "genre", "city", "featured", "sponsored", "announcements")) {
            if (st.containsKey(k)) o.put(k, st.get(k));
        }
        o.put("liveStreams", maps(st.get("liveStreams")).stream().map(this::stream).collect(Collectors.toList()));
        if (withChannels) {
            o.put("channels", channelsOf(id).stream().map(c -> channel(c, false, false)).collect(Collectors.toList()));
        }
        return o;
    }

    Map<String, Object> channel(Map<String, Object> ch, boolean withStreams, boolean withStation) {
        String id = str(ch, "id");
        List<Map<String, Object>> episodes = maps(ch.get("episodes"));
        Map<String, Object> o = obj("id", id, "name", ch.get("name"), "image", ch.get("image"),
                "description", ch.get("description"), "streamCount", episodes.size(),
                "lastUpdateStream", episodes.isEmpty() ? null : stream(episodes.get(0)),
                "premiumContent", ch.getOrDefault("premiumContent", false),
                "contentType", ch.getOrDefault("contentType", "AUDIO"), "shareLink", shareLink("channel", id),
                "isPodcast", ch.getOrDefault("isPodcast", true), "categories", strings(ch.get("categories")),
                "stationId", ch.get("stationId"));
        if (withStreams) o.put("streams", episodes.stream().map(this::stream).collect(Collectors.toList()));
        if (withStation) o.put("station", station(stationById.get(str(ch, "stationId")), false));
        return o;
    }

    Map<String, Object> stream(Map<String, Object> s) {
        boolean live = s.get("channelId") == null;
        Map<String, Object> owner = live ? stationById.get(str(s, "stationId")) : channelById.get(str(s, "channelId"));
        String id = str(s, "id");
        return obj("id", id, "name", s.get("name"), "description", s.get("description"), "url", s.get("url"),
                "live", live, "duration", live ? null : s.get("duration"),
                "needsAuth", s.getOrDefault("needsAuth", false), "type", s.get("type"),
                "image", s.getOrDefault("image", owner.get(live ? "logo" : "image")),
                "creationTime", s.get("date"), "premiumContent", s.getOrDefault("premiumContent", false),
                "shareLink", shareLink("stream", id), "isSeekable", !live, "vastTagUrl", s.get("vastTagUrl"),
                "stationId", s.get("stationId"), "channelId", s.get("channelId"));
    }

    /** Stations, channels (with episodes) and streams for a set of ids of any of the three kinds. */
    Map<String, Object> playerResources(List<String> ids) {
        List<Object> sts = new ArrayList<>(), chs = new ArrayList<>(), strs = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            if (stationById.containsKey(id)) sts.add(station(stationById.get(id), false));
            if (channelById.containsKey(id)) chs.add(channel(channelById.get(id), true, false));
            if (streamById.containsKey(id)) strs.add(stream(streamById.get(id)));
        }
        // A channel comes with its station, which the app links it to.
        ids.stream().filter(channelById::containsKey).map(id -> str(channelById.get(id), "stationId"))
                .filter(st -> stationById.containsKey(st) && !ids.contains(st)).distinct()
                .forEach(st -> sts.add(station(stationById.get(st), false)));
        return obj("stations", sts, "channels", chs, "streams", strs);
    }

    boolean premium(Map<String, Object> st) {
        return maps(st.get("liveStreams")).stream().anyMatch(s -> Boolean.TRUE.equals(s.get("premiumContent")));
    }

    /** Sponsored first, then featured, then by priority (1 first) and name. */
    final Comparator<Map<String, Object>> rank = Comparator
            .comparing((Map<String, Object> st) -> -num(st.get("sponsored")))
            .thenComparing(st -> -num(st.get("featured")))
            .thenComparing(st -> st.get("priority") == null ? Long.MAX_VALUE : num(st.get("priority")))
            .thenComparing(st -> String.valueOf(st.get("name")));

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    // ---- search ----

    private Map<String, List<String>> stationAttributes(Map<String, Object> st) {
        String country = str(st, "country");
        Map<String, List<String>> a = new HashMap<>();
        a.put("country", Arrays.asList(country, countryName(country)));
        a.put("content_type", Arrays.asList(str(st, "genre")));
        a.put("genre", Arrays.asList(str(st, "genre")));
        a.put("language", Arrays.asList(str(st, "language")));
        a.put("city", Arrays.asList(str(st, "city")));
        a.put("contentType", Arrays.asList(String.valueOf(st.getOrDefault("contentType", "AUDIO"))));
        return a;
    }

    private Map<String, List<String>> podcastAttributes(Map<String, Object> ch) {
        Map<String, List<String>> a = stationAttributes(stationById.get(str(ch, "stationId")));
        a.put("categories", strings(ch.get("categories")));
        a.put("contentType", Arrays.asList(String.valueOf(ch.getOrDefault("contentType", "AUDIO"))));
        a.put("title", Arrays.asList(str(ch, "name")));
        a.put("description", Arrays.asList(str(ch, "description")));
        a.put("station", Arrays.asList(str(stationById.get(str(ch, "stationId")), "name")));
        return a;
    }

    /**
     * True if every word of the query is found in the searched fields (all text fields when none
     * are named) and every filter holds: the attribute has one of the filter's values. An empty
     * value list leaves the attribute free; a filter on an attribute the item lacks fails.
     */
    static boolean matches(Map<String, List<String>> attrs, Map<String, Object> params, List<String> allFields) {
        List<String> fields = strings(params.get("searchFields"));
        if (fields.isEmpty()) fields = allFields;
        StringBuilder text = new StringBuilder();
        for (String f : fields) {
            for (String v : attrs.getOrDefault(f, List.of())) text.append(' ').append(v);
        }
        String hay = text.toString().toLowerCase(Locale.ROOT);
        String query = Objects.toString(params.get("query"), "").toLowerCase(Locale.ROOT).trim();
        for (String word : query.split("\\s+")) {
            if (!word.isEmpty() && !hay.contains(word)) return false;
        }
        Map<String, Object> filters = (Map<String, Object>) params.getOrDefault("filters", Map.of());
        for (Map.Entry<String, Object> f : filters.entrySet()) {
            List<String> wanted = strings(f.getValue());
            if (wanted.isEmpty()) continue;
            List<String> have = attrs.get(f.getKey());
            if (have == null || have.stream().noneMatch(h -> wanted.stream().anyMatch(w -> w.equalsIgnoreCase(h)))) {
                return false;
            }
        }
        return true;
    }

    private static int limit(Object max, int dflt) {
        return max == null ? dflt : (int) num(max);
    }

    List<Map<String, Object>> searchStations(Map<String, Object> params) {
        List<String> fields = List.of("station_name", "genre", "city", "country", "description");
        return stations.stream()
                .filter(st -> matches(withName(stationAttributes(st), st), params, fields))
                .sorted(rank).limit(limit(params.get("maxResults"), 20))
                .map(this::algoliaStation).collect(Collectors.toList());
    }

    private static Map<String, List<String>> withName(Map<String, List<String>> a, Map<String, Object> st) {
        a.put("station_name", Arrays.asList(str(st, "name")));
        a.put("description", Arrays.asList(str(st, "description")));
        return a;
    }

    List<Map<String, Object>> searchPodcasts(Map<String, Object> params) {
        List<String> fields = List.of("title", "description", "categories", "station");
        return channels.stream()
                .filter(ch -> matches(podcastAttributes(ch), params, fields))
                .limit(limit(params.get("maxResults"), 20))
                .map(this::algoliaPodcast).collect(Collectors.toList());
    }

    Map<String, Object> algoliaStation(Map<String, Object> st) {
        List<Map<String, Object>> lives = maps(st.get("liveStreams"));
        return obj("objectID", st.get("id"), "station_name", st.get("name"), "description", st.get("description"),
                "genre", st.get("genre"), "image", st.get("logo"), "background_image", st.get("poster"),
                "country", countryName(str(st, "country")), "city", st.get("city"), "featured", st.get("featured"),
                "sponsored", st.get("sponsored"), "contentType", st.getOrDefault("contentType", "AUDIO"),
                "defaultRelay", lives.isEmpty() ? null : lives.get(0).get("url"));
    }

    Map<String, Object> algoliaPodcast(Map<String, Object> ch) {
        return obj("objectID", ch.get("id"), "title", ch.get("name"),
                "subtitle", str(stationById.get(str(ch, "stationId")), "name"), "description", ch.get("description"),
                "image", ch.get("image"), "categories", strings(ch.get("categories")), "stationKey", ch.get("stationId"));
    }

    /** Stations sharing the genre (counts twice) or the country of the given one, closest first. */
    List<Map<String, Object>> relatedStations(String id, int limit) {
        Map<String, Object> me = stationById.get(id);
        if (me == null) return List.of();
        Map<Map<String, Object>, Integer> score = new HashMap<>();
        for (Map<String, Object> st : stations) {
            int s = (Objects.equals(st.get("genre"), me.get("genre")) ? 2 : 0)
                    + (Objects.equals(st.get("country"), me.get("country")) ? 1 : 0);
            if (st != me && s > 0) score.put(st, s);
        }
        return score.keySet().stream().sorted(Comparator.comparing((Map<String, Object> st) -> -score.get(st)).thenComparing(rank))
                .limit(limit).map(this::algoliaStation).collect(Collectors.toList());
    }

    /** Channels sharing categories with the given one, most shared first. */
    List<Map<String, Object>> relatedPodcasts(String id, int limit) {
        Map<String, Object> me = channelById.get(id);
        if (me == null) return List.of();
        Set<String> mine = new LinkedHashSet<>(strings(me.get("categories")));
        Map<Map<String, Object>, Long> score = new HashMap<>();
        for (Map<String, Object> ch : channels) {
            long s = strings(ch.get("categories")).stream().filter(mine::contains).count();
            if (ch != me && s > 0) score.put(ch, s);
        }
        return score.keySet().stream().sorted(Comparator.comparing((Map<String, Object> ch) -> -score.get(ch)))
                .limit(limit).map(this::algoliaPodcast).collect(Collectors.toList());
    }

    /** Distinct values of a station attribute, as [{"name": value}], in catalogue order. */
    List<Map<String, Object>> distinct(List<Map<String, Object>> of, String key) {
        return of.stream().map(st -> "country".equals(key) ? countryName(str(st, key)) : str(st, key))
                .filter(Objects::nonNull).distinct().map(v -> obj("name", v)).collect(Collectors.toList());
    }

    List<Map<String, Object>> podcastStations() {
        return channels.stream().map(c -> stationById.get(str(c, "stationId"))).distinct().collect(Collectors.toList());
    }

    /** The old text search: hits as references, the resources they name, and a country's popular ones. */
    Map<String, Object> searchContent(String query) {
        Map<String, Object> params = obj("query", query == null ? "" : query);
        List<Object> results = new ArrayList<>();
        Set<String> stIds = new LinkedHashSet<>(), chIds = new LinkedHashSet<>();
        for (Map<String, Object> st : stations) {
            if (matches(withName(stationAttributes(st), st), params, List.of("station_name", "genre", "city", "country"))) {
                results.add(obj("uid", st.get("id"), "entityType", "STATION"));
                stIds.add(str(st, "id"));
            }
        }
        for (Map<String, Object> ch : channels) {
            if (matches(podcastAttributes(ch), params, List.of("title", "description", "categories"))) {
                results.add(obj("uid", ch.get("id"), "entityType", "CHANNEL"));
                chIds.add(str(ch, "id"));
            }
        }
        Map<String, Object> popular = null;
        String iso = query == null ? null : countryIso(query.trim());
        if (iso != null) {
            List<Object> refs = new ArrayList<>();
            stations.stream().filter(st -> iso.equals(str(st, "country"))).sorted(rank).forEach(st -> {
                refs.add(obj("uid", st.get("id"), "entityType", "STATION"));
                stIds.add(str(st, "id"));
            });
            channels.stream().filter(ch -> iso.equals(str(stationById.get(str(ch, "stationId")), "country"))).forEach(ch -> {
                refs.add(obj("uid", ch.get("id"), "entityType", "CHANNEL"));
                chIds.add(str(ch, "id"));
            });
            popular = obj("country", obj("iso", iso, "name", countryName(iso)), "results", refs);
        }
        Map<String, Object> resources = obj(
                "stations", stIds.stream().map(id -> station(stationById.get(id), false)).collect(Collectors.toList()),
                "channels", chIds.stream().map(id -> channel(channelById.get(id), false, true)).collect(Collectors.toList()));
        return obj("results", results, "resources", resources, "popularCountryResults", popular);
    }

    // ---- browse ----

    /** Genre tags with their station counts, and one location tag whose children are the countries. */
    List<Map<String, Object>> tags() {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map<String, Object> g : list("genres")) {
            String name = str(g, "name");
            tags.add(obj("id", "genre-" + name.toLowerCase(Locale.ROOT), "name", name, "type", "GENRE",
                    "algoliaName", name, "stationCount", stations.stream().filter(st -> name.equals(st.get("genre"))).count(),
                    "children", List.of()));
        }
        List<Object> countries = new ArrayList<>();
        for (Map<String, Object> c : list("countries")) {
            String iso = str(c, "iso");
            countries.add(obj("id", iso, "name", c.get("name"), "type", "LOCATION", "isoCode", iso,
                    "algoliaName", c.get("name"), "children", List.of(),
                    "stationCount", stations.stream().filter(st -> iso.equals(st.get("country"))).count()));
        }
        tags.add(obj("id", "location", "name", "Countries", "type", "LOCATION", "algoliaName", "Countries",
                "stationCount", (long) stations.size(), "children", countries));
        return tags;
    }

    /** Stations of a tag: a genre tag, a country's ISO code or the location tag (all). */
    List<Map<String, Object>> stationsOfTag(String tag) {
        Predicate<Map<String, Object>> p;
        if (tag == null || tag.equals("location")) p = st -> true;
        else if (tag.startsWith("genre-")) p = st -> tag.equalsIgnoreCase("genre-" + st.get("genre"));
        else p = st -> tag.equalsIgnoreCase(str(st, "country"));
        return stations.stream().filter(p).sorted(rank).map(st -> station(st, false)).collect(Collectors.toList());
    }

    static boolean hasContentType(Object actual, String wanted) {
        String a = actual == null ? "AUDIO" : actual.toString();
        return wanted == null || wanted.isEmpty() || a.equals(wanted) || a.equals("MIXED");
    }

    /** Stations of the content type, the given country's first, best ranked first. */
    List<Map<String, Object>> recommendedStations(String contentType, String iso, int limit) {
        return stations.stream().filter(st -> hasContentType(st.get("contentType"), contentType))
                .sorted(Comparator.comparing((Map<String, Object> st) -> iso != null && iso.equalsIgnoreCase(str(st, "country")) ? 0 : 1)
                        .thenComparing(rank))
                .limit(limit).collect(Collectors.toList());
    }

    /** Carousels of a screen, each with the resources its "ids" list or its "source" rule gives. */
    List<Map<String, Object>> carousels(String context, String resourceId, String country) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : list("carousels")) {
            if (!Objects.equals(c.get("context"), context)) continue;
            if (resourceId != null && !resourceId.equals(c.get("contextResourceId"))) continue;
            Map<String, Object> o = new LinkedHashMap<>(c);
            o.remove("ids");
            o.remove("source");
            o.put("resources", carouselResources(c, country));
            out.add(o);
        }
        return out;
    }

    private Map<String, Object> carouselResources(Map<String, Object> c, String country) {
        String source = Objects.toString(c.get("source"), "");
        List<String> ids = strings(c.get("ids"));
        if (source.equals("country")) {
            String iso = country == null ? null : countryIso(country);
            ids = stations.stream().filter(st -> iso != null && iso.equals(st.get("country"))).sorted(rank)
                    .map(st -> str(st, "id")).collect(Collectors.toList());
            if (ids.isEmpty()) ids = stations.stream().sorted(rank).map(st -> str(st, "id")).collect(Collectors.toList());
        } else if (source.startsWith("genre:")) {
            ids = stations.stream().filter(st -> source.substring(6).equals(st.get("genre"))).sorted(rank)
                    .map(st -> str(st, "id")).collect(Collectors.toList());
        } else if (source.startsWith("contentType:")) {
            ids = stations.stream().filter(st -> source.substring(12).equals(st.get("contentType"))).sorted(rank)
                    .map(st -> str(st, "id")).collect(Collectors.toList());
        } else if (source.equals("podcasts")) {
            ids = channels.stream().map(ch -> str(ch, "id")).collect(Collectors.toList());
        } else if (source.equals("latestEpisodes")) {
            ids = streamById.values().stream().filter(s -> s.get("channelId") != null)
                    .sorted(Comparator.comparing((Map<String, Object> s) -> str(s, "date")).reversed())
                    .map(s -> str(s, "id")).collect(Collectors.toList());
        }
        Map<String, Object> sts = new LinkedHashMap<>(), chs = new LinkedHashMap<>();
        List<Object> strs = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> s = streamById.get(id);
            Map<String, Object> ch = channelById.get(s == null ? id : Objects.toString(s.get("channelId"), ""));
            if (stationById.containsKey(id)) sts.put(id, station(stationById.get(id), false));
            if (s != null) strs.add(stream(s));
            // An episode comes with its channel, a channel with its station: the app keeps no channel or
            // episode that no station or channel holds (its start deletes such orphans).
            if (ch != null) {
                chs.putIfAbsent(str(ch, "id"), channel(ch, s != null, false));
                sts.putIfAbsent(str(ch, "stationId"), station(stationById.get(str(ch, "stationId")), true));
            }
        }
        return obj("stations", new ArrayList<>(sts.values()), "channels", new ArrayList<>(chs.values()), "streams", strs);
    }
}
