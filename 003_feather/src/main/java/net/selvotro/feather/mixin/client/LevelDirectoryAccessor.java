/*
 * Exposes the private levelDirectory field of class_32.class_5143 through a generated getter; cast
 * an instance to this interface to read it.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_32.class_5143.class)
public interface LevelDirectoryAccessor {
    @Accessor("levelDirectory")
    class_32.class_7411 getLevelDir();
}
