/*
 * Generates a getter for field_23768 of class_32.class_5143 that returns it as
 * class_32.class_7411.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives access to the level directory.
 */
@Mixin(class_32.class_5143.class)
public interface LevelDirectoryAccessor {
    @Accessor("field_23768")
    class_32.class_7411 feather$getLevelDirectory();
}
