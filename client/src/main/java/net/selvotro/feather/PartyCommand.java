package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

/**
 * Base for party subcommands. Each command carries a Requirement about the player's party state.
 */
public abstract class PartyCommand {

    @NotNull
    protected final CoreApi nameResolver;

    @NotNull
    protected final RedstoneHandler partyClient;
    @NotNull
    protected final PartyInviteHandler partyManager;

    @NotNull
    private final Requirement requirement;

    /**
     * Takes the client before the manager, unlike the four-argument form. The requirement defaults
     * to NONE.
     */
    protected PartyCommand(
        @NotNull CoreApi nameResolver,
        @NotNull RedstoneHandler partyClient,
        @NotNull PartyInviteHandler partyManager
    ) {
        this(nameResolver, partyManager, partyClient, PartyCommand.Requirement.NONE);
    }

    protected PartyCommand(
        @NotNull CoreApi nameResolver,
        @NotNull PartyInviteHandler partyManager,
        @NotNull RedstoneHandler partyClient,
        @NotNull PartyCommand.Requirement requirement
    ) {
        this.nameResolver = nameResolver;
        this.partyManager = partyManager;
        this.partyClient = partyClient;
        this.requirement = requirement;
    }

    public abstract void execute(class_746 player, String[] args);

    @NotNull
    public Requirement getRequirement() {
        return this.requirement;
    }

    /**
     * Party-state precondition attached to a command.
     */
    public enum Requirement {
        NONE,
        NOT_IN_PARTY,
        IN_PARTY,
        LEADER,
    }
}
