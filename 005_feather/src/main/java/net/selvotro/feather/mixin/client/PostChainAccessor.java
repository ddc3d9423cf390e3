/*
 * Mixin accessor that exposes the passes field of class_279 as a List of class_283.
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
