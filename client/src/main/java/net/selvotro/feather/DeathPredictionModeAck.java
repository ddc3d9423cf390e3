package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Acknowledgement payload for a death prediction mode.
 *
 * @param revision Revision being acknowledged.
 * @param acceptedMode Accepted mode.
 */
public record DeathPredictionModeAck(long revision, DeathPredictionMode acceptedMode) implements class_8710 {
    /** Payload id. */
    public static final class_8710.class_9154<DeathPredictionModeAck> ID = new class_8710.class_9154(
        ModIds.forPath("death_prediction_mode_ack")
    );
    /** Codec for the revision and accepted mode protocol id. */
    public static final class_9139<class_2540, DeathPredictionModeAck> CODEC = class_8710.method_56484(
        (value, buffer) -> value.write(buffer),
        DeathPredictionModeAck::new
    );

    /**
     * The read order must match write: revision first, then the mode's protocol id. Decoded values
     * go through the validating constructor too.
     */
    private DeathPredictionModeAck(class_2540 buffer) {
        this(buffer.method_10792(), DeathPredictionMode.fromProtocolId(buffer.method_10816()));}

    public DeathPredictionModeAck(long revision, DeathPredictionMode acceptedMode) {
        // A negative revision or a null mode throws, including a null mode from fromProtocolId
        // during decoding.
        if (revision < 0L || acceptedMode == null) {
            throw new IllegalArgumentException("revision must be non-negative and acceptedMode is required");
        }
        this.revision = revision;
        this.acceptedMode = acceptedMode;
    }

    /**
     * Writes in the same order the buffer constructor reads; changing one side alone breaks the
     * wire format.
     */
    private void write(class_2540 buffer) {
        buffer.method_10791(this.revision);
        buffer.method_10804(this.acceptedMode.protocolId());
    }

    @Override
    public class_8710.class_9154<DeathPredictionModeAck> method_56479() {
        return ID;
    }

    /**
     * Returns the revision.
     */
    public long getRevision() {
        return this.revision;
    }

    /**
     * Returns the accepted mode.
     */
    public DeathPredictionMode getAcceptedMode() {
        return this.acceptedMode;
    }
}
