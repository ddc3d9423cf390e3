/*
 * Event hooks fired around a nameplate render, each of whose invokers passes the entity, matrix
 * stack, a mutable Layout and the buffer provider to every registered callback in turn. BEFORE
 * runs its callbacks inside one debug marker group, closes it, then opens a NAMEPLATE group that
 * it leaves open; AFTER closes that group before opening its own. The two hooks therefore work as
 * a pair, BEFORE first, with the nameplate drawing between them. Layout carries width, height and
 * x/y offsets that callbacks may read and change.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface NameplateRenderCallback {
    EventHook<NameplateRenderCallback> BEFORE = Providers.createProvider(NameplateRenderCallback.class, callbacks -> (entity, matrices, layout, buffers) -> {
        DebugMarkers.pushGroup("RenderNameplateCallback.BEFORE");
        for (NameplateRenderCallback callback : callbacks) {
            callback.render(entity, matrices, layout, buffers);
        }
        DebugMarkers.popGroup();
        // Not popped here: the NAMEPLATE group stays open until AFTER's first popGroup, so BEFORE
        // without AFTER leaves the marker stack one group deeper.
        DebugMarkers.pushGroup("RenderNameplateCallback.NAMEPLATE");
    });

    EventHook<NameplateRenderCallback> AFTER = Providers.createProvider(NameplateRenderCallback.class, callbacks -> (entity, matrices, layout, buffers) -> {
        // Closes the NAMEPLATE group pushed by BEFORE; firing AFTER alone pops a group it never
        // pushed.
        DebugMarkers.popGroup();
        DebugMarkers.pushGroup("RenderNameplateCallback.AFTER");
        for (NameplateRenderCallback callback : callbacks) {
            callback.render(entity, matrices, layout, buffers);
        }
        DebugMarkers.popGroup();
    });

    void render(@NotNull class_1297 entity, @NotNull class_4587 matrices, @NotNull Layout layout, @NotNull class_4597 buffers);

    /**
     * Both offsets start at zero; only width and height are set by the constructor.
     */
    class Layout {
        private int width;
        private int height;
        private int offsetY;
        private int offsetX;

        public Layout(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return this.width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return this.height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getOffsetY() {
            return this.offsetY;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            StateFlags.frameCount = this.offsetY;
        }

        public int getOffsetX() {
            return this.offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            StateFlags.shaderHandle = this.offsetX;
        }
    }
}
