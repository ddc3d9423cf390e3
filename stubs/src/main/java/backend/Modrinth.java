// Stand-in for Modrinth, an outside service the program calls, which no machine here reaches: its API (api.modrinth.com/v2,
// ModrinthApi's base, which the packs page reads through PacksDataService, and the search, project and version URLs of
// WishModBrowserPage) and its files (cdn.modrinth.com/data, the versions' file URLs and the mod browser's default mods).
// A small catalog of its own, on a loopback port of its own: a few resource packs and mods, each version with its file,
// built here (a pack's zip holding pack.mcmeta, a mod's jar holding fabric.mod.json) and answered by its hashes. The host
// points the client's settings at it: MODRINTH_API_URL (the API's base) and MODRINTH_CDN_URL (the files' base).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Modrinth {
    private static final Gson GSON = new Gson();
    /** The feature categories the category tag lists under "features"; a size (16x, 32x, ...) goes under "resolutions". */
    private static final Set<String> FEATURES = Set.of("gui", "environment", "entities", "items", "blocks", "audio", "fonts");

    /** A project of the catalog, with its licence's SPDX id ("ARR": all rights reserved); its downloads count each file served. */
    record Project(String id, String slug, String title, String description, String type, String author, String license,
                   List<String> categories, AtomicLong downloads, List<Version> versions) {
        Set<String> gameVersions() {
            Set<String> all = new LinkedHashSet<>();
            this.versions.forEach(version -> all.addAll(version.gameVersions()));
            return all;
        }

        Set<String> loaders() {
            Set<String> all = new LinkedHashSet<>();
            this.versions.forEach(version -> all.addAll(version.loaders()));
            return all;
        }
    }

    /** A version with its one file: the bytes built for it and their hashes. */
    record Version(String id, String number, String published, List<String> gameVersions, List<String> loaders,
                   String filename, byte[] bytes, String sha1, String sha512) {
    }

    private final List<Project> projects = new ArrayList<>();
    private String root;

    private Modrinth() {
        this.pack("Rp7cR1sp", "crisp-32x", "Crisp 32x", "Sharper 32x textures that keep the game's look.", "pixelsmith", "ARR", 48210,
                List.of("simplistic", "32x"), "1.3.0", "2025-12-12T10:00:00Z");
        this.pack("Rp4nGl4s", "night-glass", "Night Glass", "Dark menus and clear, borderless glass.", "duskworks", "CC-BY-4.0", 12877,
                List.of("themed", "gui", "16x"), "2.1.0", "2025-12-20T09:30:00Z");
        this.pack("Rp9wArmL", "warm-lights", "Warm Lights", "Warmer torches, lanterns and glowstone.", "emberleaf", "ARR", 7304,
                List.of("realistic", "environment", "16x"), "1.0.2", "2026-01-05T18:00:00Z");
        // Two of the mods the mod browser lists by default (their project ids and their files as it names them), and one more.
        this.mod("AANobbMI", "sodium", "Sodium", "A modern rendering engine that greatly improves frame rates.", "CaffeineMC", "LGPL-3.0-only", 91500000,
                List.of("optimization"), new String[][] {
                    {"Mc9r98qB", "0.6.13+mc1.21.1", "2025-04-01T12:00:00Z", "1.21.1"},
                    {"Sd7kQ2mX", "0.8.2+mc1.21.11", "2025-12-15T12:00:00Z", "1.21.11"}});
        this.mod("gvQqBUqZ", "lithium", "Lithium", "Optimizes game physics, mob AI and chunk loading.", "CaffeineMC", "LGPL-3.0-only", 40200000,
                List.of("optimization"), new String[][] {
                    {"6kZc9p0A", "0.14.7+mc1.21.1", "2025-03-20T12:00:00Z", "1.21.1"},
                    {"Lt3vN8pW", "0.20.1+mc1.21.11", "2025-12-18T12:00:00Z", "1.21.11"}});
        this.mod("Cb5rDr1s", "chunk-borders", "Chunk Borders", "Shows chunk borders and slime chunks as a grid.", "gridline", "MIT", 861000,
                List.of("utility"), new String[][] {
                    {"Cb2vR1pe", "3.1.0", "2025-12-22T08:00:00Z", "1.21.11"}});
    }

    /** Starts the stand-in on any free loopback port and points the client's Modrinth settings at it. */
    public static void startForHost() {
        try {
            Modrinth modrinth = new Modrinth();
            HttpServer server = CrashReports.startOnLoopback("/", modrinth::serve);
            modrinth.root = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("MODRINTH_API_URL", modrinth.root + "/v2/");
            System.setProperty("MODRINTH_CDN_URL", modrinth.root + "/data/");
            System.out.println("[host] Modrinth (stand-in) at " + modrinth.root + " (MODRINTH_API_URL " + modrinth.root
                    + "/v2/, MODRINTH_CDN_URL " + modrinth.root + "/data/): " + modrinth.projects.size() + " projects");
        } catch (IOException | InterruptedException e) {
            System.out.println("[host] Modrinth stand-in not started: " + e);
        }
    }

    private void pack(String id, String slug, String title, String description, String author, String license, long downloads,
                      List<String> categories, String number, String published) {
        JsonObject meta = new JsonObject();
        meta.add("pack", object("pack_format", 75, "description", title));
        String filename = title.replace(' ', '-') + "-" + number + ".zip";
        Version version = version(id.replace("Rp", "Vp"), number, published, List.of("1.21.11"), List.of("minecraft"), filename,
                "pack.mcmeta", GSON.toJson(meta));
        this.projects.add(new Project(id, slug, title, description, "resourcepack", author, license, categories, new AtomicLong(downloads),
                List.of(version)));
    }

    /** A mod with its versions, newest last in {@code versions}: each {id, number, published, game version}. */
    private void mod(String id, String slug, String title, String description, String author, String license, long downloads,
                     List<String> categories, String[][] versions) {
        List<Version> built = new ArrayList<>();
        for (String[] v : versions) {
            String json = GSON.toJson(object("schemaVersion", 1, "id", slug.replace('-', '_'), "version", v[1], "name", title,
                    "description", description, "environment", "*"));
            built.add(0, version(v[0], v[1], v[2], List.of(v[3]), List.of("fabric"), slug + "-fabric-" + v[1] + ".jar",
                    "fabric.mod.json", json));
        }
        this.projects.add(new Project(id, slug, title, description, "mod", author, license, categories, new AtomicLong(downloads), built));
    }

    /** A version whose file is a zip holding one entry of the given text. */
    private static Version version(String id, String number, String published, List<String> gameVersions, List<String> loaders,
                                   String filename, String entry, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry zipEntry = new ZipEntry(entry);
            zipEntry.setTime(0);
            zip.putNextEntry(zipEntry);
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] file = bytes.toByteArray();
        return new Version(id, number, published, gameVersions, loaders, filename, file, RestApi.hash("SHA-1", file), RestApi.hash("SHA-512", file));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = RestApi.query(rawQuery);
        JsonElement body = null;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] sent = in.readAllBytes();
            if (sent.length > 0) {
                body = JsonParser.parseString(new String(sent, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            body = null;
        }
        String[] parts = path.substring(1).split("/");
        int status = 200;
        String note = "";
        byte[] answer;
        String type = "application/json";
        try {
            if (parts.length == 5 && parts[0].equals("data") && parts[2].equals("versions")) {
                // A file: /data/{project}/versions/{version}/{filename}, as the files' host names them.
                Project project = this.find(parts[1]);
                Version version = project == null ? null : project.versions().stream()
                        .filter(v -> v.id().equals(parts[3]) && v.filename().equals(parts[4])).findFirst().orElse(null);
                if (version == null) {
                    throw new NotFound();
                }
                project.downloads().incrementAndGet();
                answer = version.bytes();
                type = parts[4].endsWith(".jar") ? "application/java-archive" : "application/zip";
                note = " (" + answer.length + " bytes)";
            } else if (parts[0].equals("v2")) {
                JsonElement json = this.api(exchange.getRequestMethod(), parts, query, body);
                if (json.isJsonObject() && json.getAsJsonObject().has("total_hits")) {
                    note = " (" + json.getAsJsonObject().get("hits").getAsJsonArray().size() + " of "
                            + json.getAsJsonObject().get("total_hits") + " hits)";
                }
                if (body != null && body.isJsonObject() && body.getAsJsonObject().has("hashes")) {
                    note = " (" + json.getAsJsonObject().size() + " of " + body.getAsJsonObject().getAsJsonArray("hashes").size() + " hashes known)";
                }
                answer = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            } else {
                throw new NotFound();
            }
        } catch (NotFound e) {
            status = 404;
            answer = "{\"error\":\"not_found\",\"description\":\"the requested route does not exist\"}".getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            answer = GSON.toJson(object("error", "invalid_input", "description", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[modrinth] " + exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + URLDecoder.decode(rawQuery, StandardCharsets.UTF_8))
                + " -> " + status + note);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The API's routes under /v2: parts[0] is "v2". */
    private JsonElement api(String method, String[] parts, Map<String, String> query, JsonElement body) {
        String route = method + " " + (parts.length > 1 ? parts[1] : "");
        if (route.equals("GET search")) {
            return this.search(query);
        }
        if (route.equals("GET project") && parts.length >= 3) {
            Project project = this.find(parts[2]);
            if (project == null) {
                throw new NotFound();
            }
            if (parts.length == 3) {
                JsonObject json = this.project(project);
                json.addProperty("body", "# " + project.title() + "\n\n" + project.description());
                json.add("gallery", new JsonArray());
                return json;
            }
            if (parts[3].equals("members")) {
                JsonArray members = new JsonArray();
                members.add(object("team_id", project.id(), "role", "Owner",
                        "user", object("id", "U" + project.id(), "username", project.author(), "avatar_url", null)));
                return members;
            }
            if (parts[3].equals("version")) {
                List<String> loaders = list(query.get("loaders"));
                List<String> games = list(query.get("game_versions"));
                JsonArray versions = new JsonArray();
                for (Version version : project.versions()) {
                    if ((loaders.isEmpty() || version.loaders().stream().anyMatch(loaders::contains))
                            && (games.isEmpty() || version.gameVersions().stream().anyMatch(games::contains))) {
                        versions.add(this.version(project, version));
                    }
                }
                return versions;
            }
        }
        if (route.equals("POST version_files") && parts.length == 2 && body != null) {
            // The versions of the files by their hashes (sha1 unless the body names sha512).
            JsonObject found = new JsonObject();
            for (JsonElement hash : body.getAsJsonObject().getAsJsonArray("hashes")) {
                this.byHash(hash.getAsString(), body).ifPresent(pair -> found.add(hash.getAsString(), this.version(pair.project, pair.version)));
            }
            return found;
        }
        if (route.equals("POST version_files") && parts.length == 3 && parts[2].equals("update") && body != null) {
            return this.updates(body);
        }
        if (route.equals("GET tag") && parts.length == 3 && parts[2].equals("category")) {
            JsonArray tags = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (Project project : this.projects) {
                for (String category : project.categories()) {
                    if (seen.add(project.type() + ":" + category)) {
                        String header = category.matches("\\d+x") ? "resolutions" : FEATURES.contains(category) ? "features" : "categories";
                        tags.add(object("name", category, "icon", "", "project_type", project.type(), "header", header));
                    }
                }
            }
            return tags;
        }
        if (route.equals("GET tag") && parts.length == 3 && parts[2].equals("game_version")) {
            Set<String> games = new TreeSet<>(Comparator.comparing(Modrinth::versionKey).reversed());
            this.projects.forEach(project -> games.addAll(project.gameVersions()));
            JsonArray tags = new JsonArray();
            games.forEach(game -> tags.add(object("version", game, "version_type", "release", "major", false)));
            return tags;
        }
        throw new NotFound();
    }

    /** Search: the projects matching every word of the query and every facet group (any facet of a group), sorted, paged. */
    private JsonObject search(Map<String, String> query) {
        String text = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim();
        JsonArray facets = query.containsKey("facets") ? JsonParser.parseString(query.get("facets")).getAsJsonArray() : new JsonArray();
        List<Project> matches = new ArrayList<>();
        for (Project project : this.projects) {
            String searchable = (project.title() + " " + project.slug() + " " + project.description() + " " + project.author())
                    .toLowerCase(Locale.ROOT);
            boolean matching = text.isEmpty() || List.of(text.split("\\s+")).stream().allMatch(searchable::contains);
            for (JsonElement group : facets) {
                boolean any = false;
                for (JsonElement facet : group.getAsJsonArray()) {
                    any |= facet(project, facet.getAsString());
                }
                matching &= any;
            }
            if (matching) {
                matches.add(project);
            }
        }
        String index = query.getOrDefault("index", "relevance");
        Comparator<Project> order = index.equals("newest") || index.equals("updated")
                ? Comparator.comparing((Project p) -> p.versions().get(0).published()).reversed()
                : Comparator.comparingLong((Project p) -> p.downloads().get()).reversed();
        if (index.equals("relevance") && !text.isEmpty()) {
            order = Comparator.comparing((Project p) -> !p.title().toLowerCase(Locale.ROOT).contains(text)).thenComparing(order);
        }
        matches.sort(order);
        int offset = Math.max(0, Integer.parseInt(query.getOrDefault("offset", "0")));
        int limit = Math.max(0, Math.min(100, Integer.parseInt(query.getOrDefault("limit", "10"))));
        JsonArray hits = new JsonArray();
        for (Project project : matches.subList(Math.min(offset, matches.size()), Math.min(offset + limit, matches.size()))) {
            JsonObject hit = this.project(project);
            hit.remove("id");
            hit.addProperty("project_id", project.id());
            hit.addProperty("author", project.author());
            hit.add("featured_gallery", null);
            hits.add(hit);
        }
        return object("hits", hits, "offset", offset, "limit", limit, "total_hits", matches.size());
    }

    /** One facet, "key:value": the project's type, one of its categories or loaders, one of its game versions, or an open licence. */
    private static boolean facet(Project project, String facet) {
        int colon = facet.indexOf(':');
        String key = colon < 0 ? facet : facet.substring(0, colon);
        String value = colon < 0 ? "" : facet.substring(colon + 1);
        return switch (key) {
            case "project_type" -> project.type().equals(value);
            case "categories" -> project.categories().contains(value) || project.loaders().contains(value);
            case "versions" -> project.gameVersions().contains(value);
            case "project_id" -> project.id().equals(value);
            case "open_source" -> Boolean.parseBoolean(value) != project.license().equals("ARR");
            default -> false;
        };
    }

    /** The newest version of each hash's project for the body's loaders and game versions (any where a list is empty). */
    private JsonObject updates(JsonElement body) {
        JsonObject request = body.getAsJsonObject();
        List<String> loaders = strings(request.getAsJsonArray("loaders"));
        List<String> games = strings(request.getAsJsonArray("game_versions"));
        JsonObject found = new JsonObject();
        for (JsonElement hash : request.getAsJsonArray("hashes")) {
            this.byHash(hash.getAsString(), body).ifPresent(pair -> pair.project.versions().stream()
                    .filter(v -> loaders.isEmpty() || v.loaders().stream().anyMatch(loaders::contains))
                    .filter(v -> games.isEmpty() || v.gameVersions().stream().anyMatch(games::contains))
                    .findFirst().ifPresent(newest -> found.add(hash.getAsString(), this.version(pair.project, newest))));
        }
        return found;
    }

    private record Found(Project project, Version version) {
    }

    private Optional<Found> byHash(String hash, JsonElement body) {
        boolean sha512 = body.getAsJsonObject().has("algorithm") && body.getAsJsonObject().get("algorithm").getAsString().equals("sha512");
        for (Project project : this.projects) {
            for (Version version : project.versions()) {
                if ((sha512 ? version.sha512() : version.sha1()).equalsIgnoreCase(hash)) {
                    return Optional.of(new Found(project, version));
                }
            }
        }
        return Optional.empty();
    }

    private Project find(String idOrSlug) {
        return this.projects.stream().filter(p -> p.id().equals(idOrSlug) || p.slug().equals(idOrSlug)).findFirst().orElse(null);
    }

    private JsonObject project(Project project) {
        JsonArray categories = new JsonArray();
        project.categories().forEach(categories::add);
        project.loaders().forEach(categories::add);
        JsonArray versions = new JsonArray();
        project.gameVersions().forEach(versions::add);
        return object("id", project.id(), "slug", project.slug(), "title", project.title(), "description", project.description(),
                "project_type", project.type(), "categories", categories, "downloads", project.downloads().get(),
                "icon_url", null, "versions", versions, "date_modified", project.versions().get(0).published());
    }

    private JsonObject version(Project project, Version version) {
        JsonObject hashes = object("sha1", version.sha1(), "sha512", version.sha512());
        String url = this.root + "/data/" + project.id() + "/versions/" + version.id() + "/"
                + URLEncoder.encode(version.filename(), StandardCharsets.UTF_8).replace("+", "%20");
        JsonArray files = new JsonArray();
        files.add(object("url", url, "filename", version.filename(), "primary", true, "size", version.bytes().length, "hashes", hashes));
        return object("id", version.id(), "project_id", project.id(), "name", project.title() + " " + version.number(),
                "version_number", version.number(), "version_type", "release", "date_published", version.published(),
                "game_versions", GSON.toJsonTree(version.gameVersions()), "loaders", GSON.toJsonTree(version.loaders()), "files", files);
    }

    /** A JSON object of key-value pairs: strings, numbers, booleans, JSON elements or null. */
    private static JsonObject object(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.add((String) pairs[i], value instanceof JsonElement element ? element : GSON.toJsonTree(value));
        }
        return json;
    }

    /** A query parameter holding a JSON array of strings, or none. */
    private static List<String> list(String json) {
        return json == null || json.isEmpty() ? List.of() : strings(JsonParser.parseString(json).getAsJsonArray());
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        if (array != null) {
            array.forEach(value -> values.add(value.getAsString()));
        }
        return values;
    }

    /** A game version's order: its numbers, 1.21.11 after 1.21.1. */
    private static String versionKey(String version) {
        StringBuilder key = new StringBuilder();
        for (String part : version.split("\\.")) {
            key.append(String.format("%05d", Integer.parseInt(part.replaceAll("\\D", "0"))));
        }
        return key.toString();
    }

    /** A path or resource this stand-in doesn't have: answered 404, as Modrinth answers. */
    private static final class NotFound extends RuntimeException {
    }
}
