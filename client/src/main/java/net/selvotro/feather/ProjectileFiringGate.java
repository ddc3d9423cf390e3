/*
 * Decides from four flags whether firing is blocked; an unready runtime blocks regardless of the
 * others.
 */
package net.selvotro.feather;

public final class ProjectileFiringGate {
    private ProjectileFiringGate() {}

    public static boolean shouldBlockFiring(
        boolean clientFiringEnabled,
        boolean shadowRuntimeReady,
        boolean hasLoadedProjectile,
        boolean hasProjectileId
    ) {
        if (!shadowRuntimeReady) {
            return true;
        }
        // Otherwise any false flag blocks firing.
        return !clientFiringEnabled || !hasLoadedProjectile || !hasProjectileId;
    }
}
