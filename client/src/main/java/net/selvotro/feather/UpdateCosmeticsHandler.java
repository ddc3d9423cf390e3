/*
 * Applies a cosmetics update message. It saves the settings entry if present, then equips the
 * given cosmetics, and reports the outcome to the success or failure consumer through
 * FlowDataTasks.bindVoidResult.
 */
package net.selvotro.feather;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class UpdateCosmeticsHandler implements MessageHandler<CosmeticsUpdatePacket, CallbackMessage2, CallbackMessage> {
   @NotNull
   private final CosmeticsService cosmeticsData;
   @NotNull
   private final CosmeticPreview cosmeticPreviewRenderer;

   @Inject
   UpdateCosmeticsHandler(@NotNull CosmeticsService cosmeticsData, @NotNull CosmeticPreview cosmeticPreviewRenderer) {
      this.cosmeticsData = cosmeticsData;
      this.cosmeticPreviewRenderer = cosmeticPreviewRenderer;
   }

   @Override
   public void handle(CosmeticsUpdatePacket message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
      // Starting from a completed future lets the equip step chain the same way whether or not a
      // save began.
      CompletableFuture<Void> result = CompletableFuture.completedFuture(null);
      CosmeticsUpdatePacket.CosmeticEntry settings = message.getSettings();
      if (settings != null) {
         result = this.cosmeticsData.saveSettings(settings.getSlug(), settings.getCosmeticSettings());
      }

      CosmeticsUpdatePacket.EquippedMap equipped = message.getEquipped();
      if (equipped != null) {
         // thenCompose starts the equip only after the save completes and skips it if the save
         // failed, so that failure reaches the callback.
         result = result.thenCompose(ignored -> this.cosmeticsData.equipCosmetics(equipped));
      } else {
         // This preview reset is not part of result, so success can be reported before it runs.
         WishMod.getScheduler().execute(() -> this.cosmeticPreviewRenderer.setCosmetic((String)null));
      }

      FlowDataTasks.bindVoidResult(result, success, failure);
   }

   @Override
   public MessageType getMessageType() {
      return MessageType.UPDATE_COSMETICS;
   }
}
