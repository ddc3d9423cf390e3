// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animatable;

import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;

/** Something that can be animated: it registers its controllers and keeps its instance cache. */
public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The current tick for this object, the clock its animations run on. */
    double getTick(Object object);

    /** A cache to use instead of the default one; null keeps the default. */
    default AnimatableInstanceCache animatableCacheOverride() {
        return null;
    }
}
