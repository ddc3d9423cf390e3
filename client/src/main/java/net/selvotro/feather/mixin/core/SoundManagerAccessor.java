/*
 * Reads the private class_1140 held in field_5590 of class_1144; SoundEngineAccessor then reads a
 * field of that class_1140.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_1140;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1144.class)
public interface SoundManagerAccessor {

    @Accessor("field_5590")
    class_1140 getSoundEngine();

}
