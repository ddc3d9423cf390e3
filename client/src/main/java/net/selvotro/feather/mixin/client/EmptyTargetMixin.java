/*
 * Targets class_758 but adds nothing to it.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_758.class)
public abstract class EmptyTargetMixin {

}
