package wish.client.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks Feather's title screen routing and keeps the vanilla title screen when the vanilla theme is on.
 * Uses @Pseudo to avoid crashing if the target class is missing.
 */
@Pseudo
@Mixin(targets = "net.selvotro.feather.TitleScreenHandler")
public class WishTitleRouterMixin {

    /**
     * With the vanilla theme on, the given class_442 is returned as is and the routing result is
     * skipped. Otherwise the original runs.
     */
    @Inject(method = "wrapTitleScreen(Lnet/minecraft/class_442;)Lnet/minecraft/class_437;", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRouteTitleScreen(net.minecraft.class_442 vanilla, CallbackInfoReturnable<net.minecraft.class_437> cir) {
        if (wish.client.config.WishClientConfig.getInstance().isVanillaTheme()) {
            cir.setReturnValue(vanilla);
        }
    }

    /**
     * With the vanilla theme on, the redirect that post-init (and the news and render-failure
     * paths) schedule for a class_442 is skipped, so the vanilla title stays.
     */
    @Inject(method = "showWishScreen", at = @At("HEAD"), cancellable = true, remap = false)
    private void onShowWishScreen(CallbackInfo ci) {
        if (wish.client.config.WishClientConfig.getInstance().isVanillaTheme()) {
            ci.cancel();
        }
    }

    @Inject(method = "routeScreen", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRouteGenericScreen(net.minecraft.class_437 screen, CallbackInfoReturnable<net.minecraft.class_437> cir) {
        // Only class_442 instances are short-circuited. Every other screen goes through the
        // original routing whatever the theme.
        if (screen instanceof net.minecraft.class_442) {
            if (wish.client.config.WishClientConfig.getInstance().isVanillaTheme()) {
                cir.setReturnValue(screen);
            }
        }
    }
}
