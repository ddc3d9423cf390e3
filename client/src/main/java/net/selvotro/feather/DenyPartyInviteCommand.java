/*
 * Declines a pending party invite. It removes the invite named by the optional first argument,
 * sends a refusal for that invite's party over the party connection, and shows the result on the
 * player's action bar.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class DenyPartyInviteCommand extends PartyCommand {

    protected DenyPartyInviteCommand(
        @NotNull CoreApi coreAPI,
        @NotNull RedstoneHandler redstoneHandler,
        @NotNull PartyInviteHandler partyModule
    ) {
        super(coreAPI, redstoneHandler, partyModule);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // With no arguments, null is passed to removeInvite.
        var invite = this.partyManager.removeInvite(args.length == 0 ? null : args[0]);

        // When no invite was removed, the player only sees a not-found message and no response is
        // sent.
        if (invite == null) {
            MinecraftAccess.sendActionBar(
                player,
                TextUtils.translatable("wish.commands.featherparty.inviteNotFound")
            );
            return;
        }

        // The second argument, false, marks this response as a refusal of the invite's party.
        this.partyClient.getConnection().sendPartyInviteResponse(
            invite.getPartyId(),
            false
        );

        class_2561 response = TextUtils.translatable("wish.commands.featherparty.deny.success");
        MinecraftAccess.sendActionBar(
            player,
            response
        );
    }
}
