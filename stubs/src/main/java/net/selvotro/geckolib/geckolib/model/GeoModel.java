// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.model;

import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.selvotro.geckolib.geckolib.GeckoLibException;
import net.selvotro.geckolib.geckolib.cache.GeckoLibCache;
import net.selvotro.geckolib.geckolib.cache.object.BakedGeoModel;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.constant.DataTickets;
import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;
import net.selvotro.geckolib.geckolib.core.animation.Animation;
import net.selvotro.geckolib.geckolib.core.animation.AnimationProcessor;
import net.selvotro.geckolib.geckolib.core.animation.AnimationState;
import net.selvotro.geckolib.geckolib.core.object.DataTicket;

/**
 * A model of one kind of animatable. Its geometry, animations and metadata are the files loaded
 * into {@link GeckoLibCache} under its model slug.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>(this);
    private BakedGeoModel currentModel;

    /** The id the model's files were loaded under. */
    public abstract String getModelSlug();

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** The baked model loaded under the id, made the one this model animates. */
    public BakedGeoModel getBakedModel(String modelId) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(modelId);
        if (model == null) {
            throw new GeckoLibException(modelId, "Unable to find model");
        }
        if (model != currentModel) {
            processor.setActiveModel(model);
            currentModel = model;
        }
        return model;
    }

    public Optional<GeoBone> getBone(String name) {
        CoreGeoBone bone = processor.getBone(name);
        return bone instanceof GeoBone geoBone ? Optional.of(geoBone) : Optional.empty();
    }

    /**
     * The named animation of this model's animation file, or null if the file has none by that
     * name; fails when no animation file was loaded for the model.
     */
    public Animation getAnimation(T animatable, String name) {
        Map<String, Animation> animations = GeckoLibCache.getBakedAnimations().get(getModelSlug());
        if (animations == null) {
            throw new GeckoLibException(getModelSlug(), "Unable to find animation file");
        }
        return animations.get(name);
    }

    /** The metadata loaded for this model into the cache; fails when there is none. */
    public <M> M getMeta(GeckoLibCache<M> cache) {
        M meta = cache.getMeta(getModelSlug());
        if (meta == null) {
            throw new GeckoLibException(getModelSlug(), "Unable to find metadata");
        }
        return meta;
    }

    /** A hook to add data to the animation state before the controllers run; adds nothing here. */
    @SuppressWarnings("rawtypes")
    public void addAdditionalStateData(T animatable, long instanceId, BiConsumer<DataTicket, Object> dataConsumer) {
    }

    /**
     * Runs the animations of one instance at the tick found in the state (else the animatable's
     * own), counted from when the instance first animated.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Double tick = animationState.getData(DataTickets.TICK);
        double currentTick = tick != null ? tick : animatable.getTick(animatable);
        if (!manager.hasStarted()) {
            manager.startedAt(currentTick);
        }
        processor.tickAnimation(manager, animationState, currentTick - manager.getFirstTickTime());
    }
}
