/*
 * Draws a live entity into one square slot of a framebuffer-backed atlas page, then draws the
 * cosmetic geometry gathered during that draw on top of it. The entry point is render, which
 * passes to renderEntry. That method binds the page, sets a page-sized projection, clears and
 * scissors the slot, builds a pose scaled to fit the entity, and calls drawEntity while cosmetic
 * output is routed into a shared SceneBatcher. After flushing the fixed buffers, renderInlinePage
 * and dispatchInlineCommands replay the batched geometry through a DrawCommandExecutor taken from
 * the active RenderGraph. The collector, command queue, executor and buffer sources are static,
 * shared by every instance, created lazily and dropped by releaseResources.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Map;

import net.minecraft.class_11278;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10366;
import net.minecraft.class_11661;
import net.minecraft.class_11684;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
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
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Holds no per-entry state: backoff timestamps live on each EntityEntry, and all rendering objects
 * other than the client handle are static.
 */
public class EntityAtlasRenderer implements AtlasTypes.EntryRenderer {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("EntityEntryRenderer");
    /**
     * Throttled to one report per 60 seconds, so a failure repeating every frame across many
     * entries does not flood the log.
     */
    private static final RateLimitedLogger failureReporter = LoggerFactory2.createThrottledLogger("Wish::EntityEntryRenderer", 60_000L);
    /**
     * One second, added to System.nanoTime() when an entry's render throws.
     */
    private static final long RETRY_DELAY_NANOS = 1_000_000_000L;
    private static final FeatherAssert INVARIANT_CHECKER = Assertions.forName("EntityEntryRenderer");
    /**
     * Fraction of the slot the entity's larger fitted side fills before the entry's own render
     * scale is applied.
     */
    private static final float FIT_FILL_RATIO = 0.7f;
    private static final float CAMERA_Z = 50.0f;
    private static final float DEG_TO_RAD = (float) (Math.PI / 180);
    /**
     * Floor on the type's height and width so tiny or zero-sized hitboxes cannot drive the
     * slot/dimension ratio to a huge or infinite value.
     */
    private static final float MIN_ENTITY_DIMENSION = 0.5f;
    /**
     * Projection sized per page in renderEntry, with a depth range of -1000 to 1000 around the
     * pose's CAMERA_Z of 50.
     */
    private static final class_11278 ATLAS_PROJECTION =
            new class_11278("feather_entity_atlas", -1000.0f, 1000.0f, true);

    /**
     * Number of entity atlas renders currently in progress; see {@link #isRendering()}.
     */
    private static int renderDepth = 0;

    public static boolean isRendering() {
        return renderDepth > 0;
    }

    /**
     * Releases the static rendering resources.
     */
    public static void releaseResources() {
        // Only the queue is closed. Every other object is just dropped, and the lazy getters and
        // renderEntry recreate it on next use.
        if (commandQueue != null) {
            commandQueue.close();
        }
        entityCollector = null;
        commandQueue = null;
        executor = null;
        cachedResourceContext = null;
        renderBuffer = null;
        atlasRenderer = null;
        fixedBufferSource = null;
    }

    /**
     * Used only by drawEntity to reach the entity dispatcher. All other rendering state is static.
     */
    private final class_310 minecraft;
    private static SceneBatcher entityCollector;

    private static DeferredRenderCommands commandQueue;
    private static DrawCommandExecutor executor;
    private static RenderGraphTextureTracker cachedResourceContext;
    private static class_11661 renderBuffer;
    private static class_11684 atlasRenderer;
    private static class_4597.class_4598 fixedBufferSource;

    /**
     * Creating the atlas renderer also creates renderBuffer, which drawEntity passes to the
     * dispatcher, so this must run before renderBuffer is read.
     */
    private static class_11684 getAtlasRenderer() {
        if (atlasRenderer == null) {
            class_310 mc = class_310.method_1551();
            renderBuffer = new class_11661();
            atlasRenderer = new class_11684(
                    renderBuffer,
                    mc.method_1541(),
                    getFixedBufferSource(),
                    mc.method_72703(),
                    new class_4618(),
                    class_4597.method_22991(new class_9799(0)),
                    mc.field_1772
            );
        }
        return atlasRenderer;
    }

    /**
     * Built once from the client's map of fixed buffers, with fresh buffers of our own so atlas
     * draws do not write into the client's buffers.
     */
    private static class_4597.class_4598 getFixedBufferSource() {
        if (fixedBufferSource == null) {
            fixedBufferSource = FixedBufferSources.createBufferSource(
                    class_310.method_1551().method_22940().method_23000().field_20953
            );
        }
        return fixedBufferSource;
    }

    /**
     * Resolves the draw command executor from the current FrameExecutor's RenderGraph.
     * The executor is cached and recreated when the graph's resource context changes.
     * Returns null if the RenderGraph is not yet active.
     */
    @Nullable
    private static DrawCommandExecutor getExecutor() {
        FrameExecutor frameExecutor = GuiceServices.getInstance(FrameExecutor.class);
        RenderGraph graph = frameExecutor != null ? frameExecutor.getRenderGraph() : null;
        // No frame executor or no graph yet yields null, and callers then skip or drop their
        // commands.
        if (graph == null) return null;
        RenderGraphTextureTracker resourceContext = graph.getResourceContext();
        // Identity comparison: a new resource context object from the graph forces a new executor
        // even if the old one is still usable.
        if (executor == null || cachedResourceContext != resourceContext) {
            executor = new DrawCommandExecutor(resourceContext);
            cachedResourceContext = resourceContext;
        }
        return executor;
    }

    private static ResolvedUniformData createUniformData() {
        // Uses an identity model-view matrix with the projection, lights and fog currently set in
        // RenderSystem, so it must be called while the atlas projection from renderEntry is still
        // active.
        return new ResolvedUniformData(new Matrix4f(), RenderSystem.getProjectionMatrixBuffer(), RenderSystem.getShaderLights(), RenderSystem.getShaderFog());
    }

    /**
     * Renders cosmetic geometry inline into the given page's framebuffer.
     * Called after the entity pass for the atlas page, so that cosmetics draw on top.
     */
    private static void renderInlinePage(AtlasPage page) {
        Framebuffer2 framebuffer = page.getFramebuffer();
        if (framebuffer == null) return;

        // The try-with-resources closes the pass even when no executor is available and the method
        // returns early.
        try (GpuCommandEncoder2 pass = DebugFlags.getInstance().getCommandEncoder().createRenderPass(framebuffer)) {
            DrawCommandExecutor executor = getExecutor();
            if (executor == null) return;

            executor.setActiveRenderPass(pass);
            try {
                dispatchInlineCommands();
            } finally {
                // Clears the pass in finally so the executor never keeps a pass that the enclosing
                // try is about to close.
                executor.setActiveRenderPass(null);
            }
        }
    }

    /**
     * Collects cosmetic geometry from the cached collector, renders to DeferredRenderCommands,
     * and executes the draw commands on the current render pass.
     */
    private static void dispatchInlineCommands() {
        // Nothing has been collected until renderEntry has created the collector at least once.
        if (entityCollector == null) return;

        if (commandQueue == null) {
            commandQueue = new DeferredRenderCommands();
        }

        // Pass label for GPU profiler
        RenderPassStats.setCurrentPass("entityAtlas");

        entityCollector.render(commandQueue);
        // Geometry is cleared right after it is copied into the queue, so the next entry starts
        // from an empty collector even if execution below fails.
        entityCollector.clearGeometry();

        int cmdCount = commandQueue.getMaxTextureSize();
        // When the count is zero or less, the method returns before the try block, so the queue is
        // not closed on this path.
        if (cmdCount <= 0) return;

        try {
            DrawCommandExecutor executor = getExecutor();
            if (executor != null) {
                ResolvedUniformData uniformData = createUniformData();
                executor.execute(commandQueue, uniformData);
            } else {
                LOGGER.warn("dispatchCosmeticsInline: executor is null, {} commands dropped", cmdCount);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to execute inline cosmetic commands", e);
        } finally {
            // The queue is closed after every attempt, whether it succeeded, threw, or had no
            // executor.
            commandQueue.close();
        }
    }

    public EntityAtlasRenderer(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public EntityAtlasRenderer() {
        this(class_310.method_1551());
    }

    /**
     * Render an entry's entity into its atlas slot using framebuffer-backed pages: bind the page's framebuffer,
     * clear only the slot rectangle, run Minecraft's own entity dispatcher through the atlas-specific
     * {@link class_11684}, then draw the collected cosmetics into the page.
     */
    public void renderEntry(EntityEntry entry, AtlasPage page, RenderBackend cmdList) {
        // Reports the broken invariant and returns without touching GL state or setting a backoff.
        if (entry == null || page == null) {
            INVARIANT_CHECKER.fail("Entry and page must not be null");
            return;
        }
        class_1297 entity = entry.getEntity();
        // An entity that is missing or fails method_5805 is skipped quietly with no retry delay,
        // so it is checked again on the next call.
        if (entity == null || !entity.method_5805()) {
            LOGGER.debug("Entity no longer valid for entry {}", entry.getIdentityKey());
            return;
        }

        // Check if this entry is in a retry backoff period
        long retryAt = entry.getRenderRetryAtNanos();
        if (retryAt != 0) {
            // Compares the difference with zero instead of comparing the two timestamps directly,
            // which stays correct if nanoTime values wrap past Long.MAX_VALUE. A stored value of
            // zero means no backoff.
            if (System.nanoTime() - retryAt < 0) {
                return; // Still in the backoff window, skip render attempt
            }
            // Backoff expired, reset tracker and retry
            entry.setRenderRetryAtNanos(0);
        }

        // These early returns come before the try, so a page that is not ready or fails to bind is
        // never unbound and never gets a retry backoff.
        if (!page.isReady()) {
            LOGGER.warn("Failed to validate page for entity {}", entry.getIdentityKey());
            return;
        }
        if (!page.bind()) {
            LOGGER.warn("Failed to bind page for entity rendering {}", entry.getIdentityKey());
            return;
        }
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        // Captured before any change so the finally block can put back whatever projection the
        // caller had.
        var savedProjectionBuffer = RenderSystem.getProjectionMatrixBuffer();
        var savedProjectionType = RenderSystem.getProjectionType();
        var stateManager = RenderStates.INSTANCE;
        try {
            // Save GL state so entity render doesn't pollute subsequent atlas passes
            if (DebugFlags.isOpenGl()) {
                stateManager.saveViewport();
                stateManager.saveFramebuffers();
                stateManager.saveColorMask();
                stateManager.saveScissorTest();
            }
            // Sized to the whole page, which lets slot pixel coordinates be used directly in the
            // pose translation below.
            RenderSystem.setProjectionMatrix(ATLAS_PROJECTION.method_71092(pageWidth, pageHeight), class_10366.field_54954);

            AtlasSlot slot = entry.getSlot();

            int x = slot.getX();
            int y = slot.getY();
            int size = slot.getWidth();

            // Clears only this slot, so other entities already drawn on the page are kept.
            AtlasRendererUtils.clearPage(page, x, y, size, size);

            class_4048 defaultDims = entity.method_5864().method_18386();
            float entityHeight = Math.max(defaultDims.comp_2186(), MIN_ENTITY_DIMENSION);
            float entityWidth = Math.max(defaultDims.comp_2185(), MIN_ENTITY_DIMENSION);

            // Fits the larger side. For a 128-pixel slot and an entity 1.8 high and 0.6 wide:
            // min(71.1, 213.3) × 0.7 × a render scale of 1 gives about 49.8.
            float scale = Math.min((size / entityHeight), (size / entityWidth)) * FIT_FILL_RATIO * entry.getRenderScale();
            // Never below one pixel per unit, even when the entry's render scale is tiny.
            scale = Math.max(scale, 1.0f);
            class_4587 poseStack = new class_4587();
            poseStack.method_22903();
            poseStack.method_46416(x + size / 2.0f, y + size / 2.0f, CAMERA_Z);
            // The pose origin sits at the slot centre. The negated z scale flips depth for the
            // page projection.
            poseStack.method_22905(scale, scale, -scale);

            // A half turn about Z followed by the entry's pitch about X. The pitch quaternion is
            // kept separately and passed to drawEntity.
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf cameraRot = new Quaternionf().rotateX(entry.getRenderPitch() * DEG_TO_RAD);
            rotation.mul(cameraRot);
            poseStack.method_22907(rotation);
            // Slot y is measured from the top, but the scissor box is measured from the bottom.
            // For a 1024-high page, y=0 and size 128 give 1024-0-128 = 896.
            RenderSystemHelper.getScissorState().method_70814(x, pageHeight - y - size, size, size);
            try {
                MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60028);
                if (entityCollector == null) {
                    entityCollector = new SceneBatcher();
                }
                // Route cosmetic layer output into the entity collector while the entity is drawn
                ISceneCollector previousCollector = CosmeticLayerRenderer2.getOverrideCollector();
                try {
                    // The depth counter and the collector override are undone in finally, so
                    // isRendering() and the previous collector are restored even when drawEntity
                    // throws. This also holds for nested calls.
                    renderDepth++;
                    CosmeticLayerRenderer2.setOverrideCollector(entityCollector);
                    drawEntity(entity, entry, poseStack, cameraRot, entityHeight, page);
                } finally {
                    CosmeticLayerRenderer2.setOverrideCollector(previousCollector);
                    renderDepth--;
                }

                // Flush Minecraft's buffered vertices, then draw the collected cosmetics on top
                getFixedBufferSource().method_22993();
                // Runs after the flush so cosmetics land on top of the entity in the same slot.
                renderInlinePage(page);

                if (WishFlags.isDebug()) {
                    LOGGER.debug("Entity rendered to atlas: {} (slot {}x{} at {},{}, scale={})",
                            entry.getIdentityKey(), size, size, x, y, scale);
                }
            } finally {
                // Undone in the reverse order of setup, before the outer finally restores
                // projection and GL state.
                RenderSystemHelper.getScissorState().method_70813();
                poseStack.method_22909();

                MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60027);
            }

        } catch (Exception e) {
            // Set retry backoff so we don't spam every frame
            entry.setRenderRetryAtNanos(System.nanoTime() + RETRY_DELAY_NANOS);
            // Any exception from the block above ends here: the entry sleeps for
            // RETRY_DELAY_NANOS, and the page is still unbound below.
            failureReporter.error(
                    "entity-atlas-render-failed",
                    "Failed to render entity " + entry.getIdentityKey() + " to atlas",
                    e
            );
        } finally {
            // Restore projection and unbind framebuffer symmetrically
            if (savedProjectionBuffer != null) {
                RenderSystem.setProjectionMatrix(savedProjectionBuffer, savedProjectionType);
            }
            page.unbind();

            // Restore the saved GL state after unbinding
            if (DebugFlags.isOpenGl()) {
                // Reset in the reverse order of the saves above.
                stateManager.resetScissorTest();
                stateManager.resetColorMask();
                stateManager.resetFramebuffers();
                stateManager.resetViewport();
            }
        }
    }

    private void drawEntity(class_1297 entity, EntityEntry entry, class_4587 poseStack, Quaternionf cameraRot, float entityTypeHeight, AtlasPage page) {
        class_898 dispatcher = minecraft.method_1561();

        // Get the entity renderer from the dispatcher
        class_897<class_1297, ?> renderer = dispatcher.method_3953(entity);
        // With no renderer nothing is drawn, but renderEntry still flushes and dispatches whatever
        // the collector holds.
        if (renderer != null) {
            // Create and update the render state
            class_10017 renderState = renderer.method_62425(entity, 1.0F);
            renderState.field_61820 = 15728880; // FULL_BRIGHT light
            // Light, the cleared list and the zeroed field are overwritten on the fresh render
            // state, so the atlas image does not depend on where the entity stands in the world.
            renderState.field_61823.clear();
            renderState.field_61821 = 0;

            // Apply the entry's yaw
            if (renderState instanceof class_10042 living) {
                // Adds the entry's yaw to a base of 180: a yaw of 30 gives 210.
                living.field_53446 = 180f + entry.getRenderYaw();
                living.field_53447 = 0;
                living.field_53448 = 0;
            }

            // Must come before method_72976 because it is what creates renderBuffer on first use.
            class_11684 atlasDispatcher = getAtlasRenderer();
            class_12075 cameraRenderState = new class_12075();

            // Camera orientation for the entry's pitch
            Quaternionf cameraOrientation = new Quaternionf()
                    .rotateX(entry.getRenderPitch() * DEG_TO_RAD)
                    .conjugate()
                    .rotateY((float) Math.PI);
            cameraRenderState.field_63081 = cameraOrientation;

            dispatcher.method_72976(
                    renderState,
                    cameraRenderState,
                    0, -entityTypeHeight / 2, 0,
                    poseStack,
                    renderBuffer);

            atlasDispatcher.method_73002();
        }
    }

    @Override
    public void render(Object entry, AtlasPage page, RenderBackend cmdList) {
        // A non-EntityEntry argument throws ClassCastException here. A null entry passes the cast
        // and reaches the null check in renderEntry.
        renderEntry(
                (EntityEntry) entry,
                page,
                cmdList
        );
    }

    /**
     * Builds an immediate buffer source with a fresh fixed buffer for each of the given render types.
     */
    static final class FixedBufferSources {
        /**
         * Only the keys of the given map are read. The linked map keeps their iteration order, and
         * each type gets a new buffer sized by its method_22722 value.
         */
        static class_4597.class_4598 createBufferSource(Map<class_1921, ?> vanillaFixedBuffers) {
            Object2ObjectLinkedOpenHashMap<class_1921, class_9799> fixedBuffers =
                    new Object2ObjectLinkedOpenHashMap<>();
            for (class_1921 renderType : vanillaFixedBuffers.keySet()) {
                fixedBuffers.put(renderType, new class_9799(
                        renderType.method_22722()
                ));
            }
            return class_4597.method_22992(fixedBuffers, new class_9799(786432));
        }
    }
}
