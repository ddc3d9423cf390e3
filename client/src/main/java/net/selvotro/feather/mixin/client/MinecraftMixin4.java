/*
 * Applies a mixin to class_310 that adds no members or injections.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_310.class)
public class MinecraftMixin4 {
}
