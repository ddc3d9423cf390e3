/*
 * Brackets sections of class_329's HUD drawing with two event hooks. cancellableRenderHook fires
 * where a section starts and renderHook where it ends, and each receives the peeked pose plus a
 * HudElement tag naming the section. Only the whole render and renderCrosshair can be cancelled,
 * when a listener returns FAIL. The food, armor, health and hotbar injectors discard the result
 * and never cancel. Each handler opens a draw on the incoming class_332 through RenderMatrices,
 * passes on the peeked pose, and pops it before returning.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.HudRenderHooks;
import net.selvotro.feather.ValidationResult;
import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every injector here calls RenderMatrices.beginDraw and then RenderMatrices.popPose once, even
 * when it cancels, so each call leaves the pose depth as it found it.
 */
@Mixin(class_329.class)
public class HudRenderMixin {

    /**
     * require = 1 and allow = 1 make mixin application fail unless exactly one injection point
     * matches, so a changed render method is caught when the mixin is applied.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    public void onRenderHead(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        // FAIL cancels the whole vanilla render, so the TAIL injector below does not run that
        // frame. popPose still runs because ci.cancel() only marks the callback and does not leave
        // this handler.
        if (HudRenderHooks.cancellableRenderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.ALL) == ValidationResult.FAIL) {
            ci.cancel();
        }
        RenderMatrices.popPose();
    }

    @Inject(method = "render", at = @At("TAIL"), require = 1, allow = 1)
    public void onRenderTail(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        // Runs after the game has drawn its HUD, so renderHook listeners paint on top of it.
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.renderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.ALL);
        RenderMatrices.popPose();
    }

    @Inject(
            method = "renderCrosshair",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onRenderCrosshairHead(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        // Cancelling here skips only the crosshair, and its TAIL handler below is not reached for
        // that frame.
        if (HudRenderHooks.cancellableRenderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.CROSSHAIRS) == ValidationResult.FAIL) {
            ci.cancel();
        }
        RenderMatrices.popPose();
    }

    @Inject(
            method = "renderCrosshair",
            at = @At("TAIL")
    )
    public void onRenderCrosshairTail(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.renderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.CROSSHAIRS);
        RenderMatrices.popPose();
    }

    @Inject(method = "renderFood", at = @At("HEAD"))
    public void onRenderFoodHead(class_332 drawContext, class_1657 player, int y, int right, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        // The result is ignored and this injector is not cancellable. Listeners can draw before
        // the food bar but cannot hide it.
        HudRenderHooks.cancellableRenderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.FOOD);
        RenderMatrices.popPose();
    }

    /**
     * RETURN matches every return instruction, so the end hook fires on each exit path of
     * renderFood, not just the last one.
     */
    @Inject(method = "renderFood", at = @At("RETURN"))
    public void onRenderFoodReturn(class_332 drawContext, class_1657 player, int y, int right, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.renderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.FOOD);
        RenderMatrices.popPose();
    }

    /**
     * renderArmor is static in the target, so this handler has to be static too.
     */
    @Inject(method = "renderArmor", at = @At("HEAD"))
    private static void onRenderArmorHead(class_332 drawContext, class_1657 player, int y, int right, int armor, int armorY, CallbackInfo ci) {
        // Both armor handlers use the same test, so ARMOR hooks fire only when method_6096 is
        // positive, and the start and end hooks stay paired.
        if (player.method_6096() <= 0) return;
        
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.cancellableRenderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.ARMOR);
        RenderMatrices.popPose();
    }

    @Inject(method = "renderArmor", at = @At("RETURN"))
    private static void onRenderArmorReturn(class_332 drawContext, class_1657 player, int y, int right, int armor, int armorY, CallbackInfo ci) {
        if (player.method_6096() <= 0) return;
        
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.renderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.ARMOR);
        RenderMatrices.popPose();
    }

    @Inject(method = "renderPlayerHealth", at = @At("HEAD"))
    public void onRenderPlayerHealthHead(class_332 drawContext, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.cancellableRenderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.LEFT_STATS);
        RenderMatrices.popPose();
    }

    /**
     * This handler and the next target the same call. Here LEFT_STATS ends, and the next handler
     * starts RIGHT_STATS at that point.
     */
    @Inject(method = "renderPlayerHealth", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/Gui;getPlayerVehicleWithHealth()Lnet/minecraft/world/entity/LivingEntity;"))
    public void onRenderPlayerHealthVehicle(class_332 drawContext, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.renderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.LEFT_STATS);
        RenderMatrices.popPose();
    }

    @Inject(method = "renderPlayerHealth", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/Gui;getPlayerVehicleWithHealth()Lnet/minecraft/world/entity/LivingEntity;"))
    public void onRenderPlayerHealthRightStats(class_332 drawContext, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.cancellableRenderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.RIGHT_STATS);
        RenderMatrices.popPose();
    }

    /**
     * Closes RIGHT_STATS on each return path of renderPlayerHealth.
     */
    @Inject(method = "renderPlayerHealth", at = @At("RETURN"))
    public void onRenderPlayerHealthReturn(class_332 drawContext, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.renderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.RIGHT_STATS);
        RenderMatrices.popPose();
    }

    @Inject(
            method = "renderItemHotbar",
            at = @At("HEAD")
    )
    public void onRenderHotbarHead(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        // The hotbar section is tagged BOTTOM, and as with the other sections its FAIL result is
        // ignored.
        HudRenderHooks.cancellableRenderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.BOTTOM);
        RenderMatrices.popPose();
    }

    @Inject(
            method = "renderItemHotbar",
            at = @At("RETURN")
    )
    public void onRenderHotbarReturn(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        RenderMatrices.beginDraw(drawContext);
        HudRenderHooks.renderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.BOTTOM);
        RenderMatrices.popPose();
    }
}
