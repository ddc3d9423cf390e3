/*
 * Applies an UPDATE_COSMETICS message. It stores one cosmetic's settings by slug if present,
 * rewrites the local player's equipped list if present, then clears the preview model's cloak
 * state on the main thread and reports success. For each map entry, every cosmetic of that type is
 * removed and a new one is created when the value is non-null, so a null value unequips that type.
 * The resolved list goes into the equipped-by-player map before it is pushed to the backend.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class CosmeticsUpdateHandler implements MessageHandler<UpdateCosmeticsPacket, CallbackMessage2, CallbackMessage> {

    private final @NotNull class_310 client;
    private final @NotNull PlayerCosmeticsStore cosmeticsStore;
    private final @NotNull CosmeticSettingsStore cosmeticsLoader;
    private final @NotNull CosmeticsHandler cosmeticsHandler;
    private final @NotNull PreviewWidget cleanupScheduler;

    @Inject
    CosmeticsUpdateHandler(@NotNull class_310 client, @NotNull PlayerCosmeticsStore cosmeticsStore,
                           @NotNull PreviewWidget cleanupScheduler, @NotNull CosmeticSettingsStore cosmeticsLoader,
                           @NotNull CosmeticsHandler cosmeticsHandler) {
        this.client = client;
        this.cosmeticsStore = cosmeticsStore;
        this.cosmeticsLoader = cosmeticsLoader;
        this.cosmeticsHandler = cosmeticsHandler;
        this.cleanupScheduler = cleanupScheduler;
    }

    @Override
    public void handle(UpdateCosmeticsPacket packet, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        UpdateCosmeticsPacket.CosmeticEntry cosmeticEntry = packet.getSettings();
        if (cosmeticEntry != null)
            cosmeticsLoader.putSetting(cosmeticEntry.getSlug(), cosmeticEntry.getSettings());

        UpdateCosmeticsPacket.EquippedCosmeticsMap map = packet.getEquipped();
        if (map != null) {
            // The update applies to the local client's profile id only; the packet names no
            // player.
            UUID uuid = GameAccessUtil.getGameProfile(this.client).id();
            List<CosmeticItem> list = this.cosmeticsStore.getCosmeticsFor(uuid);
            map.entrySet().forEach(entry -> {
                list.removeIf(o -> o.getType() == entry.getKey());
                if (entry.getValue() != null) {
                    list.add(this.cosmeticsStore.createCosmetic(entry.getValue()));
                }
            });
            // The local player's equipped cosmetics are replaced by this list and pushed to the
            // backend.
            List<Cosmetic> equipped = this.cosmeticsHandler.resolveSlugs(list.stream().map(CosmeticItem::getSlug).toList(), "equipped");
            // This cache write happens before the push and is not undone if the push fails.
            this.cosmeticsHandler.getEquippedByPlayer().put(uuid, equipped);
            try {
                this.cosmeticsHandler.pushEquipped(equipped);
            } catch (IOException e) {
                onError.accept(new CallbackMessage("Failed to update cosmetics: " + e.getMessage()));
                // On push failure only the error callback fires; the cloak reset and the success
                // callback are skipped.
                return;
            }
        }
        WishMod.getScheduler().runOnMainThread(() -> cleanupScheduler.getModel().setCloakState(null));
        onSuccess.accept(new CallbackMessage2("success"));

    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_COSMETICS;
    }

}
