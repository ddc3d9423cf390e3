// Stand-in for the maker's backend (part of the replacement in this package): what the backend keeps for one run, in
// memory. The players (the host's player once its join check passes, and every profile the client asks about), their
// tokens, friendships, friend requests and blocks, conversations and messages, presence, client environment and
// playtime, a small cosmetics catalog of the backend's own with what each player owns and has equipped, the daily
// streak, communication settings and uploaded mod profiles, and the partner servers, their zones and the news threads
// it lists. Every change that a realtime channel tells of is published
// as an event to the players it concerns: kept in each player's event log (for replays) and handed to the socket.
package backend;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class BackendState {
    static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");
    /** How long after its last activity report a player without a socket still counts as online. */
    static final long ACTIVITY_WINDOW_MILLIS = 180_000L;
    private static final int EVENT_LOG_SIZE = 200;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One item of the catalog: wire type, display name, asset path and price (0 is free, granted to every player). */
    record Item(String slug, String type, String name, String assetRef, String price) {
    }

    static final List<Item> CATALOG = List.of(
            new Item("sky_cape", "COSMETIC_TYPE_CAPE", "Sky Cape", "cosmetics/capes/sky_cape", "0"),
            new Item("ember_cape", "COSMETIC_TYPE_CAPE", "Ember Cape", "cosmetics/capes/ember_cape", "4.99"),
            new Item("top_hat", "COSMETIC_TYPE_HAT", "Top Hat", "cosmetics/hats/top_hat", "0"),
            new Item("feather_wings", "COSMETIC_TYPE_WING", "Feather Wings", "cosmetics/wings/feather_wings", "2.99"),
            new Item("wave", "COSMETIC_TYPE_EMOTE", "Wave", "cosmetics/emotes/wave", "0"));

    /** Coins credited for each day of a seven-day streak cycle. */
    static final long[] STREAK_REWARD_CENTS = {100, 100, 200, 200, 300, 300, 500};

    static final class Player {
        final UUID id;
        final String name;
        int coins;
        final Set<String> owned = new LinkedHashSet<>();
        /** Wire type to slug. */
        final Map<String, String> equipped = new LinkedHashMap<>();
        /** The cosmetics the player's client announces to other clients (category to slug), null until it does. */
        JsonObject announcedCosmetics;
        String chosenStatus = "PRESENCE_STATUS_ONLINE";
        String location;
        String lastSeenAt;
        int sockets;
        long lastActivityMillis;
        String allowDmFrom = "ALLOW_DM_FROM_EVERYONE";
        String allowFriendRequestsFrom = "ALLOW_FRIEND_REQUESTS_FROM_EVERYONE";
        boolean restrictStatusBroadcast;
        String launchId;
        JsonArray mods = new JsonArray();
        long lastSequence;
        /** Seconds played per "host day". */
        final Map<String, Long> playtime = new LinkedHashMap<>();
        int currentStreak;
        int longestStreak;
        LocalDate lastClaim;
        String discordLinkCode;
        final List<JsonObject> events = new ArrayList<>();
        /** The party the player is in, null when none. */
        RedstoneParty.Party party;

        Player(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        boolean online(long now) {
            return this.sockets > 0 || now - this.lastActivityMillis < ACTIVITY_WINDOW_MILLIS;
        }
    }

    record FriendRequest(String id, UUID from, UUID to, String sentAt) {
    }

    record Friendship(UUID a, UUID b, String since) {
    }

    record Message(String id, UUID sender, String body, String sentAt, String clientMessageId) {
    }

    static final class Conversation {
        final String id = UUID.randomUUID().toString();
        final boolean group;
        final Set<UUID> members = new LinkedHashSet<>();
        final UUID owner;
        final String name;
        final Set<UUID> closedBy = new LinkedHashSet<>();
        String updatedAt = now();
        /** Oldest first. */
        final List<Message> messages = new ArrayList<>();

        Conversation(boolean group, UUID owner, String name) {
            this.group = group;
            this.owner = owner;
            this.name = name;
        }
    }

    /** A profiling session granted to a player: its recording once uploaded, and how it ended (granted, completed, failed: reason). */
    static final class ProfilingSession {
        final String id;
        final UUID player;
        byte[] artifact;
        String status = "granted";

        ProfilingSession(String id, UUID player) {
            this.id = id;
            this.player = player;
        }
    }

    /** A partner server the backend lists: its address, zone, card (country, motd, players) and its server-list decoration
     * (the badge the client draws and the pattern of the addresses it marks); its icon and background are the backend's drawings. */
    record PartnerServer(String id, String name, String hostname, String zone, String country, String motd, int playerCount,
            int maxPlayers, String badge, String matchPattern) {
    }

    /** A zone of partner servers: its id and region. */
    record Zone(String id, String region) {
    }

    /** A community news thread: its id and title; its banner is the backend's drawing. */
    record NewsThread(String threadId, String title) {
    }

    final Map<UUID, Player> players = new LinkedHashMap<>();
    /** The partner servers, in the order they are listed: one, any address under sample-server.net. */
    final List<PartnerServer> partnerServers = new ArrayList<>(List.of(new PartnerServer("sample", "Sample Server", "mc.sample-server.net",
            "eu", "DE", "A sample partner server", 42, 500, "diamond", "(?:.+\\.)?sample-server\\.net(?::\\d+)?")));
    final List<Zone> zones = new ArrayList<>(List.of(new Zone("eu", "EU")));
    /** The news threads, newest first. */
    final List<NewsThread> news = new ArrayList<>(List.of(
            new NewsThread("sample-server-joins", "Sample Server joins the partner servers"),
            new NewsThread("welcome", "Welcome to the new title page")));
    private final Map<String, UUID> names = new HashMap<>();
    final Map<String, UUID> tokens = new HashMap<>();
    final Set<String> serverIds = new LinkedHashSet<>();
    /** The server tokens handed out for hosting an open world, and whose they are. */
    final Map<String, UUID> serverTokens = new HashMap<>();
    /** The relay list: each relay's control and splice addresses, as the client reads them. */
    final JsonArray relays = new JsonArray();
    /** The player whose join check passed last: the one a request without a token comes from. */
    UUID signedIn;
    final Map<String, Friendship> friendships = new LinkedHashMap<>();
    final Map<String, FriendRequest> requests = new LinkedHashMap<>();
    /** Blocker to blocked to when. */
    final Map<UUID, Map<UUID, String>> blocks = new LinkedHashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, String> modProfiles = new LinkedHashMap<>();
    /** The profiling sessions granted, by id. */
    final Map<String, ProfilingSession> profilingSessions = new LinkedHashMap<>();
    private long eventSequence;
    /** Where the backend tells what it served (the host prints it; quiet otherwise). */
    java.util.function.Consumer<String> log = line -> { };
    /** The socket's delivery of a frame to a player, set by the socket front. */
    BiConsumer<UUID, JsonObject> delivery = (player, frame) -> { };

    static String now() {
        return Instant.now().toString();
    }

    static String randomId(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static Item item(String slug) {
        for (Item item : CATALOG) {
            if (item.slug().equals(slug)) {
                return item;
            }
        }
        return null;
    }

    // --- players ---------------------------------------------------------------------------

    synchronized Player player(UUID id) {
        return this.players.get(id);
    }

    synchronized Player byName(String name) {
        UUID id = this.names.get(name.toLowerCase(Locale.ROOT));
        return id == null ? null : this.players.get(id);
    }

    /** The player with this id, registered under the name when new; new players get the free catalog items. */
    synchronized Player register(UUID id, String name) {
        Player known = this.players.get(id);
        if (known != null) {
            return known;
        }
        Player player = new Player(id, name);
        this.players.put(id, player);
        this.names.put(name.toLowerCase(Locale.ROOT), id);
        for (Item item : CATALOG) {
            if ("0".equals(item.price())) {
                this.grant(player, item.slug());
            }
        }
        return player;
    }

    /** A profile the client asks about by name: known, or registered under the name's offline id when valid. */
    synchronized Player lookUp(String name) {
        Player known = this.byName(name);
        if (known != null || !PLAYER_NAME.matcher(name).matches()) {
            return known;
        }
        return this.register(offlineId(name), name);
    }

    synchronized void grant(Player player, String slug) {
        if (player.owned.add(slug)) {
            JsonObject payload = new JsonObject();
            payload.addProperty("slug", slug);
            payload.addProperty("granted_at", now());
            this.publish(player.id, "cosmetics.owned", payload);
        }
    }

    /** A fresh token for the player: a JWT-shaped string whose subject is the player's id. */
    synchronized String issueToken(Player player) {
        long issued = Instant.now().getEpochSecond();
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"sub\":\"" + player.id + "\",\"name\":\"" + player.name + "\",\"iat\":" + issued + ",\"exp\":" + (issued + 900) + "}";
        String token = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes())
                + "." + encoder.encodeToString(claims.getBytes()) + "." + randomId(24);
        this.tokens.put(token, player.id);
        return token;
    }

    // --- events ----------------------------------------------------------------------------

    /** Records an event in the player's log and hands it to the socket. */
    synchronized void publish(UUID to, String channel, JsonObject payload) {
        Player player = this.players.get(to);
        if (player == null) {
            return;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "event");
        frame.addProperty("channel", channel);
        frame.addProperty("event_id", String.valueOf(++this.eventSequence));
        frame.add("payload", payload);
        player.events.add(frame);
        if (player.events.size() > EVENT_LOG_SIZE) {
            player.events.remove(0);
        }
        this.delivery.accept(to, frame);
    }

    /** The channel's events after the given one, or null when that event is no longer (or never was) in the log. */
    synchronized List<JsonObject> replay(UUID to, String channel, String sinceEventId) {
        Player player = this.players.get(to);
        List<JsonObject> after = new ArrayList<>();
        boolean found = false;
        for (JsonObject frame : player.events) {
            if (found && channel.equals(frame.get("channel").getAsString())) {
                after.add(frame);
            }
            found |= frame.get("event_id").getAsString().equals(sinceEventId);
        }
        return found ? after : null;
    }

    // --- social ----------------------------------------------------------------------------

    static String pairKey(UUID a, UUID b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    synchronized boolean friends(UUID a, UUID b) {
        return this.friendships.containsKey(pairKey(a, b));
    }

    synchronized boolean blocked(UUID a, UUID b) {
        return this.blocks.getOrDefault(a, Map.of()).containsKey(b) || this.blocks.getOrDefault(b, Map.of()).containsKey(a);
    }

    synchronized List<UUID> friendsOf(UUID player) {
        List<UUID> result = new ArrayList<>();
        for (Friendship friendship : this.friendships.values()) {
            if (friendship.a().equals(player)) {
                result.add(friendship.b());
            } else if (friendship.b().equals(player)) {
                result.add(friendship.a());
            }
        }
        return result;
    }

    /** Whether the two share a friend. */
    synchronized boolean friendsOfFriends(UUID a, UUID b) {
        List<UUID> ofB = this.friendsOf(b);
        return this.friendsOf(a).stream().anyMatch(ofB::contains);
    }

    synchronized void publishRequest(FriendRequest request, String decision) {
        JsonObject payload = new JsonObject();
        payload.addProperty("request_id", request.id());
        payload.addProperty("from_user_id", request.from().toString());
        payload.addProperty("to_user_id", request.to().toString());
        payload.addProperty("sent_at", request.sentAt());
        if (decision != null) {
            payload.addProperty("decision", decision);
        }
        this.publish(request.from(), "friends.requests", payload);
        this.publish(request.to(), "friends.requests", payload);
    }

    synchronized void befriend(UUID a, UUID b) {
        this.friendships.put(pairKey(a, b), new Friendship(a, b, now()));
        JsonObject payload = new JsonObject();
        payload.addProperty("user_a_id", a.toString());
        payload.addProperty("user_b_id", b.toString());
        payload.addProperty("created_at", now());
        this.publish(a, "friends.changes", payload);
        this.publish(b, "friends.changes", payload);
    }

    synchronized boolean unfriend(UUID a, UUID b) {
        if (this.friendships.remove(pairKey(a, b)) == null) {
            return false;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("user_a_id", a.toString());
        payload.addProperty("user_b_id", b.toString());
        payload.addProperty("removed_at", now());
        this.publish(a, "friends.changes", payload);
        this.publish(b, "friends.changes", payload);
        return true;
    }

    /** The pending request between the two, in either direction, or null. */
    synchronized FriendRequest pendingBetween(UUID a, UUID b) {
        for (FriendRequest request : this.requests.values()) {
            if (request.from().equals(a) && request.to().equals(b) || request.from().equals(b) && request.to().equals(a)) {
                return request;
            }
        }
        return null;
    }

    synchronized Conversation directConversation(UUID a, UUID b) {
        for (Conversation conversation : this.conversations.values()) {
            if (!conversation.group && conversation.members.contains(a) && conversation.members.contains(b)) {
                return conversation;
            }
        }
        return null;
    }

    synchronized Message post(Conversation conversation, UUID sender, String body, String clientMessageId) {
        Message message = new Message(UUID.randomUUID().toString(), sender, body, now(), clientMessageId);
        conversation.messages.add(message);
        conversation.updatedAt = message.sentAt();
        // A new message opens the conversation again for everyone who had closed it.
        conversation.closedBy.clear();
        JsonObject payload = new JsonObject();
        payload.addProperty("message_id", message.id());
        payload.addProperty("conversation_id", conversation.id);
        payload.addProperty("sender_id", sender.toString());
        payload.addProperty("body", body);
        payload.addProperty("sent_at", message.sentAt());
        payload.addProperty("client_message_id", clientMessageId);
        payload.add("member_ids", ids(conversation.members));
        for (UUID member : conversation.members) {
            this.publish(member, "messages.received", payload);
        }
        return message;
    }

    synchronized void typing(Conversation conversation, UUID who) {
        JsonObject payload = new JsonObject();
        payload.addProperty("conversation_id", conversation.id);
        payload.addProperty("user_id", who.toString());
        payload.add("member_ids", ids(conversation.members));
        for (UUID member : conversation.members) {
            if (!member.equals(who)) {
                this.publish(member, "conversations.typing", payload);
            }
        }
    }

    /** The wire form of an id: {"value": ...}. */
    static JsonObject value(String value) {
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("value", value);
        return wrapped;
    }

    static JsonArray ids(Iterable<UUID> ids) {
        JsonArray array = new JsonArray();
        for (UUID id : ids) {
            array.add(id.toString());
        }
        return array;
    }

    // --- presence --------------------------------------------------------------------------

    /** The player's presence as the viewer sees it: invisible reads as offline to others; the location only to friends. */
    synchronized JsonObject presence(Player player, UUID viewer) {
        long now = System.currentTimeMillis();
        boolean self = player.id.equals(viewer);
        String status = !player.online(now) ? "PRESENCE_STATUS_OFFLINE"
                : !self && "PRESENCE_STATUS_INVISIBLE".equals(player.chosenStatus) ? "PRESENCE_STATUS_OFFLINE" : player.chosenStatus;
        JsonObject presence = new JsonObject();
        presence.add("userId", value(player.id.toString()));
        presence.addProperty("status", status);
        if (player.lastSeenAt != null) {
            presence.addProperty("lastSeenAt", player.lastSeenAt);
        }
        boolean shown = (self || this.friends(player.id, viewer)) && !player.restrictStatusBroadcast;
        if (player.location != null && shown && !"PRESENCE_STATUS_OFFLINE".equals(status)) {
            JsonObject location = new JsonObject();
            location.add("serverId", value(player.location));
            presence.add("location", location);
        }
        return presence;
    }

    /** Tells the player and its friends of the player's presence as each of them sees it. */
    synchronized void presenceChanged(Player player) {
        player.lastSeenAt = now();
        List<UUID> audience = new ArrayList<>(this.friendsOf(player.id));
        audience.add(player.id);
        for (UUID viewer : audience) {
            JsonObject seen = this.presence(player, viewer);
            JsonObject payload = new JsonObject();
            payload.addProperty("user_id", player.id.toString());
            payload.addProperty("status", seen.get("status").getAsString());
            payload.addProperty("last_seen_at", player.lastSeenAt);
            if (seen.has("location")) {
                JsonObject location = new JsonObject();
                location.addProperty("server_id", player.location);
                payload.add("location", location);
            }
            this.publish(viewer, "presence", payload);
        }
    }

    synchronized void socketOpened(Player player) {
        player.sockets++;
        this.presenceChanged(player);
    }

    synchronized void socketClosed(Player player) {
        player.sockets--;
        this.presenceChanged(player);
    }

    /** An activity report keeps the player online; the first one after a quiet spell is a presence change. */
    synchronized void active(Player player, String location) {
        long now = System.currentTimeMillis();
        boolean wasOnline = player.online(now);
        boolean moved = location != null && !location.equals(player.location);
        player.lastActivityMillis = now;
        if (location != null) {
            player.location = location;
        }
        if (!wasOnline || moved) {
            this.presenceChanged(player);
        }
    }

    // --- streak ----------------------------------------------------------------------------

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    synchronized boolean claimable(Player player) {
        return player.lastClaim == null || player.lastClaim.isBefore(today());
    }

    /** The streak as it stands today: a day without a claim ends it. */
    synchronized int liveStreak(Player player) {
        return player.lastClaim != null && !player.lastClaim.isBefore(today().minusDays(1)) ? player.currentStreak : 0;
    }
}
