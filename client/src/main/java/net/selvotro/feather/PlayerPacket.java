package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Sent as ADD_WHITELIST; Gson writes the entry under "player".
 */
public class PlayerPacket implements ActionProvider {

    @SerializedName("player")
    private final WhitelistEntry player;

    public PlayerPacket(WhitelistEntry player) {
        this.player = player;
    }

    public WhitelistEntry getPlayer() {
        return player;
    }


    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.ADD_WHITELIST;
    }
}
