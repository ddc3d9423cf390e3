/*
 * Defines two HUD render callback shapes and one EventFactory bus for each. Both buses pass the
 * matrix stack and the HudSection being drawn.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

public class HudRenderEvents {

    public enum HudSection {
        ALL,
        CROSSHAIRS,
        FOOD,
        ARMOR,
        BOTTOM,
        LEFT_STATS,
        RIGHT_STATS
    }

    public interface HudRenderer {
        void render(@NotNull class_4587 stack, @NotNull HudSection section);
    }

    public interface CancellableHudRenderer {
        @NotNull Verdict render(@NotNull class_4587 stack, @NotNull HudSection section);
    }

    /**
     * The combined callback calls subscribers in order and returns the first verdict that is not
     * PASS, skipping the rest. It returns PASS when none object or none are registered.
     */
    public static Subscribable<CancellableHudRenderer> cancellableRenderers = EventFactory.create(CancellableHudRenderer.class, callbacks -> (matrixStack, hudSection) -> {
        for(CancellableHudRenderer callback : callbacks) {
            Verdict verdict = callback.render(matrixStack, hudSection);
            if (verdict != Verdict.PASS) {
                return verdict;
            }
        }

        return Verdict.PASS;
    });

    /**
     * Every plain renderer is called in order with the same arguments, and none can stop the
     * others.
     */
    public static Subscribable<HudRenderer> renderers = EventFactory.create(HudRenderer.class, callbacks -> (matrixStack, hudSection) -> {
        for(HudRenderer callback : callbacks) {
            callback.render(matrixStack, hudSection);
        }
    });
}
