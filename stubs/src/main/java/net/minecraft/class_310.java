// Stand-in for the game class net.minecraft.class_310 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// It holds the game's parts (window, HUD, game and world renderers, keyboard and mouse handlers, the current screen, the world and
// player once joined); setScreen removes the old screen and initialises the new one (then the Fabric API's AFTER_INIT),
// its tick ticks the screen (with none open in a world, takes the presses of the keys that open the game's screens and
// drop), its render runs the tasks handed to it from other threads and hands the frame to the game
// renderer, its attack attacks the entity aimed at.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import java.io.File;
import java.net.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Supplier;

public class class_310 extends class_1255 {
    private static class_310 instance;
    public class_638 field_1687;
    public class_276 field_1689;
    public class_315 field_1690 = new class_315();
    public class_1297 field_1692;
    public File field_1697;
    public class_329 field_1705 = new class_329(this);
    public class_702 field_1713 = new class_702();
    public class_746 field_1724;
    public class_312 field_1729 = new class_312(this);
    public boolean field_1730;
    public class_437 field_1755;
    public class_636 field_1761;
    public class_239 field_1765;
    public class_761 field_1769 = new class_761(this);
    public Object field_1770;
    public class_327 field_1772 = new class_327();
    public class_757 field_1773 = new class_757(this);
    public class_309 field_1774 = new class_309(this);
    public class_11633 field_61504 = new class_11633();
    public Object field_62106;
    // What the client's accessor mixin (MinecraftClientAccessor) reads and sets: the profile and user properties
    // lookups, the paused state, the frames per second, the social manager, the user API service, the profile keys
    // and the reporting context.
    public CompletableFuture<com.mojang.authlib.yggdrasil.ProfileResult> field_45899;
    public CompletableFuture<com.mojang.authlib.minecraft.UserApiService.UserProperties> field_47680;
    public boolean field_1734;
    public static int field_1738;
    public class_5520 field_26842 = new class_5520();
    public final class_863 field_1709 = new class_863(); // the debug renderer
    public com.mojang.authlib.minecraft.UserApiService field_26902;
    public class_7853 field_39068;
    public class_7574 field_39492;
    // The thread that made the client is the game's thread.
    private final Thread thread = Thread.currentThread();
    // The game's constructor as the host runs it: the client exists (method_1551 answers) while the loader's hook runs the mods'
    // main and client entrypoints (Fabric's patch of this constructor), then the window with its GL context and the renderer.
    // (The first constructor, the one a mixin's "<init>" names.)
    public class_310(class_542 args) {
        instance = this;
        args.loaderHook().run();
        field_33697 = new class_6360();
        field_1704 = new class_1041(854, 480, method_24287());
        com.mojang.blaze3d.systems.RenderSystem.initRenderer(field_1704.method_4490(), 0, false, null, false);
        method_24288();
        // The resource packs of the game directory, scanned, and those the options list enabled.
        resourcePackManager.method_14445();
        field_1690.method_1627(resourcePackManager);
        // The resources' first load: the entity renderers made for them.
        reload();
    }
    // The resource reload's logger, made before the window as the game makes it.
    public class_6360 field_33697;
    // The resources' reload: the reloaders (the language manager, the entity renderers, the sound manager) take the resources, then the
    // reload's logger finishes it.
    private void reload() {
        languageManager.method_14491(resourceManager);
        entityRenderDispatcher.method_14491(resourceManager);
        soundManager.method_18788(null, resourceManager, null);
        field_33697.method_36562();
    }
    // The window's title: the game's name and version.
    public String method_24287() { return "Minecraft " + method_1515(); }
    public void method_24288() { field_1704.method_24286(method_24287()); }
    // Starts the integrated server of a singleplayer world's save.
    public void method_29610(class_32.class_5143 session, class_3283 dataPackManager, class_6904 saveLoader, boolean newWorld) {
        field_1766 = new class_1132(Thread.currentThread(), this, session, dataPackManager, saveLoader, null, null);
    }
    public class_310() { instance = this; }
    // The game's crash: the report's text printed and saved under crash-reports in the game directory, then the game exits.
    public static void method_1565(class_310 client, File runDirectory, class_128 crashReport) {
        String text = crashReport.method_60920(null);
        System.out.println(text);
        try {
            java.nio.file.Path reports = java.nio.file.Files.createDirectories(runDirectory.toPath().resolve("crash-reports"));
            java.nio.file.Files.writeString(reports.resolve("crash-" + System.currentTimeMillis() + "-client.txt"), text);
        } catch (java.io.IOException e) {
            System.out.println("Could not save the crash report: " + e);
        }
        System.exit(-1);
    }
    public static class_310 method_1551() { return instance; }
    public static boolean method_29611() { return false; }
    // A task runs at once on the game's thread; from another thread it waits for the game's next frame.
    private final java.util.concurrent.ConcurrentLinkedQueue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    public void execute(Runnable task) {
        if (method_18854()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }
    private final class_3304 resourceManager = new class_3304();
    public class_3300 method_1478() { return resourceManager; }
    // The resource packs folder of the game directory.
    public java.nio.file.Path method_1479() { return field_1697 == null ? null : field_1697.toPath().resolve("resourcepacks"); }
    public Object method_1480() { return null; }
    private final class_1144 soundManager = new class_1144();
    public class_1144 method_1483() { return soundManager; }
    public Proxy method_1487() { return null; }
    public boolean method_1493() { return false; }
    public boolean method_1496() { return method_1576() != null; } // in singleplayer: while the integrated server runs
    public void method_1507(class_437 a) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        // As the game: with no world, closing the screen shows the title screen.
        if (a == null && field_1687 == null) {
            a = new class_442();
        }
        field_1755 = a;
        if (a != null) {
            a.method_25423(field_1704.method_4486(), field_1704.method_4502());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, a, field_1704.method_4486(), field_1704.method_4502());
        }
    }
    // The game's tick: the current screen ticks; in a world the game renderer ticks and picks the crosshair's target, and the world ticks; the sound manager ticks.
    public void method_1574() {
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        if (field_1687 != null) {
            field_1773.method_3182();
            field_1773.method_3190(1.0F);
            field_1687.method_8441(() -> true);
            class_2338 at = field_1724.method_24515(); // the display tick of the blocks around the player (the game's animate tick)
            field_1687.method_2941(at.method_10263(), at.method_10264(), at.method_10260());
            field_1713.method_3057();
        }
        if (field_1755 == null && field_1724 != null) {
            method_1508();
        }
        soundManager.method_18670(field_1734);
    }
    // The game's keys pressed in a world with no screen open, each press taken: the inventory (the mount's while riding one), the advancements, the chat
    // (empty, or with the command's "/" typed) and the drop of the selected stack (all of it with Control held).
    private void method_1508() {
        while (field_1690.field_1822.method_1436()) {
            if (field_1761.method_2895()) {
                field_1724.method_3132();
            } else {
                method_1507(new class_490(field_1724));
            }
        }
        while (field_1690.field_1844.method_1436()) {
            method_1507(new class_457(field_1724.field_3944.method_2869()));
        }
        while (field_1690.field_1890.method_1436()) {
            method_1507(new class_408("", false));
        }
        if (field_1755 == null && field_1690.field_1845.method_1436()) {
            method_1507(new class_408("/", false));
        }
        while (field_1690.field_1869.method_1436()) {
            field_1724.method_7290(method_74188());
        }
        // The use key (the right button): while the player uses an item, the key let go stops the use through the
        // interaction manager (method_2897); else each press is a use (method_1583).
        if (field_1724.method_6115()) {
            if (!field_1690.field_1904.method_1434()) {
                field_1761.method_2897(field_1724);
            }
            while (field_1690.field_1904.method_1436()) {
            }
        } else {
            while (field_1690.field_1904.method_1436()) {
                method_1583();
            }
        }
    }
    // Whether a Control key is down on the window.
    public boolean method_74188() {
        return class_3675.method_15987(field_1704, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL) || class_3675.method_15987(field_1704, org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_CONTROL);
    }
    // The game's frame: the main render target cleared, the game renderer draws it (the HUD in a world, the current
    // screen), then the main render target is blitted to the window (the host swaps the buffers after).
    public void method_1523(boolean tick) {
        method_5383();
        field_1729.method_1606(0.0);
        if (method_1522() != null) {
            com.mojang.blaze3d.systems.RenderSystem.getDevice().createCommandEncoder()
                    .clearColorAndDepthTextures(field_1689.method_30277(), 0, field_1689.method_30278(), 1.0);
        }
        field_1773.method_3192(tickCounter, tick);
        if (field_1687 != null) {
            soundManager.method_4876(field_1773.method_19418()); // the sounds' listener at the camera
        }
        if (method_1522() != null) {
            field_1689.method_1237();
        }
        // The frames are counted: each second, those of the last second are the game's FPS (field_1738).
        frameCount++;
        for (long now = System.currentTimeMillis(); now >= fpsSecond + 1000; fpsSecond += 1000) {
            field_1738 = frameCount;
            frameCount = 0;
        }
    }
    // Runs the tasks handed to the game's thread from other threads.
    public void method_5383() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }
    private int frameCount;
    private long fpsSecond = System.currentTimeMillis();
    // The game's attack (a left click): the entity aimed at is attacked through the interaction manager; a swing at
    // nothing sets the miss time (field_1771).
    public int field_1771;
    public void method_1536() {
        if (field_1765 instanceof class_3966 hit && field_1761 != null && field_1724 != null) {
            field_1761.method_2918(field_1724, hit.method_17782());
        } else {
            field_1771 = 10;
        }
    }
    // The game's use (a right click): each hand's item is used on the block aimed at through the interaction manager, else,
    // held, used itself (method_2919), until a use is accepted or fails on the block (an entity aimed at is not held here).
    public void method_1583() {
        if (field_1761 == null || field_1724 == null) {
            return;
        }
        for (class_1268 hand : class_1268.values()) {
            class_1269 onBlock = field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                    ? field_1761.method_2896(field_1724, hand, hit) : class_1269.field_5811;
            if (onBlock.method_23665() || onBlock == class_1269.field_5814) {
                return;
            }
            if (!field_1724.method_5998(hand).method_7960() && field_1761.method_2919(field_1724, hand).method_23665()) {
                return;
            }
        }
    }
    // The version the game was launched as: the game version.
    public String method_1515() { return class_155.method_16673().comp_4025(); }
    private final class_3283 resourcePackManager = new class_3283();
    public class_3283 method_1520() { return resourcePackManager; }
    // The game's resource reload: the loading overlay stands over the screen until the reload is done.
    public void method_1521() {
        java.util.concurrent.CompletableFuture<Void> done = new java.util.concurrent.CompletableFuture<>();
        method_18502(new class_425(this, new class_4011(done), error -> {}, true));
        reload();
        done.complete(null);
        System.out.println("[host] resources reloaded");
    }
    // The game's main render target, made with the window's size as the game makes it after its renderer: colour and
    // depth textures and views through the game's GPU device.
    public class_276 method_1522() {
        if (field_1689 == null && com.mojang.blaze3d.systems.RenderSystem.getDevice() != null) {
            field_1689 = new class_276("Main", true);
            field_1689.method_1234(field_1704.method_4489(), field_1704.method_4506());
        }
        return field_1689;
    }
    private final class_1076 languageManager = new class_1076();
    public class_1076 method_1526() { return languageManager; }
    private final class_1060 textureManager = new class_1060();
    public class_1060 method_1531() { return textureManager; }
    public Object method_1541() { return null; }
    public boolean method_1542() { return method_1576() != null && !method_1576().method_3860(); } // in singleplayer: the integrated server runs, not opened to others
    public Object method_1543() { return null; }
    public String method_1547() { return null; }
    // The signed-in player's session, and the session service that the player's joins go through.
    public class_320 field_1726;
    public class_320 method_1548() { return field_1726; }
    public boolean method_1555() { return false; }
    public class_642 method_1558() { return method_1562() == null ? null : method_1562().method_45734(); }
    // The camera entity: the player.
    public class_1297 method_1560() { return field_1724; }
    private final class_1156 tutorialManager = new class_1156();
    public class_1156 method_1577() { return tutorialManager; }
    private final class_898 entityRenderDispatcher = new class_898();
    public class_898 method_1561() { return entityRenderDispatcher; }
    public class_634 method_1562() { return field_1724 == null ? null : field_1724.field_3944; }
    private final class_374 toastManager = new class_374(this);
    public class_374 method_1566() { return toastManager; }
    // Whether the game's window is the active one: its window tells it when it gains or loses the input focus.
    private volatile boolean windowActive;
    public boolean method_1569() { return windowActive; }
    public void onWindowFocused(boolean focused) { windowActive = focused; }
    public boolean method_1573() { return false; }
    // The integrated server of the singleplayer world joined.
    public class_1132 field_1766;
    public class_1132 method_1576() { return field_1766; }
    private final class_1071 skinManager = new class_1071();
    public class_1071 method_1582() { return skinManager; }
    private final class_32 levelStorage = new class_32();
    public class_32 method_1586() { return levelStorage; }
    // Asks the game to stop: the run loop ends after the frame.
    private volatile boolean running = true;
    public void method_1592() { running = false; }
    public boolean isRunning() { return running; }
    // The game's close: the window goes.
    public void method_1490() { field_1704.close(); }
    // The window's size changed: the scaled size follows, and the main render target and the game renderer take the
    // framebuffer's size.
    public void method_15993() {
        field_1704.method_15997((int) field_1704.method_4495());
        method_1522().method_1234(field_1704.method_4489(), field_1704.method_4506());
        field_1773.method_3169(field_1704.method_4489(), field_1704.method_4506());
    }
    public void method_18096(Object a0, boolean a1) {}
    public void method_18096(class_437 a0, boolean a1, boolean a2) {}
    // The overlay over the screen (the loading overlay while the game starts), held as set.
    public class_4071 field_18175;
    public void method_18502(class_4071 a) { field_18175 = a; }
    public class_4071 method_18506() { return field_18175; }
    public boolean method_18854() { return Thread.currentThread() == thread; }
    public void method_20493(Runnable a) { execute(a); }
    // Opens the game menu (pause), as Escape in a world does.
    public void method_20539(boolean a) { method_1507(new class_433(!a)); }
    // Whether the game has finished loading: set once the start's loading overlay is gone (by the host, as the game's callback
    // of that overlay sets it).
    public boolean field_45900;
    public boolean method_22108() { return field_45900; }
    // The window: without a native one until the host opens the game's window.
    public class_1041 field_1704 = new class_1041();
    public class_1041 method_22683() { return field_1704; }
    // Its buffer builders.
    private final class_4599 field_20909 = new class_4599();
    public class_4599 method_22940() { return field_20909; }
    public double method_41734() { return 0.0D; }
    private final class_310.HolderOf_method_57784 integratedServerLoader = new class_310.HolderOf_method_57784();
    public class_310.HolderOf_method_57784 method_41735() { return integratedServerLoader; }
    private final class_7594 messageHandler = new class_7594(this);
    public class_7594 method_44714() { return messageHandler; }
    public boolean method_47392() { return method_1496(); } // connected to a local server: the integrated server
    public int method_47599() { return field_1738; }
    public float method_47600() { return 0.0F; }
    public Object method_52702() { return null; }
    public GameProfile method_53462() { return field_1726 == null ? null : new GameProfile(field_1726.method_44717(), field_1726.method_1676()); }
    private final class_340 debugHud = new class_340();
    public class_340 method_53526() { return debugHud; }
    public <V> java.util.concurrent.CompletableFuture<V> method_5385(Supplier<V> a) { return java.util.concurrent.CompletableFuture.supplyAsync(a, this); }
    private final class_9919 field_52753 = new class_9919();
    public class_9919 method_61964() { return field_52753; }
    private final class_9779 tickCounter = new class_9779();
    public class_9779 method_61966() { return tickCounter; }
    public class_10151 method_62887() { return null; }
    // The item model manager, which fills items' render states.
    private final class_10442 itemModelManager = new class_10442();
    public class_10442 method_65386() { return itemModelManager; }
    // The game's disconnect with the saving screen: as method_76795 with it.
    public void method_72099() { method_76795(new class_424(class_2561.method_43471("menu.savingLevel")), false); }
    // The game's disconnect from the world it is in: DISCONNECT fires (the Fabric API's), the world, the player, the
    // interaction manager and the crosshair target go, and the screen given is shown for a frame (the host says so).
    public void method_76795(class_437 a0, boolean a1) {
        if (field_1687 == null) {
            return;
        }
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(field_1724.field_3944, this);
        field_1687 = null;
        field_1769.method_3244(null);
        field_1724 = null;
        field_1761 = null;
        field_1765 = null;
        field_1692 = null;
        field_1766 = null;
        method_1507(a0);
        System.out.println("[host] world left, screen " + field_1755.getClass().getName());
        method_1523(false);
        com.mojang.blaze3d.systems.RenderSystem.flipFrame(field_1704, null);
        method_24288();
        System.out.println("[host] window title: " + field_1704.title());
    }
    public class_310.HolderOf_method_72703 method_72703() { return atlases; }
    private final class_310.HolderOf_method_72703 atlases = new class_310.HolderOf_method_72703();
    // The type the client code reaches only through method_72703(), never by name: the game's
    // texture atlases, one kept per atlas id.
    public static class HolderOf_method_72703 {
        private final java.util.Map<Object, class_1059> atlases = new java.util.HashMap<>();
        public class_1059 method_73025(Object atlasId) { return atlases.computeIfAbsent(atlasId, class_1059::new); }
    }
    private final class_310.HolderOf_comp_837 services = new class_310.HolderOf_comp_837(
            new com.mojang.authlib.yggdrasil.YggdrasilMinecraftSessionService(this::method_53462, () -> field_1726 == null ? null : field_1726.method_1674()));
    public class_310.HolderOf_comp_837 method_73361() { return services; }
    // The type the client code reaches only through method_73361(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_837 {
        private final com.mojang.authlib.minecraft.MinecraftSessionService sessionService;
        HolderOf_comp_837(com.mojang.authlib.minecraft.MinecraftSessionService sessionService) { this.sessionService = sessionService; }
        public com.mojang.authlib.minecraft.MinecraftSessionService comp_837() { return sessionService; }
        public class_310.HolderOf_method_73289 comp_4624() { return null; }
    }
    // The type the client code reaches only through method_41735(), never by name: a stand-in with what it calls.
    // It is the integrated server's loader: it starts the world of the save folder asked for, which the host opens (as
    // its join does).
    public static class HolderOf_method_57784 {
        public static java.util.function.Consumer<String> worldOpener = name -> {};
        public void method_57784(String a0, Runnable a1) { worldOpener.accept(a0); }
    }
    // The type the client code reaches only through comp_4624(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_73289 {
        public java.util.Optional<com.mojang.authlib.GameProfile> method_73289(String a0) { return java.util.Optional.empty(); }
    }
}
