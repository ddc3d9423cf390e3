package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Sent by the server when a podium lets its player go. The id travels as a single long.
 */
public record PodiumReleasePayload(long podiumId) implements class_8710 {
   public static final class_8710.class_9154<PodiumReleasePayload> TYPE = new class_8710.class_9154<>(ModIds.forPath("podium_release"));
   public static final class_9139<class_2540, PodiumReleasePayload> STREAM_CODEC = class_8710.method_56484(
      (payload, buffer) -> payload.write(buffer), PodiumReleasePayload::new
   );

   private PodiumReleasePayload(class_2540 buffer) {
      this(buffer.method_10792());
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
