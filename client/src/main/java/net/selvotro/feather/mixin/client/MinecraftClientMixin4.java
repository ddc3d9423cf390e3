/*
 * Registers a mixin on class_310 that adds and changes nothing.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin4 {

}
