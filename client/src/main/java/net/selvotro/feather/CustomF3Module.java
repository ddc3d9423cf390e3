/*
 * Holds the state and settings of a custom F3 module and binds three configurable keys to calls on
 * the injected class_310 instance. After injection, initialize registers each binding with a
 * supplier that reads its KeyCombo from config when called. shouldDisplay requires the module to
 * be enabled and BetterF3Detector.isBetterF3Present() to be false. active and lastSampleTime are
 * changed only through their own methods. The nested GcRateTracker turns a sampled counter into a
 * per-second rate, refreshed at most every 500 ms and left unchanged across intervals in which a
 * garbage collection ran.
 */
package net.selvotro.feather;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.CUSTOM_F3,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.customf3",
                iconUrl = "https://assets.client.example/assets/game/mods/customf3.svg",
                description = "wish.moduledescription.customf3",
                dependencies = {}
        )
)
public class CustomF3Module extends ModBase<CustomF3Module.CustomF3Settings> {

    // Used only in initialize, where all three key bindings are registered with it.
    private final KeyBindHandler keyBindRegistry;
    // Target of every toggle method below; each toggle reaches a different member of this
    // instance.
    private final class_310 minecraft;

    // Stays 0 until resetSampleTime runs for the first time, so 0 means no sample has been stamped
    // yet.
    @Getter
    private long lastSampleTime = 0;
    // Starts false; activate and deactivate only assign it, so repeating either call changes
    // nothing further.
    @Getter
    private boolean active = false;

    // Stamps the time from Platform2's monotonic clock rather than System, so any elapsed-time
    // check against lastSampleTime must read the same clock.
    public void resetSampleTime() {
        this.lastSampleTime = Platform2.millis();
    }

    public void deactivate() {
        this.active = false;
    }

    public void activate() { this.active = true; }

    // Package-private and only stores the two injected references; no binding exists until
    // initialize is called.
    @Inject
    CustomF3Module(
            KeyBindHandler keyBindRegistry,
            class_310 minecraft
    ) {
        this.keyBindRegistry = keyBindRegistry;
        this.minecraft = minecraft;
    }

    @Override
    public void initialize() {
        // Each binding gets a supplier rather than the KeyCombo itself, so the registry sees
        // whatever object the config field holds at the moment it calls the supplier, including
        // one assigned after this registration.
        keyBindRegistry.register(
                () -> this.config.alternateGraphKeybind,
                this::toggleGraph
        );

        keyBindRegistry.register(
                () -> this.config.alternatePieKeybind,
                this::togglePie
        );

        keyBindRegistry.register(
                () -> this.config.alternateF3Keybind,
                () -> {
                    // The alternate F3 action returns without effect while either the pie or the
                    // graph KeyCombo reports isBindable(), and calls toggleF3Overlay only when
                    // both report false, so setting up either of those two keys can silence this
                    // one.
                    if (this.config.alternatePieKeybind.isBindable()
                            || this.config.alternateGraphKeybind.isBindable()) {
                        return;
                    }
                    this.toggleF3Overlay();
                }
        );
    }

    // Calls method_53541 on the object returned by method_53526; togglePie uses that same object
    // but calls method_53542.
    private void toggleGraph() {
        this.minecraft
                .method_53526()
                .method_53541();
    }

    private void togglePie() {
        this.minecraft
                .method_53526()
                .method_53542();
    }

    // Unlike the other two toggles, this reads field_61504 directly and calls method_72774 on it.
    private void toggleF3Overlay() {
        this.minecraft
                .field_61504
                .method_72774();
    }

    // True only when isEnabled3() returns true and BetterF3Detector.isBetterF3Present() returns
    // false, so an enabled module still reports false whenever that detector reports true.
    public boolean shouldDisplay() {
        return this.isEnabled3() && !BetterF3Detector.isBetterF3Present();
    }

    // Settings read by the module; every entry carries an @Order, grouped into bands at 0-27 for
    // visibility toggles, 50-77 for colors, 100-104 for animation, 200-203 for keybinds and
    // 300-302 for extras, each band opened by a ModDescriptor title.
    public static final class CustomF3Settings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor toggleTitle = new ModDescriptor("wish.titles.toggle");

        /**
         * Every show setting defaults to true, so a fresh config starts with all toggles on.
         */
        @SettingInfo(key = "showMinecraftVersion", translationKey = "wish.modules.customf3.MinecraftVersion", defaultValue = "true", order = @Order(value = 1))
        public boolean showMinecraftVersion;

        /**
         * The SettingInfo key is the stored name and may differ in case from the field, as showFPS
         * against showFps here; the color settings' dependsOn entries refer to these keys, not to
         * field names.
         */
        @SettingInfo(key = "showFPS", translationKey = "wish.modules.customf3.FPS", defaultValue = "true", order = @Order(value = 2))
        public boolean showFps;

        @SettingInfo(key = "showServer", translationKey = "wish.modules.customf3.Server", defaultValue = "true", order = @Order(value = 3))
        public boolean showServer;

        @SettingInfo(key = "showSection", translationKey = "wish.modules.customf3.Section", defaultValue = "true", order = @Order(value = 4))
        public boolean showSection;

        @SettingInfo(key = "showEntityCount", translationKey = "wish.modules.customf3.EntityCount", defaultValue = "true", order = @Order(value = 5))
        public boolean showEntityCount;

        @SettingInfo(key = "showChunkSource", translationKey = "wish.modules.customf3.ChunkSource", defaultValue = "true", order = @Order(value = 6))
        public boolean showChunkSource;

        @SettingInfo(key = "showDimension", translationKey = "wish.modules.customf3.Dimension", defaultValue = "true", order = @Order(value = 7))
        public boolean showDimension;

        @SettingInfo(key = "showPos", translationKey = "wish.modules.customf3.Pos", defaultValue = "true", order = @Order(value = 8))
        public boolean showPos;

        @SettingInfo(key = "showBlockPos", translationKey = "wish.modules.customf3.BlockPos", defaultValue = "true", order = @Order(value = 9))
        public boolean showBlockPos;

        @SettingInfo(key = "showChunkPos", translationKey = "wish.modules.customf3.ChunkPos", defaultValue = "true", order = @Order(value = 10))
        public boolean showChunkPos;

        @SettingInfo(key = "showFacing", translationKey = "wish.modules.customf3.Facing", defaultValue = "true", order = @Order(value = 11))
        public boolean showFacing;

        @SettingInfo(key = "showClientLight", translationKey = "wish.modules.customf3.ClientLight", defaultValue = "true", order = @Order(value = 12))
        public boolean showClientLight;

        @SettingInfo(key = "showChunkInfo", translationKey = "wish.modules.customf3.ChunkInfo", defaultValue = "true", order = @Order(value = 13))
        public boolean showChunkInfo;

        @SettingInfo(key = "showBiome", translationKey = "wish.modules.customf3.Biome", defaultValue = "true", order = @Order(value = 14))
        public boolean showBiome;

        @SettingInfo(key = "showDifficulty", translationKey = "wish.modules.customf3.Difficulty", defaultValue = "true", order = @Order(value = 15))
        public boolean showDifficulty;

        @SettingInfo(key = "showSpawnState", translationKey = "wish.modules.customf3.SpawnState", defaultValue = "true", order = @Order(value = 16))
        public boolean showSpawnState;

        @SettingInfo(key = "showShader", translationKey = "wish.modules.customf3.Shader", defaultValue = "true", order = @Order(value = 17))
        public boolean showShader;

        @SettingInfo(key = "showSounds", translationKey = "wish.modules.customf3.Sounds", defaultValue = "true", order = @Order(value = 18))
        public boolean showSounds;

        /**
         * Order jumps from 18 to 20 here, leaving 19 unused; the matching colors skip 69 the same
         * way, which keeps each color exactly 50 above its toggle.
         */
        @SettingInfo(key = "showMemoryUsage", translationKey = "wish.modules.customf3.MemoryUsage", defaultValue = "true", order = @Order(value = 20))
        public boolean showMemoryUsage;

        @SettingInfo(key = "showAllocation", translationKey = "wish.modules.customf3.Allocation", defaultValue = "true", order = @Order(value = 21))
        public boolean showAllocation;

        @SettingInfo(key = "showCPU", translationKey = "wish.modules.customf3.CPU", defaultValue = "true", order = @Order(value = 22))
        public boolean showCpu;

        @SettingInfo(key = "showDisplay", translationKey = "wish.modules.customf3.Display", defaultValue = "true", order = @Order(value = 23))
        public boolean showDisplay;

        @SettingInfo(key = "showRenderer", translationKey = "wish.modules.customf3.Renderer", defaultValue = "true", order = @Order(value = 24))
        public boolean showRenderer;

        @SettingInfo(key = "showGL", translationKey = "wish.modules.customf3.GL", defaultValue = "true", order = @Order(value = 25))
        public boolean showGl;

        @SettingInfo(key = "showBlockHitResult", translationKey = "wish.modules.customf3.BlockHitResult", defaultValue = "true", order = @Order(value = 26))
        public boolean showBlockHitResult;

        @SettingInfo(key = "showEntityHitResult", translationKey = "wish.modules.customf3.EntityHitResult", defaultValue = "true", order = @Order(value = 27))
        public boolean showEntityHitResult;

        @Order(value = 50)
        public ModDescriptor colorTitle = new ModDescriptor("wish.titles.color");

        /**
         * Each color defaults to white and names its toggle through dependsOn by key string, so a
         * toggle key renamed without updating this string leaves the dependency pointing at a key
         * that no longer exists.
         */
        @SettingInfo(key = "colorMinecraftVersion", translationKey = "wish.modules.customf3.MinecraftVersion", defaultValue = "white", dependsOn = @Dependency(key = "showMinecraftVersion"), order = @Order(value = 51))
        public @FieldMarker2 ColorSetting colorMinecraftVersion;

        @SettingInfo(key = "colorFPS", translationKey = "wish.modules.customf3.FPS", defaultValue = "white", dependsOn = @Dependency(key = "showFPS"), order = @Order(value = 52))
        public @FieldMarker2 ColorSetting colorFps;

        @SettingInfo(key = "colorServer", translationKey = "wish.modules.customf3.Server", defaultValue = "white", dependsOn = @Dependency(key = "showServer"), order = @Order(value = 53))
        public @FieldMarker2 ColorSetting colorServer;

        @SettingInfo(key = "colorSection", translationKey = "wish.modules.customf3.Section", defaultValue = "white", dependsOn = @Dependency(key = "showSection"), order = @Order(value = 54))
        public @FieldMarker2 ColorSetting colorSection;

        @SettingInfo(key = "colorEntityCount", translationKey = "wish.modules.customf3.EntityCount", defaultValue = "white", dependsOn = @Dependency(key = "showEntityCount"), order = @Order(value = 55))
        public @FieldMarker2 ColorSetting colorEntityCount;

        @SettingInfo(key = "colorChunkSource", translationKey = "wish.modules.customf3.ChunkSource", defaultValue = "white", dependsOn = @Dependency(key = "showChunkSource"), order = @Order(value = 56))
        public @FieldMarker2 ColorSetting colorChunkSource;

        @SettingInfo(key = "colorDimension", translationKey = "wish.modules.customf3.Dimension", defaultValue = "white", dependsOn = @Dependency(key = "showDimension"), order = @Order(value = 57))
        public @FieldMarker2 ColorSetting colorDimension;

        @SettingInfo(key = "colorPos", translationKey = "wish.modules.customf3.Pos", defaultValue = "white", dependsOn = @Dependency(key = "showPos"), order = @Order(value = 58))
        public @FieldMarker2 ColorSetting colorPos;

        @SettingInfo(key = "colorBlockPos", translationKey = "wish.modules.customf3.BlockPos", defaultValue = "white", dependsOn = @Dependency(key = "showBlockPos"), order = @Order(value = 59))
        public @FieldMarker2 ColorSetting colorBlockPos;

        @SettingInfo(key = "colorChunkPos", translationKey = "wish.modules.customf3.ChunkPos", defaultValue = "white", dependsOn = @Dependency(key = "showChunkPos"), order = @Order(value = 60))
        public @FieldMarker2 ColorSetting colorChunkPos;

        @SettingInfo(key = "colorFacing", translationKey = "wish.modules.customf3.Facing", defaultValue = "white", dependsOn = @Dependency(key = "showFacing"), order = @Order(value = 61))
        public @FieldMarker2 ColorSetting colorFacing;

        @SettingInfo(key = "colorClientLight", translationKey = "wish.modules.customf3.ClientLight", defaultValue = "white", dependsOn = @Dependency(key = "showClientLight"), order = @Order(value = 62))
        public @FieldMarker2 ColorSetting colorClientLight;

        @SettingInfo(key = "colorChunkInfo", translationKey = "wish.modules.customf3.ChunkInfo", defaultValue = "white", dependsOn = @Dependency(key = "showChunkInfo"), order = @Order(value = 63))
        public @FieldMarker2 ColorSetting colorChunkInfo;

        @SettingInfo(key = "colorBiome", translationKey = "wish.modules.customf3.Biome", defaultValue = "white", dependsOn = @Dependency(key = "showBiome"), order = @Order(value = 64))
        public @FieldMarker2 ColorSetting colorBiome;

        @SettingInfo(key = "colorDifficulty", translationKey = "wish.modules.customf3.Difficulty", defaultValue = "white", dependsOn = @Dependency(key = "showDifficulty"), order = @Order(value = 65))
        public @FieldMarker2 ColorSetting colorDifficulty;

        @SettingInfo(key = "colorSpawnState", translationKey = "wish.modules.customf3.SpawnState", defaultValue = "white", dependsOn = @Dependency(key = "showSpawnState"), order = @Order(value = 66))
        public @FieldMarker2 ColorSetting colorSpawnState;

        @SettingInfo(key = "colorShader", translationKey = "wish.modules.customf3.Shader", defaultValue = "white", dependsOn = @Dependency(key = "showShader"), order = @Order(value = 67))
        public @FieldMarker2 ColorSetting colorShader;

        @SettingInfo(key = "colorSounds", translationKey = "wish.modules.customf3.Sounds", defaultValue = "white", dependsOn = @Dependency(key = "showSounds"), order = @Order(value = 68))
        public @FieldMarker2 ColorSetting colorSounds;

        @SettingInfo(key = "colorMemoryUsage", translationKey = "wish.modules.customf3.MemoryUsage", defaultValue = "white", dependsOn = @Dependency(key = "showMemoryUsage"), order = @Order(value = 70))
        public @FieldMarker2 ColorSetting colorMemoryUsage;

        @SettingInfo(key = "colorAllocation", translationKey = "wish.modules.customf3.Allocation", defaultValue = "white", dependsOn = @Dependency(key = "showAllocation"), order = @Order(value = 71))
        public @FieldMarker2 ColorSetting colorAllocation;

        @SettingInfo(key = "colorCPU", translationKey = "wish.modules.customf3.CPU", defaultValue = "white", dependsOn = @Dependency(key = "showCPU"), order = @Order(value = 72))
        public @FieldMarker2 ColorSetting colorCpu;

        @SettingInfo(key = "colorDisplay", translationKey = "wish.modules.customf3.Display", defaultValue = "white", dependsOn = @Dependency(key = "showDisplay"), order = @Order(value = 73))
        public @FieldMarker2 ColorSetting colorDisplay;

        @SettingInfo(key = "colorRenderer", translationKey = "wish.modules.customf3.Renderer", defaultValue = "white", dependsOn = @Dependency(key = "showRenderer"), order = @Order(value = 74))
        public @FieldMarker2 ColorSetting colorRenderer;

        @SettingInfo(key = "colorGL", translationKey = "wish.modules.customf3.GL", defaultValue = "white", dependsOn = @Dependency(key = "showGL"), order = @Order(value = 75))
        public @FieldMarker2 ColorSetting colorGl;

        @SettingInfo(key = "colorBlockHitResult", translationKey = "wish.modules.customf3.BlockHitResult", defaultValue = "white", dependsOn = @Dependency(key = "showBlockHitResult"), order = @Order(value = 76))
        public @FieldMarker2 ColorSetting colorBlockHitResult;

        @SettingInfo(key = "colorEntityHitResult", translationKey = "wish.modules.customf3.EntityHitResult", defaultValue = "white", dependsOn = @Dependency(key = "showEntityHitResult"), order = @Order(value = 77))
        public @FieldMarker2 ColorSetting colorEntityHitResult;

        @Order(value = 100)
        public ModDescriptor animationTitle = new ModDescriptor("wish.titles.animation");

        @SettingInfo(key = "animate", translationKey = "wish.modules.customf3.animate", defaultValue = "true", order = @Order(value = 101))
        public boolean animate;

        @SettingInfo(key = "animateAlpha", translationKey = "wish.modules.customf3.animateAlpha", defaultValue = "true", order = @Order(value = 102))
        public boolean animateAlpha;

        @SettingInfo(key = "animatePos", translationKey = "wish.modules.customf3.animatePos", defaultValue = "false", order = @Order(value = 103))
        public boolean animatePos;

        @SettingInfo(key = "animationDuration", translationKey = "wish.commonterm.animationDuration", defaultValue = "0.35", order = @Order(value = 104))
        @Range(min = .05D, max = 2D)
        public double animationDuration;

        @Order(value = 200)
        public ModDescriptor keybindTitle = new ModDescriptor("wish.commonterm.keybind");

        /**
         * All three keybinds default to the string 0; initialize reads these fields through
         * suppliers, and the pie and graph bindings also decide whether the F3 binding acts.
         */
        @SettingInfo(key = "alternateF3Keybind", translationKey = "wish.modules.customf3.alternateF3Keybind", defaultValue = "0", order = @Order(value = 201))
        public KeyCombo alternateF3Keybind;

        @SettingInfo(key = "alternatePieKeybind", translationKey = "wish.modules.customf3.alternatePieKeybind", defaultValue = "0", order = @Order(value = 202))
        public KeyCombo alternatePieKeybind;

        @SettingInfo(key = "alternateGraphKeybind", translationKey = "wish.modules.customf3.alternateGraphKeybind", defaultValue = "0", order = @Order(value = 203))
        public KeyCombo alternateGraphKeybind;

        @Order(value = 300)
        public ModDescriptor extraTitle = new ModDescriptor("wish.commonterm.extra");

        @SettingInfo(key = "showPieByDefault", translationKey = "wish.modules.customf3.showPieByDefault", defaultValue = "false", order = @Order(value = 301))
        public boolean showPieByDefault;

        @SettingInfo(key = "showHelpTips", translationKey = "wish.modules.customf3.showHelpTips", defaultValue = "true", order = @Order(value = 302))
        public boolean showHelpTips;
    }

    // Keeps its last sample and rate per instance, so each tracked counter needs its own tracker,
    // while gcBeans is shared by all of them.
    public static class GcRateTracker {
        /**
         * Minimum gap between recomputations; calls arriving sooner return the cached rate.
         */
        private static final int SAMPLE_INTERVAL_MS = 500;
        /**
         * Fetched once when the class initializes and reused by every totalGcCount call.
         */
        private static final List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
        /**
         * 0 marks that no sample has been taken, which is how computeRate skips the rate on its
         * first call.
         */
        private long lastTime = 0;
        /**
         * lastValue and lastGcCount hold -1 until the first sample is stored, and neither is read
         * before lastTime has become nonzero.
         */
        private long lastValue = -1;
        private long lastGcCount = -1;
        /**
         * Returned unchanged by calls that are too early or whose interval saw a collection; 0
         * until the first full interval completes.
         */
        private long rate = 0L;

        // Per-second rate of change; samples spanning a garbage collection are skipped.
        public long computeRate(long value) {
            // Wall-clock time, unlike the Platform2 clock behind lastSampleTime, so the two
            // timestamps cannot be compared; if this clock steps backward the difference goes
            // negative and the cached rate is returned until it catches up.
            long now = System.currentTimeMillis();
            if (now - lastTime < SAMPLE_INTERVAL_MS) {
                return rate;
            }

            long gcCount = totalGcCount();
            // A zero lastTime or a changed collection count skips the update, yet the sample below
            // is still stored, so the next interval starts from here. Example: counts 12 then 13
            // across an interval leave rate at its old value.
            if (lastTime != 0L && gcCount == lastGcCount) {
                // now - lastTime is at least 500 here, so the division never sees zero. Example:
                // value rises from 300,000,000 to 400,000,000 over 500 ms, giving 1000 / 500 =
                // 2.0, delta 100,000,000 and rate 200,000,000; a falling value gives a negative
                // rate.
                double samplesPerSecond =
                        (double) TimeUnit.SECONDS.toMillis(1L) / (now - lastTime);
                long delta = value - lastValue;
                rate = Math.round(delta * samplesPerSecond);
            }

            // Stored on every call that passes the interval check, including the first and any
            // that span a collection.
            lastTime = now;
            lastValue = value;
            lastGcCount = gcCount;
            return rate;
        }

        /**
         * Sums getCollectionCount over every bean in gcBeans; computeRate only compares totals
         * between samples, so only whether the sum changes matters.
         */
        public static long totalGcCount() {
            long total = 0L;
            for (GarbageCollectorMXBean gc : gcBeans) {
                total += gc.getCollectionCount();
            }
            return total;
        }
    }
}
