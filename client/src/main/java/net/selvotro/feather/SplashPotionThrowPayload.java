/*
 * A network payload for a client-side splash potion throw. It carries the projectile id, spawn
 * time, five seeds, dimension, source slot with its stack before and after, and position and
 * velocity. The compact constructor checks these components. Because the buffer constructor
 * delegates to it, decoded payloads are checked the same way as locally built ones. writeBuffer
 * and the buffer constructor together form CODEC and must keep the fields in the same order.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1828;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SplashPotionThrowPayload(

		int projectileId,

		long spawnGameTime,

		long stateSeedA,

		long stateSeedB,

		long stateSeedC,

		long stateSeedD,

		long stateSeedE,

		class_2960 dimension,

		int sourceSlot,

		class_1799 sourceBefore,

		class_1799 sourceAfter,

		double positionX,

		double positionY,

		double positionZ,

		double velocityX,

		double velocityY,

		double velocityZ
) implements class_8710 {

	public static final int OFFHAND_SLOT = -1;

	/**
	 * Compared against the squared speed. A velocity of (3, 3, 0) gives 18 > 16 and is rejected,
	 * although no single axis exceeds 4.
	 */
	public static final double MAX_VELOCITY = 4.0D;

	public static final class_8710.class_9154<SplashPotionThrowPayload> ID =
			new class_8710.class_9154<>(ModIds.forPath("client_splash_throw"));

	public static final class_9139<class_9129, SplashPotionThrowPayload> CODEC =
			class_8710.method_56484(SplashPotionThrowPayload::writeBuffer, SplashPotionThrowPayload::new);

	public SplashPotionThrowPayload {
		// Only negative ids pass, so 0 and every positive id throw.
		if (projectileId >= 0) {
			throw new IllegalArgumentException("projectileId must be a reserved negative ID");
		}
		if (spawnGameTime < 0) {
			throw new IllegalArgumentException("spawnGameTime must be non-negative");
		}
		// Built only so FrameTiming's constructor runs on the seeds. The instance is discarded.
		new FrameTiming(
				stateSeedA,
				stateSeedB,
				stateSeedC,
				stateSeedD,
				stateSeedE
		);
		if (dimension == null) {
			throw new NullPointerException("dimension");
		}
		// Accepts -1 for the offhand or 0 through 8; 9 and -2 both throw.
		if (sourceSlot < OFFHAND_SLOT || sourceSlot >= 9) {
			throw new IllegalArgumentException(
					"sourceSlot must be -1 for offhand or a hotbar slot from 0 through 8"
			);
		}
		if (sourceBefore == null
				|| sourceBefore.method_7960()
				|| !(sourceBefore.method_7909() instanceof class_1828)) {
			throw new IllegalArgumentException("sourceBefore must contain the thrown splash potion");
		}
		// The null check comes first because isValidThrow dereferences both stacks.
		if (sourceAfter == null || !isValidThrow(sourceBefore, sourceAfter)) {
			throw new IllegalArgumentException("sourceAfter must be the native one-item result");
		}
		// Runs before the speed check because a NaN component makes the squared sum NaN, and NaN >
		// 16 is false, so it would slip past the limit.
		if (!allFinite(positionX, positionY, positionZ) || !allFinite(velocityX, velocityY, velocityZ)) {
			throw new IllegalArgumentException("Projectile vectors must be finite");
		}

		double velocitySquared = velocityX * velocityX + velocityY * velocityY + velocityZ * velocityZ;
		if (velocitySquared > MAX_VELOCITY * MAX_VELOCITY) {
			throw new IllegalArgumentException("Projectile velocity is too large");
		}

		sourceBefore = sourceBefore.method_7972();
		sourceAfter = sourceAfter.method_7972();
	}

	/**
	 * Reads the components in the order writeBuffer writes them and passes them through the
	 * canonical constructor, so a packet with invalid values throws here instead of producing a
	 * payload.
	 */
	private SplashPotionThrowPayload(class_9129 buffer) {
		this(
				buffer.readInt(),
				buffer.method_10792(),
				buffer.method_10792(),
				buffer.readLong(),
				buffer.readLong(),
				buffer.readLong(),
				buffer.readLong(),
				buffer.method_10810(),
				buffer.method_10816(),
				class_1799.field_58141.decode(buffer),
				class_1799.field_58141.decode(buffer),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble()
		);
	}

	public class_243 positionVector() {
		return new class_243(this.positionX, this.positionY, this.positionZ);
	}

	public class_243 velocityVector() {
		return new class_243(this.velocityX, this.velocityY, this.velocityZ);
	}

	public class_1799 singleItemOfSource() {
		return this.sourceBefore.method_46651(1);
	}

	/**
	 * Builds a new FrameTiming from the stored seeds on every call.
	 */
	public FrameTiming toStateKey() {
		return new FrameTiming(
				this.stateSeedA,
				this.stateSeedB,
				this.stateSeedC,
				this.stateSeedD,
				this.stateSeedE
		);
	}

	private void writeBuffer(class_9129 buffer) {
		buffer.method_53002(this.projectileId);
		buffer.method_10791(this.spawnGameTime);
		buffer.method_10791(this.stateSeedA);
		buffer.method_52974(this.stateSeedB);
		buffer.method_52974(this.stateSeedC);
		buffer.method_52974(this.stateSeedD);
		buffer.method_52974(this.stateSeedE);
		buffer.method_10812(this.dimension);
		buffer.method_10804(this.sourceSlot);
		class_1799.field_58141.encode(buffer, this.sourceBefore);
		class_1799.field_58141.encode(buffer, this.sourceAfter);
		buffer.method_52940(this.positionX);
		buffer.method_52940(this.positionY);
		buffer.method_52940(this.positionZ);
		buffer.method_52940(this.velocityX);
		buffer.method_52940(this.velocityY);
		buffer.method_52940(this.velocityZ);
	}

	private static boolean allFinite(double x, double y, double z) {
		return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
	}

	/**
	 * The source stack after a throw is unchanged, empty after throwing the
	 * last item, or the same stack with one item fewer.
	 */
	private static boolean isValidThrow(class_1799 before, class_1799 after) {
		// Example: before holds 3 potions. An after stack of count 2 that passes method_31577
		// against before is valid; count 1 fails unless isSameStack already matched.
		if (isSameStack(before, after)) {
			return true;
		}
		// A single potion must leave an empty stack, because one fewer would be zero.
		if (before.method_7947() == 1) {
			return after.method_7960();
		}

		return !after.method_7960()
				&& class_1799.method_31577(before, after)
				&& after.method_7947() == before.method_7947() - 1;
	}

	/**
	 * Two empty stacks count as the same. Otherwise both must be non-empty with equal counts and
	 * pass method_31577.
	 */
	public static boolean isSameStack(class_1799 first, class_1799 second) {
		return first.method_7960() == second.method_7960()
				&& (first.method_7960()
				|| first.method_7947() == second.method_7947()
				&& class_1799.method_31577(first, second));
	}

	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

}
