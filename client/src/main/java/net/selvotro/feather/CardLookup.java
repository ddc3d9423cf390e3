package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the social surface's value types ({@link SocialModels}) from the social API's models
 * ({@link SocialApiModels}) and from the chat socket's legacy array frames.
 */
public final class CardLookup {
    private static final String[] SUPPORTED_PLATFORMS = new String[]{"discord", "youtube", "twitter", "tiktok", "twitch"};

    private CardLookup() {
    }

    /** The signed-in user: its card takes the Minecraft data from the session. */
    public static final class SelfCard {
        private final String userId;
        @Nullable
        private final String minecraftId;
        @Nullable
        private final String minecraftName;

        public SelfCard(String userId, @Nullable String minecraftId, @Nullable String minecraftName) {
            this.userId = userId;
            this.minecraftId = minecraftId;
            this.minecraftName = minecraftName;
        }

        public String getUserId() {
            return this.userId;
        }

        @Nullable
        public String getMinecraftId() {
            return this.minecraftId;
        }

        @Nullable
        public String getMinecraftName() {
            return this.minecraftName;
        }
    }

    /**
     * A card from whatever is known: the own card takes the session's Minecraft data; others take
     * the profile's, then the custom fields; with no name the user id is shown. No presence means
     * offline.
     */
    public static SocialModels.PlayerCard createCard(String userId, @Nullable SocialApiModels.Profile profile,
                                                     @Nullable SocialApiModels.Presence presence,
                                                     @Nullable SelfCard self) {
        String minecraftId;
        String minecraftName;
        if (self != null && self.getUserId().equals(userId)) {
            minecraftId = self.getMinecraftId();
            minecraftName = self.getMinecraftName();
        } else {
            minecraftId = profile == null ? null : nonEmpty(profile.getMinecraftUuid());
            minecraftName = profile == null ? null : nonEmpty(profile.getDisplayName());
            Map<String, String> fields = profile == null || profile.getCustomFields() == null
                    ? Collections.emptyMap() : profile.getCustomFields();
            if (minecraftId == null) {
                minecraftId = firstNonEmpty(fields, "minecraft_id", "mojang_id", "mcID");
            }
            if (minecraftName == null) {
                minecraftName = firstNonEmpty(fields, "minecraft_username", "mcUsername");
            }
        }
        if (minecraftName == null || minecraftName.isEmpty()) {
            minecraftName = userId;
        }
        SocialApiModels.PresenceStatus status = presence == null || presence.getStatus() == null
                ? SocialApiModels.PresenceStatus.OFFLINE : presence.getStatus();
        return new SocialModels.PlayerCard(userId, minecraftId, minecraftName, status,
                presence == null ? null : presence.getLastSeenAt(),
                presence == null ? null : presence.getLocation(),
                null);
    }

    /** The linked accounts in a profile's custom fields; a missing profile has none. */
    public static List<SocialModels.SocialLink> toSocialLinks(@Nullable SocialApiModels.Profile profile) {
        if (profile == null || profile.getCustomFields() == null) {
            return Collections.emptyList();
        }
        Map<String, String> fields = profile.getCustomFields();
        List<SocialModels.SocialLink> links = new ArrayList<>();
        for (String platform : SUPPORTED_PLATFORMS) {
            String username = firstNonEmpty(fields, platform, platform + "_username", platform + "Username");
            if (username != null) {
                String url = firstNonEmpty(fields, platform + "_url", platform + "Url", platform + "_profile_url");
                links.add(new SocialModels.SocialLink(platform, username, url != null ? url : profileUrl(platform, username)));
            }
        }
        return Collections.unmodifiableList(links);
    }

    /** A copy of the card carrying the friend request's id. */
    public static SocialModels.PlayerCard withRequestId(SocialModels.PlayerCard card, @Nullable String requestId) {
        return new SocialModels.PlayerCard(card.getId(), card.getMinecraftId(), card.getMinecraftName(),
                card.getStatus(), card.getLastChange(), card.getLocation(), requestId);
    }

    /** Every card of the user in the three lists takes the event's presence. */
    public static SocialModels.FriendsState applyPresence(SocialModels.FriendsState state, SocialModels.PresenceEvent event) {
        return new SocialModels.FriendsState(
                applyPresence(state.getFriends(), event),
                applyPresence(state.getIncomingRequests(), event),
                applyPresence(state.getOutgoingRequests(), event));
    }

    private static List<SocialModels.PlayerCard> applyPresence(List<SocialModels.PlayerCard> cards, SocialModels.PresenceEvent event) {
        List<SocialModels.PlayerCard> result = new ArrayList<>(cards.size());
        for (SocialModels.PlayerCard card : cards) {
            result.add(card.getId().equals(event.getUserId())
                    ? card.withPresence(event.getStatus(), event.getLastChange(), event.getLocation())
                    : card);
        }
        return Collections.unmodifiableList(result);
    }

    /** A conversation row as the current user sees it: closed when the user closed it. */
    public static SocialModels.Conversation toConversation(SocialApiModels.Conversation raw, String me) {
        return new SocialModels.Conversation(raw.getId(), raw.isGroup(), raw.getMemberIds(), raw.getName(),
                raw.getClosedByIds() != null && raw.getClosedByIds().contains(me), raw.getOwnerId(),
                raw.getUpdatedAt() == null ? "" : raw.getUpdatedAt());
    }

    /**
     * Reads a legacy frame {@code [eventName, payload]} into an IncomingMessage, TypingEvent,
     * FriendEvent or PresenceEvent; any other frame gives null.
     */
    @Nullable
    public static Object parseEvent(JsonArray frame) {
        if (frame.size() < 2 || !frame.get(0).isJsonPrimitive() || !frame.get(1).isJsonObject()) {
            return null;
        }
        String name = frame.get(0).getAsString();
        JsonObject payload = frame.get(1).getAsJsonObject();
        switch (name) {
            case "message":
            case "groupChatMessage": {
                List<String> members = new ArrayList<>();
                JsonElement memberIds = payload.get("memberIDs");
                if (memberIds != null && memberIds.isJsonArray()) {
                    for (JsonElement member : memberIds.getAsJsonArray()) {
                        if (member.isJsonPrimitive()) members.add(member.getAsString());
                    }
                }
                return new SocialModels.IncomingMessage(string(payload, "id"), string(payload, "chatID"),
                        string(payload, "senderID"), string(payload, "message"), string(payload, "date"),
                        "groupChatMessage".equals(name) || bool(payload, "group"),
                        Collections.unmodifiableList(members));
            }
            case "typing":
            case "groupChatTyping":
                return new SocialModels.TypingEvent(string(payload, "chatID"), string(payload, "senderID"),
                        "groupChatTyping".equals(name));
            case "friendRequest":
                return new SocialModels.FriendEvent(SocialModels.FriendEvent.FriendEventKind.REQUEST_RECEIVED,
                        string(payload, "id"), string(payload, "pendingUserID"), string(payload, "targetUserID"));
            case "friendRequestCancel":
                return new SocialModels.FriendEvent(SocialModels.FriendEvent.FriendEventKind.REQUEST_CANCELLED,
                        string(payload, "friendRequestID"), string(payload, "sourceUserID"), string(payload, "targetUserID"));
            case "friendRequestResolve":
                return new SocialModels.FriendEvent(bool(payload, "result")
                        ? SocialModels.FriendEvent.FriendEventKind.REQUEST_ACCEPTED
                        : SocialModels.FriendEvent.FriendEventKind.REQUEST_DENIED,
                        string(payload, "id"), string(payload, "pendingUserID"), null);
            case "friendRemove":
                return new SocialModels.FriendEvent(SocialModels.FriendEvent.FriendEventKind.REMOVED,
                        null, string(payload, "sourceUserID"), string(payload, "removedUserID"));
            case "onlineStatusChange":
                return new SocialModels.PresenceEvent(string(payload, "userID"),
                        SocialApiModels.PresenceStatus.fromWire(string(payload, "status")),
                        string(payload, "lastChangeDate"), string(payload, "location"));
            default:
                return null;
        }
    }

    @Nullable
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    @Nullable
    private static String nonEmpty(@Nullable String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    @Nullable
    private static String firstNonEmpty(Map<String, String> fields, String... keys) {
        for (String key : keys) {
            String value = fields.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static String profileUrl(String platform, String username) {
        switch (platform) {
            case "youtube": return "https://youtube.com/@" + username;
            case "twitter": return "https://x.com/" + username;
            case "tiktok": return "https://tiktok.com/@" + username;
            case "twitch": return "https://twitch.tv/" + username;
            // Platforms without a URL pattern, such as discord, get "".
            default: return "";
        }
    }
}
