/*
 * Draws waypoints in the world: a coloured cone beam, a ring on the ground and a label with name
 * and distance. A per-tick listener records whether any source is enabled. On each after-setup
 * render event, the children of enabled sources are collected and sorted farthest first, then
 * submitted as deferred geometry and label commands to a WORLD_AFTER_TRANSLUCENCY collector.
 * Offsets are taken from the camera, and waypoints past the draw limit are pulled in to it and
 * lose their ring. Every draw reads the settings from applyConfig, so they must be set before the
 * first frame.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.minecraft.class_7833;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_898;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

class WaypointRenderer {

    /**
     * Width in sixteenths of a block: 8 * 0.0625 = 0.5 before beamScale.
     */
    private static final int BEAM_RADIUS_WIDTH = 8;
    private static final int BEAM_BOTTOM_Y = -64;
    private static final int BEAM_TOP_Y = 256;

    private final class_310 minecraft;

    private final RenderPipeline3 bufferSource;
    private final ShaderProgramData labelCache;

    private final PhaseSceneQueue renderContext;
    private final List<ComponentHolder> sources;

    private WaypointsModule.WaypointsConfig settings;

    /**
     * Written on each player tick by updateVisibility and read by renderWaypoints; while false,
     * nothing is drawn.
     */
    private boolean hasVisibleWaypoints = false;

    /**
     * Label boxes use a read-only depth state and alpha blending.
     */
    private final RenderState labelStyle = new RenderState(DepthState.ALWAYS_READ_ONLY,
            BlendState.ALPHA_BLEND,
            ColorComponents.ALL,
            true
    );

    WaypointRenderer(
            final class_310 minecraft,
            final LayoutManager shaderLayouts,
            final PhaseSceneQueue context,
            final ComponentHolder... sources
    ) {
        this.minecraft = minecraft;
        this.bufferSource = RenderPipelines.getQuadTextured();
        this.renderContext = context;
        // Arrays.asList wraps the varargs array, so the source list is fixed in size.
        this.sources = Arrays.asList(sources);
        this.labelCache = ShaderProgramData.create(shaderLayouts, this.bufferSource);

        // Visibility is decided per player tick while drawing happens per render setup, so a
        // source switched on or off takes effect from the next tick.
        TickEvents.PLAYER_TICK_LISTENERS.subscribe((client, player) -> this.updateVisibility());
        RenderEvents.afterSetupEvent.register(context1 -> this.renderWaypoints());
    }

    void applyConfig(final WaypointsModule.WaypointsConfig settings) {
        this.settings = settings;
    }

    private void updateVisibility() {
        // hasWaypoints starts true and turns false at the first enabled source, so
        // hasVisibleWaypoints ends true exactly when at least one source is enabled. An empty
        // sources array gives false.
        boolean hasWaypoints = true;

        for (final ComponentHolder source : this.sources) {
            if (source.isEnabled()) {
                hasWaypoints = false;
                break;
            }
        }

        this.hasVisibleWaypoints = !hasWaypoints;
    }

    private void renderWaypoints() {
        if (!this.hasVisibleWaypoints) return;

        final class_898 dispatcher = this.minecraft.method_1561();

        final class_1297 entity = dispatcher.field_4686.method_19331();
        // Distances need this entity from field_4686, so without it the frame is skipped.
        if (entity == null) return;

        final double clampDistance = 0;
        // The draw limit is 18 times method_41753() of that option; a value of 12 gives 216
        // blocks.
        final double maxDistance = this.minecraft.field_1690.method_42503().method_41753() * 18.0;

        // A fresh stack is reset to identity each frame, so every translation below is a
        // camera-relative offset.
        Matrix4fStack stack = new Matrix4fStack(32);
        stack.pushMatrix();
        stack.identity();

        final List<SortableTinted> waypoints = new ArrayList<>();
        // Only enabled sources contribute, and their getChildren results are merged into one list.
        for (ComponentHolder source : this.sources) {
            if (!source.isEnabled()) continue;
            waypoints.addAll(source.getChildren());
        }
        final List<SortableTinted> waypointsToRender = new ArrayList<>(waypoints);

        // Comparing d2 before d1 sorts descending, so the farthest waypoint is submitted first and
        // the nearest last.
        waypointsToRender.sort((o1, o2) -> {
            final double d1 = distanceTo(o1.getSortOrder(), o1.getPriority(), o1.getSlotIndex(), entity);
            final double d2 = distanceTo(o2.getSortOrder(), o2.getPriority(), o2.getSlotIndex(), entity);
            return Double.compare(d2, d1);
        });

        final ISceneCollector sink = this.renderContext.createCollector(RenderPhase.WORLD_AFTER_TRANSLUCENCY);
        for (final SortableTinted waypoint : waypointsToRender) {

            if (waypoint instanceof Waypoint) {
                final Waypoint locationZone = (Waypoint) waypoint;
                if (!locationZone.isToggled()) continue;
            }

            renderWaypoint(waypoint, dispatcher, entity, maxDistance, stack, sink);
        }
    }

    private void renderWaypoint(
            final SortableTinted waypoint,
            final class_898 dispatcher,
            final class_1297 entity,
            final double maxDistance,
            final Matrix4fStack stack,
            final ISceneCollector sink
    ) {
        boolean obstructed = false;

        // The camera position from field_4686 is the origin for all the offsets below.
        final double camX = dispatcher.field_4686.method_71156().field_1352;
        final double camY = dispatcher.field_4686.method_71156().field_1351;
        final double camZ = dispatcher.field_4686.method_71156().field_1350;

        // getSortOrder, getPriority and getSlotIndex serve as the waypoint's x, y and z here and
        // in distanceTo.
        double waypointX = waypoint.getSortOrder() - camX;
        double waypointY = waypoint.getPriority() - camY;
        double waypointZ = waypoint.getSlotIndex() - camZ;

        // Distance is measured from the entity, while the offsets are measured from the camera.
        double distance = distanceTo(waypoint.getSortOrder(), waypoint.getPriority(), waypoint.getSlotIndex(), entity);
        final double originalDistance = distance;

        // Past the limit, each camera offset is scaled by maxDistance/distance. For example,
        // distance 400 with limit 200 halves each offset, and obstructed then suppresses the
        // ground ring.
        if (distance > maxDistance) {
            waypointX = (waypointX / distance) * maxDistance;
            waypointY = (waypointY / distance) * maxDistance;
            waypointZ = (waypointZ / distance) * maxDistance;

            distance = maxDistance;
            obstructed = true;
        }

        // Label scale grows with the clamped distance: 10 blocks gives (1 + 1) * 0.0266 = 0.0532,
        // and 200 gives 21 * 0.0266 = 0.5586.
        final float scale = ((float) distance * 0.1F + 1.0F) * 0.0266F;
        final int corners = 10;
        final int wedges = 26;
        // With beamScale 1, bw = 8 * 0.0625 = 0.5; with 2, it is 1.0.
        final float bw = BEAM_RADIUS_WIDTH * 0.0625F * (float) this.settings.beamScale;
        // The beam top follows the camera 25 blocks up, kept within 100..256; camY 64 gives 100,
        // and camY 300 gives 256.
        final float topY = MathUtils.clampFloat((float) (camY + 25), 100, 256);
        final float bottomY = -64; // Always start from the bottom
        final int color;
        // Chroma waypoints take the current rainbow colour each frame. The others use the ARGB int
        // from Color.getRGB, alpha included.
        if (waypoint.getColor().isChroma()) {
            color = ItemRenderUtil.getRainbowColor();
        } else {
            color = waypoint.getColor().getColor().getRGB();
        }

        // Unpacks ARGB: 0x80FF0000 gives a 128, r 255, g 0, b 0.
        final int a = (int) (1.0f * (color >> 24 & 255));
        final int r = color >> 16 & 255;
        final int g = color >> 8 & 255;
        final int b = color & 255;
        final class_243 centerPoint = new class_243(waypoint.getSortOrder(), waypoint.getPriority(), waypoint.getSlotIndex());
        final class_243 camPos = new class_243(camX, camY, camZ);
        // Beam
        if (this.settings.showBeam) {
            stack.pushMatrix();
            // x and z move 0.5 to the block centre. y uses -camY instead of the waypoint offset,
            // so the beam's vertical span comes from bottomY and topY, not from the waypoint
            // height.
            stack.translate((float) waypointX + 0.5f, (float) -camY, (float) (waypointZ + 0.5));
            stack.rotate(class_7833.field_40714.rotationDegrees(-90));
            final int cornerVertices = 40; // 10 * (corners 2 top + 2 bottom)
            sink.submitGeometry(DeferredGeometry.createTransformed("WaypointBeam", this.bufferSource, this.labelCache, cornerVertices, centerPoint, camPos, stack, (buffer, matrix) -> renderBeam(buffer, matrix, bw, bottomY, topY, corners, r, g, b, a)));
            stack.popMatrix();
        }
        // Ground Circle
        if (!obstructed) {
            // Circle parallel to ground
            stack.pushMatrix();
            stack.translate((float) waypointX + 0.5f, (float) -camY, (float) (waypointZ + 0.5));
            stack.rotate(class_7833.field_40714.rotationDegrees(-90));
            stack.rotate(class_7833.field_40714.rotationDegrees(180));
            stack.translate(0.0F, 0.0F, -waypoint.getPriority() - 0.001F);
            final int ringVertices = 104; // 26 * (wedges 2 top + 2 bottom)
            final float circleEdging = 0.1F;
            // The ring spans from bw + 0.1 to that plus this negative offset. With beamScale 1,
            // the radii are 0.6 and 0.53, a band 0.07 wide.
            final float radiusModifier = -0.07F * (float) this.settings.beamScale;
            sink.submitGeometry(DeferredGeometry.createTransformed("WaypointGroundCircle", this.bufferSource, this.labelCache, ringVertices, centerPoint, camPos, stack, (buffer, matrix) -> renderRing(buffer, matrix, bw + circleEdging, radiusModifier, wedges, r, g, b, a)));
            stack.popMatrix();
        }

        // Labels
        String labelText = waypoint.getName() + " [" + (int) originalDistance + "m]";
        // Distance from client to label
        stack.pushMatrix();
        {
            // Label
            final double delta = Math.sqrt(waypointX * waypointX + waypointY * waypointY + waypointZ * waypointZ);
            // The label sits 0.5 into the block and 2 above the waypoint, using the possibly
            // clamped offset.
            float x = (float) waypointX + 0.5f;
            float y = (float) waypointY + 2f;
            float z = (float) waypointZ + 0.5f;
            // Beyond one block, the label is pulled one unit toward the camera along the offset's
            // unit vector; offset (10, 0, 0) puts x at 10.5 - 1 = 9.5.
            if (delta > 1) {
                x -= (float) (waypointX / delta);
                y -= (float) (waypointY / delta);
                z -= (float) (waypointZ / delta);
            }

            stack.translate(x, y, z);
            stack.rotate(GameAccess.getCameraRotation(class_310.method_1551()));
            // The negative y scale flips the vertical axis of what is drawn after it.
            stack.scale(scale, -scale, scale);
            final int backgroundColor = 0x99000000;
            // With showName off, only the push and pop happen and no label is submitted.
            if (this.settings.showName) {
                stack.scale((float) this.settings.nameScale, (float) this.settings.nameScale, (float) this.settings.nameScale);
                final float textWidth = ItemRenderUtil.getStringWidth(labelText);
                final float textHeight = ItemRenderUtil.getBaseSize();
                float borderSize = 5.0F;
                // The box is the text size plus 5 on each axis and centred on the origin. The text
                // at z 0.2 and the box at z 0.1 stay on separate planes.
                float w = textWidth + borderSize;
                float h = textHeight + borderSize;
                final float z2 = 0.1F;
                final float textZIndex = 0.2F;
                // The border takes the waypoint's colour, 1 unit thick, with a corner radius equal
                // to borderSize.
                BoxStyle style = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(backgroundColor)).setBorderBrush(new SolidColor(ColorUtil.argb(r, g, b, a))).setBorderThickness(1.0F).setCornerRadius(borderSize).build();
                BackgroundRenderCommand rect = new BackgroundRenderCommand(this.labelStyle, new Transform(stack), -w / 2.0F, -h / 2.0F, z2, w, h, style);
                TextElement2 label = new TextElement2(RenderStateKey.NO_DEPTH, new Transform(stack), -textWidth / 2.0F, -textHeight / 2.0F, textZIndex, TextSequence.of(labelText), Brushes.getDefault());
                sink.submit(rect);
                sink.submit(label);
            }
        }
        stack.popMatrix();
    }

    /**
     * Each of the wingCount steps emits one quad whose two upper corners coincide at (0, 0, maxY).
     * Each quad is therefore a triangle rising from the beamRadius circle at minY to a single
     * point, which makes the beam a cone narrowing to its top. With 10 wings, angles step by 36
     * degrees and 40 vertices are written.
     */
    private static void renderBeam(class_287 vertexConsumer, Matrix4f positionMatrix, float beamRadius, float minY, float maxY, int wingCount, int red, int green, int blue, int alpha) {
        for (int i = 0; i < wingCount; ++i) {
            final double startAngle = (double) i / wingCount * 2.0D * 3.141592653589793D;
            final float sinStart = (float) Math.sin((float) startAngle);
            final float cosStart = (float) Math.cos((float) startAngle);
            final double nextAngle = (double) (i + 1) / (double) wingCount * 2.0D * 3.141592653589793D;
            final float sinNext = (float) Math.sin((float) nextAngle);
            final float cosNext = (float) Math.cos((float) nextAngle);
            VertexEmitter.getBuilder().position(positionMatrix, sinStart * beamRadius, cosStart * beamRadius, minY).color(red, green, blue, alpha).finish(vertexConsumer);
            VertexEmitter.getBuilder().position(positionMatrix, 0.0F, 0.0F, maxY).color(red, green, blue, alpha).finish(vertexConsumer);
            VertexEmitter.getBuilder().position(positionMatrix, 0.0F, 0.0F, maxY).color(red, green, blue, alpha).finish(vertexConsumer);
            VertexEmitter.getBuilder().position(positionMatrix, sinNext * beamRadius, cosNext * beamRadius, minY).color(red, green, blue, alpha).finish(vertexConsumer);
        }
    }

    /**
     * For step i, outerAngle and innerAngle are the start and end angles of that step, not two
     * radii. The quad joins outerRadius and outerRadius + innerRadiusOffset between those angles,
     * all at local z 0. 26 sides give 104 vertices.
     */
    private static void renderRing(class_287 consumer, Matrix4f model, float outerRadius, float innerRadiusOffset, int sides, int parRed, int parGreen, int parBlue, int parAlpha) {
        for (int i = 0; i < sides; ++i) {
            final double outerAngle = (double) i / sides * 2 * 3.141592653589793D;
            final float sinOuter = (float) Math.sin((float) outerAngle);
            final float cosOuter = (float) Math.cos((float) outerAngle);
            final double innerAngle = (double) (i + 1) / (double) sides * 2 * 3.141592653589793D;
            final float sinInner = (float) Math.sin((float) innerAngle);
            final float cosInner = (float) Math.cos((float) innerAngle);
            VertexEmitter.getBuilder().position(model, sinInner * outerRadius, cosInner * outerRadius, 0).color(parRed, parGreen, parBlue, parAlpha).finish(consumer);
            VertexEmitter.getBuilder().position(model, sinInner * (outerRadius + innerRadiusOffset), cosInner * (outerRadius + innerRadiusOffset), 0).color(parRed, parGreen, parBlue, parAlpha).finish(consumer);
            VertexEmitter.getBuilder().position(model, sinOuter * (outerRadius + innerRadiusOffset), cosOuter * (outerRadius + innerRadiusOffset), 0).color(parRed, parGreen, parBlue, parAlpha).finish(consumer);
            VertexEmitter.getBuilder().position(model, sinOuter * outerRadius, cosOuter * outerRadius, 0).color(parRed, parGreen, parBlue, parAlpha).finish(consumer);
        }
    }

    /**
     * Straight-line distance from the entity's field_6014, field_6036 and field_5969; offsets (3,
     * 4, 0) give 5.
     */
    private static double distanceTo(int x, int y, int z, class_1297 entity) {
        final double d0 = (double) x - entity.field_6014;
        final double d1 = (double) y - entity.field_6036;
        final double d2 = (double) z - entity.field_5969;
        return Math.sqrt(d0 * d0 + d1 * d1 + d2 * d2);
    }
}
