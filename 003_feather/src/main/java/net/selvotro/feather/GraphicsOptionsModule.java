/*
 * Holds the graphics settings and reacts when they change. initialize records the transient flags
 * as a baseline and registers a per-frame hook; that hook draws the screen passed to
 * setCurrentScreen until its ReloadStateAccess reports the reload finished. onReload compares the
 * settings with cached values, calls client.method_1521 when a watched value changes, and hands
 * the settings to settingsUpdater on every call. The four colorAt methods choose a ColorSetting
 * per corner from cornerColoringMethod. LoadingScreenRenderer reads the loading-screen fields and
 * defaultLoadingScreen through a lazy provider.
 */
package net.selvotro.feather;

import java.util.Optional;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_4071;
import net.minecraft.class_425;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.GRAPHICS_OPTIONS,
    secondaryType =
        @ModuleInfo2(
            translationKey = "feather.modulename.graphics",
            iconUrl = "https://assets.cdn.example/game/sidebar/graphics.svg",
            description = "feather.moduledescription.graphics",
            keywords = {},
            translation = @ModuleInfo2.Translation(key = "Graphics", option = @Order(value = 4))
        )
)
public class GraphicsOptionsModule extends ModBase<GraphicsOptionsModule.GraphicsOptionsSettings> {

    // Read by LoadingScreenRenderer.noLoadingScreen; while this stays true, that check is false
    // whatever loadingScreenType holds.
    public static boolean defaultLoadingScreen = true;
    public static boolean unusedFlag = false;
    public static class_4071 overlayWidget;

    // Used here for method_1521 when a watched setting changes, and for field_1769.method_3279
    // once a tracked reload finishes.
    public final class_310 client;
    // Receives the whole settings object on every onReload call, whether or not any watched value
    // changed.
    private final BlurManager settingsUpdater;
    private final LoadingScreenRenderer loadingRenderer;
    private final KeybindHandler overlayManager;
    // Last seen values of transientFlagU and transientFlagV, so onReload calls method_1521
    // only when one of them actually changes.
    private boolean cachedFlagU, cachedFlagV;
    // Stays null until disableStitchedItemTextures is first seen true; see onReload.
    private Boolean lastStitchedTextures = null;
    // Set together with reloadTracker by setCurrentScreen and cleared together by the frame hook,
    // so the hook acts only while both are non-null.
    private class_425 currentScreen = null;
    private ReloadStateAccess reloadTracker = null;

    // Package-private constructor for the injector; the Singleton annotation makes it share one
    // instance.
    @Inject
    GraphicsOptionsModule(
        class_310 client,
        BlurManager settingsUpdater,
        LoadingScreenRenderer loadingRenderer,
        KeybindHandler overlayManager
    ) {
        this.client = client;
        this.settingsUpdater = settingsUpdater;
        this.loadingRenderer = loadingRenderer;
        this.overlayManager = overlayManager;
    }

    // Snapshots the transient flags as the baseline for onReload, then registers a
    // per-frame callback. That callback draws currentScreen at 0,0 with delta 0 each frame while a
    // tracker is set. Once the reload finishes it cleans up, drops both references so later frames
    // return early, and calls field_1769.method_3279 a single time.
    @Override
    public void initialize() {
        // Taking the baseline here means the first onReload calls method_1521 only if a flag
        // differs from its value at initialize time.
        this.cachedFlagU = this.settings.transientFlagU;
        this.cachedFlagV = this.settings.transientFlagV;
        FrameRenderCallback.preEvent
            .register(
                (FrameRenderCallback) () -> {
                    // A screen given with a null tracker, or a tracker with a null screen, leaves
                    // the hook idle.
                    if (this.reloadTracker == null || this.currentScreen == null) {
                        return;
                    }
                    this.currentScreen.method_25394(
                            RenderMatrices.getDrawContext(),
                            0,
                            0,
                            0.0F
                        );
                    // The draw happens before this check, so the screen is still drawn on the
                    // frame where the reload is found finished.
                    if (this.reloadTracker.feather$isReloadFinished()) {
                        this.reloadTracker.feather$cleanup();
                        this.reloadTracker = null;
                        this.currentScreen = null;
                        this.client.field_1769.method_3279();
                    }
                }
            );
    }

    // Runs the three steps in order: flag comparison, settingsUpdater, stitched-texture
    // comparison. The checks are independent, so one call can reach method_1521 twice. Example: if
    // transientFlagV goes from false to true and disableStitchedItemTextures from true to false in
    // the same reload, the first branch calls method_1521 and updates both caches, then the last
    // branch calls it again and records false.
    @Override
    public void onReload() {
        if (this.settings.transientFlagU != this.cachedFlagU || this.settings.transientFlagV != this.cachedFlagV) {
            this.client.method_1521();
            this.cachedFlagU = this.settings.transientFlagU;
            this.cachedFlagV = this.settings.transientFlagV;
        }
        this.settingsUpdater.onConfigChanged(this.settings);
        // While lastStitchedTextures is null, a false value does nothing and leaves it null; only
        // the first true value calls method_1521 and records it. After that any change either way
        // calls it. Example: values false, false, true, false over four reloads call method_1521
        // on the third and fourth only.
        if (this.lastStitchedTextures == null) {
            if (this.settings.disableStitchedItemTextures) {
                this.client.method_1521();
                this.lastStitchedTextures = this.settings.disableStitchedItemTextures;
            }
        } else if (this.lastStitchedTextures != this.settings.disableStitchedItemTextures) {
            this.client.method_1521();
            this.lastStitchedTextures = this.settings.disableStitchedItemTextures;
        }
    }

    // Scales a fixed offset of about -0.4 by the unused part of fireHeight. Example: the default
    // 0.3 gives -0.4 × 0.7 ≈ -0.28; 1.0 gives 0; 0 gives about -0.4. With the range max of 1.0 the
    // result is never above 0.
    public float getFireOffset() {
        return (float) (-0.4000000059604645 * (1.0 - this.settings.fireHeight)); //NOSONAR
    }

    // NONE returns -1, and so does any other value through the shared default label. ONE reads
    // fullColor at (0, 0) and ignores x and y; TWO reads topColor at (0, y) and ignores x; FOUR
    // reads topLeftColor at (x, y). A null cornerColoringMethod throws NullPointerException, as
    // Java's switch on an enum does.
    public int colorAtTopLeft(int x, int y) {
        switch (this.settings.cornerColoringMethod) {
            case NONE:
            default: {
                return -1;
            }
            case ONE: {
                return this.settings.fullColor.colorAt(0, 0);
            }
            case TWO: {
                return this.settings.topColor.colorAt(0, y);
            }
            case FOUR: {
                return this.settings.topLeftColor.colorAt(x, y);
            }
        }
    }

    // Same mapping as colorAtTopLeft, except that FOUR reads topRightColor; in TWO mode both top
    // corners share topColor.
    public int colorAtTopRight(int x, int y) {
        switch (this.settings.cornerColoringMethod) {
            case NONE:
            default: {
                return -1;
            }
            case ONE: {
                return this.settings.fullColor.colorAt(0, 0);
            }
            case TWO: {
                return this.settings.topColor.colorAt(0, y);
            }
            case FOUR: {
                return this.settings.topRightColor.colorAt(x, y);
            }
        }
    }

    // Same mapping, but TWO reads bottomColor at (0, y) and FOUR reads bottomLeftColor.
    public int colorAtBottomLeft(int x, int y) {
        switch (this.settings.cornerColoringMethod) {
            case NONE:
            default: {
                return -1;
            }
            case ONE: {
                return this.settings.fullColor.colorAt(0, 0);
            }
            case TWO: {
                return this.settings.bottomColor.colorAt(0, y);
            }
            case FOUR: {
                return this.settings.bottomLeftColor.colorAt(x, y);
            }
        }
    }

    // Same mapping, with bottomColor for TWO (shared with the bottom-left corner) and
    // bottomRightColor for FOUR.
    public int colorAtBottomRight(int x, int y) {
        switch (this.settings.cornerColoringMethod) {
            case NONE:
            default: {
                return -1;
            }
            case ONE: {
                return this.settings.fullColor.colorAt(0, 0);
            }
            case TWO: {
                return this.settings.bottomColor.colorAt(0, y);
            }
            case FOUR: {
                return this.settings.bottomRightColor.colorAt(x, y);
            }
        }
    }

    // Passing a non-null pair starts the frame hook drawing. A second call replaces both
    // references without calling feather$cleanup on the previous tracker.
    public void setCurrentScreen(class_425 currentScreen, ReloadStateAccess tracker) {
        this.currentScreen = currentScreen;
        this.reloadTracker = tracker;
    }

    // Turns empty once the frame hook sees the reload finished and clears currentScreen.
    public Optional<class_425> getCurrentScreen() {
        if (this.currentScreen == null) {
            return Optional.empty();
        }
        return Optional.of(this.currentScreen);
    }

    // isEnabled always reports true and isSupported3 always false, whatever is stored.
    public static final class GraphicsOptionsSettings extends ModuleConfig {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isSupported3() {
            return false;
        }

        /**
         * The ModInfo entries at orders 0, 10, 20, 30 and 40 head the groups; the settings that
         * follow use orders inside each group's range.
         */
        @net.selvotro.feather.Order(0)
        public ModInfo visualSettingsTitle = new ModInfo("feather.titles.visualsettings");

        @SettingInfo(
            key = "disableAdvancements",
            translationKey = "feather.modules.graphicsoptions.disableAdvancements",
            defaultValue = "false",
            order = @Order(2)
        )
        public boolean disableAdvancements;

        @SettingInfo(
            key = "disableDirtBackground",
            translationKey = "feather.modules.graphicsoptions.disableDirtBackground",
            defaultValue = "true",
            order = @Order(3)
        )
        public boolean disableDirtBackground;

        /**
         * Depends on disableDirtBackground through its dependsOn entry.
         */
        @SettingInfo(
            key = "disablePanoramaIngame",
            translationKey = "feather.modules.graphicsoptions.disablePanoramaIngame",
            defaultValue = "true",
            dependsOn = @Dependency(key = "disableDirtBackground"),
            order = @Order(4)
        )
        public boolean disablePanoramaIngame;

        @SettingInfo(
            key = "minViewBobbing",
            translationKey = "feather.modules.graphicsoptions.minViewBobbing",
            defaultValue = "true",
            order = @Order(5)
        )
        public boolean minViewBobbing;

        /**
         * Only a maximum is declared; getFireOffset turns this value into the fire offset.
         */
        @SettingInfo(
            key = "fireHeight",
            translationKey = "feather.modules.graphicsoptions.fireHeight",
            defaultValue = "0.3",
            order = @Order(6)
        )
        @Range(max = 1.0)
        public double fireHeight;

        /**
         * Package-private and transient, with no SettingInfo; onReload compares it with
         * cachedFlagU.
         */
        transient boolean transientFlagU;

        /**
         * Public and, unlike transientFlagU, not transient; it also has no SettingInfo, and
         * onReload compares it with cachedFlagV.
         */
        public boolean transientFlagV;

        /**
         * Watched by onReload through lastStitchedTextures; see the null-state rule there.
         */
        @SettingInfo(
            key = "disableStitchedItemTextures",
            translationKey = "feather.modules.graphicsoptions.disableStitchedItemTextures",
            defaultValue = "false",
            order = @Order(9)
        )
        public boolean disableStitchedItemTextures;

        @net.selvotro.feather.Order(10)
        public ModInfo menuFadeTitle = new ModInfo(
            "feather.titles.menufadesettings"
        );

        /**
         * Kept between 0 and 5 by its Range; fadeOutTime below uses the same bounds.
         */
        @SettingInfo(
            key = "fadeInTime",
            translationKey = "feather.modules.graphicsoptions.fadeInDuration",
            defaultValue = "0.2",
            order = @Order(11)
        )
        @Range(max = 5.0, min = 0.0)
        public double fadeInTime;

        @SettingInfo(
            key = "fadeOutTime",
            translationKey = "feather.modules.graphicsoptions.fadeOutDuration",
            defaultValue = "0",
            order = @Order(12)
        )
        @Range(max = 5.0, min = 0.0)
        public double fadeOutTime;

        @SettingInfo(
            key = "interpolationMethod",
            translationKey = "feather.modules.graphicsoptions.interpolationMethod",
            defaultValue = "linear",
            order = @Order(13)
        )
        public InterpolationMethod interpolationMethod;

        public enum InterpolationMethod {

            @EnumOption(key = "linear", translationKey = "Linear")
            LINEAR,

            @EnumOption(key = "cubic", translationKey = "Cubic")
            CUBIC;
        }

        @net.selvotro.feather.Order(20)
        public ModInfo blurTitle = new ModInfo("feather.titles.blursettings");

        /**
         * The stored key, blurWidgetStrength1, differs from the field name; the Range allows whole
         * steps from 1 to 7.
         */
        @SettingInfo(
            key = "blurWidgetStrength1",
            translationKey = "feather.modules.graphicsoptions.blurStrength",
            defaultValue = "3",
            order = @Order(21)
        )
        @Range(max = 7, min = 1, step = 1)
        public int blurStrength;

        @SettingInfo(
            key = "blurWidgets3",
            translationKey = "feather.modules.graphicsoptions.blurWidgets",
            defaultValue = "false",
            order = @Order(22)
        )
        public boolean blurWidgets;

        @SettingInfo(
            key = "blurFeatherMenus",
            translationKey = "feather.modules.graphicsoptions.blurFeatherMenus",
            defaultValue = "true",
            order = @Order(24)
        )
        public boolean blurFeatherMenus;

        /**
         * These transient fields have no SettingInfo and start at the values given here.
         */
        public transient double transientScaleA = 1.0;
        public transient double transientScaleB = 1.0;

        public transient boolean transientEnabledA = true, transientEnabledB = false;

        @net.selvotro.feather.Order(30)
        public ModInfo overlayTitle = new ModInfo(
            "feather.titles.backgroundoverlaysettings"
        );

        @SettingInfo(
            key = "onlyFeatherColor",
            translationKey = "feather.modules.graphicsoptions.onlyFeatherColor",
            defaultValue = "true",
            order = @Order(31)
        )
        public boolean onlyFeatherColor;

        /**
         * Chooses which branch each colorAt method takes; the colour settings below depend on its
         * "one", "two" or "four" value.
         */
        @SettingInfo(
            key = "cornerColoringMethod",
            translationKey = "feather.modules.graphicsoptions.cornerColoringMethod",
            defaultValue = "none",
            order = @Order(32)
        )
        @FieldMarker
        public CornerColoringMethod cornerColoringMethod;

        public enum CornerColoringMethod {

            @EnumOption(key = "none", translationKey = "feather.commonterm.none")
            NONE,

            @EnumOption(key = "one", translationKey = "1")
            ONE,

            @EnumOption(key = "two", translationKey = "2")
            TWO,

            @EnumOption(key = "four", translationKey = "4")
            FOUR;
        }

        /**
         * Shown only for the "four" mode; colorAtTopLeft reads it at (x, y).
         */
        @SettingInfo(
            key = "topLeftColor",
            translationKey = "feather.modules.graphicsoptions.topLeftColor",
            defaultValue = "false/0/0/0/54",
            dependsOn = @Dependency(key = "cornerColoringMethod", value = "four"),
            order = @Order(33)
        )
        public ColorSetting topLeftColor;

        @SettingInfo(
            key = "topRightColor",
            translationKey = "feather.modules.graphicsoptions.topRightColor",
            defaultValue = "false/0/0/0/54",
            dependsOn = @Dependency(key = "cornerColoringMethod", value = "four"),
            order = @Order(34)
        )
        public ColorSetting topRightColor;

        @SettingInfo(
            key = "bottomRightColor",
            translationKey = "feather.modules.graphicsoptions.bottomRightColor",
            defaultValue = "false/0/0/0/54",
            dependsOn = @Dependency(key = "cornerColoringMethod", value = "four"),
            order = @Order(35)
        )
        public ColorSetting bottomRightColor;

        @SettingInfo(
            key = "bottomLeftColor",
            translationKey = "feather.modules.graphicsoptions.bottomLeftColor",
            defaultValue = "false/0/0/0/54",
            dependsOn = @Dependency(key = "cornerColoringMethod", value = "four"),
            order = @Order(36)
        )
        public ColorSetting bottomLeftColor;

        /**
         * Shares order 33 with topLeftColor and fullColor; their dependsOn values differ.
         */
        @SettingInfo(
            key = "topColor",
            translationKey = "feather.modules.graphicsoptions.topColor",
            defaultValue = "false/0/0/0/54",
            dependsOn = @Dependency(key = "cornerColoringMethod", value = "two"),
            order = @Order(33)
        )
        public ColorSetting topColor;

        @SettingInfo(
            key = "bottomColor",
            translationKey = "feather.modules.graphicsoptions.bottomColor",
            defaultValue = "false/0/0/0/54",
            dependsOn = @Dependency(key = "cornerColoringMethod", value = "two"),
            order = @Order(34)
        )
        public ColorSetting bottomColor;

        /**
         * Read by every colorAt method in ONE mode, always at (0, 0).
         */
        @SettingInfo(
            key = "fullColor",
            translationKey = "feather.commonterm.color",
            defaultValue = "false/0/0/0/54",
            dependsOn = @Dependency(key = "cornerColoringMethod", value = "one"),
            order = @Order(33)
        )
        public ColorSetting fullColor;

        @net.selvotro.feather.Order(40)
        public ModInfo loadingTitle = new ModInfo("feather.titles.loadingScreenTitle");

        /**
         * The key featherLoadingScreen differs from the field name. LoadingScreenRenderer uses the
         * colour settings for CUSTOM and NONE and draws its animated texture only for FEATHER.
         */
        @SettingInfo(
            key = "featherLoadingScreen",
            translationKey = "feather.titles.loadingScreenTitle",
            defaultValue = "custom",
            order = @Order(41)
        )
        public LoadingScreenType loadingScreenType;

        /**
         * Read by the brand-background supplier in LoadingScreenRenderer for CUSTOM and NONE;
         * chroma replaces it with BaseMatrixTransform's rgb.
         */
        @SettingInfo(
            key = "backgroundColor",
            translationKey = "feather.commonterm.backgroundcolor",
            defaultValue = "false/13/13/13",
            order = @Order(42)
        )
        public ColorSetting backgroundColor;

        /**
         * Read by renderColoredBackground for CUSTOM and NONE, with its alpha multiplied by the
         * caller's alpha.
         */
        @SettingInfo(
            key = "barColor",
            translationKey = "feather.modules.graphicsoptions.barColor",
            defaultValue = "false/255/255/255",
            order = @Order(43)
        )
        public ColorSetting barColor;

        /**
         * Read by getBrandColor for CUSTOM and NONE.
         */
        @SettingInfo(
            key = "mojangColor",
            translationKey = "feather.modules.graphicsoptions.mojangColor",
            defaultValue = "false/255/255/255",
            order = @Order(44)
        )
        public ColorSetting mojangColor;

        /**
         * When false, applyFadeSettings turns off the overlay's fade-in, and renderLoadingScreen
         * calls method_18502(null) once fadeOutStart passes 1.
         */
        @SettingInfo(
            key = "fade",
            translationKey = "feather.modules.graphicsoptions.fade",
            defaultValue = "true",
            order = @Order(45)
        )
        public boolean fade;

        /**
         * getFadeInProgress multiplies this by 1000 and divides the elapsed time by the result.
         * Example: 0.5 gives 500, so 250 elapsed gives progress 0.5.
         */
        @Range(min = 0.1, max = 1.0)
        @SettingInfo(
            key = "fadeInDuration",
            translationKey = "feather.modules.graphicsoptions.fadeInDuration",
            defaultValue = "0.5",
            dependsOn = @Dependency(key = "fade"),
            order = @Order(46)
        )
        public double fadeInDuration;

        /**
         * Handled the same way by getFadeOutProgress: the default 1.0 gives a divisor of 1000.
         */
        @Range(min = 0.1, max = 2.0)
        @SettingInfo(
            key = "fadeOutDuration",
            translationKey = "feather.modules.graphicsoptions.fadeOutDuration",
            defaultValue = "1.0",
            dependsOn = @Dependency(key = "fade"),
            order = @Order(47)
        )
        public double fadeOutDuration;

        public enum LoadingScreenType {

            @EnumOption(key = "vanilla", translationKey = "feather.commonterm.vanilla")
            VANILLA,

            @EnumOption(key = "feather", translationKey = "feather.commonterm.feather")
            FEATHER,

            @EnumOption(key = "custom", translationKey = "feather.commonterm.custom")
            CUSTOM,

            @EnumOption(key = "none", translationKey = "feather.commonterm.none")
            NONE;
        }
    }
}
