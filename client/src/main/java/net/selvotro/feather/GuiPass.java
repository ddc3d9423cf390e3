/*
 * Renders GUI elements into atlas textures through the render graph. build takes each non-empty
 * list of tasks from the map, reads the atlas texture and size from the first task's view, loads a
 * depth buffer of matching size, and adds one pass for that atlas. When the pass runs, its
 * callback turns on alpha blending and draws each task into its own viewport region of the atlas.
 * A task that draws without error is marked released, and its entry's front and back buffers then
 * point at that region.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;

public class GuiPass extends RenderPass2<GuiPass.TaskData> {

   private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("CacheHudRenderPassPipeline");

   private static final FeatherAssert ASSERTS = Assertions.forName("CacheHudRenderPassPipeline");

   private static final float NEAR_Z = 1000.0F;

   private static final float FAR_Z = 21000.0F;

   private static final float CAMERA_Z_OFFSET = -11000.0F;

   @Override
   public void build(RenderGraphBuilder renderGraphBuilder, GuiPass.TaskData data) {
      if (data.tasksByAtlas.isEmpty()) {
         return;
      }
      Iterator<List<CacheAllocation>> iterator = data.tasksByAtlas.values().iterator();
      while (iterator.hasNext()) {
         List<CacheAllocation> tasks = iterator.next();
         if (tasks.isEmpty()) {
            continue;
         }

         // The first task's view supplies the texture and size used for the whole list.
         TextureRegion3 firstContent = tasks.get(0).view;
         TextureHandle atlasTexture = firstContent.texture;
         TextureDesc atlasTextureDesc = firstContent.textureInfo;

         TextureDesc depthBufferDesc = TextureDesc.texture2d(atlasTextureDesc.getWidth(), atlasTextureDesc.getHeight(), TextureFormat2.DEPTH32).withUsage(TextureUsage.RENDER_TARGET).build();
         // The resource name includes the atlas texture's identity hash, so each atlas gets its
         // own depth buffer with the atlas's width and height.
         TextureHandle depthBuffer = renderGraphBuilder.load("cache-hud-depth-" + System.identityHashCode(atlasTexture), depthBufferDesc);

         this.addPass(renderGraphBuilder, tasks, atlasTexture, atlasTextureDesc, depthBuffer);
      }
   }

   private void addPass(RenderGraphBuilder renderGraphBuilder, List<CacheAllocation> tasks, TextureHandle atlasTexture, TextureDesc atlasTextureDesc, TextureHandle depthBuffer) {
      String passName = "CacheHUD/Atlas-" + System.identityHashCode(atlasTexture);

      try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource(passName)) {
         passBuilder.updateFrame(0, atlasTexture, ColorLoadOp.getNone());

         passBuilder.updateLayer(depthBuffer, DepthLoadOp.load());

         float width = (float) atlasTextureDesc.getWidth();
         float height = (float) atlasTextureDesc.getHeight();
         // Top is 0 and bottom is height, so y grows downward and the origin sits at the atlas's
         // top-left pixel.
         Matrix4f projectionMatrix = ProjectionMatrices.ortho(new Matrix4f(), 0.0F, width, height, 0.0F, 1000.0F, 21000.0F);
         // Moving geometry back by 11000 puts z=0 halfway between the near plane at 1000 and the
         // far plane at 21000. Layers within ±10000 of z=0 therefore stay inside the depth range.
         Matrix4f modelViewMatrix = new Matrix4f().translate(0.0F, 0.0F, -11000.0F);

         MatrixTransform globalData = renderGraphBuilder.getDefaultPass().getMetadata().mulLeft(projectionMatrix).mulRight(modelViewMatrix);

         passBuilder.setPopupSize(globalData);

         // The callback runs later, when the graph executes, so it keeps its own references to the
         // task list and the atlas height.
         List<CacheAllocation> capturedTasks = tasks;
         int atlasHeight = atlasTextureDesc.getHeight();

         passBuilder.setFocusState((context, cmdList, collector) -> this.renderTasks(capturedTasks, context, cmdList, collector, atlasHeight));
      }
   }

   private void renderTasks(List<CacheAllocation> tasks, ComponentHolder2 context, RenderBackend cmdList, ISceneCollector collector, int atlasHeight) {
      cmdList.drawMesh(BlendState.ALPHA_SEPARATE);

      try {
         for (CacheAllocation task : tasks) {
            this.renderTask(task, context, cmdList, collector, atlasHeight);
         }
      } finally {
         // Blending is reset in finally, so a task that throws does not leave alpha blending set
         // for later passes.
         cmdList.drawMesh((BlendState) null);
      }
   }

   private void renderTask(CacheAllocation task, ComponentHolder2 context, RenderBackend cmdList, ISceneCollector collector, int atlasHeight) {
      GuiContext globalContext = context.get(GuiContext.class);
      // Without a GuiContext the task is skipped and stays unreleased.
      if (globalContext == null) {
         return;
      }

      // The copied context routes the element's draws into this pass's scene collector.
      GuiContext guiContext = new GuiContext(globalContext.getVanillaContext(), globalContext.getMatrixStack(), collector);

      TextureRegion3 view = task.view;

      // For example, a view with y=900 and height=200 in a 1024-pixel atlas ends at 1100 and fails
      // this check.
      ASSERTS.that(
         view.atlasY + view.height <= atlasHeight,
         "View exceeds atlas bounds: y={} height={} atlasHeight={}",
         view.atlasY,
         view.height,
         atlasHeight
      );

      cmdList.pushDebugGroup("Element:" + task.key);

      try {
         cmdList.setViewport(view.atlasX, view.atlasY, view.width, view.height);

         cmdList.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);

         this.renderGuiElement(task, guiContext);

         // Batched geometry is flushed and then cleared after each element, so the next task
         // starts with an empty batch.
         if (collector instanceof SceneBatcher batcher) {
            RenderPassStats.setCurrentPass("cacheHud");
            batcher.render(cmdList);
            batcher.clearGeometry();
         }

         task.released = true;
         task.entry.frontBuffer = task.view;
         task.entry.backBuffer = task.view;
         task.entry.scheduleNext(Platform2.millis());
      } catch (Exception e) {
         LOGGER.error("Failed to render cache for {}: {}", task.key, e.getMessage(), e);
         task.released = false;
      } finally {
         cmdList.endFrame();
         cmdList.popDebugGroup("Element:" + task.key);
      }
   }

   private void renderGuiElement(CacheAllocation task, GuiContext guiContext) {
      AbstractLayoutElement element = task.entry.element;
      float elementScale = (float) element.getScale();
      double currentGuiScale = WindowInfo.getGuiScale();

      // The cached-render flag is set only while drawing and is cleared in finally, even if
      // rendering throws.
      element.setCachedRender(true);

      ZLayerMatrixStack guiStack = guiContext.getMatrixStack();

      guiStack.pushMatrix();

      try {
         guiStack.setIdentity();

         guiStack.setZLayer(TimingDefaults.cacheLimit);

         // The element is drawn 32 pixels in from the top-left corner of its atlas region.
         guiStack.translate((float) (task.view.atlasX + 32), (float) (task.view.atlasY + 32));

         // For example, an element scale of 1.5 at a GUI scale of 2 gives a combined scale of 3.
         float combinedScale = (float) ((double) elementScale * currentGuiScale);

         guiStack.scale(combinedScale, combinedScale);

         element.prepare(OverlayType.HUD_OVERLAY);

         element.render(OverlayType.HUD_OVERLAY, guiContext);
      } finally {
         guiStack.popMatrix();

         element.setCachedRender(false);
      }
   }

   public static class TaskData {

      public final Int2ObjectMap<List<CacheAllocation>> tasksByAtlas;

      public TaskData(Int2ObjectMap<List<CacheAllocation>> renderTaskMap) {
         this.tasksByAtlas = renderTaskMap;
      }
   }
}
