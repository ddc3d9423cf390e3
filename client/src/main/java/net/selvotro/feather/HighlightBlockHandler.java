/*
 * Event for drawing a block highlight. The combined invoker asks each listener in array order and
 * stops at the first result other than PASS, which it returns. If every listener passes, or none
 * are registered, it returns PASS.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

public interface HighlightBlockHandler {

    EventHook<HighlightBlockHandler> HANDLERS = Providers.createProvider(
            HighlightBlockHandler.class, listeners -> (matrices, vcp) -> {
                for (HighlightBlockHandler listener : listeners) {
                    ValidationResult result = listener.drawHighlightBlock(matrices, vcp);
                    // A non-PASS result ends the loop, so later listeners are not called for that
                    // draw.
                    if (result != ValidationResult.PASS) {
                        return result;
                    }
                }
                return ValidationResult.PASS;
            }
    );

    @NotNull
    ValidationResult drawHighlightBlock(@NotNull class_4587 matrices,
                                        @NotNull class_4597 vcp);
}
