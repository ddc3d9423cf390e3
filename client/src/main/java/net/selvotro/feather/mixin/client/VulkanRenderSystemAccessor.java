/*
 * Exposes three static fields of VRenderSystem, depthBiasEnabled, depthBiasConstant and
 * depthBiasSlope, as static getters.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleId;
import net.vulkanmod.vulkan.VRenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@ModuleId(id = "vulkanmod==1")
@Mixin(value = VRenderSystem.class, remap = false)
public interface VulkanRenderSystemAccessor {

    @Accessor("depthBiasEnabled")
    static boolean dawn$depthBiasEnabled() {
        // Mixin replaces accessor bodies, so this throw runs only if the accessor was not applied.
        throw new AssertionError();
    }

    @Accessor("depthBiasConstant")
    static float dawn$depthBiasConstant() {
        throw new AssertionError();
    }

    @Accessor("depthBiasSlope")
    static float dawn$depthBiasSlope() {
        throw new AssertionError();
    }
}
