/*
 * Declares a no-argument frame callback with two event hubs, start and pre. Each hub's combined
 * invoker calls every listener that EventFactory hands it, inside a GL debug group pushed before
 * and popped after.
 */
package net.selvotro.feather;

public interface FrameRenderCallback {

    Subscribable<FrameRenderCallback> startEvent = EventFactory
        .create(FrameRenderCallback.class, listeners -> () -> {
            GlDebugMarkers.pushGroup("FrameRenderCallback.START");
            for (FrameRenderCallback listener : listeners) {
                listener.invoke();
            }
            // The pop names the same group as the push, so the debug group is closed.
            GlDebugMarkers.popGroup("FrameRenderCallback.START");
        });

    Subscribable<FrameRenderCallback> preEvent = EventFactory
        .create(FrameRenderCallback.class, listeners -> () -> {
            GlDebugMarkers.pushGroup("FrameRenderCallback.PRE");
            for (FrameRenderCallback listener : listeners) {
                listener.invoke();
            }
            GlDebugMarkers.popGroup("FrameRenderCallback.PRE");
        });

    void invoke();

}
