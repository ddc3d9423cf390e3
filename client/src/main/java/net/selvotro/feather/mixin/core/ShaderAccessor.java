/*
 * Deprecated mixin on class_757 with an invoker that calls private method_62904 with a class_2960,
 * and a getter for the class_2960 in field_53898.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Deprecated
@Mixin(class_757.class)
public interface ShaderAccessor {

    @Invoker("method_62904")
    void feather$loadShader(class_2960 id);

    @Accessor("field_53898")
    class_2960 feather$getEffectObject();

}
