/*
 * Exposes RenderSystem's static renderThread field through a static accessor whose body Mixin
 * replaces. Remap is off, so the field name is used exactly as written.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSystem.class)
public interface RenderSystemAccessor {

    @Accessor(
            value = "renderThread",
            remap = false)
    public static Thread getRenderThread() {
        throw new AssertionError();
    }
}
