// Stand-in for the Fabric loader's launch of the game under Mixin, written for the host example: it sets up the
// game's class loader and the served Mixin library (with MixinExtras) on the host's service, runs the host's main
// again inside that loader with the mixin configs each mod's fabric.mod.json lists, and there applies them.
package net.fabricmc.loader.impl.launch.host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinHost {
    private static volatile GameClassLoader loader;
    private static volatile IMixinTransformer transformer;

    private MixinHost() {
    }

    static GameClassLoader loader() {
        return loader;
    }

    static IMixinTransformer transformer() {
        return transformer;
    }

    /**
     * The host's first step: unless the main class already runs in the game's loader, sets up that loader and the
     * Mixin library and runs main there. Returns true when it did (main has run), false inside the game's loader.
     */
    public static boolean relaunch(Class<?> main, String[] args) throws Exception {
        if (main.getClassLoader() instanceof GameClassLoader) {
            return false;
        }
        ClassLoader parent = main.getClassLoader();
        String mainFile = main.getName().replace('.', '/') + ".class";
        List<String> origins = new ArrayList<>();
        origins.add(origin(parent.getResource(mainFile), mainFile));
        List<JsonObject> mods = new ArrayList<>();
        for (URL mod : Collections.list(parent.getResources("fabric.mod.json"))) {
            origins.add(origin(mod, "fabric.mod.json"));
            try (Reader reader = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        loader = new GameClassLoader(parent, origins);

        // Named as well as listed in META-INF/services: the library's own entries stand first on the class path and
        // its LaunchWrapper service cannot even be looked at without LaunchWrapper.
        System.setProperty("mixin.bootstrapService", HostMixinServiceBootstrap.class.getName());
        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        // The stand-ins are no game: a mixin that does not fit them is skipped alone (not its whole target class) and
        // an injector that finds nothing fails its mixin, where the game would end the run.
        MixinEnvironment.getDefaultEnvironment().setOption(MixinEnvironment.Option.IGNORE_REQUIRED, true);
        MixinEnvironment.getDefaultEnvironment().setOption(MixinEnvironment.Option.DEBUG_INJECTORS, true);
        Mixins.registerErrorHandlerClass(MixinReport.class.getName());
        transformer = ((HostMixinService) MixinService.getService()).createTransformer();
        loader.setTransformer(transformer, MixinReport::settle);
        MixinExtrasBootstrap.init();
        // As the loader does, before any game class loads: even the host's main names game classes, which the JVM
        // loads to check it.
        addMixinConfigs(mods);

        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName(main.getName(), true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception cause) {
                throw cause;
            }
            if (e.getCause() instanceof Error cause) {
                throw cause;
            }
            throw e;
        }
        return true;
    }

    /** The start of URLs that the classes of the jar or folder a resource was found in have. */
    private static String origin(URL resource, String path) {
        String url = resource.toString();
        return url.substring(0, url.length() - path.length());
    }

    /** Adds the mixin configs of each mod (in mod order, those for the client), as the loader does. */
    private static void addMixinConfigs(List<JsonObject> mods) throws IOException {
        for (JsonObject mod : mods) {
            String modId = mod.get("id").getAsString();
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                JsonObject object = entry.isJsonObject() ? entry.getAsJsonObject() : null;
                String name = object != null ? object.get("config").getAsString() : entry.getAsString();
                String environment = object != null && object.has("environment") ? object.get("environment").getAsString() : "*";
                if (!environment.equals("*") && !environment.equals("client")) {
                    continue;
                }
                Mixins.addConfiguration(name, new IMixinConfigSource() {
                    @Override
                    public String getId() {
                        return modId;
                    }

                    @Override
                    public String getDescription() {
                        return "mod " + modId;
                    }
                });
                IMixinConfig config = null;
                for (Config handle : Mixins.getConfigs()) {
                    if (handle.getName().equals(name)) {
                        config = handle.getConfig();
                        config.decorate(FabricUtil.KEY_MOD_ID, modId);
                    }
                }
                MixinReport.declare(name, config);
            }
        }

    }

    /**
     * Loads every class the mod's mixin configs target, so that the mixins apply before the entrypoints run, and
     * prints how many applied and how many were skipped, with the report's path.
     */
    public static void applyMixinConfigs(Path gameDir) throws IOException {
        for (String target : MixinReport.targets()) {
            try {
                Class.forName(target, false, loader);
            } catch (ClassNotFoundException e) {
                // the report names the missing target
            } catch (LinkageError e) {
                MixinReport.classFailed(target, e);
            }
        }
        Path report = gameDir.resolve("logs").resolve("mixins.txt").toAbsolutePath().normalize();
        MixinReport.Counts counts = MixinReport.write(report);
        System.out.println("[host] mixins: " + counts.applied() + " applied, " + counts.skipped() + " skipped (report: " + report + ")");
    }
}
