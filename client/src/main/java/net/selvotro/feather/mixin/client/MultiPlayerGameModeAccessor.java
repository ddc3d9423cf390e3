/*
 * Exposes the float field_3715 of class_636 through a generated getter so other code can read it.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(
        class_636.class
)
public interface MultiPlayerGameModeAccessor {
    @Accessor("field_3715")
    float getBreakingProgress();
}
