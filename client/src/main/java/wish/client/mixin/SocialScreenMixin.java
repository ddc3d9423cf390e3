package wish.client.mixin;

import net.selvotro.feather.Box;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.selvotro.feather.SocialScreen")
public class SocialScreenMixin {
    @Shadow
    Box noConnectionPanel;

    @Inject(method = "updateConnectionState", at = @At("HEAD"), cancellable = true)
    private void onShowConnectionError(boolean show, CallbackInfo ci) {
        if (noConnectionPanel != null) {
            try {
                noConnectionPanel.setShown(false);
            } catch (Throwable e) {
                // ignored
            }
        }
        // The original never runs, whatever the value of show. noConnectionPanel.setShown(false) is tried first, and
        // anything it throws is swallowed.
        ci.cancel();
    }
}
