/*
 * Generates setters for width, height, framebufferWidth and framebufferHeight on class_1041, plus
 * an invoker for setMode; WindowFullscreenMixin hooks setMode, so invokeSetMode runs its
 * injectors.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1041.class)
public interface WindowAccessor {

    @Accessor("width")
    void setWidth(int width);

    @Accessor("height")
    void setHeight(int height);

    @Accessor("framebufferWidth")
    void setFramebufferWidth(int width);

    @Accessor("framebufferHeight")
    void setFramebufferHeight(int height);

    @Invoker("setMode")
    void invokeSetMode();
}
