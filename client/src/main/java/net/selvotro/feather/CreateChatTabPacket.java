/*
 * Holds the data for a CREATE_UPDATE_CHAT_TAB message: a tab name and a ChatTab payload, written
 * under the JSON keys "tab" and "payload".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateChatTabPacket implements ActionProvider {

    @SerializedName("tab")
    @Nullable
    private final String tab;

    @SerializedName("payload")
    @Nullable
    private final ChatTab payload;

    /**
     * Neither argument is checked, so nulls are stored as given.
     */
    public CreateChatTabPacket(@Nullable String tab, @Nullable ChatTab payload) {
        this.tab = tab;
        this.payload = payload;
    }

    @Nullable
    public String getTab() {
        return tab;
    }

    @Nullable
    public ChatTab getPayload() {
        return payload;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.CREATE_UPDATE_CHAT_TAB;
    }
}
