/*
 * Empty mixin on class_310: it declares no fields, injections or methods.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_310.class)
public abstract class MinecraftMixin {

}
