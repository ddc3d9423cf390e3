/*
 * Hooks two methods of Feather's TitleScreenHandler so that, with the vanilla theme on, a
 * class_442 screen passes through unchanged instead of being wrapped or routed. @Pseudo lets the
 * mixin apply without failing if that target class is absent. With the theme off, both hooks leave
 * the call alone.
 */
package wish.client.mixin;

import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import wish.client.config.WishClientConfig;

@Pseudo
@Mixin(targets = "net.selvotro.feather.TitleScreenHandler")
public class FeatherTitleRouterMixin {
    @Inject(method = "wrapTitleScreen(Lnet/minecraft/class_442;)Lnet/minecraft/class_437;", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRouteTitleScreen(class_442 vanilla, CallbackInfoReturnable<class_437> cir) {
        if (WishClientConfig.getInstance().isVanillaTheme()) {
            // WISH: In vanilla mode, just return the vanilla screen directly.
            cir.setReturnValue(vanilla);
        }
    }

    @Inject(method = "routeScreen", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRouteGenericScreen(class_437 vanilla, CallbackInfoReturnable<class_437> cir) {
        // Screens that are not class_442 always fall through to the original routing, even in the
        // vanilla theme.
        if (vanilla instanceof class_442 && WishClientConfig.getInstance().isVanillaTheme()) {
            cir.setReturnValue(vanilla);
        }
    }
}
