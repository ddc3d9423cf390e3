/*
 * Accessor mixin that exposes the private field field_1497 of class_279, a list of class_283,
 * through passes().
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.minecraft.class_279;
import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_279.class)
public interface PostChainAccessor {

    @Accessor("field_1497")
    List<class_283> passes();
}
