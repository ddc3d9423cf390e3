/*
 * Tracks one animation state of a cosmetic model that is driven by a per-entity condition. create
 * derives the animation ids, and the constructor keeps only those the model resolves. update
 * compares the condition with its last value and starts the hold animation when it turns true.
 * playDefault starts the idle animation.
 */
package net.selvotro.feather;

import java.util.function.Function;
import java.util.function.Supplier;

import net.selvotro.geckolib.geckolib.GeckoLibException;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.animation.RawAnimation;

import org.jetbrains.annotations.Nullable;

public class GeckoAnimationState {
    private final RawAnimation idleAnimation;
    private RawAnimation holdAnimation;
    private final boolean renderDefault;
    private final Function<net.minecraft.class_742, Boolean> condition;
    /**
     * Holds the condition result seen on the previous update. It starts false, so a condition that
     * is true on the first update counts as a change.
     */
    private boolean lastState = false;

    public GeckoAnimationState(
        CosmeticsModel model,
        AnimatableItem instance,
        @Nullable String idleAnimationId,
        @Nullable String appearAnimationId,
        @Nullable String holdAnimationId,
        boolean renderDefault,
        Function<net.minecraft.class_742, Boolean> condition,
        boolean hasOtherAnimations
    ) {
        RawAnimation animation = null;
        boolean renderDefault2 = renderDefault;
        try {
            // The hold animation is kept only when other animations exist and the model resolves
            // the id. It plays once and holds its last frame.
            if (hasOtherAnimations && holdAnimationId != null && model.getAnimation(instance, holdAnimationId) != null) {
                holdAnimation = RawAnimation.begin().thenPlayAndHold(holdAnimationId);
            }
            if (idleAnimationId != null) {
                if (model.getAnimation(instance, idleAnimationId) != null) {
                    animation = RawAnimation.begin().thenPlay(idleAnimationId);
                }
            } else {
                Loggers.LOGGER.warn("[GeckoLib] Defaulting to render for {}", model.getModelSlug());
                renderDefault2 = true;
            }
        } catch (GeckoLibException exception) {
            Loggers.LOGGER.error("[GeckoLib] Could not load animation {}", model.getModelSlug());
        }
        this.idleAnimation = animation;
        this.renderDefault = renderDefault2;
        this.condition = condition;
    }

    public static GeckoAnimationState create(CosmeticsModel model, AnimatableItem instance, @Nullable HeldItemConfig heldItemConfig, Supplier<AnimationSettings> animationSettingsProvider, String key, String loader, Function<net.minecraft.class_742, Boolean> condition, boolean hasOtherAnimations) {
        // Default ids follow the pattern animation.key.loader; key "wings" with loader "fly" gives
        // "animation.wings.fly", "animation.wings.fly.appear" and
        // "animation.wings.fly.null_transition".
        String animationId = "animation." + key + "." + loader;
        String appearAnimationId = animationId + ".appear";
        String holdAnimationId = animationId + ".null_transition";
        boolean renderDefault = true;
        if (WishFlags.isDebug()) {
            Loggers.LOGGER.info("[GeckoLib] Loading {} state {}", key, loader);
        }
        // With a held-item config, the ids come from AnimationSettings instead. A null settings
        // object clears all three ids, and the constructor then forces renderDefault to true.
        if (heldItemConfig != null) {
            AnimationSettings animationSettings = animationSettingsProvider.get();
            if (animationSettings == null) {
                animationId = null;
                appearAnimationId = null;
                holdAnimationId = null;
            } else {
                animationId = animationSettings.animation;
                appearAnimationId = animationSettings.appearAnimation;
                holdAnimationId = animationSettings.disappearAnimation;
                renderDefault = !animationSettings.hideDuring;
            }
        } else {
            try {
                // Without a config, a model that has an ".null" variant of the id turns default
                // rendering off. A lookup exception is ignored and leaves default rendering on.
                if (model.getAnimation(instance, animationId + ".null") != null) {
                    renderDefault = false;
                }
            } catch (GeckoLibException exception) {
            }
        }
        return new GeckoAnimationState(model, instance, animationId, appearAnimationId, holdAnimationId, renderDefault, condition, hasOtherAnimations);
    }

    public RawAnimation getAnimation() {
        return this.idleAnimation;
    }

    public boolean shouldRender(net.minecraft.class_742 entity) {
        // With renderDefault off, the model is hidden exactly while the condition holds.
        return this.renderDefault || this.condition.apply(entity) == false;
    }

    /**
     * Returns true on the update where the condition turns true, after starting the hold animation
     * if there is one. Otherwise it returns the current condition, or false when neither animation
     * exists. A change to false only updates lastState.
     */
    public boolean update(AnimationController<?> animationController, net.minecraft.class_742 entity) {
        boolean current = this.condition.apply(entity);
        if (current != this.lastState) {
            this.lastState = current;
            if (current) {
                if (this.holdAnimation != null) {
                    animationController.setAnimation(this.holdAnimation);
                }
                return true;
            }
        }
        if (this.idleAnimation == null && this.holdAnimation == null) {
            return false;
        }
        return current;
    }

    public void playDefault(AnimationController<?> animationController) {
        if (this.idleAnimation != null) {
            animationController.setAnimation(this.idleAnimation);
        }
    }

}
