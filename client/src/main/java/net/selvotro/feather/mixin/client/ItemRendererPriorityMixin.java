/*
 * Empty mixin on class_918, declared with Mixin priority 1.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = class_918.class, priority = 1)
public class ItemRendererPriorityMixin {
}
