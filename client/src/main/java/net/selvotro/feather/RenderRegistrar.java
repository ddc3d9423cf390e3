package net.selvotro.feather;

public class RenderRegistrar implements Refreshable {

    /**
     * Forwards each of four world render stages to the RenderWorldCallback event of the same
     * stage, with the matrices and the output buffer source. lastEvent feeds POST_EVENT.
     */
    @Override
    public void refresh() {
        RenderEvents.frameStartEvent.register((event) -> {
            RenderWorldCallback.START_EVENT.invoker().render(event.getMatrixStack(), event.getOutputTarget());
        });

        RenderEvents.renderLastEvent.register((event) -> {
            RenderWorldCallback.POST_EVENT.invoker().render(event.getMatrixStack(), event.getOutputTarget());
        });

        RenderEvents.afterTranslucentEvent.register((event) -> {
            RenderWorldCallback.AFTER_TRANSLUCENT_EVENT.invoker().render(event.getMatrixStack(), event.getOutputTarget());
        });

        RenderEvents.renderEndEvent.register((event) -> {
            RenderWorldCallback.END_EVENT.invoker().render(event.getMatrixStack(), event.getOutputTarget());
        });
    }
}
