/*
 * Declines a pending party invite. The optional first argument, or null if it is absent, selects
 * the invite through pollProfile. If an invite is found, its slot is answered with refusal and
 * success is reported; otherwise a not-found message is sent.
 */
package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyDenyCommand extends PartyCommand {

    protected PartyDenyCommand(@NotNull ProfileService profileService, @NotNull PartyService partyService, @NotNull ProfileSyncService inviteManager) {
        // Uses the three-argument constructor, so the requirement is NONE.
        super(profileService, partyService, inviteManager);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        MemberEntry invite = this.inviteManager.pollProfile(args.length == 0 ? null : args[0]);

        if (invite == null) {
            GameAccessUtil.sendFeedback(player, TextUtil.translatable("feather.commands.featherparty.inviteNotFound"));
        } else {
            this.partyService.getParty().respondToInvite(invite.getSlot(), false);

            GameAccessUtil.sendFeedback(player, TextUtil.translatable("feather.commands.featherparty.deny.success"));
        }
    }
}
