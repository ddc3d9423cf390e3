/*
 * Carries a non-negative revision number and a required DeathPredictionMode as a network payload.
 * Its codec writes the revision and then the mode's protocol id, and reads them back in that same
 * order.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record DeathPredictionModeSetPacket(
	long revision,
	DeathPredictionMode mode
) implements class_8710 {
	public static final class_9154<DeathPredictionModeSetPacket> TYPE = new class_9154<>(
		ModIds.forPath("death_prediction_mode_set")
	);

	public static final class_9139<class_2540, DeathPredictionModeSetPacket> STREAM_CODEC = class_8710.method_56484(
		(value, buffer) -> value.write(buffer),
		DeathPredictionModeSetPacket::new
	);

	/**
	 * Decoded packets also pass through here, because the buffer constructor delegates to this
	 * one. A negative revision, or a null result from fromProtocolId, fails with
	 * IllegalArgumentException.
	 */
	public DeathPredictionModeSetPacket {
		if (revision < 0L || mode == null) {
			throw new IllegalArgumentException("revision must be non-negative and mode is required");
		}
	}

	private void write(class_2540 buffer) {
		buffer.method_10791(revision);
		buffer.method_10804(mode.protocolId());
	}

	private DeathPredictionModeSetPacket(class_2540 buffer) {
		this(buffer.method_10792(), DeathPredictionMode.fromProtocolId(buffer.method_10816()));
	}

	@Override
	public class_9154<DeathPredictionModeSetPacket> method_56479() {
		return TYPE;
	}

	public long getRevision() {
		return revision;
	}

	public DeathPredictionMode getMode() {
		return mode;
	}
}
