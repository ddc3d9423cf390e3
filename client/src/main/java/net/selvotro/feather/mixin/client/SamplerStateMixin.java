package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.renderer.opengl.shadow.FGlStateShadow;
import net.minecraft.class_10860;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips sampler binding and scissor box calls that would not change the tracked state.
 */
@ModuleId(id = "vulkanmod==0")
@Mixin(class_10860.class)
public class SamplerStateMixin {
    // Temp array for scissor box query (avoid allocation)
    @Unique
    private static final int[] feather$scissorBox = new int[4];

    /**
     * Skips glBindSampler when the tracked binding for the unit already matches.
     */
    @WrapWithCondition(
            method = "method_68351",
            at = @At(value = "INVOKE", target = "Lorg/lwjgl/opengl/GL33C;glBindSampler(II)V", remap = false)
    )
    private boolean feather$skipRedundantSamplerBind(int unit, int sampler) {
        // When tracking is off, the bind always runs; it is skipped only when the tracked sampler
        // for the unit already matches.
        return !FGlStateShadow.isTracking() || FGlStateShadow.getShadowSamplerBinding(unit) != sampler;
    }

    @WrapWithCondition(
            method = "method_68351",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/opengl/GlStateManager;_scissorBox(IIII)V")
    )
    private boolean feather$skipRedundantScissorBox(int x, int y, int w, int h) {
        // Without tracking, the scissor box is always set.
        if (!FGlStateShadow.isTracking()) return true;
        // The shared static buffer is reused by every call, so calls must not overlap across
        // threads.
        int[] box = feather$scissorBox;
        FGlStateShadow.getShadowScissorBox(box);
        // The call runs when any component differs. Tracked (0, 0, 800, 600) against a request of
        // (0, 0, 800, 600) skips it.
        return box[0] != x || box[1] != y || box[2] != w || box[3] != h;
    }
}
