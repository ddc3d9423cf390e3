/*
 * Mixin accessor that exposes setters for four int fields of class_1041 and an invoker for its
 * method_4479.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1041.class)
public interface WindowAccessor {

    /**
     * Generated setters write the fields directly and run none of class_1041's own code.
     */
    @Accessor("field_5182")
    void setWidth(int width);

    @Accessor("field_5197")
    void setHeight(int height);

    @Accessor("field_5181")
    void setFramebufferWidth(int framebufferWidth);

    @Accessor("field_5196")
    void setFramebufferHeight(int framebufferHeight);

    /**
     * Calls the private method_4479 directly; when to call it relative to the setters is left to
     * the caller.
     */
    @Invoker("method_4479")
    void invokeSetMode();
}
