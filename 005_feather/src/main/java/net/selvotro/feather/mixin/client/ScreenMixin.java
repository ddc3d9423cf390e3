/*
 * Registers a mixin on class_437 that declares no fields, methods or injections.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_437.class)
public class ScreenMixin {

}
