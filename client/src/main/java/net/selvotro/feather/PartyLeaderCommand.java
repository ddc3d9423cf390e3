/*
 * Transfers party ownership to a named player, passing the LEADER requirement to its parent.
 * Execution stops with an action-bar message at the first failed check: missing argument,
 * unresolved name, or target outside the current party; otherwise it sends the ownership change
 * and reports success.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyLeaderCommand extends PartyCommand {

    public PartyLeaderCommand(@NotNull CoreApi coreAPI, @NotNull RedstoneHandler redstoneHandler, @NotNull PartyInviteHandler partyModule) {
        // Parent takes the invite handler before the redstone handler, reversing this
        // constructor's order.
        super(coreAPI, partyModule, redstoneHandler, PartyCommand.Requirement.LEADER);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        if (args.length == 0) {
            MinecraftAccess.sendActionBar(player, TextUtils.translatable("wish.commands.featherparty.leader.usage"));
            return;
        }

        UUID target = this.nameResolver.getUuidForName(args[0]);
        if (target == null) {
            MinecraftAccess.sendActionBar(player, TextUtils.translatable("wish.commands.targetNotFound"));
            return;
        }

        VoiceRoom party = this.partyManager.getPartyHandler().getParty();
        if (!party.getMembers().contains(target)) {
            MinecraftAccess.sendActionBar(player, TextUtils.translatable("wish.commands.featherparty.targetNotInParty"));
            return;
        }

        this.partyClient.getConnection().sendSetPartyOwner(target);

        // Success text echoes the name as typed, not a resolved name.
        class_2561 message = TextUtils.translatableArgs("wish.commands.featherparty.leader.success", args[0]);
        MinecraftAccess.sendActionBar(player, message);
    }
}
