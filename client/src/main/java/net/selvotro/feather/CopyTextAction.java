/*
 * Gson-serialisable action holding a non-null text under the JSON key "text"; its action type is
 * always COPY_CLIPBOARD.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CopyTextAction implements ActionProvider {
    @SerializedName("text")
    @NotNull
    private final String text;

    public CopyTextAction(@NotNull String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.COPY_CLIPBOARD;
    }
}
