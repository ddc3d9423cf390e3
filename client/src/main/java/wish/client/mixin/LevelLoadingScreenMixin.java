/*
 * Unless the vanilla theme is enabled, class_3928 draws nothing of its own: its method_25420 is
 * cancelled. Its render either calls method_1507(null) once field_1687 and field_1724 are both
 * set, or switches to a WishLoadingScreen that wraps this screen.
 */
package wish.client.mixin;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3928;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wish.client.config.WishClientConfig;
import wish.client.ui.WishLoadingScreen;

@Mixin(class_3928.class)
public class LevelLoadingScreenMixin {

    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void onRenderLevelLoadingBackground(class_332 graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo ci) {
        if (WishClientConfig.getInstance().isVanillaTheme()) {
            return;
        }
        ci.cancel();
    }

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void onRenderLevelLoading(class_332 graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo ci) {
        if (WishClientConfig.getInstance().isVanillaTheme()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // Both field_1687 and field_1724 must be non-null before the screen is cleared.
        if (mc != null && mc.field_1687 != null && mc.field_1724 != null) {
            mc.method_1507(null);
            ci.cancel();
            return;
        }
        // No new WishLoadingScreen is created when the current screen already is one.
        if (mc != null && !(mc.field_1755 instanceof WishLoadingScreen)
                && (mc.field_1687 == null || mc.field_1724 == null)) {
            mc.method_1507(new WishLoadingScreen((class_437) (Object) this, null));
        }
        // The original render is cancelled on every non-vanilla path, including when no switch
        // happens.
        ci.cancel();
    }
}
