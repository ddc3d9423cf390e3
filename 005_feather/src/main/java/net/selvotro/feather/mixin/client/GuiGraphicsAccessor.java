/*
 * Exposes the private sprites field of the graphics class as feather$getSpriteManager, implemented
 * by Mixin's generated accessor.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_332;
import net.minecraft.class_8658;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_332.class)
public interface GuiGraphicsAccessor {

    @Accessor("sprites")
    class_8658 feather$getSpriteManager();
}
