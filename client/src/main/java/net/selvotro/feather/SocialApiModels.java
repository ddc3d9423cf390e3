package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import org.jetbrains.annotations.Nullable;

/**
 * Gson-facing models for the social API plus helpers that read its loosely typed id and string
 * fields.
 */
public final class SocialApiModels {

    private SocialApiModels() {
    }

    public enum PresenceStatus {
        ONLINE,
        AWAY,
        BUSY,
        INVISIBLE,
        OFFLINE;

        /**
         * Never returns null: a null, unknown or blank status all map to OFFLINE.
         */
        public static PresenceStatus fromWire(@Nullable String status) {
            if (status == null) return OFFLINE;
            // Locale.ROOT keeps the uppercase mapping independent of the default locale, so
            // letters like 'i' still match the cases below.
            String normalized = status.trim().toUpperCase(Locale.ROOT);
            // Both the prefixed enum name and the bare name are accepted, as are the numeric codes
            // 1 to 4.
            if (normalized.startsWith("PRESENCE_STATUS_")) {
                normalized = normalized.substring("PRESENCE_STATUS_".length());
            }
            return switch (normalized) {
                case "ONLINE", "1" -> ONLINE;
                case "AWAY", "2" -> AWAY;
                // The wire calls this status DND, so DND, BUSY and 3 all map to BUSY.
                case "DND", "BUSY", "3" -> BUSY;
                case "INVISIBLE", "4" -> INVISIBLE;
                default -> OFFLINE;
            };
        }

        /**
         * Always prefixed. BUSY is sent as DND so that fromWire(toWire(x)) returns x for every
         * constant.
         */
        public String toWire() {
            return this == BUSY ? "PRESENCE_STATUS_DND" : "PRESENCE_STATUS_" + name();
        }
    }

    @Value
    public static class Profile {
        String userId;
        @Nullable String displayName;
        @Nullable String minecraftUuid;
        Map<String, String> customFields;

        @Override
        public String toString() {
            return "SocialApiModels.Profile(userId=" + getUserId() + ", displayName=" + getDisplayName()
                    + ", minecraftUuid=" + getMinecraftUuid() + ", customFields=" + getCustomFields() + ")";
        }
    }

    @Value
    public static class Presence {
        String userId;
        PresenceStatus status;
        @Nullable String lastSeenAt;
        @Nullable String location;

        @Override
        public String toString() {
            return "SocialApiModels.Presence(userId=" + getUserId() + ", status=" + getStatus() + ", lastSeenAt="
                    + getLastSeenAt() + ", location=" + getLocation() + ")";
        }
    }

    @Value
    public static class FriendRequest {
        String id;
        String fromUserId;
        String toUserId;
        @Nullable String sentAt;

        @Override
        public String toString() {
            return "SocialApiModels.FriendRequest(id=" + getId() + ", fromUserId=" + getFromUserId() + ", toUserId="
                    + getToUserId() + ", sentAt=" + getSentAt() + ")";
        }
    }

    @Value
    public static class Block {
        String userId;
        @Nullable String createdAt;

        @Override
        public String toString() {
            return "SocialApiModels.Block(userId=" + getUserId() + ", createdAt=" + getCreatedAt() + ")";
        }
    }

    @Value
    public static class Conversation {
        String id;
        boolean group;
        List<String> memberIds;
        @Nullable String ownerId;
        @Nullable String name;
        List<String> closedByIds;
        @Nullable String updatedAt;

        @Override
        public String toString() {
            return "SocialApiModels.Conversation(id=" + getId() + ", group=" + isGroup() + ", memberIds="
                    + getMemberIds() + ", ownerId=" + getOwnerId() + ", name=" + getName() + ", closedByIds="
                    + getClosedByIds() + ", updatedAt=" + getUpdatedAt() + ")";
        }
    }

    @Value
    public static class Message2 {
        String id;
        @Nullable String senderId;
        String body;
        @Nullable String sentAt;

        @Override
        public String toString() {
            return "SocialApiModels.Message(id=" + getId() + ", senderId=" + getSenderId() + ", body=" + getBody()
                    + ", sentAt=" + getSentAt() + ")";
        }
    }

    /**
     * Accepts either a bare primitive or an object wrapper {"value": ...}. Null, JSON null, arrays
     * and a missing or null "value" give null. A present "value" must be a primitive for
     * getAsString to succeed.
     */
    @Nullable
    static String parseStringValue(@Nullable JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            JsonElement value = element.getAsJsonObject().get("value");
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
        return element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * A null list gives an empty list. Elements that parse to null are dropped, so the result can
     * be shorter than the input. The result is unmodifiable.
     */
    static List<String> parseIds(@Nullable List<JsonElement> elements) {
        if (elements == null) return Collections.emptyList();
        List<String> result = new ArrayList<>(elements.size());
        for (JsonElement element : elements) {
            String id = parseStringValue(element);
            if (id != null) result.add(id);
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Serializes as {"value": ...}, the wrapper form that parseStringValue reads back.
     */
    @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    static final class WireValue {
        @SerializedName("value")
        final String value;
    }
}
