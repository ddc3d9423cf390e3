package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class DenyInviteCommand extends PartyCommand {
    protected DenyInviteCommand(
        @NotNull CoreApi nameResolver,
        @NotNull RedstoneHandler connectionHolder,
        @NotNull PartyInviteHandler partyManager
    ) {
        // The three-argument constructor sets the requirement to NONE. Its argument order differs
        // from the four-argument form.
        super(nameResolver, connectionHolder, partyManager);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // Without a name, the oldest invite is declined.
        PartyInvite invitation = this.partyManager.removeInvite(args.length == 0 ? null : args[0]);

        if (invitation == null) {
            GameAccess.sendChatMessage(
                player,
                TextUtil2.translatable("feather.commands.featherparty.inviteNotFound")
            );
            return;
        }

        // Passing false declines the invite. The invite has already been removed locally.
        this.partyClient.getConnection().sendPartyInviteResponse(invitation.getPartyId(), false);
        GameAccess.sendChatMessage(
            player,
            TextUtil2.translatable("feather.commands.featherparty.deny.success")
        );
    }
}
