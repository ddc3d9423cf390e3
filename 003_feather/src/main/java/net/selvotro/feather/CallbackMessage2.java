/*
 * Carries one message string, serialized under the JSON key "msg", as an action whose type is
 * always CALLBACK; handlers pass it to their success callbacks.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CallbackMessage2 implements Action {

    @SerializedName("msg")
    @NotNull
    private final String msg;

    public CallbackMessage2(@NotNull String msg) {
        this.msg = msg;
    }

    @NotNull
    public String getMsg() {
        return msg;
    }

    @NotNull
    @Override
    public ActionType getType() {
        return ActionType.CALLBACK;
    }

}
