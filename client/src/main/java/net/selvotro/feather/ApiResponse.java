/*
 * Holds a reply body that Gson fills from the JSON keys msg, slots and issues, and reports itself
 * as a callback action. Any key absent from the JSON leaves its field null, so every getter here
 * can return null.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApiResponse implements ActionProvider {
    @SerializedName("msg")
    @Nullable
    private String message;
    @SerializedName("slots")
    @Nullable
    private JsonObject slots;
    @SerializedName("issues")
    @Nullable
    private JsonArray issues;

    public ApiResponse() {}

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }

    /**
     * Returns the value read from the msg key; no separate code field exists.
     */
    @Nullable
    public String getCode() {
        return this.message;
    }

    @Nullable
    public JsonObject getSlots() {
        return this.slots;
    }

    @Nullable
    public JsonArray getIssues() {
        return this.issues;
    }
}
