/*
 * Hides the resource-reload overlay when GraphicsOptionsModule selects LoadingScreenType.NONE and
 * the static defaultLoadingScreen flag is off. Each hook asks noLoadingScreen on every call. In
 * that state the pause-screen query answers false, replaceAlpha returns -1, and the fill, color
 * clear and blit calls inside render are skipped. On the first such render, the overlay cancels
 * itself, passes itself to the module through setCurrentScreen and removes itself through
 * field_18217.method_18502(null). It also implements ReloadStateAccess, so the holder can poll for
 * reload completion and trigger cleanup.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.textures.GpuTexture;

import java.util.Optional;
import java.util.function.Consumer;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.GraphicsOptionsModule;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.ReloadStateAccess;
import net.minecraft.class_2960;
import net.minecraft.class_310;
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_425.class)
public abstract class LoadingOverlayMixin extends class_4071 implements ReloadStateAccess {

    @Shadow
    @Final
    private class_310 field_18217;
    @Shadow
    @Final
    private class_4011 field_17767;

    @Shadow
    private long field_17771;
    @Shadow
    @Final
    private Consumer<Optional<Throwable>> field_18218;

    @Unique
    private static final Provider2<GraphicsOptionsModule> loadingHandle = ComponentRegistry2.lazyProvider(GraphicsOptionsModule.class);

    /**
     * True only when defaultLoadingScreen is false and the configured type is NONE. Both are read
     * again on each call, so changing either takes effect at the next hook.
     */
    @Unique
    private static boolean noLoadingScreen() {
        GraphicsOptionsModule module = loadingHandle.get();

        return !GraphicsOptionsModule.defaultLoadingScreen &&
                module.getSettings().loadingScreenType == GraphicsOptionsModule.GraphicsOptionsSettings.LoadingScreenType.NONE;
    }

    @Inject(method = "isPauseScreen", at = @At("HEAD"), cancellable = true)
    public void onIsPauseScreen(CallbackInfoReturnable<Boolean> cir) {
        if (noLoadingScreen()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "replaceAlpha", at = @At("RETURN"), cancellable = true)
    private static void onReplaceAlpha(int input, int newAlpha, CallbackInfoReturnable<Integer> cir) {
        if (noLoadingScreen()) {
            // Replaces the computed value whatever input and newAlpha were. -1 has all 32 bits
            // set.
            cir.setReturnValue(-1);
        }
    }

    /**
     * This wrapper and the two below skip only their single draw call, while the rest of render
     * still runs once the one-time cancel in onRender is spent.
     */
    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"))
    public void wrapFill(class_332 guiGraphics, int i, int j, int k, int l, int i1, Operation<Void> original) {
        if (noLoadingScreen()) return;
        original.call(guiGraphics, i, j, k, l, i1);
    }

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/CommandEncoder;clearColorTexture(Lcom/mojang/blaze3d/textures/GpuTexture;I)V"))
    private void wrapClearColor(CommandEncoder instance, GpuTexture gpuTexture, int i, Operation<Void> original) {
        if (noLoadingScreen()) return;
        original.call(instance, gpuTexture, i);
    }

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIFFIIIIIII)V"))
    public void wrapBlit(class_332 guiGraphics, RenderPipeline renderPipeline, class_2960 resourceLocation, int i, int j, float g, float h, int k, int l, int sw, int sh, int tex, int sw2, int col, Operation<Void> original) {
        if (noLoadingScreen()) return;
        original.call(guiGraphics, renderPipeline, resourceLocation, i, j, g, h, k, l, sw, sh, tex, sw2, col);
    }

    /**
     * A per-instance flag that limits the cancel-and-remove in onRender to the first qualifying
     * frame. After it is set, later render calls on this instance run normally, and the wrappers
     * still suppress their draw calls while noLoadingScreen holds.
     */
    @Unique
    private boolean hasRendered = false;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    public void onRender(class_332 arg, int i, int j, float f, CallbackInfo ci) {
        // Checked before noLoadingScreen, which tests the same flag again, so a forced default
        // screen returns before any module lookup.
        if (GraphicsOptionsModule.defaultLoadingScreen) return;
        if (!noLoadingScreen()) return;
        if (hasRendered) return;
        ci.cancel();

        // The cast through Object is needed because the mixin class is not typed as class_425 at
        // compile time. The second argument is the same object, seen as ReloadStateAccess.
        loadingHandle.get().setCurrentScreen((class_425) (Object) this, this);
        hasRendered = true;

        // Remove the overlay so the loading screen is not shown
        this.field_18217.method_18502(null);
    }

    @Override
    public void feather$cleanup() {
        // Optional.empty passes no Throwable to the stored consumer. If field_1755 is set,
        // method_25423 is then called on it with its own field_22789 and field_22790.
        this.field_18218.accept(Optional.empty());
        if (this.field_18217.field_1755 != null) {
            this.field_18217.field_1755.method_25423(this.field_18217, this.field_18217.field_1755.field_22789, this.field_18217.field_1755.field_22790);
        }
    }

    @Override
    public boolean feather$isReloadFinished() {
        // Delegates straight to field_17767, so the result is whatever method_18787 reports at the
        // moment of the call.
        return this.field_17767.method_18787();
    }
}
