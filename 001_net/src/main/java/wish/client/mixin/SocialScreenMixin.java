package wish.client.mixin;

import net.selvotro.feather.no;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.selvotro.feather.aki")
public class SocialScreenMixin {
    @Shadow
    no npd;

    @Inject(method = "qz", at = @At("HEAD"), cancellable = true)
    private void onShowConnectionError(boolean show, CallbackInfo ci) {
        if (npd != null) {
            try {
                npd.ba(false);
            } catch (Throwable e) {
                // ignored
            }
        }
        // The original never runs, whatever the value of show. npd.ba(false) is tried first, and
        // anything it throws is swallowed.
        ci.cancel();
    }
}
