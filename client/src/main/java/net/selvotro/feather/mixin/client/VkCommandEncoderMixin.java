/*
 * Hooks the head of each of VkCommandEncoder's four clear methods and funnels them into one
 * helper, passing null for any texture a method does not clear. None of the injections cancel, so
 * the original clear runs right after the helper returns.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTexture;

import net.selvotro.feather.ModuleId;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.vulkanmod.render.engine.VkCommandEncoder;
import net.vulkanmod.vulkan.Renderer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId( id = "vulkanmod==1" )
@Mixin( VkCommandEncoder.class )
public abstract class VkCommandEncoderMixin {

    // Before a clear on the main colour or depth texture, while recording with no framebuffer
    // bound, rebind VulkanMod's main target. Clears on other textures are left untouched.

    @Inject( method = "clearDepthTexture", at = @At( "HEAD" ) )
    private void onClearDepth( GpuTexture depth, double value, CallbackInfo ci ) {
        rebindMainTargetIfNeeded( null, depth );
    }

    @Inject( method = "clearColorTexture", at = @At( "HEAD" ) )
    private void onClearColor( GpuTexture color, int value, CallbackInfo ci ) {
        rebindMainTargetIfNeeded( color, null );
    }

    @Inject( method = "clearColorAndDepthTextures(Lcom/mojang/blaze3d/textures/GpuTexture;ILcom/mojang/blaze3d/textures/GpuTexture;D)V", at = @At( "HEAD" ) )
    private void onClearColorAndDepth( GpuTexture color, int colorValue, GpuTexture depth, double depthValue, CallbackInfo ci ) {
        rebindMainTargetIfNeeded( color, depth );
    }

    @Inject( method = "clearColorAndDepthTextures(Lcom/mojang/blaze3d/textures/GpuTexture;ILcom/mojang/blaze3d/textures/GpuTexture;DIIII)V", at = @At( "HEAD" ) )
    private void onClearColorAndDepthRegion( GpuTexture color, int colorValue, GpuTexture depth, double depthValue, int x, int y, int width, int height, CallbackInfo ci ) {
        // The region values x, y, width and height play no part in the decision.
        rebindMainTargetIfNeeded( color, depth );
    }

    @Unique
    private static void rebindMainTargetIfNeeded( @Nullable GpuTexture color, @Nullable GpuTexture depth ) {
        Renderer renderer = Renderer.getInstance();
        if( !Renderer.isRecording() || renderer.getBoundFramebuffer() != null ) {
            return;
        }
        // The main target is read again on each call, so the comparison always uses the current
        // one.
        class_276 main = class_310.method_1551().method_1522();

        // Matching is by reference against the main target's method_30277 and method_30278
        // textures, and the null guards stop a missing argument from matching. For example,
        // clearColorTexture on a texture identical to method_30277() passes only color and still
        // triggers a rebind.
        if( ( color != null && color == main.method_30277() ) ||
            ( depth != null && depth == main.method_30278() ) ) {
            renderer.getMainPass().rebindMainTarget();
        }
    }

}
