package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Resets the settings of the listed cosmetics to their defaults when the frontend asks for it.
 */
@Singleton
public class ResetCosmeticsHandler implements MessageHandler<ResetCosmeticsAction, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final CosmeticsService cosmeticsData;

    @Inject
    ResetCosmeticsHandler(@NotNull CosmeticsService cosmeticsData) {
        this.cosmeticsData = cosmeticsData;
    }

    @Override
    public void handle(ResetCosmeticsAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        FlowDataTasks.bindVoidResult(this.cosmeticsData.resetToDefaults(message.getCosmetics()), success, failure);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RESET_COSMETICS_SETTINGS;
    }
}
