/*
 * Wraps Modrinth's REST endpoints in typed calls that each return a CompletableFuture. Every
 * public fetch builds a relative path, or a POST path plus a JSON body, and hands it to request or
 * post. Those look the call up in the per-instance ResponseCache and, on a miss, enqueue a job on
 * FlowDataTasks that runs sendRequest and then applies the call's parser to the parsed JSON. The
 * static mapping helpers turn JSON objects into ModrinthModels records, substituting empty
 * strings, empty lists, zero or null for missing or JSON-null fields.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Typed, cached client for the Modrinth API v2, routed through the shared {@link FlowDataTasks}
 * worker. TTL options:
 * <ul>
 *   <li>{@link Long#MAX_VALUE} — cache forever (static data: tags).</li>
 *   <li>a positive duration — cache for that many milliseconds (e.g. search results).</li>
 * </ul>
 */
@Singleton
@ProfileClass
public class ModrinthApi {
    /**
     * Shared with the nested ResponseCache, which logs each failed request here before evicting
     * it.
     */
    static final Logger logger = LoggerFactory2.createAllLevelLogger("ModrinthApi");

    /**
     * Every path is appended directly to this base, so an override set through the
     * MODRINTH_API_URL debug key must end with a slash, as the default does.
     */
    private static final String BASE_URL = DebugConfig.getString("MODRINTH_API_URL", "https://api.modrinth.com/v2/");
    private static final String USER_AGENT = "ExampleClient (client.example)";
    /**
     * Applied separately to connecting and to reading, each as 15,000 ms.
     */
    private static final int TIMEOUT_MS = 15_000;

    /**
     * 10 × 60 × 1000 = 600,000 ms, so search, project, member, version and POST results stay
     * cached for ten minutes from when their request started.
     */
    private static final long CACHE_TTL_MS = 10L * 60L * 1000L;
    /**
     * Once a put brings the map to 65 entries, removeEldestEntry drops one timed entry to return
     * it to 64.
     */
    private static final int MAX_CACHE_SIZE = 64;
    /**
     * Sent as the search limit; the offset is passed through unchanged from the caller.
     */
    public static final int PAGE_SIZE = 20;

    private final FlowDataTasks tasks;
    private final ResponseCache cache = new ResponseCache();

    @Inject
    ModrinthApi(final FlowDataTasks tasks) {
        this.tasks = tasks;
    }

    /**
     * The tag endpoints use Long.MAX_VALUE as their TTL, so their entries never expire and
     * size-based eviction skips them. Only a failed load removes one.
     */
    public CompletableFuture<List<ModrinthModels.Category>> getCategories() {
        return request("tag/category", Long.MAX_VALUE, json -> mapArray(json.getAsJsonArray(), item -> {
            final JsonObject o = item.getAsJsonObject();
            return new ModrinthModels.Category(
                    getString(o, "name"),
                    getString(o, "icon"),
                    getString(o, "project_type"),
                    getString(o, "header"));
        }));
    }

    public CompletableFuture<List<ModrinthModels.GameVersion>> getGameVersions() {
        return request("tag/game_version", Long.MAX_VALUE, json -> mapArray(json.getAsJsonArray(), item -> {
            final JsonObject o = item.getAsJsonObject();
            return new ModrinthModels.GameVersion(
                    getString(o, "version"),
                    getString(o, "version_type"));
        }));
    }

    public CompletableFuture<List<ModrinthModels.Loader>> getLoaders() {
        return request("tag/loader", Long.MAX_VALUE, json -> mapArray(json.getAsJsonArray(), item -> {
            final JsonObject o = item.getAsJsonObject();
            return new ModrinthModels.Loader(
                    getString(o, "name"),
                    getString(o, "icon"),
                    getStringList(o, "supported_project_types"));
        }));
    }

    /**
     * Each facet is written as a one-element JSON array string, and all of them are wrapped in one
     * outer array. For a type whose getWire() returns mod, categories [a], loaders [fabric], no
     * version and openSource false, the facets parameter becomes
     * [["project_type:mod"],["categories:a"],["categories:fabric"]] before URL encoding.
     */
    public CompletableFuture<ModrinthModels.SearchResult> search(
            final String query,
            final ModrinthModels.ProjectType type,
            final Collection<String> categories,
            final Collection<String> loaders,
            @Nullable final String gameVersion,
            final boolean openSource,
            final ModrinthModels.SearchSort sort,
            final int offset) {
        final List<String> facets = new ArrayList<>();
        facets.add("[\"project_type:" + type.getWire() + "\"]");

        // Loaders use the categories: prefix too. The group is added as one list element, but
        // after the outer join it still yields one top-level array per value.
        if (!categories.isEmpty() || !loaders.isEmpty()) {
            final List<String> group = new ArrayList<>();
            for (String category : categories) {
                group.add("[\"categories:" + category + "\"]");
            }
            for (String loader : loaders) {
                group.add("[\"categories:" + loader + "\"]");
            }
            facets.add(String.join(",", group));
        }

        if (gameVersion != null) {
            facets.add("[\"versions:" + gameVersion + "\"]");
        }

        if (openSource) {
            facets.add("[\"open_source:true\"]");
        }

        final StringBuilder path = new StringBuilder("search?");
        // An empty query leaves the parameter out entirely; the trailing '&' lets facets follow
        // directly.
        if (!query.isEmpty()) {
            path.append("query=").append(encode(query)).append('&');
        }
        path.append("facets=").append(encode("[" + String.join(",", facets) + "]"));
        path.append("&index=").append(sort.getIndex());
        path.append("&limit=").append(PAGE_SIZE);
        path.append("&offset=").append(offset);

        // The cache key is the whole path, so each distinct query, filter set, sort and offset is
        // cached as its own ten-minute entry.
        return request(path.toString(), CACHE_TTL_MS, json -> {
            final JsonObject o = json.getAsJsonObject();
            return new ModrinthModels.SearchResult(
                    mapArray(o.getAsJsonArray("hits"), item -> toProject(item.getAsJsonObject(), true)),
                    getInt(o, "offset"),
                    getInt(o, "limit"),
                    getInt(o, "total_hits"));
        });
    }

    /**
     * The full project is returned as raw JSON, and getBody and getGallery read fields from it
     * without making another request.
     */
    public CompletableFuture<JsonObject> getProject(final String idOrSlug) {
        return request("project/" + encode(idOrSlug), CACHE_TTL_MS, JsonElement::getAsJsonObject);
    }

    /**
     * Yields an empty string when body is absent or JSON null.
     */
    public static String getBody(final JsonObject project) {
        return getString(project, "body");
    }

    /**
     * A project with no gallery key gives an empty list. Within each item, title and description
     * may be null, while a missing url becomes an empty string.
     */
    public static List<ModrinthModels.GalleryItem> getGallery(final JsonObject project) {
        final JsonArray gallery = project.getAsJsonArray("gallery");
        if (gallery == null) {
            return Collections.emptyList();
        }
        return mapArray(gallery, item -> {
            final JsonObject o = item.getAsJsonObject();
            return new ModrinthModels.GalleryItem(
                    getString(o, "url"),
                    getNullableString(o, "title"),
                    getNullableString(o, "description"));
        });
    }

    /**
     * An empty collection completes at once without touching the cache or the network. Ids are
     * quoted and joined with a comma and a space, so [a, b] is sent as the encoded form of ["a",
     * "b"]. The collection's iteration order therefore becomes part of the cache key.
     */
    public CompletableFuture<List<ModrinthModels.Project>> getProjects(final Collection<String> ids) {
        if (ids.isEmpty()) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        final List<String> quoted = new ArrayList<>();
        for (String id : ids) {
            quoted.add("\"" + id + "\"");
        }
        return request(
                "projects?ids=" + encode("[" + String.join(", ", quoted) + "]"),
                CACHE_TTL_MS,
                json -> mapArray(json.getAsJsonArray(), item -> toProject(item.getAsJsonObject(), false)));
    }

    /**
     * Each member's fields come from its nested user object, and avatar_url may be null.
     */
    public CompletableFuture<List<ModrinthModels.TeamMember>> getMembers(final String projectId) {
        return request(
                "project/" + encode(projectId) + "/members",
                CACHE_TTL_MS,
                json -> mapArray(json.getAsJsonArray(), item -> {
                    final JsonObject user = item.getAsJsonObject().getAsJsonObject("user");
                    return new ModrinthModels.TeamMember(
                            getString(user, "id"),
                            getString(user, "username"),
                            getNullableString(user, "avatar_url"));
                }));
    }

    public CompletableFuture<List<ModrinthModels.Version>> getVersions(final String projectId) {
        return request(
                "project/" + encode(projectId) + "/version",
                CACHE_TTL_MS,
                json -> mapArray(json.getAsJsonArray(), item -> toVersion(item.getAsJsonObject())));
    }

    /**
     * An empty collection completes with an empty map and sends no request. Otherwise the body is
     * {"hashes":[...],"algorithm":"sha1"}, and the result is keyed by the keys of the response
     * object, in response order.
     */
    public CompletableFuture<Map<String, ModrinthModels.Version>> getVersionsByHash(final Collection<String> hashes) {
        if (hashes.isEmpty()) {
            return CompletableFuture.completedFuture(Collections.emptyMap());
        }
        final JsonObject body = new JsonObject();
        body.add("hashes", toJsonArray(hashes));
        body.addProperty("algorithm", "sha1");
        return post("version_files", body, ModrinthApi::parseVersionMap);
    }

    public CompletableFuture<Map<String, ModrinthModels.Version>> getLatestVersionsByHash(
            final Collection<String> hashes,
            @Nullable final String gameVersion) {
        if (hashes.isEmpty()) {
            return CompletableFuture.completedFuture(Collections.emptyMap());
        }
        final JsonObject body = new JsonObject();
        body.add("hashes", toJsonArray(hashes));
        body.addProperty("algorithm", "sha1");
        // loaders is always sent as an empty array. game_versions holds the one given version, or
        // is empty when gameVersion is null.
        body.add("loaders", new JsonArray());
        body.add("game_versions", toJsonArray(gameVersion == null
                ? Collections.emptyList()
                : Collections.singletonList(gameVersion)));
        return post("version_files/update", body, ModrinthApi::parseVersionMap);
    }

    private static Map<String, ModrinthModels.Version> parseVersionMap(final JsonElement json) {
        // LinkedHashMap keeps the key order of the response. Each value must be a JSON object, or
        // getAsJsonObject throws.
        final Map<String, ModrinthModels.Version> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            result.put(entry.getKey(), toVersion(entry.getValue().getAsJsonObject()));
        }
        return Collections.unmodifiableMap(result);
    }

    private <T> CompletableFuture<T> request(
            final String path,
            final long ttlMillis,
            final Function<JsonElement, T> parser) {
        // load runs only on a miss, so a path that is already cached or in flight never enqueues a
        // second job. The network call and the parser run together inside the one enqueued task.
        return cache.getOrLoad(path, ttlMillis, () -> tasks.enqueue(() -> parser.apply(sendRequest("GET", path, null))));
    }

    private <T> CompletableFuture<T> post(
            final String path,
            final JsonObject body,
            final Function<JsonElement, T> parser) {
        // POST results are keyed by the path plus the serialized body. Identical bodies share an
        // entry, while the same hashes in a different order are cached separately. All POSTs use
        // the ten-minute TTL.
        final String key = path + "#" + body;
        return cache.getOrLoad(key, CACHE_TTL_MS, () -> tasks.enqueue(() -> parser.apply(sendRequest("POST", path, body.toString()))));
    }

    /**
     * method is GET or POST here, and a non-null body is written as UTF-8 JSON. The connection is
     * disconnected in finally whether the call returns or throws.
     */
    private JsonElement sendRequest(final String method, final String path, @Nullable final String body) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            if (body != null) {
                // setDoOutput has to be set before getOutputStream is called. The stream is closed
                // before the response code is read, so the whole body is sent first.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            // The status is checked before getInputStream, which would itself throw on error
            // codes. For example, a 404 on a GET of project/x raises an IOException with the
            // message "Modrinth GET project/x: HTTP 404".
            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Modrinth " + method + " " + path + ": HTTP " + status);
            }

            try (InputStream stream = connection.getInputStream();
                 Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * In-flight-deduplicating response cache. Identical concurrent requests share one future; a
     * failed request is evicted so it is never cached, and only a bounded number of entries are
     * kept, with the oldest timed entries evicted first (force-pinned entries never are).
     */
    static final class ResponseCache {
        /**
         * Access order, set by the third constructor argument being true, moves an entry to the
         * end on every get or put, so iteration starts at the least recently used entry.
         */
        private final Map<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<String, CacheEntry> eldest) {
                // Called after each put. Every path returns false, so LinkedHashMap never removes
                // the eldest entry itself; eviction is done here through the iterator.
                if (size() <= MAX_CACHE_SIZE) {
                    return false;
                }

                // Drop the oldest entry that is subject to expiry; keep force-pinned entries safe.
                final Iterator<CacheEntry> it = values().iterator();
                while (it.hasNext()) {
                    // The first entry whose TTL is not Long.MAX_VALUE is removed, skipping pinned
                    // tag entries. If every entry is pinned, nothing is removed and the map grows
                    // past 64.
                    if (it.next().ttl != Long.MAX_VALUE) {
                        it.remove();
                        break;
                    }
                }
                return false;
            }
        };

        synchronized <T> CompletableFuture<T> getOrLoad(
                final String key,
                final long ttlMillis,
                final Supplier<CompletableFuture<T>> load) {
            // Because the whole method is synchronized, the lookup and the insertion of a new
            // in-flight entry happen atomically, and two concurrent calls for one key share a
            // single future.
            final long now = System.currentTimeMillis();
            final CacheEntry cached = entries.get(key);
            // An entry is fresh while it is pinned or younger than its own stored TTL. With a TTL
            // of 600,000 ms and a creation time of t, a call at t + 599,999 reuses the entry and
            // one at t + 600,000 reloads it. A successfully completed future keeps being returned
            // until then.
            if (cached != null && (cached.ttl == Long.MAX_VALUE || now - cached.createdAt < cached.ttl)) {
                // Java generics are erased at runtime, so the type parameter is unchecked here.
                @SuppressWarnings("unchecked")
                final CompletableFuture<T> existing = (CompletableFuture<T>) cached.future;
                return existing;
            }

            final CompletableFuture<T> future = load.get();
            final CacheEntry entry = new CacheEntry(future, now, ttlMillis);
            // Stored before completion so that later callers join the in-flight request; an
            // expired entry under the same key is simply replaced here.
            entries.put(key, entry);
            // If load.get returned a future that has already failed, this callback runs at once on
            // the current thread. That thread already holds the reentrant lock, so the entry is
            // evicted before getOrLoad returns. The caller still receives the original future and
            // sees the error.
            future.whenComplete((result, error) -> {
                if (error != null) {
                    logger.warn("Modrinth request {} failed: {}", key, error.toString());
                    evict(key, entry);
                }
            });
            return future;
        }

        private synchronized void evict(final String key, final CacheEntry entry) {
            // Removes the entry only when the stored entry is the same instance, so a failure of
            // an older, already replaced request cannot drop a newer entry under the same key.
            if (entries.get(key) == entry) {
                entries.remove(key);
            }
        }

        static final class CacheEntry {
            final CompletableFuture<?> future;
            /**
             * Taken when the load starts, not when it completes, so the TTL also counts time spent
             * in flight.
             */
            final long createdAt;
            final long ttl;

            CacheEntry(final CompletableFuture<?> future, final long createdAt, final long ttl) {
                this.future = future;
                this.createdAt = createdAt;
                this.ttl = ttl;
            }
        }
    }

    // ------------------------------------------------------------------ mapping helpers

    private static ModrinthModels.Project toProject(final JsonObject o, final boolean searchHit) {
        // Search hits carry the featured image as `featured_gallery`.
        String featured = getNullableString(o, "featured_gallery");
        // Full project objects, where searchHit is false, look in gallery only when
        // featured_gallery is absent or null; search hits never do.
        if (!searchHit && featured == null) {
            // Fall back to deriving a featured image from a full /projects response.
            featured = findFeaturedImage(o);
        }
        // Search hits carry their id under project_id and full objects under id. downloads
        // defaults to 0 when it is missing or JSON null.
        return new ModrinthModels.Project(
                getString(o, searchHit ? "project_id" : "id"),
                getString(o, "slug"),
                getString(o, "title"),
                getString(o, "description"),
                getNullableString(o, "author"),
                getStringList(o, "categories"),
                o.has("downloads") && !o.get("downloads").isJsonNull() ? o.get("downloads").getAsLong() : 0L,
                getNullableString(o, "icon_url"),
                featured,
                getString(o, "project_type"));
    }

    @Nullable
    private static String findFeaturedImage(final JsonObject o) {
        final JsonArray gallery = o.getAsJsonArray("gallery");
        if (gallery == null) {
            return null;
        }
        // Returns the url of the first object item whose featured flag is true; non-object items
        // and items without featured are skipped.
        for (JsonElement item : gallery) {
            if (item.isJsonObject()
                    && item.getAsJsonObject().has("featured")
                    && item.getAsJsonObject().get("featured").getAsBoolean()) {
                return getNullableString(item.getAsJsonObject(), "url");
            }
        }
        return null;
    }

    private static ModrinthModels.Version toVersion(final JsonObject o) {
        final JsonArray filesJson = o.getAsJsonArray("files");
        // A missing files array gives an empty list. primary defaults to false and size to 0, and
        // both hashes are null when the hashes object is absent.
        final List<ModrinthModels.VersionFile> files = filesJson == null
                ? Collections.emptyList()
                : mapArray(filesJson, item -> {
                    final JsonObject f = item.getAsJsonObject();
                    final JsonObject hashes = f.getAsJsonObject("hashes");
                    return new ModrinthModels.VersionFile(
                            getString(f, "url"),
                            getString(f, "filename"),
                            f.has("primary") && f.get("primary").getAsBoolean(),
                            f.has("size") ? f.get("size").getAsLong() : 0L,
                            hashes == null ? null : getNullableString(hashes, "sha1"),
                            hashes == null ? null : getNullableString(hashes, "sha512"));
                });
        return new ModrinthModels.Version(
                getString(o, "id"),
                getString(o, "project_id"),
                getString(o, "name"),
                getString(o, "version_number"),
                getString(o, "version_type"),
                getString(o, "date_published"),
                getStringList(o, "game_versions"),
                files);
    }

    private static <T> List<T> mapArray(@Nullable final JsonArray array, final Function<JsonElement, T> mapper) {
        if (array == null) {
            return Collections.emptyList();
        }
        final List<T> result = new ArrayList<>(array.size());
        for (JsonElement item : array) {
            // Null and JSON-null elements are dropped, so [x, null, y] maps to two items and the
            // result can be shorter than the input.
            if (item != null && !item.isJsonNull()) {
                result.add(mapper.apply(item));
            }
        }
        return Collections.unmodifiableList(result);
    }

    private static String getString(final JsonObject o, final String key) {
        final String value = getNullableString(o, key);
        // Turns missing or JSON-null values into an empty string so that model fields built from
        // it are never null; getNullableString is used where null must be kept.
        return value == null ? "" : value;
    }

    @Nullable
    private static String getNullableString(final JsonObject o, final String key) {
        final JsonElement value = o.get(key);
        // getAsString also accepts numbers and booleans, returning their text form.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int getInt(final JsonObject o, final String key) {
        final JsonElement value = o.get(key);
        // Missing or JSON-null gives 0, so a response without total_hits reports zero results.
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static List<String> getStringList(final JsonObject o, final String key) {
        final JsonArray array = o.getAsJsonArray(key);
        // A missing key gives an empty list, and mapArray drops any null elements inside.
        return array == null ? Collections.emptyList() : mapArray(array, JsonElement::getAsString);
    }

    private static JsonArray toJsonArray(final Collection<String> values) {
        final JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static String encode(final String value) {
        try {
            // URLEncoder applies form encoding, turning spaces into '+'. A literal '+' has already
            // become %2B at that point, so the replace affects only spaces; for example, "a b+c"
            // becomes a%20b%2Bc.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
