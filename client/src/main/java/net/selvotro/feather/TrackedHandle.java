/*
 * Pairs a handle object with a leak-tracking reference and forwards toggle and isActive to that
 * reference.
 */
package net.selvotro.feather;

final class TrackedHandle implements Switchable {
   private final Object handle;
   private final LeakTrackingReference delegate;

   TrackedHandle(Object handle, LeakTrackingReference delegate) {
      this.handle = handle;
      this.delegate = delegate;
   }

   @Override
   public void toggle() {
      this.delegate.toggle();
      // Keeps this wrapper reachable until the delegate call has finished
      JavaCompat.reachabilityFence(this);
   }

   @Override
   public boolean isActive() {
      return this.delegate.isActive();
   }
}
