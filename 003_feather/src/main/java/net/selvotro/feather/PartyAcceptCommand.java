/*
 * Accepts a pending party invite. It polls the invite manager for a profile matching the optional
 * first argument, passing null when no argument is given. If one is found, it answers that
 * invite's slot with acceptance and reports success; otherwise it reports that no invite was
 * found.
 */
package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyAcceptCommand extends PartyCommand {

    public PartyAcceptCommand(@NotNull ProfileService profileService, @NotNull PartyService partyService, @NotNull ProfileSyncService inviteManager) {
        super(profileService, inviteManager, partyService, PartyRequirement.NOT_IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        MemberEntry invite = this.inviteManager.pollProfile(args.length == 0 ? null : args[0]);

        if (invite == null) {
            GameAccessUtil.sendFeedback(player, TextUtil.translatable("feather.commands.featherparty.error.inviteNotFound"));
        } else {
            this.partyService.getParty().respondToInvite(invite.getSlot(), true);

            GameAccessUtil.sendFeedback(player, TextUtil.translatable("feather.commands.featherparty.accept.success"));
        }
    }
}
