/*
 * Exposes the private summary field of class_528.class_4272 through a generated getter, read by
 * casting an entry to this interface.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_34;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_528.class_4272.class)
public interface SummaryAccessor {

    @Accessor("summary")
    class_34 feather$getSummary();

}
