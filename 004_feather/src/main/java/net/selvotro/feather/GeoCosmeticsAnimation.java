/*
 * Resolves the GeckoLib animations for one cosmetic state and decides when they play. The static
 * create derives animation names from type and state, or takes them from the AnimationStateConfig
 * supplier when model metadata is present. It hands them to the constructor, which keeps only the
 * names the model can resolve. At runtime updateVisibility compares the visibility predicate with
 * the result it saw last and, when the cosmetic turns visible, switches the controller to the
 * null-transition animation; playAnimation sets the main animation. Each instance carries its own
 * edge-detection state across calls.
 */
package net.selvotro.feather;

import java.util.function.Function;
import java.util.function.Supplier;

import net.selvotro.geckolib.geckolib.GeckoLibException;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.animation.RawAnimation;
import net.minecraft.class_742;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class GeoCosmeticsAnimation {

    private static final Logger LOG = DevLog.getLogger("GeoCosmeticsAnimationType");
    
    private final RawAnimation animation;
    /**
     * Not final because it is set only inside the try block; it stays null unless
     * textureHidesModel0 is true and the model resolves the null-transition name.
     */
    private RawAnimation nullTransitionAnimation;
    private final boolean renderByDefault;
    private final Function<class_742, Boolean> visibilityPredicate;
    /**
     * Holds the visibility from the previous updateVisibility call; it starts false, so the first
     * visible result counts as a change.
     */
    private boolean lastVisible = false;

    public GeoCosmeticsAnimation(GeoModelInfo model, CosmeticAnimatable animatable, @Nullable String animationName,
                                  @Nullable String appearAnimationName, @Nullable String nullTransitionName,
                                  boolean defaultRenderVisible, Function<class_742, Boolean> visibilityPredicate,
                                  boolean textureHidesModel0) {
        // Locals are used so that each final field is assigned exactly once after the try block,
        // even if a GeckoLibException cuts the block short.
        boolean renderByDefault = defaultRenderVisible;
        RawAnimation animation = null;
        
        try {
            if (textureHidesModel0 && nullTransitionName != null) {
                // A name is kept only if the model returns a non-null animation for it; otherwise
                // the field stays null and nothing is played for that name.
                if (model.getAnimation(animatable, nullTransitionName) != null) {
                    // This animation is held on its last frame, while the main animation uses
                    // thenPlay.
                    this.nullTransitionAnimation = RawAnimation.begin().thenPlayAndHold(nullTransitionName);
                }
            }
            
            if (animationName != null) {
                if (model.getAnimation(animatable, animationName) != null) {
                    animation = RawAnimation.begin().thenPlay(animationName);
                }
            } else {
                // With no animation name there is nothing to animate, so the cosmetic falls back
                // to rendering by default.
                LOG.warn("[GeckoLib] Defaulting to render for {}", model.getModelSlug());
                renderByDefault = true;
            }
        } catch (GeckoLibException e) {
            // After a throw, animation stays null and renderByDefault keeps defaultRenderVisible,
            // because the fallback branch is only reached when no lookup has run.
            LOG.error("[GeckoLib] Could not load animation {}", model.getModelSlug());
        }
        
        this.animation = animation;
        this.renderByDefault = renderByDefault;
        this.visibilityPredicate = visibilityPredicate;
    }

    public static GeoCosmeticsAnimation create(GeoModelInfo model, CosmeticAnimatable animatable,
                                            @Nullable ModelMeta data, Supplier<AnimationStateConfig> nullTransitionSupplier,
                                            String type, String state, Function<class_742, Boolean> visibilityPredicate,
                                            boolean hasModel0Variant) {
        // Default names follow animation.<type>.<state>. For type cape and state idle, the main
        // name is animation.cape.idle and the null transition is
        // animation.cape.idle.null_transition.
        String prefix = "animation." + type + "." + state;
        String appearAnimation = prefix + ".appear";
        String nullTransition = prefix + ".null_transition";

        boolean defaultVisible = true;

        if (FeatherFlags.isDebugMode()) {
            LOG.info("[GeckoLib] Loading {} state {}", type, state);
        }

        // Without metadata the derived names are kept; the result of the .null lookup is discarded
        // and any GeckoLibException it raises is swallowed.
        if (data == null) {
            try {
                model.getAnimation(animatable, prefix + ".null");
            } catch (GeckoLibException e) {
                // lookup failure is ignored
            }
        } else {
            AnimationStateConfig nta = nullTransitionSupplier.get();
            // A null config clears every name, so the constructor logs a warning and falls back to
            // rendering by default.
            if (nta == null) {
                prefix = null;
                appearAnimation = null;
                nullTransition = null;
            } else {
                prefix = nta.animationName;
                appearAnimation = nta.appearAnimationName;
                nullTransition = nta.nullTransitionName;
                // hideByDefault is inverted into defaultVisible, and the constructor still forces
                // true if the animation name is null.
                defaultVisible = !nta.hideByDefault;
            }
        }

        return new GeoCosmeticsAnimation(model, animatable, prefix, appearAnimation, nullTransition, defaultVisible,
                visibilityPredicate, hasModel0Variant);
    }

    public RawAnimation getAnimation() {
        return animation;
    }

    public boolean shouldRender(class_742 player) {
        // Returns true when rendering by default, or when the predicate returns false for this
        // player.
        return renderByDefault || !visibilityPredicate.apply(player);
    }

    /**
     * Updates visibility state based on the current animation controller and player.
     * @param controller The animation controller
     * @param player The player entity
     */
    public boolean updateVisibility(final AnimationController<?> controller, class_742 player) {
        // Edge detection: only a change from the previous call can start the null-transition
        // animation.
        boolean currentVisible = visibilityPredicate.apply(player);
        
        if (currentVisible != lastVisible) {
            lastVisible = currentVisible;
            // On a false-to-true change, the null-transition animation is started if one exists,
            // and true is returned even when no animation was resolved.
            if (currentVisible) {
                if (nullTransitionAnimation != null) {
                    controller.setAnimation(nullTransitionAnimation);
                }
                return true;
            }
        }

        // Without a change, visible counts only if some animation was resolved; a true-to-false
        // change also reaches this line and returns false.
        return (animation != null || nullTransitionAnimation != null) && currentVisible;
    }

    public void playAnimation(AnimationController<?> controller) {
        // A null main animation leaves the controller's current animation untouched.
        if (animation != null) {
            controller.setAnimation(animation);
            return;
        }
    }
}
