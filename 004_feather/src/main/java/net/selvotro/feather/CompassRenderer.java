/*
 * Draws a horizontal compass bar: a background band, a texture strip that scrolls with the view
 * yaw, dots for waypoints, skin heads for other players and a triangle above the middle of the
 * bar. setState stores the settings and derives texture metrics, layout and colours from them, and
 * refresh repeats that with the stored settings. render does nothing until setState has run, then
 * submits each layer to a SceneSink in a fixed order. Shapes are submitted as StyledElement or
 * ThemedWidget scene data, while the strip and the triangle use deferred vertex callbacks.
 * Waypoint and player positions become signed angles from the heading, which are mapped to
 * horizontal pixel offsets by scale / visibleDegrees.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;

import org.joml.Matrix4f;

class CompassRenderer {
    private static final float MARKER_DEGREE_SPACING = 33.33f;
    private static final float MARKER_DEGREE_SPACING_ALT = 33.335f;

    private static final float MARKER_SCALE_SMALL = 0.33330002f;
    /**
     * Close to one third. computeLayout multiplies both the bar width and the visible texture span
     * by it to size the two outer sections.
     */
    private static final float MARKER_SCALE_LARGE = 0.33335f;

    private final class_310 client;
    /**
     * Supplies the waypoint context and the waypoint list for the dots.
     */
    private final WaypointsModule playerSource;
    /**
     * Supplies the head context, the shouldShow filter and the single colour used for every player
     * dot and head outline.
     */
    private final PlayerHeadsModule markerSource;
    /**
     * Textured pipeline with a depth test. Its uniforms (directionBuffer) get the texture and
     * sampler rebound on every strip render.
     */
    private final RenderPipeline3 directionTextureMeta;
    private final ProgramUniforms directionBuffer;
    /**
     * Translucent pipeline using element slot SLOT_5 and a depth test, used only for the
     * three-vertex centre triangle.
     */
    private final RenderPipeline3 centerTextureMeta;
    private final ProgramUniforms centerBuffer;
    /**
     * Built once with fixed filter and wrap codes, and reapplied to directionBuffer on each frame.
     */
    private final SamplerDescriptor textureSampler = SamplerDescriptor.builder().filter(9729, 9729).wrap(10497, 10497).build();
    /**
     * Null until setState. render and refresh return early while it is null.
     */
    private DirectionSettings settings;
    private class_2960 texture;
    private int textureWidth;
    private int textureHeight;
    /**
     * Texture pixels per degree of heading. It converts both yaw and visibleDegrees into texture
     * offsets.
     */
    private float pixelsPerDegree;
    /**
     * The *Rgb fields are the colours with alpha cleared (value & 0xFFFFFF), so each fade blends a
     * colour into a fully transparent copy of itself.
     */
    private int backgroundColorRgb;
    private int backgroundColor;
    private int gradientEndRgb;
    private int gradientEndColor;
    private int width;
    private int height;
    /**
     * Screen width of the middle column, which is the bar width minus the two outer columns.
     */
    private int sideSectionWidth;
    /**
     * Screen width of each outer column, and also the x where the middle column starts.
     */
    private int sideSectionInset;
    /**
     * Texture pixels covered by the visible angle range. Half of it is subtracted from the scroll
     * offset so that the yaw falls mid-bar.
     */
    private float fovPixels;
    private float halfFovPixels;
    private int centerSectionWidth;
    /**
     * Texture span read by each outer slice. centerSectionWidth is the span read by the middle
     * slice.
     */
    private int sectionStepWidth;
    /**
     * Y where the background and strip start. The rows above it hold the dots, the heads and the
     * triangle.
     */
    private int innerTop;

    CompassRenderer(LayoutManager shaderLayouts, class_310 client, WaypointsModule playerSource, PlayerHeadsModule markerSource) {
        this.client = client;
        this.playerSource = playerSource;
        this.markerSource = markerSource;
        this.directionTextureMeta = RenderPipelines.getTextured().toBuilder()
                .withDepthTest()
                .build();
        this.directionBuffer = ProgramUniforms.create(shaderLayouts, this.directionTextureMeta);
        this.centerTextureMeta = RenderPipelines.getTranslucent().toBuilder()
                .withElementSlot(ShaderLibrary.ElementSlots.SLOT_5)
                .withDepthTest()
                .build();
        this.centerBuffer = ProgramUniforms.create(shaderLayouts, this.centerTextureMeta);
    }

    /**
     * Order matters here: computeLayout reads pixelsPerDegree, and loadTextureInfo sets that field
     * from the settings type.
     */
    void setState(DirectionSettings settings) {
        this.settings = settings;
        this.loadTextureInfo();
        this.computeLayout();
        this.loadColors();
    }

    /**
     * Re-derives everything from the already stored settings object, for example after its fields
     * changed. It is a no-op before the first setState.
     */
    void refresh() {
        if (this.settings != null) {
            this.loadTextureInfo();
            this.computeLayout();
            this.loadColors();
        }
    }

    int getWidth() {
        return this.width;
    }

    int getHeight() {
        return this.height;
    }

    /**
     * scale is the horizontal pixel offset that an angle of visibleDegrees maps to. The layers are
     * submitted as background, strip, waypoint dots, heads, then triangle.
     */
    void render(SceneSink sink, MatrixHolder matrix, float yaw, double scale) {
        if (this.settings == null) return;
        this.renderBackground(sink, matrix);
        this.renderDirectionStrip(sink, matrix, yaw);
        this.renderPlayerMarkers(sink, matrix, yaw, scale);
        this.renderPlayerHeads(sink, matrix, yaw, scale);
        this.renderCenterMarker(sink, matrix);
    }

    /**
     * Uses the same three columns as the strip (inset, middle, inset), which sum exactly to the
     * bar width. The outer columns pass the background colour and its alpha-cleared copy to
     * CompositeKey in mirrored order, while the middle is a solid fill. The z of -0.1 differs from
     * the strip's z of 0.
     */
    private void renderBackground(SceneSink sink, MatrixHolder matrix) {
        // Always 18, because computeLayout sets height to innerTop + 18. For example, markerSize 5
        // gives innerTop 6 and height 24.
        final int stripHeight = this.height - this.innerTop;
        final float z = -0.1f;
        DrawStyle leftStyle = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new CompositeKey(
                        this.backgroundColorRgb,
                        this.backgroundColor,
                        this.backgroundColor,
                        this.backgroundColorRgb
                )).setBorderWidth(0f).build();
        sink.submitSceneData(new StyledElement(
                RenderLayer.GUI,
                matrix,
                0.0f, this.innerTop,
                z,
                this.sideSectionInset,
                stripHeight,
                leftStyle
        ));
        DrawStyle centerStyle = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new ColorModulator(this.backgroundColor))
                .setBorderWidth(0f).build();
        sink.submitSceneData(new StyledElement(
                RenderLayer.GUI,
                matrix,
                this.sideSectionInset, this.innerTop,
                z,
                this.sideSectionWidth,
                stripHeight,
                centerStyle
        ));
        DrawStyle rightStyle = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new CompositeKey(
                        this.backgroundColor,
                        this.backgroundColorRgb,
                        this.backgroundColorRgb,
                        this.backgroundColor
                )).setBorderWidth(0f).build();
        sink.submitSceneData(new StyledElement(
                RenderLayer.GUI,
                matrix,
                this.sideSectionInset + this.sideSectionWidth,
                this.innerTop,
                z,
                this.sideSectionInset,
                stripHeight,
                rightStyle
        ));
    }

    private void renderDirectionStrip(SceneSink sink, MatrixHolder matrix, float yaw) {
        float normalizedYaw = yaw;
        if (normalizedYaw < 0.0f) {
            normalizedYaw += 360.0f;
        }
        // Texture x at the strip's left edge: the yaw in texture pixels, minus half the visible
        // span, plus a fixed 7.5° shift, wrapped by textureWidth. Example with ppd 2,
        // visibleDegrees 90 (so halfFov 90), yaw 90 and textureWidth 720: -90 + 180 + 15 = 105.
        // Java's float % keeps the dividend's sign, so yaw 0 gives -75.
        final float scrollOffset = (-this.halfFovPixels + normalizedYaw * this.pixelsPerDegree + 7.5f * this.pixelsPerDegree) % (float) this.textureWidth;
        // Rebinding on every call means a texture change made through setState or refresh shows up
        // on the next render.
        this.directionBuffer.setSampler(this.texture);
        this.directionBuffer.setSamplerState(this.textureSampler);
        final float invTextureWidth = 1.0f / (float) this.textureWidth;
        final int stripHeight = this.height - this.innerTop;

        // The three slices read consecutive texture ranges starting at scrollOffset (step, centre,
        // step), covering about fovPixels in total, while the screen columns are inset, middle and
        // inset wide. Example: fov 180 reads 60, 60 and 60 texture pixels, stretched over 66, 68
        // and 66 screen pixels for a 200-wide bar.
        final float u0 = scrollOffset * invTextureWidth;
        final float uSize0 = (float) this.sectionStepWidth * invTextureWidth;
        // The left slice fades from the alpha-cleared direction colour at its left edge to the
        // full colour at its right edge.
        this.renderGradientSlice(
                sink,
                matrix,
                0.0f,
                this.innerTop,
                0.0f,
                this.sideSectionInset,
                stripHeight,
                u0,
                0.0f,
                uSize0,
                1.0f,
                this.gradientEndRgb,
                this.gradientEndColor
        );

        final float u1 = (scrollOffset + (float) this.sectionStepWidth) * invTextureWidth;
        final float uSize1 = (float) this.centerSectionWidth * invTextureWidth;
        // The middle slice uses the full direction colour at both edges, so it has no fade.
        this.renderGradientSlice(
                sink,
                matrix,
                this.sideSectionInset,
                this.innerTop,
                0.0f,
                this.sideSectionWidth,
                stripHeight,
                u1,
                0.0f,
                uSize1,
                1.0f,
                this.gradientEndColor,
                this.gradientEndColor
        );

        final float u2 = (scrollOffset + (float) this.sectionStepWidth + (float) this.centerSectionWidth) * invTextureWidth;
        final float uSize2 = (float) this.sectionStepWidth * invTextureWidth;
        // The right slice mirrors the left one and fades out toward the bar's right edge.
        this.renderGradientSlice(
                sink,
                matrix,
                this.sideSectionInset + this.sideSectionWidth,
                this.innerTop,
                0.0f,
                this.sideSectionInset,
                stripHeight,
                u2,
                0.0f,
                uSize2,
                1.0f,
                this.gradientEndColor,
                this.gradientEndRgb
        );
    }

    private void renderGradientSlice(
            SceneSink sink,
            MatrixHolder matrix,
            float x,
            float y,
            float z,
            float width,
            float height,
            float u,
            float v,
            float uSize,
            float vSize,
            int colorStart,
            int colorEnd
    ) {
        // The vertex lambda runs later inside the deferred geometry, so the transform and every
        // argument are captured now. The depth comes from mapZ of the slice's top-left corner, and
        // the vertex count is 4.
        Matrix4f transform = this.buildTransform(matrix);
        float capX = x;
        float capY = y;
        float capZ = z;
        float capWidth = width;
        float capHeight = height;
        float capU = u;
        float capV = v;
        float capUSize = uSize;
        float capVSize = vSize;
        int capColorStart = colorStart;
        int capColorEnd = colorEnd;
        float depth = matrix.mapZ(x, y, z);
        sink.submitGeometry(DeferredVertexGeometry.create(
                "Direction/TextureGradient",
                this.directionTextureMeta,
                this.directionBuffer,
                4,
                depth,
                buffer -> this.putGradientQuad(
                        buffer,
                        transform,
                        capX,
                        capY,
                        capZ,
                        capWidth,
                        capHeight,
                        capU,
                        capV,
                        capUSize,
                        capVSize,
                        capColorStart,
                        capColorEnd
                )
        ));
    }

    private Matrix4f buildTransform(MatrixHolder matrix) {
        // A 2D holder is expanded from its 3x2 matrix plus depth. A 3D holder goes through JOML's
        // Matrix4f copy constructor, so the callback keeps the values as of this call.
        if (matrix.is2D()) {
            return MatrixHolder.toMat4(matrix.getMat3x2(), matrix.getDepth());
        }
        return new Matrix4f(matrix.getMat4());
    }

    private void putGradientQuad(
            class_287 buffer,
            Matrix4f transform,
            float x,
            float y,
            float z,
            float width,
            float height,
            float u,
            float v,
            float uSize,
            float vSize,
            int colorStart,
            int colorEnd
    ) {
        // The colours are packed ARGB, with alpha in bits 24–31, then red, green and blue. For
        // example, 0x80FF0000 gives a 128, r 255, g 0 and b 0.
        int r = colorStart >> 16 & 255;
        int g = colorStart >> 8 & 255;
        int b = colorStart & 255;
        int a = colorStart >> 24 & 255;
        int r2 = colorEnd >> 16 & 255;
        int g2 = colorEnd >> 8 & 255;
        int b2 = colorEnd & 255;
        int a2 = colorEnd >> 24 & 255;
        float uEnd = u + uSize;
        float vEnd = v + vSize;
        // The vertices run (x, y+h), (x+w, y+h), (x+w, y), (x, y). The x-edge pair takes
        // colorStart and the x+width pair takes colorEnd, so colour changes only horizontally,
        // while v spans v to v+vSize vertically.
        VertexEmitter.getBuilder()
                .position(transform, x, y + height, z)
                .texture(u, vEnd)
                .color(r, g, b, a)
                .finish(buffer);
        VertexEmitter.getBuilder()
                .position(transform, x + width, y + height, z)
                .texture(uEnd, vEnd)
                .color(r2, g2, b2, a2)
                .finish(buffer);
        VertexEmitter.getBuilder()
                .position(transform, x + width, y, z)
                .texture(uEnd, v)
                .color(r2, g2, b2, a2)
                .finish(buffer);
        VertexEmitter.getBuilder()
                .position(transform, x, y, z)
                .texture(u, v)
                .color(r, g, b, a)
                .finish(buffer);
    }

    private void renderPlayerMarkers(SceneSink sink, MatrixHolder matrix, float yaw, double scale) {
        LocationZoneRenderer context = this.playerSource.getContext();
        // Skips the dots when the waypoint context is missing or disabled, when the dot setting is
        // off, or when field_1724 is null.
        if (context == null || !context.enabled || !this.settings.displayWaypointDots) return;
        if (this.client.field_1724 == null) return;

        final float startX = ((float) this.width - this.settings.markerSize) / 2.0f;
        // This works out to 0, because innerTop is markerSize + 1. For example, markerSize 5 gives
        // 6 - 1 - 5 = 0, and the dot centres are drawn 3 pixels lower.
        final float markerY = (float) (this.innerTop - 1) - this.settings.markerSize;

        Vector2f2 offset = new Vector2f2();
        Vector2f2 direction = new Vector2f2();
        // Brings yaw into the 0–360 range for computeDirectionVector's quadrant tests: -90 becomes
        // 270, and 450 becomes 90.
        float heading = yaw < 0.0f ? 360.0f + yaw : yaw;
        heading %= 360.0f;

        List<LocationZone> visible = new ArrayList<>();
        for (WaypointInfo waypoint : this.playerSource.getWaypoints()) {
            LocationZone zone = (LocationZone) waypoint;
            // Horizontal offset from field_1724 to the waypoint. The x difference is negated, and
            // y uses the z difference.
            offset.x = (float) (-1.0 * (zone.getLocation().getX() - this.client.field_1724.field_6014));
            offset.y = (float) (zone.getLocation().getZ() - this.client.field_1724.field_5969);
            this.computeDirectionVector(direction, heading, Math.toRadians(heading));
            if (offset.getScaleX() != 0.0f && direction.getScaleX() != 0.0f) {
                direction.normalize();
                offset.normalize();
                // signed angle in degrees between the view heading and the waypoint
                double toDegrees = Math.toDegrees(Math.atan2(offset.y * direction.x - offset.x * direction.y, offset.y * direction.y + offset.x * direction.x));
                // cachedDistance holds this signed angle, not a distance, and the drawing loop
                // below reads it. Example: heading 0 gives direction (0, 1), and a normalised
                // offset of (0.5, 0.866) gives atan2(-0.5, 0.866) ≈ -30°.
                zone.cachedDistance = toDegrees;
                // The comparison is strict, so with visibleDegrees 90 a waypoint at exactly ±45°
                // is dropped.
                if (Math.abs(toDegrees) < this.settings.visibleDegrees / 2.0D) {
                    visible.add(zone);
                }
                continue;
            }
            // When the guard fails, the angle defaults to 0, so this waypoint is listed and drawn
            // at the bar's centre.
            zone.cachedDistance = 0.0;
            visible.add(zone);
        }

        final float markerRadius = 3.0f;
        for (LocationZone zone : visible) {
            // Converts the angle to pixels, and the result is subtracted from startX, so negative
            // angles land right of centre. Example: angle -30, scale 200 and visibleDegrees 90
            // give -66.7, so the dot is drawn 66.7 px right of startX.
            float dotOffset = (float) (zone.cachedDistance * scale / (float) this.settings.visibleDegrees);
            // Forces full alpha whatever the waypoint colour's own alpha is.
            int color = zone.getColor().getRgb() | 0xFF000000;
            DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault()
                    .setFill((MarkerInterface) null)
                    .setShadow(new ColorModulator(color))
                    .setStrokeWidth(1.0f)
                    .build();
            sink.submitSceneData(new ThemedWidget(
                    RenderLayer.GUI,
                    matrix,
                    (-dotOffset + startX),
                    markerY + markerRadius,
                    0.0f,
                    markerRadius,
                    0.0f,
                    0.0f,
                    360.0f,
                    style
            ));
        }
    }

    private void renderPlayerHeads(SceneSink sink, MatrixHolder matrix, float yaw, double scale) {
        PlayerHeads context = this.markerSource.getContext();
        // Uses the same angle scheme as the waypoint dots, but for the entries of
        // field_1687.method_18456(), and each visible player gets a dot plus a layered skin head.
        if (!this.markerSource.isLoaded() || context == null || !context.showHeads) return;
        if (this.client.field_1687 == null || this.client.field_1724 == null) return;

        final float startX = ((float) this.width - this.settings.markerSize) / 2.0f;
        final float baseY = (float) (this.innerTop - 1);

        Vector2f2 offset = new Vector2f2();
        Vector2f2 direction = new Vector2f2();
        float heading = yaw < 0.0f ? 360.0f + yaw : yaw;
        heading %= 360.0f;

        // tickDelta (method_47600() / 1e9) is the factor for interpolating between each entity's
        // field_6014/field_5969 and its method_23317()/method_23321() values.
        final float tickDelta = this.client.method_1551().method_47600() / 1.0E9f;
        Map<class_1657, Double> angles = new HashMap<>();
        for (class_1657 player : this.client.field_1687.method_18456()) {
            // Skips the local player, players that markerSource rejects, and, only when
            // limitDistance is set, players whose method_5739 value exceeds maxDistance.
            if (player == this.client.field_1724) continue;
            if (!this.markerSource.shouldShow(player)) continue;
            if ((double) player.method_5739(this.client.field_1724) > context.maxDistance && context.limitDistance) continue;

            double playerX = player.field_6014 + (player.method_23317() - player.field_6014) * tickDelta;
            double playerZ = player.field_5969 + (player.method_23321() - player.field_5969) * tickDelta;
            double clientX = this.client.field_1724.field_6014 + (this.client.field_1724.method_23317() - this.client.field_1724.field_6014) * tickDelta;
            double clientZ = this.client.field_1724.field_5969 + (this.client.field_1724.method_23321() - this.client.field_1724.field_5969) * tickDelta;
            offset.x = (float) (-1.0 * (playerX - clientX));
            offset.y = (float) (playerZ - clientZ);
            this.computeDirectionVector(direction, heading, Math.toRadians(heading));
            if (offset.getScaleX() != 0.0f && direction.getScaleX() != 0.0f) {
                direction.normalize();
                offset.normalize();
                // signed angle in degrees between the view heading and the player
                double toDegrees = Math.toDegrees(Math.atan2(offset.y * direction.x - offset.x * direction.y, offset.y * direction.y + offset.x * direction.x));
                // Unlike waypoints, out-of-range players are never stored, so angles holds only
                // the players to draw.
                if (Math.abs(toDegrees) < this.settings.visibleDegrees / 2.0D) {
                    angles.put(player, toDegrees);
                }
                continue;
            }
            // When the guard fails, the player maps to angle 0 and is drawn at the centre.
            angles.put(player, 0.0);
        }

        // farthest players first, so nearer heads are drawn on top
        List<Map.Entry<class_1657, Double>> entries = new ArrayList<>(angles.entrySet());
        entries.sort((entry1, entry2) -> Double.compare(
                entry2.getKey().method_5739(this.client.field_1724),
                entry1.getKey().method_5739(this.client.field_1724)
        ));

        int color = this.markerSource.getColor();
        for (Map.Entry<class_1657, Double> entry : entries) {
            class_1657 key = entry.getKey();
            // Same mapping as the waypoint dots: the offset is angle * scale / visibleDegrees,
            // subtracted from startX.
            float dotOffset = (float) (entry.getValue() * scale / (float) this.settings.visibleDegrees);
            DrawStyle dotStyle = DrawStyle.DrawStyleBuilder.createDefault()
                    .setFill(new ColorModulator(color))
                    .setBorderWidth(0.0f)
                    .build();
            // A 2x5 dot whose top sits at baseY.
            sink.submitSceneData(new StyledElement(
                    RenderLayer.GUI,
                    matrix,
                    startX - dotOffset, baseY,
                    0.0f,
                    2.0f,
                    5.0f,
                    dotStyle
            ));

            // A head needs a method_2871 entry for the player's method_5667(). Without one, only
            // the dot is drawn.
            class_640 info = this.client.method_1562().method_2871(key.method_5667());
            if (info == null) continue;
            class_2960 skin = SkinLookup.getSkinTexture(info);
            // Three layers share one 8x8 square from x-3 to x+5, centred on the 2-wide dot and
            // ending at baseY. The order is an outline-only back, then the face and the hat
            // sampled at u 0.125 and 0.625 (v 0.125, size 0.125), so the hat covers the face.
            DrawStyle headBackStyle = DrawStyle.DrawStyleBuilder.createDefault()
                    .setFill((MarkerInterface) null)
                    .setShadow(new ColorModulator(color))
                    .setStrokeWidth(1.0f)
                    .setBorderWidth(0.0f)
                    .build();
            sink.submitSceneData(new StyledElement(
                    RenderLayer.GUI,
                    matrix,
                    startX - dotOffset - 4.0f + 1.0f, baseY - 8.0f,
                    0.0f,
                    8.0f,
                    8.0f,
                    headBackStyle
            ));

            DrawStyle headFaceStyle = DrawStyle.DrawStyleBuilder.createDefault()
                    .setFill(new TexturedRect2(skin, 0.125f, 0.125f, 0.125f, 0.125f, -1))
                    .setBorderWidth(0.0f)
                    .build();
            sink.submitSceneData(new StyledElement(
                    RenderLayer.GUI,
                    matrix,
                    startX - dotOffset - 4.0f + 1.0f, baseY - 8.0f,
                    0.0f,
                    8.0f,
                    8.0f,
                    headFaceStyle
            ));

            DrawStyle headHatStyle = DrawStyle.DrawStyleBuilder.createDefault()
                    .setFill(new TexturedRect2(skin, 0.625f, 0.125f, 0.125f, 0.125f, -1))
                    .setBorderWidth(0.0f)
                    .build();
            sink.submitSceneData(new StyledElement(
                    RenderLayer.GUI,
                    matrix,
                    startX - dotOffset - 4.0f + 1.0f, baseY - 8.0f,
                    0.0f,
                    8.0f,
                    8.0f,
                    headHatStyle
            ));
        }
    }

    private void renderCenterMarker(SceneSink sink, MatrixHolder matrix) {
        // Downward triangle with its apex at (startX, baseY) and its top edge running from startX
        // - markerSize to startX + markerSize at topY. Because innerTop is markerSize + 1, baseY
        // equals markerSize and topY is 0.
        final float startX = ((float) this.width - this.settings.markerSize) / 2.0f;
        final float baseY = (float) (this.innerTop - 1);
        final float topY = baseY - (float) this.settings.markerSize;
        // Forces full alpha on the configured marker colour.
        int color = this.settings.markerColor.getRGB() | 0xFF000000;
        Matrix4f transform = this.buildTransform(matrix);
        float capX = startX;
        float capY = baseY;
        float capTopY = topY;
        int capMarkerSize = this.settings.markerSize;
        int capColor = color;
        float depth = matrix.mapZ(startX, baseY, 0.0f);
        // Three vertices drawn through the translucent centre pipeline, with depth taken from mapZ
        // of the apex.
        sink.submitGeometry(DeferredVertexGeometry.create(
                "Direction/CenterMarker",
                this.centerTextureMeta,
                this.centerBuffer,
                3,
                depth,
                buffer -> this.putCenterTriangle(
                        buffer,
                        transform,
                        capX,
                        capY,
                        capTopY,
                        capMarkerSize,
                        capColor
                )
        ));
    }

    private void putCenterTriangle(class_287 buffer, Matrix4f transform, float x, float y, float topY, int markerSize, int color) {
        // Unpacks the ARGB colour once and gives it to all three vertices. No texture coordinate
        // is written.
        int r = color >> 16 & 255;
        int g = color >> 8 & 255;
        int b = color & 255;
        int a = color >> 24 & 255;
        VertexEmitter.getBuilder()
                .position(transform, x, y, 0.0f)
                .color(r, g, b, a)
                .finish(buffer);
        VertexEmitter.getBuilder()
                .position(transform, x + (float) markerSize, topY, 0.0f)
                .color(r, g, b, a)
                .finish(buffer);
        VertexEmitter.getBuilder()
                .position(transform, x - (float) markerSize, topY, 0.0f)
                .color(r, g, b, a)
                .finish(buffer);
    }

    // Heading as a unit vector (x = sin, y = cos), computed per quadrant.
    private void computeDirectionVector(Vector2f2 vector, float yaw, double radians) {
        // Example: yaw 180 takes the third branch, giving y = -sin(π/2) = -1 and x = -cos(π/2) =
        // 0. Any yaw outside 0–270 falls through to the last branch.
        if (yaw >= 0.0f && yaw < 90.0f) {
            vector.y = (float) Math.sin(Math.PI / 2.0 - radians);
            vector.x = (float) Math.cos(Math.PI / 2.0 - radians);
        } else if (yaw >= 90.0f && yaw < 180.0f) {
            vector.y = (float) (-1.0 * Math.sin(radians - Math.PI / 2.0));
            vector.x = (float) Math.cos(radians - Math.PI / 2.0);
        } else if (yaw >= 180.0f && yaw < 270.0f) {
            vector.y = (float) (-1.0 * Math.sin(3.0 * Math.PI / 2.0 - radians));
            vector.x = (float) (-1.0 * Math.cos(3.0 * Math.PI / 2.0 - radians));
        } else {
            vector.y = (float) Math.sin(radians - 3.0 * Math.PI / 2.0);
            vector.x = (float) (-1.0 * Math.cos(radians - 3.0 * Math.PI / 2.0));
        }
    }

    private void loadTextureInfo() {
        // Copies the type's texture metrics. This must run before computeLayout, which reads
        // pixelsPerDegree.
        this.texture = this.settings.type.texture;
        this.textureWidth = this.settings.type.textureWidth;
        this.textureHeight = this.settings.type.textureHeight;
        this.pixelsPerDegree = this.settings.type.pixelsPerDegree;
    }

    private void loadColors() {
        // getRGB is used as a packed ARGB int. Masking it with 0xFFFFFF keeps the colour and
        // zeroes the alpha, which gives the transparent end of each fade.
        this.backgroundColor = this.settings.backgroundColor.getRGB();
        this.backgroundColorRgb = this.backgroundColor & 0xFFFFFF;
        this.gradientEndColor = this.settings.directionColor.getRgb();
        this.gradientEndRgb = this.gradientEndColor & 0xFFFFFF;
    }

    /**
     * Outer columns and outer texture spans are each about a third of their total, truncated to
     * int, and the middle takes the remainder. Example: width 200 gives 66, 68 and 66, and
     * visibleDegrees 90 at 2 px/° gives fov 180, split as 60, 60 and 60.
     */
    private void computeLayout() {
        this.width = this.settings.width;
        this.innerTop = this.settings.markerSize + 1;
        this.height = this.innerTop + 18;
        this.sideSectionInset = (int) (MARKER_SCALE_LARGE * (float) this.width);
        this.sideSectionWidth = this.width - 2 * this.sideSectionInset;
        this.fovPixels = (float) this.settings.visibleDegrees * this.pixelsPerDegree;
        this.halfFovPixels = this.fovPixels / 2.0f;
        this.sectionStepWidth = (int) (MARKER_SCALE_LARGE * this.fovPixels);
        this.centerSectionWidth = (int) (this.fovPixels - 2 * this.sectionStepWidth);
    }
}
