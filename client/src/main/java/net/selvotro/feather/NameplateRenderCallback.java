/*
 * Event hooks fired around nameplate rendering. BEFORE runs each registered handler, then opens a
 * GL debug group that stays open through the nameplate draw. AFTER closes that group and then runs
 * its own handlers in a group of their own. The two must be fired as a pair, BEFORE then AFTER, or
 * the debug groups are left unbalanced. NameplatePosition is a mutable position with offsets,
 * passed to every handler.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface NameplateRenderCallback {

    /**
     * Triggered before nameplate rendering.
     **/
    Subscribable<NameplateRenderCallback> BEFORE = DefaultValues.create(NameplateRenderCallback.class, handlers -> (entity, matrices, position, vertexConsumers) -> {
        GlDebugMarkers.pushGroup("RenderNameplateCallback.BEFORE");
        for (NameplateRenderCallback handler : handlers) {
            handler.render(entity, matrices, position, vertexConsumers);
        }
        GlDebugMarkers.popGroup("RenderNameplateCallback.BEFORE");
        // Opened here and closed at the start of AFTER, so the nameplate drawing in between sits
        // in one debug group.
        GlDebugMarkers.pushGroup("RenderNameplateCallback.NAMEPLATE");
    });

    /**
     * Triggered after nameplate rendering.
     **/
    Subscribable<NameplateRenderCallback> AFTER = DefaultValues.create(NameplateRenderCallback.class, handlers -> (entity, matrices, position, vertexConsumers) -> {
        // Closes the group that BEFORE left open; firing AFTER without BEFORE pops a group that
        // was never pushed.
        GlDebugMarkers.popGroup("RenderNameplateCallback.NAMEPLATE");
        GlDebugMarkers.pushGroup("RenderNameplateCallback.AFTER");
        for (NameplateRenderCallback handler : handlers) {
            handler.render(entity, matrices, position, vertexConsumers);
        }
        GlDebugMarkers.popGroup("RenderNameplateCallback.AFTER");
    });

    /**
     * Handlers receive the same position object in turn, so a change one handler makes is seen by
     * the handlers after it.
     */
    void render(@NotNull class_1297 entity, @NotNull class_4587 matrices, @NotNull NameplatePosition position, @NotNull class_4597 vertexConsumers);

    /**
     * Offsets start at 0; the constructor sets only posX and posY.
     */
    class NameplatePosition {

        private int posX;
        private int posY;
        private int offsetY;
        private int offsetX;

        public NameplatePosition(int posX, int posY) {
            this.posX = posX;
            this.posY = posY;
        }

        public int getPosX() {
            return this.posX;
        }

        public void setPosX(int posX) {
            this.posX = posX;
        }

        public int getPosY() {
            return this.posY;
        }

        public void setPosY(int posY) {
            this.posY = posY;
        }

        public int getOffsetY() {
            return this.offsetY;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;

            // Flags.debugCount is written through the class name, so it holds the value from the
            // most recent setOffsetY on any position.
            Flags.debugCount = this.offsetY;
        }

        public int getOffsetX() {
            return this.offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;

            // Flags.errorCount likewise holds the most recent offsetX set on any position.
            Flags.errorCount = this.offsetX;
        }

    }

}
