/*
 * Reads the soundEngine field of class_1144. Its class_1140 result can be cast to
 * SoundEngineAccessor to reach the listener.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_1140;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1144.class)
public interface SoundManagerAccessor {

    @Accessor
    class_1140 getSoundEngine();
}
