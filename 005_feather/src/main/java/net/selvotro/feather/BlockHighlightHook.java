/*
 * Combines any number of block-highlight hooks into one: the registry's combined hook asks each
 * registered hook in turn and returns the first result that is not PASS.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

public interface BlockHighlightHook {
    HookRegistry<BlockHighlightHook> factory = HookFactory.create(
        BlockHighlightHook.class,
        hooks -> (poseStack, bufferSource) -> {
            for (BlockHighlightHook hook : hooks) {
                HighlightResult result
                    = hook.drawHighlightBlock(poseStack, bufferSource);

                // Registration order decides which hook wins. Later hooks are never called once
                // one answers, and with no hooks or all passing the result is PASS.
                if (result != HighlightResult.PASS) {
                    return result;
                }
            }

            return HighlightResult.PASS;
        }
    );

    @NotNull HighlightResult drawHighlightBlock(
        @NotNull class_4587 poseStack,
        @NotNull class_4597 bufferSource
    );
}
