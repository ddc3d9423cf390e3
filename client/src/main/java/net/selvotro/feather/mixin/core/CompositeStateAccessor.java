/*
 * Reads textureState from class_1921.class_4688. The value can be cast to
 * RenderTextureStateAccessor to call its cutoutTexture method.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_1921;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1921.class_4688.class)
public interface CompositeStateAccessor {

    @Accessor("textureState")
    class_4668.class_5939 getTextureState();
}
