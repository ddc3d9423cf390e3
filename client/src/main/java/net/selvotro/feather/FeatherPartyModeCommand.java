/*
 * Party command that switches the party's chat audience between everyone and proximity, reporting
 * the outcome in the player's action bar.
 */
package net.selvotro.feather;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class FeatherPartyModeCommand extends PartyCommand {

    public FeatherPartyModeCommand(@NotNull CoreApi coreAPI, @NotNull RedstoneHandler eventBus, @NotNull PartyInviteHandler partyModule) {
        // Passes the LEADER requirement to the base command, so this command is declared as one
        // for the party leader.
        super(coreAPI, partyModule, eventBus, PartyCommand.Requirement.LEADER);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // With no arguments the usage text is shown and no settings are sent.
        if (args.length == 0) {
            MinecraftAccess.sendActionBar(player, TextUtils.translatable("wish.commands.featherparty.mode.usage"));
            return;
        }

        final Visibility.Audience speechMode;
        final String translationKey;
        // Lowercasing with Locale.ROOT makes "P", "p", "PROXIMITY" and "proximity" all match
        // regardless of the default locale; any other word shows usage and returns early.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "normal":
            case "n":
                speechMode = Visibility.Audience.EVERYONE;
                translationKey = "wish.commands.featherparty.mode.successNormal";
                break;
            case "proximity":
            case "p":
                speechMode = Visibility.Audience.PROXIMITY;
                translationKey = "wish.commands.featherparty.mode.successProximity";
                break;
            default:
                MinecraftAccess.sendActionBar(player, TextUtils.translatable("wish.commands.featherparty.mode.usage"));
                return;
        }

        // Settings are sent only after a valid mode is chosen, and before the confirmation is
        // shown to the player.
        this.partyClient.getConnection().sendPartySettings(speechMode);

        final class_2561 message = TextUtils.translatable(translationKey);

        MinecraftAccess.sendActionBar(player, message);
    }
}
