/*
 * Draws the proximity and group voice ranges as two coloured spheres around the local player, and
 * draws a speaker's skin head with their name. renderRangeSpheres places the spheres relative to
 * the dispatcher's field_4686 point, writes both into one batched buffer sized for exactly their
 * vertices, and submits it for the WORLD_AFTER_TRANSLUCENCY phase. renderSpeakerHead looks the
 * player up in the client's player list and queues two layered skin-texture shapes and a name
 * label on layer 17.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_898;

import org.joml.Matrix4f;

public class VoiceRangeRenderer {

    /**
     * Shared builder that each renderRangeSpheres call turns into a RenderPipeline3, with alpha
     * blending for the translucent colours and depth testing so nearer geometry hides the spheres.
     */
    private static final RenderPipeline3.Builder RENDER_TYPE = new RenderPipeline3.Builder()
            .setShader(CoreShaders.getPositionColorShader())
            .setVertexFormat(VertexFormats.FormatHolders.positionTexFormatHolder)
            .enableAlphaBlend()
            .enableDepthTest();

    /**
     * LONGITUDE_STEPS covers half a turn, which is why drawSphere loops to twice that count.
     */
    private static final int LATITUDE_STEPS = 18;
    private static final int LONGITUDE_STEPS = 36;
    /**
     * 18 * 73 * 4 = 5256. Each sphere writes 18 bands * 73 steps * 2 vertices = 2628, so the two
     * spheres together fill 5256.
     */
    private static final int BUFFER_CAPACITY = LATITUDE_STEPS * (LONGITUDE_STEPS * 2 + 1) * 4;

    /**
     * Returns before drawing when field_4686 is null. Otherwise both spheres go into one buffer
     * requested under the key voice-range-sphere, the proximity range written first and the group
     * range second, each in its own ARGB colour.
     */
    public static void renderRangeSpheres(BufferBatcher batcher, double groupRange, double proximityRange) {

        class_898 dispatcher = class_310.method_1551()
                .method_1561();

        if (dispatcher.field_4686 == null) {
            return;
        }

        Vector3f2 position = new Vector3f2((float) class_310.method_1551().field_1724.method_23317(),
                (float) class_310.method_1551().field_1724.method_23318(),
                (float) class_310.method_1551().field_1724.method_23321());

        double x = dispatcher.field_4686.method_19326().field_1352;
        double y = dispatcher.field_4686.method_19326().field_1351;
        double z = dispatcher.field_4686.method_19326().field_1350;

        // Subtracting the field_4686 coordinates makes the centre relative to that point: a player
        // at (100, 64, -20) and a point at (98, 65.5, -20) give a centre of (2, -1.5, 0). The z
        // coordinate comes from position.value().
        float px = (float) (position.getX() - x);
        float py = (float) (position.getY() - y);
        float pz = (float) (position.value() - z);

        final RenderPipeline3 pipeline = RENDER_TYPE.build();

        class_287 buffer = batcher.getBuffer("voice-range-sphere", pipeline, BUFFER_CAPACITY);

        VoiceRangeRenderer.drawSphere(buffer,
                proximityRange,
                ColorUtil.argb(65, 65, 255, 125),
                px,
                py,
                pz);

        VoiceRangeRenderer.drawSphere(buffer,
                groupRange,
                ColorUtil.argb(0, 255, 0, 65),
                px,
                py,
                pz);

        // The buffer is submitted only after both spheres are written, and with the same pipeline
        // instance it was requested with.
        batcher.submit(new BufferBatcher.BufferBatchSubmission(RenderPhase.WORLD_AFTER_TRANSLUCENCY, pipeline, buffer));
    }

    /**
     * Each longitude step writes a pair of vertices, one on the band's lower ring and one on its
     * upper ring, so consecutive pairs outline the band's quads; a radius of 0 puts every vertex
     * on the centre.
     */
    private static void drawSphere(class_287 buffer,
                                   double radius,
                                   int color,
                                   float px,
                                   float py,
                                   float pz) {

        // dTheta is 10 degrees. dPhi is 5 degrees, so the 73 longitude steps cover the full 360.
        float dTheta = (float) Math.PI / LATITUDE_STEPS;
        float dPhi = (float) Math.PI / LONGITUDE_STEPS;

        // Latitude bands from -90 to +90 degrees, each swept around a full circle of longitude
        for (int i = 0; i < LATITUDE_STEPS; i++) {
            // theta1 starts at -pi/2 and grows by dTheta, so at i = 17 theta2 reaches +90 degrees,
            // where cos makes the ring radius about 0 at the pole. With radius 10 and theta -60
            // degrees the ring radius is 5 and the height about -8.66.
            float theta1 = (float) (-Math.PI / 2.0 + i * dTheta);
            float theta2 = theta1 + dTheta;

            float r1 = (float) (radius * Math.cos(theta1));
            float r2 = (float) (radius * Math.cos(theta2));
            float y1 = (float) (radius * Math.sin(theta1));
            float y2 = (float) (radius * Math.sin(theta2));

            // The last step, j = 72, repeats phi = 360 degrees, which lands on the same position
            // as j = 0 and closes the seam.
            for (int j = 0; j <= LONGITUDE_STEPS * 2; j++) {
                float phi = j * dPhi;

                float x1 = (float) (r1 * Math.cos(phi));
                float x2 = (float) (r2 * Math.cos(phi));

                // z uses -sin(phi), so rising phi traverses each ring in the opposite rotational
                // direction to a +sin layout.
                float z1 = (float) (r1 * -Math.sin(phi));
                float z2 = (float) (r2 * -Math.sin(phi));

                DrawHelper.getBuffer()
                        .vertex(false, px + x1, py + y1, pz + z1)
                        .color(color)
                        .writeTo(buffer);

                DrawHelper.getBuffer()
                        .vertex(false, px + x2, py + y2, pz + z2)
                        .color(color)
                        .writeTo(buffer);

            }
        }

    }

    /**
     * Returns without drawing when the uuid has no entry in method_1562().method_2871. Otherwise
     * everything is queued on batcher layer 17 instead of being drawn at once.
     */
    public static void renderSpeakerHead(HudLayerRenderer batcher,
                                         UUID uuid,
                                         String name,
                                         float x,
                                         float y,
                                         int color,
                                         float scale) {
        class_640 player = class_310.method_1551()
                .method_1562()
                .method_2871(uuid);

        if (player == null) {
            return;
        }

        // Both styles sample 8 by 8 regions of the 64 by 64 skin texture at u 8 and u 40, both at
        // v 8. The second style also gets a 1-unit border and a solid overlay colour, and it is
        // submitted after the first so it stacks on top.
        class_2960 texture = GameAccessUtil.getSkinTexture(player);

        ShapeStyle background = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new TintedTextureRegion(texture,
                        8.0F,
                        8.0F,
                        8,
                        8,
                        64,
                        64
                ))
                .build();

        ShapeStyle overlay = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new TintedTextureRegion(texture,
                        40.0F,
                        8.0F,
                        8,
                        8,
                        64,
                        64
                ))
                .setBorderWidth(1.0F)
                .setOverlay(new SolidColor(ColorUtil.argb(0, 255, 0, 255)))
                .build();

        // Both shapes take their own copy of the current model matrix, x + scale and y + scale as
        // position, scale as size and a span from 0 to 360.
        ColoredPosition tooltipInstructionInfo =
                new ColoredPosition(RenderLayer.WITH_CATEGORY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        x + scale,
                        y + scale,
                        0.0F,
                        scale,
                        0.0F,
                        0.0F,
                        360.0F,
                        background
                );

        ColoredPosition tooltipInstruction =
                new ColoredPosition(RenderLayer.WITH_CATEGORY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        x + scale,
                        y + scale,
                        0.0F,
                        scale,
                        0.0F,
                        0.0F,
                        360.0F,
                        overlay
                );

        batcher.submitForLayer(17L, tooltipInstructionInfo);
        batcher.submitForLayer(17L, tooltipInstruction);

        TextStyle2 state = TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(0xFFFFFFFF))
                .shadow(true)
                .build();

        // The name starts 3 units past x + 2 * scale and sits half of field_2000 above y + scale.
        // For example, x 10, y 20, scale 8 and field_2000 9 place it at (29, 23.5).
        Placement placement = new Placement(ValueKey.DEFAULT_PRIMARY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                x + scale * 2 + 3,
                y + scale - class_310.method_1551().field_1772.field_2000 / 2F,
                FormattedText.plain(name),
                state
        );

        batcher.submitForLayer(17L, placement);

    }

}
