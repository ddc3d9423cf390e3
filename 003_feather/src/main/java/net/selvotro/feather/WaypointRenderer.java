/*
 * Draws the world-space markers for every WaypointViewSource it was given: a tall beam, a flat
 * ring at the waypoint's height, and, when showName is on, a name label with the distance. A
 * player-tick listener caches whether any source has visible waypoints. An after-setup callback
 * then gathers each source's visible entries, sorts them from farthest to nearest, and draws each
 * one. Beam and ring vertices go into a BufferBatcher buffer submitted per waypoint, while labels
 * are collected into one RenderBatch handed to the HudLayerRenderer at WORLD_AFTER_TRANSLUCENCY.
 * setSettings must be called before drawing.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_898;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

class WaypointRenderer {
    /**
     * Base slice count; the beam uses SEGMENTS + 2 = 10 slices.
     */
    private static final int SEGMENTS = 8;
    /**
     * BEAM_BOTTOM_Y is the beam's lowest world height, and BUILD_HEIGHT is the upper clamp on its
     * top.
     */
    private static final int BEAM_BOTTOM_Y = -64;
    private static final int BUILD_HEIGHT = 256;

    private final class_310 client;
    private final RenderLayerType renderLayer = RenderTypes2.getGlyphType();
    private final ShaderLayoutManager renderer;
    private final BufferBatcher renderQueue;
    private final HudLayerRenderer renderPipeline;
    private final List<WaypointViewSource> sources;

    private WaypointModule.Settings settings;
    /**
     * Written on each player tick by updateVisibility and read first in renderWaypoints, so frames
     * with nothing to show skip all work.
     */
    private boolean anyVisible = false;

    private final LayoutKey nameStyle = new LayoutKey(DepthState.ALWAYS_NO_WRITE, BlendState.ALPHA_BLEND, ColorMask.ALL);

    WaypointRenderer(
        ShaderLayoutManager renderer,
        BufferBatcher renderQueue,
        HudLayerRenderer renderPipeline,
        WaypointViewSource... sources
    ) {
        this.client = class_310.method_1551();
        this.renderer = renderer;
        this.renderQueue = renderQueue;
        this.renderPipeline = renderPipeline;
        this.sources = Arrays.asList(sources);

        // Registration happens in the constructor, so each instance adds its own tick and render
        // listeners.
        TickEvents.playerTickListeners.register((player, world) -> this.updateVisibility());

        Events.afterSetup.register(context -> this.renderWaypoints());
    }

    void setSettings(WaypointModule.Settings settings) {
        this.settings = settings;
    }

    private void updateVisibility() {
        // The local starts true and becomes false on the first source reporting waypoints. Its
        // negation, stored in the field, is therefore true exactly when at least one source has
        // some.
        boolean anyVisible = true;
        for (WaypointViewSource source : this.sources) {
            if (source.hasVisibleWaypoints()) {
                anyVisible = false;
                break;
            }
        }

        this.anyVisible = !anyVisible;
    }

    private void renderWaypoints() {
        // If there's no waypoint then there's no beacon!
        if (!this.anyVisible) return;
        class_898 renderManager = this.client.method_1561();
        // Distances are measured from this entity; when it is null, nothing is drawn.
        class_1297 entity = renderManager.field_4686.method_19331();
        if (entity == null) return;

        double p = 0.0;
        // Beyond this distance, markers are pulled in along their direction; with a GUI scale of 2
        // the limit is 36 units.
        double maxDistance = 18.0 * GameOptionsWrapper.getInstance()
                .getGuiScaleOption()
                .getValue();

        Matrix4fStack stack = new Matrix4fStack(32);
        stack.pushMatrix();
        stack.identity();

        // hasVisibleWaypoints is checked again per source because the cached flag can be a tick
        // old.
        List<WaypointView> waypoints = new ArrayList<>();
        for (WaypointViewSource source : this.sources)  {
            if (!source.hasVisibleWaypoints()) continue;
            waypoints.addAll(source.getVisibleWaypoints());
        }

        long layer = 1L;
        RenderBatch batch = new RenderBatch(1L, false);
        waypoints = new ArrayList<>(waypoints);

        waypoints.sort((w1, w2) -> {
            double d1 = distanceTo(
                w1.getPosX(),
                w1.getPosY(),
                w1.getPosZ(),
                entity
            );

            double d2 = distanceTo(
                w2.getPosX(),
                w2.getPosY(),
                w2.getPosZ(),
                entity
            );

            // Arguments are swapped so larger distances sort first, and far markers are drawn
            // before near ones.
            return Double.compare(d2, d1);
        });

        for (WaypointView waypoint : waypoints) {
            // Saved waypoints switched off are skipped; other views such as WaypointData are
            // always drawn.
            if(waypoint instanceof SavedWaypoint saved && !saved.isToggled()) continue;
            this.renderWaypoint(waypoint, renderManager, entity, maxDistance, stack, batch);
        }
        this.renderPipeline.addLayer(RenderPhase.WORLD_AFTER_TRANSLUCENCY, batch);
    }

    private void renderWaypoint(
            WaypointView point,
            class_898 renderManager,
            class_1297 entity,
            double maxDistance,
            Matrix4fStack stack,
            RenderBatch batch
    ) {
        double d0 = renderManager.field_4686.method_19326().field_1352;
        double d1 = renderManager.field_4686.method_19326().field_1351;
        double d2 = renderManager.field_4686.method_19326().field_1350;

        // x, y, z are offsets from renderManager.field_4686.method_19326(), while distance comes
        // from the entity's fields in distanceTo.
        double x = point.getPosX() - d0;
        double y = point.getPosY() - d1;
        double z = point.getPosZ() - d2;
        double distance = distanceTo(point.getPosX(), point.getPosY(), point.getPosZ(), entity);
        double realDistance = distance;

        boolean shortBeam = false;
        // Far points keep their direction but sit at maxDistance. With maxDistance 36 and distance
        // 72, each offset is halved. realDistance keeps 72 for the label, and shortBeam suppresses
        // the ring.
        if (distance > maxDistance) {
            x = x / distance * maxDistance;
            y = y / distance * maxDistance;
            z = z / distance * maxDistance;
            distance = maxDistance;
            shortBeam = true;
        }

        // The label grows with distance: at distance 10 the scale is (1 + 1) × 0.0266 = 0.0532.
        float scale = ((float) distance * 0.1f + 1.0f) * 0.0266f;

        int turns = SEGMENTS + 2;
        int innerTurns = 26;
        float scaleIBY = 0.5f * (float) this.settings.beamScale;

        float h2 = BEAM_BOTTOM_Y;
        // The beam top follows camera Y plus 25, clamped to 100..256: camera Y 64 gives 89, raised
        // to 100, while Y 200 gives 225.
        float h = MathUtils.clamp((float) (d1 + 25), 100, BUILD_HEIGHT);

        int rgb = point.getColor().isChroma() ? BaseMatrixTransform
            .getChromaState().getRgb() : point.getColor().getColor().getRGB();

        float a = 1.f;
        // Alpha comes from the color's top byte scaled by a, which is 1, so it passes through
        // unchanged.
        int alpha = (int) (a * (rgb >> 24 & 0xFF));
        int r = (rgb >> 16 & 0xFF);
        int g = (rgb >> 8 & 0xFF);
        int b = (rgb & 0xFF);

        stack.pushMatrix();
        {
            // Translating by -d1 puts world Y 0 at the origin's height, and the -90 degree X
            // rotation turns local Z into world up, so drawBeam's h2 and h are world heights.
            stack.translate((float) x + 0.5f, (float)-d1, (float) (z + 0.5));
            stack.rotate(AxisConstants.X_AXIS.rotationDegrees(-90.0f));

            // four vertices per segment of the beam and the ring
            int size = (turns + innerTurns) * 4;
            class_287 buffer = null;

            // A buffer is requested only if something will be drawn into it: the beam when
            // showBeam is on, or the ring when the point is within maxDistance.
            if(this.settings.showBeam || !shortBeam) {
                buffer = this.renderQueue.getBuffer("WaypointRenderer", this.renderLayer, size);
            }

            if(this.settings.showBeam && buffer != null) {
                drawBeam(buffer, stack, scaleIBY, h2, h, turns, r, g, b, alpha);
            }

            // The 180 degree turn makes the net rotation +90 about X, so local Z points down and
            // the XY plane lies flat. Translating Z by -posY - 0.001 puts the ring at the
            // waypoint's height plus 0.001.
            stack.rotate(AxisConstants.X_AXIS.rotationDegrees(180.0f));
            stack.translate(0.0f, 0.0f, -point.getPosY() - 0.001f);

            if(!shortBeam && buffer != null) {
                drawRing(buffer, stack, scaleIBY + 0.1f, -0.07f * (float) this.settings.beamScale, innerTurns, r, g, b, alpha);
            }

            if(buffer != null) {
                this.renderQueue.submit(new BufferBatcher.BufferBatchSubmission(
                        RenderPhase.WORLD_AFTER_TRANSLUCENCY,
                        this.renderLayer,
                        buffer
                ));
            }
        }
        stack.popMatrix();

        // The label shows the unclamped distance truncated to an integer, for example "Home
        // [72m]".
        String text = point.getName() + " [" + (int) realDistance + "m]";

        stack.pushMatrix();
        {
            // The label sits 2 units above the clamped position and faces along getCameraRotation,
            // with the Y axis flipped by the negative scale.
            stack.translate((float) (x + 0.5), (float) (y + 2.0), (float) (z + 0.5));
            stack.rotate(GameAccessUtil.getCameraRotation(class_310.method_1551()));
            stack.scale(scale, -scale, scale);

            int bg = 0x99000000;

            if(this.settings.showName) {
                // nameScale multiplies on top of the distance scale and applies only when names
                // are shown.
                stack.scale(
                    (float) this.settings.nameScale,
                    (float) this.settings.nameScale,
                    (float) this.settings.nameScale
                );

                float textWidth = TextRenderHelper.getTextWidth(text);
                float textHeight = TextRenderHelper.getLineHeight();
                float centerX = -textWidth / 2f;
                float centerY = -textHeight / 2f;

                // The background box is 5 units wider and taller than the text and centred on the
                // same origin; its quad uses nameStyle and sits at z -1.
                float w = textWidth + 5;
                float boxH = textHeight + 5;

                // Each shape takes a copy of the current matrix, since the stack is popped before
                // the batch is drawn.
                Placement component = new Placement(
                        ValueKey.DEFAULT_SECONDARY,
                        new Matrix4f(stack),
                        centerX,
                        centerY,
                        FormattedText.fromString(text),
                        TextureFactory.getEmptyTexture()
                );

                ShapeStyle shapeStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                        .setBackground(new IntKey(bg))
                        .setOverlay(new IntKey(ColorUtil.argb(r, g, b, alpha)))
                        .setBorderWidth(1.0f)
                        .setShadowRadius(5.0f)
                        .build();

                Quad bakedQuad = new Quad(
                        nameStyle,
                        new Matrix4f(stack),
                        -w / 2f,
                        -boxH / 2f,
                        -1,
                        w,
                        boxH,
                        shapeStyle
                );

                // The box is added to the batch before its text.
                batch.add(bakedQuad);
                batch.add(component);
            }
        }
        stack.popMatrix();
    }

    private static void drawBeam(
        class_287 buffer,
        Matrix4fStack stack,
        float width,
        float h2,
        float h,
        int slices,
        int r,
        int g,
        int b,
        int a
    ) {
        // Each slice emits four vertices: two base points on a circle of radius width at h2, and
        // the apex on the axis at h twice. Every quad therefore collapses into a triangle, and the
        // slices together form a cone.
        for (int i = 0; i < slices; ++i) {
            double angle = (double)i / slices * 2.0 * Math.PI;

            float c1 = (float) Math.sin((float) angle);
            float c2 = (float) Math.cos((float) angle);

            double nextAngle = (double)(i + 1) / slices * 2.0 * Math.PI;

            float s1 = (float) Math.sin((float) nextAngle);
            float s2 = (float) Math.cos((float) nextAngle);

            DrawHelper.getBuffer().setUv(0.5f, 0.5f);

            // Bottom Left
            DrawHelper.getBuffer()
                    .position(stack, c1 * width, c2 * width, h2)
                    .color(r, g, b, a)
                    .addTo(buffer);

            // Top Right
            DrawHelper.getBuffer()
                    .position(stack, 0.0f, 0.0f, h)
                    .color(r, g, b, a)
                    .addTo(buffer);

            // Top Right
            DrawHelper.getBuffer()
                    .position(stack, 0.0f, 0.0f, h)
                    .color(r, g, b, a)
                    .addTo(buffer);

            // Bottom Right
            DrawHelper.getBuffer()
                    .position(stack, s1 * width, s2 * width, h2)
                    .color(r, g, b, a)
                    .addTo(buffer);
        }
    }

    private static void drawRing(
        class_287 buffer,
        Matrix4fStack stack,
        float width,
        float height,
        int slices,
        int r,
        int g,
        int b,
        int a
    ) {
        // Each slice is a quad between radius width and width + height. With beamScale 1, width is
        // 0.6 and height is -0.07, so the band runs from 0.53 to 0.6.
        for (int i = 0; i < slices; ++i) {
            double angle = (double)i / slices * 2.0 * Math.PI;

            float cS = (float) Math.sin((float) angle);
            float cC = (float) Math.cos((float) angle);

            double nextAngle = (double) (i + 1) / slices * 2.0 * Math.PI;

            float sS = (float) Math.sin((float) nextAngle);
            float sC = (float) Math.cos((float) nextAngle);

            DrawHelper.getBuffer().setUv(0.5f, 0.5f);

            // Bottom Left
            DrawHelper.getBuffer()
                .position(stack, sS * width, sC * width, 0)
                .color(r, g, b, a)
                .addTo(buffer);

            // Top Left
            DrawHelper.getBuffer()
                .position(stack, sS * (width + height), sC * (width + height), 0)
                .color(r, g, b, a)
                .addTo(buffer);

            // Top Right
            DrawHelper.getBuffer()
                .position(stack, cS * (width + height), cC * (width + height), 0)
                .color(r, g, b, a)
                .addTo(buffer);

            // Bottom Right
            DrawHelper.getBuffer()
                .position(stack, cS * width, cC * width, 0)
                .color(r, g, b, a)
                .addTo(buffer);
        }
    }

    /**
     * Euclidean distance from integer coordinates to the entity's field_6014, field_6036 and
     * field_5969 values, with no half-unit offset.
     */
    private static double distanceTo(int x, int y, int z, class_1297 entity) {
        double d0 = (double)x - entity.field_6014;
        double d1 = (double)y - entity.field_6036;
        double d2 = (double)z - entity.field_5969;

        return Math.sqrt(d0 * d0 + d1 * d1 + d2 * d2);
    }

}
