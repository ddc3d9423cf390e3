/*
 * Turns entity render requests into GUI sprite quads backed by a shared entity atlas. submit asks
 * the atlas for a slot keyed by the entity's integer id and writes the requested yaw, pitch and
 * scale into that slot's entry. Once the atlas texture is valid, submit hands the collector a
 * GuiSpriteGeometry carrying the slot's UV rectangle, and the render methods later draw that
 * geometry through an ItemRenderer2. An inner feature registered with the executor's pass registry
 * binds the atlas and wraps each frame in beginPass and endPass. close undoes the registration,
 * closes the atlas and releases EntityAtlasRenderer's resources.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.List;

import net.minecraft.class_310;

public class EntityBatcher {
   private static final FeatherAssert LOGGER = Assertions.forName("EntityBatcher");
   private final class_310 client = class_310.method_1551();
   private final ItemRenderer2 quadRenderer;
   final EntityAtlas atlas;
   private final FrameExecutor batchedCsmMap;
   private final EntityBatcher.EntityBatcherAtlas batcherAtlas;
   private boolean closed = false;

   public EntityBatcher(LayoutManager shaderLayoutManager, FrameExecutor executor) {
      this.quadRenderer = new ItemRenderer2(shaderLayoutManager);
      this.batchedCsmMap = executor;
      // The atlas is 2048 in size and holds 64-size entity slots with 4 of padding, a 250 ms
      // time-to-live and at most 64 entries. It is limited to the phase set that
      // phasesWithinExcluding builds from GUI_START, GUI_END and GUI_INVENTORY_PLAYER_PIP.
      this.atlas = EntityAtlas.builder().withAtlasSize(2048).withEntitySize(64).withPadding(4).withTtlMs(250L).withMaxEntries(64).withPhases(RenderPhase.phasesWithinExcluding(RenderPhase.GUI_START, RenderPhase.GUI_END, RenderPhase.GUI_INVENTORY_PLAYER_PIP)).build();
      this.batcherAtlas = new EntityBatcher.EntityBatcherAtlas();
      // Registering the feature hooks the atlas into the executor's frame loop, so close must
      // unregister it from this same registry.
      executor.getPassRegistry().register(this.batcherAtlas);
   }

   public void submit(ISceneCollector sceneCollector, EntityRenderScene data) {
      // A request whose entity is null, fails method_5805 or passes method_31481 produces nothing.
      if (data.entity != null && data.entity.method_5805() && !data.entity.method_31481()) {
         AtlasHandle<Integer> handle = this.atlas.schedule(data.entity.method_5628(), data.entity);
         // With an invalid handle the entity is dropped for this call: no entry is updated and
         // nothing is drawn.
         if (!handle.isValid()) {
            return;
         }

         EntityEntry entry = (EntityEntry)handle.getEntry();
         if (entry == null) {
            return;
         }

         entry.setRenderYaw(data.yaw);
         entry.setRenderPitch(data.pitch);
         entry.setRenderScale(data.scale);
         RhiTexture texture = handle.getTexture();
         // The entry has already been updated at this point, so a null or not-yet-valid texture
         // skips only the draw for this call.
         if (texture != null && texture.isValid()) {
            GuiSpriteGeometry geometry = new GuiSpriteGeometry(RenderState.OPAQUE_BLEND, data.transform, data.offsetX, data.offsetY, data.offsetZ, texture.getHandle(), handle.getU0(), handle.getV0(), handle.getU1(), handle.getV1(), data.renderWidth, data.renderHeight);
            sceneCollector.submitGeometry(geometry);
         }
      }
   }

   public void renderGeometry(RenderBackend cmdList, LinearBufferPool bufferPool, GuiSpriteGeometry geometry) {
      this.quadRenderer.renderItem(cmdList, bufferPool, geometry);
   }

   public void renderGeometries(RenderBackend cmdList, LinearBufferPool bufferPool, List<IGeometryData> list, int start, int count) {
      this.quadRenderer.renderItems(cmdList, bufferPool, list, start, count);
   }

   public EntityAtlas getAtlas() {
      return this.atlas;
   }

   public void close() {
      // The flag makes repeated close calls no-ops, so the static releaseResources call runs at
      // most once per batcher.
      if (!this.closed) {
         this.closed = true;
         if (this.batcherAtlas != null) {
            this.batchedCsmMap.getPassRegistry().unregister(this.batcherAtlas);
         }

         if (this.atlas != null) {
            this.atlas.close();
         }

         EntityAtlasRenderer.releaseResources();
      }
   }

   /**
    * Feeds the registry's frame callbacks into the atlas. initialize and close do nothing here
    * because the outer close owns the atlas.
    */
   class EntityBatcherAtlas implements RenderFeature {
      @Override
      public void initialize() {
      }

      @Override
      public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
         EntityBatcher.this.atlas.bindState(queue, resourcePool);
      }

      @Override
      public void onBeforeFrame() {
         EntityBatcher.this.atlas.beginPass();
      }

      @Override
      public void onAfterFrame() {
         EntityBatcher.this.atlas.endPass();
      }

      @Override
      public void close() {
      }

      @Override
      public String getName() {
         return "EntityBatcherAtlas";
      }
   }
}
