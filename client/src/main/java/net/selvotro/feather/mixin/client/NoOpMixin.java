package net.selvotro.feather.mixin.client;

import net.minecraft.class_801;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Applies an empty mixin to class_801 that adds no fields, methods or injections.
 */
@Mixin(class_801.class)
public abstract class NoOpMixin {

}
