/*
 * Encodes GPU commands for the OpenGL RHI by issuing GL calls at once, so submit and flush have
 * nothing to do. createRenderPass saves the GL state, binds and sizes the target framebuffer, runs
 * any requested clears, and returns a GlRenderPass given restoreState, which clears activePass and
 * resets that state in exactly the reverse order it was saved. At most one pass is tracked at a
 * time: isClosed, getCurrentPass and getLastPass all test activePass, and writeBuffer refuses to
 * run while a pass is open. Debug groups are forwarded to the DSA factory's debug group stack.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.nio.FloatBuffer;
import java.util.Objects;
import java.util.function.Supplier;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.feather.rhi.environment.RhiOpenGlDriver;
import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.system.MemoryStack;

@ProfileClass
@ApiStatus.Internal
@NotNullByDefault
public class GlRhiCommandContext implements CommandEncoder2 {

    private static final RhiAssert assertion = RhiAssert.forName("FGlRhiCommandContext");

    /**
     * device supplies the state snapshot, resource cache, sample resolution and DSA factory;
     * driver is used only by getDevice.
     */
    private final GlRhiDevice device;
    private final RhiOpenGlDriver driver;
    /**
     * Set by createRenderPass and reset to null by restoreState; the checks below also treat a
     * pass left here that has already closed as no pass.
     */
    private @Nullable GlRenderPass activePass;

    public GlRhiCommandContext(final GlRhiDevice device, final RhiOpenGlDriver driver) {
        this.device = device;
        this.driver = driver;
    }

    /**
     * Does nothing, because the GL calls in this class run immediately instead of being recorded.
     */
    @Override
    public void submit() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void pushDebugGroup(final String label) {
        this.device.getDsaFactory().getDebugGroupStack().pushDebugGroup(label);
    }

    @Override
    public void pushDebugGroup(final Supplier<String> supplier) {
        this.device.getDsaFactory().getDebugGroupStack().pushDebugGroup(supplier);
    }

    @Override
    public void popDebugGroup() {
        this.device.getDsaFactory().getDebugGroupStack().popDebugGroup();
    }

    /**
     * Returns whatever transfer future the driver creates; this class keeps no reference to it.
     */
    @Override
    public TransferFuture getDevice() {
        return driver.createTransferFuture();
    }

    @Override
    public GpuCommandEncoder2 createRenderPass(final @UnknownNullability Framebuffer2 framebuffer,
                                                final @Nullable ClearStates.Color2 @Nullable [] colorClears,
                                                final @Nullable ClearStates.DepthStencil depthClear) {
        if (framebuffer == null) {
            assertion.throwIllegalArgument("framebuffer cannot be null");
        }
        // A new pass can only start once any prior active pass has been closed.
        if (this.isClosed()) {
            assertion.fail("Close the current render pass before starting a new one");
            // isClosed is true while a pass is still open; if fail returns instead of throwing,
            // that open pass is closed here before this pass saves state.
            activePass.close();
        }

        // A null array means no colour clears; otherwise it needs exactly one entry per colour
        // attachment, and a null entry skips that attachment. With 2 attachments, a length-1 array
        // throws, while {null, red} clears only attachment 1.
        if (colorClears != null && colorClears.length != framebuffer.getColorBufferCount()) {
            throw new IllegalArgumentException(
                    String.format("colorClears length %d does not match attachment count %d",
                            colorClears.length, framebuffer.getColorBufferCount()));
        }

        // Save GL state at pass boundary
        this.saveState();

        // Bind framebuffer and set viewport
        int glFramebuffer = device.resolveSamples(framebuffer);
        // A result of 0 falls back to the id of the resource cache's GlFramebuffer; a missing
        // cache entry throws NullPointerException with the given message.
        if (glFramebuffer == 0) {
            final GlFramebuffer glFb = Objects.requireNonNull(
                    device.getResourceCache().getFramebuffer(framebuffer),
                    "framebuffer is required for render pass");
            glFramebuffer = glFb.getResourceId();
        }
        RhiGlStateManager.instance.bindFramebuffer(GL30C.GL_FRAMEBUFFER, glFramebuffer);
        // The viewport always spans the whole framebuffer, from 0,0 to its width and height.
        RhiGlStateManager.instance.setViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());

        // Perform clears if specified via encoder args.
        TextureView2 depthView = framebuffer.getDepthImageView();
        boolean clearsColor = hasColorClear(colorClears);
        // Depth and stencil clears each need a depthClear and a depth view, and each applies only
        // if the view's format has that aspect, so a depth-stencil format clears both while a
        // depth-only format skips stencil.
        boolean clearsDepth =
                depthClear != null && depthView != null && depthView.getFormatInfo().hasDepthAspect();
        boolean clearsStencil =
                depthClear != null
                        && depthView != null
                        && depthView.getFormatInfo().hasStencilAspect();
        if (clearsColor || clearsDepth || clearsStencil) {
            // glClearBuffer honours the scissor test, colour write mask and depth mask, so scissor
            // is turned off and the masks opened before clearing; saveState ran first, so
            // restoreState resets them afterwards.
            RhiGlStateManager.instance.disableScissor();
            // Buffers taken from this MemoryStack frame are released when the try block exits,
            // after the GL calls that read them.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                if (clearsColor) {
                    RhiGlStateManager.instance.setColorMaskState(ColorComponents.ALL);
                    FloatBuffer clearColor = stack.mallocFloat(4);
                    // Entry i clears draw buffer i; one four-float buffer is reused for every
                    // entry through absolute puts.
                    for (int i = 0; i < colorClears.length; i++) {
                        ClearStates.Color2 colorClear = colorClears[i];
                        if (colorClear != null) {
                            clearColor.put(0, colorClear.red);
                            clearColor.put(1, colorClear.green);
                            clearColor.put(2, colorClear.blue);
                            clearColor.put(3, colorClear.alpha);
                            GL30C.glClearBufferfv(GL30C.GL_COLOR, i, clearColor);
                        }
                    }
                }
                if (clearsDepth) {
                    RhiGlStateManager.instance.setDepthMask(true);
                    GL30C.glClearBufferfv(
                            GL30C.GL_DEPTH, 0, stack.floats(depthClear.depth));
                }
                if (clearsStencil) {
                    RhiGlStateManager.instance.setBlendEquation(-1);
                    GL30C.glClearBufferiv(
                            GL30C.GL_STENCIL, 0, stack.ints(depthClear.stencil));
                }
            }
        }

        // restoreState is handed to the pass; the context keeps the pass in activePass until
        // restoreState nulls it.
        this.activePass = new GlRenderPass(this.device, framebuffer, this::restoreState);
        return activePass;
    }

    /**
     * True if at least one entry is non-null; a non-null array of all nulls counts as no colour
     * clear, so the colour mask is left alone.
     */
    private static boolean hasColorClear(final @Nullable ClearStates.Color2 @Nullable [] colorClears) {
        if (colorClears == null) {
            return false;
        }
        for (ClearStates.Color2 colorClear : colorClears) {
            if (colorClear != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the twelve pieces of state that restoreState later resets, in the opposite order.
     */
    private void saveState() {
        GlStateSnapshot stateManager = this.device.getStateManager();
        stateManager.saveFramebuffers();
        stateManager.saveViewport();
        stateManager.saveScissorTest();
        stateManager.saveScissorBox();
        stateManager.saveDepthTestState();
        stateManager.saveDepthMask();
        stateManager.saveStencilStateFull();
        stateManager.saveCullFaceState();
        stateManager.savePolygonOffset();
        stateManager.savePolygonMode();
        stateManager.saveBlendState();
        stateManager.saveColorMask();
    }

    /**
     * Clears activePass first, so isClosed and getCurrentPass report no pass even before the
     * resets finish.
     */
    private void restoreState() {
        activePass = null;
        GlStateSnapshot stateManager = this.device.getStateManager();
        stateManager.resetColorMask();
        stateManager.resetBlendState();
        stateManager.resetPolygonMode();
        stateManager.resetPolygonOffset();
        stateManager.resetCullFaceState();
        stateManager.resetStencilStateFull();
        stateManager.resetDepthMask();
        stateManager.resetDepthTestState();
        stateManager.resetScissorBox();
        stateManager.resetScissorTest();
        stateManager.resetViewport();
        stateManager.resetFramebuffers();
    }

    @Override
    public boolean isClosed() {
        // True only while a pass created here exists and has not closed.
        return this.activePass != null && !this.activePass.isClosed();
    }

    @Override
    public @Nullable GpuCommandEncoder2 getCurrentPass() {
        return (this.activePass != null && !this.activePass.isClosed()) ? this.activePass : null;
    }

    @Override
    public GpuCommandEncoder2 getLastPass() {
        // With no open pass this goes through throwIllegalState; otherwise it returns the same
        // pass getCurrentPass would.
        if (this.activePass == null || this.activePass.isClosed()) {
            assertion.throwIllegalState("No active pass");
        }
        return this.activePass;
    }

    @Override
    public void writeBuffer(final @UnknownNullability RhiTextureClearDesc desc,
                             final @Nullable TextureView2 @UnknownNullability ... textures) {
        // Checks run in this order: open pass, null desc, null textures, then desc validation; a
        // validation failure is reported through fail and returns without clearing anything, and
        // an empty texture array returns only after validation passes.
        if (isClosed()) {
            assertion.throwIllegalState("cannot clear textures during a render pass");
        }

        if (desc == null) {
            assertion.throwIllegalArgument("desc cannot be null");
        }

        if (textures == null) {
            assertion.throwIllegalArgument("textures cannot be null");
        }

        try {
            desc.validate();
        } catch (final ConfigException e) {
            assertion.fail("Failed to clear textures. {}", e.getMessage());
            return;
        }

        if (textures.length == 0) {
            return;
        }

        // Each non-null texture is cast to TextureView4, so a view of another type throws
        // ClassCastException; null entries are skipped in both loops.
        final ElementRenderer dsa = this.device.getDsaFactory().getElementRenderer();

        // Without a viewport, each texture is cleared in full with the colour and depth from desc.
        if (!desc.hasViewport()) {
            for (final TextureView2 texture : textures) {
                if (texture != null) {
                    dsa.render((TextureView4) texture,
                            texture.getFormatInfo(),
                            desc.getClearColor(),
                            desc.getClearDepth());
                }
            }
            return;
        }

        // The clear region's Y is measured from the top; GL's origin is bottom-left.
        for (final TextureView2 texture : textures) {
            if (texture != null) {
                // Example: texture height 100, desc y 10 and height 20 give flippedY 100 - 10 - 20
                // = 70, so GL rows 70 to 89 are cleared.
                final int flippedY = texture.getHeight() - desc.getY() - desc.getHeight();
                dsa.render((TextureView4) texture,
                        desc.getX(), flippedY, desc.getWidth(), desc.getHeight(),
                        texture.getFormatInfo(),
                        desc.getClearColor(),
                        desc.getClearDepth());
            }
        }
    }
}
