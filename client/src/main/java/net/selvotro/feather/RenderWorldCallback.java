/*
 * Four world-render events, each with its own invoker that opens a Profiler group named after the
 * event. The invoker calls every listener with the same pose stack and buffer source, then closes
 * the group under the same name. The events are independent; the order in which they fire depends
 * on the callers that invoke them.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * A callback for allowing mods to render things to the world.
 */
public interface RenderWorldCallback {

    /**
     * The push and pop names must match, so the profiler group closes only after every listener
     * has run.
     */
    Subscribable<RenderWorldCallback> START_EVENT = EventFactory.create(RenderWorldCallback.class, listeners -> (poseStack, bufferSource) -> {
        Profiler.pushGroup("RenderWorldCallback.START");
        for (RenderWorldCallback listener : listeners) {
            listener.render(poseStack, bufferSource);
        }
        Profiler.popGroup("RenderWorldCallback.START");
    });

    /**
     * Same pattern as START_EVENT, grouped under "RenderWorldCallback.AFTER_TRANSLUCENT".
     */
    Subscribable<RenderWorldCallback> AFTER_TRANSLUCENT_EVENT = EventFactory.create(RenderWorldCallback.class, listeners -> (poseStack, bufferSource) -> {
        Profiler.pushGroup("RenderWorldCallback.AFTER_TRANSLUCENT");
        for (RenderWorldCallback listener : listeners) {
            listener.render(poseStack, bufferSource);
        }
        Profiler.popGroup("RenderWorldCallback.AFTER_TRANSLUCENT");
    });

    /**
     * Same pattern as START_EVENT, grouped under "RenderWorldCallback.POST".
     */
    Subscribable<RenderWorldCallback> POST_EVENT = EventFactory.create(RenderWorldCallback.class, listeners -> (poseStack, bufferSource) -> {
        Profiler.pushGroup("RenderWorldCallback.POST");
        for (RenderWorldCallback listener : listeners) {
            listener.render(poseStack, bufferSource);
        }
        Profiler.popGroup("RenderWorldCallback.POST");
    });

    /**
     * Same pattern as START_EVENT, grouped under "RenderWorldCallback.END".
     */
    Subscribable<RenderWorldCallback> END_EVENT = EventFactory.create(RenderWorldCallback.class, listeners -> (poseStack, bufferSource) -> {
        Profiler.pushGroup("RenderWorldCallback.END");
        for (RenderWorldCallback listener : listeners) {
            listener.render(poseStack, bufferSource);
        }
        Profiler.popGroup("RenderWorldCallback.END");
    });

    /**
     * Called when it's time to render world overlays.
     *
     * @param poseStack the {@link class_4587}, used to transform your matrix
     * @param bufferSource the {@link class_4597} to render into
     */
    void render(class_4587 poseStack, class_4597 bufferSource);

}
