/*
 * Wraps one JSON text message from the server. parse turns the raw string into an object once, and
 * the constructor reads the type, id, channel, code and payload fields from it up front, so the
 * getters only return stored values.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

public class ServerMessage {
    private final String raw;
    private final JsonObject root;
    @Nullable
    private final String messageType;
    @Nullable
    private final String messageId;
    @Nullable
    private final String channel;
    @Nullable
    private final String code;
    /**
     * Read with JsonUtil.getObject and, unlike the string fields, not marked nullable.
     */
    private final JsonObject payload;

    private ServerMessage(String raw, JsonObject root) {
        this.raw = raw;
        this.root = root;
        this.messageType = JsonUtil.getString(root, "type");
        this.messageId = JsonUtil.getString(root, "id");
        this.channel = JsonUtil.getString(root, "channel");
        this.code = JsonUtil.getString(root, "code");
        this.payload = JsonUtil.getObject(root, "payload");
    }

    /**
     * The only way to create a message; how malformed text is handled depends on
     * JsonUtil.parseObject.
     */
    public static ServerMessage parse(String message) {
        return new ServerMessage(message, JsonUtil.parseObject(message));
    }

    public String getRaw() {
        return raw;
    }

    public JsonObject getRoot() {
        return root;
    }

    @Nullable
    public String getMessageType() {
        return messageType;
    }

    @Nullable
    public String getMessageId() {
        return messageId;
    }

    @Nullable
    public String getChannel() {
        return channel;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public JsonObject getPayload() {
        return payload;
    }
}
