/*
 * Renders one item stack into an offscreen square render target and returns the captured pixels as
 * a ByteBuffer. One target is kept in a static field, created on first use and resized whenever a
 * different size is asked for, so calls must stay on the render thread, which renderItemImage
 * checks. The public method starts the pass and an orthographic projection; renderItemInto saves
 * GL state, renders through BaseMatrixTransform, restores the state and captures the framebuffer.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_310;

public class ItemImageRenderer {

    private static Optional<GlRenderTarget> cachedRenderer = Optional.empty();
    private static final int SIZE_SCALE = 16;

    private static void createRenderer(int size) {
        cachedRenderer.ifPresent(GlRenderTarget::close);
        cachedRenderer = Optional.of(new GlRenderTarget("itemstack-image-util", size, size, true));
    }

    public static ByteBuffer renderItemImage(class_1799 itemStack, double sizeIncrease) {
        if (!RenderMatrices.isOnRenderThread()) {
            throw new RuntimeException("Feather: Needs to be called in the render thread!");
        }

        // The side length in pixels is 16 times the factor, truncated: 2.5 gives 40.
        int size = (int) (SIZE_SCALE * sizeIncrease);
        if (!cachedRenderer.isPresent()) {
            createRenderer(size);
        }

        GlRenderTarget framebuffer = cachedRenderer.get();

        if (size != framebuffer.getWidth() || size != framebuffer.getHeight()) {
            framebuffer.resize(size, size);
        }

        RenderPassState.startPass(framebuffer, new ClearState().enableIntColor().setUniformColor(0.0F));

        // The lambda cannot assign a local, so the captured buffer is carried out through the
        // holder.
        Holder<ByteBuffer> holder = new Holder<>(null);
        try {
            MatrixUtils.INSTANCE.runWithOrtho(0.0F, framebuffer.getWidth(), framebuffer.getHeight(), 0.0F,
                    1000.0F, 21000.0F, null, () -> {
                        holder.setValue(renderItemInto(framebuffer, itemStack, size, sizeIncrease));
                    });
        } finally {
            // Runs even if rendering throws, so the pass started above is always ended.
            RenderPassState.clearPass();
        }

        return holder.get();
    }

    private static ByteBuffer renderItemInto(GlRenderTarget framebuffer, class_1799 itemStack, int size, double sizeIncrease) {
        // These three saves pair with the resets below, so the caller's depth, blend and texture
        // state survives the draw.
        GlStateBackup.depthBackup.save();
        GlStateBackup.blendBackup.save();
        GlStateBackup.textureBackup.save();

        RenderMatrices.pushStack();
        RenderMatrices.scaleDouble(sizeIncrease, sizeIncrease, 1.0D);

        GlCommands.prepareItemRender();

        BaseMatrixTransform.INSTANCE.renderItem(itemStack, 0, 0);
        class_310.method_1551().method_22940().method_23000().method_22993();

        RenderMatrices.popStack();

        GlStateBackup.depthBackup.reset();
        GlStateBackup.blendBackup.reset();
        GlStateBackup.textureBackup.reset();

        return ScreenshotCapture.captureFramebuffer(framebuffer);
    }
}
