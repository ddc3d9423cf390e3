package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_746;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * "/featherparty &lt;subcommand&gt; [args]": runs the named party subcommand with the remaining
 * arguments when the player's party state meets the subcommand's requirement.
 */
public class BasePartyCommand extends CommandBase {

    @NotNull
    private final PartyHolder partyHolder;
    @NotNull
    private final Map<String, PartyCommand> subcommands = new LinkedHashMap<>();

    @Inject
    BasePartyCommand(@NotNull CoreApi coreApi, @NotNull RedstoneHandler redstoneHandler, @NotNull PartyInviteHandler partyModule, @NotNull PartyHolder partyHolder) {
        super("featherparty");
        this.partyHolder = partyHolder;
        this.subcommands.put("create", new PartyCreateCommand(coreApi, redstoneHandler, partyModule));
        this.subcommands.put("invite", new PartyInviteCommand(coreApi, redstoneHandler, partyModule));
        this.subcommands.put("accept", new PartyAcceptCommand(coreApi, redstoneHandler, partyModule));
        this.subcommands.put("deny", new DenyPartyInviteCommand(coreApi, redstoneHandler, partyModule));
        this.subcommands.put("leave", new PartyLeaveCommand(coreApi, redstoneHandler, partyModule));
        this.subcommands.put("leader", new PartyLeaderCommand(coreApi, redstoneHandler, partyModule));
        this.subcommands.put("remove", new PartyRemoveCommand(coreApi, redstoneHandler, partyModule));
        this.subcommands.put("info", new PartyInfoCommand(coreApi, redstoneHandler, partyModule));
        this.subcommands.put("mode", new FeatherPartyModeCommand(coreApi, redstoneHandler, partyModule));
    }

    /** Adds the command to the dispatcher. */
    public void handle(@NotNull CommandDispatcher<?> dispatcher) {
        this.register(dispatcher);
    }

    @Override
    public void execute(@NotNull String[] args) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || args.length == 0) {
            return;
        }

        PartyCommand subcommand = this.subcommands.get(args[0].toLowerCase(Locale.ROOT));
        if (subcommand == null || !this.meets(subcommand.getRequirement(), player)) {
            return;
        }

        subcommand.execute(player, Arrays.copyOfRange(args, 1, args.length));
    }

    private boolean meets(@NotNull PartyCommand.Requirement requirement, @NotNull class_746 player) {
        VoiceRoom party = this.partyHolder.getParty();
        return switch (requirement) {
            case NONE -> true;
            case NOT_IN_PARTY -> party == null;
            case IN_PARTY -> party != null;
            case LEADER -> party != null && party.getOwner().equals(player.method_5667());
        };
    }
}
