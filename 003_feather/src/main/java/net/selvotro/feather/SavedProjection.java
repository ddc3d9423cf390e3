package net.selvotro.feather;

import net.minecraft.class_10366;

/**
 * Projection and fog snapshots plus phase info, used by restoreProjection.
 */
public class SavedProjection {
   public final PhaseInfo phaseInfo;
   public final class_10366 projectionType;
   public final BufferView projectionBuffer;
   public final BufferView fogBuffer;

   public SavedProjection(PhaseInfo phaseInfo, class_10366 projectionType, BufferView projectionBuffer, BufferView fogBuffer) {
      this.phaseInfo = phaseInfo;
      this.projectionType = projectionType;
      this.projectionBuffer = projectionBuffer;
      this.fogBuffer = fogBuffer;
   }
}
