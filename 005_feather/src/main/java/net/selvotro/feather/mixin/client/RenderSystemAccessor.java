/*
 * Exposes RenderSystem's static renderThread field through a Mixin accessor.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSystem.class)
public interface RenderSystemAccessor {

    @Accessor("renderThread")
    static Thread getRenderThread() {
        // Mixin replaces this body with the field read, so the error is thrown only if the
        // accessor was never applied.
        throw new AssertionError();
    }
}
