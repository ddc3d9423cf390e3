package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Service between the cosmetics UI and {@link CosmeticsHandler}: exposes UI-ready value types,
 * runs cosmetics changes as {@link FlowDataTasks} tasks and offers an observable
 * {@link #observeState() state}.
 * <p>
 * Once the state has been loaded, it is rebuilt in a task whenever the cosmetics handler reports
 * a change.
 */
@Singleton
public class CosmeticsService {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("CosmeticsDataService");

    private final CosmeticsHandler cosmeticsHandler;
    private final CosmeticSettingsManager settingsHandler;
    private final Provider<CosmeticPreview> previewRenderer;
    private final class_310 minecraft;
    private final FlowDataTasks tasks;
    private final Gson gson;

    private final ObservedValue<CosmeticsModels.Wardrobe> state =
            new ObservedValue<>(CosmeticsModels.Wardrobe.EMPTY);
    /**
     * Volatile because the change subscriber and UI callers can read it on different threads.
     */
    private volatile boolean loaded;

    @Inject
    CosmeticsService(CosmeticsHandler cosmeticsHandler, CosmeticSettingsManager settingsHandler,
                     Provider<CosmeticPreview> previewRenderer, class_310 minecraft,
                     FlowDataTasks tasks, @FeatherModule.GsonQualifier Gson gson) {
        this.cosmeticsHandler = cosmeticsHandler;
        this.settingsHandler = settingsHandler;
        this.previewRenderer = previewRenderer;
        this.minecraft = minecraft;
        this.tasks = tasks;
        this.gson = gson;

        // Changes are ignored until the first load. After that, each change rebuilds the state as
        // a task.
        cosmeticsHandler.getChanges().subscribe(ignored -> {
            if (loaded) {
                tasks.submit(this::refreshState);
            }
        });
    }

    /**
     * Returns the current wardrobe snapshot, loading it on first access.
     */
    public CosmeticsModels.Wardrobe getState() {
        if (!loaded) {
            // The first load runs synchronously on the caller's thread.
            refreshState();
        }
        return state.get();
    }

    /** Loads the wardrobe snapshot if needed and returns an observable of it. */
    public Observable<CosmeticsModels.Wardrobe> observeState() {
        getState();
        return state.observeValue();
    }

    /**
     * Returns an immutable copy of the cosmetic's stored settings; empty if none are stored.
     */
    public CosmeticsModels.CosmeticSettingsValues getCosmeticSettings(String slug) {
        Map<String, JsonElement> values = new LinkedHashMap<>();
        JsonMap settings = settingsHandler.getAllSettings().get(slug);
        if (settings != null) {
            // Deep copies mean the returned values cannot modify the stored settings.
            settings.forEach((key, value) -> values.put(key, value.deepCopy()));
        }

        return new CosmeticsModels.CosmeticSettingsValues(slug, Collections.unmodifiableMap(values));
    }

    /**
     * Equips the given cosmetic per slot (a null slug unequips the slot) and persists the
     * resulting loadout in the background.
     */
    public CompletableFuture<Void> equipCosmetics(Map<Cosmetic.CosmeticType, String> slotsBySlug) {
        return tasks.submit(() -> {
            List<Cosmetic> equippedCosmetics = cosmeticsHandler.getEquippedCosmetics(getPlayerUuid());
            if (equippedCosmetics == null) {
                // A player with no list yet gets one registered in the handler's map, so later
                // lookups see the edits.
                equippedCosmetics = new ArrayList<>();
                cosmeticsHandler.getEquippedByPlayer().put(getPlayerUuid(), equippedCosmetics);
            }

            for (Map.Entry<Cosmetic.CosmeticType, String> entry : slotsBySlug.entrySet()) {
                // A slot is identified by the cosmetic's icon type. Any existing cosmetic in the
                // slot is removed first, so an unknown slug just empties it.
                equippedCosmetics.removeIf(c -> c.getIcon() == entry.getKey());

                if (entry.getValue() != null) {
                    Cosmetic cosmetic = cosmeticsHandler.getCosmetic(entry.getValue());
                    if (cosmetic != null) {
                        equippedCosmetics.add(cosmetic);
                    }
                }
            }

            // Snapshot the loadout, then persist it in the background.
            final List<Cosmetic> loadout = new ArrayList<>(equippedCosmetics);
            tasks.enqueue(() -> cosmeticsHandler.pushEquipped(loadout))
                    .exceptionally(throwable -> {
                        LOGGER.error("Failed to persist equipped cosmetics to Wish backend", throwable);
                        return null;
                    });

            // We just changed the equipped cosmetic
            previewRenderer.get().setEquippedCosmetic(null);

            // Notify listeners so the wardrobe is rebuilt.
            cosmeticsHandler.notifyChanged();
        });
    }

    public CompletableFuture<Void> equipCosmetic(Cosmetic.CosmeticType slot, @Nullable String slug) {
        Map<Cosmetic.CosmeticType, String> slots = new EnumMap<>(Cosmetic.CosmeticType.class);
        // EnumMap accepts a null value, which equipCosmetics treats as unequip.
        slots.put(slot, slug);
        return equipCosmetics(slots);
    }

    public CompletableFuture<Void> saveSettings(String slug, Map<String, JsonElement> values) {
        JsonMap settings = new JsonMap();
        // Values are copied at call time, so caller edits made before the task runs are not saved.
        values.forEach((key, value) -> settings.put(key, value.deepCopy()));
        return tasks.submit(() -> settingsHandler.setSettings(slug, settings));
    }

    /**
     * Replaces the stored settings of the given cosmetics with their declared defaults and saves
     * once at the end. Cosmetics without declared defaults are skipped; an unknown slug fails the
     * task.
     */
    public CompletableFuture<Void> resetToDefaults(Collection<String> slugs) {
        return tasks.submit(() -> {
            for (String slug : slugs) {
                Cosmetic cosmetic = cosmeticsHandler.getCosmetic(slug);
                if (cosmetic == null) {
                    // Throwing fails the task and skips saveSettings. Slugs already replaced stay
                    // changed in memory only.
                    throw new IllegalArgumentException(
                            "Cosmetic with specified slug \"" + slug + "\" not found");
                }

                JsonElement defaults = cosmetic.getDefaultSettings();
                if (defaults == null) {
                    continue;
                }

                settingsHandler.getAllSettings().put(slug, gson.fromJson(defaults, JsonMap.class));
            }

            settingsHandler.saveSettings();
        });
    }

    public CompletableFuture<Void> playEmote(String slug) {
        return tasks.submit(() -> {
            EmoteCategoryRef emote = cosmeticsHandler.getOwnedEmotes().get(slug);
            if (emote == null) {
                throw new IllegalArgumentException("Emote not owned: " + slug);
            }

            cosmeticsHandler.sendEmote(emote);
        });
    }

    /**
     * Builds the wardrobe entries for UI consumption. Owned cosmetics come first, then everything
     * else, each group sorted by priority and slug. Unowned cosmetics are only included when they
     * have purchase options. Entries carry config options when a settings class is registered for
     * the cosmetic.
     */
    public List<CosmeticsModels.CosmeticEntry> getCosmeticEntries() {
        Set<String> ownedCosmetics = this.cosmeticsHandler.getOwnedCosmetics().keySet();

        // The TreeSet drops elements that compare equal, so two cosmetics with the same ownership,
        // priority and slug keep only one.
        final SortedSet<Cosmetic> sortedCosmetics = new TreeSet<>((o1, o2) -> {
            if (ownedCosmetics.contains(o1.getSlug()) && !ownedCosmetics.contains(o2.getSlug())) {
                return -1; // Owned cosmetics first
            }
            if (!ownedCosmetics.contains(o1.getSlug()) && ownedCosmetics.contains(o2.getSlug())) {
                return 1; // Non-owned cosmetics after
            }

            int gt = Integer.compare(o1.getPriority(), o2.getPriority());
            return gt != 0 ? gt : o1.getSlug().compareTo(o2.getSlug());
        });

        sortedCosmetics.addAll(cosmeticsHandler.getCosmeticsBySlug().values());

        List<CosmeticsModels.CosmeticEntry> entries = new ArrayList<>();

        for (Cosmetic cosmetic : sortedCosmetics) {
            boolean owned = ownedCosmetics.contains(cosmetic.getSlug());
            if (!owned) {
                // Skip unowned cosmetics that cannot be purchased.
                if (cosmetic.getPurchaseOptions() == null || cosmetic.getPurchaseOptions().isEmpty()) {
                    continue;
                }
            }

            List<ConfigOption3> forms = null;
            Class<?> settingsClass = CosmeticSettingsManager.settingsClasses.get(cosmetic.getSlug());
            if (settingsClass != null) {
                forms = ConfigOptionMapper.toOptions(
                        settingsHandler.getSettings(cosmetic.getSlug(), settingsClass));
            }

            entries.add(new CosmeticsModels.CosmeticEntry(cosmetic, owned, forms));
        }

        return Collections.unmodifiableList(entries);
    }

    public Map<Cosmetic.CosmeticType, String> getEquippedSlots() {
        final List<Cosmetic> equippedCosmetics = cosmeticsHandler.getEquippedCosmetics(getPlayerUuid());

        if (equippedCosmetics == null) {
            return Collections.emptyMap();
        }

        Map<Cosmetic.CosmeticType, String> equippedMap = new EnumMap<>(Cosmetic.CosmeticType.class);

        for (Cosmetic cosmetic : equippedCosmetics) {
            // If several equipped cosmetics share a type, the last one in the list wins.
            equippedMap.put(cosmetic.getIcon(), cosmetic.getSlug());
        }

        return Collections.unmodifiableMap(equippedMap);
    }

    private void refreshState() {
        // Set before building so that a change reported during the build still schedules another
        // refresh.
        loaded = true;
        state.set(new CosmeticsModels.Wardrobe(getCosmeticEntries(), getEquippedSlots(),
                Collections.unmodifiableSet(new HashSet<>(cosmeticsHandler.getOwnedEmotes().keySet()))));
    }

    private @Nullable UUID getPlayerUuid() {
        return MinecraftAccess.getProfileId(MinecraftAccess.getGameProfile(minecraft));
    }
}
