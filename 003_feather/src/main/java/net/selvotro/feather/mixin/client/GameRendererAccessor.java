/*
 * Mixin accessor interface on class_757 that exposes its cubeMap and fogRenderer fields and its
 * getFov method to outside callers, with bodies generated by Mixin.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_4184;
import net.minecraft.class_751;
import net.minecraft.class_757;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_757.class)
public interface GameRendererAccessor {
    @Accessor("cubeMap")

    class_751 getCubeMap();

    @Accessor("fogRenderer")

    class_758 getFogRenderer();

    @Invoker("getFov")

    float invokeGetFov(class_4184 camera, float f, boolean useFovSetting);
}
