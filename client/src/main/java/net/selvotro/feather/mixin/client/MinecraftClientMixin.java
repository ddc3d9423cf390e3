/*
 * Declares an empty mixin on class_310 that adds no fields, methods or injections.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_310.class)
public class MinecraftClientMixin
{
}
