package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2246;
import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wish.client.modules.WishModuleManager;

/**
 * A module switched on and off by name through WishModuleManager, whose backend reaches the client's
 * module manager through the injector (as the native performance settings do it at the start); a
 * setting changed through the module manager (as the mod menu changes it) acting at once.
 */
class ModuleToggleTest {

    private final Injector previous = GuiceServices.injector;

    @AfterEach
    void restore() {
        GuiceServices.injector = previous;
        // The module's settings are saved on the writer thread: written before the game directory goes.
        SafeFiles.flushPendingWrites();
    }

    /** The client's module manager and what it needs, with the one module registered and the configuration loaded. */
    static <C extends ModuleConfig> Injector withModule(Path dir, ModuleType type, ModBase<C> module, Class<C> settings) {
        Injector injector = injector(dir);
        module.setMaterial(module.getClass().getDeclaredAnnotation(ThemeBinding.class));
        module.setConfig(SettingFactory.INSTANCE.create(settings, null, null).parse());
        injector.getInstance(ModuleRegistry2.class).register(type, module);
        injector.getInstance(Configuration2.class).load();
        return injector;
    }

    /** The client's module manager and what it needs, with no module registered and the configuration not yet loaded. */
    static Injector injector(Path dir) {
        Injector injector = Guice.createInjector(binder -> {
            binder.bind(Path.class).annotatedWith(FeatherPathModule.FeatherDir.class).toInstance(dir);
            binder.bind(Gson.class).annotatedWith(FeatherModule.GsonQualifier.class).toInstance(new Gson());
            binder.bind(ModuleLoader.class).toInstance(new ModuleLoader(null, null, null, null));
            binder.bind(LayoutHost.class).toProvider(() -> null);
            // Nothing is sent to the web UI here.
            binder.bind(MessageSender.class).toInstance((MessageSender) Proxy.newProxyInstance(
                    MessageSender.class.getClassLoader(), new Class<?>[] {MessageSender.class}, (proxy, method, args) -> null));
            binder.bind(SceneHudRenderer.class).toProvider(() -> null);
        });
        GuiceServices.injector = injector;
        return injector;
    }

    @Test
    void aModuleToggledByNameIsLoadedAndUnloaded(@TempDir Path dir) {
        FpsModule fps = new FpsModule();
        withModule(dir, ModuleType.FPS, fps, FpsModule.FpsSettings.class);

        assertTrue(WishModuleManager.getInstance().toggleModule("FPS", true));
        assertTrue(fps.isLoaded() && fps.getConfig().isEnabled());

        assertTrue(WishModuleManager.getInstance().toggleModule("fps", false));
        assertFalse(fps.isLoaded() || fps.getConfig().isEnabled());
    }

    /** Custom Fog's water density, changed while the module is loaded, reaches the fog the game asks for at once. */
    @Test
    void aChangedSettingActsWithoutARestart(@TempDir Path dir) {
        ModuleManager modules = withModule(dir, ModuleType.CUSTOM_FOG, new CustomFogModule(), CustomFogModule.CustomFogSettings.class)
                .getInstance(ModuleManager.class);
        modules.setEnabled(ModuleType.CUSTOM_FOG, true).join();
        assertEquals(490f, FogDensityHooks.FOG_DENSITY.invoker().setupFogDensity(class_2246.field_10382, 1f));

        modules.updateModule(ModuleType.CUSTOM_FOG, Map.of("fogDensityWater", new JsonPrimitive(50))).join();

        assertEquals(245f, FogDensityHooks.FOG_DENSITY.invoker().setupFogDensity(class_2246.field_10382, 1f));
    }

    /** A module's settings stored before the configuration was read from its files are kept in it. */
    @Test
    void settingsStoredBeforeTheConfigurationIsLoadedAreKept(@TempDir Path dir) {
        Configuration2 configuration = injector(dir).getInstance(Configuration2.class);

        configuration.putModuleValues(ModuleType.FPS, new HashMap<>(Map.of("enabled", "true")));

        assertEquals(Map.of("enabled", "true"), configuration.getSidebar().getSettings().get(ModuleType.FPS));
    }

    /** A module's whole settings put in place before the configuration was read are kept in it. */
    @Test
    void settingsReplacedBeforeTheConfigurationIsLoadedAreKept(@TempDir Path dir) {
        Configuration2 configuration = injector(dir).getInstance(Configuration2.class);

        configuration.replaceModuleValues(ModuleType.FPS, new HashMap<>(Map.of("enabled", "true")));

        assertEquals(Map.of("enabled", "true"), configuration.getSidebar().getSettings().get(ModuleType.FPS));
    }

    /** A module's changed setting saved before the configuration was read is kept in it. */
    @Test
    void aSettingSavedBeforeTheConfigurationIsLoadedIsKept(@TempDir Path dir) {
        Configuration2 configuration = injector(dir).getInstance(Configuration2.class);
        FpsModule.FpsSettings settings = SettingFactory.INSTANCE.create(FpsModule.FpsSettings.class, null, null).parse();
        settings.reversed = true;

        configuration.saveModuleConfig(ModuleType.FPS, settings);

        assertEquals("true", configuration.getSidebar().getSettings().get(ModuleType.FPS).get("reversed"));
    }
}
