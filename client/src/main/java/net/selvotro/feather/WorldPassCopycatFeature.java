/*
 * While voice chat is active, each frame loads two transient color textures and two depth
 * textures. For every world phase it queues a depth merge (except in the first phase), a geometry
 * draw into the back pair and a depth copy-back, then swaps the pair. The pair left in front is
 * blitted at composite end. Per-phase flags written by the draw and read by the copy gate the
 * copies on drawn geometry. A pre-event hook releases the merge and copy pools, and a failure
 * there makes the next bind try recovery first.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_276;

import org.apache.logging.log4j.Logger;

/**
 * Renders each world phase into transient copycat color/depth buffers, alternating between
 * a front and a back pair per phase, copies depth back for Iris and blits the result at
 * composite end.
 */
@Singleton
public class WorldPassCopycatFeature implements RenderFeature {

    private static final String featureId = "feather:world_pass_copycat";
    private static final Logger log = LoggerFactory2.createAllLevelLogger("WorldPassCopycatFeature");
    private static final FeatherAssert diagnostics = Assertions.forName("WorldPassCopycatFeature");

    private final CopycatWorldRenderPass geometryTracker;
    private final CopycatBlitRenderPass compositePass;
    private final DepthMergePassPipeline depthMergePass;
    private final DepthCopyPass depthCopyPass;
    private final ColorDepthTargets attachmentOverride;
    private final VisitableCloseable cleanupHandle;
    /**
     * Lowered by the pre-event cleanup when either release throws; raised again only by a
     * successful recoverBufferPools.
     */
    private volatile boolean poolsHealthy = true;

    // Tracks whether each world phase drew geometry, used to skip depth copy-backs
    private final AtomicBoolean[] phaseHasGeometry;

    @Inject
    public WorldPassCopycatFeature(FrameExecutor frameExecutor,
                                    PostProcessPasses postEffectUtil,
                                    LayoutManager layoutManager,
                                    ColorDepthTargets attachmentOverride) {
        this.geometryTracker = new CopycatWorldRenderPass();
        this.compositePass = new CopycatBlitRenderPass(postEffectUtil, layoutManager);
        this.depthMergePass = new DepthMergePassPipeline(layoutManager);
        this.depthCopyPass = new DepthCopyPass(layoutManager);
        this.attachmentOverride = attachmentOverride;
        RenderPhase[] phases = RenderPhase.worldPhases();
        // Holds one flag per world phase known at construction; if worldPhases returned null at
        // that point, eight slots are used.
        this.phaseHasGeometry = new AtomicBoolean[phases != null ? phases.length : 8];
        for (int i = 0; i < phaseHasGeometry.length; i++) {
            phaseHasGeometry[i] = new AtomicBoolean(false);
        }

        // Register cleanup for buffer pools; any failure marks the pools unhealthy
        this.cleanupHandle = FrameRenderCallback.preEvent.register(() -> {
            boolean mergeFailed = false;
            boolean copyFailed = false;
            try {
                depthMergePass.close();
            } catch (Exception e) {
                log.error("DepthMerge buffer pool cleanup failed", e);
                mergeFailed = true;
            }
            try {
                depthCopyPass.release();
            } catch (Exception e) {
                log.error("DepthCopy buffer pool cleanup failed", e);
                copyFailed = true;
            }
            if (mergeFailed || copyFailed) {
                poolsHealthy = false;
            }
        });

        frameExecutor.getPassRegistry().register(this);
    }

    @Override
    public void close() {
        cleanupHandle.close();
    }

    /**
     * Attempt to recover from buffer pool failure. Called from bind while the pools are unhealthy.
     */
    private boolean recoverBufferPools() {
        // Repeats both releases in the same order. If the merge close throws, the copy release is
        // skipped and the pools stay marked unhealthy.
        try {
            depthMergePass.close();
            depthCopyPass.release();
            poolsHealthy = true;
            log.info("Copycat buffer pools recovered");
            return true;
        } catch (Exception e) {
            log.error("Copycat buffer pool recovery failed", e);
            return false;
        }
    }

    @Override
    public String getName() {
        return featureId;
    }

    @Override
    public void initialize() {
        // No initialization required
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // Recovery runs only when the pools are marked unhealthy, so on a healthy frame bind
        // releases nothing.
        if (!poolsHealthy && !recoverBufferPools()) {
            // Pools unavailable - skip frame, clean up orphaned attachment override
            attachmentOverride.clear();
            return;
        }
        if (!VoiceStatusHelper.isVoiceChatActive()) {
            // Inactive - clean up orphaned attachment override
            attachmentOverride.clear();
            return;
        }

        final class_276 mainTarget = MinecraftHelper.getTrueMainRenderTarget();
        if (mainTarget == null) {
            diagnostics.fail("mainTarget is null - shaders active but no render target");
            return;
        }

        // Both descriptors take their size from the same two fields of the main target, so all
        // four textures share one size and differ only in format.
        TextureDesc colorDesc = TextureDesc.renderTarget(mainTarget.field_1482, mainTarget.field_1481, TextureFormat2.RGBA8_UNORM).build();
        TextureDesc depthDesc = TextureDesc.renderTarget(mainTarget.field_1482, mainTarget.field_1481, TextureFormat2.DEPTH32).build();

        // Each texture is requested under a fixed name; if any comes back null, the frame is
        // dropped before anything is enqueued.
        TextureHandle mainColorA = resourcePool.load("Copycat/ColorA", colorDesc);
        TextureHandle mainDepthA = resourcePool.load("Copycat/DepthA", depthDesc);
        TextureHandle mainColorB = resourcePool.load("Copycat/ColorB", colorDesc);
        TextureHandle mainDepthB = resourcePool.load("Copycat/DepthB", depthDesc);

        if (mainColorA == null || mainDepthA == null || mainColorB == null || mainDepthB == null) {
            diagnostics.fail("failed to create transient textures");
            return;
        }

        // The override is set before the phase checks below, so a return from those checks leaves
        // it set until onAfterFrame clears it.
        attachmentOverride.setColor(mainColorA);

        RenderPhase[] worldPhases = RenderPhase.worldPhases();
        if (worldPhases == null || worldPhases.length == 0) {
            diagnostics.fail("worldPhases array is empty");
            return;
        }

        for (int i = 0; i < worldPhases.length; i++) {
            if (worldPhases[i] == null) {
                diagnostics.fail("worldPhases contains null element at index {}", i);
                return;
            }
        }

        FramebufferPair buffers = new FramebufferPair(
            mainColorA,
            mainDepthA,
            mainColorB,
            mainDepthB
        );

        // phaseCount limits only the flag reset to the tracking array's size. Extra phases are
        // still rendered below, just without tracking.
        int phaseCount = Math.min(worldPhases.length, phaseHasGeometry.length);
        if (worldPhases.length > phaseHasGeometry.length) {
            diagnostics.fail(
                "worldPhases.length ({}) > phaseHasGeometry.length ({}), some phases won't have skip optimization",
                worldPhases.length, phaseHasGeometry.length
            );
        }
        // Flags are cleared on every bind so that no copy is gated on geometry drawn in an earlier
        // frame.
        for (int i = 0; i < phaseCount; i++) {
            phaseHasGeometry[i].set(false);
        }

        // Example with three phases: phase 0 draws into the back pair and swaps. Phase 1 merges
        // depth between the front pair, now holding phase 0's output, and the back pair, then
        // draws and swaps. Phase 2 does the same.
        for (int i = 0; i < worldPhases.length; i++) {
            RenderPhase phase = worldPhases[i];
            final boolean isFirstPhase = (i == 0);
            final int phaseIndex = i;
            // Phases beyond the tracking array get no skip optimization
            final boolean canTrackGeometry = (phaseIndex < phaseHasGeometry.length);

            // Every phase after the first merges depth between the front and back pairs
            if (!isFirstPhase) {
                queue.enqueue(phase, depthMergePass, new DepthMergePassPipeline.Data(
                    buffers.getColorFront(),
                    buffers.getDepthFront(),
                    buffers.getColorBack(),
                    buffers.getDepthBack(),
                    null, null
                ), 0);
            }

            queue.enqueue(phase, geometryTracker, new CopycatWorldRenderPass.PassData(
                buffers.getColorBack(),
                buffers.getDepthBack(),
                isFirstPhase,
                canTrackGeometry ? hasGeometry ->
                    phaseHasGeometry[phaseIndex].set(hasGeometry) : null
            ), 100);

            // Copy depth back to Iris, gated on the phase's geometry flag when it is tracked
            queue.enqueue(phase, depthCopyPass, new DepthCopyPass.DepthCopyData(
                "Copy Depth to Iris",
                buffers.getDepthBack(),
                null,
                buffers.getColorBack(),
                canTrackGeometry ? () -> phaseHasGeometry[phaseIndex].get() : null
            ), 2000);

            buffers.swap();
        }

        CopycatBlitRenderPass.Data2 compositeData = new CopycatBlitRenderPass.Data2(
            buffers.getColorFront(),
            buffers.getDepthFront(),
            null
        );
        // The composite data is built after the loop, so it uses whatever pair getColorFront
        // returns after the last swap.
        queue.enqueue(RenderPhase.COMPOSITE_END, compositePass, compositeData);
    }

    @Override
    public void onAfterFrame() {
        // Clears the color override set in bind so it does not carry over into the next frame.
        attachmentOverride.clear();
    }
}
