/*
 * Provides three tooltip hooks, before background, after background and post render, each invoking
 * every registered callback with the same arguments inside a named profiler group.
 * beforeBackground and afterBackground must be fired as a pair and in that order: the first leaves
 * a RENDER_BACKGROUND group open and the second closes it, so whatever runs between them is
 * profiled there. TooltipStackHolder keeps one static item stack shared by all callers.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

public interface TooltipRenderCallback {
    CachedProvider<TooltipRenderCallback> beforeBackground =
        DefaultValues.create(TooltipRenderCallback.class, callbacks -> (matrices, stack, x, y, width, height) -> {
            Profiler.pushGroup("RenderTooltipCallback.BEFORE_BACKGROUND");
            for (TooltipRenderCallback callback : callbacks) {
                callback.render(matrices, stack, x, y, width, height);
            }
            Profiler.popGroup("RenderTooltipCallback.BEFORE_BACKGROUND");

            // Left open here and popped in afterBackground; firing either hook without the other
            // leaves the profiler groups unbalanced.
            Profiler.pushGroup("RenderTooltipCallback.RENDER_BACKGROUND");
        });

    CachedProvider<TooltipRenderCallback> afterBackground =
        DefaultValues.create(TooltipRenderCallback.class, callbacks -> (matrices, stack, x, y, width, height) -> {
            Profiler.popGroup("RenderTooltipCallback.RENDER_BACKGROUND");

            Profiler.pushGroup("RenderTooltipCallback.AFTER_BACKGROUND");
            for (TooltipRenderCallback callback : callbacks) {
                callback.render(matrices, stack, x, y, width, height);
            }
            Profiler.popGroup("RenderTooltipCallback.AFTER_BACKGROUND");
        });

    CachedProvider<TooltipRenderCallback> postRender =
        DefaultValues.create(TooltipRenderCallback.class, callbacks -> (matrices, stack, x, y, width, height) -> {
            Profiler.pushGroup("RenderTooltipCallback.POST");
            for (TooltipRenderCallback callback : callbacks) {
                callback.render(matrices, stack, x, y, width, height);
            }
            Profiler.popGroup("RenderTooltipCallback.POST");
        });

    /**
     * Hooks and callbacks share this signature, so each combined invoker is itself a
     * TooltipRenderCallback.
     */
    void render(class_4587 matrices, @NotNull class_1799 stack, int x, int y, int width, int height);

    class TooltipStackHolder {
        /**
         * A single static slot, null until setCurrentStack runs; nothing in this class clears it
         * again.
         */
        private static class_1799 currentStack = null;

        public static class_1799 getCurrentStack() {
            return currentStack;
        }

        public static void setCurrentStack(class_1799 stack) {
            currentStack = stack;
        }
    }
}
