/*
 * Lets GraphicsModule hide the class_425 overlay. When noLoadingScreen() holds, method_18640
 * returns false, method_35732 returns 0xFFFFFFFF, and the fill, colour-clear and sprite draws
 * inside method_25394 are skipped. noLoadingScreen() is evaluated afresh in every hook, so a
 * config change applies on the next call. Through ReloadStateAccess the mixin also reports whether
 * the reload held in field_17767 has finished.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.textures.GpuTexture;

import net.selvotro.feather.GraphicsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ReloadStateAccess;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4011;
import net.minecraft.class_4071;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_425.class)
public abstract class LoadingOverlayMixin extends class_4071 implements ReloadStateAccess {

    @Shadow
    @Final
    private class_4011 field_17767;

    @Unique
    private static final ValueHolder<GraphicsModule> graphicsHolder = ModuleRegistry2.lazy(GraphicsModule.class);


    /**
     * True only when GraphicsModule.visibleFlag is false, the module is present and its
     * loadingScreenType is NONE; a missing module keeps the normal screen. core is tested for null
     * before getConfig() is called, so the order of the conditions matters.
     */
    @Unique
    private static boolean noLoadingScreen() {
        GraphicsModule core = graphicsHolder.getValue();
        return !GraphicsModule.visibleFlag
            && core != null
            && core.getConfig().loadingScreenType == GraphicsModule.Settings.LoadingScreenType.NONE;
    }

    @Inject(method = "method_18640", at = @At("HEAD"), cancellable = true)
    public void disableLoadingOverlay(CallbackInfoReturnable<Boolean> cir) {
        if (noLoadingScreen()) {
            // setReturnValue at HEAD cancels the original; when the check fails nothing is set and
            // the original runs normally.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_35732", at = @At("RETURN"), cancellable = true)
    private static void overrideBackgroundColor(int i, int j, CallbackInfoReturnable<Integer> cir) {
        if (noLoadingScreen()) {
            // Injected at RETURN, so the original colour is computed first and then overwritten;
            // 0xFFFFFFFF has every byte set.
            cir.setReturnValue(0xFFFFFFFF);
        }
    }


    /**
     * Each of the three wrappers below checks noLoadingScreen() on every call and either skips the
     * draw or forwards the same arguments unchanged; the rest of method_25394 still runs.
     */
    @WrapOperation(
        method = "method_25394",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V")
    )
    public void skipFillRect(class_332 instance, int i, int j, int k, int l, int m, Operation<Void> original) {
        if (noLoadingScreen()) return;
        original.call(instance, i, j, k, l, m);
    }

    @WrapOperation(
        method = "method_25394",
        at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/CommandEncoder;clearColorTexture(Lcom/mojang/blaze3d/textures/GpuTexture;I)V")
    )
    private void skipClearColor(CommandEncoder encoder, GpuTexture gpuTexture, int color, Operation<Void> original) {
        if (noLoadingScreen()) return;
        original.call(encoder, gpuTexture, color);
    }

    @WrapOperation(
        method = "method_25394",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25293(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIIIIII)V")
    )
    public void skipBlitSprite(class_332 instance, RenderPipeline renderPipeline, class_2960 resourceLocation, int i, int j, float f, float g, int k, int l, int m, int n, int o, int p, int q, Operation<Void> original) {
        if (noLoadingScreen()) return;
        original.call(instance, renderPipeline, resourceLocation, i, j, f, g, k, l, m, n, o, p, q);
    }

    /**
     * Left empty: no state in this mixin needs cleanup.
     */
    @Override
    public void feather$cleanup() {

    }

    @Override
    public boolean feather$isReloadFinished() {
        // Delegates to method_18787 on the shadowed field_17767.
        return field_17767.method_18787();
    }
}
