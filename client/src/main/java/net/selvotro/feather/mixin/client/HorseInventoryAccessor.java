/*
 * Mixin accessor that reads the horse field of class_1724 and returns it as a class_1496.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1496;
import net.minecraft.class_1724;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1724.class)
public interface HorseInventoryAccessor {

    @Accessor("horse")
    class_1496 feather$getHorse();

}
