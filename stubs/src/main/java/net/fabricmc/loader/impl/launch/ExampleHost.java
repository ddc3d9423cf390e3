// Stand-in for the Fabric loader's launch and the game's start and run (the host example): reads each fabric.mod.json on
// the class path, registers the mods with the FabricLoader stand-in, creates the entrypoints and runs them in the
// loader's order (preLaunch; then, with the stand-in client created as the game does, main and client), opens the
// game's window (GLFW, OpenGL core context) and initialises its renderer, fires CLIENT_STARTED, opens the title screen
// and runs frames in the game's order (window events and the user's input, a client tick with the tick events, the
// game's render: HUD in a world, the current screen; buffers swapped; kept to the game's frame rate limit), then fires
// CLIENT_STOPPING and closes the game, printing each step. The user's input comes on standard input, one line each: key NAME (a GLFW key name such as
// RIGHT_SHIFT), click X Y (window pixels), chat TEXT (a leading / runs a client command, or a server one: kill), join, attack, leave, quit,
// ui JSON (what the open web page sends through its script bridge), down X Y, move X Y, up X Y (the left mouse button
// pressed, held while moving, released), hold NAME and release NAME (a key held down until released), state (what the last frame used), pixels (the colours of the main render target), launcher JSON (what the
// launcher sends over its link), say TEXT (a server's system message), scroll AMOUNT (the mouse wheel), status CODE [ENTITY] (the server's entity status). The game starts through its main class (net.minecraft.client.main.Main), which hands its
// creation and run back here. And what a server does: connect HOST[:PORT] (a stand-in server of that name logs the client
// in), payload ID HEX, title TEXT, bossbar NAME PROGRESS, kick REASON.
// Usage: java -cp <client jar>:<its libraries> net.fabricmc.loader.impl.launch.ExampleHost [frames]
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.fabricmc.loader.impl.launch.host.MixinHost;
import net.minecraft.class_1041;
import net.minecraft.class_11910;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_1309;
import net.minecraft.class_2535;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2678;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3966;
import net.minecraft.class_425;
import net.minecraft.class_412;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_634;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_7157;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import net.minecraft.class_746;
import net.minecraft.class_8143;
import org.lwjgl.glfw.GLFW;

public final class ExampleHost {
    private static final String GAME_VERSION = "1.21.11";

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        if (MixinHost.relaunch(ExampleHost.class, args)) {
            return; // main ran in the game's class loader, with the mixins applied
        }
        // The user's input: one line at a time, read from the start while the game starts and its frames run; each line is
        // handled at the start of a frame.
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread inputReader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    input.add(line);
                }
            } catch (Exception e) {
                System.out.println("[host] input: " + e);
            }
            input.add(END_OF_INPUT);
        }, "host input");
        inputReader.setDaemon(true);
        inputReader.start();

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

        MixinHost.applyMixinConfigs(loader.getGameDir());

        runEntrypoints(mods, "preLaunch", PreLaunchEntrypoint.class, PreLaunchEntrypoint::onPreLaunch);

        // The game starts through its main class, as the loader starts it (where the program's mixin wraps it); the game's
        // creation and run are the host's part (runGame).
        gameMods = mods;
        gameInput = input;
        backend.CrashReports.startForHost(); // the crash reports' stand-in, Sentry's DSN setting pointed at it
        backend.Modrinth.startForHost(); // Modrinth's API and files' stand-in, MODRINTH_API_URL and MODRINTH_CDN_URL pointed at it
        launcher.Launcher.startForHost(); // the launcher's stand-in, listening at the client's IPC port when that is enabled
        // The desktop's trash, which a user's desktop has: on Linux the file utilities the program moves files to the trash with
        // (JNA's) take the .Trash folder of the user's home.
        java.nio.file.Files.createDirectories(Paths.get(System.getProperty("user.home"), ".Trash"));
        // The machine's speakers: there is no sound card here, so OpenAL Soft's null output stands for them (its setting
        // ALSOFT_DRIVERS, unless the user set it), where the game's sound engine opens its device.
        com.sun.jna.platform.linux.LibC.INSTANCE.setenv("ALSOFT_DRIVERS", "null", 0);
        net.minecraft.client.main.Main.main(args);
    }

    private static List<JsonObject> gameMods;
    private static BlockingQueue<String> gameInput;

    /** The game's creation and run, which the game's main hands on to: the argument is the number of frames. */
    public static void runGame(String[] args) throws Exception {
        int frames = args.length > 0 ? Integer.parseInt(args[0]) : 3;
        BlockingQueue<String> input = gameInput;
        // As in the game, the client exists (method_1551 answers) while the main and client entrypoints run; its
        // constructor goes on with its window with the GL context, then its renderer (where the program makes its render
        // device).
        class_310 client = new class_310(new net.minecraft.class_542(() -> startMods(gameMods)));
        System.out.println("[host] window opened, GL renderer: " + RenderSystem.getDevice().getRenderer() + " (" + RenderSystem.getDevice().getVersion() + ")");

        // The game's run: CLIENT_STARTED, its title screen, then frames until it stops. Its loading overlay stands over
        // the start until the title screen opens.
        client.method_18502(new class_425());
        System.out.println("[host] firing CLIENT_STARTED");
        boolean started = true;
        try {
            ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
            System.out.println("[host] CLIENT_STARTED returned");
            reportStart();
        } catch (Throwable t) {
            started = false;
            System.out.println("[host] CLIENT_STARTED failed:");
            try {
                t.printStackTrace(System.out);
            } catch (RuntimeException unprintable) {
                // Guice's CreationException can't make its message on Java 21 class files: the program's log tells why.
                System.out.println(t.getClass().getName() + " (the program's log above tells why)");
            }
        }
        client.method_1507(new class_442());
        client.method_18502(null);
        client.field_45900 = true; // the game has finished loading (class_310.method_22108)
        System.out.println("[host] title screen opened: " + name(client.field_1755));

        // The argument is the number of frames; while the input is open the frames go on until `quit`.
        Host host = new Host(client);
        // The integrated server's loader (class_310.method_41735) starts a world by its save folder's name: the host's world.
        net.minecraft.class_310.HolderOf_method_57784.worldOpener = name -> {
            System.out.println("[host] integrated server: starting world \"" + name + "\"");
            try {
                host.join(new class_634());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        boolean inputOpen = true;
        long nextTick = System.currentTimeMillis();
        for (int frame = 1; client.isRunning() && (frame <= frames || inputOpen); frame++) {
            RenderSystem.pollEvents();
            // As the game: ticks at 20 a second, those due by the clock run in this frame (at most 10), with as many
            // frames between them as the host draws. A line of input is taken in a frame that ticks, so that a tick
            // follows it as the game's next tick follows a user's input.
            int ticks = 0;
            for (long now = System.currentTimeMillis(); nextTick <= now; nextTick += 50) {
                ticks++;
            }
            String line = ticks == 0 || host.loading() ? null : input.poll();
            if (line == END_OF_INPUT) {
                inputOpen = false;
                line = null;
            }
            if (ticks > 0) {
                host.receive(); // what the server sent since the last tick
            }
            if (line != null && !line.isBlank()) {
                host.handle(line.strip());
            }

            for (int tick = 0; tick < Math.min(ticks, 10); tick++) {
                ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
                client.method_1574();
                if (client.field_1687 != null) {
                    ClientTickEvents.START_WORLD_TICK.invoker().onStartTick(client.field_1687);
                    ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(client.field_1687);
                }
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            }
            client.method_1523(true);
            RenderSystem.flipFrame(client.field_1704, null);
            limitFrameRate(client.method_61964().method_61937());
            if (frame <= frames || line != null) {
                System.out.println("[host] frame " + frame + ": " + (ticks == 0 ? "no tick" : "tick" + (client.field_1687 != null ? " (with world ticks)" : ""))
                        + ", render" + (client.field_1687 != null ? " (HUD)" : "") + ", screen " + name(client.field_1755));
            }
        }

        System.out.println("[host] firing CLIENT_STOPPING");
        try {
            ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        } catch (Throwable t) {
            if (started) {
                throw t;
            }
            // What failed to start fails to stop.
            System.out.println("[host] CLIENT_STOPPING failed: " + t);
        }
        client.method_1490();
        System.out.println("[host] done" + (started ? "" : " (the start failed at CLIENT_STARTED)"));
        System.exit(started ? 0 : 1);
    }

    private static final String END_OF_INPUT = new String("end of input");

    /** The loader's hook in the game's constructor: the game directory, the backend's stand-in, the main and client entrypoints. */
    private static void startMods(List<JsonObject> mods) {
        FabricLoader loader = FabricLoader.getInstance();
        class_310 client = class_310.method_1551();
        client.field_1697 = loader.getGameDir().toFile();
        client.field_1690 = new class_315(client, client.field_1697); // the game's options, read from its directory
        System.out.println("[host] client created, game directory " + loader.getGameDir().toAbsolutePath().normalize());
        backend.Backend.startForHost(client); // the backend's stand-in, its base settings pointed at it
        try {
            launcher.Launcher.holdAccount(client.field_1726); // the launcher's accounts: the session it started the game with, and another
            launcher.Launcher.installAssets(loader.getGameDir()); // the launcher's assets in the client's asset folder
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        try {
            runEntrypoints(mods, "main", ModInitializer.class, ModInitializer::onInitialize);
            runEntrypoints(mods, "client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int frameRateLimit = 260;
    private static long nextFrame;

    /**
     * Keeps the frames to the game's frame rate limit (its limiter's, class_9919, which the program's FramerateMixin
     * sets; 260, the game's unlimited, lets them run), as the game's frame does, and says when the limit changes.
     */
    private static void limitFrameRate(int limit) {
        if (limit != frameRateLimit) {
            frameRateLimit = limit;
            System.out.println("[host] frame rate limit: " + (limit < 260 ? limit + " a second" : "none"));
        }
        long now = System.nanoTime();
        if (limit < 260 && nextFrame > now) {
            java.util.concurrent.locks.LockSupport.parkNanos(nextFrame - now);
        }
        nextFrame = Math.max(now, nextFrame) + (limit < 260 ? 1_000_000_000L / Math.max(1, limit) : 0L);
    }

    /** What the game does with a user's line of input: keys, clicks, chat, a plain world to join, attack and leave. */
    private static final class Host {
        private final class_310 client;
        private CommandDispatcher<FabricClientCommandSource> commands;

        Host(class_310 client) {
            this.client = client;
            class_412.server = this::login; // the connect screen's connection reaches the host's stand-in server
            class_634.commands = this::command; // a command the client sends: the client's command tree, else the stand-in server
            net.minecraft.class_2535.server = this::serverReceived; // a packet the client sends on its connection
        }

        /**
         * A packet the client sends on its connection reaches the server, which prints it (the client's commands, to start
         * gliding or to open its mount's inventory, as what they ask); the command to open the inventory of the horse the
         * player rides the server answers at the client's next tick with the horse's mount screen, as the game's server does.
         */
        private void serverReceived(Object packet) {
            if (packet instanceof net.minecraft.class_2848 command && command.method_12365() == net.minecraft.class_2848.class_2849.field_12988) {
                System.out.println("[host] server received the command of entity " + command.method_36173() + " to open its mount's inventory");
                if (client.field_1724.method_5854() instanceof net.minecraft.class_1496 horse) {
                    fromServer.add(() -> client.field_1724.field_3944.method_11089(new net.minecraft.class_2648(1, horse.method_6702(), horse.method_5628())));
                }
            } else if (packet instanceof net.minecraft.class_2848 command && command.method_12365() == net.minecraft.class_2848.class_2849.field_12982) {
                System.out.println("[host] server received the command of entity " + command.method_36173() + " to start gliding");
            } else {
                System.out.println("[host] server received " + packet);
            }
        }

        void handle(String line) throws Exception {
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            long window = client.field_1704.method_4490();
            switch (words[0]) {
                case "key" -> {
                    int code = GLFW.class.getField("GLFW_KEY_" + rest.strip().toUpperCase(Locale.ROOT)).getInt(null);
                    HostKeyboard.pressAndRelease(code); // the window's key events reach the keyboard handler
                    System.out.println("[host] key " + rest + " pressed and released (screen " + name(client.field_1755) + ")");
                }
                case "click" -> {
                    String[] at = rest.strip().split("\\s+");
                    int button = at.length > 2 && at[2].equals("right") ? 1 : 0; // the left button, or the right one
                    client.field_1729.method_1600(window, Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                    client.field_1729.method_1601(window, new class_11910(button, 0), 1);
                    client.field_1729.method_1601(window, new class_11910(button, 0), 0);
                    System.out.println("[host] " + (button == 1 ? "right-" : "") + "clicked at " + at[0] + " " + at[1] + " (screen " + name(client.field_1755) + ")");
                }
                case "chat" -> chat(rest);
                case "join" -> join(new class_634());
                case "attack" -> {
                    if (notInWorld("attack")) {
                        return;
                    }
                    Map<net.minecraft.class_2338, net.minecraft.class_2680> blocks = Map.copyOf(client.field_1687.blocksSet());
                    client.method_1536();
                    if (!(client.field_1765 instanceof class_3966 hit)) { // a block aimed at: no entity is hit, and the server sends no damage event
                        System.out.println("[host] attacked no entity");
                        return;
                    }
                    int target = hit.method_17782().method_5628();
                    System.out.println("[host] attacked entity " + target);
                    if (!(hit.method_17782() instanceof class_1309)) { // not living (an end crystal): no damage event; what the attack left in the world
                        System.out.println("[host] entity " + target + " (" + hit.method_17782().getClass().getName() + ") "
                                + (client.field_1687.method_8469(target) == null ? "left the world" : "is still in the world") + "; the world's blocks cleared: "
                                + blocksSet(blocks).stream().filter(block -> block.endsWith(" minecraft:air")).count() + "; the program's pending explosions: " + pendingExplosions());
                        return;
                    }
                    client.field_1724.field_3944.method_49034(new class_8143(target, damageType(client.field_1724.method_5628()), client.field_1724.method_5628())); // the server's damage event of the entity hit, caused by the player
                    System.out.println("[host] server sent the damage event of entity " + target);
                }
                case "leave" -> leave(new class_442());
                case "ui" -> net.selvotro.fcef.CefApp.sendFromPage(rest); // what the open web page sends through its bridge
                case "quit" -> {
                    System.out.println("[host] quit");
                    client.method_1592();
                }
                case "down", "move", "up" -> {
                    String[] at = rest.strip().split("\\s+");
                    client.field_1729.method_1600(window, Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                    if (!words[0].equals("move")) { // the left button, or the right one (held: an item's use in a world)
                        int button = at.length > 2 && at[2].equals("right") ? 1 : 0;
                        HostKeyboard.button(Double.parseDouble(at[0]), Double.parseDouble(at[1]), button, words[0].equals("down")); // GLFW holds the button while it is down
                        client.field_1729.method_1601(window, new class_11910(button, 0), words[0].equals("down") ? 1 : 0);
                    }
                    System.out.println("[host] mouse " + words[0] + " at " + at[0] + " " + at[1] + (at.length > 2 ? " " + at[2] : "") + " (screen " + name(client.field_1755) + ")");
                }
                case "hold", "release" -> {
                    int code = GLFW.class.getField("GLFW_KEY_" + rest.strip().toUpperCase(Locale.ROOT)).getInt(null);
                    HostKeyboard.press(code, words[0].equals("hold")); // the key stays down until its release line
                    System.out.println("[host] key " + rest + (words[0].equals("hold") ? " held" : " released") + " (screen " + name(client.field_1755) + ")");
                }
                case "state" -> state();
                case "pixels" -> pixels();
                case "launcher" -> launcher.Launcher.sendFromHost(rest); // what the launcher sends over its link
                case "connect" -> {
                    String address = rest.strip();
                    class_412.method_36877(client.field_1755, client, class_639.method_2950(address),
                            new class_642(address, address, class_642.class_8678.field_45609), false, null);
                }
                case "payload" -> {
                    String[] payload = rest.strip().split("\\s+");
                    byte[] data = HexFormat.of().parseHex(payload.length > 1 ? payload[1] : "");
                    Map<net.minecraft.class_2338, net.minecraft.class_2680> blocks = client.field_1687 == null ? Map.of() : Map.copyOf(client.field_1687.blocksSet());
                    boolean received = client.method_1562() != null && ClientPlayNetworking.receive(class_2960.method_60654(payload[0]), data);
                    List<String> set = client.field_1687 == null ? List.of() : blocksSet(blocks); // the world's blocks its receiver set
                    System.out.println("[host] payload " + payload[0] + " (" + data.length + " bytes) " + (received ? "received" : "has no receiver")
                            + (set.isEmpty() ? "" : ", the world's blocks set: " + String.join(", ", set)));
                }
                case "title" -> {
                    client.field_1705.method_34004(class_2561.method_43470(rest));
                    System.out.println("[host] title set: " + client.field_1705.title.getString());
                }
                case "kick" -> {
                    if (notInWorld("kick")) {
                        return;
                    }
                    // The server's disconnect: the connection closes and the client shows why (the play handler's disconnect).
                    client.method_76795(new class_419(new class_442(), class_2561.method_43471("disconnect.lost"), class_2561.method_43470(rest)), false);
                    System.out.println("[host] kicked: " + rest + " (buttons " + client.field_1755.method_25396().size() + ")");
                }
                case "say" -> say(rest);
                case "scroll" -> {
                    HostKeyboard.scroll(Integer.parseInt(rest.strip())); // the wheel turned over the window: its scroll event reaches the mouse handler
                    System.out.println("[host] mouse wheel turned " + rest.strip() + " (screen " + name(client.field_1755) + ")");
                }
                case "status" -> {
                    if (notInWorld("status")) {
                        return;
                    }
                    // The server's entity status packet (of the player, or of the entity given), as the game's network hands it to the play handler.
                    String[] status = rest.strip().split("\\s+");
                    class_1297 entity = status.length > 1 ? client.field_1687.method_8469(Integer.parseInt(status[1])) : client.field_1724;
                    if (entity == null) {
                        System.out.println("[host] status: no entity " + status[1] + " in the world");
                        return;
                    }
                    client.field_1724.field_3944.method_11148(new net.minecraft.class_2663(entity, Byte.parseByte(status[0])));
                    System.out.println("[host] server sent entity status " + status[0] + " of entity " + entity.method_5628() + " (particle emitters "
                            + client.field_1713.emitters + ", floating item " + (client.field_1773.overlayRenderer().field_59972 != null ? "shown" : "none") + ")");
                }
                case "bossbar" -> {
                    // The server's boss bar packet: the bar of that name added, or its progress set; the HUD draws it.
                    int last = rest.strip().lastIndexOf(' ');
                    String name = rest.strip().substring(0, Math.max(0, last));
                    client.field_1705.method_1740().bars.put(name, Float.parseFloat(rest.strip().substring(last + 1)));
                    System.out.println("[host] boss bar " + name + ": " + client.field_1705.method_1740().bars.get(name));
                }
                case "advancement" -> advancement(rest.strip());
                case "damage" -> {
                    if (notInWorld("damage")) {
                        return;
                    }
                    // The server's damage event of the player, or of the entity given, caused by the entity given after it (none
                    // where none is), as the game's network hands it to the play handler.
                    String[] ids = rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
                    int target = ids.length == 0 ? client.field_1724.method_5628() : Integer.parseInt(ids[0]);
                    int cause = ids.length < 2 ? -1 : Integer.parseInt(ids[1]);
                    client.field_1724.field_3944.method_49034(new class_8143(target, damageType(cause), cause));
                    System.out.println("[host] server sent the damage event of entity " + target + (cause < 0 ? "" : ", caused by entity " + cause));
                    if (target == client.field_1724.method_5628()) { // then the player's health update: a hit of one heart
                        class_746 player = client.field_1724;
                        // The hit wears each worn piece that takes damage (a quarter of the hit, at least 1), as the game's
                        // server does, whose slot updates follow.
                        for (int index = 36; index < 40; index++) {
                            class_1799 piece = player.method_31548().method_5438(index).method_7972();
                            if (piece.method_7963() && piece.method_57826(class_9334.field_54196)) {
                                piece.method_7974(piece.method_7919() + 1);
                                player.field_3944.method_11109(new net.minecraft.class_2653(0, slotId(index), piece));
                                System.out.println("[host] server sent slot " + slotId(index) + ": " + piece.method_7909().method_7876() + ", damage " + piece.method_7919());
                            }
                        }
                        player.field_3944.method_11122(new net.minecraft.class_2749(player.method_6032() - 2.0F, player.method_7344().method_7586(), player.method_7344().method_7589()));
                        System.out.println("[host] server sent the player's health: " + player.method_6032());
                    }
                }
                case "equip" -> {
                    if (notInWorld("equip")) {
                        return;
                    }
                    // The server puts that item in the player's slot of that name as the game's does, through the player's
                    // inventory: that inventory slot's update (the main hand the selected hotbar slot).
                    String[] equip = rest.strip().split("\\s+");
                    class_1304 slot = java.util.Arrays.stream(class_1304.values()).filter(s -> s.method_5923().equals(equip[0])).findFirst().orElseThrow();
                    class_2960 id = class_2960.method_60654(equip[1]);
                    var known = net.minecraft.class_7923.field_41178.method_10223(id);
                    if (known.isEmpty()) {
                        System.out.println("[host] equip: no item " + id);
                        return;
                    }
                    class_1799 stack = new class_1799(known.get().comp_349());
                    int index = slot == class_1304.field_6173 ? client.field_1724.method_31548().method_67532() : class_1661.EQUIPMENT_SLOTS.indexOf(slot) + 36;
                    client.field_1724.field_3944.method_11109(new net.minecraft.class_2653(0, slotId(index), stack));
                    System.out.println("[host] server sent the equipment of entity " + client.field_1724.method_5628() + ": " + slot.method_5923() + " "
                            + client.field_1724.method_6118(slot).method_7909().method_7876() + " (slot " + slotId(index) + ")");
                }
                case "effect" -> {
                    if (notInWorld("effect")) {
                        return;
                    }
                    // The server's status effect packet of the player: the effect of that id, for that many ticks.
                    String[] effect = rest.strip().split("\\s+");
                    class_2960 id = class_2960.method_60654(effect[0]);
                    var known = net.minecraft.class_7923.field_41174.method_10223(id);
                    if (known.isEmpty()) {
                        System.out.println("[host] effect: no effect " + id);
                        return;
                    }
                    client.field_1724.field_3944.method_11084(new net.minecraft.class_2783(client.field_1724.method_5628(),
                            known.get(), 0, Integer.parseInt(effect[1])));
                    System.out.println("[host] server sent the effect " + id + " of entity " + client.field_1724.method_5628() + " for " + effect[1] + " ticks: its effects "
                            + client.field_1724.method_6026().stream().map(instance -> instance.method_5579().comp_349().method_5567() + " " + instance.method_5584()).toList());
                }
                case "spawn", "player" -> {
                    if (notInWorld(words[0])) {
                        return;
                    }
                    // The server's entity spawn packet: a horse 2 blocks west of the player, with its attributes (its speed and
                    // jump strength, as the game's horse has them at the least), or another player 2 blocks east, whom the
                    // server first adds to the player list; or at X Y Z.
                    String[] spawn = rest.strip().split("\\s+");
                    boolean player = words[0].equals("player");
                    class_243 at = spawn.length >= 4 ? new class_243(Double.parseDouble(spawn[1]), Double.parseDouble(spawn[2]), Double.parseDouble(spawn[3]))
                            : new class_243(client.field_1724.method_23317() + (player ? 2 : -2), client.field_1724.method_23318(), client.field_1724.method_23321());
                    com.mojang.authlib.GameProfile profile = player ? new com.mojang.authlib.GameProfile(
                            java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + spawn[0]).getBytes(StandardCharsets.UTF_8)), spawn[0]) : null;
                    if (player) {
                        client.field_1724.field_3944.method_11113(new net.minecraft.class_2703(List.of(profile), latency(client.field_1724.field_3944)));
                    }
                    int id = ++lastEntityId;
                    net.minecraft.class_1299<?> type = player ? net.minecraft.class_1299.field_6097 : net.minecraft.class_7923.field_41177.method_63535(class_2960.method_60654(spawn[0]));
                    client.field_1724.field_3944.method_11112(new net.minecraft.class_2604(id, player ? profile.id() : java.util.UUID.randomUUID(), type, at));
                    if (type == net.minecraft.class_1299.field_6139) {
                        client.field_1724.field_3944.method_11149(new net.minecraft.class_2781(id, Map.of(net.minecraft.class_5134.field_23719, 0.225, net.minecraft.class_5134.field_23728, 0.7)));
                    }
                    class_1297 entity = client.field_1687.method_8469(id);
                    ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, client.field_1687);
                    System.out.println(String.format(Locale.ROOT, "[host] server spawned %s %d (%s) at %.1f %.1f %.1f", spawn[0], id, entity.getClass().getName(), at.field_1352, at.field_1351, at.field_1350));
                }
                case "block" -> {
                    if (notInWorld("block")) {
                        return;
                    }
                    // The server's block update: the block at X Y Z is now of that id.
                    String[] block = rest.strip().split("\\s+");
                    net.minecraft.class_2338 pos = new net.minecraft.class_2338(Integer.parseInt(block[0]), Integer.parseInt(block[1]), Integer.parseInt(block[2]));
                    var known = net.minecraft.class_7923.field_41175.method_10223(class_2960.method_60654(block[3]));
                    if (known.isEmpty()) {
                        System.out.println("[host] block: no block minecraft:" + block[3]);
                        return;
                    }
                    client.field_1724.field_3944.method_11136(new net.minecraft.class_2626(pos, known.get().comp_349().method_9564()));
                    System.out.println("[host] server sent the block " + block[0] + " " + block[1] + " " + block[2] + ": "
                            + net.minecraft.class_7923.field_41175.method_10221(client.field_1687.method_8320(pos).method_26204()));
                }
                case "use" -> {
                    if (notInWorld("use")) {
                        return;
                    }
                    // A right click (class_310.method_1583): the hands' items used on the block aimed at, else themselves; what
                    // the world gained.
                    net.minecraft.class_3965 aim = client.field_1765 instanceof net.minecraft.class_3965 hit
                            && hit.method_17783() == net.minecraft.class_239.class_240.field_1332 ? hit : null;
                    List<class_1297> before = new ArrayList<>();
                    client.field_1687.method_18112().forEach(before::add);
                    client.method_1583();
                    List<String> added = new ArrayList<>();
                    for (class_1297 entity : client.field_1687.method_18112()) {
                        if (!before.contains(entity)) {
                            added.add(String.format(Locale.ROOT, "%d (%s) at %.1f %.1f %.1f", entity.method_5628(), entity.getClass().getName(), entity.method_23317(), entity.method_23318(), entity.method_23321()));
                        }
                    }
                    class_1799 held = client.field_1724.method_6047();
                    System.out.println("[host] used the hands' items " + (aim == null ? "with no block aimed at" : "on block " + aim.method_17777().method_10263()
                            + " " + aim.method_17777().method_10264() + " " + aim.method_17777().method_10260()) + " (main hand now " + held.method_7947() + " " + held.method_7909().method_7876() + "), entities added: " + (added.isEmpty() ? "none" : String.join(", ", added)));
                }
                case "team" -> {
                    if (notInWorld("team")) {
                        return;
                    }
                    // The server's team packet: a team of that name added, holding the players named after it.
                    String[] team = rest.strip().split("\\s+");
                    client.field_1724.field_3944.method_11099(new net.minecraft.class_5900(team[0], List.of(team).subList(1, team.length)));
                    System.out.println("[host] server sent the team " + team[0] + ": the player's team " + (client.field_1724.method_5781() instanceof net.minecraft.class_268 own ? own.method_1197() + " " + own.players() : "none"));
                }
                case "ride" -> {
                    if (notInWorld("ride")) {
                        return;
                    }
                    // The server's passengers packet: the player rides the entity of that id; with none, the player gets off what it rides.
                    class_1297 vehicle = rest.isBlank() ? client.field_1724.method_5854() : client.field_1687.method_8469(Integer.parseInt(rest.strip()));
                    client.field_1724.field_3944.method_11080(new net.minecraft.class_2752(vehicle.method_5628(), rest.isBlank() ? new int[0] : new int[] {client.field_1724.method_5628()}));
                    System.out.println("[host] server sent the passengers of entity " + vehicle.method_5628() + ": the player rides " + (client.field_1724.method_5765() ? "entity " + client.field_1724.method_5854().method_5628() : "nothing"));
                }
                case "screen" -> screen();
                case "friend" -> {
                    // Another user of the backend's stand-in sends the player a friend request, as that user's client does.
                    System.out.println("[host] " + rest.strip() + " sent the player a friend request: " + backend.Backend.friendRequestFrom(rest.strip()));
                }
                case "pickup" -> {
                    if (notInWorld("pickup")) {
                        return;
                    }
                    // The server's take-item packet: the player takes the world's dropped item, all of its stack.
                    net.minecraft.class_1542 item = (net.minecraft.class_1542) java.util.stream.StreamSupport.stream(client.field_1687.method_18112().spliterator(), false)
                            .filter(entity -> entity instanceof net.minecraft.class_1542).findFirst().orElse(null);
                    if (item == null) {
                        System.out.println("[host] pickup: no dropped item in the world");
                        return;
                    }
                    int count = item.method_6983().method_7947();
                    net.minecraft.class_1792 kind = item.method_6983().method_7909();
                    client.field_1724.field_3944.method_11150(new net.minecraft.class_2775(item.method_5628(), client.field_1724.method_5628(), count));
                    // Then the slot that took them: the player's slot of that item, or the first empty one, holds them.
                    net.minecraft.class_1703 menu = client.field_1724.field_7498;
                    class_1661 inventory = client.field_1724.method_31548();
                    int held = inventory.method_7390(new class_1799(kind));
                    int slot = slotId(held >= 0 ? held : inventory.method_7376());
                    client.field_1724.field_3944.method_11109(new net.minecraft.class_2653(0, slot, new class_1799(kind, menu.method_7611(slot).method_7677().method_7947() + count)));
                    System.out.println("[host] server sent the pickup of entity " + item.method_5628() + " (" + count + " items) by entity " + client.field_1724.method_5628()
                            + (client.field_1687.method_8469(item.method_5628()) == null ? ", which left the world" : "") + ", and slot " + slot + ": "
                            + menu.method_7611(slot).method_7677().method_7947() + " " + kind.method_7876());
                }
                case "cookie" -> {
                    if (client.method_1562() == null) {
                        System.out.println("[host] cookie: not connected");
                        return;
                    }
                    // The server's cookie request of that key, which the client answers on its connection.
                    System.out.println("[host] server requested cookie " + rest.strip());
                    client.method_1562().method_55845(new net.minecraft.class_9088(class_2960.method_60654(rest.strip())));
                }
                case "teleport" -> {
                    if (notInWorld("teleport")) {
                        return;
                    }
                    // The server's player position packet: the player put at X Y Z, looking at YAW PITCH.
                    double[] at = java.util.Arrays.stream(rest.strip().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
                    client.field_1724.field_3944.method_11157(new net.minecraft.class_2708(new class_243(at[0], at[1], at[2]),
                            at.length > 3 ? (float) at[3] : 0F, at.length > 4 ? (float) at[4] : 0F));
                    class_243 now = client.field_1724.method_73189();
                    System.out.println(String.format(Locale.ROOT, "[host] server sent the player's position %s: the player is at %.1f %.1f %.1f yaw %.1f pitch %.1f",
                            rest.strip(), now.field_1352, now.field_1351, now.field_1350, client.field_1724.method_36454(), client.field_1724.method_36455()));
                }
                case "scoreboard" -> {
                    if (notInWorld("scoreboard")) {
                        return;
                    }
                    // The server's scoreboard packets: the objective added and shown in the sidebar, and the holder's score in it.
                    String[] score = rest.strip().split("\\s+");
                    class_634 handler = client.field_1724.field_3944;
                    handler.method_11144(new net.minecraft.class_2751(score[0], 0, class_2561.method_43470(score[0])));
                    handler.method_11159(new net.minecraft.class_2736(net.minecraft.class_8646.field_45157, score[0]));
                    handler.method_11118(new net.minecraft.class_2757(score[1], score[0], Integer.parseInt(score[2])));
                    net.minecraft.class_266 sidebar = client.field_1687.method_8428().method_1189(net.minecraft.class_8646.field_45157);
                    System.out.println("[host] server sent the scoreboard: sidebar " + sidebar.method_1114().getString() + ", "
                            + client.field_1687.method_8428().method_1184(sidebar).stream().map(entry -> entry.comp_2127() + " " + entry.comp_2128()).toList());
                }
                default -> System.out.println("[host] unknown input: " + line);
            }
        }

        /** The latency the server's player list gives its entries on the play handler's connection: a singleplayer world's 0, the stand-in server's 25 ms. */
        private static int latency(class_634 handler) {
            return handler.method_48296().method_10756() ? 0 : 25;
        }

        /**
         * The server's advancement update as the game's network hands it to the play handler (class_634.method_11130): the
         * advancement ID (story/mine_stone without one) with its display's TITLE and DESCRIPTION (Stone Age, Mine Stone with
         * your new Pickaxe), which shows a toast, under the story tab's root (Minecraft, sent with it while the client's tree
         * lacks it), placed after the advancements the tree holds, and its progress: its one criterion obtained, so made.
         */
        private void advancement(String rest) {
            if (notInWorld("advancement")) {
                return;
            }
            String[] words = rest.isEmpty() ? new String[] {"story/mine_stone", "Stone Age | Mine Stone with your new Pickaxe"} : rest.split("\\s+", 2);
            String[] shown = (words.length > 1 ? words[1] : words[0]).split("\\|", 2);
            net.minecraft.class_2960 rootId = class_2960.method_60656("story/root");
            net.minecraft.class_163 tree = client.field_1724.field_3944.method_2869().method_53814();
            List<net.minecraft.class_8779> sent = new ArrayList<>();
            if (tree.method_716(rootId) == null) {
                sent.add(advancementEntry(rootId, null, "Minecraft", "The heart and story of the game", 0));
            }
            net.minecraft.class_2960 id = class_2960.method_60654(words[0].contains(":") ? words[0] : "minecraft:" + words[0]);
            sent.add(advancementEntry(id, rootId, shown[0].strip(), shown.length > 1 ? shown[1].strip() : "", tree.method_53693().size() + sent.size()));
            client.field_1724.field_3944.method_11130(new net.minecraft.class_2779(false, sent, Set.of(),
                    Map.of(id, new net.minecraft.class_167(Map.of("done", true))), true));
            net.minecraft.class_8781 placed = tree.method_716(id);
            System.out.println("[host] advancement made: " + shown[0].strip() + " (" + id + ")"
                    + (placed == null ? ", not placed" : ", in the tab " + placed.method_53652().method_53647().comp_1913().get().method_811().getString()));
        }

        /** An advancement the server sends: its id, parent, display (title, description, a toast shown) placed at X in its tab. */
        private static net.minecraft.class_8779 advancementEntry(net.minecraft.class_2960 id, net.minecraft.class_2960 parent, String title, String description, int x) {
            net.minecraft.class_185 display = new net.minecraft.class_185(class_2561.method_43470(title), class_2561.method_43470(description), true);
            display.method_816(x, 0);
            return new net.minecraft.class_8779(id, new net.minecraft.class_161(java.util.Optional.ofNullable(parent), java.util.Optional.of(display)));
        }

        /** Whether no world is joined, which the host says for a line that needs one. */
        private boolean notInWorld(String input) {
            if (client.field_1687 == null) {
                System.out.println("[host] " + input + ": not in a world");
            }
            return client.field_1687 == null;
        }

        /** The type of the server's damage event, as the game's data has it: an attack by a player (player_attack) or by
         *  another entity (mob_attack), each costing 0.1 exhaustion; without a cause, a generic damage (none). */
        private net.minecraft.class_6880<net.minecraft.class_8110> damageType(int cause) {
            class_1297 attacker = cause < 0 ? null : client.field_1687.method_8469(cause);
            boolean player = attacker instanceof net.minecraft.class_1657;
            String id = attacker == null ? "generic" : player ? "player_attack" : "mob_attack";
            net.minecraft.class_8110 type = new net.minecraft.class_8110(attacker == null ? "generic" : player ? "player" : "mob", attacker == null ? 0.0F : 0.1F);
            return new net.minecraft.class_6880<>(new net.minecraft.class_5321<>(class_2960.method_60656(id)), type);
        }

        /** The current screen and its widgets' labels, an inactive one marked so, and the texts its last frame drew. */
        private void screen() {
            net.minecraft.class_437 screen = client.field_1755;
            StringBuilder widgets = new StringBuilder();
            for (Object child : screen == null ? List.of() : screen.method_25396()) {
                if (child instanceof net.minecraft.class_339 widget) {
                    widgets.append(widgets.length() == 0 ? "" : ", ").append(widget.method_25369().getString()).append(widget.field_22763 ? "" : " (inactive)");
                }
            }
            List<String> texts = client.field_1773.screenTexts; // what its last frame drew
            System.out.println("[host] screen " + (screen == null ? "none" : screen.getClass().getName() + ": widgets " + widgets)
                    + (texts.isEmpty() ? "" : "; texts drawn: " + String.join(" | ", texts)));
        }

        /**
         * A server's system message: TEXT goes to the client's message handler as the game's network handler hands it a
         * game message (class_7594.method_44736), so it reaches the chat HUD and the program's listeners on it; what the
         * chat HUD then holds is printed (its newest line and how many it holds), or, where it holds no new line yet, what
         * it holds at the next tick, once the frame drew it (a chat HUD may take its lines as it draws; else nothing was
         * added: a listener dropped it).
         */
        private void say(String text) {
            if (notInWorld("say")) {
                return;
            }
            net.minecraft.class_338 chat = client.field_1705.method_1743();
            net.minecraft.class_303 newest = chat.field_2061.isEmpty() ? null : chat.field_2061.get(0);
            client.method_44714().method_44736(class_2561.method_43470(text), false);
            java.util.function.BooleanSupplier added = () -> !chat.field_2061.isEmpty() && chat.field_2061.get(0) != newest;
            Runnable report = () -> System.out.println("[host] server message: " + text + " -> chat HUD: " + (added.getAsBoolean()
                    ? chat.field_2061.get(0).comp_893().getString() + " (lines " + chat.field_2061.size() + ")" : "nothing added"));
            if (added.getAsBoolean()) {
                report.run();
            } else {
                fromServer.add(report);
            }
        }

        /** The world's part of the state line: where the player looks, the world's time of day and how much it rained in the last frame. */
        private String worldState() {
            StringBuilder drawn = new StringBuilder();
            StringBuilder nameTags = new StringBuilder(); // the texts drawn on each name tag submitted
            for (net.minecraft.class_10017 entity : client.field_1769.field_61737.field_61735) {
                if (!entity.nameTagText.isEmpty()) {
                    nameTags.append(nameTags.length() == 0 ? "" : "; ").append("entity ").append(entity.drawn).append(' ').append(entity.nameTagText);
                }
                drawn.append(drawn.length() == 0 ? "" : "; ").append(entity instanceof net.minecraft.class_10039 ? "item " : entity instanceof net.minecraft.class_10075 ? "tnt " : "entity ")
                        .append(entity.drawn).append(entity.rendered ? " rendered" : " not rendered").append(entity.hitbox ? ", hitbox" : "").append(entity.nameTag ? ", name tag" : "");
                if (entity.modelTint != 0) { // its model as drawn: its tint, and whether its overlay was the hurt (red) one
                    drawn.append(String.format(Locale.ROOT, ", model tint %08X%s", entity.modelTint, entity.modelOverlay >>> 16 == net.minecraft.class_4608.method_23212(true) ? " hurt overlay" : ""));
                }
                if (entity instanceof net.minecraft.class_10034 biped && biped.elytraDrawn) {
                    org.joml.Vector3f up = biped.elytraPose.transformDirection(new org.joml.Vector3f(0, 1, 0)).normalize(); // how far its up turned from the world's
                    drawn.append(String.format(Locale.ROOT, ", elytra wing roll %.1f, tilted %.0f", Math.toDegrees(biped.wingRoll), Math.toDegrees(Math.acos(up.y))));
                }
                if (entity instanceof net.minecraft.class_10034 biped && biped.armorDrawn != null) { // the armor piece its armor layer drew
                    drawn.append(", armor ").append(biped.armorDrawn.method_7909().method_7876());
                }
                if (entity instanceof net.minecraft.class_10039 item && item.field_55310.submitted > 0) { // how its item was submitted: how often, how far its up turned from the world's
                    org.joml.Vector3f up = item.field_55310.submittedPose.transformDirection(new org.joml.Vector3f(0, 1, 0)).normalize();
                    drawn.append(String.format(Locale.ROOT, ", item submitted %d, tilted %.0f", item.field_55310.submitted, Math.toDegrees(Math.acos(up.y))));
                }
            }
            net.minecraft.class_10444 held = client.field_1773.heldItemRenderer().heldItem; // the item in hand, where its pose puts it
            org.joml.Vector3f at = held != null && held.submitted > 0 ? held.submittedPose.getTranslation(new org.joml.Vector3f()) : null;
            net.minecraft.class_10444 floating = client.field_1773.overlayRenderer().field_59972 == null ? null : client.field_1773.overlayRenderer().floatingItemState;
            net.minecraft.class_708 particle = client.field_1713.lastParticle; // the last totem particle made, with what it was given
            org.joml.Vector3f floatingAt = floating != null && floating.submitted > 0 ? floating.submittedPose.getTranslation(new org.joml.Vector3f()) : null;
            return String.format(Locale.ROOT, ", player yaw %.1f pitch %.1f, day time %d, rain %.2f, entities drawn: %s", client.field_1724.method_36454(),
                    client.field_1724.method_36455(), client.field_1687.method_8532(), client.field_1769.weatherState.intensity, drawn)
                    + (at == null ? ", no item in hand drawn" : String.format(Locale.ROOT, ", item in hand %s at %.2f %.2f %.2f scale %.2f",
                            client.field_1724.method_6047().method_7909().method_7876(), at.x, at.y, at.z, held.submittedPose.getScale(new org.joml.Vector3f()).y))
                    + String.format(Locale.ROOT, ", player model right arm roll %.0f", Math.toDegrees(client.field_1769.playerModel.field_3401.field_3674)) // as the player's render posed it
                    + (client.field_1705.spyglassOverlay ? ", spyglass overlay" : "")
                    + (client.field_1705.statusEffectOverlay ? ", status effect overlay" : "") // whether the HUD came to draw the player's effects
                    + (client.field_61504.method_72776() ? ", debug overlay" : "") // F3's overlay
                    + (client.field_1705.sidebarObjective == null ? "" : ", sidebar " + client.field_1705.sidebarObjective.method_1114().getString()) // the scoreboard's sidebar the HUD came to draw
                    + (client.field_1705.method_1750().namesDrawn.isEmpty() ? "" : ", player list " + String.join(", ", client.field_1705.method_1750().namesDrawn)) // the names the player list drew
                    + (nameTags.length() == 0 ? "" : ", name tags drawn: " + nameTags)
                    + (floatingAt == null ? "" : String.format(Locale.ROOT, ", floating item at %.2f %.2f %.2f scale %.2f", floatingAt.x, floatingAt.y, floatingAt.z,
                            floating.submittedPose.getScale(new org.joml.Vector3f()).y))
                    + String.format(Locale.ROOT, ", sky star angle %.2f, sky rain brightness %.2f", client.field_1769.sky.starAngle, client.field_1769.sky.rainBrightness) // what the sky's render drew the stars at and faded it with
                    + (client.field_1765 instanceof net.minecraft.class_3965 block && block.method_17783() == net.minecraft.class_239.class_240.field_1332 // the block the crosshair aims at
                            ? ", crosshair at block " + net.minecraft.class_7923.field_41175.method_10221(client.field_1687.method_8320(block.method_17777()).method_26204()) + " "
                                    + block.method_17777().method_10263() + " " + block.method_17777().method_10264() + " " + block.method_17777().method_10260() : "")
                    + (client.field_1769.outlineDrawn != null ? ", block outline drawn" : "") // whether the world renderer drew the outline of the block aimed at
                    + (client.field_1773.bobbing ? ", view bobbing" : "")
                    + (client.field_1724.method_5624() ? ", player sprinting" : "") + (client.field_1724.method_5715() ? ", player sneaking" : "") // as its movement's tick left it
                    + (client.field_1724.method_6128() ? ", player gliding" : "") + (client.field_1724.method_5765() ? ", player riding entity " + client.field_1724.method_5854().method_5628() : "")
                    + String.format(Locale.ROOT, ", player health %.1f", client.field_1724.method_6032()) // and its game mode where it spectates
                    + (client.field_1761.method_2920() == net.minecraft.class_1934.field_9219 ? ", player spectating" : "")
                    + (particle == null ? "" : String.format(Locale.ROOT, ", totem particles %d, the last's lifetime %d scale %.2f colour %.2f %.2f %.2f",
                            client.field_1713.particles, particle.maxAge, particle.scale, particle.red, particle.green, particle.blue));
        }

        /** What the last frame used: the game renderer's FOV, the camera, the light texture's gamma, the fog, the world's time and rain. */
        private void state() {
            Set<class_2960> guiSprites = client.method_72703().method_73025(class_2960.method_60656("gui")).sprites.keySet();
            Map<String, Long> quads = net.minecraft.class_332.lastQuads.stream().collect(java.util.stream.Collectors.groupingBy(
                    quad -> quad.shown() + String.format(" %08X", quad.color()), java.util.LinkedHashMap::new, java.util.stream.Collectors.counting()));
            net.minecraft.class_757 renderer = client.field_1773;
            net.minecraft.class_4184 camera = renderer.method_19418();
            net.minecraft.class_7285 fog = renderer.fogRenderer().lastFog;
            System.out.println(String.format(Locale.ROOT, "[host] state: fov %.2f, camera yaw %.1f pitch %.1f distance %.1f, gamma %.2f, fog %.1f..%.1f, gui scale %.0f",
                    renderer.fov, camera.method_19330(), camera.method_19329(), camera.distance(), renderer.method_22974().gamma, fog.field_60583, fog.field_60585,
                    client.field_1704.method_4495())
                    + (client.method_1566().shown() > 0 ? ", toasts shown " + client.method_1566().shown() : "")
                    + (client.method_53526().method_53537() ? ", debug pie shown" : "") + (client.method_53526().method_56829() ? ", debug graphs shown" : "")
                    + (client.field_1687 == null ? ", no world" : worldState())
                    + (quads.isEmpty() ? "" : ", gui quads: " + quads) // the textured quads the GUI drew: what each showed, its colour, how many
                    + (guiSprites.isEmpty() ? "" : ", gui sprites asked: " + guiSprites)); // the sprites the GUI atlas gave out, in the order first asked
        }

        /** The game's main render target read back with GL (as the last frame left it): how many colours it holds. */
        private void pixels() {
            net.minecraft.class_276 target = client.method_1522();
            java.nio.ByteBuffer data = org.lwjgl.BufferUtils.createByteBuffer(target.field_1482 * target.field_1481 * 4);
            org.lwjgl.opengl.GL45.glGetTextureImage(((net.minecraft.class_10868) target.method_30277()).method_68427(), 0,
                    org.lwjgl.opengl.GL11.GL_RGBA, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, data);
            Set<Integer> colours = new java.util.HashSet<>();
            for (int i = 0; i < data.capacity(); i += 4) {
                colours.add(data.getInt(i));
            }
            System.out.println("[host] main render target " + target.field_1482 + "x" + target.field_1481 + ": " + colours.size() + " colours");
        }

        /**
         * The stand-in server the connect screen reaches: it logs the client in (the play handler made for its
         * connection, the world entered as with join, the login packet handled) and announces the channels it speaks,
         * those the client receives on.
         */
        private void login(class_639 address, class_642 info) {
            class_634 handler = new class_634(new class_2535(), info);
            try {
                join(handler);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            fromServer.add(() -> { // after the world the login brings
                handler.method_11120(new class_2678());
                C2SPlayChannelEvents.REGISTER.invoker().onChannelRegister(handler, new PacketSender() { }, client,
                        new ArrayList<>(ClientPlayNetworking.getGlobalReceivers()));
                System.out.println("[host] logged in to " + address.method_2952() + ":" + address.method_2954() + " ("
                        + info.field_3752 + "), channels announced: " + ClientPlayNetworking.getGlobalReceivers().size());
            });
        }

        /** The player's screen handler's slot of an inventory index: the hotbar's 36..44, the main inventory's, the armour 5..8 (head first), the offhand 45. */
        private static int slotId(int index) {
            return index < 9 ? 36 + index : index < 36 ? index : index == 40 ? 45 : 44 - index;
        }

        /**
         * What the host's player holds as it joins: a sword, golden apples and ender pearls in the hotbar with a shulker box
         * holding arrows and golden apples, an elytra (worn to half its durability) and arrows in the inventory; and a diamond
         * chestplate it wears.
         */
        private static void holdItems(class_746 player) {
            class_1661 inventory = player.method_31548();
            inventory.method_5447(0, new class_1799(class_1802.field_8802));
            inventory.method_5447(1, new class_1799(class_1802.field_8463, 8));
            inventory.method_5447(2, new class_1799(class_1802.field_8634, 16));
            class_1799 box = new class_1799(class_1802.field_8545);
            box.method_57379(class_9334.field_49622, new class_9288(List.of(new class_1799(class_1802.field_8107, 32), new class_1799(class_1802.field_8463, 2))));
            inventory.method_5447(3, box);
            inventory.method_5447(4, new class_1799(class_1802.field_8301, 64)); // end crystals
            class_1799 elytra = new class_1799(class_1802.field_8833);
            elytra.method_7974(216);
            inventory.method_5447(9, elytra);
            inventory.method_5447(10, new class_1799(class_1802.field_8107, 32));
            player.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8058));
        }

        /**
         * A chat line as a user sends it: a leading / runs a client command, else the message goes to the server, which
         * sends it back to the player as the world's chat line {@code <name> TEXT}, added to the chat HUD.
         */
        private void chat(String text) {
            if (client.field_1687 == null) {
                System.out.println("[host] chat: not in a world");
            } else if (text.startsWith("/")) {
                client.field_1724.field_3944.method_45730(text.substring(1));
            } else {
                client.field_1724.field_3944.method_45729(text);
                System.out.println("[host] chat sent: " + text);
                class_2561 line = class_2561.method_43470("<" + client.method_1548().method_1676() + "> " + text);
                client.field_1705.method_1743().method_44811(line, null, null);
                System.out.println("[host] chat received: " + line.getString() + " (chat HUD " + client.field_1705.method_1743().getClass().getName() + ")");
            }
        }

        /**
         * A command the client sends (class_634.method_45730, from the chat screen or a chat line): run through the command
         * tree the program registered, as the Fabric API's client commands take it, or else sent to the stand-in server.
         */
        private void command(String command) {
            if (commands == null || commands.getRoot().getChildren().stream().noneMatch(node -> node.getName().equals(command.split(" ")[0]))) {
                serverCommand(command);
                return;
            }
            FabricClientCommandSource source = new FabricClientCommandSource() {
                public void sendFeedback(class_2561 message) { System.out.println("[host] command feedback: " + message.getString()); }
                public void sendError(class_2561 message) { System.out.println("[host] command error: " + message.getString()); }
            };
            try {
                commands.execute(command, source);
                System.out.println("[host] command run: /" + command);
            } catch (CommandSyntaxException e) {
                source.sendError(class_2561.method_43470(e.getMessage()));
            }
        }

        /**
         * A command no client command takes goes to the world's stand-in server; of the server's commands it runs kill,
         * as the game's server does: the player's health goes to 0 and the client opens the death screen, as the game's
         * network handler does on the death message.
         */
        private void serverCommand(String command) {
            System.out.println("[host] server received command: /" + command);
            if (!command.equals("kill")) {
                System.out.println("[host] server: unknown command /" + command);
                return;
            }
            String name = client.method_1548().method_1676();
            fromServer.add(() -> { // the death message reaches the client at its next tick, as over the network
                client.field_1724.method_3138(0.0F);
                client.method_1507(new net.minecraft.class_418(class_2561.method_43470(name + " was killed"), false, client.field_1724));
                System.out.println("[host] server: killed " + name + " (health " + client.field_1724.method_6032() + ", screen " + name(client.field_1755) + ")");
            });
        }

        private final List<Runnable> fromServer = new ArrayList<>();
        /** The last entity id the server gave (those of the world it sent at the join, then each spawn's): none is given twice, as the game's server gives them. */
        private int lastEntityId;

        // The second of the world's time the server last sent it in.
        private long timeSent = -1;

        /** Hands the client what the server sent since the last tick. */
        void receive() {
            List<Runnable> packets = new ArrayList<>(fromServer);
            fromServer.clear();
            packets.forEach(Runnable::run);
            // The world's server sends its time once a second (every 20 ticks), as the game's server does.
            if (client.field_1687 != null && client.field_1687.worldTime() / 20 != timeSent) {
                timeSent = client.field_1687.worldTime() / 20;
                client.field_1724.field_3944.method_11079(new net.minecraft.class_2761(client.field_1687.worldTime(), client.field_1687.method_8532(), true));
            }
        }

        // The screen shown while a world loads: the level loading screen, or the one the program put in its place.
        private net.minecraft.class_437 loadingScreen;

        /** Whether a world is loading: its loading screen is up (a user waits for it before typing). */
        boolean loading() {
            if (loadingScreen != null && client.field_1755 != loadingScreen) {
                loadingScreen = client.field_1687 == null ? client.field_1755 : null;
            }
            return loadingScreen != null;
        }

        /**
         * Joins a plain singleplayer world (its integrated server with its save folder, saves/World), as the game does
         * while it loads: the level loading screen, with the play handler's tracker of the load, until the world comes with
         * the server's login at the next tick (then: the client's part).
         */
        private void join(class_634 handler) throws Exception {
            if (client.field_1687 != null) {
                leave(new class_442());
            }
            class_634 joining = handler.method_48296() == null
                    ? new class_634(new class_2535(true), null) : handler; // a singleplayer world's: the integrated server's local connection
            joining.field_61723 = new net.minecraft.class_11653(joining != handler ? 500L : 0L); // the game's close delay for a new world (the host's is made anew)
            client.method_1507(new net.minecraft.class_3928(joining.field_61723, net.minecraft.class_3928.class_9678.field_51489));
            loadingScreen = client.field_1755;
            fromServer.add(() -> enterWorld(joining));
        }

        /**
         * The world the server's login brings: the player (at 0.5 64 0.5, facing south, in the player list) and one other
         * entity 3 blocks ahead, aimed at, a dropped item and a primed TNT; the client's command tree made. The player's play
         * handler is the one given.
         */
        private void enterWorld(class_634 handler) {
            class_638 world = new class_638();
            class_746 player = new class_746();
            player.field_6021 = client.method_1548().method_44717(); // the session's player, as the game makes it
            player.field_6002 = world;
            player.field_3944 = handler;
            player.method_33574(new class_243(0.5, 64, 0.5));
            player.method_24830(true); // it stands on the world's ground
            holdItems(player);
            class_1297 other = new class_1309(net.minecraft.class_1299.field_6051, world); // a zombie
            other.method_33574(new class_243(0.5, 64, 3.5));
            // Beside it, a dropped item (a golden apple) and a primed TNT, as the world's entities the frame draws.
            class_1297 item = new net.minecraft.class_1542(world, 1.5, 64, 2.5, new class_1799(class_1802.field_8463));
            class_1297 tnt = new net.minecraft.class_1541();
            for (class_1297 entity : List.of(other, item, tnt)) {
                entity.field_6002 = world;
                world.method_53875(entity);
            }
            lastEntityId = tnt.method_5628();
            // A singleplayer world (its connection the local one) has its integrated server; its login packet comes from it (below).
            client.field_1766 = null;
            if (handler.method_48296().method_10756()) {
                client.method_29610(client.method_1586().method_27002("World"), null, null, false); // as the game starts a world's integrated server
            }
            client.field_1687 = world;
            handler.worldJoined(world);
            client.field_1769.method_3244(world);
            client.field_1724 = player;
            client.field_1761 = new class_636();
            client.field_1773.aimed = other; // the crosshair aims at it where no block is nearer
            client.field_1773.method_3190(1.0F);
            player.field_3944.method_11113(new net.minecraft.class_2703(List.of(client.method_53462()), latency(handler))); // the server's player list: the player
            commands = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157());
            ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(player, world);
            ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(other, world);
            ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(item, world);
            ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(tnt, world);
            System.out.println("[host] world joined: the player and entity " + other.method_5628() + ", a dropped item " + item.method_5628()
                    + " and a primed TNT " + tnt.method_5628() + ", "
                    + commands.getRoot().getChildren().size() + " client commands");
            if (client.field_1766 != null) {
                handler.method_11120(new class_2678()); // the integrated server's login packet, as a singleplayer join handles it
            }
            // The player joins the world after the login packet is handled, whose ready event clears the world's players
            // that the voice module tracks (PlayerUuidTracker), so push-to-talk still has the player to send to.
            world.method_53875(player);
        }

        /** The world's blocks set since the snapshot given (a changed state), each as {@code X Y Z ID}. */
        private List<String> blocksSet(Map<net.minecraft.class_2338, net.minecraft.class_2680> before) {
            List<String> set = new ArrayList<>();
            client.field_1687.blocksSet().forEach((pos, state) -> {
                if (before.get(pos) != state) {
                    set.add(pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " " + net.minecraft.class_7923.field_41175.method_10221(state.method_26204()));
                }
            });
            return set;
        }

        /** The ids of the explosions the program predicted and waits on the server's result of (ExplosionPredictor's, read by name). */
        private static Object pendingExplosions() throws Exception {
            Field pending = Class.forName("net.selvotro.feather.ExplosionPredictor").getDeclaredField("pendingExplosions");
            pending.setAccessible(true);
            return List.copyOf(((Map<?, ?>) pending.get(null)).keySet());
        }

        /** Leaves the world as the game's pause screen does: the game's disconnect with its saving screen (class_310.method_72099), then the screen given. */
        private void leave(class_437 next) {
            if (notInWorld("leave")) {
                return;
            }
            client.method_72099(); // as the game leaves a world
            commands = null;
            client.method_1507(next);
            System.out.println("[host] screen " + name(client.field_1755));
        }
    }

    /**
     * What the program made at CLIENT_STARTED and logs nothing of, read by name: its render device, the modules of its
     * injector (those its bindings were declared in), whether its start returned, and its modules.
     */
    private static void reportStart() throws Exception {
        Object device = call("net.selvotro.feather.DebugFlags", null, "getInstance");
        System.out.println("[host] render device: " + call("net.selvotro.feather.DebugFlags", device, "getName") + " ("
                + call("net.selvotro.feather.DebugFlags", device, "getBackend").getClass().getName() + ")");
        Object injector = call("net.selvotro.feather.GuiceServices$ServiceInjectors", null, "getInjector");
        Set<String> modules = new TreeSet<>();
        for (Object binding : ((Map<?, ?>) call(GUICE + "Injector", injector, "getBindings")).values()) {
            Object source = call(GUICE + "Binding", binding, "getSource");
            if (Class.forName(GUICE + "spi.ElementSource").isInstance(source)) {
                for (Object module : (List<?>) call(GUICE + "spi.ElementSource", source, "getModuleClassNames")) {
                    if (!((String) module).startsWith(GUICE)) { // not Guice's own (its multibinders)
                        modules.add(((String) module).substring(((String) module).lastIndexOf('.') + 1));
                    }
                }
            }
        }
        System.out.println("[host] injector built from " + modules.size() + " modules: " + String.join(", ", modules));
        Field initialized = Class.forName("net.selvotro.feather.Bootstrapper").getDeclaredField("initialized");
        initialized.setAccessible(true);
        System.out.println("[host] WishMod.start() " + (initialized.getBoolean(null) ? "returned" : "did not return"));
        Object registry = Class.forName("net.selvotro.feather.GuiceServices").getMethod("getInstance", Class.class)
                .invoke(null, Class.forName("net.selvotro.feather.ModuleRegistry2"));
        Collection<?> all = (Collection<?>) call("net.selvotro.feather.ModuleRegistry2", registry, "getAll");
        int loaded = 0;
        for (Object module : all) {
            loaded += (Boolean) call("net.selvotro.feather.ModBase", module, "isLoaded") ? 1 : 0;
        }
        System.out.println("[host] modules: " + all.size() + " registered, " + loaded + " loaded");
    }

    /** The program's Guice, relocated. */
    private static final String GUICE = "net.selvotro.vendor.com.google.inject.";

    private static Object call(String type, Object target, String method) throws Exception {
        return Class.forName(type).getMethod(method).invoke(target);
    }

    private static String name(Object screen) {
        return screen == null ? "none" : screen.getClass().getName();
    }

    /**
     * Creates the entrypoints of one kind, mod by mod in class path order, and runs each. An entry is a class name,
     * or an object whose "value" is one.
     */
    private static <T> void runEntrypoints(List<JsonObject> mods, String kind, Class<T> type, Consumer<T> run) throws ReflectiveOperationException {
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
