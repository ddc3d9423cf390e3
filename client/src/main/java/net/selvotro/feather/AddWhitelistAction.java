/*
 * Carries the account for a whitelist-add message; Gson writes the field under the name "player",
 * and getAction always reports ADD_WHITELIST.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class AddWhitelistAction implements ActionProvider {

    @SerializedName("player")
    private final McAccount player;

    public AddWhitelistAction(McAccount player) {
        this.player = player;
    }

    public McAccount getPlayer() {
        return player;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.ADD_WHITELIST;
    }

}
