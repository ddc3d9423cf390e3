/*
 * Lets WishEntityCuller veto entity rendering. At the head of method_3950 it asks the culler and
 * forces a false result when the culler declines. Otherwise the original check runs unchanged, so
 * the culler can only hide entities, never force them visible.
 */
package wish.client.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import wish.client.optimization.WishEntityCuller;

@Mixin(class_898.class)
public class EntityRenderDispatcherMixin {
    /**
     * Captured once when class_898 is initialised; if it was null then, the call below fetches
     * method_1551 again on each check.
     */
    private static final class_310 WISH_MC = class_310.method_1551();

    @Inject(method = "method_3950", at = @At("HEAD"), cancellable = true)
    private <E extends class_1297> void wish$onShouldRender(
            E entity,
            class_4604 frustum,
            double cameraX,
            double cameraY,
            double cameraZ,
            CallbackInfoReturnable<Boolean> cir) {
        if (!WishEntityCuller.shouldRenderEntity(
                entity,
                frustum,
                cameraX,
                cameraY,
                cameraZ,
                WISH_MC != null ? WISH_MC : class_310.method_1551())) {
            cir.setReturnValue(false);
        }
    }
}
