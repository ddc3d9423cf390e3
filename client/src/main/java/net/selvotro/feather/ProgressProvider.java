package net.selvotro.feather;

import net.minecraft.class_167;

/**
 * Interface exposing a class_167 value through a feather$-prefixed accessor.
 */
public interface ProgressProvider {
    class_167 feather$getProgress();
}
