/*
 * Draws a live entity into its square slot on an atlas page, along with any cosmetics queued
 * during that draw. render checks the entry, entity and page, saves the projection and pushes GL
 * state, then clears only the slot. It sets a page-sized projection, poses and scales the entity
 * into the slot, and draws it through a lazily built, static dispatcher. Cosmetic commands
 * gathered while the draw runs are then executed inline against the page. All saved state is
 * restored in finally blocks. The static dispatcher, collector, command list and executor are
 * shared by all instances and are released only by reset().
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10366;
import net.minecraft.class_11278;
import net.minecraft.class_11661;
import net.minecraft.class_11684;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4048;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4618;
import net.minecraft.class_897;
import net.minecraft.class_898;
import net.minecraft.class_9799;

import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;

public class EntityEntryRenderer implements EntryAtlas.ElementRenderer<EntityEntry> {

    private static final Logger LOGGER = DevLog.getLogger("EntityEntryRenderer");

    private static final NamedPreconditions ERROR_LOGGER = Assertions.assertThat("EntityEntryRenderer");
    /**
     * Fraction of the slot the entity fills before the entry's own scale is applied.
     */
    private static final float ENTITY_SCALE_FACTOR = 0.7F;
    private static final float Z_OFFSET = 50.0F;
    /**
     * Degrees-to-radians factor, π/180.
     */
    private static final float DEG_TO_RAD = 0.017453292F;
    /**
     * Lower bound for the entity's width and height, so a tiny bounding box cannot produce a huge
     * scale.
     */
    private static final float MIN_SLOT_SIZE = 0.5F;

    private static final class_11278 ENTITY_ATLAS =
        new class_11278("feather_entity_atlas", -1000.0F, 1000.0F, true);

    private final class_310 client;

    /**
     * Raised around each entity model draw and lowered in a finally block, so isRendering() is
     * true only while such a draw is in progress.
     */
    private static int renderDepth;

    public static boolean isRendering() {
        return renderDepth > 0;
    }

    /**
     * Static, lazily created state shared across all renders; reset() clears it.
     */
    private static SceneCollector commandCollector;
    private static DeferredCommandList commandBuffer;
    private static DefaultCommandExecutor executor;
    private static RenderPassTextureTracker executorSource;
    private static class_11661 allocator;
    private static class_11684 renderDispatcher;
    private static class_4597.class_4598 bufferSource;

    /**
     * Pending commands are discarded before the references are dropped, so nothing queued survives
     * into the objects rebuilt later.
     */
    public static void reset() {
        if (commandBuffer != null) {
            commandBuffer.discardCommands();
        }
        commandCollector = null;
        commandBuffer = null;
        executor = null;
        executorSource = null;
        allocator = null;
        renderDispatcher = null;
        bufferSource = null;
    }

    private static class_11684 getEntityRenderDispatcher() {
        // The allocator, buffer source and dispatcher are created together, only on first use or
        // after reset().
        if (renderDispatcher == null) {
            class_310 minecraft = class_310.method_1551();
            allocator = new class_11661();

            // The buffer passed here is 768 * 1024 = 786432 in size.
            bufferSource = class_4597.method_22991(new class_9799(768 * 1024));

            renderDispatcher = new class_11684(
                allocator,
                minecraft.method_1541(),
                bufferSource,
                minecraft.method_72703(),
                new class_4618(),
                class_4597.method_22991(new class_9799(0)),
                minecraft.field_1772
            );
        }
        return renderDispatcher;
    }

    private static DefaultCommandExecutor getCosmeticExecutor() {
        FrameExecutor frameExecutor = GuiceServices.getInstance(FrameExecutor.class);
        // Returns null when no FrameExecutor service or graph executor is available; the caller
        // then drops its commands.
        RenderGraphExecutor renderGraphExecutor = frameExecutor != null ? frameExecutor.getGraphExecutor() : null;
        if (renderGraphExecutor == null) {
            return null;
        }

        RenderPassTextureTracker textureTracker = renderGraphExecutor.getTextureTracker();

        // The executor is rebuilt whenever the tracker instance changes (reference comparison), so
        // it never keeps using an old tracker.
        if (executor == null || executorSource != textureTracker) {
            executor = new DefaultCommandExecutor(textureTracker);
            executorSource = textureTracker;
        }
        return executor;
    }

    /**
     * Captures the projection, lights and fog current at call time with an identity matrix.
     * Because of this, it has to run while the page projection is still set.
     */
    private static ResolvedUniformData createRenderState() {
        return new ResolvedUniformData(
            new Matrix4f(),
            RenderSystem.getProjectionMatrixBuffer(),
            RenderSystem.getShaderLights(),
            RenderSystem.getShaderFog());
    }

    private static void dispatchCosmeticsInline() {
        if (commandCollector == null) {
            return;
        }

        if (commandBuffer == null) {
            commandBuffer = new DeferredCommandList();
        }

        // Moves the collected commands into the buffer and empties the collector, so the same
        // commands are not collected twice.
        commandCollector.collect(commandBuffer);
        commandCollector.clearCollected();

        int commandCount = commandBuffer.getCommandCount();
        if (commandCount <= 0) {
            return;
        }

        try {
            DefaultCommandExecutor executor = getCosmeticExecutor();
            if (executor != null) {
                ResolvedUniformData uniformData = createRenderState();
                executor.executeCommands(commandBuffer, uniformData);
            } else {
                LOGGER.warn(
                    "dispatchCosmeticsInline: executor is null, {} commands dropped", commandCount);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to execute inline cosmetic commands", e);
        } finally {
            // Runs whether the commands were executed, dropped for lack of an executor, or threw,
            // so the buffer is empty for the next render.
            commandBuffer.discardCommands();
        }
    }

    public EntityEntryRenderer(class_310 client) {
        this.client = client;
    }

    public EntityEntryRenderer() {
        this(class_310.method_1551());
    }

    @Override
    public void render(EntityEntry entry, AtlasPage page, DrawCommandEncoder encoder) {
        // Each failed check returns before any GL state is pushed or the page is bound, so the
        // outer finally is never reached.
        if (entry == null || page == null) {
            ERROR_LOGGER.log("Entry and page must not be null");
            return;
        }

        class_1297 entity = entry.getEntity();
        if (entity == null || !entity.method_5805()) {
            LOGGER.debug("Entity no longer valid for entry {}", entry.getId());
            return;
        }

        if (!page.validate(NestedStateManager.instance)) {
            LOGGER.warn("Failed to validate page for entity {}", entry.getId());
            return;
        }

        if (!page.bind()) {
            LOGGER.warn("Failed to bind page for entity rendering {}", entry.getId());
            return;
        }

        // Saved here and restored in the outer finally, after the page projection has replaced
        // them.
        GpuBufferSlice projectionMatrixBuffer = RenderSystem.getProjectionMatrixBuffer();
        class_10366 projectionType = RenderSystem.getProjectionType();

        RenderStateListener stateListener = NestedStateManager.instance;

        try {
            // These four pushes are popped in reverse order in the outer finally.
            stateListener.pushFramebuffer();
            stateListener.pushViewport();
            stateListener.pushDepthState();
            stateListener.pushBlendState();

            ManagedTexture colorTexture = page.getColorTexture();
            ManagedTexture depthTexture = page.getDepthTexture();

            if (colorTexture == null || depthTexture == null) {
                LOGGER.warn("Managed textures not available for entity {}", entry.getId());
                // Returning inside the try still runs the outer finally, which restores the
                // projection, unbinds the page and pops the state.
                return;
            }

            int width = page.getWidth();
            int height = page.getHeight();

            RenderSystem.setProjectionMatrix(
                ENTITY_ATLAS.method_71092(width, height),
                class_10366.field_54954
            );

            Slot slot = entry.getSlot();
            int slotX = slot.getX();
            int slotY = slot.getY();
            int slotSize = slot.getSize();

            // Clears colour to 0 and depth to 1.0 in the slot only. Y is flipped as height - slotY
            // - slotSize: for a 512-high page, slot Y 0 and size 128, the cleared region starts at
            // 384.
            RenderSystem.getDevice()
                .createCommandEncoder()
                .clearColorAndDepthTextures(
                    colorTexture.getGpuTexture(),
                    0,
                    depthTexture.getGpuTexture(),
                    1.0,
                    slotX,
                    height - slotY - slotSize,
                    slotSize,
                    slotSize
                );

            class_4048 dimensions = entity.method_5864().method_18386();
            float entityWidth = Math.max(dimensions.comp_2186(), MIN_SLOT_SIZE);
            float entityHeight = Math.max(dimensions.comp_2185(), MIN_SLOT_SIZE);
            // With slot 64 and entity 0.6 × 1.8: min(106.7, 35.6) × 0.7 × entry scale 1 ≈ 24.9.
            // The result never goes below 1.0.
            float scale = Math.max(
                Math.min(slotSize / entityWidth, slotSize / entityHeight)
                    * ENTITY_SCALE_FACTOR
                    * entry.getScale(),
                1.0F
            );

            class_4587 poseStack = new class_4587();
            poseStack.method_22903();

            // Moves the origin to the slot centre at depth Z_OFFSET.
            poseStack.method_46416(slotX + slotSize / 2.0F, slotY + slotSize / 2.0F, Z_OFFSET);
            // The Z scale is negative, mirroring depth while X and Y keep the same scale.
            poseStack.method_22905(scale, scale, -scale);

            // A half turn about Z, followed by the entry's pitch converted to radians (30° becomes
            // about 0.524).
            Quaternionf orientation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf pitch = new Quaternionf().rotateX(entry.getPitch() * DEG_TO_RAD);
            orientation.mul(pitch);
            poseStack.method_22907(orientation);

            // Limits draws to the slot, using the same flipped Y as the clear.
            RenderSystem.enableScissorForRenderTypeDraws(
                slotX,
                height - slotY - slotSize,
                slotSize,
                slotSize
            );

            try {
                client.field_1773.method_71114()
                    .method_71034(class_308.class_11274.field_60028);

                if (commandCollector == null) {
                    // Created once and reused; its collected commands are cleared after every
                    // dispatch.
                    commandCollector = new SceneCollector();
                }

                // The previous sink is restored in finally, so an outer caller's cosmetic context
                // survives this nested draw even if the draw throws.
                SceneSink previousSink = CosmeticRenderLayer.getCurrentContext();
                try {
                    renderDepth++;
                    CosmeticRenderLayer.setCurrentContext(commandCollector);

                    renderEntityModel(entity, entry, poseStack, pitch, entityWidth);
                } finally {
                    CosmeticRenderLayer.setCurrentContext(previousSink);
                    renderDepth--;
                }

                // bufferSource exists only once getEntityRenderDispatcher has run. It is flushed
                // before cosmetics are dispatched.
                if (bufferSource != null) {
                    bufferSource.method_22993();
                }

                GlFramebuffer framebuffer = page.getFramebuffer();
                // Rebinds the page framebuffer with a full-page viewport, so the inline cosmetic
                // commands that follow draw into this page.
                if (framebuffer != null) {
                    GlStateUtil.bindFramebuffer(36009, framebuffer.getResourceId());
                    GL11.glViewport(0, 0, width, height);
                }

                dispatchCosmeticsInline();

                if (FeatherFlags.isDebugMode()) {
                    LOGGER.debug("Entity rendered to atlas: {} (slot {}x{} at {},{}, scale={})",
                        entry.getId(), slotSize, slotSize, slotX, slotY, scale);
                }

            } finally {
                RenderSystem.disableScissorForRenderTypeDraws();
                poseStack.method_22909();
                // Switches back to field_60027 after the draw set field_60028, even if the draw
                // failed.
                client.field_1773.method_71114()
                    .method_71034(class_308.class_11274.field_60027);
            }

        } catch (Exception e) {
            LOGGER.error("Failed to render entity {} to atlas", entry.getId(), e);
        } finally {
            // The projection is restored only when one was saved.
            if (projectionMatrixBuffer != null) {
                RenderSystem.setProjectionMatrix(projectionMatrixBuffer, projectionType);
            }

            page.unbind();

            stateListener.popBlendState();
            stateListener.popDepthState();
            stateListener.popViewport();
            stateListener.popFramebuffer();
            // Scissor testing is turned off at the GL level as well, after the render-type scissor
            // has been disabled.
            GlStateManager._disableScissorTest();
        }
    }

    /**
     * Extracts the entity's render state, overrides a few fields, then submits it through the
     * client dispatcher with the shared allocator. Afterwards it calls method_73002 on the shared
     * dispatcher. It returns without drawing when no renderer is registered for the entity.
     */
    private void renderEntityModel(
        class_1297 entity,
        EntityEntry entry,
        class_4587 poseStack,
        Quaternionf rotation,
        float width
    ) {
        class_898 dispatcher = this.client.method_1561();
        @SuppressWarnings("unchecked")
        class_897<class_1297> entityRenderer = (class_897<class_1297>)dispatcher.method_3953(entity);

        if (entityRenderer == null) {
            return;
        }

        // Extracted with a partial tick of 1.0F, after which three fields of the state are
        // overwritten.
        class_10017 renderState = entityRenderer.method_62425(entity, 1.0F);
        renderState.field_61820 = 15728880;
        renderState.field_61823.clear();
        renderState.field_61821 = 0;

        // For this state subtype, field_53446 becomes 180 plus the entry's yaw (a yaw of 30 gives
        // 210), and two other fields are set to 0.
        if (renderState instanceof class_10042 playerRenderState) {
            playerRenderState.field_53446 = 180.0F + entry.getYaw();
            playerRenderState.field_53447 = 0.0F;
            playerRenderState.field_53448 = 0.0F;
        }

        class_11684 sharedRenderDispatcher = getEntityRenderDispatcher();

        class_12075 transform = new class_12075();
        // The conjugate of the entry's pitch rotation, followed by a half turn about Y.
        transform.field_63081 = new Quaternionf()
            .rotateX(entry.getPitch() * DEG_TO_RAD)
            .conjugate()
            .rotateY((float) Math.PI);

        // Offsets the draw by minus half the floored entity width on the second axis; a width of
        // 0.6 gives -0.3.
        dispatcher.method_72976(
            renderState,
            transform,
            0.0,
            -width / 2.0,
            0.0,
            poseStack,
            allocator
        );

        // Called on the shared dispatcher after each submission.
        sharedRenderDispatcher.method_73002();
    }
}
