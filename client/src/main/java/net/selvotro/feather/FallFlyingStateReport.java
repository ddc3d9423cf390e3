/*
 * Network payload describing one player's fall-flying state change, with position, velocity,
 * equipment and fall data. The public constructor validates the fields and throws
 * IllegalArgumentException at the first failed check. The private buffer constructor sends decoded
 * values through it, so malformed incoming data is rejected the same way. CODEC uses writeTo as
 * encoder and that constructor as decoder, and both must handle the nineteen fields in the same
 * order. TransitionReason gives each reason a fixed wire integer.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record FallFlyingStateReport(UUID playerId, long sequence, long revision, boolean fallFlying, FallFlyingStateReport.TransitionReason reason, long time, double x, double y, double z, double velocityX, double velocityY, double velocityZ, boolean hasGlider, boolean onGround, boolean inWater, class_2960 chestItem, int chestSlot, int fallState, double fallDistance) implements class_8710 {
   /**
    * A fixed class_2960 constant that can be used where chestItem must be non-null.
    */
   public static final class_2960 NO_CHEST_ITEM = class_2960.method_60655("mcpvp", "none");
   public static final class_8710.class_9154<FallFlyingStateReport> TYPE = new class_8710.class_9154(ModIds.forPath("fall_flying_state_report"));
   /**
    * The encoder lambda calls writeTo and the decoder calls the private buffer constructor; both
    * are private, so this codec is their only route from outside the record.
    */
   public static final class_9139<class_2540, FallFlyingStateReport> CODEC = class_8710.method_56484((report, buffer) -> report.writeTo(buffer), buffer -> new FallFlyingStateReport(buffer));

   /**
    * Reads the fields in exactly the order writeTo writes them. The reason comes back through
    * fromNetworkId, which throws for an unknown id before any other validation runs.
    */
   private FallFlyingStateReport(class_2540 buf) {
      this(buf.method_10790(), buf.method_10792(), buf.method_10792(), buf.readBoolean(), FallFlyingStateReport.TransitionReason.fromNetworkId(buf.method_10816()), buf.method_10792(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.method_10810(), buf.method_10816(), buf.method_10816(), buf.readDouble());
   }

   /**
    * Checks run in a fixed order, so when several fields are bad only the first failing group's
    * message is reported. The order is nulls, negative counters, non-finite vectors, velocity
    * size, equipment and fall state, and last the flag/reason pairing.
    */
   public FallFlyingStateReport(UUID playerId, long sequence, long revision, boolean fallFlying, FallFlyingStateReport.TransitionReason reason, long time, double x, double y, double z, double velocityX, double velocityY, double velocityZ, boolean hasGlider, boolean onGround, boolean inWater, class_2960 chestItem, int chestSlot, int fallState, double fallDistance) {
      if (playerId != null && reason != null && chestItem != null) {
         if (sequence >= 0L && revision >= 0L && time >= 0L) {
            if (isFiniteVector(x, y, z) && isFiniteVector(velocityX, velocityY, velocityZ)) {
               // A velocity whose class_243 method_1027 value exceeds 4096.0 is refused, even when
               // every component is finite.
               if (new class_243(velocityX, velocityY, velocityZ).method_1027() > 4096.0) {
                  throw new IllegalArgumentException("reported velocity is too large");
               } else if (chestSlot >= 0 && chestSlot <= 99 && fallState >= 0 && Double.isFinite(fallDistance) && !(fallDistance < 0.0) && !(fallDistance > 4096.0)) {
                  // fallFlying true needs START_REQUEST and false needs any other reason. For
                  // example, false with LANDED passes, but true with LANDED throws.
                  if (fallFlying && reason != FallFlyingStateReport.TransitionReason.START_REQUEST) {
                     throw new IllegalArgumentException("fall-flying starts require START_REQUEST");
                  } else if (!fallFlying && reason == FallFlyingStateReport.TransitionReason.START_REQUEST) {
                     throw new IllegalArgumentException("fall-flying stops require a stop reason");
                  } else {
                     this.playerId = playerId;
                     this.sequence = sequence;
                     this.revision = revision;
                     this.fallFlying = fallFlying;
                     this.reason = reason;
                     this.time = time;
                     this.x = x;
                     this.y = y;
                     this.z = z;
                     this.velocityX = velocityX;
                     this.velocityY = velocityY;
                     this.velocityZ = velocityZ;
                     this.hasGlider = hasGlider;
                     this.onGround = onGround;
                     this.inWater = inWater;
                     this.chestItem = chestItem;
                     this.chestSlot = chestSlot;
                     this.fallState = fallState;
                     this.fallDistance = fallDistance;
                  }
               } else {
                  throw new IllegalArgumentException("reported equipment or fall state is invalid");
               }
            } else {
               throw new IllegalArgumentException("position and velocity must be finite");
            }
         } else {
            throw new IllegalArgumentException("sequence, revision, and time must be non-negative");
         }
      } else {
         throw new IllegalArgumentException("session, reason, and chest item are required");
      }
   }

   /**
    * Both vector getters build a new class_243 from the stored doubles on each call.
    */
   public class_243 getPosition() {
      return new class_243(this.x, this.y, this.z);
   }

   public class_243 getVelocity() {
      return new class_243(this.velocityX, this.velocityY, this.velocityZ);
   }

   /**
    * Any field added, removed or reordered here must be mirrored in the buffer constructor, or
    * decoding misreads every later field.
    */
   private void writeTo(class_2540 buf) {
      buf.method_10797(this.playerId);
      buf.method_10791(this.sequence);
      buf.method_10791(this.revision);
      buf.method_52964(this.fallFlying);
      // The explicit networkId is written rather than the ordinal, so reordering the enum
      // constants leaves the encoding unchanged.
      buf.method_10804(this.reason.networkId);
      buf.method_10791(this.time);
      buf.method_52940(this.x);
      buf.method_52940(this.y);
      buf.method_52940(this.z);
      buf.method_52940(this.velocityX);
      buf.method_52940(this.velocityY);
      buf.method_52940(this.velocityZ);
      buf.method_52964(this.hasGlider);
      buf.method_52964(this.onGround);
      buf.method_52964(this.inWater);
      buf.method_10812(this.chestItem);
      buf.method_10804(this.chestSlot);
      buf.method_10804(this.fallState);
      buf.method_52940(this.fallDistance);
   }

   private static boolean isFiniteVector(double x, double y, double z) {
      return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
   }

   public class_8710.class_9154<FallFlyingStateReport> method_56479() {
      return TYPE;
   }

   public UUID getPlayerId() {
      return this.playerId;
   }

   public long getSequence() {
      return this.sequence;
   }

   public long getRevision() {
      return this.revision;
   }

   public boolean isFallFlying() {
      return this.fallFlying;
   }

   public FallFlyingStateReport.TransitionReason getReason() {
      return this.reason;
   }

   public long getTime() {
      return this.time;
   }

   public double getX() {
      return this.x;
   }

   public double getY() {
      return this.y;
   }

   public double getZ() {
      return this.z;
   }

   public double getVelocityX() {
      return this.velocityX;
   }

   public double getVelocityY() {
      return this.velocityY;
   }

   public double getVelocityZ() {
      return this.velocityZ;
   }

   public boolean getHasGlider() {
      return this.hasGlider;
   }

   public boolean isOnGround() {
      return this.onGround;
   }

   public boolean isInWater() {
      return this.inWater;
   }

   public class_2960 getChestItem() {
      return this.chestItem;
   }

   public int getChestSlot() {
      return this.chestSlot;
   }

   public int getFallState() {
      return this.fallState;
   }

   public double getFallDistance() {
      return this.fallDistance;
   }

   /**
    * Why fall-flying started or stopped. The constructor check allows START_REQUEST only for
    * starts and every other constant only for stops.
    */
   public static enum TransitionReason {
      START_REQUEST(0),
      LANDED(1),
      WATER(2),
      PASSENGER(3),
      LEVITATION(4),
      GLIDER_UNAVAILABLE(5),
      CLIMBABLE(6),
      LOCAL_STOP(7);

      /**
       * Wire value for the reason. It must stay unique per constant, because fromNetworkId returns
       * the first match.
       */
      final int networkId;

      private TransitionReason(int networkId) {
         this.networkId = networkId;
      }

      /**
       * Linear scan of values(). An id with no constant, such as 8, throws "Unknown fall-flying
       * transition reason 8".
       */
      static FallFlyingStateReport.TransitionReason fromNetworkId(int networkId) {
         for (FallFlyingStateReport.TransitionReason reason : values()) {
            if (reason.networkId == networkId) {
               return reason;
            }
         }

         throw new IllegalArgumentException("Unknown fall-flying transition reason " + networkId);
      }
   }
}
