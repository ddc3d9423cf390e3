/*
 * Handles the party invite command. Given a player name, it resolves the name to a UUID, sends an
 * invite over the party connection and reports each outcome in the action bar.
 */
package net.selvotro.feather;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyInviteCommand extends PartyCommand {
    /**
     * Passes the party handler before the redstone handler to the superclass, together with the
     * LEADER requirement.
     */
    public PartyInviteCommand(@NotNull CoreApi coreAPI, @NotNull RedstoneHandler redstoneHandler, @NotNull PartyInviteHandler partyModule) {
        super(coreAPI, partyModule, redstoneHandler, Requirement.LEADER);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // With no arguments, only the usage hint is shown. Any arguments after the first are
        // ignored.
        if (args.length == 0) {
            MinecraftAccess.sendActionBar(
                    player,
                    TextUtils.translatable("wish.commands.featherparty.invite.usage"));
            return;
        }

        final var name = args[0];
        final var target = this.nameResolver.getUuidForName(name);

        // A name that cannot be resolved stops here, so no invite is sent.
        if (target == null) {
            MinecraftAccess.sendActionBar(player, TextUtils.translatable("wish.commands.targetNotFound"));
            return;
        }

        this.partyClient.getConnection().sendPartyInvite(target);

        // The success text uses the name as typed, not the resolved UUID.
        final var message =
            TextUtils.translatableArgs("wish.commands.featherparty.invite.success", name);

        MinecraftAccess.sendActionBar(player, message);
    }
}
