/*
 * Provides a setter for class_332's field_63848, so callers can assign its class_2583 value
 * directly.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_2583;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_332.class)
public interface GuiGraphicsAccessor {
    @Accessor("field_63848")
    void feather$setHoveredStyle(class_2583 style);
}
