/*
 * Implements RhiWrapper on RenderSystem.class_5590 by handing its shadowed field_54299 to
 * RhiBridge.unwrapRhiBuffer and returning the result, which may be null.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.GpuBuffer2;
import net.selvotro.feather.RhiWrapper;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(RenderSystem.class_5590.class)
public class RenderBufferMixin implements RhiWrapper {

    @Shadow
    private GpuBuffer field_54299;

    @Override
    public @Nullable GpuBuffer2 rhiWrap() {
        return RhiBridge.unwrapRhiBuffer(field_54299);
    }
}
