/*
 * Carries a positive snapshot id, a container identifier and a ContainerCloseReason as a network
 * payload. The reason is encoded by enum ordinal and checked when decoded.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record VirtualEnderChestInvalidationPacket(
	long snapshotId,
	class_2960 virtualContainerId,
	ContainerCloseReason reason
) implements class_8710 {
	public static final class_9154<VirtualEnderChestInvalidationPacket> TYPE = new class_9154<>(
		ModIds.forPath("virtual_ender_chest_invalidation")
	);

	public static final class_9139<class_2540, VirtualEnderChestInvalidationPacket> STREAM_CODEC = class_8710.method_56484(
		(value, buffer) -> value.write(buffer),
		VirtualEnderChestInvalidationPacket::new
	);

	/**
	 * Decoded packets also come through here, so a zero or negative snapshot id read from the
	 * buffer is rejected.
	 */
	public VirtualEnderChestInvalidationPacket {
		if (snapshotId <= 0L) {
			throw new IllegalArgumentException("snapshotId must be positive");
		}
		Objects.requireNonNull(virtualContainerId, "virtualContainerId");
		Objects.requireNonNull(reason, "reason");
	}

	private void write(class_2540 buffer) {
		buffer.method_10791(snapshotId);
		buffer.method_10812(virtualContainerId);
		// Because the ordinal is sent, reordering or inserting ContainerCloseReason constants
		// changes which reason a given number means.
		buffer.method_10804(reason.ordinal());
	}

	private VirtualEnderChestInvalidationPacket(class_2540 buffer) {
		this(buffer.method_10792(), buffer.method_10810(), readReason(buffer));
	}

	/**
	 * Rejects ids outside the enum before indexing: with three constants, ids 0 to 2 are accepted
	 * and 3 throws.
	 */
	private static ContainerCloseReason readReason(class_2540 buffer) {
		int id = buffer.method_10816();
		ContainerCloseReason[] values = ContainerCloseReason.values();
		if (id < 0 || id >= values.length) {
			throw new IllegalArgumentException("unknown invalidation reason " + id);
		}
		return values[id];
	}

	@Override
	public class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	public long getSnapshotId() {
		return snapshotId;
	}

	public class_2960 getVirtualContainerId() {
		return virtualContainerId;
	}

	public ContainerCloseReason getReason() {
		return reason;
	}
}
