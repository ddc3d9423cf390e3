// Stand-in for the Fabric loader's launch and the game's start (the host example): reads each fabric.mod.json on the
// class path, registers the mods with the FabricLoader stand-in, creates the entrypoints and runs them in the loader's
// order (preLaunch; then, with the stand-in client created as the game does, main and client), fires CLIENT_STARTED,
// runs a few client ticks (world ticks too while a world is set) and fires CLIENT_STOPPING, printing each step.
// Usage: java -cp <client jar>:<its libraries> net.fabricmc.loader.impl.launch.ExampleHost [ticks]
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.class_1041;
import net.minecraft.class_310;

public final class ExampleHost {
    private static final String GAME_VERSION = "1.21.11";

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 3;
        FabricLoader loader = FabricLoader.getInstance();

        JsonObject game = new JsonObject();
        game.addProperty("id", "minecraft");
        game.addProperty("version", GAME_VERSION);
        loader.addMod(new ModContainer(new ModMetadata(game, "builtin"), new ModOrigin(ModOrigin.Kind.UNKNOWN, List.of()), null));

        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ExampleHost.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject json;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            loader.addMod(new ModContainer(new ModMetadata(json, "fabric"), new ModOrigin(ModOrigin.Kind.PATH, List.of(origin(url))), null));
            mods.add(json);
            System.out.println("[host] mod " + json.get("id").getAsString() + " " + json.get("version").getAsString() + " from " + url);
        }

        runEntrypoints(mods, "preLaunch", PreLaunchEntrypoint.class, PreLaunchEntrypoint::onPreLaunch);

        // As in the game, the client exists (method_1551 answers) while the main and client entrypoints run.
        class_310 client = new class_310();
        client.field_1697 = loader.getGameDir().toFile();
        System.out.println("[host] client created, game directory " + loader.getGameDir().toAbsolutePath().normalize());
        backend.Backend.startForHost(client); // the backend's stand-in, its base settings pointed at it
        runEntrypoints(mods, "main", ModInitializer.class, ModInitializer::onInitialize);
        runEntrypoints(mods, "client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);

        // The game's constructor goes on: its window with the GL context, then its renderer (where the program makes
        // its render device).
        client.field_1704 = new class_1041(854, 480, "Minecraft " + GAME_VERSION);
        RenderSystem.initRenderer(client.field_1704.method_4490(), 0, false, null, false);
        System.out.println("[host] window opened, GL renderer: " + RenderSystem.getDevice().getRenderer() + " (" + RenderSystem.getDevice().getVersion() + ")");

        System.out.println("[host] firing CLIENT_STARTED");
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);

        for (int tick = 1; tick <= ticks; tick++) {
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
            if (client.field_1687 != null) {
                ClientTickEvents.START_WORLD_TICK.invoker().onStartTick(client.field_1687);
                ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(client.field_1687);
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            System.out.println("[host] client tick " + tick + (client.field_1687 != null ? " (with world ticks)" : ""));
        }

        System.out.println("[host] firing CLIENT_STOPPING");
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        client.field_1704.close();
        System.out.println("[host] done");
    }

    /**
     * Creates the entrypoints of one kind, mod by mod in class path order, and runs each. An entry is a class name,
     * or an object whose "value" is one.
     */
    private static <T> void runEntrypoints(List<JsonObject> mods, String kind, Class<T> type, Consumer<T> run) throws Exception {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            if (!entrypoints.has(kind)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                T instance = type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
                System.out.println("[host] " + kind + ": " + className);
                run.accept(instance);
            }
        }
    }

    /** The jar or directory a fabric.mod.json was read from. */
    private static Path origin(URL url) throws Exception {
        if ("jar".equals(url.getProtocol())) {
            return Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
        }
        return Paths.get(url.toURI()).getParent();
    }
}
