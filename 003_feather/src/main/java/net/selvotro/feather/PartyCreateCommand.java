/*
 * Creates a new party, throttled per command instance. A call within three seconds of the previous
 * accepted call returns silently. Otherwise it records the time, asks the party service to create
 * a party and reports success.
 */
package net.selvotro.feather;

import java.util.concurrent.TimeUnit;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyCreateCommand extends PartyCommand {

    /**
     * Starting at -1 lets the first call pass the throttle, since the current time minus -1 far
     * exceeds 3000 ms.
     */
    private long lastCreateMillis = -1;

    public PartyCreateCommand(@NotNull ProfileService profileService, @NotNull PartyService partyService, @NotNull ProfileSyncService inviteManager) {
        super(profileService, inviteManager, partyService, PartyRequirement.NOT_IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {

        if (System.currentTimeMillis() - lastCreateMillis < TimeUnit.SECONDS.toMillis(3L)) {
            return; // Allow party creation at most once every 3 seconds
        }

        lastCreateMillis = System.currentTimeMillis();

        this.partyService.getParty().createParty();

        GameAccessUtil.sendFeedback(player, TextUtil.translatable("feather.commands.featherparty.create.success"));
    }
}
