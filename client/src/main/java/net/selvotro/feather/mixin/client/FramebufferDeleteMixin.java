/*
 * Rewrites the boolean that VkGlFramebuffer.deleteFramebuffer passes to its cleanUp call, reading
 * the static VulkanModBridge.ready flag at each delete.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.VulkanModBridge;
import net.vulkanmod.gl.VkGlFramebuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@ModuleId( id = "vulkanmod==1" )
@Mixin( value = VkGlFramebuffer.class, remap = false )
public abstract class FramebufferDeleteMixin {

    //Keeps the framebuffer's attachments alive on delete while VulkanModBridge is ready.
    @ModifyArg(
        method = "deleteFramebuffer",
        at = @At(
            value = "INVOKE",
            target = "Lnet/vulkanmod/gl/VkGlFramebuffer;cleanUp(Z)V"
        )
    )
    private static boolean shouldFreeAttachments(boolean freeAttachments) {
        // The result is true only when the caller asked to free and ready is false; for example,
        // true with ready set yields false, and a false input stays false.
        return freeAttachments && !VulkanModBridge.ready;
    }

}
