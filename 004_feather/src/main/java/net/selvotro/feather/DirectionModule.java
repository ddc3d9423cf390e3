/*
 * Drives a single CompassRenderer, built here from the layout manager, the client, the waypoints
 * module and the marker source. update2 and onTick both copy the current settings context into
 * that renderer when one exists, so drawing uses the state from the latest setState call. The
 * inner preview only forwards to the renderer: it takes its size from it and draws with
 * client.field_1724.method_36454() on the layout path or a fixed 90 in render. Type2 lists the
 * selectable textures, and DirectionSettings holds the options that reach the renderer through the
 * context.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Singleton
@FeatherModule(
    type = ModuleType.DIRECTION,
    info = @Info(
        name = "feather.modulename.direction",
        tag = "compass",
        icon = "https://assets.feathercdn.net/game/mods/direction.svg",
        description = "feather.moduledescription.direction",
        category = ModInfo.Category.HUD
    )

)
@PreviewWith(@Preview(DirectionModule.DirectionPreview.class))
public class DirectionModule extends HudContainer<DirectionModule.DirectionSettings> {
    final class_310 client;
    final CompassRenderer renderer;

    /**
     * The renderer is created once here and shared by the update hooks and the preview, and the
     * preview also reads the client field for field_1724.
     */
    @Inject
    DirectionModule(class_310 client, ShaderLayoutManager layoutManager, WaypointsModule waypoints, MarkerSource markerSource) {
        this.client = client;
        renderer = new CompassRenderer(layoutManager, client, waypoints, markerSource);
    }

    @Override
    public void update2() {
        // Without a context no setState call is made, so the renderer keeps whatever state it last
        // received.
        if (context != null) {
            renderer.setState(context);
        }
    }

    @Override
    public void onTick() {
        if (context != null) {
            renderer.setState(context);
        }
    }


    /**
     * Its drawing, size and position all come from the shared renderer and the compass setting.
     */
    public class DirectionPreview extends HudElement {

        @Override
        public int getRefreshRate() {
            return 120;
        }

        @Override
        public void onInit() {
            // refresh() acts on the module's single renderer, so it also affects drawing done
            // outside this preview.
            renderer.refresh();
        }

        @Override
        public void layout(OverlayType mode, HudRenderState state) {
            // Without field_1724 the layout pass draws nothing; otherwise the renderer gets
            // field_1724.method_36454() and the current renderer width.
            if (client.field_1724 == null) return;
            renderer.render(state.getModelRenderer(), state.wrapRenderSource(), client.field_1724.method_36454(), getWidth());
        }

        @Override
        public void render(HudRenderState state) {
            // Unlike layout, this path needs no field_1724 and passes the fixed value 90 in place
            // of method_36454().
            renderer.render(state.getModelRenderer(), state.wrapRenderSource(), 90, getWidth());
        }

        @Override
        public int getHeight() {
            // Both dimensions are read from the renderer on each call rather than stored here.
            return renderer.getHeight();
        }

        @Override
        public int getWidth() {
            return renderer.getWidth();
        }

        @Override
        public HudElement2 getLayoutContext() {
            return context.compass;
        }
    }

    /**
     * Each option pairs a file under textures/direction/ with its size and scale, and for all
     * three 1728 / 4.8 = 360, so textureWidth is 360 times pixelsPerDegree; the type setting's
     * default "default" is the key of DEFAULT.
     */
    public enum Type2 {
        @Option(key = "default", name = "feather.commonterm.default")
        DEFAULT("default.png", 1728, 70, 4.8f),
        @Option(key = "simple", name = "feather.modules.direction.Type.simple")
        SIMPLE("simple.png", 1728, 84, 4.8f),
        @Option(key = "noTick", name = "feather.modules.direction.Type.noTick")
        NO_TICK("no_tick.png", 1728, 84, 4.8f);

        private static final String BASE_PATH = "textures/direction/";
        public final class_2960 texture;
        public final int textureWidth;
        public final int textureHeight;
        public final float pixelsPerDegree;

        Type2(String fileName, int textureWidth, int textureHeight, float pixelsPerDegree) {
            // The identifier is BASE_PATH plus the file name, so SIMPLE gets
            // textures/direction/simple.png.
            this.texture = IdentifierFactory.create(BASE_PATH + fileName);
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
            this.pixelsPerDegree = pixelsPerDegree;
        }
    }

    public static class DirectionSettings extends ModuleConfig {

        @Placement(order = @Order(value = 0))
        @Position(anchor = Anchor.TOP_CENTER, offsetX = 30)
        public HudElement2 compass;

        @Order(value = 10)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.direction");

        @Setting(
            key = "type",
            name = "feather.commonterm.type",
            defaultValue = "default",
            order = @Order(value = 11)
        )
        public Type2 type;

        @Setting(
            key = "markerSize",
            name = "feather.modules.direction.markerSize",
            defaultValue = "3",
            order = @Order(value = 12)
        )
        @Range(min = 1, max = 9)
        public int markerSize;

        @Setting(
            key = "shadow",
            name = "feather.modules.direction.shadow",
            defaultValue = "true",
            order = @Order(value = 13)
        )
        public boolean shadow;

        @Setting(
            key = "visibleDegrees",
            name = "feather.modules.direction.visibleDegrees",
            defaultValue = "200",
            order = @Order(value = 14)
        )
        @Range(min = 45, max = 360)
        public int visibleDegrees;

        @Setting(
            key = "width",
            name = "feather.modules.direction.width",
            defaultValue = "200",
            order = @Order(value = 15)
        )
        @Range(min = 50, max = 300)
        public int width;

        @Order(value = 20)
        public NamedEntry colorsTitle = new NamedEntry("feather.titles.colors");

        @Setting(
            key = "backgroundColor",
            name = "feather.commonterm.backgroundcolor",
            defaultValue = "7/7/7/100",
            order = @Order(value = 21)
        )
        public Color backgroundColor;

        @Setting(
            key = "directionColor",
            name = "Direction Color",
            defaultValue = "false/255/255/255",
            order = @Order(value = 22)
        )
        public ChromaColor directionColor;

        @Setting(
            key = "markerColor",
            name = "feather.modules.direction.markerColor",
            defaultValue = "255/255/255",
            order = @Order(value = 23)
        )
        public Color markerColor;

        @Order(value = 30)
        public NamedEntry waypointTitle = new NamedEntry("Waypoint Markers");

        @Setting(
            key = "displayWaypointDots",
            name = "feather.modules.direction.displayWaypointMarkers",
            defaultValue = "true",
            order = @Order(value = 31)
        )
        public boolean displayWaypointDots;

    }
}
