/*
 * Turns finished vertex builders into GPU draws. renderBuilder finishes the builder, optionally
 * sorts the mesh, and hands it to renderMeshData. renderMeshData sends FeatherRenderType objects
 * down the pipeline path in uploadAndDraw and every other renderable to the class_1921 draw call.
 * uploadAndDraw uploads vertices, picks an index buffer, binds both, and draws only if
 * ShaderRenderer.draw accepts the pipeline. On the pipeline path the mesh is closed after drawing,
 * and on any exception renderMeshData closes it before rethrowing.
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

public class RenderTypeRenderer {

  private static final NamedPreconditions compatLogger = Assertions.assertThat("IRenderTypeRenderer");
  private static final Logger logger = DevLog.getLogger("IRenderTypeRenderer");

  public static void renderBuilder(FeatherRenderable renderable, class_9799 buffer, class_287 builder) {
    // The warning is logged only in development and debug mode while a level is rendering.
    // RenderPass2 must also not be disabled, dirty, in a pass or forced, and its state must not be
    // both started and active.
    if (FeatherFlags.isDevelopmentModeEnabled())
      if (FeatherFlags.isDebugMode())
        if (IrisCompat.IrisRenderFlags.isRenderingLevel())
          if (!RenderPass2.isDisabled()
              && !RenderPass2.PassState.isDirty()
              && !RenderPass2.isInPass()
              && (!RenderPass2.PassState.isStarted() || !RenderPass2.PassState.isActive())
              && !RenderPass2.PassState.isForced()) {
            // The exception is thrown and caught only to capture the current stack trace for the
            // log, and drawing continues afterwards.
            try {
              throw new RuntimeException("error");
            } catch (Exception e) {
              logger.error("Some rendering code isn't wrapped into renderPass/worldRenderPass: {}", DevLog.stackTraceOf(e));
            }
          }

    class_9801 meshData = builder.method_60794();
    // A null result means the builder produced no mesh, so there is nothing to draw or close.
    if (meshData == null) {
      return;
    }

    // Sorting reorders the mesh using buffer and the current projection's method_65045 result
    // before upload, and FeatherRenderType always answers false here.
    if (renderable.feather$sortOnUpload()) {
      var parameters = RenderSystem.getProjectionType().method_65045();
      meshData.method_60819(buffer, parameters);
    }

    renderMeshData(renderable, meshData);
  }

  public static void renderMeshData(FeatherRenderable renderable, class_9801 meshData) {
    // Any renderable that is not a FeatherRenderType is cast to class_1921, so other types fail
    // with ClassCastException, which the catch below handles like any other failure.
    try {

      if (renderable instanceof FeatherRenderType) {
        renderPipelineMesh((FeatherRenderType) renderable, meshData);
      } else {
        renderVanillaMesh((class_1921) renderable, meshData);
      }
    } catch (Throwable throwable) {
      // Closing on failure keeps the mesh from staying open, and a failure inside close is
      // attached as suppressed so the original throwable still propagates.
      try {
        meshData.close();
      } catch (Throwable throwable1) {
        throwable.addSuppressed(throwable1);
      }

      throw throwable;
    }
  }

  private static void renderVanillaMesh(class_1921 renderType, class_9801 meshData) {
    // The class_1921 must also implement FeatherRenderable, because its depth-write flag feeds the
    // stencil setup before the draw.
    OutputStateShard.setStencilFunc(false, ((FeatherRenderable) renderType).feather$doesWriteIntoDepth());

    renderType.method_60895(meshData);
  }

  public static void uploadAndDraw(RenderPipeline3 pipeline, ProgramUniforms renderState, class_9801 meshData) {
    if (meshData == null) {
      compatLogger.log("MeshData is null, this should never happen.");
      return;
    }

    VertexFormat format = meshData.method_60822().comp_749();
    GpuBuffer vertexBuffer = format.uploadImmediateVertexBuffer(meshData.method_60818());
    GpuBuffer indexBuffer;
    VertexFormat.class_5595 indexType;
    // Without index data, indices come from the sequential buffer for comp_752, sized with
    // comp_751, which also supplies the index type. Otherwise the mesh's own indices are uploaded
    // and comp_753 gives the type.
    if (meshData.method_60821() == null) {
      RenderSystem.class_5590 shapeIndexBuffer = RenderSystem.getSequentialBuffer(meshData.method_60822().comp_752());
      indexBuffer = shapeIndexBuffer.method_68274(meshData.method_60822().comp_751());
      indexType = shapeIndexBuffer.method_31924();
    } else {
      indexBuffer = format.uploadImmediateIndexBuffer(meshData.method_60821());
      indexType = meshData.method_60822().comp_753();
    }

    ((class_10865) RenderSystem.getDevice()).method_68402().method_68428(format, (class_10859) vertexBuffer);
    GlStateManager._glBindBuffer(34963, ((class_10859)indexBuffer).field_57842);

    // When ShaderRenderer.draw returns false, drawIndexed and finishDraw are skipped, but the mesh
    // is still closed below.
    if (ShaderRenderer.draw(pipeline, renderState)) {
      ShaderRenderer.drawIndexed(pipeline.renderMode, meshData.method_60822().comp_751(), GlConst.toGl(indexType), 0L);
      ShaderRenderer.finishDraw(pipeline, renderState);
    }

    // Close runs only on a normal return, so if anything above throws, the mesh stays open here
    // and only a caller such as renderMeshData closes it.
    meshData.close();
  }

  private static void renderPipelineMesh(FeatherRenderType renderType, class_9801 meshData) {
    uploadAndDraw(renderType.getPipeline(), renderType.getRenderState(), meshData);
  }

}
