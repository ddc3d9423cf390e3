/*
 * Empty mixin on class_918 at priority 1 that adds no members or injections.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = class_918.class, priority = 1)
public class EntityRenderDispatcherMixin2 {}
