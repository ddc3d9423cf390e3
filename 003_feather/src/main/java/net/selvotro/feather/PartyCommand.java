/*
 * Base for party subcommands. Subclasses implement execute for a player and an argument array, and
 * they share the profile, party and invite services passed in. Each command also carries a
 * PartyRequirement that callers read through getRequirement; this class stores it but does not
 * check it.
 */
package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public abstract class PartyCommand {

    @NotNull
    protected final ProfileService context;

    @NotNull
    protected final PartyService partyService;

    @NotNull
    protected final ProfileSyncService inviteManager;

    @NotNull
    private final PartyRequirement requirement;

    protected PartyCommand(
            @NotNull ProfileService profileService,
            @NotNull PartyService partyService,
            @NotNull ProfileSyncService inviteManager
    ) {
        // The three-argument form defaults the requirement to NONE. The four-argument constructor
        // takes the invite manager before the party service.
        this(profileService, inviteManager, partyService, PartyRequirement.NONE);
    }

    protected PartyCommand(
            @NotNull ProfileService profileService,
            @NotNull ProfileSyncService inviteManager,
            @NotNull PartyService partyService,
            @NotNull PartyRequirement requirement
    ) {
        this.context = profileService;
        this.inviteManager = inviteManager;
        this.partyService = partyService;
        this.requirement = requirement;
    }

    public abstract void execute(class_746 player, String[] args);

    @NotNull
    public PartyRequirement getRequirement() {
        return requirement;
    }

    /**
     * Conditions a command can declare about the player's party state; NONE declares no condition.
     */
    public enum PartyRequirement {
        NONE,
        NOT_IN_PARTY,
        IN_PARTY,
        LEADER
    }
}
