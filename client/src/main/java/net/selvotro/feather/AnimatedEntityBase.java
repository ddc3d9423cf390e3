/*
 * Base for GeckoLib cosmetics tied to a model slug. The constructor loads the geo, animation and
 * meta files from the slug's category directory, then builds an idle animation and walk, fly and
 * swim state handlers, but only if the animation file loaded. registerControllers adds a single
 * pausable controller, and only in that same loaded case. Its handler chooses fly, then swim, then
 * walk, then idle on every tick. applyPlayerOffsets and removePlayerOffsets form an inverse pair
 * around drawing a bone.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.selvotro.geckolib.geckolib.GeckoLibException;
import net.selvotro.geckolib.geckolib.cache.GeckoLibCache;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.animation.AnimationState;
import net.selvotro.geckolib.geckolib.core.animation.RawAnimation;
import net.selvotro.geckolib.geckolib.core.object.PlayState;
import net.selvotro.geckolib.geckolib.util.GeckoLibUtil;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

public abstract class AnimatedEntityBase implements AnimatableItem
{
    /**
     * This is the same value as the literal name passed in registerControllers.
     */
    protected static final String CONTROLLER_NAME = "controller";
    private final AnimatableInstanceCache instanceCache;

    protected final CosmeticsModel modelInfo;
    private final RawAnimation idleAnimation;
    private final GeckoAnimationState walkHandler;
    private final GeckoAnimationState flyHandler;
    private final GeckoAnimationState swimHandler;
    @Nullable
    protected final HeldItemConfig metadata;
    /**
     * Result of the geo load; isEnabled reports this value, and it controls whether the baked
     * model is fetched.
     */
    protected final boolean modelLoaded;
    /**
     * When false, the idle animation and all three handlers stay null and no controller is
     * registered.
     */
    protected final boolean animationLoaded;
    /**
     * False until the first animation tick, so the first tick keeps the controller's constructed
     * transition length of 0.
     */
    private boolean transitionStarted;
    
    public AnimatedEntityBase(final CosmeticsModel modelInfo) {
        this.instanceCache = GeckoLibUtil.createInstanceCache(this);
        final String code = modelInfo.getModelSlug();
        // For a slug of wings this is animation.wings.idle, and the files read below are
        // wings.geo.json, wings.animation.json and wings.meta.json.
        final String defaultAnimationName = "animation." + code + ".idle";
        FeatherLog.FeatherLogger.infoFormatted("Geckolib", "Loading model for {}", code);
        final Path categoryPath = GeckoLibCosmetics.getCategoryDirectory(modelInfo.getCosmeticType());
        this.modelLoaded = GeckoLibCache.loadGeo(code, categoryPath.resolve(code + ".geo.json"));
        // A failed geo load is only logged; construction carries on, and isEnabled then returns
        // false.
        if (!this.modelLoaded) {
            FeatherLog.FeatherLogger.infoFormatted("Geckolib", "Unable to load model for {}", code);
        }
        this.animationLoaded = GeckoLibCache.loadAnimation(code, categoryPath.resolve(code + ".animation.json"));
        // Meta is loaded into the shared model cache before getMeta reads from that cache on the
        // next step.
        GeckoLibCosmetics.modelCache.loadMeta(code, categoryPath.resolve(code + ".meta.json"), HeldItemConfig.class);
        HeldItemConfig tempMetadata = null;
        try {
            tempMetadata = modelInfo.getMeta(GeckoLibCosmetics.modelCache);
        }
        catch (GeckoLibException e) {
            if (WishFlags.isDebug()) {
                Loggers.LOGGER.warn("[GeckoLib] Could not load metadata for {} (parent: {})", modelInfo.getModelSlug(), modelInfo.getModelSlug());
            }
        }
        this.metadata = tempMetadata;
        this.modelInfo = modelInfo;
        if (this.animationLoaded) {
            this.idleAnimation = RawAnimation.begin().thenPlay(defaultAnimationName);
            // Each speed supplier reads metadata lazily and yields null when there is no metadata
            // or no states block. Walk counts as active when either of the two checked components
            // of method_18798 is nonzero.
            this.walkHandler = GeckoAnimationState.create(modelInfo, this, this.metadata, () -> (this.metadata != null && this.metadata.states != null) ? this.metadata.states.walkSpeed : null, code, "walk", player -> (player.method_18798().field_1352 != 0.0 || player.method_18798().field_1350 != 0.0), true);
            this.flyHandler = GeckoAnimationState.create(modelInfo, this, this.metadata, () -> (this.metadata != null && this.metadata.states != null) ? this.metadata.states.flySpeed : null, code, "fly", player -> player.method_31549().field_7479, true);
            this.swimHandler = GeckoAnimationState.create(modelInfo, this, this.metadata, () -> (this.metadata != null && this.metadata.states != null) ? this.metadata.states.swimSpeed : null, code, "swim", player -> player.method_5681() || player.method_5799(), true);
        }
        else {
            this.idleAnimation = null;
            this.walkHandler = null;
            this.flyHandler = null;
            this.swimHandler = null;
        }
        // The baked model is requested only when the geo file loaded.
        if (this.isEnabled()) {
            modelInfo.getBakedModel(modelInfo.getModelSlug());
        }
    }
    
    /**
     * Moves the bone by each applicable translate and shifts its pivot by the opposite amount,
     * then adds each rotation. For example, a translate y of 2 raises posY by 2 and lowers pivotY
     * by 2.
     */
    protected void applyPlayerOffsets(final GeoBone bone, final class_742 player) {
        if (this.metadata == null || this.metadata.transforms == null) {
            return;
        }
        for (final ItemTransform transform : this.metadata.transforms) {
            if (transform == null || !transform.isApplicable(player)) {
                continue;
            }
            if (transform.translate != null) {
                bone.setPosX((bone).getPosX() + transform.translate.x);
                bone.setPosY((bone).getPosY() + transform.translate.y);
                bone.setPosZ((bone).getPosZ() + transform.translate.z);
                bone.setPivotX((bone).getPivotX() - transform.translate.x);
                bone.setPivotY((bone).getPivotY() - transform.translate.y);
                bone.setPivotZ((bone).getPivotZ() - transform.translate.z);
            }
            if (transform.rotate != null) {
                bone.setRotX((bone).getRotX() + transform.rotate.x);
                bone.setRotY((bone).getRotY() + transform.rotate.y);
                bone.setRotZ((bone).getRotZ() + transform.rotate.z);
            }
        }
    }
    
    /**
     * Exact inverse of applyPlayerOffsets. It restores the bone only if each transform's
     * isApplicable answer for the player is the same as it was when the offsets were applied.
     */
    protected void removePlayerOffsets(final GeoBone bone, final class_742 player) {
        if (this.metadata == null || this.metadata.transforms == null) {
            return;
        }
        for (final ItemTransform transform : this.metadata.transforms) {
            if (transform == null || !transform.isApplicable(player)) {
                continue;
            }
            if (transform.translate != null) {
                bone.setPosX((bone).getPosX() - transform.translate.x);
                bone.setPosY((bone).getPosY() - transform.translate.y);
                bone.setPosZ((bone).getPosZ() - transform.translate.z);
                bone.setPivotX((bone).getPivotX() + transform.translate.x);
                bone.setPivotY((bone).getPivotY() + transform.translate.y);
                bone.setPivotZ((bone).getPivotZ() + transform.translate.z);
            }
            if (transform.rotate != null) {
                bone.setRotX((bone).getRotX() - transform.rotate.x);
                bone.setRotY((bone).getRotY() - transform.rotate.y);
                bone.setRotZ((bone).getRotZ() - transform.rotate.z);
            }
        }
    }
    
    private <E extends GeoAnimatable> PlayState handleAnimation(final AnimationState<E> event) {
        if (this.transitionStarted) {
            // From the second tick onward, switches between states blend over 5 instead of cutting
            // straight over.
            event.getController().setTransitionLength(5);
        }
        else {
            this.transitionStarted = true;
        }
        if (event.getAnimatable() instanceof final class_742 player) {
            if (player != null) {
                // The checks short-circuit: once fly reports active, swim and walk are not updated
                // on this tick, which gives the priority fly, then swim, then walk, then idle.
                if (this.flyHandler.update(event.getController(), player)) {
                    this.flyHandler.playDefault(event.getController());
                }
                else if (this.swimHandler.update(event.getController(), player)) {
                    this.swimHandler.playDefault(event.getController());
                }
                else if (this.walkHandler.update(event.getController(), player)) {
                    this.walkHandler.playDefault(event.getController());
                }
                else {
                    event.getController().setAnimation(this.idleAnimation);
                }
            }
        }
        else {
            // Anything that is not a player always plays idle.
            event.getController().setAnimation(this.idleAnimation);
        }
        // CONTINUE is returned in every branch, so the controller never stops.
        return PlayState.CONTINUE;
    }
    
    public void registerControllers(final AnimatableManager.ControllerRegistrar data) {
        if (!this.animationLoaded) {
            return;
        }
        // Controllers are added only when the animation loaded, which guarantees that
        // handleAnimation never sees the null handlers.
        data.add(new PausableAnimationController(this, "controller", 0, this::handleAnimation));
    }
    
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.instanceCache;
    }
    
    public boolean isEnabled() {
        return this.modelLoaded;
    }
    
    public boolean isAnimationLoaded() {
        return this.animationLoaded;
    }
    
    /**
     * A controller that can freeze tick adjustment. While paused, the raw tick passes through
     * unchanged instead of going through the parent's adjustTick.
     */
    protected static class PausableAnimationController extends AnimationController<GeoAnimatable>
    {
        private boolean paused;
        
        public PausableAnimationController(final GeoAnimatable animatable, final String name, final int transitionLength, final AnimationStateHandler<GeoAnimatable> animationHandler) {
            super(animatable, name, transitionLength, animationHandler);
            this.paused = false;
        }
        
        @Override
        protected double adjustTick(final double tick) {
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
