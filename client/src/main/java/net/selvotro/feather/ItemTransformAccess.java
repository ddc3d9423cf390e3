/*
 * Declares feather$getTransform, which takes a class_1799, a class_811, an optional class_1937 and
 * class_1309, and an int seed, and may return null.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

public interface ItemTransformAccess {
    @Nullable
    class_804 feather$getTransform(class_1799 stack, class_811 mode, @Nullable class_1937 world, @Nullable class_1309 entity, int seed);
}
