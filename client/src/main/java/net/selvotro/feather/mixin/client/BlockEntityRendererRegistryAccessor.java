/*
 * Exposes the static register method of class_5616, so other code can bind a class_2591 type to a
 * class_5614 provider; Mixin supplies the real body.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;
import net.minecraft.class_5616;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_5616.class)
public interface BlockEntityRendererRegistryAccessor {

    @Invoker("register")
    static <T extends class_2586> void register(class_2591<? extends T> type, class_5614<T> provider) { }

}
