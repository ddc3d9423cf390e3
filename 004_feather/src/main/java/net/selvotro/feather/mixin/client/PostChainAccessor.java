/*
 * Gives read access to class_279's passes field through an interface method that Mixin implements.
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
