/*
 * Defines two static HUD render hooks. The cancellable hook calls listeners in order and returns
 * the first result that is not PASS, or PASS if every listener passes. The plain hook calls every
 * listener with the same matrices and element.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

public class HudRenderHooks {

    public static EventHook<CancellableRenderer> cancellableRenderHook = Providers.createProvider(CancellableRenderer.class, (callbacks) -> (matrices, element) -> {
        for (CancellableRenderer event : callbacks) {
            ValidationResult result = event.render(matrices, element);
            // For example, if the second listener returns a non-PASS result, the third is never
            // called.
            if (result != ValidationResult.PASS) {
                return result;
            }
        }
        return ValidationResult.PASS;
    });

    public static EventHook<Renderer> renderHook = Providers.createProvider(Renderer.class, (callbacks) -> (matrices, element) -> {
        for (Renderer event : callbacks) {
            event.render(matrices, element);
        }
    });

    public enum HudElement {
        ALL, CROSSHAIRS, FOOD, ARMOR, BOTTOM, LEFT_STATS, RIGHT_STATS
    }

    public interface CancellableRenderer {
        @NotNull
        ValidationResult render(@NotNull class_4587 matrices, @NotNull HudElement element);
    }

    public interface Renderer {
        void render(@NotNull class_4587 matrices, @NotNull HudElement element);
    }
}
