/*
 * A message carrying a collection of McAccount entries, serialized by Gson as "players", that
 * reports LOAD_WHITELIST as its action type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class LoadWhitelistPacket implements ActionProvider {
    public LoadWhitelistPacket(final Collection<McAccount> features) {
        this.players = features;
    }

    /**
     * Keeps the collection passed in as it is, so the caller's later changes show through
     * getPlayers.
     */
    @SerializedName("players")
    private final Collection<McAccount> players;

    /**
     * @return the players of the whitelist
     */
    public Collection<McAccount> getPlayers() {
        return players;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_WHITELIST;
    }
}
