/*
 * Holds with final fields what captureProjection gathered: the phase info, the projection type,
 * and the snapshot views of the projection and fog buffers.
 */
package net.selvotro.feather;

import net.minecraft.class_10366;

/**
 * Projection and fog snapshots plus phase info, used by restoreProjection.
 */
public class SavedProjection {
   public final PhaseInfo phaseInfo;
   public final class_10366 projectionType;
   /**
    * restoreProjection turns this view and fogBuffer back into GPU buffer slices; it does not read
    * phaseInfo.
    */
   public final GlBufferView projectionBuffer;
   public final GlBufferView fogBuffer;

   public SavedProjection(PhaseInfo phaseInfo, class_10366 projectionType, GlBufferView projectionBuffer, GlBufferView fogBuffer) {
      this.phaseInfo = phaseInfo;
      this.projectionType = projectionType;
      this.projectionBuffer = projectionBuffer;
      this.fogBuffer = fogBuffer;
   }
}
