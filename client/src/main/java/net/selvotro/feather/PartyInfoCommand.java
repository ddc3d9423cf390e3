/*
 * Prints the current party's details to the player as separate action-bar messages: a heading, the
 * speech mode, the owner's name, then one line per member name. The base class receives
 * Requirement.IN_PARTY and the services used here for party lookup and name resolution.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyInfoCommand extends PartyCommand {

    public PartyInfoCommand(
            @NotNull CoreApi coreApi,
            @NotNull RedstoneHandler moddedConnectionService,
            @NotNull PartyInviteHandler partyModule
    ) {
        super(coreApi, partyModule, moddedConnectionService, Requirement.IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // The party is dereferenced directly, so execute needs a current party to exist.
        VoiceRoom party = this.partyManager.getPartyHandler().getParty();
        String owner = this.nameResolver.getNameForUuid(party.getOwner());
        // Members are resolved in one batch call; the output order follows the returned map's
        // iteration order.
        Map<UUID, String> members = this.nameResolver.getNamesForUuids(party.getMembers().toArray(new UUID[0]));

        class_2561 headingMessage = TextUtils.translatable("wish.commands.featherparty.info.heading");
        class_2561 modeMessage = TextUtils.translatable(
                party.getSpeechMode() == Visibility.Audience.EVERYONE ? "wish.commands.featherparty.info.modeEveryone"
                        : "wish.commands.featherparty.info.modeProximity");
        class_2561 ownerMessage = TextUtils.translatableArgs("wish.commands.featherparty.info.owner", owner);

        // Each line is a separate sendActionBar call, sent in the order heading, mode, owner, then
        // members.
        MinecraftAccess.sendActionBar(player, headingMessage);
        MinecraftAccess.sendActionBar(player, modeMessage);
        MinecraftAccess.sendActionBar(player, ownerMessage);

        for (String member : members.values()) {
            class_2561 memberMessage = TextUtils.translatableArgs("wish.commands.featherparty.info.member", member);
            MinecraftAccess.sendActionBar(player, memberMessage);
        }
    }
}
