/*
 * Mixin accessor interface that exposes the private float field field_3715 of class_636 for
 * reading through getBreakingProgress.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_636.class)
public interface BlockBreakingAccessor {

    @Accessor("field_3715")
    float getBreakingProgress();
}
