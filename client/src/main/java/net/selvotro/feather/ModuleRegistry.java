/*
 * Singleton that starts several client modules in a fixed order and then keeps them fed from game
 * events. A player-leave listener trims the redstone handler's client-type map down to the local
 * player. A tick listener asks the redstone connection for options of everyone in the server's
 * player list once every 20 START-phase ticks. The five collaborators arrive through injection and
 * are never replaced, and the getters return those same instances.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ModuleRegistry {

    @NotNull private final class_310 minecraft;
    @NotNull private final StartMetricsReporter metrics;
    @NotNull private final RedstoneHandler redstoneHandler;
    @NotNull private final CosmeticsModule cosmeticModule;
    @NotNull private final PartyInviteHandler partyModule;

    /**
     * Only checkPlayers touches this counter. It is reset to 0 when it reaches 20, so it stays
     * between 0 and 19 between calls.
     */
    private int tickCounter;

    @Inject
    ModuleRegistry(
            @NotNull class_310 minecraft,
            @NotNull StartMetricsReporter metrics,
            @NotNull RedstoneHandler redstoneHandler,
            @NotNull CosmeticsModule cosmeticModule,
            @NotNull PartyInviteHandler partyModule
    ) {
        this.minecraft = minecraft;
        this.metrics = metrics;
        this.redstoneHandler = redstoneHandler;
        this.cosmeticModule = cosmeticModule;
        this.partyModule = partyModule;
    }

    /**
     * Runs each startup step in order, with redstoneHandler.init before refresh. It then registers
     * both listeners.
     */
    public void init() {
        metrics.registerListeners();
        partyModule.registerCallbacks();
        redstoneHandler.init();
        redstoneHandler.refresh();

        PlayerHandlerListener.leaveEvent.register((player, handler) -> {
            class_746 localPlayer = class_310.method_1551().field_1724;
            // With no local player there is no entry worth keeping, so every entry is cleared.
            if (localPlayer == null) {
                redstoneHandler.getClientTypes().clear();
                return;
            }

            // Removing from keySet() drops the matching map entries. Example: map keys {local, A,
            // B} become {local}.
            redstoneHandler.getClientTypes().keySet().removeIf(uuid -> !uuid.equals(localPlayer.method_5667()));
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            // Only START-phase ticks count, so the counter advances once per tick.
            if (phase != TickEvents.Phase.START) {
                return;
            }

            checkPlayers();
        });
    }

    private void checkPlayers() {
        // Pre-increment: calls 1 through 19 return here, and the 20th call proceeds after
        // resetting the counter to 0.
        if (++tickCounter != 20) {
            return;
        }

        tickCounter = 0;

        class_634 netPlayer = this.minecraft.method_1562();

        // The counter has already been reset, so the next attempt comes 20 ticks later even
        // without a server connection.
        if (netPlayer == null) {
            return;
        }

        Collection<class_640> playerInfoMap = netPlayer.method_2880();
        // The HashSet removes duplicate profile ids. It is sized to the player list.
        Set<UUID> uuids = new HashSet<>(playerInfoMap.size());
        for (class_640 networkPlayerInfo : playerInfoMap) {
            uuids.add(MinecraftAccess.getProfileId(networkPlayerInfo.method_2966()));
        }

        WishConnection connection = redstoneHandler.getConnection();
        // Without a connection, the collected ids are discarded until the next 20-tick round.
        if (connection != null) {
            connection.sendBulkOptionRequest(uuids);
        }
    }

    @NotNull
    public RedstoneHandler getRedstoneHandler() {
        return redstoneHandler;
    }

    @NotNull
    public CosmeticsModule getCosmeticModule() {
        return cosmeticModule;
    }

    @NotNull
    public PartyInviteHandler getPartyModule() {
        return partyModule;
    }
}
