/*
 * Hooks three GlStateManager entry points. remap = false keeps the target names exactly as
 * written. _drawElements is bracketed by optional pre and post callbacks taken from
 * RenderMatrices.GraphicsInternal. _texImage2D can be taken over entirely while
 * TextureStateTracker reports an active override state. _glBindFramebuffer is skipped whenever
 * RenderPassStencilController allows stencil use.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.opengl.GlStateManager;

import java.nio.ByteBuffer;

import net.selvotro.feather.TextureStateTracker;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.RenderPassStencilController;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GlStateManager.class, remap = false)
public class GlStateManagerMixin {

    @Inject(method = { "_drawElements" }, at = { @At("HEAD") })
    private static void onDrawElementsHead(final CallbackInfo ci) {
        // preRender and postRender are nullable static hooks; when one is unset, the draw goes
        // ahead with no extra work at that end.
        if (RenderMatrices.GraphicsInternal.preRender == null) {
            return;
        }

        // Runs at HEAD, so the hook sees state from just before every indexed draw issued through
        // this method.
        RenderMatrices.GraphicsInternal.preRender.run();
    }

    @Inject(method = { "_drawElements" }, at = { @At("TAIL") })
    private static void onDrawElementsTail(final CallbackInfo ci) {
        if (RenderMatrices.GraphicsInternal.postRender == null) {
            return;
        }

        RenderMatrices.GraphicsInternal.postRender.run();
    }

    @Inject(method = { "_texImage2D" }, at = { @At("HEAD") }, cancellable = true)
    private static void onTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, final ByteBuffer pixels, final CallbackInfo ci) {
        // Outside an active override, the injector returns without cancelling and the vanilla
        // upload runs untouched.
        if (TextureStateTracker.TextureStateHolder.isActive()) {
            final TextureStateTracker.TextureStateHolder.TextureParams overrides = TextureStateTracker.TextureStateHolder.state;
            // Each override is optional. An empty one keeps the caller's argument, so for example
            // an override holding only width 256 changes the width and passes the other seven
            // values through as given.
            if (overrides.target.isPresent()) {
                target = overrides.target.getAsInt();
            }
            if (overrides.level.isPresent()) {
                level = overrides.level.getAsInt();
            }
            if (overrides.internalFormat.isPresent()) {
                internalFormat = overrides.internalFormat.getAsInt();
            }
            if (overrides.width.isPresent()) {
                width = overrides.width.getAsInt();
            }
            if (overrides.height.isPresent()) {
                height = overrides.height.getAsInt();
            }
            if (overrides.border.isPresent()) {
                border = overrides.border.getAsInt();
            }
            if (overrides.format.isPresent()) {
                format = overrides.format.getAsInt();
            }
            if (overrides.type.isPresent()) {
                type = overrides.type.getAsInt();
            }

            // The upload is issued directly with the possibly replaced arguments. The caller's
            // pixel buffer is always forwarded as is.
            GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
            // Cancelling stops the original method body, so the texture is uploaded exactly once.
            ci.cancel();
        }
    }

    @Inject(method = { "_glBindFramebuffer" }, at = { @At("HEAD") }, cancellable = true)
    private static void onBindFramebuffer(final CallbackInfo ci) {
        if (RenderPassStencilController.isStencilAllowed()) {
            // When stencil use is allowed, the framebuffer bind is skipped entirely and whatever
            // framebuffer was already bound stays bound.
            ci.cancel();
        }
    }
}
