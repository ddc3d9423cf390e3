/*
 * Immutable Gson-serializable message that holds one non-null string under the JSON key "msg" and
 * always reports MessageType.CALLBACK as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CallbackMessage2 implements ActionProvider {

    @SerializedName("msg")
    @NotNull
    private final String message;

    public CallbackMessage2(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
