package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class LeavePartyCommand extends PartyCommand {
    public LeavePartyCommand(
        @NotNull FeatherApi nameResolver,
        @NotNull ConnectionHolder connectionHolder,
        @NotNull PartyInviteManager partyManager
    ) {
        super(nameResolver, partyManager, connectionHolder, PartyCommand.Requirement.IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // Local party state is cleared before the service call.
        this.partyManager.getParty().setParty(null);
        this.partyClient.getPartyService().leaveParty();

        GameAccess.sendChatMessage(
            player,
            TextUtil2.translatable("feather.commands.featherparty.leave.success")
        );

        // Leaving counts as a recent invite, so isRecentlyInvited stays true for 3 s afterwards.
        this.partyManager.setLastInviteTime(System.currentTimeMillis());
    }
}
