/*
 * Overrides the game's shouldRenderBlockOutline decision while both the outline feature and its
 * blockOutlineEnabled setting are on. Otherwise the game's own logic runs untouched.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.OutlineFeature;
import net.selvotro.feather.OutlineSettings;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.PlayerStateHelper;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_4013;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin implements AutoCloseable, class_4013 {

    @Unique
    private static final ServiceHandle<OutlineFeature> outlineFeature = Services.getService(OutlineFeature.class);

    @Shadow
    @Final
    private class_310 field_4015;

    @Inject(method = "shouldRenderBlockOutline", at = @At("HEAD"), cancellable = true)
    private void decideBlockOutline(CallbackInfoReturnable<Boolean> cir) {
        OutlineFeature feature = outlineFeature.get();
        // Returning without setting a value lets the target compute its own result.
        if (!feature.isEnabled() || !((OutlineSettings) feature.getSettings()).blockOutlineEnabled) {
            return;
        }

        // The outline is suppressed when field_4015.method_1560() is not a class_1657, or when the
        // player helper reports busy.
        if (!(this.field_4015.method_1560() instanceof class_1657)
                || PlayerStateHelper.getInstance().isBusy()) {
            cir.setReturnValue(false);
            return;
        }

        class_239 hitResult = this.field_4015.field_1765;
        // Setting a return value on the cancellable callback also skips the target body. The
        // outline shows only for a non-null field_1765 whose method_17783 equals
        // class_239.class_240.field_1332. Every other case, including null, yields false.
        if (hitResult != null && hitResult.method_17783() == class_239.class_240.field_1332) {
            cir.setReturnValue(true);
        } else {
            cir.setReturnValue(false);
        }
    }

}
