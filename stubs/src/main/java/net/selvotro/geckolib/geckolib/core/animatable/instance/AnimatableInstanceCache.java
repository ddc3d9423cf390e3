// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animatable.instance;

import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;

/** Hands out the animation manager of each instance of an animatable, by instance id. */
public abstract class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;

    protected AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public abstract <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId);
}
