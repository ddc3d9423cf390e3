/*
 * Leaves the current party in a fixed order. The profile store is reset first, then the party
 * service leaves the party and success is reported. Finally, the invite manager's last sync time
 * is set to the current time.
 */
package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyLeaveCommand extends PartyCommand {

    public PartyLeaveCommand(@NotNull ProfileService profileService, @NotNull PartyService partyService, @NotNull ProfileSyncService inviteManager) {
        super(profileService, inviteManager, partyService, PartyRequirement.IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {

        this.inviteManager.getProfileStore().reset(null);

        this.partyService.getParty().leaveParty();

        GameAccessUtil.sendFeedback(player, TextUtil.translatable("feather.commands.featherparty.leave.success"));

        this.inviteManager.setLastSyncTime(System.currentTimeMillis());
    }
}
