/*
 * Loads a cosmetic's geometry, animation and render metadata by slug from the cosmetic type's
 * folder, then drives one GeckoLib animation controller for it. The constructor records which
 * loads succeeded. Only when animations loaded does it build the idle animation and three movement
 * states (walk, fly, swim), whose speeds come from the metadata. registerControllers adds the
 * controller only in that same case, and its handler picks fly, then swim, then walk, else idle on
 * every call. applyTransforms and removeTransforms shift a bone by the metadata's transforms and
 * undo that shift, so they are meant to bracket a render pass as a pair.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.selvotro.geckolib.geckolib.GeckoLibException;
import net.selvotro.geckolib.geckolib.cache.GeckoLibCache;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;
import net.selvotro.geckolib.geckolib.core.animation.Animation;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.animation.AnimationState;
import net.selvotro.geckolib.geckolib.core.animation.RawAnimation;
import net.selvotro.geckolib.geckolib.core.object.PlayState;
import net.selvotro.geckolib.geckolib.util.GeckoLibUtil;
import net.minecraft.class_742;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class CosmeticsModelController implements ScenePreviewAnimatable {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("GeoCosmeticsModelController");
    protected static final String CONTROLLER_NAME = "controller";
    /**
     * Transition length in ticks that handleAnimation applies from its second call on; the
     * controller itself starts with 5 for emotes and 0 otherwise.
     */
    protected final static int TRANSITION_TICKS = 5;
    private final AnimatableInstanceCache instanceCache = GeckoLibUtil.createInstanceCache(this);
    protected final GeoCosmeticsModel modelProvider;
    private final RawAnimation idleAnimation;
    /**
     * Emote cosmetics play their idle animation once instead of looping, and they never use the
     * movement states.
     */
    private final boolean emotesOnly;
    private final CosmeticAnimationState walkController;
    private final CosmeticAnimationState flyController;
    private final CosmeticAnimationState swimController;
    protected final @Nullable CosmeticRenderMetadata metadata;
    protected final boolean geoLoaded;
    protected final boolean animationLoaded;
    /**
     * Stays false until handleAnimation first runs, so the first animation starts with the
     * controller's initial transition length instead of TRANSITION_TICKS.
     */
    private boolean transitionPrimed;

    public CosmeticsModelController(GeoCosmeticsModel modelProvider) {
        this.emotesOnly = modelProvider.getCosmeticType() == Cosmetic.CosmeticType.EMOTES;
        final String slug = modelProvider.getModelSlug();
        final String idleAnimationName = "animation." + slug + ".idle";

        LOGGER.info("Loading model for {}", slug);

        Path base = CosmeticsInitializer.cosmeticsPath(modelProvider.getCosmeticType());

        // Geometry and animation load independently; a missing animation file leaves the model
        // renderable but with no controller registered.
        this.geoLoaded = GeckoLibCache.loadGeo(
                slug,
                base.resolve(slug + ".geo.json")
        );

        if (!this.geoLoaded) {
            LOGGER.info("Unable to load model for {}", slug);
        }

        this.animationLoaded = GeckoLibCache.loadAnimation(
                slug,
                base.resolve(slug + ".animation.json")
        );

        // The meta file is registered in the shared cache first so that getMeta below can read it.
        // If getMeta throws, metadata stays null, and every transform and speed lookup then does
        // nothing or yields null.
        CosmeticsInitializer.CACHE.loadMeta(slug, base.resolve(slug + ".meta.json"), CosmeticRenderMetadata.class);

        CosmeticRenderMetadata metadata = null;

        try {
            metadata = modelProvider.getMeta(CosmeticsInitializer.CACHE);
        } catch (GeckoLibException e) {
            if (WishFlags.isDebug()) {
                LOGGER.warn("[GeckoLib] Could not load metadata for {} (parent: {})", modelProvider.getModelSlug(), modelProvider.getModelSlug());
            }
        }

        // Must be assigned before the states are built, since create receives this.metadata
        // directly; the speed suppliers read the field lazily on each call.
        this.metadata = metadata;
        this.modelProvider = modelProvider;

        // animations
        if (this.animationLoaded) {
            this.idleAnimation = RawAnimation.begin().then(idleAnimationName, this.emotesOnly
                    ? Animation.LoopType.PLAY_ONCE
                    : Animation.LoopType.DEFAULT
            );
            // Each state gets its speed from metadata.states, or null when metadata or states is
            // absent, plus a predicate on the player; for walk, that predicate is true when
            // field_1352 or field_1350 of method_18798() is nonzero.
            this.walkController = CosmeticAnimationState.create(
                    modelProvider,
                    this,
                    this.metadata,
                    () -> (this.metadata == null || this.metadata.states == null) ? null : this.metadata.states.walkSpeed,
                    slug,
                    "walk",
                    player -> player.method_18798().field_1352 != 0.0 || player.method_18798().field_1350 != 0.0,
                    true
            );
            this.flyController = CosmeticAnimationState.create(
                    modelProvider,
                    this,
                    this.metadata,
                    () -> (this.metadata == null || this.metadata.states == null) ? null : this.metadata.states.flySpeed,
                    slug,
                    "fly",
                    player -> player.method_31549().field_7479,
                    true
            );
            this.swimController = CosmeticAnimationState.create(
                    modelProvider,
                    this,
                    this.metadata,
                    () -> (this.metadata == null || this.metadata.states == null) ? null : this.metadata.states.swimSpeed,
                    slug,
                    "swim",
                    player -> player.method_5681() || player.method_5799(),
                    true
            );
        } else {
            // All four stay null without animations. handleAnimation never runs in that case
            // because registerControllers returns early, so it needs no null checks.
            this.idleAnimation = null;
            this.walkController = null;
            this.flyController = null;
            this.swimController = null;
        }

        // The return value is discarded, so the call matters only for its own effects, and it is
        // made only when the geometry loaded.
        if (this.isGeoLoaded()) {
            modelProvider.getBakedModel(modelProvider.getModelSlug());
        }
    }

    /**
     * Adds each transform's translation to the bone position and subtracts it from the pivot, then
     * adds its rotation. Null transforms, and those whose shouldRender is false for this player,
     * are skipped. Example: position x 2, pivot x 5 and translate x 1 give position 3 and pivot 4.
     */
    protected void applyTransforms(GeoBone group, class_742 player) {
        if (this.metadata == null || this.metadata.transforms == null) {
            return;
        }
        for (HeldItemTransform transform : this.metadata.transforms) {
            if (transform == null || !transform.shouldRender(player)) {
                continue;
            }
            if (transform.translate != null) {
                group.setPosX(group.getPosX() + transform.translate.x);
                group.setPosY(group.getPosY() + transform.translate.y);
                group.setPosZ(group.getPosZ() + transform.translate.z);
                group.setPivotX(group.getPivotX() - transform.translate.x);
                group.setPivotY(group.getPivotY() - transform.translate.y);
                group.setPivotZ(group.getPivotZ() - transform.translate.z);
            }
            if (transform.rotate != null) {
                group.setRotX(group.getRotX() + transform.rotate.x);
                group.setRotY(group.getRotY() + transform.rotate.y);
                group.setRotZ(group.getRotZ() + transform.rotate.z);
            }
        }
    }

    /**
     * Exact inverse of applyTransforms. With the same player and the same shouldRender results, it
     * returns the bone to its prior values, e.g. position 3 and pivot 4 go back to 2 and 5. If
     * shouldRender changes between the two calls, the bone keeps an offset.
     */
    protected void removeTransforms(GeoBone group, class_742 player) {
        if (this.metadata == null || this.metadata.transforms == null) {
            return;
        }
        for (HeldItemTransform transform : this.metadata.transforms) {
            if (transform == null || !transform.shouldRender(player)) {
                continue;
            }
            if (transform.translate != null) {
                group.setPosX(group.getPosX() - transform.translate.x);
                group.setPosY(group.getPosY() - transform.translate.y);
                group.setPosZ(group.getPosZ() - transform.translate.z);
                group.setPivotX(group.getPivotX() + transform.translate.x);
                group.setPivotY(group.getPivotY() + transform.translate.y);
                group.setPivotZ(group.getPivotZ() + transform.translate.z);
            }
            if (transform.rotate != null) {
                group.setRotX(group.getRotX() - transform.rotate.x);
                group.setRotY(group.getRotY() - transform.rotate.y);
                group.setRotZ(group.getRotZ() - transform.rotate.z);
            }
        }
    }

    /**
     * Invoked by the controller on each update and always returns CONTINUE, so the controller
     * never stops itself.
     */
    private <E extends GeoAnimatable> PlayState handleAnimation(AnimationState<E> event) {
        if (this.transitionPrimed) {
            event.getController().setTransitionLength(TRANSITION_TICKS);
        } else {
            this.transitionPrimed = true;
        }

        // Emote cosmetics and animatables that are not class_742 always get the idle animation.
        boolean isPlayer = !this.emotesOnly && event.getAnimatable() instanceof class_742;
        if (isPlayer) {
            class_742 player = (class_742) event.getAnimatable();
            if (player != null) {
                // Checked in priority order fly, swim, walk: the first state whose updateAnimation
                // returns true plays, and later states are not asked.
                if (this.flyController.updateAnimation(event.getController(), player)) {
                    this.flyController.playAnimation(event.getController());
                } else if (this.swimController.updateAnimation(event.getController(), player)) {
                    this.swimController.playAnimation(event.getController());
                } else if (this.walkController.updateAnimation(event.getController(), player)) {
                    this.walkController.playAnimation(event.getController());
                } else {
                    event.getController().setAnimation(this.idleAnimation);
                }
            }
        } else {
            event.getController().setAnimation(this.idleAnimation);
        }

        return PlayState.CONTINUE;
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        if (!this.animationLoaded) {
            return;
        }
        // Initial transition is 5 ticks for emotes and 0 otherwise; handleAnimation replaces it
        // with TRANSITION_TICKS after its first call.
        controllers.add(new AnimationController[]{new PausableAnimationController(this, CONTROLLER_NAME, this.emotesOnly ? 5 : 0, this::handleAnimation)});
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.instanceCache;
    }

    public boolean isGeoLoaded() {
        return this.geoLoaded;
    }

    public boolean hasAnimation() {
        return this.animationLoaded;
    }

    /**
     * Animation controller with a paused flag: while the flag is set, adjustTick returns the tick
     * unchanged instead of the parent's adjusted value.
     */
    protected static class PausableAnimationController
    extends AnimationController<GeoAnimatable> {
        private boolean paused = false;

        public PausableAnimationController(GeoAnimatable animatable, String name, int transitionTickTime, AnimationController.AnimationStateHandler<GeoAnimatable> animationHandler) {
            super(animatable, name, transitionTickTime, animationHandler);
        }

        @Override
        protected double adjustTick(double tick) {
            if (this.paused) {
                return tick;
            }
            return super.adjustTick(tick);
        }

        public void pause() {
            this.paused = true;
        }

        public void resume() {
            this.paused = false;
        }
    }
}
