/*
 * The predicted death state is held in static fields, one prediction at a time. Both predict
 * methods resolve a damage type and hand off to beginShadowDeath. It snapshots the revision, mode,
 * game type and health, applies the chosen presentation, sends a ShadowDeathPayload and records
 * evidence. handleDeathConfirmation accepts only a result whose revision and mode match, then
 * either confirms or rolls back through rejectPredictedDeath. onPlayerKilled confirms without that
 * match. onGameTypeChanged closes a confirmed spectator death, and reset returns every field to
 * its initial value.
 */
package net.selvotro.feather;

import net.minecraft.class_1282;
import net.minecraft.class_1934;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_418;
import net.minecraft.class_746;
import net.minecraft.class_7924;

import org.apache.logging.log4j.Logger;

/**
 * Client-side shadow-death state machine.
 *
 * <p>A fatal hit is predicted locally and reported to the real server. The server either confirms the death, or
 * rejects it, in which case the local health, game mode and death screen are restored.
 */
public final class ShadowDeathHandler {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ClientShadowDeathHandler");

    /**
     * True from the start of a prediction until the server confirms or rejects it; while true,
     * beginShadowDeath refuses a second prediction.
     */
    private static boolean shadowDeathActive = false;
    /**
     * Also blocks new predictions until rejection, a spectator exit or reset clears it.
     */
    private static boolean deathConfirmed = false;
    /**
     * Timestamp taken when the prediction starts; a server result carrying any other revision is
     * ignored.
     */
    private static long modeRevision = 0L;
    private static DeathPredictionMode deathMode = DeathPredictionMode.OFF;
    /**
     * Restored on rejection only when spectator mode was actually entered; null when no
     * interaction manager existed.
     */
    private static class_1934 previousGameType = null;
    /**
     * Health at prediction time, floored at 1.0 so a rollback never restores zero health.
     */
    private static float savedHealth = 1.0F;
    private static boolean spectatorEntered = false;

    private ShadowDeathHandler() {
    }

    /** Predict a fatal hit locally before the server's death packet arrives. */
    public static void predictShadowDeath(
        ShadowPlayerContext context,
        class_1282 source
    ) {
        class_746 player = context.getLocalPlayer();
        // Resolves the source's damage type key to its identifier, or null when the source has
        // none.
        class_2960 damageType = source.method_48793().method_40230()
            .map(key -> key.method_29177())
            .orElse(null);

        // Without a damage type no payload can be built. The player is kept at no less than 1.0
        // health locally and no prediction starts.
        if (damageType == null) {
            player.method_3138(Math.max(1.0F, player.method_6032()));
            logger.error("Could not resolve the predicted shadow death damage type");
            return;
        }
        // The level property read here becomes the hardcore flag that the death screen receives.
        beginShadowDeath(
            player,
            source,
            damageType,
            context.getLevel().method_28104().method_152()
        );
    }

    /**
     * Predict death from a damage type identifier looked up in the damage type registry.
     *
     * @param damageType damage type identifier
     */
    public static void predictShadowDeathOfType(class_2960 damageType) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // With no local player there is nothing to predict on.
        if (player == null) return;

        // Looks the identifier up in the player's damage type registry and wraps the entry in a
        // new damage source.
        class_1282 source = player.method_56673().method_30530(class_7924.field_42534)
            .method_10223(damageType)
            .map(class_1282::new)
            .orElse(null);
        // An identifier missing from the registry only logs; no state changes.
        if (source == null) {
            logger.error("Unknown fatal detailed damage type {}", damageType);
            return;
        }

        beginShadowDeath(
            player,
            source,
            damageType,
            client.field_1687 != null && client.field_1687.method_28104().method_152()
        );
    }

    private static void beginShadowDeath(
        class_746 player,
        class_1282 source,
        class_2960 damageType,
        boolean hardcore
    ) {
        // Only one prediction runs at a time. A confirmed death also blocks new ones until its
        // state is cleared.
        if (deathConfirmed || shadowDeathActive) {
            return;
        }

        // The send check runs before any state changes. Without a channel, no prediction is left
        // waiting for an answer that cannot arrive.
        if (!ClientPacketSender.canSend(ShadowDeathPayload.TYPE)) {
            player.method_3138(Math.max(1.0F, player.method_6032()));
            logger.error("Could not report the predicted shadow death to the real server");
            return;
        }

        class_310 client = class_310.method_1551();
        // The revision and mode captured here are sent in the payload, and the server's result
        // must echo both to be accepted.
        modeRevision = DeathPrediction.getTimestamp();
        deathMode = DeathPrediction.getMode();
        previousGameType = client.field_1761 == null ? null : client.field_1761.method_2920();
        savedHealth = Math.max(1.0F, player.method_6032());
        // The terminal values are read before the presentation switch, because the spectator path
        // overwrites health.
        float terminalHealth = player.method_6032();
        float terminalAbsorption = player.method_6067();
        int terminalFireTicks = Math.max(0, player.method_20802());
        // Set before the presentation runs, so callers of isShadowDeathActive see the prediction
        // while screens open.
        shadowDeathActive = true;

        switch (deathMode) {
            case OFF -> ClientSurvivalBridge.onLocalDeath();
            // RESPAWN_SCREEN does everything OFF does. It also opens the death screen, but only
            // when method_22419 holds for the player.
            case RESPAWN_SCREEN -> {
                ClientSurvivalBridge.onLocalDeath();
                if (player.method_22419()) {
                    MinecraftHelper.openScreenOn(client, new class_418(
                        source.method_5506(player),
                        hardcore,
                        player
                    ));
                }
            }
            // Any other mode only sends the payload and the evidence, with no local presentation.
            case SPECTATOR -> enterSpectatorMode(client, player);
            default -> {
            }
        }

        // The payload goes out after the local presentation, so the client already shows the death
        // when the answer comes.
        ClientPacketSender.send(new ShadowDeathPayload(damageType, modeRevision, deathMode));
        reportDeathEvidence(
            player,
            damageType,
            modeRevision,
            deathMode,
            terminalHealth,
            terminalAbsorption,
            terminalFireTicks
        );
    }

    private static void enterSpectatorMode(class_310 client, class_746 player) {
        ClientSurvivalBridge.onLocalSpectatorDeath();
        // This flag tells rejectPredictedDeath to restore the previous game type.
        spectatorEntered = true;
        player.method_3138(player.method_6063());
        if (client.field_1761 != null) {
            // Passes the previous game type along with the new one.
            client.field_1761.method_32790(class_1934.field_9219, previousGameType);
        }
        // Clears any open screen so the player is not left on a menu.
        MinecraftHelper.openScreenOn(client, null);
    }

    /**
     * Records one evidence entry for the prediction, from the values captured in beginShadowDeath.
     */
    private static void reportDeathEvidence(
        class_746 player,
        class_2960 damageType,
        long modeRevision,
        DeathPredictionMode mode,
        float terminalHealth,
        float terminalAbsorption,
        int terminalFireTicks
    ) {
        EvidenceReporter.report(
            ProtocolFeature.FIRE_AND_LAVA_DAMAGE,
            CalculationReports.ChangeKind.FIRE_AND_LAVA_DEATH,
            "damage/fire_and_lava/death",
            CalculationReports.ReportOutcome.APPLIED,
            null,
            evidence -> {
                evidence
                    .putId("death/damage_type", damageType)
                    .putLong("death/mode_revision", modeRevision)
                    .putLong("death/presentation_mode", mode.protocolId())
                    .putVec("death/position", player.method_73189())
                    .putVec("death/velocity", player.method_18798())
                    .putDouble("death/health", terminalHealth)
                    .putDouble("death/absorption", terminalAbsorption)
                    .putLong("death/remaining_fire_ticks", terminalFireTicks);
                // Hunger figures are added only when captureVitals yields a value.
                HungerTracker.captureVitals().ifPresent(state -> evidence
                    .putLong("death/food", state.getFoodLevel())
                    .putDouble("death/saturation", state.getSaturation())
                    .putDouble("death/exhaustion", state.getExhaustion())
                    .putLong("death/damage_cooldown", state.getInvulnerableTime())
                );
            }
        );
    }

    public static boolean isShadowDeathActive() {
        return shadowDeathActive;
    }

    /**
     * Results are ignored when no prediction is active, or when revision or mode differ. For
     * example, a prediction with revision 500 drops a late result carrying 499.
     */
    public static void handleDeathConfirmation(ShadowDeathResultPacket payload) {
        if (!shadowDeathActive || payload.revision() != modeRevision || payload.mode() != deathMode) {
            return;
        }

        // Any status other than ACCEPTED rolls the prediction back.
        if (payload.status() != ShadowDeathResultPacket.DeathResultStatus.ACCEPTED) {
            rejectPredictedDeath(payload.status());
            return;
        }

        shadowDeathActive = false;
        deathConfirmed = true;
        // A spectator death has no death screen to confirm; other modes tell the open screen, if
        // any, that the death is real.
        if (deathMode == DeathPredictionMode.SPECTATOR) {
            ClientSurvivalBridge.onServerSpectatorDeathConfirmed();
        } else {
            ClientSurvivalBridge.onServerDeathConfirmed();
            confirmDeathScreen();
        }
    }

    /**
     * Confirm a real server death.
     *
     * @param playerId entity id of the player that died
     */
    public static void onPlayerKilled(int playerId) {
        // Confirms on any server death of the local player's entity id, whether or not a
        // prediction is active and whatever the mode.
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_5628() == playerId) {
            shadowDeathActive = false;
            deathConfirmed = true;
            ClientSurvivalBridge.onServerDeathConfirmed();
            confirmDeathScreen();
        }
    }

    private static void confirmDeathScreen() {
        // Only screens implementing ShadowDeathConfirmable react; any other screen is left alone.
        if (MinecraftHelper.getCurrentScreen() instanceof ShadowDeathConfirmable confirmable) {
            confirmable.dawn$confirmShadowDeath();
        }
    }

    private static void rejectPredictedDeath(ShadowDeathResultPacket.DeathResultStatus status) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;

        // The game type is restored only when spectator mode was entered and a previous type was
        // recorded.
        if (spectatorEntered && client.field_1761 != null && previousGameType != null) {
            client.field_1761.method_2907(previousGameType);
        }
        if (player != null) {
            player.method_3138(Math.max(1.0F, savedHealth));
        }
        // Closes the screen only when it is the death screen, so unrelated screens stay open.
        if (MinecraftHelper.getScreenOf(client) instanceof class_418) {
            MinecraftHelper.openScreenOn(client, null);
        }
        // modeRevision and deathMode are kept, but with shadowDeathActive false,
        // handleDeathConfirmation ignores any later result.
        shadowDeathActive = false;
        deathConfirmed = false;
        spectatorEntered = false;
        ClientSurvivalBridge.onDeathRejected();
        logger.warn("Real server rejected predicted death: {}", status);
    }

    public static void onGameTypeChanged(class_1934 gameType) {
        // Acts only after a confirmed spectator-mode death, and only when the new game type
        // differs from the one enterSpectatorMode switches to.
        if (gameType == class_1934.field_9219 || !deathConfirmed || deathMode != DeathPredictionMode.SPECTATOR) {
            return;
        }

        // Clears per-life state so the next fatal hit can start a new prediction; revision and
        // mode stay as they were.
        shadowDeathActive = false;
        deathConfirmed = false;
        spectatorEntered = false;
        previousGameType = null;
        savedHealth = 1.0F;
        ClientSurvivalBridge.resumeAfterSpectatorExit();
        logger.info("Authoritative spectator exit started a new MCPVP survival life in {}", gameType);
    }

    public static void reset() {
        shadowDeathActive = false;
        deathConfirmed = false;
        modeRevision = 0L;
        deathMode = DeathPredictionMode.OFF;
        previousGameType = null;
        savedHealth = 1.0F;
        spectatorEntered = false;
    }
}
