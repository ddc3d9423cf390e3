/*
 * Reads the private class_4227 stored in field_18946 of class_1140 through a generated getter.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_1140;
import net.minecraft.class_4227;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1140.class)
public interface SoundEngineAccessor {

    @Accessor("field_18946")
    class_4227 getListener();

}
