/*
 * Lists the damage sources this code distinguishes: fire, burning, lava and starvation.
 */
package net.selvotro.feather;

public enum DamageCause {
   IN_FIRE,
   ON_FIRE,
   LAVA,
   STARVATION;

   private DamageCause() {
   }
}
