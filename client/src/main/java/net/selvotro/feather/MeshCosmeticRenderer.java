/*
 * Draws mesh-based cosmetics into a command list. render skips players that are neither visible
 * nor a preview. It looks up the cosmetic's model renderer and requires a MeshCosmetic with
 * geometry loaded and an available texture. It then, for each open mesh, builds a model matrix
 * from the pose and anchor transforms and binds shader, uniforms and mesh. One matrix stack and
 * one bind group are shared by all calls and rewritten for each mesh.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fStack;

@Singleton
public class MeshCosmeticRenderer {
   private static final FeatherAssert LOGGER = Assertions.forName("MeshCosmeticBatcher");
   private final TextureManager cosmeticsTextures;
   private final CosmeticRenderManager renderManager;
   private final RenderPipeline3 pipeline;
   private final ShaderProgramData bindGroup;
   /**
    * Holds up to 8 matrices; render pushes one level per mesh and pops it in finally, so each mesh
    * starts from the same base.
    */
   private final Matrix4fStack modelMatrix = new Matrix4fStack(8);

   @Inject
   public MeshCosmeticRenderer(LayoutManager layoutManager, TextureManager cosmeticsTextureManager, CosmeticRenderManager renderManager) {
      this.cosmeticsTextures = cosmeticsTextureManager;
      this.renderManager = renderManager;
      // The pipeline must exist first because the bind group is created from it.
      this.pipeline = createPipeline();
      this.bindGroup = ShaderProgramData.create(layoutManager, this.pipeline);
   }

   public void render(CosmeticGeometry geometry, RenderBackend cmdList) {
      AnimatablePlayerState playerState = geometry.playerState;
      // A missing renderer is logged below, but a missing texture returns silently.
      if (playerState.isVisible() || playerState.isPreviewPlayer()) {
         MeshCosmetic modelRenderer = this.findMeshRenderer(geometry.cosmeticDescriptor.cosmetic);
         if (modelRenderer != null && modelRenderer.isGeoLoaded()) {
            MeshCosmeticsModel model = modelRenderer.getBatcher();
            AnimationAtlas sprite = this.cosmeticsTextures.getTexture(geometry.cosmeticDescriptor.toState());
            if (sprite == null) {
               return;
            }

            ScenePreviewAnimatable animatableCosmetic = playerState.getPlayer();
            // Null when the animatable is not a class_742; the armor offset is then skipped.
            class_742 player = animatableCosmetic instanceof class_742 ? (class_742)animatableCosmetic : null;
            // Clearing discards leftovers from earlier calls before the pose replaces the current
            // matrix; the base then flips x and y and shifts 1.5 in y.
            this.modelMatrix.clear();
            this.modelMatrix.set(geometry.getPose().pose());
            this.modelMatrix.scale(-1.0F, -1.0F, 1.0F);
            this.modelMatrix.translate(0.0F, -1.5F, 0.0F);
            List<Pair2<VertexMesh, ModelAnchor>> meshes = model.getPairs();

            for(Pair2<VertexMesh, ModelAnchor> pair : meshes) {
               VertexMesh mesh = pair.getFirst();
               ModelAnchor anchor = pair.getSecond();
               if (mesh.isOpen()) {
                  this.modelMatrix.pushMatrix();

                  try {
                     CosmeticTransforms.apply(this.modelMatrix, animatableCosmetic, anchor, playerState);
                     if (player != null) {
                        CosmeticTransforms.applyArmorOffset(this.modelMatrix, anchor, player);
                     }

                     // Scaling by 1/16 comes after the anchor transforms, so their translations
                     // are not shrunk.
                     this.modelMatrix.scale(0.0625F, 0.0625F, 0.0625F);
                     // Texture and light are rebound per mesh because the shared bind group is
                     // overwritten each time.
                     this.uploadSprite(playerState, sprite);
                     this.bindGroup.setMat4("ModelMat", this.modelMatrix);
                     cmdList.setShader(this.pipeline);
                     cmdList.bindRenderState(this.bindGroup);
                     cmdList.applyDepthState(mesh.getFMesh());
                  } finally {
                     // Popping in finally keeps the stack balanced if a transform or bind throws.
                     this.modelMatrix.popMatrix();
                  }
               }
            }

         } else {
            LOGGER.fail("Model renderer unavailable for cosmetic: {}", geometry.cosmeticDescriptor.cosmetic.getSlug());
         }
      }
   }

   private void uploadSprite(AnimatablePlayerState playerState, AnimationAtlas sprite) {
      TextureLayout atlasData = sprite.getAtlasData();
      // The frame index divided by the tiles per atlas selects which texture location holds the
      // current frame.
      class_2960 spriteLocation = sprite.getTextureLocation(sprite.getCurrentFrame() / atlasData.tilesPerAtlas);
      int lightCoords = playerState.getLightCoords();
      // The packed light value is split into block and sky parts for the LightMapCoord uniform.
      this.bindGroup.bindTexture(spriteLocation).setSamplerDesc(sprite.getSampler()).setIVec2("LightMapCoord", ColorUtil.blockLight(lightCoords), ColorUtil.skyLight(lightCoords));
   }

   @Nullable
   private MeshCosmetic findMeshRenderer(Cosmetic cosmetic) {
      EmoteRenderer renderer = this.renderManager.getModelRenderer(cosmetic);
      // Any renderer that is not a MeshCosmetic yields null, which render logs as unavailable.
      return renderer instanceof MeshCosmetic meshRenderer ? meshRenderer : null;
   }

   private RenderPipeline3 createPipeline() {
      ShaderProgramKey meshShader = SurfaceShaderBuilder.create("surfaces/mesh_cosmetic.glsl", VertexFormats2.MAIN)
         .enableTexture()
         .enableLit()
         .enableFog()
         .enableLightmapUniform()
         .build();
      // Triangles with depth testing on, blending off and culling off, so both faces of each
      // triangle are drawn.
      return new RenderPipeline3.Builder()
         .setShader(meshShader)
         .setPrimitiveType(PrimitiveType.TRIANGLES)
         .enableDepth()
         .disableBlending()
         .disableCulling()
         .build();
   }

   /**
    * Resets the shared matrix stack between uses of render.
    */
   public void clear() {
      this.modelMatrix.clear();
   }
}
