/*
 * @Invoker exposes method_62904, which takes a class_2960, and @Accessor reads field_53898, both
 * on class_757. The interface is marked @Deprecated, so each use draws a compiler warning.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Deprecated
@Mixin(class_757.class)
public interface GameRendererAccessor {

    @Invoker(value = "method_62904")
    void feather$loadShader(class_2960 shaderId);

    @Accessor(value = "field_53898")
    class_2960 feather$getEffectObject();
}
