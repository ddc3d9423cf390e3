/*
 * Exposes the int field field_18893 of class_4224 through a generated getter named feather$getId.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_4224;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin( class_4224.class )
public interface IdAccessor
{

    @Accessor( "field_18893" )
    int feather$getId();

}
