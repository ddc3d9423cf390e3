/*
 * Blurs the scene only behind enabled HUD widgets. renderBlurredWidgets draws each widget's
 * background into a shared buffer and builds an offscreen copy of the default target with a
 * stencil mask of those backgrounds. BlurManager then blits the blurred scene into that copy
 * through a stencil-tested pipeline, and the copy's color is written back to the default target.
 * The offscreen framebuffer is created lazily and resized to follow the default target.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles rendering the widget blur effect
 */
@Singleton
public class WidgetBlurRenderer {
    private static final ValueHolder<GraphicsModule> CONFIG_PROVIDER = ModuleRegistry2.lazy(GraphicsModule.class);

    private final BlurManager blurManager;

    private final Pipeline blitPipeline;

    /**
     * stencilWrite compares with ALWAYS while the mask is written. stencilTest compares with EQUAL
     * and is set on blitPipeline, so the blur lands only where the stencil test passes.
     */
    private final StencilState stencilWrite = new StencilState(0xFF, DepthFunction.ALWAYS, 1, 0x00, StencilOp.REPLACE, StencilOp.REPLACE, StencilOp.REPLACE);
    private final StencilState stencilTest = new StencilState(0x00, DepthFunction.EQUAL, 1, 0xFF, StencilOp.REPLACE, StencilOp.REPLACE, StencilOp.REPLACE);
    private GlRenderTarget framebuffer = null;
    /**
     * Shared buffer that collects widget backgrounds; applyStencilMask switches its pipeline to
     * mask writing.
     */
    private final CubeRenderer buffer = new RenderBuffers();

    @Inject
    public WidgetBlurRenderer(BlurManager blurManager) {
        this.blurManager = blurManager;

        this.blitPipeline = new Pipeline("blit", new RenderPipeline3.Builder()
                .setShader(CoreShaders2.getBlit())
                .resetDepthState()
                .disableBlending()
                .setStencilState(this.stencilTest));
    }

    /**
     * Renders blurred backgrounds for enabled HUD widgets.
     */
    public void renderBlurredWidgets(List<AbstractHudElement> widgets) {
        // tryInitialize may create the blur pipeline within this same call, which is why the
        // readiness check comes after it.
        if (!CONFIG_PROVIDER.getValue().getConfig().blurWidgets) return;

        this.blurManager.tryInitialize();

        if (!this.blurManager.isReady()) return;
        // Nothing is blurred while the debug overlay is visible.
        if (GameOptionsWrapper.getInstance().isDebugOverlayVisible()) return;

        this.renderWidgets(widgets);
        this.blurAndComposite();
        // Resets the render state left behind by the stencil and blit passes.
        GlCommands.resetRenderState();
    }

    /**
     * Submits widget background renders for stencil masking.
     */
    private void renderWidgets(List<AbstractHudElement> widgets) {
        // Walks the list from last to first; disabled or non-renderable widgets get no background
        // and so no blur.
        for (int i = widgets.size() - 1; i > -1; i--) {
            AbstractHudElement element = widgets.get(i);

            if (!element.isEnabled() || !element.isRenderable())
                continue;

            float scale = (float) element.getLayout().getScale();

            RenderMatrices.pushStack();
            // Each background is drawn at the widget's screen position and layout scale, inside
            // its own push and pop.
            RenderMatrices.translateDouble(element.getScreenX(), element.getScreenY(), 0);
            RenderMatrices.scale(scale, scale, 1);

            element.drawBackground(this.buffer);

            RenderMatrices.popStack();
        }
    }

    /**
     * Uses the supplied stencil mask to apply the blur.
     */
    private void blurAndComposite() {
        // The order matters: the mask must exist before the stencil-tested blur blit, and the copy
        // back to the default target comes last.
        this.buildBlurMask();

        this.blurManager.applyBlur(this.framebuffer, this.blitPipeline);

        EffectPipeline.blitFramebuffer(
                this.framebuffer,
                RenderPassState.getDefaultTarget(),
                GL_COLOR_BUFFER_BIT,
                false
        );
    }


    private void buildBlurMask() {
        this.ensureFramebuffer();

        // Clears color to transparent and stencil to 0 so that no mask from an earlier frame
        // remains.
        ClearState clearState = new ClearState().setColor(0, 0, 0, 0).setStencil(0);

        RenderPassState.startPass(this.framebuffer, clearState);

        RenderPassState.clearPass();

        // Copies the current scene into the framebuffer so that areas outside the mask keep the
        // unblurred image when it is copied back.
        EffectPipeline.blitFramebuffer(
                RenderPassState.getDefaultTarget(),
                this.framebuffer,
                GL_COLOR_BUFFER_BIT,
                false
        );

        // Reopens the pass without a clear state, keeping the copied color and the cleared
        // stencil.
        RenderPassState.startPass(this.framebuffer, null);

        // Write to the stencil buffer
        this.applyStencilMask();

        RenderPassState.clearPass();
    }

    private void applyStencilMask() {
        // Color writes are off, so the widget backgrounds change only the stencil.
        this.buffer.configurePipeline(builder -> {
            builder.setStencilState(this.stencilWrite);
            builder.setColorWriteMask(false, false, false, false);
            builder.resetDepthState();
        });
    }

    private void ensureFramebuffer() {
        int width = RenderPassState.getDefaultTarget().getWidth();
        int height = RenderPassState.getDefaultTarget().getHeight();

        // Created on first use and resized only when the default target's width or height changes.
        if (this.framebuffer == null) {
            this.framebuffer = new GlRenderTarget("WidgetBlur", width, height, true);
        } else if (this.framebuffer.getWidth() != width || this.framebuffer.getHeight() != height) {
            this.framebuffer.resize(width, height);
        }
    }
}
