/*
 * Implements HorseStatSource on the mixed-in class_1496 so a display can read horse stats as
 * ready-made numbers. Max health passes straight through method_6063. Jump and speed read raw
 * attribute values through method_45325 and convert them with the two static helpers below. Carry
 * strength is fixed at zero.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.HorseStatSource;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_1496;
import net.minecraft.class_1937;
import net.minecraft.class_5134;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1496.class)
public abstract class AbstractHorseMixin extends class_1429 implements HorseStatSource {


    protected AbstractHorseMixin(class_1299<? extends class_1496> entityType, class_1937 world) {
        super((class_1299) entityType, world);
    }

    @Override
    public float feather$getMaxHealth() {
        return method_6063();
    }

    @Override
    public float feather$getJumpStrength() {
        float attribute = (float) method_45325(class_5134.field_23728);
        return computeJumpHeight(attribute);
    }

    @Override
    public float feather$getSpeed() {
        float attribute = (float) method_45325(class_5134.field_23719);
        return computeHorseSpeed(attribute);
    }

    @Override
    public float feather$getCarryStrength() {
        return 0.0f;
    }

    @Unique
    private static float computeJumpHeight(float value) {
        // Sums the upward value tick by tick. Each pass adds the current value, subtracts 0.08,
        // then multiplies by 0.98 twice, and the loop stops once the value is zero or below. For
        // example, 0.5 adds 0.5, then (0.5 - 0.08) * 0.9604 ≈ 0.403, and so on. An input of zero
        // or less returns 0.
        float totalJumpHeight = 0;
        while (value > 0.0) {
            totalJumpHeight += value;
            value -= 0.08F;
            value *= 0.98F;
            value *= 0.98F;
        }
        return totalJumpHeight;
    }

    @Unique
    private static float computeHorseSpeed(float value) {
        // Plain linear scaling: an attribute of 0.2 gives about 8.43.
        return 42.157795F * value;
    }
}
