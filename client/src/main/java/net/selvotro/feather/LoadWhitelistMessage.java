package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the open world's whitelisted accounts to the frontend under the "players" key.
 */
public class LoadWhitelistMessage implements ActionProvider {

    @SerializedName("players")
    private final Collection<McAccount> players;

    public LoadWhitelistMessage(Collection<McAccount> players) {
        this.players = players;
    }

    public Collection<McAccount> getPlayers() {
        return this.players;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_WHITELIST;
    }
}
