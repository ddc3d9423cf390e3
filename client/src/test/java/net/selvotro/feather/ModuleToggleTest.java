package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.nio.file.Path;

import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wish.client.modules.WishModuleManager;

/**
 * A module switched on and off by name through WishModuleManager, whose backend reaches the client's
 * module manager through the injector (as the native performance settings do it at the start).
 */
class ModuleToggleTest {

    private final Injector previous = GuiceServices.injector;

    @AfterEach
    void restore() {
        GuiceServices.injector = previous;
        // The module's settings are saved on the writer thread: written before the game directory goes.
        SafeFiles.flushPendingWrites();
    }

    @Test
    void aModuleToggledByNameIsLoadedAndUnloaded(@TempDir Path dir) {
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
        FpsModule fps = new FpsModule();
        fps.setMaterial(FpsModule.class.getDeclaredAnnotation(ThemeBinding.class));
        fps.setConfig(SettingFactory.INSTANCE.create(FpsModule.FpsSettings.class, null, null).parse());
        injector.getInstance(ModuleRegistry2.class).register(ModuleType.FPS, fps);
        injector.getInstance(Configuration2.class).load();

        assertTrue(WishModuleManager.getInstance().toggleModule("FPS", true));
        assertTrue(fps.isLoaded() && fps.getConfig().isEnabled());

        assertTrue(WishModuleManager.getInstance().toggleModule("fps", false));
        assertFalse(fps.isLoaded() || fps.getConfig().isEnabled());
    }
}
