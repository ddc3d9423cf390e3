/*
 * Draws a horizontal compass strip for the HUD: a three-part background, a texture scrolled by the
 * player's yaw, small circles for waypoints and teammate markers that fall inside the visible arc,
 * and a triangle at the centre. setConfig has to be called before anything is drawn, because the
 * public renderBackground returns at once while config is null. setConfig and refresh copy
 * texture, layout and colour values into cached fields that every draw method reads. Each frame,
 * renderBackground submits its parts in a fixed order to the scene collector: backgrounds, bar,
 * waypoints, teammates and then the centre marker.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

class CompassHudRenderer {
    private static final float ThirdRatioA = 33.33F;
    private static final float ThirdRatioB = 33.335F;
    private static final float ThirdRatioC = 0.33330002F;
    /**
     * Used to split both the screen width and the compass texture span into two side thirds; for
     * example, a width of 300 gives (int)(0.33335 * 300) = 100 for each side and leaves 100 for
     * the middle.
     */
    private static final float ThirdRatio = 0.33335f;

    private final class_310 client;
    private final WaypointsModule waypoints;
    private final TeamTracker teamTracker;

    private final RenderPipeline3 gradientPipeline;
    private final ShaderProgramData gradientBatch;
    private final RenderPipeline3 markerPipeline;
    private final ShaderProgramData markerBatch;

    /**
     * REPEAT wrapping lets the bar's u coordinates go below 0 or past 1 and still sample the
     * texture, which happens because textureViewStart can be negative and the spans run past
     * textureWidth.
     */
    private final SamplerDesc textureSampler = SamplerDesc.builder()
            .setFilters(FilterMode2.LINEAR, FilterMode2.LINEAR)
            .setAddressModeUV(WrapMode.REPEAT, WrapMode.REPEAT)
            .build();

    /**
     * Scratch list that renderWaypoints clears and refills on every call instead of allocating a
     * new list.
     */
    private final List<Waypoint> waypointList = new ArrayList<Waypoint>();

    private DirectionModule.DirectionSettings config;
    private class_2960 texture;
    private int textureWidth;
    private int textureHeight;
    private float pixelsPerDegree;
    /**
     * The ...Rgb fields hold baseColor and edgeColor with the alpha byte cleared, which gives the
     * fully transparent end of each fade.
     */
    private int baseColorRgb;
    private int baseColor;
    private int edgeColorRgb;
    private int edgeColor;
    private @Nullable BoxStyle leftBackgroundStyle;
    private @Nullable BoxStyle middleBackgroundStyle;
    private @Nullable BoxStyle rightBackgroundStyle;
    /**
     * Layout values set by updateLayout; screen pixels for the three background boxes, and texture
     * pixels for the segment widths.
     */
    private int screenWidth;
    private int bottomY;
    private int middleWidth;
    private int sideWidth;
    private float compassPixelWidth;
    private float halfCompassWidth;
    private int middleSegmentWidth;
    private int sideSegmentWidth;
    private int barTop;

    CompassHudRenderer(LayoutManager layoutManager, class_310 minecraft, WaypointsModule waypoints,
            TeamTracker teamTracker) {
        this.client = minecraft;
        this.waypoints = waypoints;
        this.teamTracker = teamTracker;

        // Both pipelines enable depth; the marker pipeline draws a triangle fan, which the three
        // vertices of writeMarkerVertices fill as a single triangle.
        this.gradientPipeline = RenderPipelines.getQuadColored().toBuilder().enableDepth().build();
        this.gradientBatch = ShaderProgramData.create(layoutManager, gradientPipeline);
        this.markerPipeline = RenderPipelines.getQuadTextured().toBuilder()
                .setPrimitiveType(PrimitiveType.TRIANGLE_FAN)
                .enableDepth()
                .build();
        this.markerBatch = ShaderProgramData.create(layoutManager, markerPipeline);
    }

    /**
     * readTextureConfig must run before updateLayout, because the layout multiplies visibleDegrees
     * by the pixelsPerDegree it loads.
     */
    void setConfig(DirectionModule.DirectionSettings config) {
        this.config = config;
        readTextureConfig();
        updateLayout();
        updateColors();
    }

    /**
     * Does nothing until setConfig has supplied a config; otherwise it recomputes the same cached
     * values in the same order as setConfig.
     */
    void refresh() {
        if (config != null) {
            readTextureConfig();
            updateLayout();
            updateColors();
        }
    }

    int getScreenWidth() {
        return screenWidth;
    }

    /**
     * True when waypoint markers would be drawn (the flag is on, the waypoints module is enabled
     * and has at least one child) or when the team tracker's compass option is active.
     */
    boolean shouldRender() {
        var waypointsConfig = waypoints.getConfig();
        if (config != null && config.displayWaypointMarkers && waypointsConfig != null
                && waypointsConfig.enabled && !waypoints.getChildren().isEmpty()) {
            return true;
        }

        var teamConfig = teamTracker.getConfig();
        return teamTracker.isEnabled3() && teamConfig != null && teamConfig.compass;
    }

    int getBottomY() {
        return bottomY;
    }

    /**
     * The compassWidth argument converts angles to pixel offsets for the markers, while the bar
     * itself uses the cached compassPixelWidth.
     */
    void renderBackground(ISceneCollector sceneCollector, Transform transform, float yRot, double compassWidth) {
        if (config == null) {
            return;
        }

        renderBackground(sceneCollector, transform);
        renderGradientBar(sceneCollector, transform, yRot);
        renderWaypoints(sceneCollector, transform, yRot, compassWidth);
        renderTeammates(sceneCollector, transform, yRot, compassWidth);
        renderCenterMarker(sceneCollector, transform);
    }

    private void renderBackground(ISceneCollector sceneCollector, Transform transform) {
        // The backgrounds sit at z -0.1, behind the z 0 used by the bar and the markers.
        var bgHeight = bottomY - barTop;
        var bgZ = -0.1f;

        sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, 0, barTop, bgZ,
                sideWidth, bgHeight, leftBackgroundStyle));
        sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, sideWidth, barTop,
                bgZ, middleWidth, bgHeight, middleBackgroundStyle));
        sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform,
                sideWidth + middleWidth, barTop, bgZ, sideWidth, bgHeight, rightBackgroundStyle));
    }

    private void renderGradientBar(ISceneCollector sceneCollector, Transform transform, float yRot) {
        // Maps a negative yaw into 0..360 by adding 360; a yaw of -360 or less would stay
        // negative.
        float d = yRot;
        if (d < 0.0f) {
            d += 360.0f;
        }
        // Left edge of the visible strip in texture pixels, with a fixed 7.5-degree shift; for
        // example, with pixelsPerDegree 2, visibleDegrees 90 (half width 90) and yaw 90, this
        // gives -90 + 180 + 15 = 105. Java's % keeps the sign, so yaw 0 gives -75, which the
        // REPEAT sampler wraps.
        var textureViewStart = (-halfCompassWidth + d * pixelsPerDegree + 7.5f * pixelsPerDegree) % textureWidth;

        gradientBatch.setSamplerLocation(texture);
        gradientBatch.setSamplerDesc(textureSampler);

        // Converts texture pixels to normalised u, so the three consecutive segments sample one
        // continuous stretch of texture.
        var uScale = 1.0f / textureWidth;
        var texHeight = bottomY - barTop;

        var leftU0 = textureViewStart * uScale;
        var leftUWidth = sideSegmentWidth * uScale;
        // The left segment fades from transparent at its outer edge to the full edge colour, and
        // the right segment below is mirrored; the middle is opaque all the way across.
        submitGradientQuad(sceneCollector, transform, 0.0f, barTop, 0.0f, sideWidth, texHeight,
                leftU0, 0.0f, leftUWidth, 1.0f, edgeColorRgb, edgeColor);

        var middleU0 = (textureViewStart + sideSegmentWidth) * uScale;
        var middleUWidth = middleSegmentWidth * uScale;
        submitGradientQuad(sceneCollector, transform, sideWidth, barTop, 0.0f, middleWidth, texHeight,
                middleU0, 0.0f, middleUWidth, 1.0f, edgeColor, edgeColor);

        var rightU0 = (textureViewStart + sideSegmentWidth + middleSegmentWidth) * uScale;
        var rightUWidth = sideSegmentWidth * uScale;
        submitGradientQuad(sceneCollector, transform, sideWidth + middleWidth, barTop, 0.0f, sideWidth, texHeight,
                rightU0, 0.0f, rightUWidth, 1.0f, edgeColor, edgeColorRgb);
    }

    private void submitGradientQuad(
            ISceneCollector sceneCollector,
            Transform transform,
            float x,
            float y,
            float z,
            float width,
            float height,
            float u0,
            float v0,
            float uWidth,
            float vHeight,
            int leftColor,
            int rightColor) {
        // The matrix is built at submission time and captured by the callback, which only writes
        // vertices when the collector later supplies a buffer.
        var matrix = createMatrix(transform);
        float fx = x;
        float fy = y;
        float fz = z;
        float fw = width;
        float fh = height;
        float fu0 = u0;
        float fv0 = v0;
        float fuW = uWidth;
        float fvH = vHeight;
        int lc = leftColor;
        int rc = rightColor;
        // Depth-sort key taken from the quad's top-left corner after the transform.
        float sortZ = transform.transformZ(x, y, z);

        // The vertex count passed here (4, and 3 in renderCenterMarker) matches the number of
        // vertices each writer emits.
        sceneCollector.submitGeometry(DeferredGeometry.create(
                "Direction/TextureGradient",
                gradientPipeline,
                gradientBatch,
                4,
                sortZ,
                transform,
                x,
                y,
                width,
                height,
                buffer -> writeGradientVertices(
                        buffer, matrix, fx, fy, fz, fw, fh, fu0, fv0, fuW, fvH, lc, rc)));
    }

    private Matrix4f createMatrix(Transform transform) {
        // A 2D transform's 3x2 affine matrix is expanded to 4x4 using its z level; a 3D
        // transform's 4x4 matrix is copied into a new JOML Matrix4f.
        if (transform.is2D()) {
            return Transform.toMatrix4(transform.getMat3x2(), (float) transform.getZLevel());
        }

        return new Matrix4f(transform.getMat4());
    }

    private void writeGradientVertices(
            class_287 buffer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            float width,
            float height,
            float u0,
            float v0,
            float uWidth,
            float vHeight,
            int leftColor,
            int rightColor) {
        // Unpacks ARGB ints into 0..255 channels; the alpha is read from the top byte.
        int leftR = (leftColor >> 16) & 0xFF;
        int leftG = (leftColor >> 8) & 0xFF;
        int leftB = leftColor & 0xFF;
        int leftA = (leftColor >> 24) & 0xFF;
        int rightR = (rightColor >> 16) & 0xFF;
        int rightG = (rightColor >> 8) & 0xFF;
        int rightB = rightColor & 0xFF;
        int rightA = (rightColor >> 24) & 0xFF;

        float u1 = u0 + uWidth;
        float v1 = v0 + vHeight;

        // Corners are written bottom-left, bottom-right, top-right, top-left. Both left corners
        // take leftColor and both right corners take rightColor, so colour is interpolated only
        // horizontally, and v1 is paired with y + height.
        RenderHelper.getRenderer().setPositionMatrix(matrix, x, y + height, z).setUv(u0, v1)
                .setColor(leftR, leftG, leftB, leftA).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, x + width, y + height, z).setUv(u1, v1)
                .setColor(rightR, rightG, rightB, rightA).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, x + width, y, z).setUv(u1, v0)
                .setColor(rightR, rightG, rightB, rightA).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, x, y, z).setUv(u0, v0)
                .setColor(leftR, leftG, leftB, leftA).finishVertex(buffer);
    }

    private void renderWaypoints(ISceneCollector sceneCollector, Transform transform, float yRot, double compassWidth) {
        var waypointsConfig = waypoints.getConfig();
        if (waypointsConfig == null || !waypointsConfig.enabled
                || !config.displayWaypointMarkers || client.field_1724 == null) {
            return;
        }

        // Horizontal anchor shared by the waypoint, teammate and centre markers; a marker at angle
        // 0 is drawn here.
        var posX = (screenWidth - config.markerSize) / 2.0f;
        var posY = barTop - 1;
        var top = posY - config.markerSize;
        var waypointVec = new Vector2f2();
        var playerLookVec = new Vector2f2();

        // Normalises yaw into 0..360 so that computeLookVector can choose a quadrant branch.
        var direction = (yRot < 0.0f ? 360.0f + yRot : yRot) % 360;

        // This is the shared field, not a copy, so its contents stay valid only until the next
        // call.
        var visibleWaypoints = waypointList;
        visibleWaypoints.clear();

        for (var localWaypoint : waypoints.getChildren()) {
            var waypoint = (Waypoint) localWaypoint;
            // The relative position is stored as (dz, -dx), in the same 2D frame in which
            // computeLookVector returns (cos yaw, sin yaw).
            waypointVec.y = (float) (-1 * (waypoint.getLocation().getX() - client.field_1724.field_6014));
            waypointVec.x = (float) (waypoint.getLocation().getZ() - client.field_1724.field_5969);

            var radDirection = Math.toRadians(direction);
            computeLookVector(playerLookVec, direction, radDirection);

            // When either vector fails the getScaleX check, the waypoint is placed at angle 0 and
            // always listed.
            if (waypointVec.getScaleX() != 0 && playerLookVec.getScaleX() != 0) {
                playerLookVec.normalize();
                waypointVec.normalize();
                // atan2(cross, dot) of the two unit vectors gives the signed angle from the look
                // direction to the waypoint in -180..180 degrees, and it is stored in the
                // waypoint's distance field.
                var directionalAngle = Math.toDegrees(Math.atan2(waypointVec.x * playerLookVec.y
                        - waypointVec.y * playerLookVec.x,
                        waypointVec.x * playerLookVec.x + waypointVec.y * playerLookVec.y));
                waypoint.distance = directionalAngle;
                // Only waypoints inside half the visible arc on either side are kept; with
                // visibleDegrees 90 that means angles strictly within ±45.
                if (Math.abs(directionalAngle) < config.visibleDegrees / 2.0) {
                    visibleWaypoints.add(waypoint);
                }
            } else {
                waypoint.distance = 0;
                visibleWaypoints.add(waypoint);
            }
        }

        var radius = 3.0f;
        for (var waypoint : visibleWaypoints) {
            // Scales degrees to pixels; for example, an angle of 30 with compassWidth 180 and
            // visibleDegrees 90 gives 60. Subtracting it from posX moves positive angles to the
            // left.
            var offsetX = (float) ((waypoint.distance * compassWidth) / (float) config.visibleDegrees);

            // Forces full alpha whatever alpha the waypoint colour carries.
            var color = waypoint.getColor().getRgb() | 0xFF000000;
            var circleStyle = BoxStyle.BoxStyleBuilder.obtain()
                    .setBackground(null)
                    .setBorderBrush(new SolidColor(color))
                    .setBorderThickness(1)
                    .build();
            // A 360-degree arc with radius 3 and a 1-pixel border, centred 3 pixels below top, so
            // it touches the top of the marker area.
            sceneCollector.submit(new ArcSceneNode(RenderState.OPAQUE_BLEND, transform, -offsetX + posX,
                    top + radius, 0, radius, 0, 0, 360, circleStyle));
        }
    }

    private void renderTeammates(ISceneCollector sceneCollector, Transform transform, float yRot, double compassWidth) {
        var teamConfig = teamTracker.getConfig();
        // Runs the same checks as the second half of shouldRender, then also requires a world and
        // a player before touching entities.
        if (!teamTracker.isEnabled3() || teamConfig == null || !teamConfig.compass) {
            return;
        }
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        var posX = (screenWidth - config.markerSize) / 2.0f;
        var posY = (float) (barTop - 1);
        var teammateVec = new Vector2f2();
        var playerLookVec = new Vector2f2();

        var direction = (yRot < 0.0f ? 360.0f + yRot : yRot) % 360;

        // Interpolation factor for the positions below, taken from method_47600 divided by 1e9.
        var tickDelta = class_310.method_1551().method_47600() / 1_000_000_000.0f;

        var visibleTeammates = new HashMap<class_1657, Double>();
        for (var localPlayer : client.field_1687.method_18456()) {
            var player = localPlayer;
            if (player == client.field_1724 || !teamTracker.isTeammate(player)) {
                continue;
            }

            double distanceEntity = player.method_5739(client.field_1724);
            // A teammate is skipped only when the limit option is on and it is farther than
            // distanceLimit.
            if (distanceEntity > teamConfig.distanceLimit && teamConfig.limitVisibleDistance) {
                continue;
            }

            // Each coordinate is interpolated between field_6014/field_5969 and
            // method_23317/method_23321 by tickDelta, for the teammate and for the local player
            // alike.
            double plrX = player.field_6014 + (player.method_23317() - player.field_6014) * tickDelta;
            double plrZ = player.field_5969 + (player.method_23321() - player.field_5969) * tickDelta;

            double mPlrX = client.field_1724.field_6014
                    + (client.field_1724.method_23317() - client.field_1724.field_6014) * tickDelta;
            double mPlrZ = client.field_1724.field_5969
                    + (client.field_1724.method_23321() - client.field_1724.field_5969) * tickDelta;

            teammateVec.y = (float) (-1 * (plrX - mPlrX));
            teammateVec.x = (float) (plrZ - mPlrZ);

            var radDirection = Math.toRadians(direction);
            computeLookVector(playerLookVec, direction, radDirection);

            // Uses the same signed-angle test as renderWaypoints, but the angle goes into the map
            // instead of onto the entity.
            if (teammateVec.getScaleX() != 0 && playerLookVec.getScaleX() != 0) {
                playerLookVec.normalize();
                teammateVec.normalize();
                var directionalAngle = Math.toDegrees(Math.atan2(teammateVec.x * playerLookVec.y
                        - teammateVec.y * playerLookVec.x,
                        teammateVec.x * playerLookVec.x + teammateVec.y * playerLookVec.y));
                if (Math.abs(directionalAngle) < config.visibleDegrees / 2.0) {
                    visibleTeammates.put(player, directionalAngle);
                }
            } else {
                visibleTeammates.put(player, 0.0);
            }
        }

        var sortedTeammates = new ArrayList<Map.Entry<class_1657, Double>>(visibleTeammates.entrySet());
        // The comparator is reversed (right before left), so the farthest teammate comes first and
        // nearer ones are submitted after it.
        sortedTeammates.sort((left, right) -> Double.compare(
                right.getKey().method_5739(client.field_1724),
                left.getKey().method_5739(client.field_1724)));

        // Returning here skips building the styles when no teammate is in the arc.
        if (sortedTeammates.isEmpty()) {
            return;
        }

        var teamColor = teamTracker.getRenderColor();

        // 渲染队友标记：填充矩形 + 描边 + 皮肤头像
        var markerStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(teamColor))
                .setCornerRadius(0)
                .build();
        var outlineStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(null)
                .setBorderBrush(new SolidColor(teamColor))
                .setBorderThickness(1)
                .setCornerRadius(0)
                .build();
        for (var entry : sortedTeammates) {
            var player = entry.getKey();
            var plrDirection = entry.getValue();
            // Every teammate gets a 2x5 filled bar at the offset position, even when the head
            // below is skipped.
            var offsetX = (float) ((plrDirection * compassWidth) / (float) config.visibleDegrees);

            // 填充矩形
            sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform,
                    posX - offsetX, posY, 0, 2, 5, markerStyle));

            // Without a player-list entry there is no skin, so the outline and head are left out
            // for this teammate.
            var playerInfo = client.method_1562().method_2871(player.method_5667());
            if (playerInfo == null) {
                continue;
            }

            var skinLocation = MinecraftAccess.getSkinTexture(playerInfo);
            // The head box is 8 pixels square; posX - offsetX - 4 + 1 centres it on the 2-pixel
            // bar, whose centre is posX - offsetX + 1.
            int s = 8;

            // 描边矩形
            sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform,
                    posX - offsetX - s / 2.0f + 1, posY - s, 0, s, s, outlineStyle));

            // 皮肤头部：u=8/64=0.125, v=8/64=0.125, 外层 u=40/64=0.625
            var headStyle = BoxStyle.BoxStyleBuilder.obtain()
                    .setBackground(new TextureView(skinLocation, 8f / 64, 8f / 64, 8f / 64, 8f / 64, 0xFFFFFFFF))
                    .setCornerRadius(0)
                    .build();
            // Face and hat layers share one rectangle, and the hat is submitted after the face.
            sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform,
                    posX - offsetX - s / 2.0f + 1, posY - s, 0, s, s, headStyle));

            var hatStyle = BoxStyle.BoxStyleBuilder.obtain()
                    .setBackground(new TextureView(skinLocation, 40f / 64, 8f / 64, 8f / 64, 8f / 64, 0xFFFFFFFF))
                    .setCornerRadius(0)
                    .build();
            sceneCollector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform,
                    posX - offsetX - s / 2.0f + 1, posY - s, 0, s, s, hatStyle));
        }
    }

    private void renderCenterMarker(ISceneCollector sceneCollector, Transform transform) {
        // Uses the same anchor and top as the waypoint circles, so the triangle sits directly over
        // angle 0.
        var posX = (screenWidth - config.markerSize) / 2.0f;
        var posY = barTop - 1;
        var top = (float) posY - config.markerSize;

        // The marker colour is made fully opaque.
        var markerColor = config.markerColor.getRGB() | 0xFF000000;

        var matrix = createMatrix(transform);
        float fPosX = posX;
        float fPosY = posY;
        float fTop = top;
        int fMarkerSize = config.markerSize;
        int fColor = markerColor;
        float sortZ = transform.transformZ(posX, posY, 0);

        // The bounds run from posX - markerSize, 2 * markerSize wide and markerSize tall, which
        // covers the whole triangle.
        sceneCollector.submitGeometry(DeferredGeometry.create(
                "Direction/CenterMarker",
                markerPipeline,
                markerBatch,
                3,
                sortZ,
                transform,
                posX - config.markerSize,
                top,
                2 * config.markerSize,
                posY - top,
                buffer -> writeMarkerVertices(buffer, matrix, fPosX, fPosY, fTop, fMarkerSize, fColor)));
    }

    private void writeMarkerVertices(
            class_287 buffer,
            Matrix4f matrix,
            float posX,
            float posY,
            float top,
            int markerSize,
            int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (color >> 24) & 0xFF;

        // The apex is at (posX, posY), just above the bar, and the base runs along top from posX +
        // markerSize to posX - markerSize, so the triangle points down.
        RenderHelper.getRenderer().setPositionMatrix(matrix, posX, posY, 0).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, posX + markerSize, top, 0).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, posX - markerSize, top, 0).setColor(r, g, b, a).finishVertex(buffer);
    }

    /**
     * All four branches reduce to x = cos(direction), y = sin(direction); for example, 90 degrees
     * gives (0, 1) and 180 gives (-1, 0). direction must already be in 0..360 for the branches to
     * cover it.
     */
    private void computeLookVector(Vector2f2 playerLookVec, float direction, double radDirection) {
        if (direction >= 0 && direction < 90) {
            playerLookVec.x = (float) (Math.sin(0.5 * Math.PI - radDirection));
            playerLookVec.y = (float) (Math.cos(0.5 * Math.PI - radDirection));
        } else if (direction >= 90 && direction < 180) {
            playerLookVec.x = (float) (-1 * Math.sin(radDirection - 0.5 * Math.PI));
            playerLookVec.y = (float) (Math.cos(radDirection - 0.5 * Math.PI));
        } else if (direction >= 180 && direction < 270) {
            playerLookVec.x = (float) (-1 * Math.sin(1.5 * Math.PI - radDirection));
            playerLookVec.y = (float) (-1 * Math.cos(1.5 * Math.PI - radDirection));
        } else {
            playerLookVec.x = (float) (Math.sin(radDirection - 1.5 * Math.PI));
            playerLookVec.y = (float) (-1 * Math.cos(radDirection - 1.5 * Math.PI));
        }
    }

    private void readTextureConfig() {
        // Copies the compass type's texture metrics; updateLayout depends on pixelsPerDegree from
        // here.
        texture = config.type.texture;
        textureWidth = config.type.textureWidth;
        textureHeight = config.type.textureHeight;
        pixelsPerDegree = config.type.pixelsPerDegree;
    }

    private void updateColors() {
        // The background uses getRGB on backgroundColor while the edge uses getRgb on
        // directionColor; both give ARGB ints whose alpha is then masked.
        baseColor = config.backgroundColor.getRGB();
        baseColorRgb = baseColor & 0x00FFFFFF;
        edgeColor = config.directionColor.getRgb();
        edgeColorRgb = edgeColor & 0x00FFFFFF;

        // Side backgrounds fade out towards the outer edges.
        leftBackgroundStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new CornerRadii2(baseColorRgb, baseColor, baseColor, baseColorRgb))
                .setCornerRadius(0)
                .build();
        middleBackgroundStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(baseColor))
                .setCornerRadius(0)
                .build();
        rightBackgroundStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new CornerRadii2(baseColor, baseColorRgb, baseColorRgb, baseColor))
                .setCornerRadius(0)
                .build();
    }

    private void updateLayout() {
        // The bar is a fixed 18 pixels tall, and barTop = markerSize + 1 leaves room above it for
        // markers drawn upward from barTop - 1.
        screenWidth = config.width;
        barTop = config.markerSize + 1;
        var baseHeight = 18;
        bottomY = barTop + baseHeight;

        // Two side segments of roughly a third each, the middle takes the rest.
        sideWidth = (int) (ThirdRatio * screenWidth);
        // The middle absorbs the rounding, so the three widths always add up to screenWidth
        // exactly.
        middleWidth = screenWidth - 2 * sideWidth;

        // The number of texture pixels shown at once; with visibleDegrees 90 and pixelsPerDegree 2
        // it is 180, giving side segments of (int)(60.003) = 60 and a middle of 60.
        compassPixelWidth = config.visibleDegrees * pixelsPerDegree;
        halfCompassWidth = compassPixelWidth / 2.0f;
        sideSegmentWidth = (int) (ThirdRatio * compassPixelWidth);
        middleSegmentWidth = (int) (compassPixelWidth - 2 * sideSegmentWidth);
    }
}
