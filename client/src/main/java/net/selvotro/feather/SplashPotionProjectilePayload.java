/*
 * Immutable network payload that describes a splash potion projectile spawn. It has sixteen
 * components: an id, a potion stack, origin, target and velocity vectors, three long timing
 * values, a tick counter and an optional target id. The compact constructor checks every instance,
 * whether built locally or decoded, so invalid values throw before a payload exists. STREAM_CODEC
 * pairs the private write method with the private buffer constructor, and both walk the fields in
 * the same order.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1828;
import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Payload describing a splash potion projectile spawn.
 * It carries the origin, target, velocity and timing values needed to reconstruct the projectile on the client.
 */
public record SplashPotionProjectilePayload(
		int projectileId,
		class_1799 potionStack,
		double originX,
		double originY,
		double originZ,
		double targetX,
		double targetY,
		double targetZ,
		long startTime,
		long elapsedTicks,
		long endTime,
		int ticksAlive,
		int targetId,
		double velocityX,
		double velocityY,
		double velocityZ
) implements class_8710 {

	/**
	 * Sentinel for having no target. The constructor accepts a targetId of -1 or above, and
	 * hasTarget counts only values of 0 or above as a real target.
	 */
	public static final int NO_TARGET = -1;

	public static final class_8710.class_9154<SplashPotionProjectilePayload> TYPE =
			new class_8710.class_9154<>(ModIds.forPath("splash_projectile_spawn"));

	/**
	 * Encoding delegates to write, and decoding to the buffer constructor, which then runs the
	 * compact constructor's checks.
	 */
	public static final class_9139<class_9129, SplashPotionProjectilePayload> STREAM_CODEC =
			class_8710.method_56484(
					(payload, buffer) -> payload.write(buffer),
					SplashPotionProjectilePayload::new
			);

	/**
	 * Reads fields in exactly the order write emits them. A decoded payload that breaks a rule
	 * throws instead of being returned.
	 */
	private SplashPotionProjectilePayload(class_9129 buffer) {
		this(
				buffer.readInt(),
				class_1799.field_48349.decode(buffer),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readLong(),
				buffer.readLong(),
				buffer.readLong(),
				buffer.method_10816(),
				buffer.method_10816(),
				buffer.readDouble(),
				buffer.readDouble(),
				buffer.readDouble()
		);
	}

	public SplashPotionProjectilePayload {
		// Only negative ids are accepted: -5 passes, while 0 throws.
		if (projectileId >= 0) {
			throw new IllegalArgumentException("projectileId must be a reserved negative ID");
		}
		// The null check comes first so the later calls never run on null. An empty stack, or a
		// stack whose item is not a class_1828, is also rejected.
		if (potionStack == null || potionStack.method_7960() || !(potionStack.method_7909() instanceof class_1828)) {
			throw new IllegalArgumentException("potionStack must contain a splash potion");
		}
		// Any NaN or infinite component in any of the three vectors is rejected, for example a
		// velocityY of NaN.
		if (!allFinite(originX, originY, originZ)
				|| !allFinite(targetX, targetY, targetZ)
				|| !allFinite(velocityX, velocityY, velocityZ)) {
			throw new IllegalArgumentException("Projectile vectors must be finite");
		}
		ClockSync.validateTickNanos(elapsedTicks);
		// ticksAlive must be zero or more, and targetId must be at least NO_TARGET. A targetId of
		// -2 throws, while -1 means no target.
		if (ticksAlive < 0 || targetId < NO_TARGET) {
			throw new IllegalArgumentException("Invalid projectile elapsed tick");
		}
		// Reassigning the parameter in a compact constructor changes the stored component. The
		// record therefore keeps the result of method_46651(1), not the caller's stack.
		potionStack = potionStack.method_46651(1);
	}

	public class_243 origin() {
		return new class_243(originX, originY, originZ);
	}

	public class_243 target() {
		return new class_243(targetX, targetY, targetZ);
	}

	public boolean hasTarget() {
		return targetId >= 0;
	}

	public class_243 velocity() {
		return new class_243(velocityX, velocityY, velocityZ);
	}

	/**
	 * This field order is the wire format, so reordering it without changing the buffer
	 * constructor breaks decoding.
	 */
	private void write(class_9129 buffer) {
		buffer.method_53002(projectileId);
		class_1799.field_48349.encode(buffer, potionStack);
		buffer.method_52940(originX);
		buffer.method_52940(originY);
		buffer.method_52940(originZ);
		buffer.method_52940(targetX);
		buffer.method_52940(targetY);
		buffer.method_52940(targetZ);
		buffer.method_52974(startTime);
		buffer.method_52974(elapsedTicks);
		buffer.method_52974(endTime);
		buffer.method_10804(ticksAlive);
		buffer.method_10804(targetId);
		buffer.method_52940(velocityX);
		buffer.method_52940(velocityY);
		buffer.method_52940(velocityZ);
	}

	private static boolean allFinite(double x, double y, double z) {
		return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	/**
	 * These getters return the same values as the record's own component accessors.
	 */
	public int getProjectileId() {
		return this.projectileId;
	}

	public class_1799 getPotionStack() {
		return this.potionStack;
	}

	public double getOriginX() {
		return this.originX;
	}

	public double getOriginY() {
		return this.originY;
	}

	public double getOriginZ() {
		return this.originZ;
	}

	public double getTargetX() {
		return this.targetX;
	}

	public double getTargetY() {
		return this.targetY;
	}

	public double getTargetZ() {
		return this.targetZ;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getElapsedTicks() {
		return this.elapsedTicks;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public int getTicksAlive() {
		return this.ticksAlive;
	}

	public int getTargetId() {
		return this.targetId;
	}

	public double getVelocityX() {
		return this.velocityX;
	}

	public double getVelocityY() {
		return this.velocityY;
	}

	public double getVelocityZ() {
		return this.velocityZ;
	}
}
