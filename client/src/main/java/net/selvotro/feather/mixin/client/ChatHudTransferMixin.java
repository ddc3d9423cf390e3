/*
 * Cancels class_338.method_1808 at its head whenever a TransferTracker is present and its
 * consumeReconnectPending returns true; in every other case the call runs as usual.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.TransferTracker;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Thin mixin that cancels the chat call while TransferTracker reports a pending reconnect.
 */
@Mixin(class_338.class)
public class ChatHudTransferMixin {

  /**
   * Resolved once in a static initializer and shared by all instances, while get() is still called
   * on every invocation.
   */
  @Unique private static final Provider<TransferTracker> transferTrackerProvider = GuiceServices.getProvider(TransferTracker.class);

  @Inject(
      method = "method_1808",
      at = @At("HEAD"),
      cancellable = true)
  private void cancelIfReconnectPending(CallbackInfo ci) {
    TransferTracker transferTracker = transferTrackerProvider.get();
    if (transferTracker == null) {
      return;
    }
    // consumeReconnectPending is called at most once per invocation, and only after the null check
    // has passed.
    if (transferTracker.consumeReconnectPending()) {
      ci.cancel();
    }
  }
}
