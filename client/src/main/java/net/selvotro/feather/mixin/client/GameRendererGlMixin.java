/*
 * Binds framebuffer 0 to GL_FRAMEBUFFER at the tail of class_757.method_3192, so a framebuffer
 * object left bound by that method is unbound before later GL work. The class is tagged with
 * ModuleId "vulkanmod==0".
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.opengl.GlStateManager;

import net.selvotro.feather.ModuleId;
import net.minecraft.class_757;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id = "vulkanmod==0")
@Mixin(class_757.class)
public class GameRendererGlMixin {

    @Inject(
        method = "method_3192",
        at = @At("TAIL")
    )
    private void unbindFramebuffer(CallbackInfo ci) {
        GlStateManager._glBindFramebuffer(ARBFramebufferObject.GL_FRAMEBUFFER, 0);
    }

}
