package net.selvotro.feather;

public class HighlightRegistrar implements Refreshable {
    @Override
    public void refresh() {
        // Registers on every refresh call. The callback returns true only when drawHighlightBlock
        // yields PASS.
        WorldRenderEvents.blockOutlineEvent.register(
                (context, hitResult) -> HighlightRenderer.handlers.getBlockHighlighter().drawHighlightBlock(
                        context.getMatrixStack(),
                        context.getVertexConsumers()
                ) == Verdict.PASS
        );
    }
}
