/*
 * Two GL draw modes and one command-encoder mode share static helpers for pipeline state, uniforms
 * and samplers. renderWithProgram finds the current uniform data, gets a compiled program, saves
 * GL state, then binds the program, uniforms, pipeline state and samplers; a caller that gets true
 * must later call restoreState or restoreRenderType to undo that. drawRhiBuffers records one
 * indexed draw into the current pass, binding everything through the encoder instead of GL.
 * drawElements and drawArrays issue raw GL draws, timed only when diagnostics are on.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Provider;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

/**
 * Issues draws either through a bound GL program or through an RHI pass and pipeline.
 */
@ProfileClass
public class RenderTypeDrawer {
   /**
    * Reports draw and pipeline failures under the FRenderTypeRenderer name.
    */
   private static final FeatherAssert LOGGER = Assertions.forName("FRenderTypeRenderer");
   /**
    * Providers are held, not instances, so each call to get() asks the injector for the service at
    * draw time.
    */
   private static final Provider<ShaderManager> shaderManagerProvider = GuiceServices.getProvider(ShaderManager.class);
   private static final Provider<PipelineCache> pipelineFactoryProvider = GuiceServices.getProvider(PipelineCache.class);
   /**
    * One instance of each helper serves every draw, so binding in renderWithProgram and releasing
    * in restoreState go through the same objects.
    */
   private static final PipelineStateApplier pipelineState = new PipelineStateApplier();
   private static final UniformUploader uniformBinder = new UniformUploader();
   private static final TextureBinder samplerBinder = new TextureBinder();

   @ProfileMethod
   public static boolean renderWithProgram(RenderPipeline3 pipeline, ShaderProgramData programData) {
      ShaderProgramKey programDesc;
      ShaderManager shaderManager;
      ResolvedUniformData data;
      ShaderProgram3 program;
      FrameExecutor frameExecutor = GuiceServices.getInstance(FrameExecutor.class);
      RenderGraph renderGraph = frameExecutor.getRenderGraph();
      // With a render graph, a missing scope means the draw is outside a raster pass and is
      // reported. Without a graph, a missing executor uniform block just skips the draw.
      if (renderGraph != null) {
         data = renderGraph.getCurrentScope();
         if (data == null) {
            LOGGER.fail("Draw attempted outside raster render pass");
            return false;
         }
      } else {
         data = DrawCommandExecutor.getCurrentUniformData();
         if (data == null) {
            return false;
         }
      }
      // The compiled program is looked up by the pipeline's program descriptor.
      programDesc = pipeline.shaderProgramDesc;
      shaderManager = shaderManagerProvider.get();
      try {
         // Checked only when assertions are enabled.
         assert (shaderManager != null);
         program = shaderManager.getProgram(programDesc);
      }
      catch (ShaderCompileException | IOException e) {
         // Shader compile failures are fatal and rethrown, not skipped.
         throw new Check.WishException("FRenderTypeRenderer", "Couldn't compile a shader" , e);
      }
      // The state saved here is reset by restoreState in reverse order.
      RenderStates.INSTANCE.saveProgram();
      RenderStates.INSTANCE.saveTextureUnit();
      RenderStates.INSTANCE.saveLegacyAlphaTest();
      // The program is bound only after saveProgram, so resetProgram later brings back whatever
      // program was active before.
      GlState.useProgram(program.getGlId());
      // Here the uploader gets the program and a null pass. drawRhiBuffers passes a null program
      // and the pass instead, so one uploader serves both draw modes.
      uniformBinder.upload(program, data, programData, null);
      pipelineState.setPipelineState(pipeline);
      // Sampler units come from the compiled program, not from programData as in drawRhiBuffers.
      samplerBinder.bind(program.getSamplerUnits(), null, null);
      return true;
   }

   /**
    * Takes the pipeline and program data from the render type, so it undoes the same state a
    * renderWithProgram call with that render type set.
    */
   public static void restoreRenderType(NamedRenderType renderType) {
      RenderPipeline3 pipeline = renderType.getPipeline();
      ShaderProgramData programData = renderType.getProgramData();
      RenderTypeDrawer.restoreState(pipeline, programData);
   }

   @ProfileMethod
   public static void restoreState(RenderPipeline3 pipeline, ShaderProgramData programData) {
      // Undoes renderWithProgram in reverse order: pipeline, samplers, then saved GL state.
      pipelineState.resetPipelineState(pipeline);
      samplerBinder.release();
      RenderStates.INSTANCE.resetLegacyAlphaTest();
      RenderStates.INSTANCE.resetTextureUnit();
      RenderStates.INSTANCE.resetProgram();
   }

   /**
    * Silently skips the draw when there is no pass, no uniform data, no vertex declaration, a
    * missing buffer or an unmapped index type.
    */
   public static void drawRhiBuffers(RenderPipeline3 pipeline, ShaderProgramData programData, @Nullable GpuBuffer2 rhiVertex, long vertexOffset, @Nullable GpuBuffer2 rhiIndex, long indexOffset, VertexFormat.class_5595 indexType, int indexCount, VertexFormat format) {
      // The frame executor's pass is preferred, and the debug command encoder's current pass is
      // only a fallback.
      GpuCommandEncoder2 pass2 = RenderPassContext.getPass();
      // A pass supplied by the frame executor must be notified once the draw is recorded
      boolean executorPass = pass2 != null;
      if (pass2 == null) {
         pass2 = DebugFlags.getInstance().getCommandEncoder().getCurrentPass();
      }
      if (pass2 == null) {
         return;
      }
      FrameExecutor frameExecutor = GuiceServices.getInstance(FrameExecutor.class);
      // Unlike renderWithProgram, a null frame executor is tolerated here and leads to the
      // executor's uniform data instead.
      RenderGraph renderGraph = frameExecutor != null ? frameExecutor.getRenderGraph() : null;
      ResolvedUniformData uniformData = renderGraph != null ? renderGraph.getCurrentScope() : DrawCommandExecutor.getCurrentUniformData();
      if (uniformData == null) {
         return;
      }
      VertexBufferBase declaration = ImmediateDeclarations.getOrCreateDeclaration(format);
      // A null result means the index type has no RHI equivalent.
      IndexType rhiIndexFormat = RhiBridge.toIndexType(indexType);
      if (declaration == null || rhiVertex == null || rhiIndex == null || rhiIndexFormat == null) {
         return;
      }
      ManagedResource2 rhiPipeline = null;
      try {
         // The pipeline is built or reused for this pipeline, vertex declaration and the pass's
         // color and depth formats, so the same pipeline can yield different objects for different
         // targets.
         rhiPipeline = pipelineFactoryProvider.get().getOrCreatePipeline(pipeline, declaration, pass2.getColorFormats(), pass2.getDepthFormat());
      }
      catch (ShaderCompileException | IOException e) {
         throw new Check.WishException("FRenderTypeRenderer", "Couldn't compile a shader" , e);
      }
      catch (IllegalStateException e) {
         // A pipeline that cannot be built is logged and this draw is dropped. Compile errors
         // still throw.
         LOGGER.fail("Couldn't build pipeline for {}: {}" , pipeline, e.getMessage());
         return;
      }
      // The pipeline is set first, then uniforms, samplers, the vertex buffer in slot 0 and the
      // index buffer, and the draw comes last, after every binding it uses.
      pass2.setPipeline(rhiPipeline);
      uniformBinder.upload(null, uniformData, programData, pass2);
      samplerBinder.bind(programData, null, pass2);
      pass2.bindVertexBuffer(0, rhiVertex, vertexOffset);
      pass2.bindIndexBuffer(rhiIndex, rhiIndexFormat, indexOffset);
      pass2.drawIndexed(0, 0, indexCount, 1);
      // Only passes found through RenderPassContext are reported to the command executor. Passes
      // from the debug-encoder fallback are not.
      if (executorPass) {
         renderGraph.getCommandExecutor().notifyDraw();
      }
   }

   @ProfileMethod
   public static void drawElements(PrimitiveType mode, int count, int type, long indicesOrOffset) {
      long start;
      // Timing is taken only when diagnostics are on, so normal draws skip nanoTime.
      if (!GlDrawDiagnostics.isEnabled()) {
         GL11.glDrawElements(GlEnums.primitiveTypeToGl(mode), count, type, indicesOrOffset);
         return;
      }
      start = System.nanoTime();
      GL11.glDrawElements(GlEnums.primitiveTypeToGl(mode), count, type, indicesOrOffset);
      // recordDraw gets the start time taken just before the GL call, so the measured span covers
      // only glDrawElements.
      GlDrawDiagnostics.recordDraw(start);
   }

   @ProfileMethod
   public static void drawArrays(PrimitiveType mode, int first, int count) {
      long start;
      if (!GlDrawDiagnostics.isEnabled()) {
         GL11.glDrawArrays(GlEnums.primitiveTypeToGl(mode), first, count);
         return;
      }
      start = System.nanoTime();
      GL11.glDrawArrays(GlEnums.primitiveTypeToGl(mode), first, count);
      GlDrawDiagnostics.recordDraw(start);
   }
}
