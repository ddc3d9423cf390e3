/*
 * Defines a no-argument frame callback and two hooks made by Providers.createProvider, one for
 * frame start and one for pre-render. Each hook's combined invoker runs every registered child
 * inside a named debug-marker group, so profiler captures show all callbacks of that phase
 * together.
 */
package net.selvotro.feather;

public interface FrameRenderCallback {

        void invoke();

        /**
         * Interface fields are implicitly public static final, so both hooks are created once,
         * when the interface is initialized.
         */
        EventHook<FrameRenderCallback> frameRenderStart = Providers.createProvider(FrameRenderCallback.class,
                        children -> () -> {
                                DebugMarkers.pushGroup("FrameRenderCallback.START");

                                for (FrameRenderCallback callback : children)
                                        callback.invoke();

                                DebugMarkers.popGroup();
                        });

        EventHook<FrameRenderCallback> framePreRender = Providers.createProvider(FrameRenderCallback.class,
                        children -> () -> {
                                DebugMarkers.pushGroup("FrameRenderCallback.PRE");

                                for (FrameRenderCallback callback : children)
                                        callback.invoke();

                                DebugMarkers.popGroup();
                        });
}
