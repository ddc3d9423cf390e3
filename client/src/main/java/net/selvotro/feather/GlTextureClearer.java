/*
 * Clears a texture's color or depth/stencil contents by attaching it to a pooled framebuffer and
 * issuing glClearBuffer calls, either over the whole texture or, in the region overload, clipped
 * to a scissor rectangle. Both render overloads first check that the format has an aspect matching
 * a non-null clear value, fetch the framebuffer keyed by the texture's name, and wrap
 * clearFramebuffer in save/reset pairs on the shared GlStateSnapshot. clearFramebuffer saves the
 * framebuffer binding and only the masks it changes, then restores them in reverse order in a
 * finally block.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL11C.GL_COLOR;
import static org.lwjgl.opengl.GL11C.GL_DEPTH;
import static org.lwjgl.opengl.GL11C.GL_STENCIL;
import static org.lwjgl.opengl.GL30C.GL_DEPTH_STENCIL;
import static org.lwjgl.opengl.GL30C.GL_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30C.glClearBufferfi;
import static org.lwjgl.opengl.GL30C.glClearBufferfv;
import static org.lwjgl.opengl.GL30C.glClearBufferiv;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryStack;

@ApiStatus.Internal
public class GlTextureClearer implements ElementRenderer {
    /**
     * Reports a texture for which the pool returns no framebuffer; render then returns without
     * clearing.
     */
    private static final RhiAssert rhiAssert = RhiAssert.forName("TextureClearDSAEmulated");
    private final GlStateSnapshot stateSnapshot;
    private final FramebufferPool framebufferPool;

    @Override
    public void render(TextureView4 texture, TextureFormat2 format, @Nullable ClearStates.Color2 clearColor, @Nullable ClearStates.DepthStencil clearDepth) {
        // Returns before touching the framebuffer pool when nothing applies, e.g. a depth-only
        // format given only a clear color.
        if (!shouldClear(format, clearColor, clearDepth)) return;
        var fb = framebufferPool.getOrCreateForTexture("Clear/" + texture.getName(), texture);
        if (fb == null) {
            rhiAssert.fail("Failed to clear texture: {}", texture.getName());
            return;
        }

        // Scissor testing is turned off so the clear covers the whole attachment; finally restores
        // the prior setting even if the clear throws.
        stateSnapshot.saveScissorTest();
        try {
            RhiGlStateManager.instance.setScissorEnabled(false);
            clearFramebuffer(fb, format, clearColor, clearDepth);
        } finally {
            stateSnapshot.resetScissorTest();
        }
    }

    @Override
    public void render(TextureView4 texture, int xoffset, int yoffset, int width, int height, TextureFormat2 format, @Nullable ClearStates.Color2 clearColor, @Nullable ClearStates.DepthStencil clearDepth) {
        if (!shouldClear(format, clearColor, clearDepth)) return;
        var fb = framebufferPool.getOrCreateForTexture("Clear/" + texture.getName(), texture);
        if (fb == null) {
            rhiAssert.fail("Failed to clear texture: {}", texture.getName());
            return;
        }

        // Both the enable flag and the box are saved because this overload overwrites both; e.g.
        // offsets 0,0 with size 64,32 limit the clear to a 64 by 32 region at the origin.
        stateSnapshot.saveScissorTest();
        stateSnapshot.saveScissorBox();
        try {
            RhiGlStateManager.instance.setScissorEnabled(true);
            RhiGlStateManager.instance.scissor(xoffset, yoffset, width, height);

            clearFramebuffer(fb, format, clearColor, clearDepth);
        } finally {
            // Restored in the reverse order of saving.
            stateSnapshot.resetScissorBox();
            stateSnapshot.resetScissorTest();
        }
    }

    /**
     * True when at least one clear can run: a color aspect with a clear color, or a depth or
     * stencil aspect with a depth-stencil value.
     */
    private static boolean shouldClear(TextureFormat2 format, @Nullable ClearStates.Color2 clearColor, @Nullable ClearStates.DepthStencil clearDepth) {
        return (format.hasColorAspect() && clearColor != null) || (format.hasDepthStencilAspect() && clearDepth != null);
    }

    private void clearFramebuffer(GlFramebuffer fb, TextureFormat2 format, @Nullable ClearStates.Color2 clearColor, @Nullable ClearStates.DepthStencil clearDepth) {
        boolean clearsColor = format.hasColorAspect() && clearColor != null;
        // Depth and stencil both take their values from clearDepth, so one non-null DepthStencil
        // clears whichever of the two aspects the format has.
        boolean clearsDepth = format.hasDepthAspect() && clearDepth != null;
        boolean clearsStencil = format.hasStencilAspect() && clearDepth != null;
        // Only state that will be changed is saved; the finally block uses the same conditions so
        // each save has a matching reset.
        stateSnapshot.saveFramebuffers();
        if (clearsColor)
            stateSnapshot.saveColorMask();
        if (clearsDepth)
            stateSnapshot.saveDepthMask();
        if (clearsStencil)
            stateSnapshot.saveStencilStateFull();
        // The stack frame holds the arrays passed to glClearBuffer and is popped when the try
        // ends.
        try (var s = MemoryStack.stackPush()) {
            RhiGlStateManager.instance.bindFramebuffer(GL_FRAMEBUFFER, fb.getResourceId());
            if (clearsColor) {
                // glClearBuffer honours the color write mask, so all channels are enabled first or
                // masked channels would keep their old values.
                RhiGlStateManager.instance.setColorMaskState(ColorComponents.ALL);
                glClearBufferfv(GL_COLOR, 0, s.floats(clearColor.red, clearColor.green, clearColor.blue, clearColor.alpha));
            }
            // The depth write mask also gates depth clears, so it is forced on.
            if (clearsDepth)
                RhiGlStateManager.instance.setDepthMask(true);
            if (clearsStencil)
                RhiGlStateManager.instance.setBlendEquation(-1);

            // With both aspects present, one glClearBufferfi call clears depth and stencil
            // together.
            if (clearsDepth && clearsStencil) {
                glClearBufferfi(GL_DEPTH_STENCIL, 0, clearDepth.depth, clearDepth.stencil);
            } else if (clearsDepth) {
                glClearBufferfv(GL_DEPTH, 0, s.floats(clearDepth.depth));
            } else if (clearsStencil) {
                glClearBufferiv(GL_STENCIL, 0, s.ints(clearDepth.stencil));
            }
        } finally {
            // Resets run in reverse of the saves, under the same conditions.
            if (clearsStencil)
                stateSnapshot.resetStencilStateFull();
            if (clearsDepth)
                stateSnapshot.resetDepthMask();
            if (clearsColor)
                stateSnapshot.resetColorMask();
            stateSnapshot.resetFramebuffers();
        }
    }

    public GlTextureClearer(GlStateSnapshot stateManager, FramebufferPool framebufferPool) {
        this.stateSnapshot = stateManager;
        this.framebufferPool = framebufferPool;
    }
}
