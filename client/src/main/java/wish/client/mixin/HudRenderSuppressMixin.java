package wish.client.mixin;

import net.minecraft.class_310;
import net.minecraft.class_3928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import wish.client.ui.WishShiftMenuScreen;
import wish.client.ui.WishSmartHudBridge;

/**
 * Keeps HUD rendering to four cases: no screen, a class_3928, a screen whose class name ends in
 * ".HudEditorScreen", or WishShiftMenuScreen.
 */
@Mixin(targets = "net.selvotro.feather.SceneHudRenderer")
public class HudRenderSuppressMixin {

    @Inject(method = "canRender", at = @At("HEAD"), cancellable = true, remap = false)
    private void onHudShouldRender(CallbackInfoReturnable<Boolean> cir) {
        class_310 client = class_310.method_1551();
        // The bridge is ticked on every canRender call before the visibility check, so ticking continues
        // even when rendering is suppressed.
        if (client != null && client.field_1755 instanceof WishShiftMenuScreen) {
            WishSmartHudBridge.tick(null, null);
        } else {
            WishSmartHudBridge.tickActiveScreen();
        }
        // Only ever forces false; with no screen or an allowed one, canRender's own result stands.
        if (client != null && client.field_1755 != null) {
            if (!(client.field_1755 instanceof class_3928)
                    && !((Object) client.field_1755).getClass().getName().endsWith(".HudEditorScreen")
                    && !(client.field_1755 instanceof WishShiftMenuScreen)) {
                cir.setReturnValue(false);
            }
        }
    }

    /**
     * Same screen rule as canRender, applied to each module render; both lists must stay in step.
     */
    @Inject(method = "renderElement(Lnet/selvotro/feather/GuiContext;Lnet/selvotro/feather/AbstractLayoutElement;Lnet/selvotro/feather/OverlayType;I)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void onRenderHudModule(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1755 != null) {
            if (!(client.field_1755 instanceof class_3928)
                    && !((Object) client.field_1755).getClass().getName().endsWith(".HudEditorScreen")
                    && !(client.field_1755 instanceof WishShiftMenuScreen)) {
                ci.cancel();
            }
        }
    }
}
