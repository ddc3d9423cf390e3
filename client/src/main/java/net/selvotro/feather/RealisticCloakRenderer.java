/*
 * Turns the simulated node positions of a cloth cloak into a textured mesh and queues it to be
 * drawn later in the frame. render sets up the pose, picks the atlas texture for the current frame
 * and fills the shader inputs. It then uses the last render phase to choose which phase the mesh
 * is queued for. buildCloakGeometry writes one vertex per node per face into the queue's buffer,
 * taking u,v values that the atlas layout copied into vertexData. buildIndexBuffer produces the
 * matching triangle list; like the geometry code, it hard-codes four pieces of sixteen nodes.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_7833;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

/**
 * Handles rendering cloaks using a texture atlas.
 */
public class RealisticCloakRenderer extends CloakPipeline {

   /**
    * Holds one u,v pair per vertex slot, read at (offset + index) * 2. 52 * 4 * 2 is 416 floats,
    * or 208 pairs, which equals the vertices emitted for four pieces of sixteen nodes: 64 front,
    * 64 back, 32 left, 32 right, 8 top and 8 bottom.
    */
   private final FloatBuffer vertexData = FloatBuffer.allocate(52 * 4 * 2);
   private final Provider<LayoutManager> cloakProvider = GuiceServices.getProvider(LayoutManager.class);

   /**
    * Renders a cloak
    *
    * @param targetPieces     The current pieces of the cloak
    * @param atlas            The atlas being rendered
    * @param packedColor      The packed sky light and block light data
    * @param isliquidcontours True to set the light direction uniforms and queue the cloak for the end of the UI pass
    */
   public void render(class_4587 poseStack, ClothPiece[] rotations, ClothPiece[] targetPieces, Atlas atlas, int packedColor, boolean isliquidcontours) {
      // Returns before any push, so nothing is left to pop and no mesh is queued for the shadow
      // pass.
      if(IrisSupport.IrisApi.isRenderingShadowPass()) return;

      // Undone by the two pops at the end of the method, in reverse order.
      RenderMatrices.pushPose(poseStack);
      RenderMatrices.pushStack();
      RenderMatrices.rotate(class_7833.field_40716.rotationDegrees(180F));

      var grid = atlas.getGrid();

      // Integer division picks the texture holding the current frame: with tilesPerTexture 5,
      // frames 0 to 3 use texture 0 and frame 9 uses texture 2.
      class_2960 texture = atlas.getFrameTexture(atlas.getCurrentFrame() / (grid.tilesPerTexture - 1));

      ShaderProgramData data = new ShaderProgramData(cloakProvider.get().getLayout(pipeline));
      data.setSamplerLocation(texture)
              .setSamplerProvider(atlas.getMode())
              .setIVec2("LightMapCoord", ColorUtil.lowHalf(packedColor), ColorUtil.extractRed(packedColor));

      if(isliquidcontours) {
         data.setVec3(LightUniformUpdater.light0DirectionName, LightUniformUpdater.light0Direction);
         data.setVec3(LightUniformUpdater.light1DirectionName, LightUniformUpdater.light1Direction);
      }

      CloakMeshQueue queue = GuiceServices.getInstance(CloakMeshQueue.class);
      RenderPhase phase = GuiceServices.getInstance(RenderGraphExecutor.class).getLastPhase();
      // The mesh is batched only when the flag is off and the last phase is before
      // WORLD_AFTER_ENTITIES; otherwise it is immediate only from WORLD_END on. Any other
      // combination, such as the flag set while the phase is still before WORLD_END, takes the
      // assertion branch and queues nothing.
      boolean batched = !isliquidcontours && phase.lessThan(RenderPhase.WORLD_AFTER_ENTITIES);
      boolean immediate = !batched && phase.greaterOrEqualThan(RenderPhase.WORLD_END);
      if(immediate || batched) {
         ShortIndexBuffer vbo = queue.getSmallBuffer();
         buildCloakGeometry(vbo, targetPieces, atlas);
         vbo.uploadAll();
         // Batched meshes are queued for WORLD_AFTER_ENTITIES and immediate ones for GUI_END. Both
         // carry the small buffer just built and uploaded, so geometry must be complete before
         // uploadAll.
         CloakMeshQueue.CloakSubmission entry = new CloakMeshQueue.CloakSubmission(
                 batched ? RenderPhase.WORLD_AFTER_ENTITIES : RenderPhase.GUI_END, vbo, pipeline, data);
         if(batched) queue.submit(entry);
         else queue.submit(entry);
      } else {
         Assert.unreachable("Cannot neither batch nor immediately render the realistic cloak!");
      }

      RenderMatrices.popStack();
      RenderMatrices.popPose();
   }

   /**
    * Writes one vertex into slot offset + index, with position and normal from the arguments and
    * texture coordinates from vertexData at the same slot. Returning index + 1 lets each face keep
    * its own running counter; the front face, for example, counts 0 to 63 across four pieces.
    */
   private int emitQuad(ShortIndexBuffer vbo, int offset, int index, float x, float y, float z, float nx, float ny, float nz) {
      float u = this.vertexData.get((offset + index) * 2);
      float v = this.vertexData.get((offset + index) * 2 + 1);
      int pos = offset + index;
      vbo.getUsage().position(true, x, y, z).texture(u, v).normal(true, nx, ny, nz);
      vbo.uploadElement(pos, vbo.getUsage());
      return index + 1;
   }

   private void buildCloakGeometry(ShortIndexBuffer vbo, ClothPiece[] targetPieces, Atlas atlas) {
      ((SpriteAtlasLayout) atlas.getGrid()).fillFrameVertices(atlas.getCurrentFrame(), this.vertexData);
      // Pieces are spread evenly in depth from -0.3125 to +0.3125; with four pieces the step is
      // 0.625 / 3 ≈ 0.2083. This depth is passed as the first position component of every vertex.
      float z = -0.3125F;
      float offsetZ = 0.625F / (targetPieces.length - 1);
      int p1Ind = 0;
      int p2Ind = 0;
      int p3Ind = 0;
      int p4Ind = 0;
      int bottomInd = 0;
      int topInd = 0;
      Vector2f2 point = new Vector2f2();
      Vector2f2 nextPoint = new Vector2f2();
      Vector2f2 counterClockwise = new Vector2f2();
      for(int index = 0; index < targetPieces.length; ++index) {
         var target = targetPieces[index];
         for(int pointIndex = 0; pointIndex < target.getNodes().length; ++pointIndex) {
            point.y = target.getNodes()[pointIndex].position.y;
            point.x = target.getNodes()[pointIndex].position.x;
            // Positions are made relative to the piece's first node, with y raised by 0.125, so
            // every piece starts at (0, 0.125).
            point.x -= target.getNodes()[0].position.x;
            point.y += 0.125F - target.getNodes()[0].position.y;
            // For nodes 0 to 14, nextPoint is the segment to the following node and
            // counterClockwise is that segment scaled by 0.0625. Node 15 has no follower and
            // reuses node 14's values. The scaled segment shifts the second vertex of each pair
            // and every back-face vertex.
            if(pointIndex != 15) {
               Vector2f2.subtract(targetPieces[index].getNodes()[pointIndex + 1].position, targetPieces[index].getNodes()[pointIndex].position, nextPoint);
               counterClockwise.setFrom(nextPoint);
               counterClockwise.scale(0.0625F);
            }
            // Top (node 0) and bottom (node 15) each get two vertices per piece, the node itself
            // and the node shifted by the scaled segment, with up or down normals.
            if(pointIndex == 0) {
               topInd = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_TOP, topInd,
                       z, point.x, point.y, 0.0F, 1.0F, 0.0F);
               topInd = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_TOP, topInd,
                       z, point.x + counterClockwise.x, point.y + counterClockwise.y, 0.0F, 1.0F, 0.0F);
            }
            if(pointIndex == 15) {
               bottomInd = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_BOTTOM, bottomInd,
                       z, point.x, point.y, 0.0F, -1.0F, 0.0F);
               bottomInd = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_BOTTOM, bottomInd,
                       z, point.x + counterClockwise.x, point.y + counterClockwise.y, 0.0F, -1.0F, 0.0F);
            }
            // Only the first piece feeds the left face and only the fourth the right face, with
            // two vertices per node each.
            if(index == 0) {
               p4Ind = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_LEFT, p4Ind,
                       z, point.x, point.y, 1.0F, 0.0F, 0.0F);
               p4Ind = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_LEFT, p4Ind,
                       z, point.x + counterClockwise.x, point.y + counterClockwise.y, 1.0F, 0.0F, 0.0F);
            }
            if(index == 3) {
               p3Ind = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_RIGHT, p3Ind,
                       z, point.x, point.y, -1.0F, 0.0F, 0.0F);
               p3Ind = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_RIGHT, p3Ind,
                       z, point.x + counterClockwise.x, point.y + counterClockwise.y, -1.0F, 0.0F, 0.0F);
            }
            // Front and back get one vertex per node. Their normals are the segment direction,
            // negated for the front and as-is for the back, placed in the last two normal
            // components.
            p1Ind = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_FRONT, p1Ind,
                    z, point.x, point.y, 0.0F, -nextPoint.x, -nextPoint.y);
            p2Ind = emitQuad(vbo, CloakRenderLayer.UV_OFFSET_BACK, p2Ind,
                    z, point.x + counterClockwise.x, point.y + counterClockwise.y, 0.0F, nextPoint.x, nextPoint.y);
         }

         z += offsetZ;
      }

   }

   /**
    * Builds the index buffer for cloaks
    *
    * @param indicesCount the vbo size
    * @return the vbo
    */
   public static ShortBuffer buildIndexBuffer(int indicesCount) {
      // Emits two triangles (six indices) per quad. Top, bottom, front and back quads join piece j
      // to j + 1; left and right quads join node k to k + 1. The numbers follow the slots
      // buildCloakGeometry writes. In total it writes 756 indices (45 front, 45 back, 15 left, 15
      // right, 3 top, 3 bottom quads), so indicesCount must be at least 756.
      ShortBuffer vbo = BufferUtil.createShortBuffer(indicesCount);

      for(int j = 0; j < 4; ++j) {
         for(int k = 0; k < 16; ++k) {
            if(k == 15) {
               if(j != 3) {
                  // Node 15 only closes the bottom edge between pieces, so no side, front or back
                  // quad starts from the last node.
                  vbo.put((short) (CloakRenderLayer.UV_OFFSET_BOTTOM + j * 2)).put((short) (CloakRenderLayer.UV_OFFSET_BOTTOM + j * 2 + 2)).put((short) (CloakRenderLayer.UV_OFFSET_BOTTOM + j * 2 + 3)).put((short) (CloakRenderLayer.UV_OFFSET_BOTTOM + j * 2 + 3)).put((short) (CloakRenderLayer.UV_OFFSET_BOTTOM + j * 2 + 1)).put((short) (CloakRenderLayer.UV_OFFSET_BOTTOM + j * 2));
               }
            } else {
               if(k == 0 && j != 3) {
                  vbo.put((short) (CloakRenderLayer.UV_OFFSET_TOP + j * 2)).put((short) (CloakRenderLayer.UV_OFFSET_TOP + j * 2 + 1)).put((short) (CloakRenderLayer.UV_OFFSET_TOP + j * 2 + 3)).put((short) (CloakRenderLayer.UV_OFFSET_TOP + j * 2 + 3)).put((short) (CloakRenderLayer.UV_OFFSET_TOP + j * 2 + 2)).put((short) (CloakRenderLayer.UV_OFFSET_TOP + j * 2));
               }
               // Piece 3 is the last one and only adds right-side quads, since front and back
               // quads need a piece j + 1.
               if(j == 3) {
                  vbo.put((short) (CloakRenderLayer.UV_OFFSET_RIGHT + k * 2)).put((short) (CloakRenderLayer.UV_OFFSET_RIGHT + k * 2 + 1)).put((short) (CloakRenderLayer.UV_OFFSET_RIGHT + k * 2 + 3)).put((short) (CloakRenderLayer.UV_OFFSET_RIGHT + k * 2 + 3)).put((short) (CloakRenderLayer.UV_OFFSET_RIGHT + k * 2 + 2)).put((short) (CloakRenderLayer.UV_OFFSET_RIGHT + k * 2));
               } else {
                  if(j == 0) {
                     vbo.put((short) (CloakRenderLayer.UV_OFFSET_LEFT + k * 2)).put((short) (CloakRenderLayer.UV_OFFSET_LEFT + k * 2 + 2)).put((short) (CloakRenderLayer.UV_OFFSET_LEFT + k * 2 + 3)).put((short) (CloakRenderLayer.UV_OFFSET_LEFT + k * 2 + 3)).put((short) (CloakRenderLayer.UV_OFFSET_LEFT + k * 2 + 1)).put((short) (CloakRenderLayer.UV_OFFSET_LEFT + k * 2));
                  }

                  // Front and back slots are numbered 16 * piece + node, so frontI + 16 is the
                  // same node on the next piece. The back quad lists its corners in the opposite
                  // order to the front, reversing the winding, as top and bottom, and left and
                  // right, also do.
                  int frontI = CloakRenderLayer.UV_OFFSET_FRONT + 16 * j + k;
                  vbo.put((short) frontI).put((short) (frontI + 16)).put((short) (frontI + 16 + 1)).put((short) (frontI + 16 + 1)).put((short) (frontI + 1)).put((short) frontI);
                  int backI = CloakRenderLayer.UV_OFFSET_BACK + 16 * j + k;
                  vbo.put((short) backI).put((short) (backI + 1)).put((short) (backI + 16 + 1)).put((short) (backI + 16 + 1)).put((short) (backI + 16)).put((short) backI);
               }
            }
         }
      }

      return vbo;
   }
}
