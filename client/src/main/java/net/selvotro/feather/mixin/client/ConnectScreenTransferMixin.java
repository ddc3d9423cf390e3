/*
 * Intercepts class_412.method_36877 at its head so that connections to hosts matched by
 * ServerHostMatcher can go through AternosWarmup first. When a warm-up takes over, the original
 * call is cancelled, and AternosWarmup is given connectDirect, which re-invokes method_36877
 * later. While it waits, a CancelableScreen shows the progress fraction, and cancelling that
 * screen stops the warm-up and reopens the parent screen.
 */
package net.selvotro.feather.mixin.client;

import java.util.Locale;
import java.util.function.Consumer;

import net.selvotro.feather.AternosWarmup;
import net.selvotro.feather.CancelableScreen;
import net.selvotro.feather.Listener;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.feather.ServerHostMatcher;
import net.selvotro.feather.TextUtils;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_412.class})
public abstract class ConnectScreenTransferMixin {

   // Known hosts may need a warm-up before the connection is opened
   @Inject(
      method = {"method_36877"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private static void onConnect(
      class_437 parent,
      class_310 minecraft,
      class_639 serverAddress,
      class_642 serverData,
      boolean isQuickPlay,
      class_9112 transferState,
      CallbackInfo ci
   ) {
      // A transfer's connect drops the old connection: TransferTracker keeps the chat through the
      // clear that follows, until the new connection is made (ConnectionTransferMixin).
      if (transferState != null) Listener.startEvent.invoker().run();
      // connectDirect calls back into this same method, so without a way to skip the hook the
      // deferred connect would be intercepted again. This flag decides whether the hook does
      // anything.
      if (!AternosWarmup.isInConnectCallback()) {
         // For a transfer, the host comes from serverData's stored address string (field_3761)
         // through hostOf. Otherwise it comes from serverAddress. Both are lowercased with
         // Locale.ROOT, so the match ignores case under any default locale.
         boolean trusted = transferState != null
            ? ServerHostMatcher.matchesKnownHost(hostOf(serverData.field_3761))
            : ServerHostMatcher.matchesKnownHost(serverAddress.method_2952().toLowerCase(Locale.ROOT));
         if (trusted) {
            Runnable connect = () -> connectDirect(parent, minecraft, serverAddress, serverData, isQuickPlay, transferState);
            Consumer<String> showWarmupScreen = fraction -> showWarmupScreen(minecraft, parent, fraction);
            if (transferState != null) {
               // The target is built as "host:port" from the new address and paired with
               // serverData's field_3752 in a fresh class_642.
               String targetAddress = serverAddress.method_2952() + ":" + serverAddress.method_2954();
               class_642 target = new class_642(serverData.field_3752, targetAddress, class_642.class_8678.field_45611);
               // The call is cancelled when a warm-up starts now, and also when one is already
               // running for the same address. A repeated transfer connect therefore does not
               // connect early while that warm-up is still pending.
               if (AternosWarmup.startForTransfer(target, connect, showWarmupScreen) || AternosWarmup.isWarmingUp(targetAddress)) {
                  ci.cancel();
               }
            } else if (AternosWarmup.start(serverData, connect, showWarmupScreen)) {
               ci.cancel();
            }
         }
      }
   }

   // Parses the stored string with method_2950 and lowercases its method_2952 part, so transfer
   // hosts reach the matcher in the same form as the non-transfer branch.
   private static String hostOf(String address) {
      return class_639.method_2950(address).method_2952().toLowerCase(Locale.ROOT);
   }

   // Each call opens a new CancelableScreen, with fraction as the argument of the
   // "wish.aternos.warmup" translation.
   private static void showWarmupScreen(class_310 minecraft, class_437 parent, String fraction) {
      MinecraftHelper.openScreenOn(
         minecraft,
         new CancelableScreen(
            TextUtils.translatableArgs("wish.aternos.warmup", fraction), () -> cancelWarmup(minecraft, parent)
         )
      );
   }

   // The warm-up is stopped before the parent screen is reopened, so the parent screen is shown
   // only after the warm-up has been cancelled.
   private static void cancelWarmup(class_310 minecraft, class_437 parent) {
      AternosWarmup.cancel();
      MinecraftHelper.openScreenOn(minecraft, parent);
   }

   private static void connectDirect(
      class_437 parent,
      class_310 minecraft,
      class_639 serverAddress,
      class_642 serverData,
      boolean isQuickPlay,
      class_9112 transferState
   ) {
      class_412.method_36877(parent, minecraft, serverAddress, serverData, isQuickPlay, transferState);
   }
}
