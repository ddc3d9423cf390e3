package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Action used to copy the given text to the users clipboard.
 */
public class CopyClipboardAction implements ActionProvider {

    /**
     * "text" is the serialized key, and the value must be non-null.
     */
    @SerializedName("text")
    @NotNull
    private final String text;

    public CopyClipboardAction(@NotNull String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * COPY_CLIPBOARD is the call type that routes this action.
     */
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.COPY_CLIPBOARD;
    }

}
