/*
 * On each change notification, registers one more block outline callback. The callback fires the
 * highlight-block event with the current matrix stack and a new buffer source, and returns true
 * only for PASS.
 */
package net.selvotro.feather;

public class BlockHighlightHandler implements Observer2 {

    @Override
    public void onChange(ProxyContext context) {
        RenderEvents.blockOutlineEvent.register((RenderEvents.BlockOutlineCallback) (renderContext, hitResult) -> {
            TestResult result = HighlightBlockListener.EVENT.invoker().drawHighlightBlock(WorldMatrixStack.of(renderContext.getMatrixStack()), BufferSource.create());

            return result == TestResult.PASS;
        });
    }
}
