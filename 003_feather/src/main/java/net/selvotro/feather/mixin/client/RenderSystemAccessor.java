/*
 * Gives static access to RenderSystem's private renderThread field; Mixin supplies the body, so
 * the AssertionError is reached only if the accessor was not applied.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSystem.class)
public interface RenderSystemAccessor {
    @Accessor(value = "renderThread", remap = false)
    static Thread getRenderThread() {
        throw new AssertionError();
    }
}
