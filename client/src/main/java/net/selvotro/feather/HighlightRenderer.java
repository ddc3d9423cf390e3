/*
 * Event for drawing a block highlight: HANDLERS folds all registered handlers into one that calls
 * them in the order given and stops at the first result other than PASS. It returns PASS when none
 * claims the draw, including when there are no handlers.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

public interface HighlightRenderer {
    Subscribable<HighlightRenderer> HANDLERS = EventFactory.create(HighlightRenderer.class, handlers -> (matrixStack, vertexConsumers) -> {
        for (HighlightRenderer handler : handlers) {
            Verdict verdict = handler.drawHighlightBlock(matrixStack, vertexConsumers);
            if (verdict != Verdict.PASS) {
                return verdict;
            }
        }

        return Verdict.PASS;
    });

    @NotNull
    Verdict drawHighlightBlock(@NotNull class_4587 matrixStack, @NotNull class_4597 vertexConsumers);
}
