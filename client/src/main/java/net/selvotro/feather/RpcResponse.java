/*
 * Holds one decoded RPC reply in final fields that are set once, by this constructor or by Gson,
 * and returns each through a plain getter with no checks or conversion.
 */
package net.selvotro.feather;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/**
 * Gson model of one RPC reply, matched to its call by requestId. callType, message, success and
 * failure stay null when absent from the JSON.
 */
@VisibleForTesting
public class RpcResponse {

    /**
     * A primitive int cannot be null, so a reply without requestId reads as 0.
     */
    @SerializedName("requestId")
    private final int requestId;

    /**
     * Gson maps this by enum constant name, and an unknown name leaves it null.
     */
    @SerializedName("callType")
    @Nullable
    private final MessageType callType;

    @SerializedName("message")
    @Nullable
    private final JsonElement message;

    /**
     * Kept as raw JSON trees, so callers must parse them themselves.
     */
    @SerializedName("success")
    @Nullable
    private final JsonElement success;

    @SerializedName("failure")
    @Nullable
    private final JsonElement failure;

    /**
     * Nothing is validated, so success and failure may both be set, or neither.
     */
    public RpcResponse(int requestId, @Nullable MessageType callType, @Nullable JsonElement message, @Nullable JsonElement success, @Nullable JsonElement failure) {
        this.requestId = requestId;
        this.callType = callType;
        this.message = message;
        this.success = success;
        this.failure = failure;
    }

    public int getRequestId() {
        return this.requestId;
    }

    @Nullable
    public MessageType getCallType() {
        return this.callType;
    }

    @Nullable
    public JsonElement getMessage() {
        return this.message;
    }

    @Nullable
    public JsonElement getSuccess() {
        return this.success;
    }

    @Nullable
    public JsonElement getFailure() {
        return this.failure;
    }
}
