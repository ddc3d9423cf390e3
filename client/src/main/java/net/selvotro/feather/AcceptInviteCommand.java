package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class AcceptInviteCommand extends PartyCommand {
    public AcceptInviteCommand(
        @NotNull CoreApi nameResolver,
        @NotNull RedstoneHandler connectionHolder,
        @NotNull PartyInviteHandler partyManager
    ) {
        // Usable only when the player is not in a party.
        super(nameResolver, partyManager, connectionHolder, PartyCommand.Requirement.NOT_IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // The player name is optional. Without it, the oldest invite is accepted.
        PartyInvite invitation = this.partyManager.removeInvite(args.length == 0 ? null : args[0]);

        if (invitation == null) {
            GameAccess.sendChatMessage(
                player,
                TextUtil2.translatable("feather.commands.featherparty.error.inviteNotFound")
            );
            return;
        }

        // The invite is already removed locally before the response is sent.
        this.partyClient.getConnection().sendPartyInviteResponse(invitation.getPartyId(), true);
        GameAccess.sendChatMessage(
            player,
            TextUtil2.translatable("feather.commands.featherparty.accept.success")
        );
    }
}
