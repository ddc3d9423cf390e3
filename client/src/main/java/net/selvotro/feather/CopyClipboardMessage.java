/*
 * Carries the text to copy under the JSON key "text" as an ActionProvider whose action is always
 * COPY_CLIPBOARD.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CopyClipboardMessage implements ActionProvider {
    @SerializedName("text")
    @NotNull
    private final String text;

    public CopyClipboardMessage(@NotNull String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.COPY_CLIPBOARD;
    }
}
