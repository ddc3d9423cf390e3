/*
 * Exposes the target entity's stats through HorseStatSource as floats: max health comes from
 * method_6063, jump strength is turned into a height by a tick-by-tick simulation, speed is
 * multiplied by a fixed factor, and carry strength is always zero.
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

    protected AbstractHorseMixin(class_1299<? extends class_1496> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    public float feather$getMaxHealth() {
        return this.method_6063();
    }

    @Override
    public float feather$getJumpStrength() {
        return computeJumpHeight((float) this.method_45325(class_5134.field_23728));
    }

    @Override
    public float feather$getSpeed() {
        return scaleSpeed((float) this.method_45325(class_5134.field_23719));
    }

    @Override
    public float feather$getCarryStrength() {
        return 0.0F;
    }

    /**
     * Adds the upward velocity to the height on each step, then subtracts 0.08 and damps the
     * result by 0.98 twice, stopping once velocity is no longer positive. An input of 0.1 gives
     * 0.1 + 0.0192, about 0.119, and an input of zero or below returns 0.
     */
    @Unique
    private static float computeJumpHeight(float jumpStrength) {
        float height = 0.0F;
        float velocity = jumpStrength;

        while (velocity > 0.0F) {
            height += velocity;
            velocity = (velocity - 0.08F) * 0.98F * 0.98F;
        }

        return height;
    }

    /**
     * A speed of 0.2 comes out as about 8.43.
     */
    @Unique
    private static float scaleSpeed(float movementSpeed) {
        return 42.157795F * movementSpeed;
    }
}
