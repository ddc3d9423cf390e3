/*
 * Exposes the private class_1059 field field_61532 of class_332 as a getter; the feather$ prefix
 * keeps it apart from the target's own method names.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1059;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_332.class)
public interface GuiSpritesAccessor {

    @Accessor("field_61532")
    class_1059 feather$getGuiSprites();

}
