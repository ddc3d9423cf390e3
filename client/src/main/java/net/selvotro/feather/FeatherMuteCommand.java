package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * "/feathermute &lt;player&gt;" mutes a player of the current server's player list in voice chat,
 * or unmutes the player if already muted. The muted list is saved by {@link MutedPlayers}.
 */
@Singleton
public class FeatherMuteCommand extends CommandBase {

    private final MutedPlayers mutedPlayers;

    @Inject
    FeatherMuteCommand(@NotNull MutedPlayers mutedPlayers) {
        super("feathermute");
        this.mutedPlayers = mutedPlayers;
    }

    /** Adds the command to the dispatcher. */
    public void handle(@NotNull CommandDispatcher<?> dispatcher) {
        this.register(dispatcher);
    }

    @Override
    public void execute(@NotNull String[] args) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        if (args.length == 0 || args[0].isEmpty()) {
            MinecraftAccess.sendActionBar(player, TextUtils.literal("Usage: /feathermute <player>"));
            return;
        }

        class_634 connection = class_310.method_1551().method_1562();
        class_640 entry = connection == null ? null : connection.method_2874(args[0]);
        if (entry == null || entry.method_2966() == null) {
            MinecraftAccess.sendActionBar(player, TextUtils.literal("No player named " + args[0] + " is online"));
            return;
        }

        UUID uuid = entry.method_2966().getId();
        if (this.mutedPlayers.mute(uuid)) {
            MinecraftAccess.sendActionBar(player, TextUtils.literal("Muted " + args[0]));
        } else {
            this.mutedPlayers.unmute(uuid);
            MinecraftAccess.sendActionBar(player, TextUtils.literal("Unmuted " + args[0]));
        }
    }
}
