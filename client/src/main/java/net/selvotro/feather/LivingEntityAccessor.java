/*
 * Float getters for max health, jump strength, speed and carry strength.
 */
package net.selvotro.feather;

public interface LivingEntityAccessor {
    float feather$getMaxHealth();

    float feather$getJumpStrength();

    float feather$getSpeed();

    float feather$getCarryStrength();
}
