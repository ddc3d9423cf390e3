/*
 * Holds the graphics settings and reacts to them at runtime. update2 records the current fade
 * flags and subscribes a pre-frame callback. That callback draws the screen registered through
 * setActiveScreen on every frame until its ReloadTracker reports finished, then cleans up the
 * tracker, clears both fields and calls client.field_1769.method_3279(). onTick compares the fade
 * flags and disableStitchedItemTextures with their last seen values and calls client.method_1521()
 * once per change. The corner colour getters turn cornerColoringMethod into a sample from one of
 * the ChromaColor settings, and LoadingScreenRenderer reads the loading screen settings.
 */
package net.selvotro.feather;

import java.util.Optional;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4071;
import net.minecraft.class_425;

import org.apache.logging.log4j.Logger;

@Singleton
@Registration(
        type = ModuleType.GRAPHICS_OPTIONS,
        metadata = @ElementMetadata(id = "feather.modulename.graphics", author = "https://assets.studio-cdn.example/game/sidebar/graphics.svg", version = "feather.moduledescription.graphics",
                dependencies = {},
                anchor = @ElementMetadata.Dependency(id = "Graphics", order = @Order(4))
        )
)
public class GraphicsOptionsModule extends ToggleableModule<GraphicsOptionsModule.GraphicsSettings> {
    private static final Logger logger = DevLog.getLogger("GraphicsOptions");
    // LoadingScreenRenderer.noLoadingScreen() counts as true only while this is false, the module
    // is present and the type is NONE.
    public static boolean loadingScreenEnabled = true;
    public static boolean flagDisabled = false;
    public static class_4071 reloadScreen;
    public final class_310 client;
    private final LoadingScreenRenderer loadingScreen;
    private final KeyBindingHandler moduleConfig;

    // These are the last values of context.lastFadeInFlag and context.lastOtherFlag seen by
    // onTick, which compares against them to detect a change.
    private boolean lastFadeIn, lastOther;
    // Null means the stitched-texture setting has not been recorded yet, so onTick handles the
    // first observation separately.
    private Boolean lastDisableStitched = null;
    // This field and activeTracker are written together by setActiveScreen and cleared together by
    // the frame callback once the reload finishes.
    private class_425 activeScreen = null;
    private ReloadTracker activeTracker = null;

    @Inject
    GraphicsOptionsModule(class_310 client, LoadingScreenRenderer loadingScreen, KeyBindingHandler moduleConfig) {
        this.client = client;
        this.loadingScreen = loadingScreen;
        this.moduleConfig = moduleConfig;
    }

    @Override
    public void update2() {
        // Seeding from the current settings keeps the first onTick from treating the startup
        // values as a change.
        lastFadeIn = context.lastFadeInFlag;
        lastOther = context.lastOtherFlag;

        // Draws the pending reload screen every frame until its reload has finished
        FrameRenderCallback.PRE.subscribe(() -> {
            // Nothing is drawn unless both a screen and a tracker are pending.
            if (activeTracker != null && activeScreen != null) {
                class_332 guiGraphics = ErrorGuard.getGuiGraphics();
                // With no graphics context the frame is skipped entirely, including the finished
                // check, so the pair stays pending until a frame where drawing is possible.
                if (guiGraphics == null) {
                    return;
                }

                // The remaining arguments are fixed zeros.
                activeScreen.method_25394(guiGraphics, 0, 0, 0.0f);

                // The finished check runs after drawing, so the screen is drawn once more on the
                // frame where the reload completes.
                if (activeTracker.feather$isReloadFinished()) {
                    // Clearing both fields after cleanup makes later frames skip the block and
                    // makes getActiveScreen return empty.
                    activeTracker.feather$cleanup();
                    activeTracker = null;
                    activeScreen = null;
                    client.field_1769.method_3279();
                }
            }
        });
    }

    @Override
    public void onTick() {
        // Either fade flag differing from its last value causes a single reload, and the stored
        // values are then resynced.
        if (context.lastFadeInFlag != lastFadeIn || context.lastOtherFlag != lastOther) {
            client.method_1521();
            lastFadeIn = context.lastFadeInFlag;
            lastOther = context.lastOtherFlag;
        }

        // On first observation a false setting triggers nothing and stays unrecorded. For example,
        // starting false, toggling to true reloads and records true, and toggling back to false
        // reloads again through the else branch.
        if (lastDisableStitched == null) {
            if (context.disableStitchedItemTextures) {
                client.method_1521();
                lastDisableStitched = context.disableStitchedItemTextures;
            }
        } else if (lastDisableStitched != context.disableStitchedItemTextures) {
            client.method_1521();
            lastDisableStitched = context.disableStitchedItemTextures;
        }
    }

    // The offset scales linearly with the unused part of fireHeight: the default 0.3 gives -0.4 *
    // 0.7 = -0.28, and the range maximum 1.0 gives 0.
    public float getFireOffset() {
        return (float) (-0.4f * (1.0 - context.fireHeight));
    }

    // ONE samples fullColor at a fixed (0,0) whatever x and y are, TWO samples topColor at (0,y)
    // so only y matters, FOUR samples the corner's own colour at (x,y), and NONE falls to default
    // and returns -1.
    public int getTopLeftCornerColor(int x, int y) {
        switch (context.cornerColoringMethod) {
            case ONE: return context.fullColor.getRgbAt(0, 0);
            case TWO: return context.topColor.getRgbAt(0, y);
            case FOUR: return context.topLeftColor.getRgbAt(x, y);
            default: return -1;
        }
    }

    // This follows the same mapping as the top-left getter; with TWO both top corners read
    // topColor.
    public int getTopRightCornerColor(int x, int y) {
        switch (context.cornerColoringMethod) {
            case ONE: return context.fullColor.getRgbAt(0, 0);
            case TWO: return context.topColor.getRgbAt(0, y);
            case FOUR: return context.topRightColor.getRgbAt(x, y);
            default: return -1;
        }
    }

    // With TWO both bottom corners share bottomColor, sampled by y only.
    public int getBottomLeftCornerColor(int x, int y) {
        switch (context.cornerColoringMethod) {
            case ONE: return context.fullColor.getRgbAt(0, 0);
            case TWO: return context.bottomColor.getRgbAt(0, y);
            case FOUR: return context.bottomLeftColor.getRgbAt(x, y);
            default: return -1;
        }
    }

    // This follows the same mapping as the other corners, with bottomRightColor used for FOUR.
    public int getBottomRightCornerColor(int x, int y) {
        switch (context.cornerColoringMethod) {
            case ONE: return context.fullColor.getRgbAt(0, 0);
            case TWO: return context.bottomColor.getRgbAt(0, y);
            case FOUR: return context.bottomRightColor.getRgbAt(x, y);
            default: return -1;
        }
    }

    // The pending pair is drawn by the frame callback until the tracker reports finished, and a
    // later call replaces both values.
    public void setActiveScreen(class_425 screen, ReloadTracker tracker) {
        this.activeScreen = screen;
        this.activeTracker = tracker;
    }

    // The result is empty whenever no screen is pending, including after the frame callback has
    // cleared it on reload completion.
    public Optional<class_425> getActiveScreen() {
        if (activeScreen == null) return Optional.empty();
        return Optional.of(activeScreen);
    }

    // Each @Setting field carries a key, a title and a default given as a string, and visibleIf
    // shows a field only while the named setting is set or has the given value. Several colour
    // fields share order 33 or 34, but their cornerColoringMethod conditions are mutually
    // exclusive, so only one group shows at a time.
    public static final class GraphicsSettings extends ModuleConfig {
        public enum InterpolationMethod {
            @Option(key = "linear", title = "Linear") LINEAR,
            @Option(key = "cubic", title = "Cubic") CUBIC
        }

        /**
         * The selected value decides which colour field the corner getters read, and NONE makes
         * them all return -1.
         */
        public enum CornerColoringMethod {
            @Option(key = "none", title = "feather.commonterm.none") NONE,
            @Option(key = "one", title = "1") ONE,
            @Option(key = "two", title = "2") TWO,
            @Option(key = "four", title = "4") FOUR,
        }

        /**
         * LoadingScreenRenderer applies the configured colours for CUSTOM and NONE and draws its
         * own animated texture only for FEATHER, while VANILLA keeps the overlay's original
         * background supplier.
         */
        public enum LoadingScreenType {
            @Option(key = "vanilla", title = "feather.commonterm.vanilla") VANILLA,
            @Option(key = "feather", title = "feather.commonterm.feather") FEATHER,
            @Option(key = "custom", title = "feather.commonterm.custom") CUSTOM,
            @Option(key = "none", title = "feather.commonterm.none") NONE
        }

        @Order(0)
        public NamedEntry visualSettingsTitle = new NamedEntry("feather.titles.visualsettings");

        @Setting(key = "disableAdvancements", title = "feather.modules.graphicsoptions.disableAdvancements", defaultValue = "false", order = @Order(2))
        public boolean disableAdvancements;

        @Setting(key = "disableDirtBackground", title = "feather.modules.graphicsoptions.disableDirtBackground", defaultValue = "true", order = @Order(3))
        public boolean disableDirtBackground;

        /**
         * It is shown only while disableDirtBackground is enabled.
         */
        @Setting(key = "disablePanoramaIngame", title = "feather.modules.graphicsoptions.disablePanoramaIngame", defaultValue = "true", visibleIf = @Condition(key = "disableDirtBackground"), order = @Order(4))
        public boolean disablePanoramaIngame;

        @Setting(key = "minViewBobbing", title = "feather.modules.graphicsoptions.minViewBobbing", defaultValue = "true", order = @Order(5))
        public boolean minViewBobbing;

        /**
         * getFireOffset turns this into a vertical offset that grows to 0 as the value approaches
         * 1.0.
         */
        @Setting(key = "fireHeight", title = "feather.modules.graphicsoptions.fireHeight", defaultValue = "0.3", order = @Order(6))
        @Range(max = 1.0)
        public double fireHeight;

        /**
         * onTick watches both flags and triggers a reload whenever either one changes.
         */
        transient boolean lastFadeInFlag;
        public boolean lastOtherFlag;

        /**
         * onTick watches this too, but only starts reacting after it has first been seen as true.
         */
        @Setting(key = "disableStitchedItemTextures", title = "feather.modules.graphicsoptions.disableStitchedItemTextures", defaultValue = "false", order = @Order(9))
        public boolean disableStitchedItemTextures;

        @Order(10)
        public NamedEntry menuFadeTitle = new NamedEntry("feather.titles.menufadesettings");

        @Setting(key = "fadeInTime", title = "feather.modules.graphicsoptions.fadeInDuration", defaultValue = "0.2", order = @Order(11))
        @Range(max = 5, min = 0)
        public double fadeInTime;

        @Setting(key = "fadeOutTime", title = "feather.modules.graphicsoptions.fadeOutDuration", defaultValue = "0", order = @Order(12))
        @Range(max = 5, min = 0)
        public double fadeOutTime;

        @Setting(key = "interpolationMethod", title = "feather.modules.graphicsoptions.interpolationMethod", defaultValue = "linear", order = @Order(13))
        public InterpolationMethod interpolationMethod;

        @Order(20)
        public NamedEntry blurSettingsTitle = new NamedEntry("feather.titles.blursettings");

        @Setting(key = "blurWidgetStrength1", title = "feather.modules.graphicsoptions.blurStrength", defaultValue = "3", order = @Order(21))
        @IntRange(max = 7, min = 1, step = 1)
        public int blurStrength;

        @Setting(key = "blurWidgets3", title = "feather.modules.graphicsoptions.blurWidgets", defaultValue = "false", order = @Order(22))
        public boolean blurWidgets;

        @Setting(key = "blurFeatherMenus", title = "feather.modules.graphicsoptions.blurFeatherMenus", defaultValue = "true", order = @Order(24))
        public boolean blurFeatherMenus;

        public transient double blurScaleX = 1;
        public transient double blurScaleY = 1;
        public transient boolean blurActive = true;
        public transient boolean blurInactive = false;

        @Order(30)
        public NamedEntry backgroundOverlayTitle = new NamedEntry("feather.titles.backgroundoverlaysettings");

        @Setting(key = "onlyFeatherColor", title = "feather.modules.graphicsoptions.onlyFeatherColor", defaultValue = "true", order = @Order(31))
        public boolean onlyFeatherColor;

        @Setting(key = "cornerColoringMethod", title = "feather.modules.graphicsoptions.cornerColoringMethod", defaultValue = "none", order = @Order(32))
        @PersistedField
        public GraphicsSettings.CornerColoringMethod cornerColoringMethod;

        @Setting(key = "topLeftColor", title = "feather.modules.graphicsoptions.topLeftColor", defaultValue = "false/0/0/0/54", visibleIf = @Condition(key = "cornerColoringMethod", value = "four"), order = @Order(33))
        public ChromaColor topLeftColor;

        @Setting(key = "topRightColor", title = "feather.modules.graphicsoptions.topRightColor", defaultValue = "false/0/0/0/54", visibleIf = @Condition(key = "cornerColoringMethod", value = "four"), order = @Order(34))
        public ChromaColor topRightColor;

        @Setting(key = "bottomRightColor", title = "feather.modules.graphicsoptions.bottomRightColor", defaultValue = "false/0/0/0/54", visibleIf = @Condition(key = "cornerColoringMethod", value = "four"), order = @Order(35))
        public ChromaColor bottomRightColor;

        @Setting(key = "bottomLeftColor", title = "feather.modules.graphicsoptions.bottomLeftColor", defaultValue = "false/0/0/0/54", visibleIf = @Condition(key = "cornerColoringMethod", value = "four"), order = @Order(36))
        public ChromaColor bottomLeftColor;

        @Setting(key = "topColor", title = "feather.modules.graphicsoptions.topColor", defaultValue = "false/0/0/0/54", visibleIf = @Condition(key = "cornerColoringMethod", value = "two"), order = @Order(33))
        public ChromaColor topColor;

        @Setting(key = "bottomColor", title = "feather.modules.graphicsoptions.bottomColor", defaultValue = "false/0/0/0/54", visibleIf = @Condition(key = "cornerColoringMethod", value = "two"), order = @Order(34))
        public ChromaColor bottomColor;

        @Setting(key = "fullColor", title = "feather.commonterm.color", defaultValue = "false/0/0/0/54", visibleIf = @Condition(key = "cornerColoringMethod", value = "one"), order = @Order(33))
        public ChromaColor fullColor;

        @Order(40)
        public NamedEntry loadingScreenTitle = new NamedEntry("feather.titles.loadingScreenTitle");

        /**
         * The stored key differs from the field name, and the default maps to CUSTOM.
         */
        @Setting(key = "featherLoadingScreen", title = "feather.titles.loadingScreenTitle", defaultValue = "custom", order = @Order(41))
        public LoadingScreenType loadingScreenType;

        /**
         * The background hook returns this colour, or a rainbow colour when chroma is set, only
         * for the CUSTOM and NONE types.
         */
        @Setting(key = "backgroundColor", title = "feather.commonterm.backgroundcolor", defaultValue = "false/13/13/13", order = @Order(42))
        public ChromaColor backgroundColor;

        /**
         * renderBackground fills with this colour only for CUSTOM, multiplying its alpha by the
         * incoming alpha.
         */
        @Setting(key = "barColor", title = "feather.modules.graphicsoptions.barColor", defaultValue = "false/255/255/255", order = @Order(43))
        public ChromaColor barColor;

        @Setting(key = "mojangColor", title = "feather.modules.graphicsoptions.mojangColor", defaultValue = "false/255/255/255", order = @Order(44))
        public ChromaColor mojangColor;

        /**
         * When false, beginFade switches off the overlay's fade-in, and renderLoadingScreen calls
         * method_18502(null) as soon as a fade-out start time is set.
         */
        @Setting(key = "fade", title = "feather.modules.graphicsoptions.fade", defaultValue = "true", order = @Order(45))
        public boolean fade;

        /**
         * getFadeInProgress divides elapsed milliseconds by this value times 1000, so the default
         * 0.5 reaches 1.0 after 500 ms.
         */
        @Range(min = 0.1, max = 1)
        @Setting(key = "fadeInDuration", title = "feather.modules.graphicsoptions.fadeInDuration", defaultValue = "0.5", visibleIf = @Condition(key = "fade"), order = @Order(46))
        public double fadeInDuration;

        /**
         * getFadeOutProgress uses this the same way, so the default 1.0 reaches 1.0 after 1000 ms.
         */
        @Range(min = 0.1, max = 2)
        @Setting(key = "fadeOutDuration", title = "feather.modules.graphicsoptions.fadeOutDuration", defaultValue = "1.0", visibleIf = @Condition(key = "fade"), order = @Order(47))
        public double fadeOutDuration;

        /**
         * These are fixed answers: the settings always report enabled and never report
         * always-visible.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAlwaysVisible() {
            return false;
        }
    }
}
