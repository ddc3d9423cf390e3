/*
 * Tracks the local player's elytra fall-flying state while the ELYTRA_FALL_FLYING protocol feature
 * is enabled, and reports each start and stop to the server. All state is static and shared.
 * Feature mask changes, reset and restoreSession open or close a session with a fresh UUID and a
 * sequence counter. The start and stop hooks flip gliding and send a FallFlyingStateReport, and
 * the tick hook calls method_66281 once a stop condition holds. applyServerFlags forces bit 7 of
 * an incoming flag byte to match local gliding.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public final class PlayerSync {
    private static final int ELYTRA_FLAG_BIT = 1 << 7;

    private static boolean elytraFlightActive;
    private static boolean gliding;
    private static @Nullable UUID sessionId;
    private static long sequenceNumber;

    private PlayerSync() {}

    /**
     * Acts only when the feature bit differs between the two masks. If the bit is set in both, it
     * returns without touching the session; if it is set only in enabledMask, it starts a new
     * session for the current player, which may be null.
     */
    public static void onFeatureMaskChanged(long previousMask, long enabledMask) {
        long featureBit = ProtocolFeature.ELYTRA_FALL_FLYING.protocolBit();
        boolean wasActive = (previousMask & featureBit) != 0;
        boolean isActive = (enabledMask & featureBit) != 0;
        if (wasActive == isActive) {
            return;
        }

        elytraFlightActive = isActive;
        if (isActive) {
            startSession(class_310.method_1551().field_1724);
        } else {
            endSession();
        }
    }

    public static void reset() {
        elytraFlightActive = false;
        endSession();
    }

    /**
     * Opens a new session with a new UUID and sequence 0 rather than resuming the previous one,
     * and only if the feature is still marked active.
     */
    public static void restoreSession() {
        if (elytraFlightActive) {
            startSession(class_310.method_1551().field_1724);
        }
    }

    public static void onStartFlying(class_746 player) {
        // The gliding check means repeated start calls send one report per transition.
        if (!canFlyFallFlying(player) || gliding) {
            return;
        }

        gliding = true;
        sendStateReport(player, true, FallFlyingStateReport.TransitionReason.START_REQUEST);
    }

    public static void onStopFlying(class_746 player) {
        if (!canFlyFallFlying(player) || !gliding) {
            return;
        }

        gliding = false;
        sendStateReport(player, false, getStopReasonOrDefault(player));
    }

    /**
     * Sends no report and leaves gliding unchanged itself; it only calls method_66281 while
     * gliding and a stop reason holds.
     */
    public static void onPlayerTick(class_310 client) {
        class_746 player = client.field_1724;
        if (!canFlyFallFlying(player) || !gliding) {
            return;
        }

        FallFlyingStateReport.TransitionReason reason = getStopReason(player);
        if (reason != null) {
            player.method_66281();
        }
    }

    public static byte applyServerFlags(byte serverFlags) {
        if (!elytraFlightActive) {
            return serverFlags;
        }

        // Example: flags 0x01 while gliding give 0x81, and flags 0x81 while not gliding give 0x01.
        return (byte) (gliding
                ? serverFlags | ELYTRA_FLAG_BIT
                : serverFlags & ~ELYTRA_FLAG_BIT);
    }

    public static boolean isActive() {
        return elytraFlightActive;
    }

    private static void startSession(@Nullable class_746 player) {
        sessionId = UUID.randomUUID();
        sequenceNumber = 0L;
        // Gliding is seeded from the player's method_6128 so a session opened mid-flight starts in
        // step; a null player gives false.
        gliding = player != null && player.method_6128();
    }

    private static void endSession() {
        gliding = false;
        sessionId = null;
        sequenceNumber = 0L;
    }

    private static boolean canFlyFallFlying(@Nullable class_746 player) {
        // The player must be the very instance the client holds, and both the local flag and
        // FeatureRegistry must report the feature as on.
        return elytraFlightActive
                && player != null
                && player == class_310.method_1551().field_1724
                && FeatureRegistry.isEnabled(ProtocolFeature.ELYTRA_FALL_FLYING);
    }

    private static FallFlyingStateReport.@Nullable TransitionReason getStopReason(class_746 player) {
        // Checks run in a fixed order and the first match wins; e.g. a player both on the ground
        // and in water gives LANDED. Null means no stop condition applies.
        if (player.method_24828()) {
            return FallFlyingStateReport.TransitionReason.LANDED;
        } else if (player.method_5765()) {
            return FallFlyingStateReport.TransitionReason.PASSENGER;
        } else if (player.method_6059(class_1294.field_5902)) {
            return FallFlyingStateReport.TransitionReason.LEVITATION;
        } else if (player.method_5799()) {
            return FallFlyingStateReport.TransitionReason.WATER;
        } else if (player.method_6101()) {
            return FallFlyingStateReport.TransitionReason.CLIMBABLE;
        }

        class_1799 chest = player.method_6118(class_1304.field_6174);
        // Reached only when none of the five checks above matched; a chest-slot item that fails
        // method_63624 gives GLIDER_UNAVAILABLE.
        if (!class_1309.method_63624(chest, class_1304.field_6174)) {
            return FallFlyingStateReport.TransitionReason.GLIDER_UNAVAILABLE;
        }

        return null;
    }

    private static FallFlyingStateReport.TransitionReason getStopReasonOrDefault(class_746 player) {
        FallFlyingStateReport.TransitionReason automatic = getStopReason(player);
        return automatic != null ? automatic : FallFlyingStateReport.TransitionReason.LOCAL_STOP;
    }

    private static void sendStateReport(
            class_746 player,
            boolean fallFlying,
            FallFlyingStateReport.TransitionReason transitionReason
    ) {
        // Without a session or permission to send, nothing is sent and the sequence number is not
        // consumed.
        if (sessionId == null
                || !ClientPacketSender.canSend(FallFlyingStateReport.TYPE)) {
            return;
        }

        class_1799 chest = player.method_6118(class_1304.field_6174);
        class_243 position = player.method_73189();
        class_243 velocity = player.method_18798();
        // Post-increment, so the first report of a session carries 0 and the next carries 1.
        long sequence = sequenceNumber++;
        ClientPacketSender.send(new FallFlyingStateReport(
                sessionId,
                sequence,
                FeatureRegistry.getRevision(),
                fallFlying,
                transitionReason,
                player.method_73183().method_75260(),
                position.field_1352,
                position.field_1351,
                position.field_1350,
                velocity.field_1352,
                velocity.field_1351,
                velocity.field_1350,
                player.method_24828(),
                player.method_5799(),
                player.method_5765(),
                chest.method_7960()
                        ? FallFlyingStateReport.NO_CHEST_ITEM
                        : class_7923.field_41178.method_10221(chest.method_7909()),
                chest.method_7947(),
                chest.method_7963() ? chest.method_7919() : 0,
                player.field_6017
        ));
        ClientTrace.log(
                "ELYTRA",
                "FALL_FLYING_STATE_REPORTED",
                "sequence=" + sequence
                        + ", state=" + fallFlying
                        + ", reason=" + transitionReason
                        + ", chest=" + (chest.method_7960() ? (Object) FallFlyingStateReport.NO_CHEST_ITEM : (Object) chest.method_7909())
        );
    }
}
