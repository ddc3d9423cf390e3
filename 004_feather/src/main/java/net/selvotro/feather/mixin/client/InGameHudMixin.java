/*
 * Declares a mixin on class_329 with no fields, methods or injections.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_329.class)
public abstract class InGameHudMixin {

}
