/*
 * Exposes the listener field of class_1140. Because @Accessor has no name, Mixin takes the field
 * name from getListener.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_1140;
import net.minecraft.class_4227;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1140.class)
public interface SoundEngineAccessor {

    @Accessor
    class_4227 getListener();
}
