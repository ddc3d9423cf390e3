/*
 * Declares two frame events, START and PRE, each built by EventFactory with a combiner that calls
 * every listener in the supplied array, in array order, inside a profiler group named after the
 * event. Listeners implement the single invoke method.
 */
package net.selvotro.feather;

public interface FrameRenderCallback {

    Subscribable<FrameRenderCallback> START = EventFactory.create(FrameRenderCallback.class, (callbacks) -> {
        return () -> {
            Profiler.pushGroup("FrameRenderCallback.START");

            FrameRenderCallback[] listeners = callbacks;
            int count = callbacks.length;

            for (int index = 0; index < count; ++index) {
                FrameRenderCallback callback = listeners[index];
                callback.invoke();
            }

            Profiler.popGroup("FrameRenderCallback.START");
        };
    });

    /**
     * PRE is built exactly like START and differs only in its profiler group name.
     */
    Subscribable<FrameRenderCallback> PRE = EventFactory.create(FrameRenderCallback.class, (callbacks) -> {
        return () -> {
            Profiler.pushGroup("FrameRenderCallback.PRE");

            FrameRenderCallback[] listeners = callbacks;
            int count = callbacks.length;

            for (int index = 0; index < count; ++index) {
                FrameRenderCallback callback = listeners[index];
                callback.invoke();
            }

            Profiler.popGroup("FrameRenderCallback.PRE");
        };
    });

    void invoke();
}
