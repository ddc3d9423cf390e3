/*
 * Finds the starting velocity that carries a point from start to target in exactly durationTicks
 * ticks. Each tick the point moves by its velocity, then the velocity is multiplied by a drag
 * factor, and for the vertical axis gravity is added first. Position is linear in the starting
 * velocity, so simulateDecay tracks a coefficient and an offset, and solveInitialVelocity inverts
 * them. The x and z axes share one set of coefficients.
 */
package net.selvotro.feather;

import net.minecraft.class_243;

public final class KnockbackMotion {

	private KnockbackMotion() {
	}

	public static class_243 computeMotion(class_243 start, class_243 target, int durationTicks, MotionProfile model) {
		if (durationTicks < 1) {
			throw new IllegalArgumentException("durationTicks must be at least 1");
		}

		class_243 displacement = target.method_1020(start);
		// Horizontal motion may use a different drag on the first tick. For example, with 2 ticks,
		// a first drag of 0.5 and later drags of 0.9, the coefficient is 1 + 0.5 = 1.5, so a
		// displacement of 3 needs a starting velocity of 2.
		MotionCoefficients horizontal = simulateDecay(durationTicks, 0.0D, model.firstHorizontalDrag(), model.horizontalDrag());
		MotionCoefficients vertical = simulateDecay(durationTicks, -model.gravityPerTick(), model.verticalDrag(), model.verticalDrag());

		return new class_243(
			horizontal.solveInitialVelocity(displacement.field_1352),
			vertical.solveInitialVelocity(displacement.field_1351),
			horizontal.solveInitialVelocity(displacement.field_1350)
		);
	}

	private static MotionCoefficients simulateDecay(int durationTicks, double accelerationPerTick, double firstDrag, double laterDrag) {
		double velocityCoefficient = 1.0D;
		double velocityOffset = 0.0D;
		double displacementCoefficient = 0.0D;
		double displacementOffset = 0.0D;

		for (int tick = 0; tick < durationTicks; tick++) {
			displacementCoefficient += velocityCoefficient;
			displacementOffset += velocityOffset;

			double drag = tick == 0 ? firstDrag : laterDrag;
			velocityCoefficient *= drag;
			// Gravity enters before the drag, so each tick's velocity offset is (offset - gravity)
			// * drag.
			velocityOffset = (velocityOffset + accelerationPerTick) * drag;
		}

		return new MotionCoefficients(displacementCoefficient, displacementOffset);
	}

	record MotionCoefficients(double displacementCoefficient, double displacementOffset) {
		double solveInitialVelocity(double displacement) {
			if (Math.abs(displacementCoefficient) < 1.0E-12D) {
				throw new IllegalArgumentException("The motion model cannot cover displacement");
			}
			return (displacement - displacementOffset) / displacementCoefficient;
		}
	}
}
