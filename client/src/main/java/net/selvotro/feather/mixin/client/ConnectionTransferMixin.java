/*
 * At the end of every class_635 constructor, fires the stop event and then records on the shared
 * TransferTracker whether the constructor received a non-null class_9112 argument.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.Listener;
import net.selvotro.feather.TransferTracker;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_635;
import net.minecraft.class_9112;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_635.class)
public class ConnectionTransferMixin {

    @Unique
    private static final Provider<TransferTracker> transferTrackerProvider = GuiceServices.getProvider(TransferTracker.class);

    @Inject(method = "<init>", at = @At("TAIL"))
    private void onConstructed(CallbackInfo ci, @Local(argsOnly = true) @Nullable class_9112 transferState) {
        // The new connection is made.
        Listener.stopEvent.invoker().run();
        TransferTracker transferTracker = transferTrackerProvider.get();
        // With no tracker available, only the stop event has fired for this connection.
        if (transferTracker == null) return;
        // A null transferState clears the flag, so each new connection overwrites whatever the
        // previous one set.
        transferTracker.setTransferring(transferState != null);
    }
}
