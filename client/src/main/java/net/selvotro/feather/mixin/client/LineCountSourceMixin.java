package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LineCountSource;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Implements the {@link LineCountSource} interface.
 */
@Mixin(class_918.class)
public abstract class LineCountSourceMixin implements LineCountSource {
}
