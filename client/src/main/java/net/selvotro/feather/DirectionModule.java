/*
 * Defines a HUD compass module that hands all drawing to one CompassHudRenderer, built in the
 * constructor from the layout manager, waypoints module and team tracker. The module passes its
 * config to that renderer on initialize and onReload. Its inner DirectionRenderer element draws
 * the compass at the live yaw from minecraft.field_1724, or at a fixed 90 in applyState, and takes
 * its size from the renderer. Each renderLayer call also tracks whether the yaw has stayed
 * unchanged for SETTLE_DELAY_MS while the renderer reports nothing to render. DirectionType
 * supplies texture and scale data, and DirectionSettings holds the user options.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.DIRECTION,
        secondaryType= @ModuleInfo2(
                translationKey = "wish.modulename.direction",
                icon = "compass",
                iconUrl = "https://assets.example/assets/game/mods/direction.svg",
                description = "wish.moduledescription.direction",
                sides= Module.Category.HUD
        )
)
@RendererBinding(renderer= @RendererRef(value = DirectionModule.DirectionRenderer.class))
public class DirectionModule extends HudModule2<DirectionModule.DirectionSettings> {

    final class_310 minecraft;
    // Yaw must stay unchanged this long before the element counts as stable
    private static final long SETTLE_DELAY_MS = 250;

    final CompassHudRenderer hudRenderer;

    @Inject
    DirectionModule(
            class_310 minecraft, LayoutManager shaderProgramLayoutManager,
            WaypointsModule waypointsModule, TeamTracker teamTrackerModule
    ) {
        this.minecraft = minecraft;
        // Config is not passed here; initialize and onReload hand it over once it exists, and the
        // module, its callbacks and the inner element all share this one renderer.
        this.hudRenderer = new CompassHudRenderer(shaderProgramLayoutManager, minecraft, waypointsModule, teamTrackerModule);
    }

    @Override
    public void initialize() {
        // Skipped while config is null, so the renderer keeps whatever config it was given before.
        if (this.config != null) {
            hudRenderer.setConfig(this.config);
        }
    }

    @Override
    public void onReload() {
        if (this.config != null) {
            hudRenderer.setConfig(this.config);
        }
    }

    /**
     * Non-static inner class, so it reads minecraft and hudRenderer from its enclosing module
     * through DirectionModule.this.
     */
    public class DirectionRenderer extends AbstractLayoutElement {

        // Settle tracking — detect when the camera stops rotating
        private float lastYaw = Float.NaN;
        /**
         * Wall-clock millis of the last detected yaw change; starts at 0.
         */
        private long lastChangeTime;
        /**
         * Incremented once for each detected change; the first non-NaN yaw always counts, because
         * lastYaw starts as NaN.
         */
        private long changeCount;
        private boolean stable;

        @Override
        public void renderLayer(OverlayType layer) {
            // While field_1724 is null nothing is updated, so stable and changeCount keep their
            // last values.
            if (DirectionModule.this.minecraft.field_1724 == null) return;

            float yaw = DirectionModule.this.minecraft.field_1724.method_36454();
            long now = System.currentTimeMillis();

            // Comparing raw bits rather than using != makes a NaN yaw equal to the stored NaN,
            // which != would never do, and it also tells 0.0 apart from -0.0.
            if (Float.floatToIntBits(yaw) != Float.floatToIntBits(lastYaw)) {
                lastYaw = yaw;
                lastChangeTime = now;
                changeCount++;
            }

            // Example: a change at now=1000 keeps stable false until now=1250; from then on it is
            // true only while hudRenderer.shouldRender() returns false.
            stable = (now - lastChangeTime) >= SETTLE_DELAY_MS
                    && !DirectionModule.this.hudRenderer.shouldRender();
        }

        public boolean isStable() {
            return stable;
        }

        public long getChangeCount() {
            return changeCount;
        }

        @Override
        public void countRender() {
            // Only refreshes the shared renderer; nothing is drawn here.
            DirectionModule.this.hudRenderer.refresh();
        }

        /*
        Draws the compass at the player's current yaw.
         */
        @Override
        public void render(OverlayType layer, GuiContext context) {
            // Same null guard as renderLayer; the drawn width comes from the renderer through
            // getWidth.
            if (DirectionModule.this.minecraft.field_1724 == null) return;
            DirectionModule.this.hudRenderer.renderBackground(
                    context.getSceneCollector(), context.createTransform(),
                    DirectionModule.this.minecraft.field_1724.method_36454(), getWidth());
        }

        /*
        Draws the compass with a fixed yaw of 90 degrees.
         */
        @Override
        public void applyState(GuiContext guiFrameContext) {
            // Does not read field_1724, so it draws even when that is null.
            DirectionModule.this.hudRenderer.renderBackground(
                    guiFrameContext.getSceneCollector(), guiFrameContext.createTransform(),
                    90.0F, getWidth());
        }

        @Override
        public int getHeight() {
            // Both height and width come from the shared renderer, so they follow whichever config
            // it last received.
            return DirectionModule.this.hudRenderer.getBottomY();
        }

        @Override
        public int getWidth() {
            return DirectionModule.this.hudRenderer.getScreenWidth();
        }

        @Override
        public AnchoredPosition getConfig() {
            // Hands out the hudElement position, which DirectionSettings anchors at TOP_CENTER
            // with offset 30.
            return DirectionModule.this.config.hudElement;
        }
    }

    /**
     * Compass texture styles.
     */
    public enum DirectionType {
        /**
         * Each style gives a file name, texture width, texture height and pixels per degree; for
         * every style, width divided by pixelsPerDegree gives 1728 / 4.8 = 360.
         */
        @EnumOption(key = "default",   translationKey = "wish.commonterm.default") DEFAULT("default.png",  1728, 70,  4.8f),
        @EnumOption(key = "simple",    translationKey = "wish.modules.direction.Type.simple") SIMPLE("simple.png",   1728, 84,  4.8f),
        @EnumOption(key = "noTick",    translationKey = "wish.modules.direction.Type.noTick") NO_TICK("no_tick.png",  1728, 84,  4.8f);

        private static final String BASE_PATH = "textures/direction/";

        public final class_2960 texture;
        public final int textureWidth;
        public final int textureHeight;
        public final float pixelsPerDegree;

        DirectionType(String texture, int width, int height, float ppd) {
            // The file name is prefixed with BASE_PATH before Identifiers.modId resolves it, so
            // simple.png becomes textures/direction/simple.png.
            this.texture = Identifiers.modId(BASE_PATH + texture);
            this.textureWidth = width;
            this.textureHeight = height;
            this.pixelsPerDegree = ppd;
        }
    }

    /**
     * Each option declares its key, default string and display order in annotations; the
     * ModDescriptor fields at orders 10, 20 and 30 come just before the options numbered 11 to 15,
     * 21 to 23, and 31.
     */
    public static class DirectionSettings extends ModuleConfig {

        @ConfigOption(order = @Order(0))
        @HudPosition(anchor = Anchor.TOP_CENTER, offset = 30.0)
        public AnchoredPosition hudElement;

        @Order(10)
        public ModDescriptor titleText = new ModDescriptor("wish.titles.direction");

        @SettingInfo(key = "type", translationKey = "wish.commonterm.type", defaultValue = "default", order = @Order(value = 11))
        public DirectionType type;

        /**
         * Slider bounded 1 to 9 with default 3; visibleDegrees below runs 45 to 360 (default 200)
         * and width runs 50 to 300 (default 200).
         */
        @SettingInfo(key = "markerSize", translationKey = "wish.modules.direction.markerSize", defaultValue = "3", order = @Order(value = 12))
        @SliderRange(min=1, max=9)
        public int markerSize;

        @SettingInfo(key = "shadow", translationKey = "wish.modules.direction.shadow", defaultValue = "true", order = @Order(value = 13))
        public boolean shadow;

        @SettingInfo(key = "visibleDegrees", translationKey = "wish.modules.direction.visibleDegrees", defaultValue = "200", order = @Order(value = 14))
        @SliderRange(min=45, max=360)
        public int visibleDegrees;

        @SettingInfo(key = "width", translationKey = "wish.modules.direction.width", defaultValue = "200", order = @Order(value = 15))
        @SliderRange(min=50, max=300)
        public int width;

        @Order(20)
        public ModDescriptor colorsTitle = new ModDescriptor("wish.titles.colors");

        @SettingInfo(key = "backgroundColor", translationKey = "wish.commonterm.backgroundcolor", defaultValue = "7/7/7/100", order = @Order(value = 21))
        public Color backgroundColor;

        @SettingInfo(key = "directionColor", translationKey = "Direction Color", defaultValue = "false/255/255/255", order = @Order(value = 22))
        public ColorSetting directionColor;

        @SettingInfo(key = "markerColor", translationKey = "wish.modules.direction.markerColor", defaultValue = "255/255/255", order = @Order(value = 23))
        public Color markerColor;

        @Order(30)
        public ModDescriptor waypointTitle = new ModDescriptor("Waypoint Markers");

        @SettingInfo(key = "displayWaypointDots", translationKey = "wish.modules.direction.displayWaypointMarkers", defaultValue = "true", order = @Order(value = 31))
        public boolean displayWaypointMarkers;

    }
}
