/*
 * Collects the enabled flag, favourite flag and a flattened JSON form of each module's config,
 * keyed by the module's registry string, and sends the map to the frontend as one ModConfigMap.
 * Only modules with an empty anchor id are included; anchored ones go out through
 * ModSettingsSyncer and ModSnapshotBuilder instead.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ModConfigSyncer {


    private final ElementRegistry mods;
    private final MessageSender sender;
    private final Gson gson;

    @Inject
    ModConfigSyncer(ElementRegistry mods, MessageSender sender, @FeatherModule2.GsonBinding Gson gson) {
        this.mods = mods;
        this.sender = sender;
        this.gson = gson;
    }

    public void syncModConfigs() {
        // Sized to the full module count, which is an upper bound because anchored modules are
        // skipped.
        Map<String, ModState> statesMap = new HashMap<>(this.mods.getAll().size());

        // Pack all module configs
        for (ToggleableModule manager : this.mods.getAll()) {

            // Do not sync the settings of mods that have their own tab in the sidebar
            if (!manager.getHost().getMetadata().anchor().id().isEmpty()) continue;

            ModuleConfig context = manager.getContext();
            ModState state = new ModState(context.isEnabled(), context.isFavorite(),
                    toJsonElement(context));
            // A later module with the same registry string replaces the earlier entry.
            statesMap.put(manager.getRegistry(), state);
        }
        ModConfigMap modConfigMap = new ModConfigMap(statesMap);
        this.sender.sendToFrontend(modConfigMap);
    }

    @NotNull
    private JsonElement toJsonElement(@NotNull Object context) {
        return ModState.flatten(this.gson, context);
    }
}
