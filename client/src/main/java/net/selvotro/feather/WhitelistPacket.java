/*
 * Message that carries a collection of WhitelistEntry players, serialized under the JSON key
 * "players" and tagged with LOAD_WHITELIST. getPlayers returns the same collection reference that
 * was passed to the constructor.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class WhitelistPacket implements ActionProvider {

    @SerializedName("players") private final Collection<WhitelistEntry> players;

    public WhitelistPacket(final Collection<WhitelistEntry> players){
        this.players = players;
    }

    public Collection<WhitelistEntry> getPlayers(){
        return this.players;
    }

    @NotNull
    @Override
    public MessageType getAction(){
        return MessageType.LOAD_WHITELIST;
    }

}
