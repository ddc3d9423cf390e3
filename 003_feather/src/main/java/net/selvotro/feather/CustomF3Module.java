/*
 * Defines the custom debug overlay module: a Guice singleton that holds some runtime state, a
 * settings class and a helper that turns a counter into a per-second rate. When the module is
 * enabled it registers three keybinds, with the key combinations read from the settings through
 * suppliers. Two of them call toggles on the object returned by the client's method_53526. The
 * third acts only when neither of the other two combinations is valid. GcRateTracker does not use
 * the module instance; each tracker object keeps its own sampling state.
 */
package net.selvotro.feather;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

/**
 * The module is registered under ModuleType.CUSTOM_F3 with the given name, icon and description
 * keys. Because it is a Guice singleton, every injection point shares one instance and therefore
 * the same sampled value and overlay flag.
 */
@Singleton
@ModuleDefinition(
        type = ModuleType.CUSTOM_F3,
        info = @ModuleMetadata(
                name = "feather.modulename.customf3",
                iconUrl = "https://assets.modcdn.example/game/mods/customf3.svg",
                description = "feather.moduledescription.customf3",
                details = {}
        )
)

public class CustomF3Module extends Module<CustomF3Module.CustomF3Settings> {

    // Starts at 0 and changes only when sampleValue runs, so getSampledValue returns the most
    // recent sample and never reads a new one.
    private int sampledValue = 0;
    // False until showOverlay is called; the only code that changes it is showOverlay and
    // hideOverlay.
    private boolean overlayShown = false;


    public void sampleValue() {
        // The sample from Feather.readSample is narrowed to int by the cast before it is stored.
        this.sampledValue = (int) Feather.readSample();
    }

    public int getSampledValue() {
        return this.sampledValue;
    }

    public void hideOverlay() {
        this.overlayShown = false;
    }

    public void showOverlay() {
        this.overlayShown = true;
    }

    public boolean isOverlayShown() {
        return this.overlayShown;
    }

    // Set once by the injecting constructor and used in onEnable to register this module's
    // bindings.
    private final KeybindHandler keybindManager;
    // The client instance whose method_53526 result the toggle methods act on.
    private final class_310 minecraftClient;

    // The constructor is package-private and marked @Inject, so instances are built by the
    // injector with both dependencies supplied.
    @Inject
    CustomF3Module(KeybindHandler keybindManager, class_310 minecraftClient) {
        this.keybindManager = keybindManager;
        this.minecraftClient = minecraftClient;
    }

    @Override
    public void onEnable() {
        // The keybinds are passed as suppliers of the settings fields rather than as their current
        // values, so later changes to these fields are seen whenever the supplier is read.
        this.keybindManager.addKeybind(() -> this.settings.alternateGraphKeybind, this::toggleGraph);
        this.keybindManager.addKeybind(() -> this.settings.alternatePieKeybind, this::togglePie);
        this.keybindManager.addKeybind(() -> this.settings.alternateF3Keybind, () -> {
            // If either the pie or the graph combination is valid, this binding does nothing. It
            // reaches checkDebugHud only when both alternate keybinds are not valid.
            if (!this.settings.alternatePieKeybind.isValid() && !this.settings.alternateGraphKeybind.isValid()) {
                this.checkDebugHud();
            }
        });
    }

    private void toggleGraph() {
        // Calls method_53541 on the result of method_53526 with no null check, unlike
        // checkDebugHud.
        this.minecraftClient.method_53526().method_53541();
    }

    private void togglePie() {
        this.minecraftClient.method_53526().method_53542();
    }

    private void checkDebugHud() {
        if (this.minecraftClient.method_53526() != null) {
        }
    }

    // Returns false while BetterF3Compat.isLoaded() is true, even when the module is enabled.
    public boolean isActive() {
        return isEnabled() && !BetterF3Compat.isLoaded();
    }

    // The position order values group the entries into sections. Toggles use orders 0 to 27,
    // colors 50 to 77, animation 100 to 104, keybinds 200 to 203 and extra options 300 to 302.
    // Each section opens with a ModInfo title at the first order.
    public static final class CustomF3Settings extends ModuleConfig2 {
        /**
         * A section heading entry rather than a value; it has no Setting annotation.
         */
        @SettingPosition(order = 0)
        public ModInfo toggleTitle = new ModInfo("feather.titles.toggle");
        /**
         * Each show toggle defaults to the string "true" in its annotation; the order value places
         * it in the list under the toggle heading.
         */
        @Setting(
                key = "showMinecraftVersion",
                name = "feather.modules.customf3.MinecraftVersion",
                defaultValue = "true",
                position = @SettingPosition(order = 1)
        )
        public boolean showMinecraftVersion;

        @Setting(
                key = "showFPS",
                name = "feather.modules.customf3.FPS",
                defaultValue = "true",
                position = @SettingPosition(order = 2)
        )
        public boolean showFPS;

        @Setting(
                key = "showServer",
                name = "feather.modules.customf3.Server",
                defaultValue = "true",
                position = @SettingPosition(order = 3)
        )
        public boolean showServer;

        @Setting(
                key = "showSection",
                name = "feather.modules.customf3.Section",
                defaultValue = "true",
                position = @SettingPosition(order = 4)
        )
        public boolean showSection;

        @Setting(
                key = "showEntityCount",
                name = "feather.modules.customf3.EntityCount",
                defaultValue = "true",
                position = @SettingPosition(order = 5)
        )
        public boolean showEntityCount;

        @Setting(
                key = "showChunkSource",
                name = "feather.modules.customf3.ChunkSource",
                defaultValue = "true",
                position = @SettingPosition(order = 6)
        )
        public boolean showChunkSource;

        @Setting(
                key = "showDimension",
                name = "feather.modules.customf3.Dimension",
                defaultValue = "true",
                position = @SettingPosition(order = 7)
        )
        public boolean showDimension;

        @Setting(
                key = "showPos",
                name = "feather.modules.customf3.Pos",
                defaultValue = "true",
                position = @SettingPosition(order = 8)
        )
        public boolean showPos;

        @Setting(
                key = "showBlockPos",
                name = "feather.modules.customf3.BlockPos",
                defaultValue = "true",
                position = @SettingPosition(order = 9)
        )
        public boolean showBlockPos;

        @Setting(
                key = "showChunkPos",
                name = "feather.modules.customf3.ChunkPos",
                defaultValue = "true",
                position = @SettingPosition(order = 10 )
        )
        public boolean showChunkPos;

        @Setting(
                key = "showFacing",
                name = "feather.modules.customf3.Facing",
                defaultValue = "true",
                position = @SettingPosition(order = 11)
        )
        public boolean showFacing;

        @Setting(
                key = "showClientLight",
                name = "feather.modules.customf3.ClientLight",
                defaultValue = "true",
                position = @SettingPosition(order = 12)
        )
        public boolean showClientLight;

        @Setting(
                key = "showChunkInfo",
                name = "feather.modules.customf3.ChunkInfo",
                defaultValue = "true",
                position = @SettingPosition(order = 13)
        )
        public boolean showChunkInfo;

        @Setting(
                key = "showBiome",
                name = "feather.modules.customf3.Biome",
                defaultValue = "true",
                position = @SettingPosition(order = 14)
        )
        public boolean showBiome;

        @Setting(
                key = "showDifficulty",
                name = "feather.modules.customf3.Difficulty",
                defaultValue = "true",
                position = @SettingPosition(order = 15)
        )
        public boolean showDifficulty;

        @Setting(
                key = "showSpawnState",
                name = "feather.modules.customf3.SpawnState",
                defaultValue = "true",
                position = @SettingPosition(order = 16)
        )
        public boolean showSpawnState;

        @Setting(
                key = "showShader",
                name = "feather.modules.customf3.Shader",
                defaultValue = "true",
                position = @SettingPosition(order = 17)
        )
        public boolean showShader;

        @Setting(
                key = "showSounds",
                name = "feather.modules.customf3.Sounds",
                defaultValue = "true",
                position = @SettingPosition(order = 18)
        )
        public boolean showSounds;

        /**
         * Memory usage, allocation and CPU follow at orders 20 to 22, after the sounds toggle at
         * 18.
         */
        @Setting(
                key = "showMemoryUsage",
                name = "feather.modules.customf3.MemoryUsage",
                defaultValue = "true",
                position = @SettingPosition(order = 20)
        )
        public boolean showMemoryUsage;

        @Setting(
                key = "showAllocation",
                name = "feather.modules.customf3.Allocation",
                defaultValue = "true",
                position = @SettingPosition(order = 21)
        )
        public boolean showAllocation;

        @Setting(
                key = "showCPU",
                name = "feather.modules.customf3.CPU",
                defaultValue = "true",
                position = @SettingPosition(order = 22)
        )
        public boolean showCPU;

        @Setting(
                key = "showDisplay",
                name = "feather.modules.customf3.Display",
                defaultValue = "true",
                position = @SettingPosition(order = 23)
        )
        public boolean showDisplay;

         @Setting(
                key = "showRenderer",
                name = "feather.modules.customf3.Renderer",
                defaultValue = "true",
                position = @SettingPosition(order = 24)
        )
        public boolean showRenderer;

         @Setting(
                key = "showGL",
                name = "feather.modules.customf3.GL",
                defaultValue = "true",
                position = @SettingPosition(order = 25)
        )
        public boolean showGL;

        @Setting(
                key = "showBlockHitResult",
                name = "feather.modules.customf3.BlockHitResult",
                defaultValue = "true",
                position = @SettingPosition(order = 26)
        )
        public boolean showBlockHitResult;

        @Setting(
                key = "showEntityHitResult",
                name = "feather.modules.customf3.EntityHitResult",
                defaultValue = "true",
                position = @SettingPosition(order = 27)
        )
        public boolean showEntityHitResult;


        /**
         * Heading for the color section; each color below pairs with the show toggle of the same
         * name through its DependsOn key.
         */
        @SettingPosition(order = 50)
        public ModInfo colorTitle = new ModInfo("feather.titles.color");

        /**
         * The DependsOn condition links this color to showMinecraftVersion. Every color here
         * defaults to "white" and carries FieldMarker2.
         */
        @Setting(
                key = "colorMinecraftVersion",
                name = "feather.modules.customf3.MinecraftVersion",
                defaultValue = "white",
                condition = @DependsOn(key = "showMinecraftVersion"),
                position = @SettingPosition(order = 51)
        )
        @FieldMarker2
        public ColorValue colorMinecraftVersion;

        @Setting(
                key = "colorFPS",
                name = "feather.modules.customf3.FPS",
                defaultValue = "white",
                condition = @DependsOn(key = "showFPS"),
                position = @SettingPosition(order = 52)
        )
        @FieldMarker2
        public ColorValue colorFPS;

        @Setting(
                key = "colorServer",
                name = "feather.modules.customf3.Server",
                defaultValue = "white",
                condition = @DependsOn(key = "showServer"),
                position = @SettingPosition(order = 53)
        )
        @FieldMarker2
        public ColorValue colorServer;

        @Setting(
                key = "colorSection",
                name = "feather.modules.customf3.Section",
                defaultValue = "white",
                condition = @DependsOn(key = "showSection"),
                position = @SettingPosition(order = 54)
        )
        @FieldMarker2
        public ColorValue colorSection;

        @Setting(
                key = "colorEntityCount",
                name = "feather.modules.customf3.EntityCount",
                defaultValue = "white",
                condition = @DependsOn(key = "showEntityCount"),
                position = @SettingPosition(order = 55)
        )
        @FieldMarker2
        public ColorValue colorEntityCount;

        @Setting(
                key = "colorChunkSource",
                name = "feather.modules.customf3.ChunkSource",
                defaultValue = "white",
                condition = @DependsOn(key = "showChunkSource"),
                position = @SettingPosition(order = 56)
        )
        @FieldMarker2
        public ColorValue colorChunkSource;

        @Setting(
                key = "colorDimension",
                name = "feather.modules.customf3.Dimension",
                defaultValue = "white",
                condition = @DependsOn(key = "showDimension"),
                position = @SettingPosition(order = 57)
        )
        @FieldMarker2
        public ColorValue colorDimension;

        @Setting(
                key = "colorPos",
                name = "feather.modules.customf3.Pos",
                defaultValue = "white",
                condition = @DependsOn(key = "showPos"),
                position = @SettingPosition(order = 58)
        )
        @FieldMarker2
        public ColorValue colorPos;

        @Setting(
                key = "colorBlockPos",
                name = "feather.modules.customf3.BlockPos",
                defaultValue = "white",
                condition = @DependsOn(key = "showBlockPos"),
                position = @SettingPosition(order = 59)
        )
        @FieldMarker2
        public ColorValue colorBlockPos;

        @Setting(
                key = "colorChunkPos",
                name = "feather.modules.customf3.ChunkPos",
                defaultValue = "white",
                condition = @DependsOn(key = "showChunkPos"),
                position = @SettingPosition(order = 60)
        )
        @FieldMarker2
        public ColorValue colorChunkPos;

        @Setting(
                key = "colorFacing",
                name = "feather.modules.customf3.Facing",
                defaultValue = "white",
                condition = @DependsOn(key = "showFacing"),
                position = @SettingPosition(order = 61)
        )
        @FieldMarker2
        public ColorValue colorFacing;

        @Setting(
                key = "colorClientLight",
                name = "feather.modules.customf3.ClientLight",
                defaultValue = "white",
                condition = @DependsOn(key = "showClientLight"),
                position = @SettingPosition(order = 62)
        )
        @FieldMarker2
        public ColorValue colorClientLight;

        @Setting(
                key = "colorChunkInfo",
                name = "feather.modules.customf3.ChunkInfo",
                defaultValue = "white",
                condition = @DependsOn(key = "showChunkInfo"),
                position = @SettingPosition(order = 63)
        )
        @FieldMarker2
        public ColorValue colorChunkInfo;

        @Setting(
                key = "colorBiome",
                name = "feather.modules.customf3.Biome",
                defaultValue = "white",
                condition = @DependsOn(key = "showBiome"),
                position = @SettingPosition(order = 64)
        )
        @FieldMarker2
        public ColorValue colorBiome;

        @Setting(
                key = "colorDifficulty",
                name = "feather.modules.customf3.Difficulty",
                defaultValue = "white",
                condition = @DependsOn(key = "showDifficulty"),
                position = @SettingPosition(order = 65)
        )
        @FieldMarker2
        public ColorValue colorDifficulty;

        @Setting(
                key = "colorSpawnState",
                name = "feather.modules.customf3.SpawnState",
                defaultValue = "white",
                condition = @DependsOn(key = "showSpawnState"),
                position = @SettingPosition(order = 66)
        )
        @FieldMarker2
        public ColorValue colorSpawnState;

        @Setting(
                key = "colorShader",
                name = "feather.modules.customf3.Shader",
                defaultValue = "white",
                condition = @DependsOn(key = "showShader"),
                position = @SettingPosition(order = 67)
        )
        @FieldMarker2
        public ColorValue colorShader;

        @Setting(
                key = "colorSounds",
                name = "feather.modules.customf3.Sounds",
                defaultValue = "white",
                condition = @DependsOn(key = "showSounds"),
                position = @SettingPosition(order = 68)
        )
        @FieldMarker2
        public ColorValue colorSounds;

        @Setting(
                key = "colorJava",
                name = "feather.modules.customf3.Java",
                defaultValue = "white",
                condition = @DependsOn(key = "showJava"),
                position = @SettingPosition(order = 69)
        )
        @FieldMarker2
        public ColorValue colorJava;

        @Setting(
                key = "colorMemoryUsage",
                name = "feather.modules.customf3.MemoryUsage",
                defaultValue = "white",
                condition = @DependsOn(key = "showMemoryUsage"),
                position = @SettingPosition(order = 70)
        )
        @FieldMarker2
        public ColorValue colorMemoryUsage;

        @Setting(
                key = "colorAllocation",
                name = "feather.modules.customf3.Allocation",
                defaultValue = "white",
                condition = @DependsOn(key = "showAllocation"),
                position = @SettingPosition(order = 71)
        )
        @FieldMarker2
        public ColorValue colorAllocation;

        @Setting(
                key = "colorCPU",
                name = "feather.modules.customf3.CPU",
                defaultValue = "white",
                condition = @DependsOn(key = "showCPU"),
                position = @SettingPosition(order = 72)
        )
        @FieldMarker2
        public ColorValue colorCPU;

        @Setting(
                key = "colorDisplay",
                name = "feather.modules.customf3.Display",
                defaultValue = "white",
                condition = @DependsOn(key = "showDisplay"),
                position = @SettingPosition(order = 73)
        )
        @FieldMarker2
        public ColorValue colorDisplay;

        @Setting(
                key = "colorRenderer",
                name = "feather.modules.customf3.Renderer",
                defaultValue = "white",
                condition = @DependsOn(key = "showRenderer"),
                position = @SettingPosition(order = 74)
        )
        @FieldMarker2
        public ColorValue colorRenderer;

        @Setting(
                key = "colorGL",
                name = "feather.modules.customf3.GL",
                defaultValue = "white",
                condition = @DependsOn(key = "showGL"),
                position = @SettingPosition(order = 75)
        )
        @FieldMarker2
        public ColorValue colorGL;

        @Setting(
                key = "colorBlockHitResult",
                name = "feather.modules.customf3.BlockHitResult",
                defaultValue = "white",
                condition = @DependsOn(key = "showBlockHitResult"),
                position = @SettingPosition(order = 76)
        )
        @FieldMarker2
        public ColorValue colorBlockHitResult;

        @Setting(
                key = "colorEntityHitResult",
                name = "feather.modules.customf3.EntityHitResult",
                defaultValue = "white",
                condition = @DependsOn(key = "showEntityHitResult"),
                position = @SettingPosition(order = 77)
        )
        @FieldMarker2
        public ColorValue colorEntityHitResult;



        /**
         * Heading for the animation options at orders 100 to 104.
         */
        @SettingPosition(order = 100)
        public ModInfo animationTitle = new ModInfo("feather.titles.animation");

        /**
         * The animation switch defaults to on; alpha animation also defaults to on and position
         * animation to off.
         */
        @Setting(
                key = "animate",
                name = "feather.modules.customf3.animate",
                defaultValue = "true",
                position = @SettingPosition(order = 101)
        )
        public boolean animate;

        @Setting(
                key = "animateAlpha",
                name = "feather.modules.customf3.animateAlpha",
                defaultValue = "true",
                position = @SettingPosition(order = 102)
        )
        public boolean animateAlpha;

        @Setting(
                key = "animatePos",
                name = "feather.modules.customf3.animatePos",
                defaultValue = "false",
                position = @SettingPosition(order = 103)
        )
        public boolean animatePos;

        @Setting(
                key = "animationDuration",
                name = "feather.commonterm.animationDuration",
                defaultValue = "0.35",
                position = @SettingPosition(order = 104)
        )
        @Range(min = 0.05, max = 2.0)
        public double animationDuration;

        /**
         * Heading for the three alternate key combinations that onEnable registers.
         */
        @SettingPosition(order = 200)
        public ModInfo keybindTitle = new ModInfo("feather.commonterm.keybind");

        /**
         * Defaults to the string "0". onEnable binds this combination to the branch guarded by the
         * isValid checks on the other two.
         */
        @Setting(
                key = "alternateF3Keybind",
                name = "feather.modules.customf3.alternateF3Keybind",
                defaultValue = "0",
                position = @SettingPosition(order = 201)
        )
        public KeyCombination alternateF3Keybind;

        /**
         * Bound in onEnable to togglePie; its isValid result also decides whether the alternate F3
         * binding acts.
         */
        @Setting(
                key = "alternatePieKeybind",
                name = "feather.modules.customf3.alternatePieKeybind",
                defaultValue = "0",
                position = @SettingPosition(order = 202)
        )
        public KeyCombination alternatePieKeybind;

        /**
         * Bound in onEnable to toggleGraph; like the pie combination, it blocks the alternate F3
         * action whenever it is valid.
         */
        @Setting(
                key = "alternateGraphKeybind",
                name = "feather.modules.customf3.alternateGraphKeybind",
                defaultValue = "0",
                position = @SettingPosition(order = 203)
        )
        public KeyCombination alternateGraphKeybind;

        /**
         * Heading for the remaining options at orders 300 and up.
         */
        @SettingPosition(order = 300)
        public ModInfo extraTitle = new ModInfo("feather.commonterm.extra");

        /**
         * Defaults to false; it appears under the extra heading next to the help tips toggle,
         * which defaults to true.
         */
        @Setting(
                key = "showPieByDefault",
                name = "feather.modules.customf3.showPieByDefault",
                defaultValue = "false",
                position = @SettingPosition(order = 301)
        )
        public boolean showPieByDefault;

        @Setting(
                key = "showHelpTips",
                name = "feather.modules.customf3.showHelpTips",
                defaultValue = "true",
                position = @SettingPosition(order = 302)
        )
        public boolean showHelpTips;


    }

    // Turns successive readings of a caller-supplied counter into a per-second rate. It samples at
    // most once every 500 ms and discards any interval in which the JVM's total garbage collection
    // count changed.
    public static class GcRateTracker {
        private static final int SAMPLE_INTERVAL_MS = 500;

        /**
         * The collector beans are fetched once, when the class initialises, and shared by all
         * trackers.
         */
        private static final List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();

        /**
         * A value of 0 marks that no sample has been taken yet; the first call after that only
         * records a baseline.
         */
        private long lastSampleTime = 0;
        /**
         * Both -1 values are placeholders that the first accepted sample overwrites.
         */
        private long lastValue = -1;
        private long lastGcCount = -1;
        /**
         * Holds the last computed rate; it stays 0 until two samples at least 500 ms apart have
         * been taken with no collection between them.
         */
        private long rate = 0;

        /**
         * Worked example: a first call at time 1000 with value 100 stores a baseline and returns
         * 0. A call at 1300 returns the cached 0 because only 300 ms have passed. A call at 1600
         * with value 700, with no collection in between, computes 600 × (1000 / 600) = 1000.
         */
        public long updateRate(long value) {
            final long now = System.currentTimeMillis();
            final long timeSinceLastSample = now - this.lastSampleTime;

            // Calls that come too soon return the cached rate without reading the collectors or
            // moving the baseline.
            if (timeSinceLastSample < SAMPLE_INTERVAL_MS) return this.rate;

            final long gcCount = totalGcCount();

            // check for first sample or any gc
            if (lastSampleTime == 0 || gcCount != lastGcCount) {
                // The interval that contained a collection is not used. The new reading becomes
                // the baseline and the previous rate is returned unchanged.
                this.lastSampleTime = now;
                this.lastValue = value;
                this.lastGcCount = gcCount;
                return rate;
            }

            // Scales the elapsed interval to one second; 250 ms would give a factor of 4.
            final double toPerSecond = (double) TimeUnit.SECONDS.toMillis(1) / timeSinceLastSample;

            // Rounds to the nearest long; the rate comes out negative if the value fell between
            // samples.
            this.rate = Math.round((value - this.lastValue) * toPerSecond);
            this.lastSampleTime = now;
            this.lastValue = value;
            this.lastGcCount = gcCount;

            return rate;
        }

        /**
         * Sums the collection counts over every collector bean, so a collection by any collector
         * changes the total that updateRate compares.
         */
        public static long totalGcCount() {
            long collectionCount = 0;

            for(GarbageCollectorMXBean gcBean : gcBeans) {
                collectionCount += gcBean.getCollectionCount();
            }

            return collectionCount;
        }
    }
}
