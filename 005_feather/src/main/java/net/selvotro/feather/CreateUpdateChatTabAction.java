/*
 * An action of type CREATE_UPDATE_CHAT_TAB that carries a tab string and a TabPayload, either of
 * which may be null. Gson maps them to the JSON keys "tab" and "payload", and both are fixed at
 * construction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateUpdateChatTabAction implements ActionProvider {

    @SerializedName("tab")
    @Nullable
    private final String tab;

    @SerializedName("payload")
    @Nullable
    private final TabPayload payload;

    public CreateUpdateChatTabAction(@Nullable String tab, @Nullable TabPayload payload) {
        this.tab = tab;
        this.payload = payload;
    }

    @Nullable
    public String getTab() {
        return tab;
    }

    @Nullable
    public TabPayload getPayload() {
        return payload;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CREATE_UPDATE_CHAT_TAB;
    }

}
