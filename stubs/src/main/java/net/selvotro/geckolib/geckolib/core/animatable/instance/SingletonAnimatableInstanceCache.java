// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;

/** One animatable object rendered for many instances: a manager is made per instance id on first use. */
public class SingletonAnimatableInstanceCache extends AnimatableInstanceCache {
    protected final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public SingletonAnimatableInstanceCache(GeoAnimatable animatable) {
        super(animatable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        return (AnimatableManager<T>) managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
    }
}
