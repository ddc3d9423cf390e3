/*
 * Immutable Gson-mapped envelope that pairs an int requestId and a MessageType with optional JSON
 * payloads under "message", "success" and "failure". Every field except requestId may be null, and
 * the getters return the stored values.
 */
package net.selvotro.feather;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

@VisibleForTesting
public class ServiceEnvelope {

    @SerializedName("requestId")
    private final int requestId;

    @SerializedName("callType")
    @Nullable
    private final MessageType callType;

    /**
     * Only message is read and written through JsonElementAdapter; success and failure use Gson's
     * own handling of JsonElement.
     */
    @SerializedName("message")
    @JsonAdapter(JsonElementAdapter.class)
    @Nullable
    private final JsonElement message;

    @SerializedName("success")
    @Nullable
    private final JsonElement success;

    @SerializedName("failure")
    @Nullable
    private final JsonElement failure;

    /**
     * Arguments are stored as given, with no checks or copies; callers choose which of the three
     * payloads to set.
     */
    public ServiceEnvelope(int requestId, @Nullable MessageType callType, @Nullable JsonElement message, @Nullable JsonElement success, @Nullable JsonElement failure) {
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
