/*
 * Wraps the call that method_11120 of class_634 makes to class_374.method_1999 with a toast. That
 * toast is dropped while TransferTracker reports that a transfer should be retried. The tracker
 * comes from a Provider obtained once from GuiceServices and is queried again on every call.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.TransferTracker;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_634.class)
public class TransferToastMixin {

    @Unique
    private static final Provider<TransferTracker> transferTrackerProvider = GuiceServices.getProvider(TransferTracker.class);

    @WrapOperation(method = "method_11120", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_374;method_1999(Lnet/minecraft/class_368;)V"), require = 1)
    private void wrapToastAdd(class_374 instance, class_368 toast, Operation<Void> original) {
        TransferTracker transferTracker = this.transferTrackerProvider.get();
        // A null tracker lets the toast through. Returning without calling original means
        // method_1999 is not invoked for this toast.
        if (transferTracker != null && transferTracker.shouldRetryTransfer()) return;

        original.call(instance, toast);
    }
}
