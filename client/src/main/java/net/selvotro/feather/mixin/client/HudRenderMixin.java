/*
 * Fires HudRenderEvents around parts of class_329's HUD drawing: cancellableRenderEvent before a
 * part and renderEvent after it, each with a GraphicsMatrixStack over the same class_332 and a
 * HudElement naming the part. Only the ALL and CROSSHAIRS hooks cancel the vanilla method when the
 * cancellable event returns TestResult.FAIL. The FOOD, ARMOR, LEFT_STATS, RIGHT_STATS and BOTTOM
 * hooks discard that result. method_1760 is split into two elements at its call to method_1734,
 * where LEFT_STATS ends and RIGHT_STATS begins.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.HudRenderEvents;
import net.selvotro.feather.HudRenderEvents.HudElement;
import net.selvotro.feather.TestResult;
import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class HudRenderMixin {

    /**
     * require = 1 and allow = 1 make the mixin fail to apply unless exactly one HEAD point
     * matches, so a changed target is caught at load time.
     */
    @Inject(method = "method_1753", at = @At(value = "HEAD"), require = 1, allow = 1, cancellable = true)
    public void renderHudHead(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        TestResult result = HudRenderEvents.cancellableRenderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.ALL);
        // On FAIL the method_1753 body is skipped, so renderHudTail sends no ALL end event for
        // that call.
        if (result == TestResult.FAIL) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1753", at = @At("TAIL"), require = 1, allow = 1)
    public void renderHudTail(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        HudRenderEvents.renderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.ALL);
    }

    @Inject(
            method = "method_1736",
            at = @At("HEAD"),
            cancellable = true
    )
    public void renderCrosshairHead(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        TestResult result = HudRenderEvents.cancellableRenderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.CROSSHAIRS);
        // Same pairing for CROSSHAIRS: a FAIL skips method_1736 together with its TAIL event.
        if (result == TestResult.FAIL) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1736", at = @At("TAIL"))
    public void renderCrosshairTail(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        HudRenderEvents.renderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.CROSSHAIRS);
    }

    @Inject(method = "method_58477", at = @At("HEAD"))
    public void renderFoodHead(class_332 guiGraphics, class_1657 player, int i, int j, CallbackInfo ci) {
        // The returned TestResult is ignored, so listeners cannot suppress the FOOD part through
        // this hook.
        HudRenderEvents.cancellableRenderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.FOOD);
    }

    /**
     * RETURN injects before every return instruction, so the end event is sent on each exit path
     * of method_58477.
     */
    @Inject(method = "method_58477", at = @At("RETURN"))
    public void renderFoodReturn(class_332 guiGraphics, class_1657 player, int i, int j, CallbackInfo ci) {
        HudRenderEvents.renderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.FOOD);
    }

    @Inject(method = "method_58478", at = @At("HEAD"))
    private static void renderArmorHead(class_332 guiGraphics, class_1657 player, int i, int j, int k, int l, CallbackInfo ci) {
        // When method_6096() is zero or less, both ARMOR events are skipped; the HEAD and RETURN
        // hooks use the same test, so listeners always get both events or neither.
        if (player.method_6096() <= 0) return;

        HudRenderEvents.cancellableRenderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.ARMOR);
    }

    @Inject(method = "method_58478", at = @At("RETURN"))
    private static void renderArmorReturn(class_332 guiGraphics, class_1657 player, int i, int j, int k, int l, CallbackInfo ci) {
        if (player.method_6096() <= 0) return;

        HudRenderEvents.renderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.ARMOR);
    }

    @Inject(method = "method_1760", at = @At("HEAD"))
    public void renderLeftStatsHead(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        HudRenderEvents.cancellableRenderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.LEFT_STATS);
    }

    @Inject(
            method = "method_1760",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_329;method_1734()Lnet/minecraft/class_1309;"
            )
    )
    public void renderLeftStatsInvoke(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        // LEFT_STATS' end event is sent before RIGHT_STATS' start event, both just before
        // method_1734 is invoked; with no ordinal set, both fire at every such call in
        // method_1760.
        HudRenderEvents.renderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.LEFT_STATS);
        HudRenderEvents.cancellableRenderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.RIGHT_STATS);
    }

    @Inject(method = "method_1760", at = @At("RETURN"))
    public void renderRightStatsReturn(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        HudRenderEvents.renderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.RIGHT_STATS);
    }

    @Inject(method = "method_1759", at = @At("HEAD"))
    public void renderBottomHead(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        HudRenderEvents.cancellableRenderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.BOTTOM);
    }

    @Inject(method = "method_1759", at = @At("RETURN"))
    public void renderBottomReturn(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
        HudRenderEvents.renderEvent.get().render(GraphicsMatrixStack.of(guiGraphics), HudElement.BOTTOM);
    }
}
