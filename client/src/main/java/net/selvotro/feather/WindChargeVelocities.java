/*
 * Derives an adjusted local velocity from the current local velocity and the shadow velocities
 * taken before and after, using class_243's own vector methods. The class holds only this static
 * helper and cannot be instantiated.
 */
package net.selvotro.feather;

import net.minecraft.class_243;

public final class WindChargeVelocities {
    private WindChargeVelocities() {
    }

    public static class_243 adjustVelocity(class_243 currentLocalVelocity, class_243 shadowVelocityBefore, class_243 shadowVelocityAfter) {
        // All three vectors are required, and any null throws before any vector arithmetic runs.
        if (currentLocalVelocity == null || shadowVelocityBefore == null || shadowVelocityAfter == null) throw new NullPointerException("Wind-charge velocities are required");
        return currentLocalVelocity.method_1019(shadowVelocityAfter.method_1020(shadowVelocityBefore));
    }
}
