package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class LoadWhitelistPacket implements ActionProvider {
    public LoadWhitelistPacket(final Collection<PlayerIdentity2> features) {
        // Stores the given collection reference without copying it.
        this.players = features;
    }

    /**
     * Gson reads and writes this field under the JSON key "players".
     */
    @SerializedName("players")
    private final Collection<PlayerIdentity2> players;

    /**
     * @return the players of the whitelist
     */
    public Collection<PlayerIdentity2> getPlayers() {
        return players;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_WHITELIST;
    }
}
