/*
 * Returns the incoming currentIndex from the static method_61972 of class_9928 unchanged, skipping
 * the original body, while CameraModule is enabled and reports scroll distance as active. In every
 * other case the original computes the result.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CameraModule;
import net.minecraft.class_9928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 999 is below the default 1000, so this mixin is applied ahead of mixins at the default
 * priority that target class_9928.
 */
@Mixin(value = class_9928.class, priority = 999)
public class ScrollSelectionMixin {

    @Unique
    private static final ValueHolder<CameraModule> cameraHolder =
            ModuleRegistry2.lazy(CameraModule.class);

    @Inject(method = "method_61972", at = @At("HEAD"), cancellable = true)
    private static void keepSelectionInView(double unused, int currentIndex, int maxIndex,
                                            CallbackInfoReturnable<Integer> cir) {
        CameraModule camera = cameraHolder.getValue();

        if (!camera.isEnabled3()) return;

        if (camera.isScrollDistanceActive()) {
            cir.setReturnValue(currentIndex);
        }
    }
}
