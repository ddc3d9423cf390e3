/*
 * Holds the client's death prediction mode as static state, which apply updates from a revisioned
 * packet. After each applied update it sends an acknowledgement if the ack packet can be sent, and
 * reset returns the state to OFF with revision 0.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

public final class DeathPrediction {

    /**
     * Revision of the last applied packet, starting at 0.
     */
    private static long lastTimestamp;
    private static DeathPredictionMode mode = DeathPredictionMode.OFF;

    private DeathPrediction() {
    }

    public static void apply(DeathPredictionModeSetPacket payload) {
        class_310 client = class_310.method_1551();
        // apply throws IllegalStateException when method_18854 returns false, and the static state
        // is left unchanged.
        if (!client.method_18854()) {
            throw new IllegalStateException("death prediction modes must be installed on the client thread");
        }

        // Older revisions are dropped, but an equal revision is applied and acknowledged again.
        // For example, with 5 stored, a payload with revision 4 is ignored and one with revision 5
        // is applied.
        if (payload.revision() < DeathPrediction.lastTimestamp) {
            return;
        }
        DeathPredictionMode accepted = payload.mode();

        DeathPrediction.lastTimestamp = payload.revision();
        DeathPrediction.mode = accepted;
        // The mode is applied even when no acknowledgement can be sent.
        if (ClientPacketSender.canSend(DeathPredictionModeAck.ID)) {
            ClientPacketSender.send(new DeathPredictionModeAck(DeathPrediction.lastTimestamp, accepted));
        }
    }

    public static long getTimestamp() {
        return DeathPrediction.lastTimestamp;
    }

    public static DeathPredictionMode getMode() {
        return DeathPrediction.mode;
    }

    public static void reset() {
        DeathPrediction.lastTimestamp = 0L;
        DeathPrediction.mode = DeathPredictionMode.OFF;
    }
}
