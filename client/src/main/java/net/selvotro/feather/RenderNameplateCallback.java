/*
 * A deprecated hook run around nameplate rendering. The invokers of BEFORE_EVENT and AFTER_EVENT
 * call every listener in order with the same entity, pose stack, offset and buffer source. BEFORE
 * leaves a NAMEPLATE debug group open and AFTER closes it. Each BEFORE fire must therefore be
 * matched by an AFTER fire, or the GlDebugMarkers groups stay unbalanced. NameplateOffset is a
 * mutable carrier that listeners adjust, and two of its setters also copy their value into
 * RenderStats.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface RenderNameplateCallback {

    Subscribable<RenderNameplateCallback> BEFORE_EVENT =
            EventFactory.create(RenderNameplateCallback.class, (listeners) -> (entity, poseStack, arguments, bufferSource) -> {
                GlDebugMarkers.pushGroup("RenderNameplateCallback.BEFORE");

                for (RenderNameplateCallback listener : listeners) {
                    listener.render(entity, poseStack, arguments, bufferSource);
                }

                GlDebugMarkers.popGroup("RenderNameplateCallback.BEFORE");
                // This group is opened here and closed at the start of AFTER_EVENT, so work done
                // between the two fires falls inside it.
                GlDebugMarkers.pushGroup("RenderNameplateCallback.NAMEPLATE");
            });

    Subscribable<RenderNameplateCallback> AFTER_EVENT =
            EventFactory.create(RenderNameplateCallback.class, (listeners) -> (entity, poseStack, arguments, bufferSource) -> {
                GlDebugMarkers.popGroup("RenderNameplateCallback.NAMEPLATE");
                GlDebugMarkers.pushGroup("RenderNameplateCallback.AFTER");

                for (RenderNameplateCallback listener : listeners) {
                    listener.render(entity, poseStack, arguments, bufferSource);
                }

                GlDebugMarkers.popGroup("RenderNameplateCallback.AFTER");
            });

    void render(
            @NotNull class_1297 entity,
            @NotNull class_4587 poseStack,
            @NotNull NameplateOffset arguments,
            @NotNull BufferSource bufferSource);

    class NameplateOffset {

        /**
         * textX and offsetX start at 0, because the constructor sets only x and y.
         */
        private int x;
        private int y;
        private int textX;
        private int offsetX;

        public NameplateOffset(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return this.x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return this.y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getTextX() {
            return this.textX;
        }

        public void setTextX(int x) {
            this.textX = x;
            // The value is also written to the static RenderStats.frameCounter, which all
            // instances share, so the last call wins.
            RenderStats.frameCounter = textX;
        }

        public int getOffsetX() {
            return this.offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            // The value is also written to the static RenderStats.drawCounter, which all instances
            // share, so the last call wins.
            RenderStats.drawCounter = this.offsetX;
        }
    }
}
