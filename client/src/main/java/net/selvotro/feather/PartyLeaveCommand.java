/*
 * Leaves the current party. It clears the locally held party, sends a leave message over the party
 * connection, shows a translated success message on the player's action bar and records the leave
 * time in milliseconds. The constructor passes the IN_PARTY requirement to PartyCommand.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyLeaveCommand extends PartyCommand {

    public PartyLeaveCommand(
        @NotNull CoreApi coreAPI, @NotNull RedstoneHandler redstoneHandler,
        @NotNull PartyInviteHandler partyModule
    ) {
        super(coreAPI, partyModule, redstoneHandler, PartyCommand.Requirement.IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        this.partyManager.getPartyHandler().setParty(null);
        this.partyClient.getConnection().sendPartyLeave();
        class_2561 message = TextUtils.translatable("wish.commands.featherparty.leave.success");
        MinecraftAccess.sendActionBar(player, message);
        this.partyManager.setLastLeftTime(System.currentTimeMillis());
    }
}
