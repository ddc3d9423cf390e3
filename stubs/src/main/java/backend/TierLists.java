// Stand-in for the tier list services that the client's TIER_TAGGER reads (mctiers.com, pvptiers.com, subtiers.net: outside
// hosts), which can't be had: a small HTTP server on a loopback port of its own, answering the paths the client's TierList
// and PlayerTierProfile ask for from its own players' tiers (the host's players, Player and Alex, in a few game modes):
// /api/all, /api/profile/{uuid} and /api/rankings/{uuid} (a uuid with or without dashes), /api/search_profile/{name}. A
// player without tiers is not found (404), as the services answer. The host points the client's setting TIER_API_URL at it.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class TierLists {
    private static final Gson GSON = new Gson();

    /** A player's tier in a game mode: 1 (best) to 5, high or low within it, and whether the player retired from it. */
    private record Tier(int tier, boolean high, boolean retired) {
    }

    /** The players with tiers, by uuid: their names, and their tiers by the game mode's key. */
    private final Map<UUID, String> names = new LinkedHashMap<>();
    private final Map<UUID, Map<String, Tier>> tiers = new LinkedHashMap<>();
    /** The players asked about who have no tiers, which the whole list names as unknown. */
    private final Set<UUID> unknown = ConcurrentHashMap.newKeySet();

    private TierLists() {
        this.add("Alex", Map.of("vanilla", new Tier(2, true, false), "sword", new Tier(3, false, false), "minecart", new Tier(4, false, false)));
        this.add("Player", Map.of("pot", new Tier(1, false, false), "uhc", new Tier(4, true, false), "axe", new Tier(2, false, true)));
    }

    private void add(String name, Map<String, Tier> modes) {
        UUID id = BackendState.offlineId(name);
        this.names.put(id, name);
        this.tiers.put(id, new TreeMap<>(modes));
    }

    /** Starts the server on any free loopback port and points the client's tier list setting at it. */
    static void startForHost() throws IOException, InterruptedException {
        TierLists lists = new TierLists();
        HttpServer server = CrashReports.startOnLoopback("/api/", lists::serve);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        System.setProperty("TIER_API_URL", url);
        System.out.println("[host] tier lists (stand-in) at " + url + " (TIER_API_URL)");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/", 2);
        String key = path.length == 2 ? path[1] : null;
        JsonElement answer = switch (path[0]) {
            case "all" -> key == null ? this.all() : null;
            case "profile" -> key == null ? null : this.profile(this.find(key));
            case "rankings" -> key == null ? null : this.rankings(this.find(key));
            case "search_profile" -> key == null ? null : this.profile(this.names.entrySet().stream()
                    .filter(player -> player.getValue().equalsIgnoreCase(key)).map(Map.Entry::getKey).findFirst().orElse(null));
            default -> null;
        };
        byte[] body = (answer == null ? "{\"error\":\"Not found\"}" : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        int status = answer == null ? 404 : 200;
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println("[tier lists] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
    }

    /** The player of a uuid in the path, dashed or as 32 hex digits, when it has tiers; one without is noted as unknown. */
    private UUID find(String text) {
        UUID id;
        try {
            id = text.length() == 32 ? new UUID(Long.parseUnsignedLong(text.substring(0, 16), 16), Long.parseUnsignedLong(text.substring(16), 16))
                    : UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!this.tiers.containsKey(id)) {
            this.unknown.add(id);
            return null;
        }
        return id;
    }

    /** Every player's profile, and the players asked about who have none. */
    private JsonObject all() {
        JsonArray players = new JsonArray();
        this.tiers.keySet().forEach(id -> players.add(this.profile(id)));
        JsonArray unknownIds = new JsonArray();
        this.unknown.forEach(id -> unknownIds.add(id.toString()));
        JsonObject list = new JsonObject();
        list.add("players", players);
        list.add("unknown", unknownIds);
        return list;
    }

    /** A player's profile: its uuid without dashes, name and rankings; none for a player without tiers. */
    private JsonObject profile(UUID id) {
        if (id == null) {
            return null;
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("uuid", id.toString().replace("-", ""));
        profile.addProperty("name", this.names.get(id));
        profile.add("rankings", this.rankings(id));
        return profile;
    }

    /** The player's tier in each of its game modes: the tier, its place within it (0 high, 1 low), its peak (the same here). */
    private JsonObject rankings(UUID id) {
        if (id == null) {
            return null;
        }
        JsonObject rankings = new JsonObject();
        this.tiers.get(id).forEach((mode, tier) -> {
            JsonObject ranking = new JsonObject();
            ranking.addProperty("tier", tier.tier());
            ranking.addProperty("pos", tier.high() ? 0 : 1);
            ranking.addProperty("peak_tier", tier.tier());
            ranking.addProperty("peak_pos", tier.high() ? 0 : 1);
            ranking.addProperty("retired", tier.retired());
            rankings.add(mode, ranking);
        });
        return rankings;
    }
}
