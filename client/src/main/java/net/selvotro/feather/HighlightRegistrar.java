/*
 * Each refresh registers a block-outline listener that asks the highlight handlers to draw,
 * returning true only when they answer Verdict.PASS.
 */
package net.selvotro.feather;

public class HighlightRegistrar implements Refreshable {
    @Override
    public void refresh() {
        RenderEvents.blockOutlineEvent.register(
                (context, hitResult) -> HighlightRenderer.HANDLERS.getListener().drawHighlightBlock(
                        context.getMatrixStack(),
                        context.getOutputTarget()
                ) == Verdict.PASS
        );
    }
}
