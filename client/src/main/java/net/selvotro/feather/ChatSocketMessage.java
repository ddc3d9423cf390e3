/*
 * Carries one chat text as an ActionProvider of type CHAT_SOCKET; Gson maps the text to the JSON
 * key "message".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ChatSocketMessage implements ActionProvider {

    @SerializedName("message")
    @NotNull
    private final String message;

    public ChatSocketMessage(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.CHAT_SOCKET;
    }
}
