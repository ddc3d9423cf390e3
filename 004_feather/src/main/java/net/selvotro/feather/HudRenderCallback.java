/*
 * Defines a HUD render listener and three composite instances built by DefaultValues.create. Each
 * composite calls every registered listener with the same matrix stack inside its own named
 * profiler group. RENDER_OVERLAY_PRE ends by opening a "Render overlay" group that RENDER_TAIL
 * closes before its own listeners run. So in each frame PRE must fire before TAIL for the profiler
 * groups to stay balanced. The two nested marker interfaces declare no members.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

public interface HudRenderCallback {

    interface OverlayMarker {
    }

    interface HudMarker {
    }

    @SuppressWarnings("Convert2Lambda")
    CachedProvider<HudRenderCallback> RENDER_OVERLAY = DefaultValues.create(
        HudRenderCallback.class, listeners -> new HudRenderCallback() {
            @Override
            public void render(@NotNull class_4587 matrixStack) {
                Profiler.pushGroup("RenderHudCallback.OVERLAY");
                for (HudRenderCallback event : listeners) {
                    event.render(matrixStack);
                }
                Profiler.popGroup("RenderHudCallback.OVERLAY");
            }
        }
    );

    @SuppressWarnings("Convert2Lambda")
    CachedProvider<HudRenderCallback> RENDER_OVERLAY_PRE = DefaultValues.create(
        HudRenderCallback.class, listeners -> new HudRenderCallback() {
            @Override
            public void render(@NotNull class_4587 matrixStack) {
                Profiler.pushGroup("RenderHudCallback.OVERLAY_PRE");
                for (HudRenderCallback event : listeners) {
                    event.render(matrixStack);
                }
                Profiler.popGroup("RenderHudCallback.OVERLAY_PRE");

                // Left open here and popped by RENDER_TAIL, so work done between the two hooks
                // falls under this group.
                Profiler.pushGroup("Render overlay");
            }
        }
    );

    @SuppressWarnings("Convert2Lambda")
    CachedProvider<HudRenderCallback> RENDER_TAIL = DefaultValues.create(
        HudRenderCallback.class, listeners -> new HudRenderCallback() {
            @Override
            public void render(@NotNull class_4587 matrixStack) {
                // Closes the group that RENDER_OVERLAY_PRE opened; calling TAIL without PRE first
                // pops a group that was never pushed.
                Profiler.popGroup("Render overlay");

                Profiler.pushGroup("RenderHudCallback.TAIL");
                for (HudRenderCallback event : listeners) {
                    event.render(matrixStack);
                }
                Profiler.popGroup("RenderHudCallback.TAIL");
            }
        }
    );

    void render(@NotNull class_4587 matrixStack);
}
