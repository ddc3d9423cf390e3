package wish.client.mixin;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.selvotro.feather.PlayerPreview", remap = false)
public class ZqcPreviewMixin {

    @Shadow
    @Final
    @Mutable
    public boolean showEquippedCosmetics;

    /**
     * At RETURN the constructor's own assignment to showEquippedCosmetics has already run, so setting it true here
     * overrides that value.
     */
    @Inject(
        method = "<init>(Lgg/telvavio/renderer/matrix/IWorldPose;Lnet/selvotro/feather/AnimatablePlayerState;Lnet/selvotro/feather/CosmeticSettings;IIFFFLnet/selvotro/feather/Vector3f2;FZ)V",
        at = @At("RETURN")
    )
    private void wish$enableEquippedCosmeticsInPreview(CallbackInfo ci) {
        // Show equipped cosmetics in the preview
        showEquippedCosmetics = true;
    }
}
