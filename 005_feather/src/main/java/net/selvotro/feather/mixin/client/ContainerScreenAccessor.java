/*
 * Mixin accessors on class_465 that read its menu field as a class_1703 and its draggingItem field
 * as a class_1799.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface ContainerScreenAccessor {

    @Accessor("menu")
    class_1703 feather$getMenu();

    @Accessor("draggingItem")
    class_1799 feather$getCarried();

}
