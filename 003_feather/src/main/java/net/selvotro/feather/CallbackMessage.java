/*
 * Carries one text message, which Gson serializes under the key "msg", and always reports the
 * CALLBACK packet type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CallbackMessage implements CallTypeHolder {
    @SerializedName("msg") @NotNull
    private final String message;

    public CallbackMessage(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public String getMessage() {
        return this.message;
    }

    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.CALLBACK;
    }
}
