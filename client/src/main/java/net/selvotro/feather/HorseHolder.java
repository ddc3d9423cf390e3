/*
 * Declares one accessor, feather$getHorse, through which implementers supply a class_1496 value.
 */
package net.selvotro.feather;

import net.minecraft.class_1496;

public interface HorseHolder {

    class_1496 feather$getHorse();
}
