/*
 * Builds subscribe frames for a fixed list of realtime channels and reads the server's replies to
 * keep a cursor per channel, which is the last seen event id. A later subscription can then ask
 * only for events after that cursor. Each subscribeFrame call marks its channel as both pending
 * and requested. A subscribed reply clears pending, an event reply stores its event_id as the
 * cursor, and any error reply drops that channel's cursor. Every non-private method synchronizes
 * on the instance, and the private helpers run only inside those methods.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks realtime channel subscriptions and the last seen event id of each channel, so that
 * subscriptions can resume from that cursor.
 */
final class RealtimeSubscriptions {
    enum FrameKind {
        EVENT,
        CONTROL,
        REPLAY_TOO_OLD,
        RESUME_UNSAFE,
        OTHER
    }

    private static final Gson GSON = new Gson();
    /**
     * buildSubscribeFrames emits one frame per entry, in this order.
     */
    private static final List<String> CHANNELS = Arrays.asList(
            "messages.received",
            "conversations.typing",
            "conversations.read",
            "friends.requests",
            "friends.changes",
            "presence",
            "notifications",
            "cosmetics.owned",
            "cosmetics.equipped"
    );

    /**
     * Channel to last seen event id; clearPending and buildSubscribeFrames keep these entries, so
     * a rebuilt subscription still resumes from them.
     */
    private final Map<String, String> cursors = new HashMap<>();
    private final Set<String> pendingChannels = new HashSet<>();
    private final Set<String> requestedChannels = new HashSet<>();

    synchronized @NotNull List<String> buildSubscribeFrames() {
        // Clearing first means that, afterwards, the pending and requested sets hold exactly the
        // channels in CHANNELS.
        clearPending();
        List<String> frames = new ArrayList<>(CHANNELS.size());
        for (String channel : CHANNELS) {
            frames.add(subscribeFrame(channel, null));
        }
        return frames;
    }

    synchronized void clearPending() {
        pendingChannels.clear();
        requestedChannels.clear();
    }

    synchronized @NotNull String subscribeFrame(@NotNull String channel, @Nullable String fallbackCursor) {
        pendingChannels.add(channel);
        requestedChannels.add(channel);

        String cursor = cursors.get(channel);
        // The fallback only fills a missing or empty cursor, and it is stored so later frames
        // reuse it; an existing cursor always takes precedence.
        if ((cursor == null || cursor.isEmpty()) && fallbackCursor != null && !fallbackCursor.isEmpty()) {
            cursor = fallbackCursor;
            cursors.put(channel, fallbackCursor);
        }

        JsonObject frame = new JsonObject();
        frame.addProperty("type", "subscribe");
        frame.addProperty("channel", channel);
        // The channel name is also used as the frame id.
        frame.addProperty("id", channel);
        if (cursor != null && !cursor.isEmpty()) {
            // Omitted when no cursor is known, for example on a first subscription with no
            // fallback.
            frame.addProperty("since_event_id", cursor);
        }
        return GSON.toJson(frame);
    }

    synchronized @NotNull FrameKind handleMessage(@NotNull String message) {
        JsonObject frame = parseFrame(message);
        String type = getStringField(frame, "type");
        String channel = getStringField(frame, "channel");

        if ("event".equals(type)) {
            storeCursor(channel, getStringField(frame, "event_id"));
            return FrameKind.EVENT;
        }

        if ("subscribed".equals(type)) {
            // A reply with no channel removes nothing, so pending is left as it was.
            pendingChannels.remove(channel);
            return FrameKind.CONTROL;
        }

        // Both error kinds drop the cursor, so the next subscribe for that channel has no
        // since_event_id; only the returned kind differs.
        if ("error".equals(type)) {
            if ("REPLAY_TOO_OLD".equals(getStringField(frame, "code"))) {
                if (channel != null) {
                    cursors.remove(channel);
                }
                return FrameKind.REPLAY_TOO_OLD;
            }

            if (channel != null) {
                cursors.remove(channel);
            }
            return FrameKind.RESUME_UNSAFE;
        }

        return FrameKind.OTHER;
    }

    synchronized boolean hasAllCursors() {
        // An empty request set counts as not ready, rather than as trivially complete.
        if (requestedChannels.isEmpty()) {
            return false;
        }

        for (String channel : requestedChannels) {
            String cursor = cursors.get(channel);
            if (cursor == null || cursor.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    synchronized boolean noPendingSubscriptions() {
        return pendingChannels.isEmpty();
    }

    private void storeCursor(@Nullable String channel, @Nullable String cursor) {
        if (channel == null || cursor == null || cursor.isEmpty()) {
            return;
        }
        cursors.put(channel, cursor);
    }

    private static @NotNull JsonObject parseFrame(@NotNull String json) {
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (parsed != null && parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // Malformed frames are treated as empty objects.
        }
        return new JsonObject();
    }

    private static @Nullable String getStringField(@NotNull JsonObject object, @NotNull String name) {
        JsonElement element = object.get(name);
        // Objects and arrays give null, while numbers and booleans are returned in their string
        // form.
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }
}
