/*
 * Party command that accepts a pending invite. It takes the invite out of the invite handler,
 * answers the party with an acceptance and reports the outcome on the action bar.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyAcceptCommand extends PartyCommand {

    public PartyAcceptCommand(@NotNull CoreApi coreAPI,
                              @NotNull RedstoneHandler redstoneHandler,
                              @NotNull PartyInviteHandler partyModule) {
        // The superclass takes the invite handler before the redstone handler, the reverse of this
        // constructor's order, and is given NOT_IN_PARTY as the requirement.
        super(coreAPI, partyModule, redstoneHandler, Requirement.NOT_IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // With no arguments, null is passed as the key. Only the first argument is used, and any
        // extras are ignored.
        PartyInvite invite = this.partyManager.removeInvite(args.length == 0 ? null : args[0]);

        if (invite == null) {
            MinecraftAccess.sendActionBar(player,
                    TextUtils.translatable("wish.commands.featherparty.error.inviteNotFound"));
            return;
        }

        this.partyClient.getConnection().sendPartyInviteResponse(invite.getPartyId(), true);

        class_2561 message = TextUtils.translatable("wish.commands.featherparty.accept.success");
        MinecraftAccess.sendActionBar(player, message);
    }

}
