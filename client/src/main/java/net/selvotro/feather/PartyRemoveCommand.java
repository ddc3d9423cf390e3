package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyRemoveCommand extends PartyCommand {

    public PartyRemoveCommand(
            @NotNull CoreApi coreAPI,
            @NotNull RedstoneHandler redstoneHandler,
            @NotNull PartyInviteHandler partyModule) {
        // Restricted to the LEADER role. The super call takes the party module before the redstone
        // handler, the reverse of this constructor's parameter order.
        super(coreAPI, partyModule, redstoneHandler, PartyCommand.Requirement.LEADER);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // With no name, the command shows usage and stops. Any arguments after the first are
        // ignored.
        if (args.length == 0) {
            MinecraftAccess.sendActionBar(player, TextUtils.translatable("wish.commands.featherparty.remove.usage"));
            return;
        }

        final String name = args[0];
        final UUID target = this.nameResolver.getUuidForName(name);
        final VoiceRoom party = this.partyManager.getPartyHandler().getParty();

        // An unknown name (null UUID) and a non-member both get the same not-found message.
        if (target == null || !party.getMembers().contains(target)) {
            MinecraftAccess.sendActionBar(player, TextUtils.translatable("wish.commands.targetNotFound"));
            return;
        }

        this.partyClient.getConnection().sendPartyKick(target);
        // The reply echoes the name as typed, not a resolved one.
        final class_2561 message = TextUtils.translatableArgs("wish.commands.featherparty.remove.success", name);
        MinecraftAccess.sendActionBar(player, message);
    }
}
