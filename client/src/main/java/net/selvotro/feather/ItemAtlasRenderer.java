/*
 * Draws one item stack into its square slot on an atlas page through a private dispatcher that has
 * its own submit storage and render buffers. renderEntry saves the projection, the model-view
 * stack, the lightmap view and, under OpenGL, the viewport, framebuffers, color mask and scissor
 * test. It then swaps in a page-sized orthographic projection and a white lightmap, draws and
 * flushes the item, and restores everything in finally blocks. The dispatcher, storage, buffers
 * and lightmap texture are created lazily on first use and dropped in close(). render is the
 * untyped entry point and forwards to renderEntry.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import net.selvotro.feather.renderer.debug.renderdoc.RenderDocCaptureScope;
import net.minecraft.class_11278;
import net.minecraft.class_10366;
import net.minecraft.class_11540;
import net.minecraft.class_11661;
import net.minecraft.class_11684;
import net.minecraft.class_1799;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4599;
import net.minecraft.class_4608;
import net.minecraft.class_765;
import net.minecraft.class_811;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fStack;

/**
 * Renders item stack atlas entries into their slot on an atlas page.
 */
public class ItemAtlasRenderer<E extends AtlasEntry3<?>> implements
                                                        AutoCloseable, AtlasTypes.EntryRenderer {
    private static final Logger             logger        = LoggerFactory2.createAllLevelLogger(
            "ItemEntryRenderer");
    /**
     * Each renderEntry call runs inside tryCapture's handle, which its try-with-resources closes
     * after all state has been restored.
     */
    private static final RenderDocCaptureScope captureScope =
            RenderDocCaptureScope.create("ItemAtlasEntry");
    // Projection shared by all item captures.
    private static final class_11278 orthoProjection = new class_11278(
            "feather_item_entry_renderer", -1000.0f, 1000.0f, true);

    private final class_310                 minecraft;
    /**
     * Assigned only by getAtlasDispatcher, and renderEntry reads it directly, so the dispatcher
     * must be fetched before anything is submitted into it.
     */
    private class_11661            renderStorage;
    private class_11684 atlasDispatcher;
    private class_4599 renderBuffers;
    // All-white lightmap bound while capturing; see ensureLightmapView().
    @Nullable
    private GpuTexture     captureLightmapTexture;
    @Nullable
    private GpuTextureView captureLightmapView;

    public ItemAtlasRenderer(final class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public ItemAtlasRenderer() {
        this(class_310.method_1551());
    }

    /**
     * Lazily builds the dispatcher used for offscreen captures, backed by its own submit storage and render buffers.
     */
    private class_11684 getAtlasDispatcher() {
        if (this.atlasDispatcher == null) {
            this.renderStorage = new class_11661();
            final class_4599 atlasRenderBuffers = this.getRenderBuffers();
            this.atlasDispatcher = new class_11684(
                    this.renderStorage,
                    this.minecraft.method_1541(),
                    atlasRenderBuffers.method_23000(),
                    this.minecraft.method_72703(),
                    atlasRenderBuffers.method_23003(),
                    atlasRenderBuffers.method_23001(),
                    this.minecraft.field_1772
            );
        }
        return this.atlasDispatcher;
    }

    private class_4599 getRenderBuffers() {
        if (this.renderBuffers == null) {
            this.renderBuffers = new class_4599(1);
        }
        return this.renderBuffers;
    }

    @Override
    public void close() {
        // Clearing these references makes the next capture rebuild the dispatcher, storage and
        // buffers lazily instead of failing.
        this.renderBuffers = null;
        this.atlasDispatcher = null;
        this.renderStorage = null;
        // Only the view is checked because ensureLightmapView assigns the texture and the view
        // together, so both are null or both are set.
        if (this.captureLightmapView != null) {
            this.captureLightmapView.close();
            this.captureLightmapTexture.close();
            this.captureLightmapView = null;
            this.captureLightmapTexture = null;
        }
    }

    public void renderEntry(E abstractAtlasEntry, final AtlasPage slot, final RenderBackend context) {
        final class_1799 itemStack = (class_1799) abstractAtlasEntry.getTarget();
        // A null or empty stack returns before any GPU state is touched, so there is nothing to
        // restore.
        if (itemStack == null || itemStack.method_7960()) {
            logger.debug("Skipping render for empty item: {}", (Object) abstractAtlasEntry.getIdentityKey());
            return;
        }

        final AtlasSlot itemSlot = abstractAtlasEntry.getSlot();
        final int x = itemSlot.getX();
        final int y = itemSlot.getY();
        // The slot is treated as a square: its width is used for both dimensions.
        final int size = itemSlot.getWidth();
        final int targetHeight = slot.getHeight();
        final int targetWidth = slot.getWidth();

        final class_11540 pip = new class_11540();
        this.minecraft.method_65386().method_65598(
                pip,
                itemStack,
                class_811.field_4317,
                this.minecraft.field_1687,
                this.minecraft.field_1724,
                0
        );

        // An empty render state also returns before the page is bound.
        if (pip.method_65606()) {
            logger.debug("Empty render state for item: {}", itemStack.method_7909());
            return;
        }

        // If binding fails, nothing has been saved yet; from here on, the outer finally always
        // unbinds the page.
        if (!slot.bind()) {
            logger.warn("Failed to bind page for item rendering");
            return;
        }

        final GpuBufferSlice savedProjectionBuffer = RenderSystem.getProjectionMatrixBuffer();
        final class_10366 savedProjectionType = RenderSystem.getProjectionType();
        final Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        // Pushing and then resetting to identity keeps the caller's model-view from leaking into
        // the item; popMatrix in the finally block undoes it.
        modelViewStack.pushMatrix();
        modelViewStack.identity();
        // The current lightmap view is swapped for the capture lightmap and restored afterwards.
        final class_765 lightTexture = this.minecraft.field_1773.method_22974();
        // Saved before the swap at 154, so the finally block can restore it even if creating the
        // capture lightmap throws.
        final GpuTextureView savedLightmapView = lightTexture.field_60581;

        final GlStateSnapshot stateManager = RenderStates.INSTANCE;
        try (final RenderDocCaptureScope.CaptureHandle capture = captureScope.tryCapture()) {
            try {
                if (DebugFlags.isOpenGl()) {
                    stateManager.saveViewport();
                    stateManager.saveFramebuffers();
                    stateManager.saveColorMask();
                    stateManager.saveScissorTest();
                }

                lightTexture.field_60581 = this.ensureLightmapView();

                // The projection spans the whole page in pixels, so slot coordinates can be used
                // directly as translation values.
                final GpuBufferSlice itemsProjection = orthoProjection.method_71092(
                        targetWidth,
                        targetHeight
                );
                RenderSystem.setProjectionMatrix(itemsProjection, class_10366.field_54954);

                AtlasRendererUtils.clearPage(
                        slot,
                        x,
                        y,
                        size,
                        size);

                final class_4587 poseStack = new class_4587();
                poseStack.method_22903();
                // Moves the origin to the slot center; for example x=32, y=16, size=16 gives (40,
                // 24).
                poseStack.method_46416(
                        x + (size / 2.0f),
                        y + (size / 2.0f),
                        0
                );
                // Scales the unit-sized item model up to the slot size and negates Y to flip the
                // model's vertical axis; size 16 gives (16, -16, 16).
                poseStack.method_22905(
                        size,
                        -size,
                        size
                );

                // The scissor y is measured from the page bottom, so it is targetHeight - y -
                // size; for example 256 - 16 - 16 = 224. This limits drawing to the slot.
                RenderSystemHelper.getScissorState().method_70814(
                        x,
                        targetHeight - y - size,
                        size,
                        size);
                try {
                    // The lighting setup depends on the render state's flag, but the finally block
                    // always resets it to field_60027.
                    if (!pip.method_65608()) {
                        MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60026);
                    } else {
                        MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60027);
                    }
                    // Must run before method_65604, because this call creates renderStorage.
                    final class_11684 atlasDispatcher = this.getAtlasDispatcher();
                    pip.method_65604(
                            poseStack,
                            this.renderStorage,
                            15728880,    // full block and sky light
                            class_4608.field_21444,    // no overlay
                            0
                    );
                    // Drawing the submitted work and then ending the batch at method_23000 ensures
                    // the geometry reaches the bound page before the scissor and the lighting are
                    // reset.
                    atlasDispatcher.method_73002();
                    this.getRenderBuffers().method_23000().method_22993();
                } finally {
                    RenderSystemHelper.getScissorState().method_70813();
                    poseStack.method_22909();
                    MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60027);
                }
            } catch (final Exception e) {
                logger.error("Failed to render item {} to atlas", itemStack.method_7909(), e);
            } finally {
                modelViewStack.popMatrix();
                lightTexture.field_60581 = savedLightmapView;

                // The projection is restored only when one was saved; otherwise the capture
                // projection stays set.
                if (savedProjectionBuffer != null) {
                    RenderSystem.setProjectionMatrix(savedProjectionBuffer, savedProjectionType);
                }

                slot.unbind();

                // Reset in the reverse order of the saves at 148-151.
                if (DebugFlags.isOpenGl()) {
                    stateManager.resetScissorTest();
                    stateManager.resetColorMask();
                    stateManager.resetFramebuffers();
                    stateManager.resetViewport();
                }
            }
        }
    }

    /**
     * Lazily creates the 16x16 all-white texture and view used as the lightmap while capturing. Both are released in
     * {@link #close()}.
     */
    private GpuTextureView ensureLightmapView() {
        GpuTextureView view = this.captureLightmapView;
        if (view != null) {
            return view;
        }
        final GpuDevice device = RenderSystemHelper.getDevice();
        final int usage = 12;
        final GpuTexture texture = device.createTexture(
                "Wish Item Atlas Lightmap", usage, TextureFormat.RGBA8, 16, 16, 1, 1);
        // If clearing or view creation throws, the texture is closed and the fields stay null, so
        // the next call tries again from scratch.
        try {
            // Fill the whole texture with white.
            device.createCommandEncoder().clearColorTexture(texture, 0xFFFFFFFF);
            view = device.createTextureView(texture);
        } catch (final RuntimeException e) {
            texture.close();
            throw e;
        }
        this.captureLightmapTexture = texture;
        this.captureLightmapView = view;
        return view;
    }

    @Override
    public void render(Object abstractAtlasEntry, final AtlasPage slot, final RenderBackend context) {
        // The cast is unchecked, so anything reaching renderEntry is treated as an entry whose
        // target is an item stack.
        this.renderEntry((E) abstractAtlasEntry, slot, context);
    }

}
