/*
 * Returns the packed light value for a block entity at a position, taking it from the entity's own
 * LightProvider when it can and otherwise from class_761.method_23794.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_638;
import net.minecraft.class_761;

@ProfileDisable
public final class BlockLightUtil {

    private BlockLightUtil() { }

    public static int getLightLevel(class_2586 blockEntity, class_1920 level, class_2338 pos) {
        // All three checks must pass. For another level type, or off the render thread, the shared
        // method_23794 path is used instead.
        if (level instanceof class_638 && blockEntity instanceof LightProvider rememberable && RenderSystem.isOnRenderThread()) {
            return rememberable.dawn$light().getLightCoords(level, pos);
        }
        return class_761.method_23794(level, pos);
    }

}
