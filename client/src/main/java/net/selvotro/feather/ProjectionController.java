/*
 * Builds projection, model-view and lighting data for each phase and swaps them in and out of the
 * global RenderSystem state. getPhaseInfo computes matrices for world and GUI phases, uses an
 * identity setup for other phases, or returns a stored custom value; applyPhase uploads the
 * projection and installs it. captureProjection and restoreProjection put projection and fog
 * buffers back from snapshots, while saveState and restoreState keep the current objects
 * themselves.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Set;

import net.minecraft.class_10366;
import net.minecraft.class_308;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.lwjgl.system.MemoryStack;

public class ProjectionController {
   /**
    * Phases that get full world or GUI treatment, filled in the static block; Set.of throws if the
    * source array holds duplicates.
    */
   public static final Collection<RenderPhase> WORLD_AND_UI_PHASES;
   /**
    * Read only for CUSTOM_PASS and set through Access; it is null until set, so getPhaseInfo can
    * return null.
    */
   PhaseInfo customPhaseInfo = null;
   /**
    * A single stack reused by every applyPhase and installed as RenderSystem's model-view stack.
    */
   private final Matrix4fStack modelViewStack = new Matrix4fStack();
   private final LazyValue<GpuBuffer> projectionUbo = LazyValue.of(this::createProjectionBuffer);

   public ProjectionController() {
   }

   public PhaseInfo getPhaseInfo(RenderPhase phase) {
      if (phase == RenderPhase.CUSTOM_PASS) {
         return this.customPhaseInfo;
      } else if (!WORLD_AND_UI_PHASES.contains(phase)) {
         // Phases outside the set get identity matrices and two fixed light directions pointing
         // opposite ways along z.
         Vector3fc[] shaderLights = new Vector3fc[]{new Vector3f(0.0F, 0.0F, 1.0F), new Vector3f(0.0F, 0.0F, -1.0F)};
         return new PhaseInfo(phase, new Matrix4f(), new Matrix4f(), shaderLights);
      } else {
         class_308 mgr = class_310.method_1551().field_1773.method_71114();
         class_308.class_11274 entry = ((ShaderLightAccess)mgr).feather$getLastEntrySetup();
         Vector3f[] shaderLights = ((ShaderLightAccess)mgr).feather$getShaderLights(entry);
         Matrix4f modelView;
         if (phase.withinGui()) {
            // Places z = 0 at view depth -11000, the far end of uiProjection's 1000 to 11000
            // range, so GUI content with a larger z comes nearer.
            modelView = new Matrix4f().setTranslation(0.0F, 0.0F, -11000.0F);
         } else {
            // Copies the current model-view so later RenderSystem changes don't alter the stored
            // info.
            modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
         }

         // Copies the matrix because computeProjection can return the accessor's own instance.
         Matrix4f projection = new Matrix4f(this.computeProjection(phase));
         // Clones the light array so the stored info doesn't share the accessor's array.
         return new PhaseInfo(phase, projection, modelView, (Vector3fc[])shaderLights.clone());
      }
   }

   public SavedProjection captureProjection(RenderPhase phase, PassContext ctx) {
      PhaseInfo phaseInfo = this.getPhaseInfo(phase);
      BufferSnapshotter snapshotter = ctx.getBufferSnapshotter();
      GpuBufferSlice projSlice = RenderSystem.getProjectionMatrixBuffer();
      // assert only checks when assertions are enabled; otherwise a null slice reaches capture.
      assert projSlice != null;

      GlBufferView projBufferView = snapshotter.capture(projSlice);
      class_10366 projectionType = RenderSystem.getProjectionType();
      GpuBufferSlice fogSlice = RenderSystem.getShaderFog();
      assert fogSlice != null;

      GlBufferView fogBufferView = snapshotter.capture(fogSlice);
      return new SavedProjection(phaseInfo, projectionType, projBufferView, fogBufferView);
   }

   public void applyPhase(PhaseInfo phase) {
      // Copies the phase's matrix values into the shared stack, so later pushes leave the
      // PhaseInfo unchanged.
      this.modelViewStack.set(phase.modelView);
      RenderSystem.modelViewStack = this.modelViewStack;
      GpuBufferSlice projectionSlice = this.projectionUbo.get().slice();

      try (MemoryStack stack = MemoryStack.stackPush()) {
         // Writes the projection in std140 layout into a stack buffer of the projection UBO's
         // size; the try block frees it after the upload.
         ByteBuffer data = Std140Builder.onStack(stack, RenderSystem.PROJECTION_MATRIX_UBO_SIZE).putMat4f(phase.projection).get();
         RenderSystem.getDevice().createCommandEncoder().writeToBuffer(projectionSlice, data);
      }

      // Keeps the current projection type and changes only the matrix.
      RenderSystem.setProjectionMatrix(projectionSlice, RenderSystem.getProjectionType());
   }

   public void restoreProjection(SavedProjection savedProjection) {
      // Restores only projection and fog, so the model-view stack installed by applyPhase stays in
      // place.
      RenderSystem.setProjectionMatrix(savedProjection.projectionBuffer.toGpuBufferSlice(), savedProjection.projectionType);
      RenderSystem.setShaderFog(savedProjection.fogBuffer.toGpuBufferSlice());
   }

   public SavedRenderState saveState(RenderPhase phase) {
      // Stores the current stack object and slices as they are, without snapshots, and
      // restoreState reinstalls exactly these.
      return new SavedRenderState(RenderSystem.modelViewStack, RenderSystem.getProjectionMatrixBuffer(), RenderSystem.getProjectionType(), RenderSystem.getShaderFog());
   }

   public void restoreState(SavedRenderState savedRenderState) {
      RenderSystem.modelViewStack = savedRenderState.modelViewStack;
      RenderSystem.setProjectionMatrix(savedRenderState.projectionBuffer, savedRenderState.projectionType);
      RenderSystem.setShaderFog(savedRenderState.fogBuffer);
   }

   private Matrix4f computeProjection(RenderPhase phase) {
      Matrix4f projectionMatrix;
      // GUI is checked first here, as in getPhaseInfo's model-view choice, so both pick the same
      // branch.
      if (phase.withinGui()) {
         projectionMatrix = uiProjection();
      } else {
         if (!phase.withinWorld()) {
            // getPhaseInfo calls this only for phases in WORLD_AND_UI_PHASES, which are expected
            // to be world or GUI phases.
            throw new UnsupportedOperationException();
         }

         projectionMatrix = ((ProjectionMatrixAccessor)class_310.method_1551().field_1773.field_60105).feather$getProjectionMatrix();
      }

      return projectionMatrix;
   }

   private GpuBuffer createProjectionBuffer() {
      // Sized to hold exactly one projection UBO, matching the std140 write in applyPhase.
      return RenderSystem.getDevice().createBuffer(() -> "Feather projection matrix UBO", 136, RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
   }

   private static Matrix4f uiProjection() {
      int scaledWidth = WindowHelper.getX();
      int scaledHeight = WindowHelper.getY();
      int reverseZ = 1;
      float near = 1000.0F;
      float far = 11000.0F;
      // Builds an orthographic projection over the scaled window with bottom and top swapped, so y
      // grows downward. For a 480x270 window, x runs 0 to 480 left to right and y runs 0 to 270
      // from top to bottom.
      return new Matrix4f().setOrtho(0.0F, scaledWidth, scaledHeight, 0.0F, 1000.0F, 11000.0F);
   }

   static {
      WORLD_AND_UI_PHASES = Set.of(RenderPhase.worldAndUiPhases());
   }

   /**
    * Static accessors that give code in other packages access to the package-private
    * customPhaseInfo.
    */
   public static class Access {
      public Access() {
      }

      public static void setCustomPhaseInfo(ProjectionController $this, PhaseInfo customPhaseInfo) {
         $this.customPhaseInfo = customPhaseInfo;
      }

      public static PhaseInfo getCustomPhaseInfo(ProjectionController $this) {
         return $this.customPhaseInfo;
      }
   }
}
