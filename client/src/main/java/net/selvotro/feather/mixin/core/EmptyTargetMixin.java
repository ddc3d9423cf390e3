/*
 * Declares a mixin on class_846.class_851 that adds no members or injections.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_846.class_851.class)
public interface EmptyTargetMixin {

}
