/*
 * Takes over depth clears of the main render target while framebuffers are kept bound. The hook
 * runs before clearDepthTexture and falls through to the normal path unless all of these hold: the
 * shadowed flag is false, FramebufferBinding reports keep-bound mode, and the texture is the main
 * target's depth texture with exactly one mip level. In that case it binds the framebuffer that
 * BlitCheck.blitToTarget returns for the target's two attachments. It then clears only its depth
 * and cancels the original.
 */
package net.selvotro.feather.mixin.client;

import static org.lwjgl.opengl.GL11C.GL_DEPTH_BUFFER_BIT;
import static org.lwjgl.opengl.GL30C.GL_FRAMEBUFFER;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.textures.GpuTexture;

import net.selvotro.feather.BlitCheck;
import net.selvotro.feather.FramebufferBinding;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.feather.ModuleId;
import net.minecraft.class_10860;
import net.minecraft.class_276;

import org.lwjgl.opengl.GL11C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the main render target's single-level depth texture directly on the framebuffer
 * returned by {@link BlitCheck} instead of taking the default path.
 */
@ModuleId(id = "vulkanmod==0")
@Mixin(class_10860.class)
public class DepthClearMixin {

    @Shadow
    private boolean field_57848;

    @Inject(method = "clearDepthTexture", at = @At("HEAD"), cancellable = true)
    private void feather$clearDepthTexture(GpuTexture depthTexture, double clearDepth, CallbackInfo ci) {
        // While this flag is set the original method performs the clear.
        if (field_57848) {
            return;
        }
        if (!FramebufferBinding.isKeepBound()) {
            return;
        }

        class_276 target = MinecraftHelper.getMainRenderTarget();
        // Any other texture, or a main depth texture whose mip count is not one, keeps the default
        // clear.
        if (depthTexture != target.method_30278() || depthTexture.getMipLevels() != 1) {
            return;
        }

        GlStateManager._glBindFramebuffer(GL_FRAMEBUFFER, BlitCheck.blitToTarget(target.method_71639(), target.method_71640()));
        GL11C.glClearDepth(clearDepth);
        // Depth writes must be on and the scissor test off, since glClear honors the depth mask
        // and scissor box and would otherwise skip or clip the depth clear.
        GlStateManager._depthMask(true);
        GlStateManager._disableScissorTest();
        GlStateManager._clear(GL_DEPTH_BUFFER_BIT);
        // Cancelling prevents the default path from clearing depth a second time.
        ci.cancel();
    }

}
