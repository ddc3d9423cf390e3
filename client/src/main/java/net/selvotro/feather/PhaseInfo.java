/*
 * Bundles a render phase with its projection matrix, its model-view matrix and its shader light
 * directions.
 */
package net.selvotro.feather;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;

public class PhaseInfo {
   public final RenderPhase phase;
   public final Matrix4fc projection;
   public final Matrix4fc modelView;
   public final Vector3fc[] shaderLights;

   public PhaseInfo(RenderPhase phase, Matrix4fc projection, Matrix4fc modelView, Vector3fc[] shaderLights) {
      this.phase = phase;
      this.projection = projection;
      this.modelView = modelView;
      // Stores the array reference as given, so the caller and this object share one array.
      this.shaderLights = shaderLights;
   }
}
