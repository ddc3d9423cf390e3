/*
 * Makes class_918 implement LineCountSource; the mixin itself declares no members.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LineCountSource;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_918.class)
public abstract class ItemRendererExtensionMixin implements LineCountSource {
}
