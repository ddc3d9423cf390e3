/*
 * Connects four world-render events to the matching RenderWorldCallback hooks, passing each
 * event's matrix stack and tick delta.
 */
package net.selvotro.feather;

public class HudRendererRegistrar implements Hook {
    @Override
    public void invoke() {
        // getValue runs inside each listener, so the hook is looked up each time the event fires,
        // not at registration.
        Events.onStart.register((Events.StartListener) event -> RenderWorldCallback.START.getValue().render(event.getMatrixStack(), event.getTickDelta()));
        Events.onLastRender.register((Events.LastRenderListener) event -> RenderWorldCallback.POST.getValue().render(event.getMatrixStack(), event.getTickDelta()));
        Events.afterTranslucent.register((Events.TranslucentListener) event -> RenderWorldCallback.AFTER_TRANSLUCENT.getValue().render(event.getMatrixStack(), event.getTickDelta()));
        Events.onEnd.register((Events.EndListener) event -> RenderWorldCallback.END.getValue().render(event.getMatrixStack(), event.getTickDelta()));
    }
}
