package wish.client.mixin;

import net.selvotro.feather.HudEditor;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wish.client.ui.WishShiftMenuScreen;
import wish.client.ui.WishSmartHudBridge;

/**
 * Lets the layout render only on screens whose class name ends in ".HudEditorScreen" or on
 * WishShiftMenuScreen, and ticks the smart HUD bridge for them.
 */
@Mixin(targets = "net.selvotro.feather.HudEditor")
public class HudLayoutSuppressMixin {

    @Inject(method = "bs(Lnet/selvotro/feather/xhv;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRenderHudLayout(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_437 screen = (client != null) ? client.field_1755 : null;
        // With no screen open the layout render is always cancelled.
        if (screen == null) {
            ci.cancel();
            return;
        }

        String screenName = ((Object) screen).getClass().getName();
        boolean isWishShowingHud = screenName.endsWith(".HudEditorScreen") || screen instanceof WishShiftMenuScreen;
        if (!isWishShowingHud) {
            ci.cancel();
        } else {
            // For the shift menu screen the bridge gets null; only ".HudEditorScreen" screens are passed to
            // it.
            if (screen instanceof WishShiftMenuScreen) {
                WishSmartHudBridge.tick(null, (HudEditor) (Object) this);
            } else {
                WishSmartHudBridge.tick(screen, (HudEditor) (Object) this);
            }
        }
    }

    @Inject(method = "eaq()V", at = @At("HEAD"), remap = false)
    private void onBeforeSaveLayout(CallbackInfo ci) {
        // Runs at HEAD, so the bridge restores state before the target saves its layout.
        WishSmartHudBridge.restoreBeforeSave((HudEditor) (Object) this);
    }
}
