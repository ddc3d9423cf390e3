/*
 * Network payload carrying a negative projectile id, the offhand or hotbar slot the item came
 * from, whether it was consumed, and an item stack. PACKET_CODEC writes through writeTo() and
 * reads through the private buffer constructor, so both must keep the same field order.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SplashInventoryAck(int projectileId, int sourceSlot, boolean consumed, class_1799 stack) implements class_8710 {
   public static final class_8710.class_9154<SplashInventoryAck> ID = new class_8710.class_9154(ModIds.forPath("splash_inventory_ack"));
   public static final class_9139<class_9129, SplashInventoryAck> PACKET_CODEC = class_8710.method_56484((value, buffer) -> {
      value.writeTo(buffer);
   }, SplashInventoryAck::new);

   private SplashInventoryAck(class_9129 buffer) {
      // Reads in writeTo()'s order and goes through the validating constructor, so a decoded
      // packet with a non-negative id or an out-of-range slot throws.
      this(buffer.readInt(), buffer.method_10816() - 1, buffer.readBoolean(), class_1799.field_58141.decode(buffer));
   }

   public SplashInventoryAck(int projectileId, int sourceSlot, boolean consumed, class_1799 stack) {
      if (projectileId >= 0) {
         throw new IllegalArgumentException("projectileId must be a reserved negative ID");
      } else if (sourceSlot >= -1 && sourceSlot < 9) {
         if (stack == null) {
            throw new NullPointerException("serverStack");
         } else {
            // The record keeps the result of method_7972() rather than the caller's stack.
            stack = stack.method_7972();
            this.projectileId = projectileId;
            this.sourceSlot = sourceSlot;
            this.consumed = consumed;
            this.stack = stack;
         }
      } else {
         throw new IllegalArgumentException("sourceSlot must be offhand or a hotbar slot");
      }
   }

   private void writeTo(class_9129 buffer) {
      buffer.method_53002(this.projectileId);
      // Shifted by one, so -1 goes out as 0 and slot 8 as 9; the reading constructor subtracts one
      // again.
      buffer.method_10804(this.sourceSlot + 1);
      buffer.method_52964(this.consumed);
      class_1799.field_58141.encode(buffer, this.stack);
   }

   public class_8710.class_9154<SplashInventoryAck> method_56479() {
      return ID;
   }
}
