/*
 * Exposes the class_5481 field field_27997 of class_5683 through a generated getter named getText.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_5481;
import net.minecraft.class_5683;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin( class_5683.class )
public interface TextAccessor
{

    @Accessor( "field_27997" )
    class_5481 getText();

}
