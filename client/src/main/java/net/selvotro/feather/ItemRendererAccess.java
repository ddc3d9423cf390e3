/*
 * Looks up a transform for an item stack in a display context; the world and the living entity may
 * be null, and so may the result.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

public interface ItemRendererAccess {

    @Nullable
    class_804 feather$getTransform(class_1799 stack, class_811 displayContext, @Nullable class_1937 world, @Nullable class_1309 livingEntity, int seed);

}
