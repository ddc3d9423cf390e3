// Stand-in for the maker's backend (part of the replacement in this package): its REST routes over the JDK's HTTP
// server. Under /api/v2 the routes of the client's ApiEndpoint (the join check and tokens, profiles, communication
// settings, presence, client environment and playtime, policy, cosmetics, friends, requests, blocks, conversations
// and messages, the streak, mod profiles, partner data, profiling, trusted servers, Discord linking, news and the
// store; the partner servers' icons and backgrounds and the news banners, which it draws); under /api the routes that
// WishHttpClient and WishAccountSyncManager read their own base for (cloaks, cosmetics presence, the account profile
// and equipping). Each answer is computed from BackendState and the request.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.ProfileResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import backend.BackendState.Conversation;
import backend.BackendState.FriendRequest;
import backend.BackendState.Friendship;
import backend.BackendState.Item;
import backend.BackendState.Message;
import backend.BackendState.Player;

final class RestApi {
    private static final Gson GSON = new Gson();
    private static final String V2 = "/api/v2";
    /** The backend's setting that turns profiling detection on. */
    static final String PROFILING_SETTING = "backend.profiling.detection";
    /** Where recordings are uploaded: the storage side, which takes the bytes as they come. */
    private static final String UPLOADS = "/uploads/profiling/";
    /** The detection thresholds the backend sends: from a session's start, a jump from no visible entity to any. */
    private static final JsonObject PROFILING_THRESHOLDS = object("minSessionSeconds", 0, "lowEntityMax", 0, "highEntityMin", 1,
            "idleTimeoutSeconds", 600, "bucket0", object("min", 0, "max", 20), "bucket1", object("min", 20, "max", 100),
            "bucket2", object("min", 100, "max", 100000));

    /** A request as the handlers see it: the path's {} values, the query, the JSON body and the caller's token. */
    record Call(List<String> params, Map<String, String> query, JsonObject body, String token) {
        String param(int index) {
            return this.params.get(index);
        }
    }

    record Reply(int status, JsonElement json, byte[] bytes, String contentType, Map<String, String> headers) {
        static Reply json(JsonElement json) {
            return new Reply(200, json, null, null, Map.of());
        }

        static Reply empty() {
            return new Reply(204, null, null, null, Map.of());
        }
    }

    /** An error answer: the status and a code the client may read ({"code": ..., "message": ...}). */
    static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    @FunctionalInterface
    interface Handler {
        Reply handle(Call call) throws Failure;
    }

    private record Route(String method, String[] segments, Handler handler) {
    }

    private final BackendState state;
    private final MinecraftSessionService sessions;
    private final List<Route> routes = new ArrayList<>();
    /** The drawings made so far (see drawing), by path. */
    private final Map<String, byte[]> drawings = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "backend-rest");
        thread.setDaemon(true);
        return thread;
    });

    RestApi(BackendState state, MinecraftSessionService sessions, InetSocketAddress address) throws IOException, InterruptedException {
        this.state = state;
        this.sessions = sessions;
        this.addSessionRoutes();
        this.addProfileRoutes();
        this.addPresenceRoutes();
        this.addCosmeticsRoutes();
        this.addFriendRoutes();
        this.addConversationRoutes();
        this.addGameplayRoutes();
        this.addOtherRoutes();
        this.addWishRoutes();
        this.server = HttpServer.create(address, 0);
        this.server.createContext("/", this::serve);
        this.server.createContext(UPLOADS, this::receiveUpload);
        this.server.setExecutor(this.executor);
        // The server's dispatcher thread takes its daemon flag from the thread that starts it: a daemon, so the
        // backend never keeps the JVM alive.
        Thread starter = new Thread(this.server::start, "backend-rest-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    int port() {
        return this.server.getAddress().getPort();
    }

    int routeCount() {
        return this.routes.size();
    }

    void stop() {
        this.server.stop(0);
        this.executor.shutdownNow();
    }

    private void route(String method, String path, Handler handler) {
        this.routes.add(new Route(method, path.substring(1).split("/"), handler));
    }

    // --- transport -------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = this.dispatch(exchange);
        } catch (Failure failure) {
            JsonObject error = new JsonObject();
            error.addProperty("code", failure.code);
            error.addProperty("message", failure.getMessage());
            reply = new Reply(failure.status, error, null, null, Map.of());
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException | ClassCastException | UnsupportedOperationException
                | NullPointerException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "INVALID_BODY");
            error.addProperty("message", String.valueOf(e.getMessage()));
            reply = new Reply(400, error, null, null, Map.of());
        }
        this.state.log.accept("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status());
        byte[] bytes = reply.bytes() != null ? reply.bytes() : reply.json() == null ? new byte[0] : GSON.toJson(reply.json()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType() != null ? reply.contentType() : "application/json");
        reply.headers().forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** A recording's upload (PUT, the body as it comes) to the session its path names. */
    private void receiveUpload(HttpExchange exchange) throws IOException {
        byte[] artifact;
        try (InputStream in = exchange.getRequestBody()) {
            artifact = in.readAllBytes();
        }
        BackendState.ProfilingSession session;
        synchronized (this.state) {
            session = this.state.profilingSessions.get(exchange.getRequestURI().getPath().substring(UPLOADS.length()));
            if (session != null && exchange.getRequestMethod().equals("PUT")) {
                session.artifact = artifact;
            }
        }
        int status = session == null ? 404 : exchange.getRequestMethod().equals("PUT") ? 200 : 405;
        this.state.log.accept("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " (" + artifact.length + " bytes)");
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws Failure, IOException {
        String[] segments = exchange.getRequestURI().getRawPath().substring(1).split("/");
        boolean pathKnown = false;
        for (Route route : this.routes) {
            List<String> params = match(route.segments(), segments);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (!route.method().equals(exchange.getRequestMethod())) {
                continue;
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonElement parsed = body.isBlank() ? null : JsonParser.parseString(body);
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) {
                token = token.substring(7);
            }
            Call call = new Call(params, query(exchange.getRequestURI().getRawQuery()),
                    parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject(), token);
            return route.handler().handle(call);
        }
        throw pathKnown ? new Failure(405, "METHOD_NOT_ALLOWED", exchange.getRequestMethod() + " is not served here")
                : new Failure(404, "NOT_FOUND", "No route " + exchange.getRequestURI().getPath());
    }

    private static List<String> match(String[] pattern, String[] segments) {
        if (pattern.length != segments.length) {
            return null;
        }
        List<String> params = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("{}")) {
                params.add(URLDecoder.decode(segments[i], StandardCharsets.UTF_8));
            } else if (!pattern[i].equals(segments[i])) {
                return null;
            }
        }
        return params;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    // --- helpers ---------------------------------------------------------------------------

    /** The caller: the token's player, or without a token the player whose join check passed last. */
    private Player caller(Call call) throws Failure {
        synchronized (this.state) {
            UUID id = call.token() != null ? this.state.tokens.get(call.token()) : this.state.signedIn;
            Player player = id == null ? null : this.state.player(id);
            if (player == null) {
                throw new Failure(401, "UNAUTHENTICATED", call.token() != null ? "Unknown or expired token" : "Not signed in");
            }
            return player;
        }
    }

    private Player playerParam(String id) throws Failure {
        try {
            Player player = this.state.player(UUID.fromString(id));
            if (player != null) {
                return player;
            }
        } catch (IllegalArgumentException ignored) {
            // Not an id: falls through to not found.
        }
        throw new Failure(404, "USER_NOT_FOUND", "No user " + id);
    }

    private BackendState.ProfilingSession profilingSession(Call call) throws Failure {
        Player player = this.caller(call);
        synchronized (this.state) {
            BackendState.ProfilingSession session = this.state.profilingSessions.get(call.param(0));
            if (session == null || !session.player.equals(player.id)) {
                throw new Failure(404, "SESSION_NOT_FOUND", "No profiling session " + call.param(0));
            }
            return session;
        }
    }

    /** The hex digest of the bytes by the algorithm (SHA-1, SHA-256, SHA-512). */
    static String hash(String algorithm, byte[] bytes) {
        try {
            return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of an id field, bare or in its {"value": ...} wrapper. */
    private static String idOf(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return idOf(element.getAsJsonObject().get("value"));
        }
        return element.getAsString();
    }

    private static String string(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonArray array(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static JsonElement text(String value) {
        return new JsonPrimitive(value);
    }

    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement element ? element
                    : value == null ? JsonNull.INSTANCE : value instanceof Number number ? new JsonPrimitive(number)
                    : value instanceof Boolean flag ? new JsonPrimitive(flag) : new JsonPrimitive(value.toString()));
        }
        return object;
    }

    /** One page of a list: page_size items from the offset that page_token holds, and the next page's token. */
    private static JsonObject page(String key, List<? extends JsonElement> all, Call call) throws Failure {
        int size;
        int offset;
        try {
            size = Math.max(1, Math.min(1000, Integer.parseInt(call.query().getOrDefault("page_size", "100"))));
            String token = call.query().get("page_token");
            offset = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new Failure(400, "INVALID_PAGE", "Bad page size or token");
        }
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) {
            items.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        if (offset + size < all.size()) {
            page.addProperty("nextPageToken", String.valueOf(offset + size));
        }
        return object(key, items, "page", page);
    }

    /** The address of one of the backend's files (under /files). */
    private String fileUrl(String path) {
        return "http://127.0.0.1:" + this.port() + "/files/" + path;
    }

    /** A drawing of the backend's, as a PNG, made once: an icon (64x64, a disc), a background (320x64) or a banner (320x128),
     * in colours of the path it is served at. */
    private byte[] drawing(String path) throws Failure {
        byte[] made = this.drawings.computeIfAbsent(path, key -> {
            int width = key.endsWith("icon.png") ? 64 : 320;
            int height = key.endsWith("banner.png") ? 128 : 64;
            java.awt.Color colour = new java.awt.Color(key.hashCode() & 0xFFFFFF);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D graphics = image.createGraphics();
            if (key.endsWith("icon.png")) {
                graphics.setColor(colour.brighter());
                graphics.fillOval(4, 4, width - 8, height - 8);
            } else {
                graphics.setPaint(new java.awt.GradientPaint(0, 0, colour.brighter(), width, height, colour.darker().darker()));
                graphics.fillRect(0, 0, width, height);
            }
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                return null;
            }
            return png.toByteArray();
        });
        if (made == null) {
            throw new Failure(500, "IMAGE_FAILED", "The drawing " + path + " could not be made");
        }
        return made;
    }

    private JsonObject profile(Player player) {
        return object("userId", BackendState.value(player.id.toString()), "displayName", player.name,
                "minecraftUuid", player.id.toString(), "customFields", new JsonObject());
    }

    private static JsonObject account(Player player) {
        return object("id", player.id.toString(), "mcUsername", player.name, "mcID", player.id.toString());
    }

    // --- the join check and tokens ---------------------------------------------------------

    private void addSessionRoutes() {
        this.route("GET", V2 + "/minecraft/server-id", call -> {
            String serverId = BackendState.randomId(15);
            synchronized (this.state) {
                this.state.serverIds.add(serverId);
            }
            return new Reply(201, text(serverId), null, null, Map.of());
        });
        this.route("GET", V2 + "/minecraft/has-joined/{}", call -> {
            String serverId = call.query().get("token");
            synchronized (this.state) {
                if (serverId == null || !this.state.serverIds.remove(serverId)) {
                    throw new Failure(403, "UNKNOWN_SERVER_ID", "The server id was not issued here or was used already");
                }
            }
            ProfileResult joined = this.sessions.hasJoinedServer(call.param(0), serverId, null);
            if (joined == null) {
                throw new Failure(403, "NOT_JOINED", call.param(0) + " has not joined " + serverId);
            }
            synchronized (this.state) {
                Player player = this.state.register(joined.profile().id(), joined.profile().name());
                this.state.signedIn = player.id;
                return new Reply(200, account(player), null, null, Map.of("Authorization", this.state.issueToken(player)));
            }
        });
        this.route("POST", V2 + "/auth/refresh", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                if (call.token() != null) {
                    this.state.tokens.remove(call.token());
                }
                return new Reply(204, null, null, null, Map.of("Authorization", this.state.issueToken(me)));
            }
        });
        this.route("GET", V2 + "/auth/token", call -> Reply.json(text(this.state.issueToken(this.caller(call)))));
        this.route("GET", V2 + "/minecraft/server-token", call -> {
            Player me = this.caller(call);
            String token = BackendState.randomId(24);
            synchronized (this.state) {
                this.state.serverTokens.put(token, me.id);
            }
            return Reply.json(text(token));
        });
        this.route("GET", V2 + "/policy/me/effective", call -> {
            this.caller(call);
            // The backend grants no permissions, roles or features.
            return Reply.json(object("flatten", new JsonObject()));
        });
        this.route("GET", V2 + "/policy/bans", call -> {
            this.caller(call);
            // No player is banned here.
            return Reply.json(new JsonArray());
        });
    }

    // --- profiles and communication settings -----------------------------------------------

    private void addProfileRoutes() {
        this.route("GET", V2 + "/profile/me", call -> Reply.json(object("profile", this.profile(this.caller(call)))));
        this.route("GET", V2 + "/profile/by-id/{}", call -> Reply.json(object("profile", this.profile(this.playerParam(call.param(0))))));
        this.route("POST", V2 + "/profile/bulk", call -> {
            List<Player> found = new ArrayList<>();
            synchronized (this.state) {
                for (String key : List.of("userIds", "ids", "mcIDs")) {
                    for (JsonElement id : array(call.body(), key)) {
                        try {
                            Player player = this.state.player(UUID.fromString(idOf(id)));
                            if (player != null && !found.contains(player)) {
                                found.add(player);
                            }
                        } catch (IllegalArgumentException ignored) {
                            // Not an id: nobody to find.
                        }
                    }
                }
                for (JsonElement name : array(call.body(), "mcUsernames")) {
                    Player player = this.state.lookUp(name.getAsString());
                    if (player != null && !found.contains(player)) {
                        found.add(player);
                    }
                }
                UUID viewer = call.token() != null ? this.state.tokens.get(call.token()) : this.state.signedIn;
                JsonArray profiles = new JsonArray();
                JsonArray presences = new JsonArray();
                JsonArray results = new JsonArray();
                for (Player player : found) {
                    profiles.add(this.profile(player));
                    presences.add(this.state.presence(player, viewer));
                    results.add(account(player));
                }
                return Reply.json(object("profiles", profiles, "presences", presences, "total", found.size(), "results", results));
            }
        });
        this.route("GET", V2 + "/profile/search", call -> {
            String query = call.query().getOrDefault("query", "").trim();
            int limit = Math.max(1, Integer.parseInt(call.query().getOrDefault("page.pageSize", "20")));
            JsonArray profiles = new JsonArray();
            synchronized (this.state) {
                this.state.lookUp(query);
                for (Player player : this.state.players.values()) {
                    if (!query.isEmpty() && player.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)) && profiles.size() < limit) {
                        profiles.add(this.profile(player));
                    }
                }
            }
            return Reply.json(object("profiles", profiles));
        });
        this.route("GET", V2 + "/communication/settings", call -> Reply.json(this.settings(this.caller(call))));
        this.route("PUT", V2 + "/communication/settings", call -> {
            Player me = this.caller(call);
            JsonObject body = call.body();
            synchronized (this.state) {
                boolean restricted = me.restrictStatusBroadcast;
                if (body.has("allowDmFrom")) {
                    me.allowDmFrom = string(body, "allowDmFrom");
                }
                if (body.has("allowFriendRequestsFrom")) {
                    me.allowFriendRequestsFrom = string(body, "allowFriendRequestsFrom");
                }
                if (body.has("blockNonFriendChats")) {
                    me.allowDmFrom = body.get("blockNonFriendChats").getAsBoolean() ? "ALLOW_DM_FROM_FRIENDS" : "ALLOW_DM_FROM_EVERYONE";
                }
                if (body.has("blockUnknownFriendRequests")) {
                    me.allowFriendRequestsFrom = body.get("blockUnknownFriendRequests").getAsBoolean()
                            ? "ALLOW_FRIEND_REQUESTS_FROM_FRIENDS_OF_FRIENDS" : "ALLOW_FRIEND_REQUESTS_FROM_EVERYONE";
                }
                if (body.has("restrictStatusBroadcast")) {
                    me.restrictStatusBroadcast = body.get("restrictStatusBroadcast").getAsBoolean();
                }
                if (restricted != me.restrictStatusBroadcast) {
                    this.state.presenceChanged(me);
                }
                return Reply.json(this.settings(me));
            }
        });
    }

    private JsonObject settings(Player player) {
        return object("allowDmFrom", player.allowDmFrom, "allowFriendRequestsFrom", player.allowFriendRequestsFrom,
                "blockNonFriendChats", !"ALLOW_DM_FROM_EVERYONE".equals(player.allowDmFrom),
                "blockUnknownFriendRequests", !"ALLOW_FRIEND_REQUESTS_FROM_EVERYONE".equals(player.allowFriendRequestsFrom),
                "restrictStatusBroadcast", player.restrictStatusBroadcast);
    }

    // --- presence, client environment and playtime -----------------------------------------

    private void addPresenceRoutes() {
        this.route("PUT", V2 + "/presence/me/location", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                me.location = string(call.body(), "location");
                me.lastActivityMillis = System.currentTimeMillis();
                this.state.presenceChanged(me);
                return Reply.json(this.state.presence(me, me.id));
            }
        });
        this.route("PUT", V2 + "/presence/me/status", call -> {
            Player me = this.caller(call);
            String status = string(call.body(), "status");
            // The client's OnlineStatus names busy BUSY, the presence wire DND.
            String wire = status == null ? "" : status.trim().toUpperCase(Locale.ROOT).replaceFirst("^PRESENCE_STATUS_", "").replace("BUSY", "DND");
            if (!List.of("ONLINE", "AWAY", "DND", "INVISIBLE").contains(wire)) {
                throw new Failure(400, "INVALID_STATUS", "Unknown status " + status);
            }
            synchronized (this.state) {
                me.chosenStatus = "PRESENCE_STATUS_" + wire;
                this.state.presenceChanged(me);
                return Reply.json(this.state.presence(me, me.id));
            }
        });
        this.route("GET", V2 + "/presence/{}", call -> {
            Player player = this.playerParam(call.param(0));
            synchronized (this.state) {
                UUID viewer = call.token() != null ? this.state.tokens.get(call.token()) : this.state.signedIn;
                return Reply.json(this.state.presence(player, viewer));
            }
        });
        this.route("POST", V2 + "/presence/me/client-environment", call -> {
            Player me = this.caller(call);
            String launchId = string(call.body(), "launchId");
            JsonArray mods = array(call.body(), "mods");
            if (launchId == null || launchId.isEmpty() || mods.size() > 200) {
                throw new Failure(400, "INVALID_ENVIRONMENT", "A launch id and at most 200 mods are required");
            }
            synchronized (this.state) {
                me.launchId = launchId;
                me.mods = mods;
                me.lastSequence = 0;
                this.state.active(me, null);
            }
            return Reply.json(object("launchId", launchId, "mods", mods.size()));
        });
        this.route("POST", V2 + "/presence/me/playtime", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                if (me.launchId == null || !me.launchId.equals(string(call.body(), "launchId"))) {
                    throw new Failure(412, "ENVIRONMENT_REQUIRED", "Report the client environment of this launch first");
                }
                long sequence = call.body().get("seq").getAsLong();
                String host = null;
                // A report already counted (same or older sequence) is answered again without counting it twice.
                if (sequence > me.lastSequence) {
                    for (JsonElement element : array(call.body(), "segments")) {
                        JsonObject segment = element.getAsJsonObject();
                        host = string(segment, "host");
                        me.playtime.merge(host + " " + string(segment, "day"), segment.get("seconds").getAsLong(), Long::sum);
                    }
                    me.lastSequence = sequence;
                }
                this.state.active(me, host);
                long total = me.playtime.values().stream().mapToLong(Long::longValue).sum();
                return Reply.json(object("seq", me.lastSequence, "totalSeconds", total));
            }
        });
    }

    // --- cosmetics -------------------------------------------------------------------------

    private void addCosmeticsRoutes() {
        this.route("GET", V2 + "/cosmetics/catalog", call -> {
            List<JsonObject> items = new ArrayList<>();
            for (Item item : BackendState.CATALOG) {
                items.add(object("id", BackendState.value(item.slug()), "type", item.type(), "displayName", item.name(),
                        "assetRef", item.assetRef(), "metadata", object("name", item.name(), "price", item.price())));
            }
            return Reply.json(page("items", items, call));
        });
        this.route("GET", V2 + "/cosmetics/owned", call -> {
            Player me = this.caller(call);
            List<JsonObject> owned = new ArrayList<>();
            synchronized (this.state) {
                for (String slug : me.owned) {
                    owned.add(object("cosmeticId", BackendState.value(slug), "userId", BackendState.value(me.id.toString())));
                }
            }
            return Reply.json(page("ownerships", owned, call));
        });
        this.route("GET", V2 + "/cosmetics/equipped", call -> Reply.json(this.equipped(this.caller(call))));
        this.route("PUT", V2 + "/cosmetics/equipped", call -> {
            Player me = this.caller(call);
            JsonElement slotsElement = call.body().get("slots");
            Map<String, String> slots = new LinkedHashMap<>();
            if (slotsElement != null && slotsElement.isJsonObject()) {
                for (Map.Entry<String, JsonElement> slot : slotsElement.getAsJsonObject().entrySet()) {
                    slots.put(slot.getKey(), idOf(slot.getValue()));
                }
            }
            synchronized (this.state) {
                for (Map.Entry<String, String> slot : slots.entrySet()) {
                    Item item = BackendState.item(slot.getValue());
                    if (item == null || !item.type().equals(slot.getKey())) {
                        throw new Failure(400, "INVALID_SLOT", slot.getValue() + " does not go in " + slot.getKey());
                    }
                    if (!me.owned.contains(item.slug())) {
                        throw new Failure(403, "NOT_OWNED", item.slug() + " is not owned");
                    }
                }
                me.equipped.clear();
                me.equipped.putAll(slots);
                JsonObject equipped = this.equipped(me);
                this.state.publish(me.id, "cosmetics.equipped", equipped.getAsJsonObject("equipped"));
                return Reply.json(equipped);
            }
        });
    }

    private JsonObject equipped(Player player) {
        JsonObject slots = new JsonObject();
        synchronized (this.state) {
            player.equipped.forEach((type, slug) -> slots.add(type, BackendState.value(slug)));
        }
        return object("equipped", object("userId", BackendState.value(player.id.toString()), "slots", slots));
    }

    // --- friends, requests and blocks ------------------------------------------------------

    private static JsonObject request(FriendRequest request) {
        return object("requestId", BackendState.value(request.id()), "fromUserId", BackendState.value(request.from().toString()),
                "toUserId", BackendState.value(request.to().toString()), "sentAt", request.sentAt());
    }

    private void addFriendRoutes() {
        this.route("GET", V2 + "/friends", call -> {
            Player me = this.caller(call);
            List<JsonObject> friendships = new ArrayList<>();
            synchronized (this.state) {
                for (Friendship friendship : this.state.friendships.values()) {
                    if (friendship.a().equals(me.id) || friendship.b().equals(me.id)) {
                        friendships.add(object("userAId", BackendState.value(friendship.a().toString()),
                                "userBId", BackendState.value(friendship.b().toString()), "createdAt", friendship.since()));
                    }
                }
            }
            return Reply.json(page("friendships", friendships, call));
        });
        this.route("DELETE", V2 + "/friends/{}", call -> {
            Player me = this.caller(call);
            if (!this.state.unfriend(me.id, this.playerParam(call.param(0)).id)) {
                throw new Failure(404, "NOT_FRIENDS", "Not friends with " + call.param(0));
            }
            return Reply.empty();
        });
        this.route("GET", V2 + "/friends/requests", call -> {
            Player me = this.caller(call);
            String direction = call.query().getOrDefault("direction", "FRIEND_REQUEST_DIRECTION_BOTH");
            boolean incoming = direction.endsWith("_INCOMING") || direction.endsWith("_BOTH");
            boolean outgoing = direction.endsWith("_OUTGOING") || direction.endsWith("_BOTH");
            if (!incoming && !outgoing) {
                throw new Failure(400, "INVALID_DIRECTION", "Unknown direction " + direction);
            }
            List<JsonObject> requests = new ArrayList<>();
            synchronized (this.state) {
                for (FriendRequest request : this.state.requests.values()) {
                    if (incoming && request.to().equals(me.id) || outgoing && request.from().equals(me.id)) {
                        requests.add(request(request));
                    }
                }
            }
            return Reply.json(page("friendRequests", requests, call));
        });
        this.route("POST", V2 + "/friends/requests", call -> {
            Player me = this.caller(call);
            Player to = this.playerParam(String.valueOf(idOf(call.body().get("toUserId"))));
            synchronized (this.state) {
                if (to == me) {
                    throw new Failure(400, "SELF_REQUEST", "You can't befriend yourself");
                }
                if (this.state.blocked(me.id, to.id)) {
                    throw new Failure(403, "BLOCKED", "A block stands between you");
                }
                if (this.state.friends(me.id, to.id)) {
                    throw new Failure(409, "ALREADY_FRIENDS", "Already friends");
                }
                FriendRequest pending = this.state.pendingBetween(me.id, to.id);
                if (pending != null && pending.from().equals(me.id)) {
                    throw new Failure(409, "REQUEST_PENDING", "A request is already pending");
                }
                if (pending != null) {
                    // Asking someone who asked you first accepts their request.
                    this.state.requests.remove(pending.id());
                    this.state.befriend(pending.from(), pending.to());
                    this.state.publishRequest(pending, "ACCEPTED");
                    return Reply.json(object("friendRequest", request(pending)));
                }
                boolean allowed = switch (to.allowFriendRequestsFrom) {
                    case "ALLOW_FRIEND_REQUESTS_FROM_EVERYONE" -> true;
                    case "ALLOW_FRIEND_REQUESTS_FROM_FRIENDS_OF_FRIENDS" -> this.state.friendsOfFriends(me.id, to.id);
                    default -> false;
                };
                if (!allowed) {
                    throw new Failure(403, "REQUESTS_NOT_ALLOWED", to.name + " does not take friend requests from you");
                }
                FriendRequest request = new FriendRequest(UUID.randomUUID().toString(), me.id, to.id, BackendState.now());
                this.state.requests.put(request.id(), request);
                this.state.publishRequest(request, null);
                return Reply.json(object("friendRequest", request(request)));
            }
        });
        this.route("POST", V2 + "/friends/requests/{}/respond", call -> {
            Player me = this.caller(call);
            String decision = string(call.body(), "decision");
            synchronized (this.state) {
                FriendRequest request = this.state.requests.get(call.param(0));
                if (request == null || !request.to().equals(me.id)) {
                    throw new Failure(404, "REQUEST_NOT_FOUND", "No request " + call.param(0) + " to you");
                }
                if ("FRIEND_REQUEST_DECISION_ACCEPT".equals(decision)) {
                    this.state.requests.remove(request.id());
                    this.state.befriend(request.from(), request.to());
                    this.state.publishRequest(request, "ACCEPTED");
                } else if ("FRIEND_REQUEST_DECISION_DENY".equals(decision)) {
                    this.state.requests.remove(request.id());
                    this.state.publishRequest(request, "DECLINED");
                } else {
                    throw new Failure(400, "INVALID_DECISION", "Unknown decision " + decision);
                }
            }
            return Reply.empty();
        });
        this.route("DELETE", V2 + "/friends/requests/{}", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                FriendRequest request = this.state.requests.get(call.param(0));
                if (request == null || !request.from().equals(me.id)) {
                    throw new Failure(404, "REQUEST_NOT_FOUND", "No request " + call.param(0) + " from you");
                }
                this.state.requests.remove(request.id());
                this.state.publishRequest(request, "CANCELLED");
            }
            return Reply.empty();
        });
        this.route("GET", V2 + "/blocks", call -> {
            Player me = this.caller(call);
            List<JsonObject> blocks = new ArrayList<>();
            synchronized (this.state) {
                this.state.blocks.getOrDefault(me.id, Map.of()).forEach((blocked, since) ->
                        blocks.add(object("blockedId", BackendState.value(blocked.toString()), "createdAt", since)));
            }
            return Reply.json(page("blocks", blocks, call));
        });
        this.route("POST", V2 + "/blocks/{}", call -> {
            Player me = this.caller(call);
            Player blocked = this.playerParam(call.param(0));
            synchronized (this.state) {
                if (blocked == me) {
                    throw new Failure(400, "SELF_BLOCK", "You can't block yourself");
                }
                this.state.blocks.computeIfAbsent(me.id, id -> new LinkedHashMap<>()).putIfAbsent(blocked.id, BackendState.now());
                // A block ends the friendship and any pending request between the two.
                this.state.unfriend(me.id, blocked.id);
                FriendRequest pending = this.state.pendingBetween(me.id, blocked.id);
                if (pending != null) {
                    this.state.requests.remove(pending.id());
                    this.state.publishRequest(pending, pending.from().equals(me.id) ? "CANCELLED" : "DECLINED");
                }
            }
            return Reply.empty();
        });
        this.route("DELETE", V2 + "/blocks/{}", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                if (this.state.blocks.getOrDefault(me.id, new HashMap<>()).remove(this.playerParam(call.param(0)).id) == null) {
                    throw new Failure(404, "NOT_BLOCKED", call.param(0) + " is not blocked");
                }
            }
            return Reply.empty();
        });
    }

    // --- conversations and messages --------------------------------------------------------

    /** The conversation as the viewer sees it: a direct one lists the other member first, the one the client writes to. */
    private JsonObject conversation(Conversation conversation, UUID viewer) {
        JsonArray members = new JsonArray();
        conversation.members.stream().sorted(Comparator.comparing(member -> !conversation.group && member.equals(viewer)))
                .forEach(member -> members.add(BackendState.value(member.toString())));
        JsonArray closedBy = new JsonArray();
        conversation.closedBy.forEach(member -> closedBy.add(BackendState.value(member.toString())));
        return object("conversationId", BackendState.value(conversation.id),
                "type", conversation.group ? "CONVERSATION_TYPE_GROUP" : "CONVERSATION_TYPE_DM", "memberIds", members,
                "ownerId", conversation.owner == null ? null : BackendState.value(conversation.owner.toString()),
                "name", conversation.name, "closedByIds", closedBy, "updatedAt", conversation.updatedAt);
    }

    private static JsonObject message(Message message) {
        return object("messageId", BackendState.value(message.id()), "senderId", BackendState.value(message.sender().toString()),
                "body", message.body(), "sentAt", message.sentAt(), "clientMessageId", message.clientMessageId());
    }

    /** The conversation, when the caller is one of its members. */
    private Conversation membership(Player me, String id) throws Failure {
        Conversation conversation = this.state.conversations.get(id);
        if (conversation == null || !conversation.members.contains(me.id)) {
            throw new Failure(404, "CONVERSATION_NOT_FOUND", "No conversation " + id + " of yours");
        }
        return conversation;
    }

    /** Whether the sender may write to the player directly: no block between them, and the player's DM setting. */
    private void checkDirect(Player sender, Player to) throws Failure {
        if (this.state.blocked(sender.id, to.id)) {
            throw new Failure(403, "BLOCKED", "A block stands between you");
        }
        if (!"ALLOW_DM_FROM_EVERYONE".equals(to.allowDmFrom) && !this.state.friends(sender.id, to.id)) {
            throw new Failure(403, "DMS_NOT_ALLOWED", to.name + " takes messages from friends only");
        }
    }

    private List<Player> members(JsonArray ids) throws Failure {
        List<Player> players = new ArrayList<>();
        for (JsonElement id : ids) {
            players.add(this.playerParam(idOf(id)));
        }
        return players;
    }

    private void addConversationRoutes() {
        this.route("GET", V2 + "/conversations", call -> {
            Player me = this.caller(call);
            List<JsonObject> conversations = new ArrayList<>();
            synchronized (this.state) {
                this.state.conversations.values().stream().filter(c -> c.members.contains(me.id))
                        .sorted(Comparator.comparing((Conversation c) -> c.updatedAt).reversed())
                        .forEach(c -> conversations.add(this.conversation(c, me.id)));
            }
            return Reply.json(page("conversations", conversations, call));
        });
        this.route("GET", V2 + "/conversations/{}/messages", call -> {
            Player me = this.caller(call);
            List<JsonObject> messages = new ArrayList<>();
            synchronized (this.state) {
                List<Message> all = this.membership(me, call.param(0)).messages;
                // Newest first.
                for (int i = all.size() - 1; i >= 0; i--) {
                    messages.add(message(all.get(i)));
                }
            }
            return Reply.json(page("messages", messages, call));
        });
        this.route("POST", V2 + "/conversations/{}/messages", call -> {
            Player me = this.caller(call);
            String body = string(call.body(), "body");
            String clientMessageId = string(call.body(), "clientMessageId");
            if (body == null || body.isBlank() || body.length() > 2000) {
                throw new Failure(400, "INVALID_MESSAGE", "A message holds 1 to 2000 characters");
            }
            synchronized (this.state) {
                Conversation conversation = this.membership(me, call.param(0));
                for (Message sent : conversation.messages) {
                    // A retried send (same client message id) is answered with the message it already made.
                    if (clientMessageId != null && clientMessageId.equals(sent.clientMessageId()) && sent.sender().equals(me.id)) {
                        return Reply.json(message(sent));
                    }
                }
                if (!conversation.group) {
                    for (UUID member : conversation.members) {
                        if (!member.equals(me.id)) {
                            this.checkDirect(me, this.state.player(member));
                        }
                    }
                }
                return Reply.json(message(this.state.post(conversation, me.id, body, clientMessageId)));
            }
        });
        this.route("POST", V2 + "/conversations/dm", call -> {
            Player me = this.caller(call);
            Player peer = this.playerParam(String.valueOf(idOf(call.body().get("peerUserId"))));
            synchronized (this.state) {
                if (peer == me) {
                    throw new Failure(400, "SELF_CONVERSATION", "You can't message yourself");
                }
                Conversation conversation = this.state.directConversation(me.id, peer.id);
                if (conversation == null) {
                    this.checkDirect(me, peer);
                    conversation = new Conversation(false, null, null);
                    conversation.members.add(me.id);
                    conversation.members.add(peer.id);
                    this.state.conversations.put(conversation.id, conversation);
                }
                return Reply.json(this.conversation(conversation, me.id));
            }
        });
        this.route("POST", V2 + "/conversations/group", call -> {
            Player me = this.caller(call);
            String name = string(call.body(), "name");
            if (name == null || name.isBlank()) {
                throw new Failure(400, "INVALID_NAME", "A group needs a name");
            }
            synchronized (this.state) {
                Conversation conversation = new Conversation(true, me.id, name.trim());
                conversation.members.add(me.id);
                this.members(array(call.body(), "initialMemberIds")).forEach(member -> conversation.members.add(member.id));
                this.state.conversations.put(conversation.id, conversation);
                return Reply.json(this.conversation(conversation, me.id));
            }
        });
        this.route("PUT", V2 + "/conversations/{}/closed", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                Conversation conversation = this.membership(me, call.param(0));
                if (call.body().get("closed").getAsBoolean()) {
                    conversation.closedBy.add(me.id);
                } else {
                    conversation.closedBy.remove(me.id);
                }
                return Reply.json(this.conversation(conversation, me.id));
            }
        });
        this.route("POST", V2 + "/conversations/{}/typing", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                this.state.typing(this.membership(me, call.param(0)), me.id);
            }
            return Reply.empty();
        });
        this.route("DELETE", V2 + "/conversations/{}/members/me", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                Conversation conversation = this.membership(me, call.param(0));
                if (!conversation.group) {
                    throw new Failure(400, "NOT_A_GROUP", "A direct conversation can't be left; close it instead");
                }
                conversation.members.remove(me.id);
                if (conversation.members.isEmpty()) {
                    this.state.conversations.remove(conversation.id);
                }
            }
            return Reply.empty();
        });
        this.route("POST", V2 + "/conversations/{}/members", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                Conversation conversation = this.membership(me, call.param(0));
                if (!conversation.group) {
                    throw new Failure(400, "NOT_A_GROUP", "Members join groups only");
                }
                this.members(array(call.body(), "userIds")).forEach(member -> conversation.members.add(member.id));
                return Reply.json(this.conversation(conversation, me.id));
            }
        });
    }

    // --- the daily streak and mod profiles -------------------------------------------------

    private JsonObject streak(Player me) {
        synchronized (this.state) {
            int live = this.state.liveStreak(me);
            int cycleDay = live == 0 ? 0 : (live - 1) % BackendState.STREAK_REWARD_CENTS.length + 1;
            JsonArray rewards = new JsonArray();
            for (int day = 1; day <= BackendState.STREAK_REWARD_CENTS.length; day++) {
                rewards.add(object("day", day, "name", "Day " + day, "claimed", day <= cycleDay,
                        "reward", object("amountCents", BackendState.STREAK_REWARD_CENTS[day - 1])));
            }
            String next = this.state.claimable(me) ? null : BackendState.today().plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toString();
            return object("streak", object("currentStreak", live, "longestStreak", me.longestStreak, "nextClaimEligibleAt", next),
                    "rewards", rewards);
        }
    }

    private void addGameplayRoutes() {
        this.route("GET", V2 + "/gameplay/me/streak", call -> Reply.json(this.streak(this.caller(call))));
        this.route("POST", V2 + "/gameplay/me/streak/claim", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                if (!this.state.claimable(me)) {
                    throw new Failure(409, "ALREADY_CLAIMED", "Today's reward is claimed; come back tomorrow");
                }
                LocalDate today = BackendState.today();
                me.currentStreak = this.state.liveStreak(me) + 1;
                me.longestStreak = Math.max(me.longestStreak, me.currentStreak);
                me.lastClaim = today;
                me.coins += (int) (BackendState.STREAK_REWARD_CENTS[(me.currentStreak - 1) % BackendState.STREAK_REWARD_CENTS.length] / 100);
            }
            return Reply.json(this.streak(me));
        });
        this.route("POST", V2 + "/modprofile", call -> {
            this.caller(call);
            String content = string(call.body(), "profileContent");
            if (content == null || content.isEmpty()) {
                throw new Failure(400, "EMPTY_PROFILE", "A profile needs content");
            }
            String id = BackendState.randomId(9);
            synchronized (this.state) {
                this.state.modProfiles.put(id, content);
            }
            return Reply.json(object("profileId", id));
        });
        this.route("GET", V2 + "/modprofile/{}", call -> {
            synchronized (this.state) {
                String content = this.state.modProfiles.get(call.param(0));
                if (content == null) {
                    throw new Failure(404, "PROFILE_NOT_FOUND", "No mod profile " + call.param(0));
                }
                return Reply.json(object("profileContent", content));
            }
        });
    }

    // --- partner data, news, the store, outside services ---

    private void addOtherRoutes() {
        // The partner servers (of the zone asked for, or all), each with its card's icon and background.
        this.route("GET", V2 + "/partner-data/servers", call -> {
            String zone = call.query().getOrDefault("zone", "");
            List<JsonObject> servers = new ArrayList<>();
            synchronized (this.state) {
                for (BackendState.PartnerServer server : this.state.partnerServers) {
                    if (zone.isEmpty() || zone.equals(server.zone())) {
                        String region = this.state.zones.stream().filter(z -> z.id().equals(server.zone())).map(BackendState.Zone::region)
                                .findFirst().orElse(null);
                        servers.add(object("id", server.id(), "name", server.name(), "hostname", server.hostname(), "region", region,
                                "country", server.country(), "iconUrl", this.fileUrl("partner/" + server.id() + "/icon.png"),
                                "backgroundUrl", this.fileUrl("partner/" + server.id() + "/background.png"), "motd", server.motd(),
                                "playerCount", server.playerCount(), "maxPlayers", server.maxPlayers(), "pinned", true,
                                "pinOptions", object("removable", true)));
                    }
                }
            }
            return Reply.json(page("servers", servers, call));
        });
        // Each partner server's decoration in the server list: its badge, and its background with the background's SHA-1.
        this.route("GET", V2 + "/partner-data/serverlist-decorations", call -> {
            List<JsonObject> decorations = new ArrayList<>();
            synchronized (this.state) {
                for (BackendState.PartnerServer server : this.state.partnerServers) {
                    JsonArray patterns = new JsonArray();
                    patterns.add(server.matchPattern());
                    String background = "partner/" + server.id() + "/background.png";
                    decorations.add(object("id", server.id(), "name", server.name(), "matchPatterns", patterns, "badge", server.badge(),
                            "background", object("url", this.fileUrl(background), "sha1",
                                    hash("SHA-1", this.drawing(background))), "country", server.country()));
                }
            }
            return Reply.json(page("decorations", decorations, call));
        });
        this.route("GET", V2 + "/partner-data/zones", call -> {
            List<JsonObject> zones = new ArrayList<>();
            synchronized (this.state) {
                this.state.zones.forEach(zone -> zones.add(object("id", zone.id(), "region", zone.region())));
            }
            return Reply.json(page("zones", zones, call));
        });
        // The latest news threads, newest first, at most the limit asked for.
        this.route("GET", V2 + "/community/news/latest", call -> {
            JsonArray threads = new JsonArray();
            synchronized (this.state) {
                int limit;
                try {
                    limit = Math.max(1, Integer.parseInt(call.query().getOrDefault("limit", "10")));
                } catch (NumberFormatException e) {
                    throw new Failure(400, "INVALID_LIMIT", "Bad limit");
                }
                this.state.news.stream().limit(limit).forEach(thread -> threads.add(object("threadId", thread.threadId(), "title",
                        thread.title(), "bannerUrl", this.fileUrl("news/" + thread.threadId() + "/banner.png"))));
            }
            return Reply.json(object("threads", threads));
        });
        // The partner servers' icons and backgrounds and the news threads' banners: drawings of the backend's own.
        this.route("GET", "/files/partner/{}/{}", call -> {
            synchronized (this.state) {
                if (this.state.partnerServers.stream().noneMatch(server -> server.id().equals(call.param(0)))
                        || !List.of("icon.png", "background.png").contains(call.param(1))) {
                    throw new Failure(404, "NO_SUCH_FILE", "No file " + call.param(1) + " of partner server " + call.param(0));
                }
            }
            return new Reply(200, null, this.drawing("partner/" + call.param(0) + "/" + call.param(1)), "image/png", Map.of());
        });
        this.route("GET", "/files/news/{}/banner.png", call -> {
            synchronized (this.state) {
                if (this.state.news.stream().noneMatch(thread -> thread.threadId().equals(call.param(0)))) {
                    throw new Failure(404, "NO_SUCH_THREAD", "No news thread " + call.param(0));
                }
            }
            return new Reply(200, null, this.drawing("news/" + call.param(0) + "/banner.png"), "image/png", Map.of());
        });
        // The store holds one collection, this week's (Monday to Monday, UTC): the catalog's priced items; none follows it.
        this.route("GET", V2 + "/commerce/store/collection", call -> {
            JsonArray items = new JsonArray();
            for (Item item : BackendState.CATALOG) {
                if (!"0".equals(item.price())) {
                    JsonArray granted = new JsonArray();
                    granted.add(object("ref", item.slug()));
                    items.add(object("item", object("rollTier", "rare", "sortOrder", items.size()), "soldOut", false,
                            "product", object("name", item.name(), "priceCents", Math.round(Double.parseDouble(item.price()) * 100),
                                    "grantedItems", granted)));
                }
            }
            LocalDate monday = BackendState.today().with(java.time.DayOfWeek.MONDAY);
            return Reply.json(object("collection", object("name", "Featured", "startsAt", monday.atStartOfDay(ZoneOffset.UTC).toInstant().toString(),
                    "vaultsAt", monday.plusWeeks(1).atStartOfDay(ZoneOffset.UTC).toInstant().toString()), "items", items,
                    "serverTime", java.time.Instant.now().toString()));
        });
        this.route("GET", V2 + "/commerce/store/collection/next", call -> {
            throw new Failure(404, "NO_COLLECTION", "The store has no next collection");
        });
        this.route("GET", V2 + "/geo", call -> {
            throw new Failure(404, "LOCATION_UNKNOWN", "No location is known for this address");
        });
        this.route("GET", V2 + "/hypixel-stats/{}", call -> {
            throw new Failure(404, "STATS_NOT_FOUND", "No network stats are held for " + call.param(0));
        });
        // Detection is the backend's own switch, the setting backend.profiling.detection (off unless true); when on, the
        // backend sends its thresholds, and grants each player one recording a run, which it takes at its upload address
        // and checks against what the client reports on completion.
        this.route("GET", V2 + "/profiling/config", call -> {
            this.caller(call);
            return Reply.json(Boolean.getBoolean(PROFILING_SETTING) ? object("detectionEnabled", true, "thresholds", PROFILING_THRESHOLDS)
                    : object("detectionEnabled", false));
        });
        this.route("POST", V2 + "/profiling/eligibility", call -> {
            Player player = this.caller(call);
            synchronized (this.state) {
                if (!Boolean.getBoolean(PROFILING_SETTING)) {
                    return Reply.json(object("decision", "SKIP", "reason", "Detection is off", "cooldownSeconds", 3600));
                }
                if (this.state.profilingSessions.values().stream().anyMatch(session -> session.player.equals(player.id))) {
                    return Reply.json(object("decision", "SKIP", "reason", "One recording a run is collected", "cooldownSeconds", -1));
                }
                BackendState.ProfilingSession session = new BackendState.ProfilingSession(BackendState.randomId(12), player.id);
                this.state.profilingSessions.put(session.id, session);
                return Reply.json(object("decision", "PROFILE", "sessionId", session.id, "durationSeconds", 60,
                        "maxRecordingBytes", 64L * 1024 * 1024, "cooldownSeconds", 600));
            }
        });
        this.route("POST", V2 + "/profiling/sessions/{}/upload-url", call -> Reply.json(object("url",
                "http://127.0.0.1:" + this.port() + UPLOADS + this.profilingSession(call).id, "expiresInSeconds", 900)));
        this.route("POST", V2 + "/profiling/sessions/{}/complete", call -> {
            BackendState.ProfilingSession session = this.profilingSession(call);
            synchronized (this.state) {
                if (session.artifact == null || session.artifact.length != call.body().get("sizeBytes").getAsLong()
                        || !hash("SHA-256", session.artifact).equals(string(call.body(), "sha256"))) {
                    throw new Failure(409, "ARTIFACT_MISMATCH", "The upload of session " + session.id + " is missing or differs from the report");
                }
                session.status = "completed";
            }
            this.state.log.accept("[backend] profiling session " + session.id + " completed: " + session.artifact.length + " bytes, "
                    + call.body().get("recordedSeconds") + " s recorded");
            return Reply.empty();
        });
        this.route("POST", V2 + "/profiling/sessions/{}/fail", call -> {
            BackendState.ProfilingSession session = this.profilingSession(call);
            session.status = "failed: " + string(call.body(), "reason");
            return Reply.empty();
        });
        this.route("POST", V2 + "/trusted-servers/authorize-content", call ->
                Reply.json(object("authorized", false, "reason", string(call.body(), "hostname") + " is not a trusted server")));
        // The servers whose hosts the client disables mods on (ServerMetadataHandler): the backend's data file.
        this.route("GET", "/files/metadata/disabled-mods.json", call -> {
            try (InputStream in = RestApi.class.getResourceAsStream("/backend/disabled-mods.json")) {
                return new Reply(200, null, in.readAllBytes(), "application/json", Map.of());
            } catch (IOException e) {
                throw new Failure(500, "FILE_UNREADABLE", e.getMessage());
            }
        });
        // A resource pack the web page has the client download (its files' url): a zip of the pack's pack.mcmeta, described by its name.
        this.route("GET", "/files/resourcepacks/{}", call -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("pack.mcmeta"));
                zip.write(GSON.toJson(object("pack", object("pack_format", 75, "description", call.param(0)))).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new Failure(500, "ZIP_FAILED", e.getMessage());
            }
            return new Reply(200, null, bytes.toByteArray(), "application/zip", Map.of());
        });
        // The relays an open world is hosted through (ProxyModule's relay list).
        this.route("GET", "/proxy_list.json", call -> {
            synchronized (this.state) {
                return Reply.json(this.state.relays.deepCopy());
            }
        });
        this.route("POST", V2 + "/aternos/auto-start", call -> {
            throw new Failure(404, "NOT_AN_ATERNOS_SERVER", string(call.body(), "serverAddress") + " is not known here");
        });
        for (String prefix : List.of("", "/mcpvp")) {
            this.route("GET", V2 + prefix + "/discord/me", call -> {
                this.caller(call);
                throw new Failure(404, "NOT_LINKED", "No Discord account is linked");
            });
            this.route("GET", V2 + prefix + "/discord/oauth/url", call -> {
                throw new Failure(404, "DISCORD_UNAVAILABLE", "No Discord application is set up here");
            });
            this.route("POST", V2 + prefix + "/discord/me/unlink", call -> {
                this.caller(call);
                throw new Failure(404, "NOT_LINKED", "No Discord account is linked");
            });
        }
        this.route("POST", V2 + "/discord/link/initiate", call -> {
            Player me = this.caller(call);
            synchronized (this.state) {
                me.discordLinkCode = BackendState.randomId(6).toUpperCase(Locale.ROOT);
                return Reply.json(object("linkCode", object("code", me.discordLinkCode,
                        "expiresAt", java.time.Instant.now().plusSeconds(600).toString())));
            }
        });
    }

    // --- the routes of WishHttpClient and WishAccountSyncManager ----------------------------

    private Player wishPlayer(Call call) throws Failure {
        String uuid = call.query().containsKey("uuid") ? call.query().get("uuid") : string(call.body(), "uuid");
        String username = call.query().containsKey("username") ? call.query().get("username") : string(call.body(), "username");
        synchronized (this.state) {
            try {
                Player player = this.state.player(UUID.fromString(uuid));
                if (player != null) {
                    return player;
                }
            } catch (IllegalArgumentException | NullPointerException ignored) {
                // Not an id: looked up by name below.
            }
            Player named = username == null || username.isEmpty() ? null : this.state.byName(username);
            if (named != null) {
                return named;
            }
            // A player the client asks about by id and a valid name becomes known under them.
            try {
                if (BackendState.PLAYER_NAME.matcher(String.valueOf(username)).matches()) {
                    return this.state.register(UUID.fromString(uuid), username);
                }
            } catch (IllegalArgumentException | NullPointerException ignored) {
                // Not an id: nobody to register.
            }
            throw new Failure(404, "USER_NOT_FOUND", "No player " + uuid + " / " + username);
        }
    }

    private static List<Item> capes() {
        return BackendState.CATALOG.stream().filter(item -> item.type().equals("COSMETIC_TYPE_CAPE")).toList();
    }

    private void addWishRoutes() {
        this.route("GET", "/api/player/cloaks", call -> {
            Player player = this.wishPlayer(call);
            JsonArray owned = new JsonArray();
            synchronized (this.state) {
                capes().stream().filter(cape -> player.owned.contains(cape.slug())).forEach(cape -> owned.add(cape.slug()));
                return Reply.json(object("coins", player.coins, "ownedSlugs", owned));
            }
        });
        this.route("GET", "/api/admin/cloaks", call -> {
            JsonArray cloaks = new JsonArray();
            // The catalog's capes are the backend's own, none of them custom art.
            capes().forEach(cape -> cloaks.add(object("slug", cape.slug(), "name", cape.name(), "isCustom", false)));
            return Reply.json(object("cloaks", cloaks));
        });
        this.route("GET", "/api/cloaks/access", call -> {
            JsonArray users = new JsonArray();
            synchronized (this.state) {
                for (Player player : this.state.players.values()) {
                    if (capes().stream().anyMatch(cape -> player.owned.contains(cape.slug()))) {
                        users.add(player.name);
                    }
                }
            }
            return Reply.json(object("users", users));
        });
        Handler capeImage = call -> {
            if (capes().stream().noneMatch(cape -> cape.slug().equals(call.param(0)))) {
                throw new Failure(404, "NO_SUCH_CAPE", "No cape " + call.param(0));
            }
            // No art is held: a cape's texture is a blank placeholder of the game's cape size.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", png);
            } catch (IOException e) {
                throw new Failure(500, "IMAGE_FAILED", e.getMessage());
            }
            return new Reply(200, null, png.toByteArray(), "image/png", Map.of());
        };
        this.route("GET", "/api/cloaks/texture/{}", capeImage);
        this.route("GET", "/api/cloaks/image/{}", capeImage);
        this.route("POST", "/api/presence/cosmetics", call -> {
            JsonArray users = new JsonArray();
            synchronized (this.state) {
                Player player = this.wishPlayer(call);
                JsonElement cosmetics = call.body().get("cosmetics");
                player.announcedCosmetics = cosmetics != null && cosmetics.isJsonObject() ? cosmetics.getAsJsonObject() : new JsonObject();
                for (Player announced : this.state.players.values()) {
                    if (announced.announcedCosmetics != null) {
                        users.add(object("uuid", announced.id.toString(), "username", announced.name, "cosmetics", announced.announcedCosmetics));
                    }
                }
            }
            return Reply.json(object("users", users));
        });
        this.route("GET", "/api/profile", call -> Reply.json(this.wishProfile(this.wishPlayer(call))));
        this.route("POST", "/api/player/equip", call -> {
            Player player = this.wishPlayer(call);
            JsonElement cosmeticsElement = call.body().get("cosmetics");
            JsonObject cosmetics = cosmeticsElement != null && cosmeticsElement.isJsonObject() ? cosmeticsElement.getAsJsonObject() : new JsonObject();
            Map<String, String> wanted = new LinkedHashMap<>();
            wanted.put("COSMETIC_TYPE_CAPE", string(cosmetics, "cloaks"));
            wanted.put("COSMETIC_TYPE_WING", string(cosmetics, "wings"));
            synchronized (this.state) {
                for (Map.Entry<String, String> slot : wanted.entrySet()) {
                    Item item = slot.getValue() == null || slot.getValue().isEmpty() ? null : BackendState.item(slot.getValue());
                    if (slot.getValue() != null && !slot.getValue().isEmpty()
                            && (item == null || !item.type().equals(slot.getKey()) || !player.owned.contains(item.slug()))) {
                        throw new Failure(403, "NOT_OWNED", slot.getValue() + " is not owned");
                    }
                }
                wanted.forEach((type, slug) -> {
                    if (slug == null || slug.isEmpty()) {
                        player.equipped.remove(type);
                    } else {
                        player.equipped.put(type, slug);
                    }
                });
                return Reply.json(this.wishProfile(player));
            }
        });
    }

    private JsonObject wishProfile(Player player) {
        synchronized (this.state) {
            return object("username", player.name, "uuid", player.id.toString(), "coins", player.coins,
                    "cape", player.equipped.getOrDefault("COSMETIC_TYPE_CAPE", ""), "wings", player.equipped.getOrDefault("COSMETIC_TYPE_WING", ""));
        }
    }
}
