package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the enabled state, favourite flag and settings of each mod and
 * hands them to the message sender.
 */
@Singleton
class ModStateReporter {

    private final ModuleRegistry2 modRegistry;
    private final WindowLauncher messageSender;
    private final Gson gson;


    @Inject
    ModStateReporter(
            ModuleRegistry2 modRegistry,
            WindowLauncher messageSender,
            @FeatherModule.GsonQualifier Gson gson
    ) {
        this.modRegistry = modRegistry;
        this.messageSender = messageSender;
        this.gson = gson;
    }

    /**
     * Mods whose owner's profile has any overrides are left out of the payload entirely. Entries
     * are keyed by type, so a later mod with the same type replaces an earlier one.
     */
    public void reportModStates() {
        // Presized to the module count, since at most one entry is added per module.
        Map<ModuleType, PresetEntry> statuses = new HashMap<>(modRegistry.getAll().size());

        for (ModBase<?> mod : modRegistry.getAll()) {
            if (!mod.getFeatherHandler().secondaryType().translation().key().isEmpty()) {
                continue;
            }
            ModuleConfig config = mod.getConfig();
            PresetEntry entry = new PresetEntry(
                    config.isEnabled(),
                    config.isFavorite(),
                    toJson(config));

            statuses.put(mod.createSnapshot(), entry);
        }

        ModProfilePacket payload = new ModProfilePacket(statuses);
        this.messageSender.openInFrontend(payload);
    }


    @NotNull
    private JsonElement toJson(@NotNull Object data) {
        return PresetEntry.flattenToJson(this.gson, data);
    }
}
