/*
 * Draws a horizontal compass strip on the HUD and places teammate and waypoint markers on it by
 * their angle from the view direction. DirectionRenderer keeps texture metrics, pixel sizes and
 * colours in its own fields, which onLayoutChanged computes and drawCompass reads each frame.
 * drawCompass draws the scrolling compass texture over a three-segment background, then teammate
 * ticks and heads from the TeamTrackerModule, then waypoint diamonds from the WaypointModule and a
 * fixed centre triangle. Both marker passes use the same signed-angle maths and map an angle to an
 * x offset by element width per visible degree.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_640;
import org.lwjgl.opengl.GL11;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.DIRECTION,
        secondaryType = @ModuleInfo2(translationKey = "feather.modulename.direction", icon = "compass", iconUrl = "https://static.example/game/mods/direction.svg", description = "feather.moduledescription.direction", sides = Module.Category.HUD)
)
@RendererBinding(renderer = @RendererRef(DirectionHud.DirectionRenderer.class))
public class DirectionHud extends HudModule2<DirectionHud.DirectionSettings> {

    /**
     * Source of the waypoint list and of the WaypointSettings whose enabled flag gates
     * drawMarkers.
     */
    final WaypointModule playerTracker;
    /**
     * Source of the teammate check, the compass toggle, the distance limit and the indicator
     * colour used by drawPlayerMarkers.
     */
    final TeamTrackerModule waypointTracker;

    private static final float ONE_THIRD_DEGREES = 33.33f;
    private static final float ONE_THIRD_DEGREES_ROUNDED = 33.335f;
    /**
     * Multipliers that split a length into thirds: (int)(0.3333 × w) for the middle segment and
     * (int)(0.33335 × w) for each side segment; for w = 300 they give 99 and 100, so the segments
     * span 100 + 99 + 100 = 299 pixels.
     */
    private static final float ONE_THIRD_FRACTION = 0.33330002f;
    private static final float ONE_THIRD_FRACTION_ROUNDED = 0.33335f;

    /**
     * Bound to the compass pipeline together with the selected texture in updateTexture.
     */
    final SamplerDesc textureSampler = SamplerDesc.LINEAR_REPEAT;

    final class_310 minecraftClient;


    /**
     * Handed to drawPlayerMarkers, which draws its ticks and heads through it and calls draw()
     * once at the end; the texture and waypoint passes use CubeRenderer.getInstance() instead.
     */
    final CubeRenderer tessellator = new CubeRenderer();

    /**
     * Injected; the WaypointModule is stored as playerTracker and the TeamTrackerModule as
     * waypointTracker.
     */
    @Inject
    DirectionHud(class_310 minecraftClient, WaypointModule playerTracker, TeamTrackerModule waypointTracker) {
        this.minecraftClient = minecraftClient;
        this.playerTracker = playerTracker;
        this.waypointTracker = waypointTracker;
    }

    /**
     * Draws the strip from the origin of the current matrix; its size is width by height, both set
     * in updateSizes.
     */
    public class DirectionRenderer extends AbstractHudElement {
        private class_2960 compassTextureId;
        private final Pipeline compassTexture = Pipeline.createGui();
        private final Pipeline backgroundTexture = Pipeline.createColor();
        /**
         * Used once per waypoint for the diamond outline in drawMarkers; backgroundRender below
         * draws the centre triangle.
         */
        private final Pipeline waypointMarkerRender = new Pipeline("colorLineStrip", PipelineBuilder.getPipelineOne().withFormat(VertexFormat.FormatHolders.positionFormatHolder));
        private final Pipeline backgroundRender = new Pipeline("colorTriangleFanType", PipelineBuilder.getPipelineOne().withFormat(VertexFormat.FormatHolders.positionTexColorFormatHolder));

        private int textureWidth;
        private int textureHeight;
        /**
         * Texture pixels per degree of yaw, copied from the CompassType by updateTexture and read
         * by updateSizes.
         */
        private float pixelsPerDegree;

        /**
         * Each colour is kept twice: the full ARGB value and the same RGB with alpha cleared, used
         * as the transparent end of a fade.
         */
        private int backgroundRgb, backgroundArgb;
        private int markerRgb, markerArgb;

        private int width;
        private int height;
        /**
         * Pixel widths of the middle segment and of each side segment, set in updateSizes.
         */
        private int thirdWidth, thirdWidthAlt;

        /**
         * Texture pixels covering visibleDegrees, e.g. 200 degrees × 4.8 = 960.
         */
        private float visibleTexturePixels;
        private float halfVisibleTexturePixels;

        /**
         * These initializers run while visibleTexturePixels still holds its default 0, so both
         * start at 0 until updateSizes recomputes them as texture-space spans for the middle and
         * side segments.
         */
        private int thirdTextureHeight = (int) (ONE_THIRD_FRACTION * visibleTexturePixels);
        private int thirdTextureHeightAlt = (int) (ONE_THIRD_FRACTION_ROUNDED * visibleTexturePixels);

        @Override
        public int getMinHeight() {
            return 120;
        }

        @Override
        public void renderElement(LayoutMode layout, class_4587 matrices) {


            RenderMatrices.pushPose(matrices);
            // The yaw comes from minecraftClient.field_1724.method_36454().
            drawCompass(minecraftClient.field_1724.method_36454());

            RenderMatrices.popPose();
        }


        @Override
        public void renderPreview(class_4587 matrices) {
            // Uses a fixed yaw of 90 instead of reading the player's rotation.
            drawCompass(90f);
        }

        /**
         * Runs the three passes in a fixed order, labelling each with a profiler notification.
         */
        public void drawCompass(float yaw) {
            Profiler.insertNotification("drawCompass->renderTexture");
            drawCompassTexture(yaw);

            Profiler.insertNotification("drawCompass->renderTeam");
            drawPlayerMarkers(tessellator, yaw);

            Profiler.insertNotification("drawCompass->renderMarker");
            drawMarkers(yaw);

        }

        private void drawCompassTexture(float yaw) {
            int left = 0;
            int top = 0;
            // A single wrap moves a negative yaw into the positive range, e.g. -90 becomes 270.
            if (yaw < 0) {
                yaw = 360 + yaw;
            }

            float rotation = yaw * pixelsPerDegree;
            float zeroAngle = -halfVisibleTexturePixels;

            // Left edge of the visible window in texture pixels; the window is
            // visibleTexturePixels wide and centred on (yaw + 7.5) × pixelsPerDegree. With 4.8
            // px/deg, 200 visible degrees and yaw 90: (-480 + 432 + 36) % 1728 = -12, and Java's %
            // keeps the sign, so the offset can be negative.
            float offset = (zeroAngle + rotation + 7.5f * pixelsPerDegree) % textureWidth;

            CubeRenderer renderer = CubeRenderer.getInstance();

            // Three background quads: the side segments pass the transparent and opaque background
            // colours in opposite order, so they fade toward the outer edges, while the middle one
            // is solid.
            class_287 buffer = renderer.beginBuffer(backgroundTexture);

            RenderUtil.Quads.drawQuadRectColored(
                    buffer,
                    left,
                    top,
                    0,
                    thirdWidthAlt,
                    height,
                    backgroundRgb,
                    backgroundArgb);

            RenderUtil.Quads.drawQuadRectSimple(
                    buffer,
                    left + thirdWidthAlt,
                    top,
                    0,
                    thirdWidth,
                    height,
                    backgroundArgb);

            RenderUtil.Quads.drawQuadRectColored(
                    buffer,
                    left + thirdWidthAlt + thirdWidth,
                    top,
                    0,
                    thirdWidthAlt,
                    height,
                    backgroundArgb,
                    backgroundRgb);

            renderer.endBuffer();

            // The texture quads follow the background layout: each segment's texture start is
            // offset plus the texture spans of the segments before it, and the side segments fade
            // the tick colour the same way.
            buffer = renderer.beginBuffer(compassTexture);

            RenderUtil.Quads.drawQuadRectTextured(
                    buffer,
                    left,
                    top,
                    0,
                    thirdWidthAlt,
                    height,
                    offset,
                    0,
                    thirdTextureHeightAlt,
                    textureHeight,
                    textureWidth,
                    textureHeight,
                    markerRgb,
                    markerArgb);
            RenderUtil.Quads.drawQuadRectTextured(
                    buffer,
                    left + thirdWidthAlt,
                    top,
                    0,
                    thirdWidth,
                    height,
                    offset + thirdTextureHeightAlt,
                    0,
                    thirdTextureHeight,
                    textureHeight,
                    textureWidth,
                    textureHeight,
                    markerArgb,
                    markerArgb);

            RenderUtil.Quads.drawQuadRectTextured(
                    buffer,
                    left + thirdWidthAlt + thirdWidth,
                    top,
                    0,
                    thirdWidthAlt,
                    height,
                    offset + thirdTextureHeightAlt + thirdTextureHeight,
                    0,
                    thirdTextureHeightAlt,
                    textureHeight,
                    textureWidth,
                    textureHeight,
                    markerArgb,
                    markerRgb);

            renderer.endBuffer();
        }

        /**
         * Finds waypoints within half of visibleDegrees of the view direction and draws one
         * diamond each, then draws the centre triangle even when waypoints are off or there is no
         * player.
         */
        private void drawMarkers(float yaw) {
            // This local settings is the WaypointModule's config; the HUD's own options are read
            // through DirectionHud.this.settings.
            WaypointModule.WaypointSettings settings = playerTracker.getConfig();
            // Horizontal anchor for all markers; markerMaxY lies markerSize below markerY = -1 in
            // y, so markers sit above the strip's top edge at y = 0.
            float space = ((width - DirectionHud.this.settings.markerSize) / 2f);
            float markerY = -1;
            float markerMaxY = markerY - DirectionHud.this.settings.markerSize;
            CubeRenderer renderer = CubeRenderer.getInstance();
            if (settings.enabled && DirectionHud.this.settings.displayWaypointDots && minecraftClient.field_1724 != null) {
                Vector2f2 pp = new Vector2f2();
                Vector2f2 pAngle = new Vector2f2();

                if (yaw < 0) {
                    yaw = 360f + yaw;
                }
                // Yaw reduced to [0, 360) for the quadrant choice below.
                float rotation = yaw % 360;

                List<SavedWaypoint> visibleWaypoints = new ArrayList<>();

                for (final WaypointView waypoint : playerTracker.getVisibleWaypoints()) {

                    SavedWaypoint savedWaypoint = (SavedWaypoint) waypoint;

                    // Offset from the player to the waypoint in the horizontal plane, with the X
                    // difference negated and Z used as y.
                    pp.x = (float) (savedWaypoint.getLocation().getX() - minecraftClient.field_1724.field_6014) * -1f;
                    pp.y = (float) (savedWaypoint.getLocation().getZ() - minecraftClient.field_1724.field_5969);

                    double rotationRadians = Math.toRadians(rotation);

                    // All four branches reduce to x = sin(rotation), y = cos(rotation); e.g.
                    // rotation 90 gives (1, 0) and rotation 180 gives (0, -1).
                    if (rotation >= 0 && rotation < 90) {
                        pAngle.y = (float) Math.sin(Math.PI / 2 - rotationRadians);
                        pAngle.x = (float) Math.cos(Math.PI / 2 - rotationRadians);
                    } else if (rotation >= 90 && rotation < 180) {
                        pAngle.y = (float) (-1 * Math.sin(rotationRadians - Math.PI / 2));
                        pAngle.x = (float) Math.cos(rotationRadians - Math.PI / 2);
                    } else if (rotation >= 180 && rotation < 270) {
                        pAngle.y = (float) (-1 * Math.sin(3 * Math.PI / 2 - rotationRadians));
                        pAngle.x = (float) (-1 * Math.cos(3 * Math.PI / 2 - rotationRadians));
                    } else {
                        pAngle.y = (float) Math.sin(rotationRadians - 3 * Math.PI / 2);
                        pAngle.x = (float) (-1 * Math.cos(rotationRadians - 3 * Math.PI / 2));
                    }

                    // When getScaleX of either vector is 0 the angle is not computed: the waypoint
                    // gets distance 0 and is kept without the visibility check, so it sits at the
                    // centre.
                    if (pp.getScaleX() == 0 || pAngle.getScaleX() == 0) {
                        savedWaypoint.distance = 0;
                        visibleWaypoints.add(savedWaypoint);
                        continue;
                    }

                    pAngle.normalize();
                    pp.normalize();

                    // signed angle between the view direction and the direction to the waypoint
                    double cross = pp.y * pAngle.x - pp.x * pAngle.y;
                    double dot = pp.y * pAngle.y + pp.x * pAngle.x;
                    double angle = Math.atan2(cross, dot);
                    angle = Math.toDegrees(angle);

                    // The signed angle in degrees is stored in the waypoint's distance field and
                    // reused for placement below.
                    savedWaypoint.distance = angle;

                    // Only waypoints strictly inside the visible arc are kept; with visibleDegrees
                    // 200 the angle must lie within ±100.
                    if (Math.abs(angle) < DirectionHud.this.settings.visibleDegrees / 2.0) {
                        visibleWaypoints.add(savedWaypoint);
                    }
                }

                for (SavedWaypoint wp : visibleWaypoints) {
                    float radius = 3f;
                    int edges = 4;

                    // Angle to pixels: with an element width of 200 and 200 visible degrees, 30
                    // degrees gives posX 30, and the marker is drawn at space - posX, so positive
                    // angles move left.
                    float posX = (float) ((wp.distance) * getElementWidth() / (float) DirectionHud.this.settings.visibleDegrees);

                    int markerB = wp.getColor().getRgb();

                    class_287 buffer = renderer.beginBuffer(waypointMarkerRender);
                    // i runs from 0 to 4, so five vertices close the loop: angles 0, 90, 180, 270
                    // and 360 degrees on a radius of 3 form a diamond centred at (space - posX,
                    // markerMaxY + 3).
                    for (int i = 0; i <= edges; i++) {
                        double angle = i * 360f / edges * Math.PI / 180.0;
                        float modX = radius + (float) Math.cos(angle) * radius;
                        float modY = radius + (float) Math.sin(angle) * radius;

                        VertexBuilder.getBuffer().vertex(space - posX + modX - radius, markerMaxY + modY, 0).color(markerB).emit(buffer);
                    }
                    renderer.endBuffer();
                }
            }
            // Centre triangle in markerColor: apex at markerY and the other two corners at
            // markerMaxY, markerSize to each side of space.
            class_287 buffer = renderer.beginBuffer(backgroundRender);

            /*
             Top Vertex
             */
            VertexBuilder.getBuffer().vertex(space, markerY, 0).color(DirectionHud.this.settings.markerColor.getRGB()).emit(buffer);
            /*
             Right Vertex
             */
            VertexBuilder.getBuffer().vertex(space + DirectionHud.this.settings.markerSize, markerMaxY, 0).color(DirectionHud.this.settings.markerColor.getRGB()).emit(buffer);
            /*
             Left Vertex
             */
            VertexBuilder.getBuffer().vertex(space - DirectionHud.this.settings.markerSize, markerMaxY, 0).color(DirectionHud.this.settings.markerColor.getRGB()).emit(buffer);

            renderer.endBuffer();
        }

        /**
         * Skipped when the tracker is disabled, its compass option is off or there is no world;
         * otherwise keeps teammates inside the visible arc and draws a tick and a head for each.
         */
        private void drawPlayerMarkers(CubeRenderer renderer, float yaw) {
            final TeamTrackerModule.TeamTrackerSettings settings = waypointTracker.getConfig();
            boolean should = waypointTracker.isEnabled3() && settings.compass;

            if (!should)
                return;

            if (minecraftClient.field_1687 == null) {
                return;
            }

            float space = (width - DirectionHud.this.settings.markerSize) / 2f;
            float markerY = -1;
            float markerMaxY = markerY - DirectionHud.this.settings.markerSize;

            waypointTracker.getIndicatorColor();

            Vector2f2 pp = new Vector2f2();
            Vector2f2 pAngle = new Vector2f2();

            if (yaw < 0) {
                yaw = 360f + yaw;
            }
            float rotation = yaw % 360;

            Map<class_1657, Double> visibleWaypoints = new HashMap<>();

            // Leaves out the local player, non-teammates and, when limitVisibleDistance is set,
            // anyone whose method_5739 to the local player exceeds distanceLimit.
            for (class_1657 player : minecraftClient.field_1687.method_18456()) {
                if (player == minecraftClient.field_1724) continue;

                if (!waypointTracker.isTeammate(player))
                    continue;

                if ((player.method_5739(minecraftClient.field_1724) > settings.distanceLimit) && settings.limitVisibleDistance)
                    continue;

                // Teammate and viewer positions are both blended by the same theta, between
                // field_6014/field_5969 at theta 0 and method_23317/method_23321 at theta 1.
                float theta = class_310.method_1551().method_47600() / 1000000000.0F;

                double vx = player.field_6014 + (player.method_23317() - player.field_6014) * theta;
                double vz = player.field_5969 + (player.method_23321() - player.field_5969) * theta;

                double px = minecraftClient.field_1724.field_6014 + (minecraftClient.field_1724.method_23317() - minecraftClient.field_1724.field_6014) * theta;
                double pz = minecraftClient.field_1724.field_5969 + (minecraftClient.field_1724.method_23321() - minecraftClient.field_1724.field_5969) * theta;

                pp.x = (float) (vx - px) * -1f;
                pp.y = (float) (vz - pz);


                double rotationRadians = Math.toRadians(rotation);

                // Same view vector as in drawMarkers; a zero getScaleX below places the player at
                // angle 0.
                if (rotation >= 0 && rotation < 90) {
                    pAngle.y = (float) Math.sin(Math.PI / 2 - rotationRadians);
                    pAngle.x = (float) Math.cos(Math.PI / 2 - rotationRadians);
                } else if (rotation >= 90 && rotation < 180) {
                    pAngle.y = (float) (-1 * Math.sin(rotationRadians - Math.PI / 2));
                    pAngle.x = (float) Math.cos(rotationRadians - Math.PI / 2);
                } else if (rotation >= 180 && rotation < 270) {
                    pAngle.y = (float) (-1 * Math.sin(3 * Math.PI / 2 - rotationRadians));
                    pAngle.x = (float) (-1 * Math.cos(3 * Math.PI / 2 - rotationRadians));
                } else {
                    pAngle.y = (float) Math.sin(rotationRadians - 3 * Math.PI / 2);
                    pAngle.x = (float) (-1 * Math.cos(rotationRadians - 3 * Math.PI / 2));
                }

                if (pp.getScaleX() == 0 || pAngle.getScaleX() == 0) {
                    visibleWaypoints.put(player, 0.0D);
                    continue;
                }

                pAngle.normalize();
                pp.normalize();

                double cross = pp.y * pAngle.x - pp.x * pAngle.y;
                double dot = pp.y * pAngle.y + pp.x * pAngle.x;
                double angle = Math.atan2(cross, dot);
                angle = Math.toDegrees(angle);

                if (Math.abs(angle) < DirectionHud.this.settings.visibleDegrees / 2.0) {
                    visibleWaypoints.put(player, angle);
                }
            }

            // The HashMap has no order, so entries are sorted by ascending method_5739 to the
            // local player before drawing.
            List<Map.Entry<class_1657, Double>> list = new ArrayList<>(visibleWaypoints.entrySet());
            list.sort((entry1, entry2) -> Double.compare(entry1.getKey().method_5739(minecraftClient.field_1724), entry2.getKey().method_5739(minecraftClient.field_1724)));

            for (Map.Entry<class_1657, Double> wp : list) {
                class_1657 key = (class_1657) wp.getKey();
                double value = (Double) wp.getValue();

                float radius = 3f;
                int edges = 4;

                // Same angle-to-pixel mapping as the waypoint markers.
                float posX = (float) ((value) * getElementWidth() / (float) DirectionHud.this.settings.visibleDegrees);

                int color = waypointTracker.getIndicatorColor();
                float alpha = (color >> 24 & 255) / 255.0F;
                float red = (color >> 16 & 255) / 255.0F;
                float green = (color >> 8 & 255) / 255.0F;
                float blue = (color & 255) / 255.0F;

                // A 2 × 5 rectangle in the indicator colour at x = space - posX marks the
                // teammate's direction.
                RenderUtil.Quads.drawRectTextured(
                        renderer,
                        (float) (space - posX),
                        (float) (markerY),
                        (float) 0,
                        2f,
                        5f,
                        color
                );


                // Without a player-list entry there is no skin to draw, so only the rectangle is
                // shown for that teammate.
                class_640 playerInfo = minecraftClient.method_1562().method_2871(key.method_5667());

                if (playerInfo == null) continue;

                class_287 buffer;
                // The 8 × 8 head frame is shifted by -4 + 1 so that it is centred on the 2-pixel
                // rectangle, and it sits 8 pixels above markerY.
                RenderUtil.Quads.drawTexturedRectStyled(
                        renderer,
                        backgroundTexture,
                        space - posX - (8 / 2f) + 1,
                        (float) (markerY - 8),
                        (float) 0,
                        8f,
                        8f,
                        color,
                        1.0f,
                        0
                );

                buffer = renderer.beginBuffer(
                        Pipeline.getGui(
                                GameAccessUtil.getSkinTexture(playerInfo)));
                // Two 8 × 8 regions of the 64 × 64 skin, at (8, 8) and at (40, 8), the face and
                // its overlay layer in the standard skin layout, both drawn in the same place.
                RenderUtil.Quads.drawQuadRectSized(
                        buffer,
                        space - posX - (8 / 2f) + 1,
                        (float) (markerY - 8),
                        8f,
                        8f,
                        8f,
                        8f,
                        8,
                        8,
                        64f,
                        64f,
                        -1
                );
                RenderUtil.Quads.drawQuadRectSized(
                        buffer,
                        space - posX - (8 / 2f) + 1,
                        (float) (markerY - 8),
                        8f,
                        8f,
                        8f * 5f,
                        8f,
                        8,
                        8,
                        64f,
                        64f,
                        -1
                );
            }

            // Called once after the loop for everything drawn through renderer.
            renderer.draw();
        }

        /**
         * Copies the selected CompassType's texture and metrics and points the compass pipeline at
         * that texture with textureSampler.
         */
        private void updateTexture() {
            compassTextureId = settings.type.texture;
            compassTexture.getState().setSamplerLocation(compassTextureId);
            compassTexture.getState().setSamplerDesc(textureSampler);
            textureWidth = settings.type.textureWidth;
            textureHeight = settings.type.textureHeight;
            pixelsPerDegree = settings.type.pixelsPerDegree;
        }

        private void updateColors() {
            backgroundArgb = settings.backgroundColor.getRGB();
            // Clearing the alpha byte leaves the same colour fully transparent, e.g. 0x80FF0000
            // becomes 0x00FF0000.
            backgroundRgb = backgroundArgb & 0x00FFFFFF;
            markerArgb = settings.directionColor.getRgb();
            markerRgb = markerArgb & 0x00FFFFFF;
        }

        private void updateSizes() {
            width = config.width;
            // Height grows with markerSize: size 3 gives (int)(2.25 + 18) = 20.
            height = (int) (config.markerSize * 0.75 + 18.0);
            thirdWidth = (int) (ONE_THIRD_FRACTION * width);
            thirdWidthAlt = (int) (ONE_THIRD_FRACTION_ROUNDED * width);

            // With 200 visible degrees at 4.8 px/deg this gives 960 texture pixels, a half of 480,
            // and spans of 319 for the middle and 320 for each side.
            visibleTexturePixels = config.visibleDegrees * pixelsPerDegree;
            halfVisibleTexturePixels = (visibleTexturePixels) / 2f;
            thirdTextureHeight = (int) (ONE_THIRD_FRACTION * visibleTexturePixels);
            thirdTextureHeightAlt = (int) (ONE_THIRD_FRACTION_ROUNDED * visibleTexturePixels);
        }

        @Override
        public void onLayoutChanged() {
            updateTexture();
            updateSizes();
            updateColors();
        }

        @Override
        public int getHeight() {
            return height;
        }


        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public HudLayout getPositionElement() {
            return config.positionSetting;
        }

    }


    /**
     * Each texture is 1728 pixels wide at 4.8 pixels per degree, so 1728 / 4.8 = 360 degrees fill
     * exactly one texture width.
     */
    public enum CompassType {
        @EnumOption(key = "default", translationKey = "feather.commonterm.default")
        DEFAULT("default.png", 864 * 2, 35 * 2, 4.8f),
        @EnumOption(key = "simple", translationKey = "feather.modules.direction.Type.simple")
        SIMPLE("simple.png", 864 * 2, 42 * 2, 4.8f),
        @EnumOption(key = "noTick", translationKey = "feather.modules.direction.Type.noTick")
        NO_TICK("no_tick.png", 864 * 2, 42 * 2, 4.8f);

        private static final String BASE_PATH = "textures/direction/";

        public final class_2960 texture;
        public final int textureWidth;
        public final int textureHeight;
        public final float pixelsPerDegree;


        CompassType(String fileName, int textureWidth, int textureHeight, float pixelsPerDegree) {
            // Texture identifiers are built under textures/direction/ from the file name.
            this.texture = Identifiers.create(BASE_PATH + fileName);
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
            this.pixelsPerDegree = pixelsPerDegree;
        }
    }


    public static class DirectionSettings extends ModuleConfig {

        @ConfigOption(order = @Order(0))
        @HudPosition(anchor = Anchor.TOP_CENTER, offsetY = 30.0)
        public HudLayout positionSetting;

        @Order(10)
        public ModInfo generalTitle = new ModInfo("feather.titles.direction");

        @SettingInfo(key = "type", translationKey = "feather.commonterm.type", defaultValue = "default", order = @Order(11))
        public CompassType type;

        /**
         * Also sets the strip height and the size of the centre triangle.
         */
        @SettingInfo(key = "markerSize", translationKey = "feather.modules.direction.markerSize", defaultValue = "3", order = @Order(12))
        @Range(min = 1, max = 9)
        public int markerSize;

        @SettingInfo(key = "shadow", translationKey = "feather.modules.direction.shadow", defaultValue = "true", order = @Order(13))
        public boolean shadow;

        /**
         * Angular width of the strip; markers are kept only within half of it on either side of
         * the view direction.
         */
        @SettingInfo(key = "visibleDegrees", translationKey = "feather.modules.direction.visibleDegrees", defaultValue = "200", order = @Order(14))
        @Range(min = 45, max = 360)
        public int visibleDegrees;

        /**
         * Strip width in pixels, which updateSizes splits into three segments.
         */
        @SettingInfo(key = "width", translationKey = "feather.modules.direction.width", defaultValue = "200", order = @Order(15))
        @Range(min = 50, max = 300)
        public int width;

        @Order(20)
        public ModInfo colorsTitle = new ModInfo("feather.titles.colors");

        @SettingInfo(key = "backgroundColor", translationKey = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/100", order = @Order(21))
        public Color backgroundColor;

        @SettingInfo(key = "directionColor", translationKey = "Direction Color", defaultValue = "false/255/255/255", order = @Order(22))
        public ColorSetting directionColor;

        @SettingInfo(key = "markerColor", translationKey = "feather.modules.direction.markerColor", defaultValue = "255/255/255", order = @Order(23))
        public Color markerColor;

        @Order(30)
        public ModInfo waypointTitle = new ModInfo("Waypoint Markers");

        @SettingInfo(
                key = "displayWaypointDots",
                translationKey = "feather.modules.direction.displayWaypointMarkers",
                defaultValue = "true",
                order = @Order(31)
        )
        public boolean displayWaypointDots;

    }
}
