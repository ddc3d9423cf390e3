/*
 * Exposes the private field_19138 of class_528.class_4272, typed class_34, through the generated
 * accessor feather$getSummary.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_34;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_528.class_4272.class)
public interface SummaryAccessor {
    @Accessor("field_19138")
    class_34 feather$getSummary();
}
