/*
 * Adds a memo slot to every class_8242 instance and exposes it through the LineWidthMemory getter
 * and setter. The slot is null until dawn$rememberLineWidths is first called, and each later call
 * replaces the earlier memo.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LineWidthMemory;
import net.selvotro.feather.SignLineWidths;
import net.minecraft.class_8242;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores remembered line widths on the instance.
 */
@Mixin(class_8242.class)
public abstract class LineWidthsMixin implements LineWidthMemory {
    @Unique
    private SignLineWidths.@Nullable LineWidthMemo lineWidthMemo = null;

    @Override
    public SignLineWidths.@Nullable LineWidthMemo dawn$rememberedLineWidths() {
        return this.lineWidthMemo;
    }

    @Override
    public void dawn$rememberLineWidths(SignLineWidths.LineWidthMemo memo) {
        this.lineWidthMemo = memo;
    }
}
