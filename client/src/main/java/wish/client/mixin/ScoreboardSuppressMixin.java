package wish.client.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.selvotro.feather.ScoreboardHealthCheck")
public class ScoreboardSuppressMixin {
    @Inject(method = "hasHealthObjective", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onScoreboardShouldRender(net.minecraft.class_310 client, CallbackInfoReturnable<Boolean> cir) {
        // Forces false only while field_1755 is set and is not a class_3928. When field_1755 is
        // null, the target's own result stands.
        if (client != null && client.field_1755 != null) {
            if (!(client.field_1755 instanceof net.minecraft.class_3928)) {
                cir.setReturnValue(false);
            }
        }
    }
}
