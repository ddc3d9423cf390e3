/*
 * Returns the map from class_2960 keys to class_1044 values held in field_5286 of class_1060, as
 * the live field object.
 */
package net.selvotro.feather.mixin.core;

import java.util.Map;

import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1060.class)
public interface TextureManagerAccessor {

    @Accessor("field_5286")
    Map<class_2960, class_1044> getByPath();

}
