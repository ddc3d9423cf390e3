/*
 * Holds three flags (health, hunger, saturation) that map to ProtocolFeature bits. The flags can
 * be read from a migrated legacy mask and written back as a protocol mask. They choose field by
 * field between two SurvivalState values and can be diffed against an earlier mask to find
 * switched features. SurvivalState rejects out-of-range values at construction.
 */
package net.selvotro.feather;

public record SurvivalUpdateMask(boolean health, boolean hunger, boolean saturation) {
   public static final SurvivalUpdateMask NONE = new SurvivalUpdateMask(false, false, false);

   public static SurvivalUpdateMask fromLegacyMask(long mask) {
      // The legacy mask is migrated first; bits other than these three features are dropped.
      long migrated = ProtocolFeature.migrateLegacySurvivalMask(mask);
      return new SurvivalUpdateMask(
         isSet(migrated, ProtocolFeature.POSITIVE_HEALTH_UPDATES),
         isSet(migrated, ProtocolFeature.HUNGER),
         isSet(migrated, ProtocolFeature.SATURATION)
      );
   }

   public boolean hasAny() {
      return this.health || this.hunger || this.saturation;
   }

   /**
    * Ors in one bit per set flag; NONE gives 0.
    */
   public long toProtocolMask() {
      long mask = 0L;
      if (this.health) {
         mask |= ProtocolFeature.POSITIVE_HEALTH_UPDATES.protocolBit();
      }
      if (this.hunger) {
         mask |= ProtocolFeature.HUNGER.protocolBit();
      }
      if (this.saturation) {
         mask |= ProtocolFeature.SATURATION.protocolBit();
      }
      return mask;
   }

   /**
    * A set flag keeps the visible value and a clear one takes the authoritative; with only health
    * set, visible health 18 and authoritative 20 yields 18 plus the authoritative food and
    * saturation.
    */
   public SurvivalUpdateMask.SurvivalState merge(SurvivalUpdateMask.SurvivalState visible, SurvivalUpdateMask.SurvivalState authoritative) {
      return new SurvivalUpdateMask.SurvivalState(
         this.health ? visible.health() : authoritative.health(),
         this.hunger ? visible.foodLevel() : authoritative.foodLevel(),
         this.saturation ? visible.saturation() : authoritative.saturation()
      );
   }

   /**
    * The reverse choice: set flags take the predicted value, clear ones keep the visible value.
    */
   public SurvivalUpdateMask.SurvivalState resolvePredicted(SurvivalUpdateMask.SurvivalState visible, SurvivalUpdateMask.SurvivalState predicted) {
      return new SurvivalUpdateMask.SurvivalState(
         this.health ? predicted.health() : visible.health(),
         this.hunger ? predicted.foodLevel() : visible.foodLevel(),
         this.saturation ? predicted.saturation() : visible.saturation()
      );
   }

   /**
    * Previous (true, false, false) and this (true, true, false) give (false, true, false).
    */
   public SurvivalUpdateMask newlyEnabled(SurvivalUpdateMask previous) {
      return new SurvivalUpdateMask(this.health && !previous.health, this.hunger && !previous.hunger, this.saturation && !previous.saturation);
   }

   public SurvivalUpdateMask newlyDisabled(SurvivalUpdateMask previous) {
      return new SurvivalUpdateMask(!this.health && previous.health, !this.hunger && previous.hunger, !this.saturation && previous.saturation);
   }

   private static boolean isSet(long mask, ProtocolFeature feature) {
      return (mask & feature.protocolBit()) != 0L;
   }

   public record SurvivalState(float health, int foodLevel, float saturation) {
      public SurvivalState {
         // The negated comparisons make NaN fail; health is checked first, so its error wins. All
         // ranges are inclusive: health 0 to 2048, food 0 to 20, saturation 0 to 20.
         if (Float.isFinite(health) && !(health < 0.0F) && !(health > 2048.0F)) {
            if (foodLevel < 0 || foodLevel > 20) {
               throw new IllegalArgumentException("foodLevel must be between 0 and 20");
            }
            if (!(Float.isFinite(saturation) && !(saturation < 0.0F) && !(saturation > 20.0F))) {
               throw new IllegalArgumentException("saturation must be finite and between 0 and 20");
            }
         } else {
            throw new IllegalArgumentException("health must be finite and between 0 and 2048");
         }
      }
   }
}
