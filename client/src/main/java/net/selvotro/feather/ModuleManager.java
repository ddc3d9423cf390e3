/*
 * Filling is lazy: each get method returns a subject's latest value or, before the first publish,
 * builds it from the registry. Module changes run through FlowDataTasks.runNow and share one path.
 * That path rebuilds the config from string values with applyConfig, loads or unloads the module
 * when its enabled flag changes, writes it with saveModule and republishes through refreshStates.
 * Profiles are JSON files written from the live configs by writeProfile and read back by
 * applyProfile. currentProfile names the profile whose settings are live.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mods data behind the mod menus and the frontend messages: module models, states, profiles,
 * sidebar tabs, order and visibility. Module state lives in the module registry, settings in the
 * config files; each change is published to the observers.
 */
@Singleton
public class ModuleManager {

    /**
     * Profile name used until another is activated. It may exist without a file, which
     * activateProfile and loadProfile both allow.
     */
    private static final String DEFAULT_PROFILE = "Default";
    /**
     * Key of the extra-data entry inside a module's object in a profile file; applyProfile skips
     * it.
     */
    private static final String EXTRA_KEY = "**ArbitraryData**";

    @NotNull
    private final ModuleRegistry2 moduleHolder;
    @NotNull
    private final ModuleLoader moduleLoader;
    @NotNull
    private final Configuration2 configuration;
    @NotNull
    private final ClientPreferencesHandler clientPreferences;
    @NotNull
    private final Provider<LayoutHost> moduleConfigurer;
    @NotNull
    private final Provider<ModulePresetStorage> presetStorage;
    /**
     * The client's Gson, whose naming (setting keys, "nested_" for nested settings) and adapters
     * (colours among them) ConfigEntry.flatten reads a config by.
     */
    @NotNull
    private final Gson gson;

    /**
     * Each subject replays its latest value to new subscribers. A null getValue means nothing has
     * been published yet, which the get methods use to load lazily.
     */
    private final BehaviorSubject<List<Module>> models = BehaviorSubject.create();
    private final BehaviorSubject<Map<ModuleType, ModVisibilityUtil.ModState>> states = BehaviorSubject.create();
    private final BehaviorSubject<List<SidebarSettings2.SidebarTab>> tabs = BehaviorSubject.create();
    private final BehaviorSubject<ModVisibilityUtil.ModProfiles> profile = BehaviorSubject.create();
    /**
     * hiddenTypes starts with an empty set, so getHiddenTypes never returns null.
     */
    private final BehaviorSubject<Set<ModuleType>> hiddenTypes = BehaviorSubject.createDefault(Collections.emptySet());
    private final BehaviorSubject<Map<String, Boolean>> visibility = BehaviorSubject.create();

    /**
     * Slug for each module type, set through setModuleSlug.
     */
    private final Map<ModuleType, String> slugs = new EnumMap<>(ModuleType.class);
    /**
     * Slugs in the order the user chose. While the list is empty, every module gets the same sort
     * key.
     */
    private List<String> order = Collections.emptyList();
    /**
     * Name of the profile whose settings are live. writeProfile saves into it before it is
     * switched away from, cloned, renamed or exported.
     */
    private String currentProfile = DEFAULT_PROFILE;

    @Inject
    ModuleManager(@NotNull ModuleRegistry2 moduleHolder, @NotNull ModuleLoader moduleLoader, @NotNull Configuration2 configuration,
                  @NotNull ClientPreferencesHandler clientPreferences, @NotNull Provider<LayoutHost> moduleConfigurer,
                  @NotNull Provider<ModulePresetStorage> presetStorage, @FeatherModule.GsonQualifier @NotNull Gson gson) {
        this.moduleHolder = moduleHolder;
        this.moduleLoader = moduleLoader;
        this.configuration = configuration;
        this.clientPreferences = clientPreferences;
        this.moduleConfigurer = moduleConfigurer;
        this.presetStorage = presetStorage;
        this.gson = gson;
    }

    // Models and tabs

    public List<Module> loadModels() {
        // Sidebar modules are left out here because getTabs builds them instead.
        List<Module> list = new ArrayList<>();
        for (ModBase<?> module : this.moduleHolder.getAll()) {
            if (!module.createSnapshot().isSidebar()) {
                list.add(toModel(module));
            }
        }
        // Modules named in the saved order come first, in that order; the rest keep registry order.
        list.sort((a, b) -> Integer.compare(orderIndex(a.getModuleType()), orderIndex(b.getModuleType())));
        this.models.onNext(list);
        return list;
    }

    /**
     * Returns the published list or, before the first publish, builds it.
     */
    public List<Module> getModels() {
        List<Module> list = this.models.getValue();
        return list != null ? list : loadModels();
    }

    public Observable<List<Module>> observeModels() {
        // Calling getModels first guarantees the subject holds a value, so a new subscriber
        // receives the list at once.
        getModels();
        return this.models;
    }

    public List<SidebarSettings2.SidebarTab> getTabs() {
        // Tabs are built once. Nothing in this class publishes them again, so later module changes
        // do not rebuild them.
        List<SidebarSettings2.SidebarTab> list = this.tabs.getValue();
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        for (ModBase<?> module : this.moduleHolder.getAll()) {
            if (module.createSnapshot().isSidebar()) {
                Module model = toModel(module);
                // A settings tab is named by its module's translation key (General, Performance, ...).
                list.add(new SidebarSettings2.SidebarTab(module.getFeatherHandler().secondaryType().translation().key(), model.getModuleType(), model.getTranslationKey(),
                        model.getIcon(), model.getDescription(), model.getForms()));
            }
        }
        this.tabs.onNext(list);
        return list;
    }

    public Observable<List<SidebarSettings2.SidebarTab>> observeTabs() {
        getTabs();
        return this.tabs;
    }

    public CompletableFuture<Void> setModuleOrder(List<String> ordering) {
        return FlowDataTasks.runNow(() -> {
            // The list is copied, so later changes to the caller's list do not reorder the models.
            this.order = new ArrayList<>(ordering);
            loadModels();
            return null;
        });
    }

    private int orderIndex(ModuleType type) {
        // Types missing from the order get MAX_VALUE. With order ["b","a"] and registry order c,
        // a, b, the keys are 1 for a, 0 for b and MAX_VALUE for c. The stable List.sort then gives
        // b, a, c, and Integer.compare avoids the overflow a subtraction of MAX_VALUE would cause.
        int index = this.order.indexOf(type.getSlug());
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    private Module toModel(ModBase<?> module) {
        ModuleInfo2 info = module.getFeatherHandler().secondaryType();
        ModuleConfig config = module.getConfig();
        // The name is the translation of the module's key; its default name stands in while the translation is missing.
        String name = FlowTranslator.translate(info.translationKey());
        // For example, if translate returns "mod.x" unchanged for the key "mod.x" and a default
        // name is set, the default name is shown.
        if (name.equals(info.translationKey()) && !info.defaultName().isEmpty()) {
            name = info.defaultName();
        }
        return new Module(name, info.translationKey(), module.createSnapshot(), info.icon(), info.description(),
                config.getCanRenderMod(), info.sides(), info.keywords(), info.dependencies(), ConfigOptionMapper.toOptions(config));
    }

    // Module states

    public Map<ModuleType, ModVisibilityUtil.ModState> getModuleStates() {
        Map<ModuleType, ModVisibilityUtil.ModState> map = this.states.getValue();
        return map != null ? map : refreshStates();
    }

    public Map<ModuleType, ModVisibilityUtil.ModState> refreshStates() {
        // Every module, sidebar ones included, gets a state, and its settings become string
        // properties of a JsonObject.
        Map<ModuleType, ModVisibilityUtil.ModState> map = new EnumMap<>(ModuleType.class);
        for (ModBase<?> module : this.moduleHolder.getAll()) {
            ModuleConfig config = module.getConfig();
            JsonObject settings = new JsonObject();
            toStringMap(config).forEach(settings::addProperty);
            map.put(module.createSnapshot(), ModVisibilityUtil.ModState.create(module.createSnapshot(), config.isEnabled(), config.isFavorite(), settings));
        }
        // The published map is unmodifiable, so subscribers cannot change the shared value.
        map = Collections.unmodifiableMap(map);
        this.states.onNext(map);
        return map;
    }

    public Observable<Map<ModuleType, ModVisibilityUtil.ModState>> observeModuleStates() {
        getModuleStates();
        return this.states;
    }

    public Observable<ModVisibilityUtil.ModState> observeModuleState(ModuleType type) {
        // filter drops emissions that lack the type. distinctUntilChanged emits only when this
        // type's state differs by equals from the last one, so changes to other modules do not
        // reach the subscriber.
        return observeModuleStates().filter(map -> map.containsKey(type)).map(map -> map.get(type)).distinctUntilChanged();
    }

    public Map<ModuleType, ConfigEntry> getModuleConfigs() {
        // The map is built fresh on each call and is not published; flatten reads each config
        // through the client Gson.
        Map<ModuleType, ConfigEntry> map = new EnumMap<>(ModuleType.class);
        for (ModBase<?> module : this.moduleHolder.getAll()) {
            ModuleConfig config = module.getConfig();
            map.put(module.createSnapshot(), new ConfigEntry(config.isEnabled(), config.isFavorite(), ConfigEntry.flatten(this.gson, config)));
        }
        return map;
    }

    public CompletableFuture<ModVisibilityUtil.ModState> setEnabled(ModuleType type, boolean enabled) {
        // The empty settings map skips the settings step in updateModule, so only the flag
        // changes.
        return updateModule(type, enabled, null, Collections.emptyMap());
    }

    public CompletableFuture<ModVisibilityUtil.ModState> setFavorite(ModuleType type, boolean favorite) {
        return updateModule(type, null, favorite, Collections.emptyMap());
    }

    public CompletableFuture<ModVisibilityUtil.ModState> updateModule(ModuleType type, Map<String, ? extends JsonElement> settings) {
        return updateModule(type, null, null, settings);
    }

    public CompletableFuture<ModVisibilityUtil.ModState> updateModSettings(ModuleType type, @Nullable Boolean enabled, @Nullable Boolean favorite, Map<String, ? extends JsonElement> settings) {
        return updateModule(type, enabled, favorite, settings);
    }

    /**
     * Applies the given settings (keyed as in the config files), then the enabled and favorite
     * flags when not null, saves the module, publishes the new states and returns the module's.
     */
    public CompletableFuture<ModVisibilityUtil.ModState> updateModule(ModuleType type, @Nullable Boolean enabled, @Nullable Boolean favorite,
                                                @Nullable Map<String, ? extends JsonElement> settings) {
        return FlowDataTasks.runNow(() -> {
            ModBase<?> module = requireModule(type);
            if (settings != null && !settings.isEmpty()) {
                // Values start from the current config, so keys absent from settings keep their
                // current values.
                Map<String, String> values = toStringMap(module.getConfig());
                // Primitives go in through getAsString, so 1.5 becomes "1.5" and the JSON string
                // "red" becomes red without quotes. Objects and arrays go in as their JSON text,
                // for example "[1,2]".
                settings.forEach((key, value) -> values.put(key, value.isJsonPrimitive() ? value.getAsString() : value.toString()));
                applyConfig(module, values);
                // A loaded module applies its settings in onReload, as ModuleLoader.load has it.
                if (module.isLoaded()) module.onReload();
            }
            if (favorite != null) {
                module.getConfig().favorite = favorite;
                // The favorites list is copied, the type is removed and then re-added when
                // favorite is true, so it appears once and moves to the end. Unfavoriting a type
                // that is not in the list leaves the list as it was.
                List<ModuleType> favorites = new ArrayList<>(this.clientPreferences.getPreferencesHolder().getModMenuPreferences().getFavoriteMods());
                favorites.remove(type);
                if (favorite) favorites.add(type);
                this.clientPreferences.getPreferencesHolder().getModMenuPreferences().setFavoriteMods(favorites);
                this.clientPreferences.save();
            }
            // Only a real change loads or unloads, so a repeated enable does not restart the
            // module. Settings were applied above, so a module loaded here starts with them.
            if (enabled != null && enabled != module.getConfig().isEnabled()) {
                module.getConfig().enabled = enabled;
                if (enabled) this.moduleLoader.load(module);
                else this.moduleLoader.unload(module);
            }
            saveModule(module);
            // The state returned comes from the freshly published map.
            return refreshStates().get(type);
        });
    }

    /**
     * Puts the module's settings back to their defaults (with the selected presets applied).
     */
    public CompletableFuture<ModVisibilityUtil.ModState> resetModule(ModuleType type) {
        return FlowDataTasks.runNow(() -> {
            ModBase<?> module = requireModule(type);
            // The merged preset settings replace the values through applyConfig, while the flags
            // that applyConfig carries over keep their values.
            applyConfig(module, this.presetStorage.get().getMergedSettings(type));
            module.onConfigReset();
            saveModule(module);
            return refreshStates().get(type);
        });
    }

    /**
     * Unloads and loads each listed module that is loaded, so it starts again from its config.
     */
    public CompletableFuture<Void> reloadModules(List<ModuleType> types) {
        return FlowDataTasks.runNow(() -> {
            for (ModuleType type : types) {
                // requireModule throws for an unregistered type and ends the loop. Types earlier
                // in the list are already reloaded, and the states are not refreshed.
                ModBase<?> module = requireModule(type);
                if (module.isLoaded()) {
                    this.moduleLoader.unload(module);
                    this.moduleLoader.load(module);
                }
            }
            refreshStates();
            return null;
        });
    }

    /**
     * Reads every module's settings again from the config (with the selected presets) and restarts
     * the loaded ones.
     */
    public void reload() {
        // This method is not wrapped in FlowDataTasks.runNow, unlike the other change methods.
        for (ModBase<?> module : this.moduleHolder.getAll()) {
            // The enabled flag is read before configureModule and written back afterwards, so
            // configuring never changes which modules are enabled.
            boolean enabled = module.getConfig().isEnabled();
            this.moduleConfigurer.get().configureModule(module);
            module.getConfig().enabled = enabled;
            if (module.isLoaded()) {
                this.moduleLoader.unload(module);
                this.moduleLoader.load(module);
            }
        }
        refreshStates();
    }

    public CompletableFuture<Void> setModuleSlug(ModuleType type, String slug) {
        return FlowDataTasks.runNow(() -> {
            // The slug is stored before the module is told, so the map already holds it during
            // onSlugChanged.
            this.slugs.put(type, slug);
            requireModule(type).onSlugChanged(slug);
            return null;
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void applyConfig(ModBase<?> module, Map<String, String> values) {
        ModuleConfig old = module.getConfig();
        // The new config is built from the string values alone. enabled, favorite, canRenderMod
        // and extraData are not among those values and are carried over from the old config.
        ModuleConfig config = (ModuleConfig) SettingFactory.INSTANCE.create(old.getClass(), values, null).parse();
        config.enabled = old.enabled;
        config.favorite = old.favorite;
        config.canRenderMod = old.canRenderMod;
        config.extraData = old.extraData;
        ((ModBase) module).setConfig(config);
    }

    /**
     * Writes the module's config as it stands.
     */
    public void saveModule(ModuleType type) {
        saveModule(requireModule(type));
    }

    private void saveModule(ModBase<?> module) {
        this.configuration.saveModuleConfig(module.createSnapshot(), module.getConfig());
    }

    private static Map<String, String> toStringMap(ModuleConfig config) {
        // The copy is a mutable LinkedHashMap, so callers can add keys and the serialization order
        // is kept.
        return new LinkedHashMap<>(WrapperFactory.INSTANCE.create(config).serialize());
    }

    private ModBase<?> requireModule(ModuleType type) {
        ModBase<?> module = this.moduleHolder.get(type);
        if (module == null) {
            throw new IllegalArgumentException("No module registered for " + type);
        }
        return module;
    }

    // Hidden types and visible sections

    public Set<ModuleType> getHiddenTypes() {
        return this.hiddenTypes.getValue();
    }

    public Observable<Set<ModuleType>> observeHiddenTypes() {
        return this.hiddenTypes;
    }

    public void setHiddenTypes(Collection<ModuleType> types) {
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the separate
        // empty case. The published set is unmodifiable.
        this.hiddenTypes.onNext(types.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(types)));
    }

    public Observable<Map<String, Boolean>> observeVisibility() {
        if (!this.visibility.hasValue()) {
            // The map is seeded from the configuration on first observation. The HashMap copy
            // keeps later configuration changes out of the published map until setProfileVisible
            // republishes it.
            this.visibility.onNext(new HashMap<>(this.configuration.getVisibleSections()));
        }
        return this.visibility;
    }

    public CompletableFuture<Void> setProfileVisible(String slug, boolean visible) {
        return FlowDataTasks.runNow(() -> {
            this.configuration.setSectionVisible(slug, visible);
            this.visibility.onNext(new HashMap<>(this.configuration.getVisibleSections()));
            return null;
        });
    }

    // Presets

    public ListModulePresetsResponse getPresetSelection(Collection<CosmeticSlot> types) {
        ModulePresetStorage storage = this.presetStorage.get();
        // Only presets whose type is among the requested types are listed.
        List<ModuleInfo> presets = storage.getPresets().stream()
                .map(ModulePreset::info)
                .filter(info -> types.contains(info.getPresetType()))
                .collect(Collectors.toList());
        Map<CosmeticSlot, String> selected = new EnumMap<>(CosmeticSlot.class);
        storage.getSelectedPresets().forEach((slot, preset) -> {
            // A selected preset with a null id is left out of the selection.
            if (types.contains(slot) && preset.getId() != null) selected.put(slot, preset.getId());
        });
        return new ListModulePresetsResponse(presets, selected);
    }

    public CompletableFuture<Void> applyPresets(List<String> ids) {
        return FlowDataTasks.runNow(() -> {
            ModulePresetStorage storage = this.presetStorage.get();
            List<ModulePreset> layers = new ArrayList<>();
            // Every id is resolved before applyLayers, so a single unknown id throws with no
            // layers applied.
            for (String id : ids) {
                ModulePreset preset = storage.getPreset(id);
                if (preset == null) {
                    throw new IllegalArgumentException("Unknown preset " + id);
                }
                layers.add(preset);
            }
            storage.applyLayers(layers);
            refreshStates();
            return null;
        });
    }

    /**
     * Keeps the current (or default) preset for each of the given types, so they are not asked for again.
     */
    public CompletableFuture<Void> applyPresetTypes(Collection<CosmeticSlot> types) {
        return FlowDataTasks.runNow(() -> {
            // EnumSet.copyOf throws if types is empty and is not an EnumSet.
            this.presetStorage.get().selectPresets(EnumSet.copyOf(types));
            refreshStates();
            return null;
        });
    }

    // Profiles: one file per profile in the profiles directory beside the config file, in the config file format (the
    // profile icons' file there, ProfileIcons.FILE_NAME, is none).

    public Path getProfilesDirectory() {
        // resolveSibling places "profiles" beside the config directory, under the same parent.
        return this.configuration.getConfigDirectory().toPath().resolveSibling("profiles");
    }

    public ModVisibilityUtil.ModProfiles loadProfile() {
        List<String> names = new ArrayList<>();
        Path directory = getProfilesDirectory();
        // A missing directory is not an error; the list then holds only the current profile.
        if (Files.isDirectory(directory)) {
            try (Stream<Path> files = Files.list(directory)) {
                // Example: with files a.json, b.json, .hidden.json and notes.txt, and current
                // profile Default, the names are Default, a, b. The hidden and non-JSON files are
                // dropped, the rest are sorted, and Default is put in front because it has no
                // file.
                files.map(file -> file.getFileName().toString())
                        .filter(name -> name.endsWith(".json") && !name.startsWith(".") && !name.equals(ProfileIcons.FILE_NAME))
                        .map(name -> name.substring(0, name.length() - ".json".length()))
                        .sorted()
                        .forEach(names::add);
            } catch (IOException e) {
                throw new IllegalStateException("Could not list the profiles", e);
            }
        }
        if (!names.contains(this.currentProfile)) {
            names.add(0, this.currentProfile);
        }
        ModVisibilityUtil.ModProfiles profiles = ModVisibilityUtil.ModProfiles.create(this.currentProfile, names);
        this.profile.onNext(profiles);
        return profiles;
    }

    public ModVisibilityUtil.ModProfiles getProfile() {
        ModVisibilityUtil.ModProfiles profiles = this.profile.getValue();
        return profiles != null ? profiles : loadProfile();
    }

    public Observable<ModVisibilityUtil.ModProfiles> observeProfile() {
        getProfile();
        return this.profile;
    }

    /**
     * Saves the current settings into the current profile, then applies the named profile.
     */
    public CompletableFuture<Void> activateProfile(String name) {
        return FlowDataTasks.runNow(() -> {
            // The live settings are written into the current profile first, even when the target
            // then turns out to be unknown and this throws.
            writeProfile(this.currentProfile);
            Path file = profileFile(name);
            // Default may have no file; activating it then keeps the live settings and changes
            // only the current name.
            if (!Files.exists(file) && !name.equals(DEFAULT_PROFILE)) {
                throw new IllegalArgumentException("Unknown profile: " + name);
            }
            if (Files.exists(file)) {
                // The file is read as UTF-8 and must hold a JSON object, or getAsJsonObject throws
                // before currentProfile changes.
                applyProfile(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject());
            }
            // currentProfile changes only after the profile has been applied, so a failed apply
            // leaves the old name active.
            this.currentProfile = name;
            loadProfile();
            return null;
        });
    }

    /**
     * Stores the current settings as a new profile under the name.
     */
    public CompletableFuture<Void> createProfile(String name) {
        return FlowDataTasks.runNow(() -> {
            // The new profile is a snapshot of the live settings, and the active profile does not
            // change.
            if (Files.exists(profileFile(name))) {
                throw new IllegalArgumentException("Profile already exists: " + name);
            }
            writeProfile(name);
            loadProfile();
            return null;
        });
    }

    public CompletableFuture<Void> cloneProfile(String name, String newName) {
        return FlowDataTasks.runNow(() -> {
            // Cloning the active profile saves its live settings first, so the copy is current.
            if (name.equals(this.currentProfile)) writeProfile(name);
            Path source = profileFile(name);
            Path target = profileFile(newName);
            if (Files.exists(target)) {
                throw new IllegalArgumentException("Profile already exists: " + newName);
            }
            // Files.copy throws if the source has no file. The existence check above gives a
            // clearer message for an existing target.
            Files.copy(source, target);
            loadProfile();
            return null;
        });
    }

    public CompletableFuture<Void> renameProfile(String name, String newName) {
        return FlowDataTasks.runNow(() -> {
            if (name.equals(this.currentProfile)) writeProfile(name);
            Path target = profileFile(newName);
            if (Files.exists(target)) {
                throw new IllegalArgumentException("Profile already exists: " + newName);
            }
            // Files.move throws if the source file is missing. currentProfile follows the rename
            // only when the active profile was renamed.
            Files.move(profileFile(name), target);
            if (name.equals(this.currentProfile)) this.currentProfile = newName;
            loadProfile();
            return null;
        });
    }

    public CompletableFuture<Void> deleteProfile(String name) {
        return FlowDataTasks.runNow(() -> {
            if (name.equals(this.currentProfile)) {
                throw new IllegalArgumentException("The active profile cannot be deleted");
            }
            // deleteIfExists turns deleting a profile without a file into a no-op that still
            // republishes the list.
            Files.deleteIfExists(profileFile(name));
            loadProfile();
            return null;
        });
    }

    /**
     * Removes the named profile; removing the active one switches back to the default profile.
     */
    public CompletableFuture<Void> resetProfile(String name) {
        // Resetting the active non-default profile switches to Default first, because
        // deleteProfile refuses the active one; resetting an active "pvp" activates Default and
        // then deletes pvp.json. Resetting Default while it is active only deletes its file, and
        // loadProfile still lists it.
        if (name.equals(this.currentProfile) && !name.equals(DEFAULT_PROFILE)) {
            return activateProfile(DEFAULT_PROFILE).thenCompose(ignored -> deleteProfile(name));
        }
        return deleteProfile(name);
    }

    /**
     * Copies the profile as a share code (Base64 of its file) to the clipboard.
     */
    public CompletableFuture<String> exportProfile(String name) {
        return FlowDataTasks.runNow(() -> {
            if (name.equals(this.currentProfile)) writeProfile(name);
            // The code is the Base64 of the raw file bytes, so importProfile restores them byte
            // for byte.
            String code = Base64.getEncoder().encodeToString(Files.readAllBytes(profileFile(name)));
            Platform2.setClipboardText(code);
            return code;
        });
    }

    /**
     * Stores a share code made by exportProfile as a new profile.
     */
    public CompletableFuture<Void> importProfile(String code, String name) {
        return FlowDataTasks.runNow(() -> {
            // trim drops whitespace around a pasted code, and invalid Base64 throws
            // IllegalArgumentException.
            byte[] content = Base64.getDecoder().decode(code.trim());
            // Parsing only checks that the content is a JSON object. The parsed value is
            // discarded, and the decoded bytes are written unchanged.
            JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
            Path target = profileFile(name);
            if (Files.exists(target)) {
                throw new IllegalArgumentException("Profile already exists: " + name);
            }
            // This creates the profiles directory when the first profile arrives this way.
            Files.createDirectories(target.getParent());
            Files.write(target, content);
            loadProfile();
            return null;
        });
    }

    private Path profileFile(String name) {
        Path directory = getProfilesDirectory().normalize();
        // normalize resolves any "." or ".." parts left after sanitizeName. The check below then
        // rejects any name whose file would not sit directly in the profiles directory.
        Path file = directory.resolve(ProfileImportTransaction.sanitizeName(name) + ".json").normalize();
        if (!directory.equals(file.getParent())) {
            throw new IllegalArgumentException("Invalid profile name: " + name);
        }
        return file;
    }

    private void writeProfile(String name) throws IOException {
        Map<ModuleType, Map<String, String>> settings = new EnumMap<>(ModuleType.class);
        Map<ModuleType, Map<String, JsonElement>> extra = new EnumMap<>(ModuleType.class);
        for (ModBase<?> module : this.moduleHolder.getAll()) {
            ModuleConfig config = module.getConfig();
            Map<String, String> values = toStringMap(config);
            // enabled is stored beside the settings so applyProfile can restore the flag, which it
            // reads out separately.
            values.put("enabled", String.valueOf(config.isEnabled()));
            settings.put(module.createSnapshot(), values);
            // A null extraData is written as an empty map.
            extra.put(module.createSnapshot(), config.extraData != null ? config.extraData : new HashMap<>());
        }
        Path file = profileFile(name);
        Files.createDirectories(file.getParent());
        // The third map of the snapshot is always empty here.
        ModConfigSerializer.writeConfigToPath(file, new ConfigSnapshot(settings, extra, Collections.emptyMap()));
    }

    private void applyProfile(JsonObject root) {
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            // Unknown slugs, unregistered modules and non-object values are skipped.
            ModuleType type = ModuleType.fromSlug(entry.getKey());
            ModBase<?> module = type == null ? null : this.moduleHolder.get(type);
            if (module == null || !entry.getValue().isJsonObject()) continue;
            Map<String, String> values = new LinkedHashMap<>();
            Boolean enabled = null;
            for (Map.Entry<String, JsonElement> value : entry.getValue().getAsJsonObject().entrySet()) {
                // The extra-data entry and non-primitive values are not applied; only primitives
                // become strings.
                if (value.getKey().equals(EXTRA_KEY) || !value.getValue().isJsonPrimitive()) continue;
                if (value.getKey().equals("enabled")) enabled = value.getValue().getAsBoolean();
                else values.put(value.getKey(), value.getValue().getAsString());
            }
            // Unlike in updateModule, the values here come from the profile alone and are not
            // merged with the current config.
            applyConfig(module, values);
            // As in updateModule, the module is loaded or unloaded only when the stored flag
            // differs from its current one.
            if (enabled != null && enabled != module.getConfig().isEnabled()) {
                module.getConfig().enabled = enabled;
                if (enabled) this.moduleLoader.load(module);
                else this.moduleLoader.unload(module);
            }
            saveModule(module);
        }
        // States are published once, after all modules, not once per module.
        refreshStates();
    }
}
