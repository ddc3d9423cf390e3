/*
 * Replaces the normal screen with a loading overlay whenever the graphics options module supplies
 * one. At the first overlay lookup in render, the hook draws that overlay with the frame's draw
 * context. The wrapped screen render call is skipped while the module returns an overlay. Both
 * hooks call getCurrentScreen separately each frame, so they agree only while the module's answer
 * stays the same within that frame.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Optional;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.FeatherLog;
import net.selvotro.feather.GraphicsOptionsModule;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.TimeUtil;
import net.minecraft.class_11228;
import net.minecraft.class_11246;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_425;
import net.minecraft.class_437;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public class GameRendererMixin {

    @Shadow
    @Final
    private class_310 field_4015;

    @Shadow @Final private class_11246 field_59966;

    @Shadow @Final private class_11228 field_59965;

    @Unique
    private static final Provider2<GraphicsOptionsModule> loadingOverlayConfig = ComponentRegistry2.lazyProvider(GraphicsOptionsModule.class);

    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;getOverlay()Lnet/minecraft/client/gui/screens/Overlay;", ordinal = 0))
    public void onRenderOverlay(class_9779 tickCounter, boolean tick, CallbackInfo ci, @Local(ordinal = 0) class_332 drawContext) {
        Optional<class_425> optional = loadingOverlayConfig.provide().getCurrentScreen();
        if (optional.isEmpty()) {
            return;
        }

        class_425 loadingOverlay = optional.get();
        // The raw cursor coordinate is rescaled by the ratio of two window sizes and then
        // truncated, e.g. 960 * 480 / 1920 = 240; the next line does the same with the other pair
        // of sizes.
        int mouseX = (int)(this.field_4015.field_1729.method_1603() * (double)this.field_4015.method_22683().method_4486() / (double)this.field_4015.method_22683().method_4480());
        int mouseY = (int)(this.field_4015.field_1729.method_1604() * (double)this.field_4015.method_22683().method_4502() / (double)this.field_4015.method_22683().method_4507());
        // A failure inside the overlay is caught and logged at info level, so the rest of the
        // frame still renders.
        try {
            loadingOverlay.method_25394(drawContext, mouseX, mouseY, TimeUtil.getFixedTickDelta());
        } catch (Throwable throwable) {
            FeatherLog.logger.info("GraphicsOptions::NoLoadingScreen", "Overlay crashed with error: " + throwable.getLocalizedMessage());
        }
    }

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/Screen;renderWithTooltipAndSubtitles(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", ordinal = 0))
    public void wrapScreenRender(class_437 instance, class_332 graphics, int i, int j, float f, Operation<Void> original) {
        Optional<class_425> optional = loadingOverlayConfig.provide().getCurrentScreen();
        // While an overlay is present the screen is not drawn at all, so only the overlay appears.
        if (!optional.isEmpty()) {
            return;
        }

        original.call(instance, graphics, i, j, f);
    }

}
