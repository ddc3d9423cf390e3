/*
 * Resets one mod's settings on request and replies with that mod's config flattened to JSON.
 * handle looks up the mod's component and returns early when its handler's secondary-type
 * translation key is non-empty. Otherwise it blocks until the module manager finishes the reset,
 * then serializes the component's config with the qualified Gson and passes it to the callback.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ResetModSettingsHandler implements MessageHandler<ResetModSettingsPayload, ResetModSettingsPayload.CallbackPayload, CallbackMessage> {
    /**
     * The manager is fetched through get() on each handle call, not once at construction.
     */
    private final Provider<ModuleManager> settingsProvider;
    private final ModuleRegistry2 componentRegistry;
    private final Gson gson;

    @Inject
    ResetModSettingsHandler(
            final Provider<ModuleManager> settingsProvider,
            final ModuleRegistry2 componentRegistry,
            final UiActions serviceActions,
            final @FeatherModule.GsonQualifier Gson gson
    ) {
        this.settingsProvider = settingsProvider;
        this.componentRegistry = componentRegistry;
        this.gson = gson;
    }

    @Override
    public void handle(ResetModSettingsPayload message, Consumer<ResetModSettingsPayload.CallbackPayload> callback, Consumer<CallbackMessage> errCallback) {
        final var mod = message.getMod();
        final var component = componentRegistry.get(mod);

        // When changed keys are present, the handler returns without calling either callback or
        // errCallback.
        if (!component.getFeatherHandler().secondaryType().translation().key().isEmpty()) {
            return;
        }

        // Reset must precede flattening so the reply carries the reset values.
        settingsProvider.get().resetModule(mod).join();

        final var config = component.getConfig();
        final var flattened = PresetEntry.flattenToJson(gson, config);

        // errCallback is never called in this method, so an exception from join() or from
        // flattening leaves handle without any reply.
        callback.accept(new ResetModSettingsPayload.CallbackPayload(flattened));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RESET_MOD_SETTINGS;
    }
}
