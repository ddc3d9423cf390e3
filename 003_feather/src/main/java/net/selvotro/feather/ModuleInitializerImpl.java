/*
 * Builds each injected module's config from the saved sidebar state and the favorites list, then
 * registers the module under its ThemeBinding's primary type. initializeAll drives the loop over
 * the injected set, and initializeModule can also be called on its own for one module.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ModuleInitializerImpl implements ModuleInitializer {

    @NotNull
    private final ConfigManager profileService;

    @NotNull
    private final ModuleRegistry2 moduleLookup;

    @NotNull
    private final ConfigStore configStore;


    @NotNull
    private final Set<ModBase<?>> modules;


    @Inject
    ModuleInitializerImpl(@NotNull ConfigManager profileService,
                          @NotNull ModuleRegistry2 moduleLookup,
                          @NotNull ConfigStore configStore,
                          @NotNull Set<ModBase<?>> modules) {
        this.profileService = profileService;
        this.moduleLookup = moduleLookup;
        this.configStore = configStore;
        this.modules = modules;
    }

    @Override
    public void initializeAll() {
        // Each module receives its binding and config before register, so by the time it is
        // registered it is already configured.
        for (ModBase<?> module : this.modules) {

            Class<?> original = module.getClass();

            // getDeclaredAnnotation reads only the module's own class, so an annotation on a
            // superclass does not count. A missing annotation stops the whole loop with an
            // exception, which leaves the remaining modules unregistered.
            ThemeBinding requirement = original.getDeclaredAnnotation(ThemeBinding.class);

            if (requirement == null) {
            	throw new MissingAnnotationException(original, ThemeBinding.class);
            }

            module.setMaterial(requirement);
            initializeModule(module);

            this.moduleLookup.register(requirement.primaryType(), module);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ModuleConfig> void initializeModule(@NotNull ModBase<T> module) {

        Class<T> configType = (Class<T>) ReflectionUtil.getSuperTypeArgument(module.getClass(), 0);

        // The assert runs only with assertions enabled; otherwise a null type goes on to
        // ConfigFactory.
        assert configType != null;
        SettingsBundle state = profileService.getSidebarState();

        // settings is null when the state holds nothing for this module, and it is passed to
        // ConfigFactory unchanged.
        Map<String, ModuleSetting> settings = state.getStringSettings().get(module.createSnapshot());
        T config = ConfigFactory.INSTANCE.create(configType, settings, null).getInstance();

        // computeIfAbsent guarantees a map for the module. As a result, extraProperties is never
        // null and refers to the same map object held in the state.
        state.getJsonSettings().computeIfAbsent(module.createSnapshot(), (key) -> new HashMap<>());
        config.extraProperties = state.getJsonSettings().get(module.createSnapshot());

        config.favorite = this.configStore.getModuleData()
                .getListConfig()
                .getFavoriteMods()
                .contains(module.createSnapshot());

        // Only HUD modules have canRenderMod set to true.
        config.canRenderMod = module instanceof HudModule2;

        module.setConfig(config);
    }
}
