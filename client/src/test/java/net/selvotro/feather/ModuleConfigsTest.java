package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Map;

import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The modules' settings as the mod profile sync sends them (ModuleManager.getModuleConfigs): each
 * config flattened by the client's Gson, a colour setting under its key as the client's colour
 * adapter writes it.
 */
class ModuleConfigsTest {

    @Test
    void aColourSettingIsWrittenByTheClientsColourAdapter(@TempDir Path dir) {
        Injector injector = Guice.createInjector(binder -> {
            binder.bind(Path.class).annotatedWith(FeatherPathModule.FeatherDir.class).toInstance(dir);
            binder.bind(Gson.class).annotatedWith(FeatherModule.GsonQualifier.class).toInstance(new FeatherModule().provideGson());
            binder.bind(ModuleLoader.class).toInstance(new ModuleLoader(null, null, null, null));
            binder.bind(LayoutHost.class).toProvider(() -> null);
            // Nothing is sent to the web UI here.
            binder.bind(MessageSender.class).toInstance((MessageSender) Proxy.newProxyInstance(
                    MessageSender.class.getClassLoader(), new Class<?>[] {MessageSender.class}, (proxy, method, args) -> null));
        });
        TeamTracker tracker = new TeamTracker(new class_310(), null);
        tracker.setMaterial(TeamTracker.class.getDeclaredAnnotation(ThemeBinding.class));
        tracker.setConfig(SettingFactory.INSTANCE.create(TeamTracker.TeamTrackerConfig.class, Map.of("teamColor", "0/255/0"), null).parse());
        injector.getInstance(ModuleRegistry2.class).register(ModuleType.TEAM_TRACKER, tracker);

        ConfigEntry entry = injector.getInstance(ModuleManager.class).getModuleConfigs().get(ModuleType.TEAM_TRACKER);

        JsonObject color = entry.getSettings().getAsJsonObject().getAsJsonObject("teamColor");
        assertEquals("#00ff00ff", color.get("color").getAsString());
    }
}
