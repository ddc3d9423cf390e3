/*
 * Targets the nested class_846.class_851 with Mixin but declares no accessors or invokers.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_846.class_851.class)
public interface NestedTypeAccessor {
}
