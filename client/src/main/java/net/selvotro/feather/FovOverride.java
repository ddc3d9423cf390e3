/*
 * Passes field-of-view changes to the listeners on FovListener.EVENT and returns their combined
 * result, while onChange does nothing.
 */
package net.selvotro.feather;

public class FovOverride implements Observer2 {

   @Override
   public void onChange(ProxyContext context) {
   }

   public static float applyFov(float originalFov, float newFov) {
      return FovListener.EVENT.invoker().updateFOV(originalFov, newFov);
   }

}
