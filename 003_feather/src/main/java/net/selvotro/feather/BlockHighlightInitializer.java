/*
 * Registers a block-outline listener that passes the hit block's position and state to the current
 * HighlightBlockHandler, and returns true only when it answers PASS.
 */
package net.selvotro.feather;

public class BlockHighlightInitializer implements ClientEventHooks {
    @Override
    public void invoke() {
        Events.onBlockOutline.register((hit, context) -> HighlightBlockHandler.HANDLERS.getValue().drawHighlightBlock(hit.getBlockPos(), hit.getBlockState()) == ValidationResult.PASS);
    }
}
