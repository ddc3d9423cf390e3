package net.selvotro.feather;

import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;

/**
 * Something a cosmetic can be animated on: a model controller or a player. Only a model that is
 * loaded reports ready, and only one with animations reports that it has them.
 */
public interface CosmeticAnimatable extends GeoAnimatable {
    default boolean isReady() {
        return true;
    }

    default boolean hasAnimation() {
        return false;
    }
}
