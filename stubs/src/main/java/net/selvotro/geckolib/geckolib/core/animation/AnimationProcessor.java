// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.selvotro.geckolib.geckolib.cache.object.BakedGeoModel;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.core.state.BoneSnapshot;
import net.selvotro.geckolib.geckolib.model.GeoModel;

/** Holds the bones of a model's active baked model and runs an instance's controllers over them. */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();
    private final GeoModel<T> model;
    private BakedGeoModel activeModel;

    public AnimationProcessor(GeoModel<T> model) {
        this.model = model;
    }

    /** Every bone of the active model, parents before their children. */
    public Collection<CoreGeoBone> getRegisteredBones() {
        return Collections.unmodifiableCollection(bones.values());
    }

    public CoreGeoBone getBone(String name) {
        return bones.get(name);
    }

    /** Makes the baked model the one animated, registering its bones; the same model again changes nothing. */
    public void setActiveModel(BakedGeoModel bakedModel) {
        if (bakedModel == activeModel) {
            return;
        }
        activeModel = bakedModel;
        bones.clear();
        for (GeoBone bone : bakedModel.topLevelBones()) {
            registerBone(bone);
        }
    }

    private void registerBone(GeoBone bone) {
        bone.getInitialSnapshot();
        bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) {
            registerBone(child);
        }
    }

    /**
     * Runs every controller of the manager at the tick, then keeps each bone's resulting pose as
     * the manager's snapshot of it.
     */
    public void tickAnimation(AnimatableManager<T> manager, AnimationState<T> state, double animTime) {
        Map<String, BoneSnapshot> snapshots = manager.getBoneSnapshotCollection();
        for (AnimationController<?> controller : manager.getAnimationControllers().values()) {
            controller.process(model, state, bones, snapshots, animTime);
        }
        for (CoreGeoBone bone : bones.values()) {
            snapshots.put(bone.getName(), bone.saveSnapshot());
        }
        manager.updatedAt(animTime);
    }
}
