/*
 * Generates a setter that stores a class_2477 into field_25317 of class_2588.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_2477;
import net.minecraft.class_2588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2588.class)
public interface TranslatableContentsAccessor {
    @Accessor("field_25317")
    void setDecomposedWith(class_2477 decomposedWith);
}
