/*
 * Packet that sends a single chat message string under the JSON "message" key.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ChatPacket implements ActionProvider {

    @SerializedName("message") @NotNull private final String message;

    public ChatPacket(@NotNull final String message){
        this.message = message;
    }

    @NotNull
    @Override
    public MessageType getAction(){
        // Fixed type, so every instance reports the same action whatever its message.
        return MessageType.CHAT_SOCKET;
    }

}
