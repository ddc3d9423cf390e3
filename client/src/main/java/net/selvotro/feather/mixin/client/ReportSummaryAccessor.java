/*
 * Exposes the field_19138 value of class_528.class_4272 as a class_34 through the generated
 * feather$getSummary accessor.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_34;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_528.class_4272.class)
public interface ReportSummaryAccessor {
    @Accessor("field_19138")
    class_34 feather$getSummary();
}
