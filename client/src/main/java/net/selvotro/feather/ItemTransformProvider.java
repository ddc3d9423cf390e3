/*
 * Looks up an item stack's display transform; the dropped-item renderer reads a vector from the
 * result, and the method may return null.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

public interface ItemTransformProvider {
    @Nullable
    class_804 feather$getTransform(class_1799 stack, class_811 entity, @Nullable class_1937 unused, @Nullable class_1309 seed, int i);
}
