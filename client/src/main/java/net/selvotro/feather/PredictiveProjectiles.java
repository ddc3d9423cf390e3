/*
 * Reads the PREDICTIVE_PROJECTILES flag from FeatureRegistry on every call and exposes it as a
 * boolean or as a numeric factor; nothing is cached.
 */
package net.selvotro.feather;

public final class PredictiveProjectiles {

    private static final float DISABLED_FACTOR = 1.0F;

    private PredictiveProjectiles() {
    }

    /** 0 when predictive projectiles are enabled, 1 otherwise. */
    public static float getPredictionFactor() {
        return FeatureRegistry.isEnabled(ProtocolFeature.PREDICTIVE_PROJECTILES) ? 0.0F : DISABLED_FACTOR;
    }

    public static boolean isEnabled() {
        return FeatureRegistry.isEnabled(ProtocolFeature.PREDICTIVE_PROJECTILES);
    }
}
