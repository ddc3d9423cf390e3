/*
 * Pairs a FeatureInfo cosmetic with its FrameSelection; the one-argument constructor uses
 * FrameSelection.NONE.
 */
package net.selvotro.feather;

public record CosmeticPlacement(FeatureInfo cosmetic, FrameSelection config) {

    public CosmeticPlacement(FeatureInfo cosmetic) {
        this(cosmetic, FrameSelection.NONE);
    }

    public FeatureInfo getCosmetic() {
        return this.cosmetic;
    }

    public FrameSelection getConfig() {
        return this.config;
    }
}
