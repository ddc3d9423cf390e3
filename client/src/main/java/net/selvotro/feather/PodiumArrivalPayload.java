/*
 * Network payload carrying one podium id as a long; the stream codec decodes through the private
 * buffer constructor and encodes through write.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PodiumArrivalPayload(long podiumId) implements class_8710 {
   public static final class_8710.class_9154<PodiumArrivalPayload> TYPE = new class_8710.class_9154<>(ModIds.forPath("podium_arrival"));
   public static final class_9139<class_2540, PodiumArrivalPayload> STREAM_CODEC = class_8710.method_56484(
      (payload, buffer) -> payload.write(buffer), PodiumArrivalPayload::new
   );

   private PodiumArrivalPayload(class_2540 buffer) {
      this(buffer.method_10792());
   }

   /**
    * The check also runs when decoding, so a negative id read from the buffer throws instead of
    * producing a payload.
    */
   public PodiumArrivalPayload {
      if (podiumId < 0L) {
         throw new IllegalArgumentException("podiumId must be non-negative");
      }
   }

   private void write(class_2540 buffer) {
      buffer.method_10791(podiumId);
   }

   public class_8710.class_9154<? extends class_8710> method_56479() {
      return TYPE;
   }

   public long getPodiumId() {
      return podiumId;
   }
}
