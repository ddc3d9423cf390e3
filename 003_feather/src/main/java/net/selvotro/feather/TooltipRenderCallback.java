/*
 * Defines three tooltip render hooks, each of which calls every registered callback inside a named
 * debug-marker group. The hooks split a tooltip render into before-background, after-background
 * and post stages. beforeBackground finishes by opening a RENDER_BACKGROUND group, and
 * afterBackground closes that group before it opens its own. Because of this, the two must be
 * invoked as a pair and in that order to keep pushes and pops balanced. TooltipStackHolder is a
 * separate static slot for passing the current item stack between callers.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

public interface TooltipRenderCallback {

    EventHook<TooltipRenderCallback> beforeBackground = Providers.createProvider(TooltipRenderCallback.class, callbacks -> (matrices, stack, x, y, width, height) -> {
        DebugMarkers.pushGroup("RenderTooltipCallback.BEFORE_BACKGROUND");
        for (TooltipRenderCallback callback : callbacks) {
            callback.render(matrices, stack, x, y, width, height);
        }
        DebugMarkers.popGroup();

        // left open until afterBackground closes it
        DebugMarkers.pushGroup("RenderTooltipCallback.RENDER_BACKGROUND");
    });

    EventHook<TooltipRenderCallback> afterBackground = Providers.createProvider(TooltipRenderCallback.class, callbacks -> (matrices, stack, x, y, width, height) -> {
        // This pop closes the RENDER_BACKGROUND group that beforeBackground left open. Invoking
        // this hook without that earlier call would pop a group it never pushed.
        DebugMarkers.popGroup();

        DebugMarkers.pushGroup("RenderTooltipCallback.AFTER_BACKGROUND");
        for (TooltipRenderCallback callback : callbacks) {
            callback.render(matrices, stack, x, y, width, height);
        }
        DebugMarkers.popGroup();
    });

    EventHook<TooltipRenderCallback> post = Providers.createProvider(TooltipRenderCallback.class, callbacks -> (matrices, stack, x, y, width, height) -> {
        DebugMarkers.pushGroup("RenderTooltipCallback.POST");
        for (TooltipRenderCallback callback : callbacks) {
            callback.render(matrices, stack, x, y, width, height);
        }
        DebugMarkers.popGroup();
    });

    void render(class_4587 matrixStack, @NotNull class_1799 itemStack, int x, int y, int width, int height);

    class TooltipStackHolder {
        /**
         * This is a single static value shared by all callers; it is null until setStack is
         * called, and each call overwrites it.
         */
        private static class_1799 currentStack = null;

        public static class_1799 getStack() {
            return currentStack;
        }

        public static void setStack(class_1799 stack) {
            currentStack = stack;
        }
    }
}
