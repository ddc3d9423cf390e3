/*
 * Brackets sections of the HUD render in the mixed-in class with paired events: a
 * cancellableRenderEvent before a section and a renderEvent after it. Each event carries a
 * HudRenderEvents.HudElement tag and the draw context wrapped by GraphicsMatrixStack.of. Only the
 * whole-HUD and crosshair pre-events act on their verdict, cancelling the section when a listener
 * returns TestResult.FAIL. Because a HEAD cancel returns at once, the matching TAIL post-event is
 * then skipped. The other sections render regardless, and the armor events are gated on the
 * player.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.HudRenderEvents;
import net.selvotro.feather.TestResult;
import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Triggers an event when rendering the GUI. It also allows the GUI to be cancelled using an event.
 */
@Mixin(class_329.class)
public class GuiRenderEventMixin {

    /**
     * With require = 1 and allow = 1, the mixin fails to apply unless this lands exactly once in
     * render. A FAIL verdict here skips the entire HUD render.
     */
    @Inject(
            method = "render",
            at = @At(
                    value = "HEAD"
            ),
            require = 1,
            allow = 1,
            cancellable = true
    )
    public void cancelRenderHead(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        TestResult verdict = HudRenderEvents.cancellableRenderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.ALL);
        if (verdict == TestResult.FAIL) {
            ci.cancel();
        }
    }

    /**
     * TAIL sits before the last return of render, so this runs only when the head callback did not
     * cancel.
     */
    @Inject(
            method = "render",
            at = @At(value = "TAIL"),
            require = 1,
            allow = 1
    )
    public void afterRender(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        HudRenderEvents.renderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.ALL);
    }

    /**
     * Same pattern for renderCrosshair, without the require/allow limits. A FAIL skips both the
     * crosshair and its CROSSHAIRS post-event.
     */
    @Inject(
            method = "renderCrosshair",
            at = @At(value = "HEAD"),
            cancellable = true
    )
    public void cancelRenderCrosshair(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        TestResult verdict = HudRenderEvents.cancellableRenderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.CROSSHAIRS);
        if (verdict == TestResult.FAIL) {
            ci.cancel();
        }
    }

    @Inject(
            method = "renderCrosshair",
            at = @At("TAIL")
    )
    public void afterRenderCrosshair(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        HudRenderEvents.renderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.CROSSHAIRS);
    }

    /**
     * Announces FOOD before renderFood. The verdict is not read, and this injection is not
     * cancellable.
     */
    @Inject(
            method = "renderFood",
            at = @At("HEAD")
    )
    public void beforeRenderFood(class_332 drawContext, class_1657 playerEntity, int top, int right, CallbackInfo ci) {
        HudRenderEvents.cancellableRenderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.FOOD);
    }

    /**
     * Unlike TAIL, RETURN fires before every return in renderFood, so listeners get the post-event
     * on each exit path.
     */
    @Inject(
            method = "renderFood",
            at = @At("RETURN")
    )
    public void afterRenderFood(class_332 drawContext, class_1657 playerEntity, int top, int x, CallbackInfo ci) {
        HudRenderEvents.renderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.FOOD);
    }

    /**
     * This handler is static because renderArmor is static, and a Mixin handler must match its
     * target. When player.method_6096() is zero or less, neither ARMOR event fires; the after
     * handler uses the same test, which keeps the pair matched.
     */
    @Inject(
            method = "renderArmor",
            at = @At("HEAD")
    )
    private static void beforeRenderArmor(class_332 drawContext, class_1657 player, int top, int armor, int heartCount, int left, CallbackInfo ci) {
        if (player.method_6096() <= 0) {
            return;
        }
        HudRenderEvents.cancellableRenderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.ARMOR);
    }

    @Inject(
            method = "renderArmor",
            at = @At("RETURN")
    )
    private static void afterRenderArmor(class_332 drawContext, class_1657 player, int armor, int heartCount, int y, int x, CallbackInfo ci) {
        if (player.method_6096() <= 0) {
            return;
        }
        HudRenderEvents.renderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.ARMOR);
    }


    /**
     * LEFT_STATS opens at the head of renderPlayerHealth.
     */
    @Inject(
            method = "renderPlayerHealth",
            at = @At("HEAD")
    )
    public void beforeRenderPlayerHealth(class_332 drawContext, CallbackInfo ci) {
        HudRenderEvents.cancellableRenderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.LEFT_STATS);
    }

    /**
     * With no ordinal, this matches every call to getPlayerVehicleWithHealth in renderPlayerHealth
     * and closes LEFT_STATS there. The next handler opens RIGHT_STATS at the same point, so that
     * call splits the method into a left and a right section.
     */
    @Inject(
            method = "renderPlayerHealth",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/Gui;getPlayerVehicleWithHealth()Lnet/minecraft/world/entity/LivingEntity;")
    )
    public void afterRenderPlayerHealthVehicle(class_332 drawContext, CallbackInfo ci) {
        HudRenderEvents.renderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.LEFT_STATS);
    }

    @Inject(
            method = "renderPlayerHealth",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/Gui;getPlayerVehicleWithHealth()Lnet/minecraft/world/entity/LivingEntity;")
    )
    public void afterRenderPlayerHealthRightStats(class_332 drawContext, CallbackInfo ci) {
        HudRenderEvents.cancellableRenderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.RIGHT_STATS);
    }

    /**
     * RIGHT_STATS closes before each return of renderPlayerHealth.
     */
    @Inject(
            method = "renderPlayerHealth",
            at = @At("RETURN")
    )
    public void afterRenderPlayerHealth(class_332 drawContext, CallbackInfo ci) {
        HudRenderEvents.renderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.RIGHT_STATS);
    }

    /**
     * BOTTOM brackets renderItemHotbar in the same way, opening at its head and closing at each
     * return.
     */
    @Inject(
            method = "renderItemHotbar",
            at = @At("HEAD")
    )
    public void beforeRenderItemHotbar(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        HudRenderEvents.cancellableRenderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.BOTTOM);
    }

    @Inject(
            method = "renderItemHotbar",
            at = @At("RETURN")
    )
    public void afterRenderItemHotbar(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        HudRenderEvents.renderEvent.invoker().render(GraphicsMatrixStack.of(drawContext), HudRenderEvents.HudElement.BOTTOM);
    }
}
