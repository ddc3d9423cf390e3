/*
 * Reads the private class_6860 held in field_36391 of class_3304 through a generated getter.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_3304;
import net.minecraft.class_6860;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3304.class)
public interface ResourcesAccessor {

    @Accessor("field_36391")
    class_6860 getResources();

}
