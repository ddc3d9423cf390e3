/*
 * Loads every injected ModBase: it attaches the module's ThemeBinding, builds its config from
 * persisted settings merged over preset settings, and registers it in ModuleRegistry2 under the
 * binding's primary type. configureModule reads the sidebar snapshot, preset storage and mod-menu
 * favourites, then hands the finished config to the module.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ModuleLoader2 implements LayoutHost {

    @NotNull
    private final Configuration2 configuration;

    @NotNull
    private final ModuleRegistry2 moduleHolder;

    @NotNull
    private final ClientPreferencesHandler clientPreferences;

    @NotNull
    private final Set<ModBase<?>> modules;

    @NotNull
    private final Provider<ModulePresetStorage> presetStorage;

    @Inject
    ModuleLoader2(@NotNull Configuration2 configuration, @NotNull ModuleRegistry2 moduleHolder, @NotNull ClientPreferencesHandler clientPreferences, @NotNull Set<ModBase<?>> modules, @NotNull Provider<ModulePresetStorage> presetStorage) {
        this.configuration = configuration;
        this.moduleHolder = moduleHolder;
        this.clientPreferences = clientPreferences;
        this.modules = modules;
        this.presetStorage = presetStorage;
    }

    @Override
    public void loadModules() {
        for (ModBase<?> module : this.modules) {
            Class<? extends ModBase<?>> clazz = (Class<? extends ModBase<?>>) module.getClass();

            // getDeclaredAnnotation ignores inherited annotations. A module without its own
            // ThemeBinding throws and stops the loop, so later modules are not registered.
            ThemeBinding featherHandler = clazz.getDeclaredAnnotation(ThemeBinding.class);
            if (featherHandler == null) {
                throw new MissingAnnotationException(clazz, ThemeBinding.class);
            }

            module.setMaterial(featherHandler);
            this.configureModule(module);
            this.moduleHolder.register(featherHandler.primaryType(), module);
        }
    }

    @Override
    public <T extends ModuleConfig> void configureModule(@NotNull ModBase<T> module) {
        // The config type is the first type argument of the module's generic superclass, e.g.
        // ElytraConfig for ElytraModule.
        Class<T> configClass = (Class<T>) ReflectionUtil.getSuperTypeArgument(module.getClass(), 0);
        assert configClass != null;

        ConfigSnapshot configurationSet = this.configuration.getSidebar();
        Map<ModuleType, Map<String, String>> settingMap = configurationSet.getSettings();

        ModuleType moduleType = module.createSnapshot();
        Map<String, String> persisted = settingMap.get(moduleType);
        Map<String, String> presetOverrides = this.presetStorage.get().getMergedSettings(moduleType);
        // Presets form the base and persisted values override them: presets {a=1, b=2} with
        // persisted {b=3} give {a=1, b=3}. With no presets, the persisted map is used as is and
        // may be null.
        Map<String, String> effectiveInput = persisted;
        if (!presetOverrides.isEmpty()) {
            effectiveInput = new HashMap<>(presetOverrides);
            if (persisted != null) {
                effectiveInput.putAll(persisted);
            }
        }

        SettingOption<T> parser = SettingFactory.INSTANCE.create(configClass, effectiveInput, null);

        T config = parser.parse();
        // Load Extra Data
        configurationSet.getExtra().computeIfAbsent(module.createSnapshot(), k -> new HashMap<>());
        config.extraData = (Map) configurationSet.getExtra().get(module.createSnapshot());

        ModSettings2 modMenuPreferences = this.clientPreferences.getPreferencesHolder().getModMenuPreferences();
        List<ModuleType> favoriteMods = modMenuPreferences.getFavoriteMods();

        config.favorite = favoriteMods.contains(moduleType);
        // Only HudModule2 instances can render; setConfig runs last, after every field is filled.
        config.canRenderMod = module instanceof HudModule2;

        module.setConfig(config);
    }

}
