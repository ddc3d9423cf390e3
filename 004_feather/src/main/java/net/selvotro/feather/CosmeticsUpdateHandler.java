/*
 * Applies a cosmetics update message to the local client. Optional per-cosmetic settings are
 * stored by slug. Optional slot changes are merged into the local player's cosmetic list and sent
 * through the connection holder. Then clearing the draggable HUD element's current element is
 * queued on the config manager, and success is reported. The error callback is never invoked.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class CosmeticsUpdateHandler implements MessageHandler<CosmeticsUpdate, CallbackMessage, ErrorResponse> {
    @NotNull
    private final class_310 client;
    @NotNull
    private final CosmeticsProvider cosmeticsStore;
    @NotNull
    private final CosmeticSettingsStore pageService;
    @NotNull
    private final ConnectionHolder cosmeticsSettings;
    @NotNull
    private final DraggableHudElement screenManager;

    @Inject
    CosmeticsUpdateHandler(@NotNull class_310 client, @NotNull CosmeticsProvider cosmeticsStore, @NotNull DraggableHudElement screenManager, @NotNull CosmeticSettingsStore pageService, @NotNull ConnectionHolder cosmeticsSettings) {
        this.client = client;
        this.cosmeticsStore = cosmeticsStore;
        this.pageService = pageService;
        this.cosmeticsSettings = cosmeticsSettings;
        this.screenManager = screenManager;
    }

    @Override
    public void handleUpdate(CosmeticsUpdate update, Consumer<CallbackMessage> callback, Consumer<ErrorResponse> errorCallback) {
        CosmeticsUpdate.EquippedCosmetic page = update.getSettings();
        if (page != null) {
            this.pageService.put(page.getSlug(), page.getSettings());
        }

        CosmeticsUpdate.EquippedSlots equipped = update.getEquipped();
        if (equipped != null) {
            // The local player's profile id selects whose cosmetic list is read and edited.
            UUID uuid = GameAccess.getProfileId(GameAccess.getGameProfile(this.client));
            List<Cosmetic> cosmetics = this.cosmeticsStore.getCosmetics(uuid);

            equipped.entrySet().forEach(entry -> {
                // Every cosmetic of the slot's type is removed before adding, so an entry replaces
                // what the slot held, and a null value only empties that slot.
                cosmetics.removeIf(cosmetic -> cosmetic.getType() == entry.getKey());
                if (entry.getValue() != null) {
                    cosmetics.add(this.cosmeticsStore.getCosmetic(entry.getValue()));
                }

            });

            // The merged list is sent once, after every slot entry has been applied.
            this.cosmeticsSettings.getConnection().updateCosmetics(cosmetics);
        }

        FeatherCore.getConfigManager().execute(() -> {
            this.screenManager.setCurrentElement(null);
        });

        // Success is reported even when both the settings and the equipped parts were null.
        callback.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getHandledType() {
        return MessageType.UPDATE_COSMETICS;
    }
}
