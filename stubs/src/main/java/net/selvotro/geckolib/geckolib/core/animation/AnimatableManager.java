// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.object.DataTicket;
import net.selvotro.geckolib.geckolib.core.state.BoneSnapshot;

/**
 * The animation state of one instance of an animatable: its controllers (registered by the
 * animatable when the manager is made), the last pose of each bone, when animating started and
 * last ran (in ticks), and extra data.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, BoneSnapshot> boneSnapshotCollection = new HashMap<>();
    private final Map<String, AnimationController<?>> animationControllers = new LinkedHashMap<>();
    private final Map<DataTicket<?>, Object> extraData = new HashMap<>();
    private double firstTickTime = -1;
    private double lastUpdateTime;

    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers) {
            animationControllers.put(controller.getName(), controller);
        }
    }

    public Map<String, AnimationController<?>> getAnimationControllers() {
        return animationControllers;
    }

    public Map<String, BoneSnapshot> getBoneSnapshotCollection() {
        return boneSnapshotCollection;
    }

    public void clearSnapshotCache() {
        boneSnapshotCollection.clear();
    }

    public double getFirstTickTime() {
        return firstTickTime;
    }

    public boolean hasStarted() {
        return firstTickTime >= 0;
    }

    public void startedAt(double tick) {
        firstTickTime = tick;
    }

    public double getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void updatedAt(double tick) {
        lastUpdateTime = tick;
    }

    public <D> void setData(DataTicket<D> dataTicket, D data) {
        extraData.put(dataTicket, data);
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> dataTicket) {
        return (D) extraData.get(dataTicket);
    }

    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }
    }
}
