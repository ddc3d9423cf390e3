/*
 * Uses @Invoker to call the cutoutTexture method of class_4668.class_5939. It returns an Optional
 * of class_2960 that callers must check before use.
 */
package net.selvotro.feather.mixin.core;

import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4668.class_5939.class)
public interface RenderTextureStateAccessor {

    @Invoker("cutoutTexture")
    Optional<class_2960> getCutoutTexture();
}
