/*
 * Takes finished vertex data and sends it down one of two draw paths: render types implementing
 * NamedRenderType go through their pipeline and program data, and everything else through the
 * vanilla render type draw. buildAndDraw finishes the buffer builder into meshData (sorting it
 * when asked) and hands it to drawMesh; drawPipelineMesh uploads the vertex and index data and
 * then either binds GL objects directly or passes the buffers to RenderTypeDrawer.drawRhiBuffers.
 * On a non-OpenGL backend with an active pass, the pass state is reset before uploads or draws and
 * flushed afterwards. A mesh passed to drawMesh is closed exactly once, by the draw path on
 * success or by drawMesh on failure.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlConst;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10859;
import net.minecraft.class_10865;
import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL15;

/**
 * Centralized rendering dispatcher for all RenderType implementations.
 */
public class RenderTypeRenderer {

    /**
     * Both debug flags are read once at class load and default to true.
     */
    private static final FeatherAssert renderLog = Assertions.forName("IRenderTypeRenderer");
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("IRenderTypeRenderer");
    private static final boolean useGpuNametag = DebugConfig.getBoolean("WISH_NAMETAG_GPU", true);
    private static final boolean deferredPassResume = DebugConfig.getBoolean("WISH_DEFERRED_PASS_RESUME", true);

    public static void buildAndDraw(
            RenderTypeExtension renderType,
            class_9799 byteBufferBuilder,
            class_287 bufferBuilder
    ) {

        // Under this full set of dev, debug and toggle conditions, an exception is thrown and
        // caught only to capture the current stack trace, which is logged to show the caller
        // drawing outside a render pass.
        if (WishFlags.isDevMode() && WishFlags.isDebug() && IrisCompat.IrisRenderState.isRenderingLevel() && !Toggles.isDisabled() && !Toggles.Flags.isDirty() && !Toggles.isEasterEggOn() && !(Toggles.Flags.isReducedMotion() && Toggles.Flags.isCompactMode()) && !Toggles.Flags.isEasterEgg()) {
            try {
                throw new RuntimeException("error");
            } catch (Exception e) {
                logger.error("Some rendering code isn't wrapped into renderPass/worldRenderPass: {}", LoggerFactory2.getStackTrace(e));
            }
        }

        var profiler = ProfilerState.getFeatherDynamic();

        // The profiler section is finished in finally, so it closes even when building the mesh
        // throws.
        profiler.setTitle("IRenderTypeRenderer::buildMesh");
        class_9801 meshData;
        try {

            meshData = bufferBuilder.method_60794();
            // A null result means there is nothing to draw; the return below skips drawing.
            if (meshData != null) {
                // Sorting happens only for render types that request it, using the current
                // projection type.
                if (renderType.feather$sortOnUpload()) {
                    meshData.method_60819(byteBufferBuilder, RenderSystem.getProjectionType().method_65045());
                }
            }

        } finally {
            profiler.finish();
        }

        if (meshData == null) {
            return;
        }

        drawMesh(renderType, meshData);
    }

    public static void drawMesh(
            RenderTypeExtension renderType,
            class_9801 meshData
    ) {

        // profiling is captured once, so the finally block undoes exactly what was set up even if
        // profiling is toggled mid-draw.
        boolean profiling = ProfilerState.isEnabled();
        var profiler = ProfilerState.getFeatherDynamic();

        if (profiling) {
            profiler.setTitle(GlDrawDiagnostics.getDrawName(renderType));
            GlDrawDiagnostics.setCurrentRenderType(renderType);
        }
        try {
            // Anything that is not a NamedRenderType must be a class_1921. A failed cast lands
            // in the catch below, which closes the mesh and rethrows.
            if (renderType instanceof NamedRenderType) {
                drawCustomMesh((NamedRenderType) renderType, meshData);
            } else {
                drawVanilla((class_1921) renderType, meshData);
            }
        } catch (Throwable throwable) {
            // Only close the mesh here on failure; the draw paths take care of it otherwise
            try {
                meshData.close();
            } catch (Throwable closeThrowable) {
                throwable.addSuppressed(closeThrowable);
            }
            throw throwable;
        } finally {
            if (profiling) {
                GlDrawDiagnostics.setCurrentRenderType(null);
                profiler.finish();
            }
        }
    }

    private static void drawVanilla(
            class_1921 renderType,
            class_9801 meshData
    ) {
        // suppressIrisState returns the Runnable that undoes it, which the finally block always
        // runs.
        Runnable restoreIris = IrisCompat.IrisRenderState.suppressIrisState();

        var profiler = ProfilerState.getFeatherDynamic();

        profiler.setTitle("IRenderTypeRenderer::vanillaDraw");
        GpuCommandEncoder2 active = RenderPassContext.getPass();
        boolean suspendForVulkan = !DebugFlags.isOpenGl() && active != null;
        // When the pass is suspended and deferred resume is on, the pass is flushed again only if
        // it is dirty. Example: deferredPassResume true, suspendForVulkan true and isDirty false
        // gives resumeAfter false, so flushState is skipped. With suspension off, the || stops
        // before active is read.
        boolean resumeAfter = !deferredPassResume || !suspendForVulkan || active.isDirty();
        if (suspendForVulkan) {
            active.resetState();
        }
        long drawStart = System.nanoTime();
        try {
            renderType.method_60895(meshData);
            // Draw timing is recorded only when diagnostics are on, using the start time taken
            // before the draw.
            if (GlDrawDiagnostics.isEnabled()) {
                GlDrawDiagnostics.recordDraw(drawStart);
            }
        } finally {
            if (suspendForVulkan && resumeAfter) {
                active.flushState();
            }
            profiler.finish();
            restoreIris.run();
        }
    }

    /**
     * @deprecated Use {@link #drawPipelineMesh(RenderPipeline3, ShaderProgramData, class_9801, boolean)} when mesh ownership matters.
     */
    @Deprecated
    public static void drawPipeline(
            RenderPipeline3 pipeline,
            ShaderProgramData data,
            class_9801 meshData
    ) {
        // Always passes true, so the mesh is closed after drawing whether or not the draw
        // succeeds.
        drawPipelineMesh(pipeline, data, meshData, true);
    }

    public static void drawPipelineMesh(
            RenderPipeline3 pipeline,
            ShaderProgramData data,
            class_9801 meshData,
            boolean closeMeshData
    ) {
        // Only the failure is reported here; a null mesh has nothing to close.
        if (meshData == null) {
            renderLog.fail("MeshData is null, this should never happen.");
            return;
        }
        VertexFormat format = meshData.method_60822().comp_749();

        GpuBuffer vertexBuffer;
        GpuBuffer indexBuffer;
        VertexFormat.class_5595 indexType;

        long vertexOffset = 0;
        long indexOffset = 0;
        GpuBuffer2 rhiVertex = null;
        GpuBuffer2 rhiIndex = null;
        GpuCommandEncoder2 active = RenderPassContext.getPass();
        // Suspension needs a non-OpenGL backend, an active pass and a mesh for which
        // requiresSequentialIndices is true.
        boolean suspendForVulkan = !DebugFlags.isOpenGl() && active != null;
        if (suspendForVulkan) {
            suspendForVulkan = requiresSequentialIndices(meshData);
        }
        if (suspendForVulkan) {
            active.resetState();
        }

        try {
            vertexBuffer = format.uploadImmediateVertexBuffer(meshData.method_60818());
            // An immediate upload may report an offset through ImmediateOffsetProvider; that
            // offset is passed to the RHI draw, and otherwise it stays 0.
            if (vertexBuffer instanceof ImmediateOffsetProvider provider) {
                vertexOffset = provider.rhiImmediateOffset();
            }

            // Without its own index data, the mesh uses RenderSystem's sequential index buffer and
            // that buffer's index type, and indexOffset stays 0.
            if (meshData.method_60821() == null) {
                RenderSystem.class_5590 autoStorageIndexBuffer = RenderSystem.getSequentialBuffer(meshData.method_60822().comp_752());
                indexBuffer = autoStorageIndexBuffer.method_68274(meshData.method_60822().comp_751());
                indexType = autoStorageIndexBuffer.method_31924();
            } else {
                indexType = meshData.method_60822().comp_753();
                indexBuffer = format.uploadImmediateIndexBuffer(meshData.method_60821());
                if (indexBuffer instanceof ImmediateOffsetProvider provider) {
                    indexOffset = provider.rhiImmediateOffset();
                }
            }
        } finally {
            // The pass is flushed in finally, so it is restored even when an upload throws.
            if (suspendForVulkan) {
                active.flushState();
            }
        }

        // The GL path is taken only when both buffers are class_10859 instances; any other
        // combination goes to drawRhiBuffers.
        boolean isGlPath = vertexBuffer instanceof class_10859 && indexBuffer instanceof class_10859;

        try {
            if (isGlPath) {
                class_10865 glDevice = GlState.getGlBackend();

                var vao = glDevice.method_68402();

                vao.method_68428(format, (class_10859) vertexBuffer);

                class_10859 glIndexBuffer = (class_10859) indexBuffer;
                // The index buffer is bound directly on the element array target after the vertex
                // buffer and format are applied to the VAO.
                GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, glIndexBuffer.field_57842);

                // drawElements and restoreState run only when renderWithProgram reports that setup
                // succeeded.
                boolean setupSuccess = RenderTypeDrawer.renderWithProgram(pipeline, data);
                if (setupSuccess) {
                    RenderTypeDrawer.drawElements(pipeline.primitiveType,
                            meshData.method_60822().comp_751(),
                            GlConst.toGl(indexType),
                            indexOffset);
                    RenderTypeDrawer.restoreState(pipeline, data);
                }
            } else {
                RenderTypeDrawer.drawRhiBuffers(pipeline, data,
                        rhiVertex != null ? rhiVertex : RhiBridge.unwrapRhiBuffer(vertexBuffer),
                        vertexOffset,
                        rhiIndex != null ? rhiIndex : RhiBridge.unwrapRhiBuffer(indexBuffer),
                        indexOffset,
                        indexType,
                        meshData.method_60822().comp_751(),
                        format);
            }
        } finally {
            // Closing in finally releases the mesh even when the draw throws, but only when the
            // caller handed over ownership.
            if (closeMeshData) {
                meshData.close();
            }
        }
    }

    /**
     * True only when the mesh has no index data of its own and method_43409 on the sequential
     * buffer returns false for the mesh's count.
     */
    private static boolean requiresSequentialIndices(class_9801 meshData) {
        class_9801.class_4574 state = meshData.method_60822();
        return meshData.method_60821() == null
                && !RenderSystem.getSequentialBuffer(state.comp_752()).method_43409(state.comp_751());
    }

    private static void drawCustomMesh(
            NamedRenderType renderType,
            class_9801 meshData
    ) {
        // drawPipeline always closes the mesh, which is why drawMesh closes it only on failure.
        drawPipeline(renderType.getPipeline(), renderType.getProgramData(), meshData);
    }
}
