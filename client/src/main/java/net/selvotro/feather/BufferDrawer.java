/*
 * Turns finished vertex data into draw calls. drawBuilder builds a mesh, sorts it if the render
 * type asks, and passes it to drawMesh. drawMesh sends Pipeline types to drawImmediate and all
 * other types to the vanilla render type after stencil setup. drawImmediate uploads vertex and
 * index data, binds both, and runs the program through RenderTypeDrawer. In development debug
 * mode, drawBuilder also logs a stack trace when level drawing happens outside a render pass.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlConst;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.selvotro.feather.mixin.core.CompositeRenderTypeAccessor;
import net.minecraft.class_10859;
import net.minecraft.class_10865;
import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_9799;
import net.minecraft.class_9801;
import org.lwjgl.opengl.GL15;

public class BufferDrawer {

    public static void drawBuilder(ConsolidatableRenderType renderType, class_9799 allocator, class_287 builder) {
        class_9801 mesh;
        // The log fires only in dev debug mode, during Iris level rendering, with a legacy pass,
        // no override, outside a started pass, and with no active frame.
        if (WishFlags.isDevelopmentMode() && WishFlags.isDebug()) {
            if (IrisSupport.MixinBridge.isRenderingLevel()) {
                if (!RenderPassState.isNotLegacy()) {
                    if (!RenderPassState.PassFlags.isFlagOverride()) {
                        if (!RenderPassState.PassFlags.isInPass() || !RenderPassState.PassFlags.isSceneStarted()) {
                            if (!RenderPassState.PassFlags.isFrameActive()) {
                                try {
                                    // Thrown and caught at once only to capture a stack trace for
                                    // the log message.
                                    throw new RuntimeException("error");
                                } catch (Exception e) {
                                    FeatherLog.FeatherLogger.errorFormatted("FMultiBufferSource",
                                            "Some rendering code isn't wrapped into renderPass/worldRenderPass: {}", FeatherLog.stackTrace(e));
                                }
                            }
                        }
                    }
                }
            }
        }
        mesh = builder.method_60794();
        // A null mesh means there is nothing to draw, so the method returns without touching GPU
        // state or the allocator.
        if (mesh == null) {
            return;
        } else {
            // Sorting uses the allocator and the current projection type. Pipeline always answers
            // false, so its meshes are never sorted here.
            if (renderType.feather$sortOnUpload()) {
                mesh.method_60819(allocator, RenderSystem.getProjectionType().method_65045());
            }

            drawMesh(renderType, mesh);
            return;
        }
    }

    /**
     * Any failure closes the mesh, then rethrows the original error with any close error attached
     * as suppressed. On success, the Pipeline path closes the mesh in drawImmediate.
     */
    public static void drawMesh(ConsolidatableRenderType renderType, class_9801 mesh) {
        try {
            if (renderType instanceof Pipeline pipeline) {
                drawPipeline(pipeline, mesh);
            } else {
                drawVanilla((class_1921) renderType, mesh);
            }
        } catch (Throwable e) {
            try {
                mesh.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }

            throw e;
        }

    }

    private static void drawVanilla(class_1921 renderType, class_9801 mesh) {
        // Only composite render types expose a pipeline, so others keep depth writes enabled
        // (true) for the stencil setup.
        boolean isCompositeRenderType = renderType instanceof net.minecraft.class_1921.class_4687;
        boolean writeMask = true;
        if (isCompositeRenderType) {
            writeMask = ((CompositeRenderTypeAccessor) renderType).getRenderPipeline().isWriteDepth();
        }

        // The stencil function is applied before the vanilla draw so the draw uses the mask chosen
        // above.
        RenderPassStencilController.applyStencilFunc(false, writeMask);
        renderType.method_60895(mesh);
    }

    public static void drawImmediate(RenderPipeline3 pipeline, ShaderProgramData uniformMap, class_9801 mesh) {
        if (mesh == null) {
            Assert.fail("MeshData is null, this should never happen.");
        } else {
            VertexFormat vertexFormat = mesh.method_60822().comp_749();
            GpuBuffer vertexBuffer = vertexFormat.uploadImmediateVertexBuffer(mesh.method_60818());
            GpuBuffer indexBuffer;
            VertexFormat.class_5595 indexType;
            // With no index data in the mesh, the shared sequential buffer for the mesh's mode is
            // sized to its index count and supplies the index type. Otherwise the mesh's own
            // indices are uploaded with the mesh's index type.
            if (mesh.method_60821() == null) {
                RenderSystem.class_5590 shapeIndexBuffer = RenderSystem.getSequentialBuffer(mesh.method_60822().comp_752());
                indexBuffer = shapeIndexBuffer.method_68274(mesh.method_60822().comp_751());
                indexType = shapeIndexBuffer.method_31924();
            } else {
                indexBuffer = vertexFormat.uploadImmediateIndexBuffer(mesh.method_60821());
                indexType = mesh.method_60822().comp_753();
            }

            var commandEncoder = ((class_10865) RenderSystem.getDevice()).method_68402();
            // The vertex buffer is bound with its format, and the index buffer is bound by its raw
            // GL id as the element array before the program is set up.
            commandEncoder.method_68428(vertexFormat, (class_10859) vertexBuffer);
            GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ((class_10859) indexBuffer).field_57842);
            // Order matters: program setup, then the indexed draw from offset 0, then state
            // restore. The mesh is closed only after the draw has read its buffers.
            RenderTypeDrawer.renderWithProgram(pipeline, uniformMap);
            RenderTypeDrawer.drawElements(pipeline.primitiveType, mesh.method_60822().comp_751(), GlConst.toGl(indexType), 0L);
            RenderTypeDrawer.restoreState(pipeline, uniformMap);
            mesh.close();
        }
    }

    private static void drawPipeline(Pipeline pipeline, class_9801 mesh) {
        BufferDrawer.drawImmediate(pipeline.getPipeline(), pipeline.getState(), mesh);
    }
}
