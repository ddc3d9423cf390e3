/*
 * Works out on the client what a consumable stack turns into after one use. A stack counts as
 * consumable when it carries the component checked in isClientConsumable, or when it is a milk
 * bucket. consume returns the held result and any leftover item together in a ConsumeResult.
 * supportsFoodAndMilk tests a server's protocol bit set for the food-and-milk feature.
 */
package net.selvotro.feather;

import net.minecraft.class_10131;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9334;

public final class ConsumableHelper {
    private ConsumableHelper() {
    }

    public record ConsumeResult(class_1799 primary, class_1799 remainder) {
        public ConsumeResult {
            // A null argument becomes class_1799.field_8037, so neither component of a result is
            // ever null.
            primary = primary == null ? class_1799.field_8037 : primary.method_7972();
            remainder = remainder == null ? class_1799.field_8037 : remainder.method_7972();
        }
    }

    public static boolean supportsFoodAndMilk(long serverBits) {
        return (serverBits & ProtocolFeature.FOOD_AND_MILK_CONSUMPTION.protocolBit()) != 0L;
    }

    public static boolean isClientConsumable(class_1799 stack) {
        return stack != null && !stack.method_7960()
                && (stack.method_58694(class_9334.field_50075) != null || isMilkBucket(stack));
    }

    public static boolean isMilkBucket(class_1799 stack) {
        return stack != null && stack.method_31574(class_1802.field_8103);
    }

    public static ConsumeResult consume(class_1799 before, boolean creative) {
        if (!isClientConsumable(before)) {
            throw new IllegalArgumentException("stack is not a client-owned consumable");
        }

        // In creative mode the held result skips the decrement below and the extra remainder is
        // always empty.
        if (creative) {
            return new ConsumeResult(before.method_7972(), class_1799.field_8037);
        }

        // Consume one item; the use remainder replaces an emptied stack or is returned separately.
        int originalCount = before.method_7947();
        class_1799 heldResult = before.method_7972();
        heldResult.method_7934(1);
        class_1799 extraRemainder = class_1799.field_8037;
        class_10131 remainder = before.method_58694(class_9334.field_53965);
        // The remainder applies only when the decrement actually lowered the count. With a count
        // of 1 the stack empties, so the remainder stack takes the held slot. With a count of 3
        // the held stack drops to 2, and the remainder comes back separately as extraRemainder.
        if (remainder != null && heldResult.method_7947() < originalCount) {
            class_1799 remainderStack = remainder.comp_3093().method_7972();
            if (heldResult.method_7960()) {
                heldResult = remainderStack;
            } else {
                extraRemainder = remainderStack;
            }
        }
        return new ConsumeResult(heldResult, extraRemainder);
    }
}
