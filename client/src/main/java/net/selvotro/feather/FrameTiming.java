/*
 * Timing record for one client tick that rejects inconsistent values when built: the tick must be
 * non-negative, the duration must pass ClockSync.validateTickNanos, and launch and first
 * simulation must each follow their predecessor by at most four tick durations.
 */
package net.selvotro.feather;

public record FrameTiming(long clientTick, long tickStartNanos, long clientLaunchNanos, long firstSimulationNanos, long tickDurationNanos) {
   public FrameTiming(long clientTick, long tickStartNanos, long clientLaunchNanos, long firstSimulationNanos, long tickDurationNanos) {
      if (clientTick < 0L) {
         throw new IllegalArgumentException("clientTick must be non-negative");
      } else {
         ClockSync.validateTickNanos(tickDurationNanos);
         // For example, with a 50,000,000 ns tick starting at 0, launch may fall anywhere from 0
         // to 200,000,000 ns; outside that range construction throws.
         if (clientLaunchNanos >= tickStartNanos && clientLaunchNanos - tickStartNanos <= tickDurationNanos * 4L) {
            if (firstSimulationNanos >= clientLaunchNanos && firstSimulationNanos - clientLaunchNanos <= tickDurationNanos * 4L) {
               this.clientTick = clientTick;
               this.tickStartNanos = tickStartNanos;
               this.clientLaunchNanos = clientLaunchNanos;
               this.firstSimulationNanos = firstSimulationNanos;
               this.tickDurationNanos = tickDurationNanos;
            } else {
               throw new IllegalArgumentException("clientFirstSimulationNanos must closely follow the launch");
            }
         } else {
            throw new IllegalArgumentException("clientLaunchNanos must be near or after the reported tick start");
         }
      }
   }
}
