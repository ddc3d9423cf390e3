package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code players.tracked} channel.
 *
 * <p>Sends {@code track} frames naming the players to follow and {@code emote} frames for the
 * local player, and applies the pushed {@code snapshot}, {@code snapshot_batch},
 * {@code equipped}, {@code emote} and {@code rank} frames to the {@link TrackedPlayerStore}.
 */
public class PlayersTrackedChannel implements ChatChannel {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("PlayersTrackedChannel");
    private static final Gson GSON = GsonProvider.getGson();

    private static final String CHANNEL = "players.tracked";

    /** Max UUIDs per track frame. */
    private static final int CHUNK_SIZE = 100;

    private final TrackedPlayerStore tracker;
    private final TaskScheduler scheduler;
    private final MessageSender2 sender;

    PlayersTrackedChannel(
            TrackedPlayerStore tracker, TaskScheduler scheduler, MessageSender2 sender) {
        this.tracker = tracker;
        this.scheduler = scheduler;
        this.sender = sender;
    }

    @Override
    public String getName() {
        return CHANNEL;
    }

    /**
     * Sends an {@code emote} frame carrying {@code emoteSlug}. Returns the sender's result.
     */
    public boolean sendEmote(String emoteSlug) {
        JsonObject payload = new JsonObject();
        payload.addProperty("emote_slug", emoteSlug);
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "emote");
        frame.addProperty("channel", CHANNEL);
        frame.add("payload", payload);
        return this.sender.send(GSON.toJson(frame));
    }

    /**
     * Sends {@code track} frames: first the removals, then the additions.
     */
    void updateTracked(Collection<UUID> add, Collection<UUID> remove) {
        // Removals go out first. An id present in both collections is therefore last named in an
        // add frame.
        sendTrackFrames(remove, false);
        sendTrackFrames(add, true);
    }

    /** Chunks {@code ids} into {@code add} (add=true) or {@code remove} (add=false) frames. */
    private void sendTrackFrames(Collection<UUID> ids, boolean add) {
        // An empty collection sends no frame at all.
        if (ids.isEmpty()) return;
        // The ids are copied into a list so they can be split with subList. For example, 250 ids
        // give chunks of 100, 100 and 50, which means three frames. Send results are ignored.
        List<UUID> list = new ArrayList<>(ids);
        for (int i = 0; i < list.size(); i += CHUNK_SIZE) {
            List<UUID> chunk = list.subList(i, Math.min(i + CHUNK_SIZE, list.size()));
            sender.send(buildTrackFrame(add ? chunk : Collections.emptyList(), add ? Collections.emptyList() : chunk));
        }
    }

    private static String buildTrackFrame(Collection<UUID> add, Collection<UUID> remove) {
        JsonObject payload = new JsonObject();
        // An empty side is left out, so each frame built by sendTrackFrames carries only "add" or
        // only "remove".
        if (!add.isEmpty()) payload.add("add", toUuidArray(add));
        if (!remove.isEmpty()) payload.add("remove", toUuidArray(remove));

        JsonObject frame = new JsonObject();
        frame.addProperty("type", "track");
        frame.addProperty("channel", CHANNEL);
        frame.add("payload", payload);
        return GSON.toJson(frame);
    }

    private static JsonArray toUuidArray(Collection<UUID> ids) {
        JsonArray entries = new JsonArray();
        for (UUID id : ids) {
            JsonObject entry = new JsonObject();
            entry.addProperty("mc_uuid", id.toString());
            entries.add(entry);
        }
        return entries;
    }

    @Override
    public void onFrame(ServerMessage frame) {
        JsonObject payload = frame.getPayload();
        // Frames with an unrecognised or missing kind are ignored.
        String kind = JsonUtil.getString(payload, "kind");

        if ("snapshot".equals(kind)) {
            // Parsing runs on the calling thread. Only the scheduled runnable touches the tracker,
            // on the main thread.
            Runnable apply = buildSnapshotUpdate(payload);
            if (apply != null) {
                scheduler.runOnMainThread(apply);
            }
        } else if ("snapshot_batch".equals(kind)) {
            // Build all updates first, then apply them in a single scheduled task.
            List<Runnable> applies = new ArrayList<Runnable>();
            for (JsonElement element : JsonUtil.getArray(payload, "snapshots")) {
                // Entries that are not objects, or that lack a usable mc_uuid, are skipped. The
                // batch task is scheduled even when nothing survives.
                JsonObject snapshot = (element != null && element.isJsonObject())
                        ? element.getAsJsonObject()
                        : null;
                Runnable apply = (snapshot != null) ? buildSnapshotUpdate(snapshot) : null;
                if (apply != null) applies.add(apply);
            }
            scheduler.runOnMainThread(() -> {
                for (Runnable apply : applies) apply.run();
            });
        } else if ("equipped".equals(kind)) {
            Map<String, String> equipped = parseEquipped(payload);
            scheduler.runOnMainThread(() -> {
                // The target is resolved inside the main-thread task because a dawn_id fallback
                // reads the tracker.
                UUID mcUuid = resolveUuid(payload);
                if (mcUuid != null) {
                    tracker.updateEquipped(mcUuid, equipped);
                }
            });
        } else if ("emote".equals(kind)) {
            // Another player's emote; relay it to the tracker.
            String emoteSlug = JsonUtil.getString(payload, "emote_slug");
            // A missing or empty slug drops the frame before anything is scheduled.
            if (emoteSlug != null && !emoteSlug.isEmpty()) {
                scheduler.runOnMainThread(() -> {
                    UUID mcUuid = resolveUuid(payload);
                    if (mcUuid != null) {
                        tracker.onRemoteEmote(mcUuid, emoteSlug);
                    }
                });
            }
        } else if ("rank".equals(kind)) {
            // Another player's rank changed; apply it to the tracked player.
            PlayerRank rank = parseRank(payload);
            scheduler.runOnMainThread(() -> {
                UUID mcUuid = resolveUuid(payload);
                if (mcUuid != null) {
                    tracker.updateRank(mcUuid, rank);
                }
            });
        }
    }

    /**
     * Error frame for this channel. Expected rejections are logged as warnings; an unknown channel
     * and any other code are reported through {@code Assertions.fail}.
     */
    @Override
    public void onFrameEnd(ServerMessage frame) {
        final String code = frame.getCode();
        if ("PERMISSION_DENIED".equals(code)
                || "NOT_FOUND".equals(code)
                || "RATE_LIMITED".equals(code)
                || "UNAVAILABLE".equals(code)) {
            LOG.warn("players.tracked request rejected: {}", frame.getRaw());
            return;
        }
        if ("UNKNOWN_CHANNEL".equals(frame.getCode())) {
            // The gateway doesn't know this channel.
            Assertions.fail(
                    "players.tracked unavailable: gateway predates the channel; other players' ranks/cosmetics are degraded for this session");
            return;
        }
        Assertions.fail("players.tracked error frame: %s", frame.getRaw());
    }

    /**
     * Builds the tracker update for one {@code snapshot} payload, or {@code null} when it carries no
     * usable {@code mc_uuid}. Used by both the {@code snapshot} frame and each entry of the
     * {@code snapshot_batch} frame. Parsing happens here; only the returned runnable touches the
     * tracker.
     */
    private @Nullable Runnable buildSnapshotUpdate(JsonObject snapshot) {
        // A missing, empty or unparseable mc_uuid yields null, which drops this snapshot.
        UUID mcUuid = parseUuid(JsonUtil.getString(snapshot, "mc_uuid"));
        if (mcUuid == null) {
            return null;
        }
        String dawnId = JsonUtil.getString(snapshot, "dawn_id");
        String username = JsonUtil.getString(snapshot, "username");
        PlayerRank rank = parseRank(snapshot);
        Map<String, String> equipped = parseEquipped(snapshot);
        return () -> tracker.updatePlayer(mcUuid, dawnId, username, rank, equipped);
    }

    /** Resolves a frame's target player: by {@code mc_uuid}, else by {@code dawn_id}. */
    private @Nullable UUID resolveUuid(JsonObject payload) {
        UUID mcUuid = parseUuid(JsonUtil.getString(payload, "mc_uuid"));
        if (mcUuid != null) {
            return mcUuid;
        }
        String dawnId = JsonUtil.getString(payload, "dawn_id");
        // Returns null when neither mc_uuid nor a known dawn_id identifies a player.
        return dawnId != null ? tracker.findPlayerByDawnId(dawnId) : null;
    }

    private static Map<String, String> parseEquipped(JsonObject payload) {
        JsonObject slots = JsonUtil.getObject(payload, "equipped");
        Map<String, String> equipped = new HashMap<>();
        // Only primitive slot values are kept, read through getAsString, so numbers and booleans
        // arrive as their string form.
        for (Map.Entry<String, JsonElement> entry : slots.entrySet()) {
            JsonElement value = entry.getValue();
            if (value != null && value.isJsonPrimitive()) {
                equipped.put(entry.getKey(), value.getAsString());
            }
        }
        return equipped;
    }

    private static @Nullable UUID parseUuid(@Nullable String value) {
        if (value == null || value.isEmpty()) return null;
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Builds a {@link PlayerRank} from a payload's {@code rank} + {@code display_rank.colour},
     * or {@code null} when the payload carries no rank.
     */
    static @Nullable PlayerRank parseRank(JsonObject payload) {
        String slug = JsonUtil.getString(payload, "rank");
        if (slug == null || slug.isEmpty()) {
            return null;
        }
        JsonObject display = JsonUtil.getObject(payload, "display_rank");
        Integer colour = parseColour(JsonUtil.getString(display, "colour"));
        // Force the alpha byte to 0xFF; a missing or malformed colour stays null.
        return new PlayerRank(colour == null ? null : colour | 0xFF000000);
    }

    /**
     * Parses a {@code #} followed by 8 hex digits, rotated right by one byte, or {@code null} when
     * the input is absent or malformed.
     */
    static @Nullable Integer parseColour(@Nullable String value) {
        // An absent or empty colour is treated as "no colour" and reported nowhere. Only a present
        // but malformed value goes through Assertions.fail.
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value.length() != 9 || value.charAt(0) != '#') {
            Assertions.fail("players.tracked: malformed rank colour '%s'", value);
            return null;
        }
        for (int i = 1; i < value.length(); i++) {
            if (Character.digit(value.charAt(i), 16) < 0) {
                Assertions.fail("players.tracked: malformed rank colour '%s'", value);
                return null;
            }
        }
        // rotateRight(…, 8) turns RRGGBBAA into AARRGGBB.
        return Integer.rotateRight(Integer.parseUnsignedInt(value.substring(1), 16), 8);
    }
}
