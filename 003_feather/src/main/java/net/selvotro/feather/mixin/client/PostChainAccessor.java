/*
 * Accessor on class_279 exposing its passes field, a List of class_283, through a Mixin-generated
 * getter.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.minecraft.class_279;
import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_279.class)
public interface PostChainAccessor {
    @Accessor("passes")

    List<class_283> passes();
}
