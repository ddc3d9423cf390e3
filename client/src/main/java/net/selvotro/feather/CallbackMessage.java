package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CallbackMessage implements ActionProvider {

    /**
     * Gson writes this under the key "msg", so renaming the field leaves the JSON unchanged.
     */
    @SerializedName("msg")
    private final @NotNull String message;

    public CallbackMessage(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public String getMessage() {
        return this.message;
    }

    /**
     * Always tagged CALLBACK.
     */
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
