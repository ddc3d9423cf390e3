/*
 * Generates a getter, feather$getLevelSave, on MinecraftServer that returns its field_23784 as a
 * class_32.class_5143.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_32;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecraftServer.class)
public interface LevelSaveAccessor {
    @Accessor("field_23784")
    class_32.class_5143 feather$getLevelSave();
}
