/*
 * Yaw and pitch in degrees, with fromVelocity deriving both from a velocity vector through atan2.
 */
package net.selvotro.feather;

import net.minecraft.class_243;

public record Rotation2(float yaw, float pitch) {
	/**
	 * Velocity (field_1352 = 1, field_1351 = 0, field_1350 = 1) gives a horizontal length of about
	 * 1.414, yaw 45 and pitch 0; a zero vector gives 0 for both.
	 */
	public static Rotation2 fromVelocity(class_243 velocity) {
		double horizontal = Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
		return new Rotation2((float)Math.toDegrees(Math.atan2(velocity.field_1352, velocity.field_1350)), (float)Math.toDegrees(Math.atan2(velocity.field_1351, horizontal)));
	}

	public float getYaw() {
		return this.yaw;
	}

	public float getPitch() {
		return this.pitch;
	}
}
