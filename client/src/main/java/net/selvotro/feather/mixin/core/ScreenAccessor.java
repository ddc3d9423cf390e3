/*
 * Exposes three private lists of class_437, typed as class_4068, class_364 and class_6379,
 * returning each instance's own list objects rather than copies.
 */
package net.selvotro.feather.mixin.core;

import java.util.List;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_437.class)
public interface ScreenAccessor {

    @Accessor("field_33816")
    List<class_4068> getRenderables();

    @Accessor("field_22786")
    List<class_364> getChildren();

    @Accessor("field_33815")
    List<class_6379> getNarratables();

}
