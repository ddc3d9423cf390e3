/*
 * Applies an empty mixin to class_437 that adds no members or injections.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_437.class)
public class ScreenMixin {

}
