/*
 * Declares an empty mixin on class_437 that adds nothing to the target.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_437.class)
public class ScreenMixin {
}
