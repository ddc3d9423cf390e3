/*
 * Deprecated hook for drawing around entity nameplates, with one registry fired before the
 * nameplate and one fired after it. Each registry combines its callbacks into one that calls them
 * in order inside a profiler section. BEFORE leaves a NAMEPLATE section open that AFTER pops
 * first, so every BEFORE call must be followed by an AFTER call to keep the profiler stack
 * balanced. Position is the mutable value the callbacks share.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface NameplateRenderCallback {
    HookRegistry<NameplateRenderCallback> BEFORE =
        HookFactory.create(NameplateRenderCallback.class, callbacks ->
            (entity, matrices, position, vertexConsumers) -> {
                Profiler.push("RenderNameplateCallback.BEFORE");
                for (NameplateRenderCallback callback : callbacks) {
                    callback.render(entity, matrices, position, vertexConsumers);
                }
                Profiler.pop();
                Profiler.push("RenderNameplateCallback.NAMEPLATE");
            }
        );

    HookRegistry<NameplateRenderCallback> AFTER =
        HookFactory.create(NameplateRenderCallback.class, callbacks ->
            (entity, matrices, position, vertexConsumers) -> {
                Profiler.pop();
                Profiler.push("RenderNameplateCallback.AFTER");
                for (NameplateRenderCallback callback : callbacks) {
                    callback.render(entity, matrices, position, vertexConsumers);
                }
                Profiler.pop();
            }
        );

    void render(@NotNull class_1297 entity, @NotNull class_4587 matrices, @NotNull Position position, @NotNull class_4597 vertexConsumers);

    class Position {
        private int x;
        private int y;
        private int z;
        private int offsetX;

        /**
         * The light argument is stored as x and backgroundColor as y; z and offsetX start at 0 and
         * reach NameplateState only through their setters.
         */
        public Position(int light, int backgroundColor) {
            this.x = light;
            this.y = backgroundColor;
        }

        public int getX() {
            return this.x;
        }

        public void setX(int light) {
            this.x = light;
        }

        public int getY() {
            return this.y;
        }

        public void setY(int backgroundColor) {
            this.y = backgroundColor;
        }

        public int getZ() {
            return this.z;
        }

        public void setZ(int zBias) {
            this.z = zBias;
            // The value is written to the shared NameplateState at once, so the last callback to
            // set z wins; offsetX behaves the same way.
            NameplateState.z = this.z;
        }

        public int getOffsetX() {
            return this.offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            NameplateState.offsetX = this.offsetX;
        }
    }
}
