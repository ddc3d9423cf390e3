/*
 * Exposes the int field field_18893 of class_4224 as feather$getId through a generated getter.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_4224;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4224.class)
public interface SourceIdAccessor {

    @Accessor("field_18893")
    int feather$getId();
}
