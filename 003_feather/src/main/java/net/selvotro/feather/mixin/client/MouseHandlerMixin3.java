/*
 * Mixin on class_312 that declares a GraphicsOptionsModule provider obtained from
 * ComponentRegistry2 and adds no injections.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.GraphicsOptionsModule;
import net.selvotro.feather.Provider2;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_312.class)
public class MouseHandlerMixin3 {

    @Unique
    private static final Provider2<GraphicsOptionsModule> serviceHolder = ComponentRegistry2.lazyProvider(GraphicsOptionsModule.class);
}
