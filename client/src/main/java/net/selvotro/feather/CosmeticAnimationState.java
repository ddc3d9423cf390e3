/*
 * Decides, per player, whether a cosmetic model is drawn and which animation its controller plays
 * for one named state. create resolves the animation names either from a supplied AnimationConfig
 * or from a naming pattern built from the slug and type. The constructor then checks each name
 * against the model and keeps a RawAnimation only for the ones that load. On each update,
 * updateAnimation compares the state predicate with the previous result stored in lastApplicable
 * to detect transitions, and playAnimation pushes the main animation to the controller.
 */
package net.selvotro.feather;

import java.util.function.Function;
import java.util.function.Supplier;

import net.selvotro.geckolib.geckolib.GeckoLibException;
import net.selvotro.geckolib.geckolib.core.animation.Animation;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.animation.RawAnimation;
import net.minecraft.class_742;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class CosmeticAnimationState {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("GeoCosmeticsAnimationType");

    private final RawAnimation animation;
    private RawAnimation disappearAnimation;
    private final boolean shouldRenderByDefault;
    private final Function<class_742, Boolean> statePredicate;
    /**
     * Starts false, so the first updateAnimation call on which the predicate holds is treated as a
     * transition.
     */
    private boolean lastApplicable = false;

    public CosmeticAnimationState(GeoCosmeticsModel modelProvider, ScenePreviewAnimatable animatable, @Nullable String animationName, @Nullable String appearAnimationName, @Nullable String disappearAnimationName, boolean shouldRenderInState, Function<class_742, Boolean> statePredicate, boolean nullable) {
        RawAnimation rawAnimation = null;
        boolean shouldRender = shouldRenderInState;
        try {
            // The disappear animation is only considered when nullable is set. It is kept as
            // play-and-hold so the controller stays on its last frame.
            if (nullable && disappearAnimationName != null) {
                Animation loadedDisappearAnimation = modelProvider.getAnimation(animatable, disappearAnimationName);
                if (loadedDisappearAnimation != null) {
                    this.disappearAnimation = RawAnimation.begin().thenPlayAndHold(disappearAnimationName);
                }
            }

            if (animationName != null) {
                Animation loadedAnimation = modelProvider.getAnimation(animatable, animationName);
                if (loadedAnimation != null) {
                    rawAnimation = RawAnimation.begin().thenPlay(animationName);
                }
            } else {
                // With no main animation name, the cosmetic renders regardless of the predicate.
                LOGGER.warn("[GeckoLib] Defaulting to render for {}", modelProvider.getModelSlug());
                shouldRender = true;
            }
        } catch (GeckoLibException e) {
            // On failure, the fields keep whatever was set before the throw: a disappear animation
            // loaded earlier survives, animation stays null, and the render flag keeps its
            // incoming value.
            LOGGER.error("[GeckoLib] Could not load animation {}", modelProvider.getModelSlug());
        }
        this.animation = rawAnimation;
        this.shouldRenderByDefault = shouldRender;
        this.statePredicate = statePredicate;
    }

    public static CosmeticAnimationState create(GeoCosmeticsModel modelProvider, ScenePreviewAnimatable animatable, @Nullable CosmeticRenderMetadata metadata, Supplier<AnimationConfig> typeSupplier, String slug, String type, Function<class_742, Boolean> statePredicate, boolean nullable) {
        // Default names follow the slug and type, so slug "wings" with type "fly" gives
        // "animation.wings.fly", "animation.wings.fly.appear" and
        // "animation.wings.fly.null_transition".
        String animation = "animation." + slug + "." + type;
        String appearAnimation = animation + ".appear";
        String disappearAnimation = animation + ".null_transition";
        boolean shouldRenderInState = true;
        if (WishFlags.isDebug()) {
            LOGGER.info("[GeckoLib] Loading {} state {}", slug, type);
        }
        // With metadata present, the config decides every name. A null config clears all three,
        // which the constructor turns into an always-rendered state.
        if (metadata != null) {
            AnimationConfig state = typeSupplier.get();
            if (state == null) {
                animation = null;
                appearAnimation = null;
                disappearAnimation = null;
            } else {
                animation = state.animation;
                appearAnimation = state.appearAnimation;
                disappearAnimation = state.disappearAnimation;
                shouldRenderInState = !state.hideDuring;
            }
        } else {
            try {
                // Without metadata, the mere presence of a "<animation>.null" animation hides the
                // model during the state. A GeckoLibException here is ignored and leaves rendering
                // on.
                if (modelProvider.getAnimation(animatable, animation + ".null") != null) {
                    shouldRenderInState = false;
                }
            } catch (GeckoLibException e) {
            }
        }
        return new CosmeticAnimationState(modelProvider, animatable, animation, appearAnimation, disappearAnimation, shouldRenderInState, statePredicate, nullable);
    }

    public RawAnimation getAnimation() {
        return this.animation;
    }

    /**
     * The model is hidden only when rendering is off by default and the predicate holds for the
     * player.
     */
    public boolean shouldRender(class_742 player) {
        return this.shouldRenderByDefault || !this.statePredicate.apply(player);
    }

    /**
     * Returns true on the call where the predicate switches to true, after setting the disappear
     * animation if one loaded. Otherwise it returns true only while the predicate holds and at
     * least one animation exists.
     */
    public boolean updateAnimation(AnimationController<?> controller, class_742 player) {
        boolean applicable = this.statePredicate.apply(player);
        if (applicable != this.lastApplicable) {
            this.lastApplicable = applicable;
            if (applicable) {
                if (this.disappearAnimation != null) {
                    controller.setAnimation(this.disappearAnimation);
                }
                return true;
            }
        }
        return (this.animation != null || this.disappearAnimation != null) && applicable;
    }

    public void playAnimation(AnimationController<?> controller) {
        if (this.animation != null) {
            controller.setAnimation(this.animation);
        }
    }
}
