/*
 * Gson-mapped CREATE_UPDATE_CHAT_TAB action that carries a tab name under "tab" and its ChatTab
 * under "payload". Either may be null, and both are exposed through getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatTabMessage implements ActionProvider {
    @SerializedName("tab")
    @Nullable
    private final String tab;

    @SerializedName("payload")
    @Nullable
    private final ChatTab payload;

    public ChatTabMessage(@Nullable String tab, @Nullable ChatTab payload) {
        this.tab = tab;
        this.payload = payload;
    }

    @Nullable
    public String getTab() {
        return this.tab;
    }

    @Nullable
    public ChatTab getPayload() {
        return this.payload;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.CREATE_UPDATE_CHAT_TAB;
    }
}
