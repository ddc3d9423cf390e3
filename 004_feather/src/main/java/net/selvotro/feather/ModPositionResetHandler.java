/*
 * Handles a reset-mod-positions message: each listed module type that resolves to a HudContainer
 * has its annotated doubles applied by an ElementConfigurator taken from the provider, and the
 * handler then answers through the success callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ModPositionResetHandler implements MessageHandler<ResetModPositionsMessage, CallbackMessage, CallbackMessage> {

    private final Provider<ElementConfigurator> positionSetterProvider;
    private final ElementRegistry mods;
    private final ModSyncTasks syncTasks;

    @Inject
    ModPositionResetHandler(Provider<ElementConfigurator> positionSetterProvider, ElementRegistry mods, ModSyncTasks syncTasks) {
        this.positionSetterProvider = positionSetterProvider;
        this.mods = mods;
        this.syncTasks = syncTasks;
    }

    @Override
    public void handle(ResetModPositionsMessage message, Consumer<CallbackMessage> callback, Consumer<CallbackMessage> reject) {
        for (ModuleType type : message.getMods()) {
            ToggleableModule module = this.mods.getByKey(type);
            // A type that resolves to null or to a module that is not a HudContainer is skipped
            // without error, since instanceof is false for null.
            if (!(module instanceof HudContainer)) continue;
            HudContainer container = (HudContainer) module;
            this.positionSetterProvider.get().applyAnnotatedDoubles(container);
        }
        // Success is reported once after the loop, even when no listed type matched a
        // HudContainer.
        callback.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RESET_MOD_POSITIONS;
    }
}
