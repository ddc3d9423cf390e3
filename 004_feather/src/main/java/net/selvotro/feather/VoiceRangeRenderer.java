/*
 * Draws two translucent spheres around the position of field_1724 for the two voice distances, and
 * draws a player's head and name for the HUD. renderVoiceRanges computes coordinates relative to
 * the position from field_4686.method_71156() and submits one deferred geometry whose callback
 * fills the buffer through drawSphere. renderPlayerLabel submits two head layers and a text label
 * to the scene sink it is given.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_898;

public class VoiceRangeRenderer {

    /**
     * Built once when the class loads and shared by every call: translucent blending with the
     * default depth test.
     */
    private static final RenderPipeline3 VOICE_RANGE_PIPELINE = new RenderPipeline3.RenderPipelineBuilder()
                                                               .setShader(SurfaceShaders.getDefaultShader())
                                                               .setElementSlot(VertexElements.ElementSlots.SLOT_4)
                                                               .enableTranslucentBlend()
                                                               .enableDefaultDepthTest()
                                                               .build();

    private static final ProgramUniforms VOICE_RANGE_UNIFORMS = ProgramUniforms.createDefault(VOICE_RANGE_PIPELINE);

    private static final int LAT_STEPS = 18;
    private static final int LON_STEPS = 36;
    /**
     * Counts vertices for both spheres: 18 bands times 73 steps times 2 vertices per step gives
     * 2628 per sphere, or 5256 for two.
     */
    private static final int RANGE_BUFFER_SIZE = LAT_STEPS * (LON_STEPS * 2 + 1) * 4;

    public static void renderVoiceRanges(DeferredRenderQueue renderQueue, double maxVoiceDistance, double forceShareVoiceDistance) {
        class_898 dispatcher = class_310.method_1551().method_1561();
        // Nothing is drawn while field_4686 is null, since the offset origin comes from it.
        if (dispatcher.field_4686 == null) {
            return;
        }

        ColorScheme startPos = new ColorScheme((float) class_310.method_1551().field_1724.method_23317(), (float) class_310.method_1551().field_1724.method_23318(), (float) class_310.method_1551().field_1724.method_23321());
        double camX = dispatcher.field_4686.method_71156().field_1352;
        double camY = dispatcher.field_4686.method_71156().field_1351;
        double camZ = dispatcher.field_4686.method_71156().field_1350;

        // Vertices are emitted as offsets from that origin; a player at x 100.5 with the origin at
        // 98.0 gives x = 2.5.
        float x = (float) (startPos.getX() - camX);
        float y = (float) (startPos.getY() - camY);
        float z = (float) (startPos.getZ() - camZ);

        class_243 startPos2 = new class_243(startPos.getX(), startPos.getY(), startPos.getZ());
        class_243 camPos = new class_243(camX, camY, camZ);

        // Queued for the WORLD_AFTER_TRANSLUCENCY phase rather than drawn at once.
        SceneSink target = renderQueue.forFrame(RenderPhase.WORLD_AFTER_TRANSLUCENCY);

        final int blue = ColorUtil.pack(65, 65, 255, 125);
        final int green = ColorUtil.pack(0, 255, 0, 65);

        target.submitGeometry(DeferredVertexGeometry.createAtDistance(
            "VoiceRangeSpheres",
            VOICE_RANGE_PIPELINE,
            VOICE_RANGE_UNIFORMS,
            RANGE_BUFFER_SIZE,
            startPos2,
            camPos,
            buffer -> {
                // The forceShare sphere is emitted first, then the max distance sphere; both fill
                // one buffer sized by RANGE_BUFFER_SIZE.
                drawSphere(buffer, forceShareVoiceDistance, blue, x, y, z);
                drawSphere(buffer, maxVoiceDistance, green, x, y, z);
            }
        ));
    }

    private static void drawSphere(class_287 buffer, double radius, int argb, float x, float y, float z) {
        // Latitude spans pi in 18 bands of 10 degrees starting at the bottom pole, while longitude
        // advances in 5 degree steps; j runs from 0 to 72 inclusive, so the last pair lands back
        // on 360 degrees and closes the seam.
        final float latStep = (float) (Math.PI / LAT_STEPS);
        final float lonStep = (float) (Math.PI / LON_STEPS);

        for(int i = 0; i < LAT_STEPS; i++) {
            float lat0 = (float) (-Math.PI / 2 + i * latStep);
            float lat1 = lat0 + latStep;

            float y0 = (float) (radius * Math.sin(lat0));
            float y1 = (float) (radius * Math.sin(lat1));
            float r0 = (float) (radius * Math.cos(lat0));
            float r1 = (float) (radius * Math.cos(lat1));

            // Each step emits one vertex on the band's lower ring and one on its upper ring; at i
            // = 0 the lower radius r0 is 0, so those vertices sit at the bottom pole, y = -radius.
            for(int j = 0; j <= LON_STEPS * 2; j++) {
                float lon = j * lonStep;
                float x0 = (float) (r0 * Math.cos(lon));
                float x1 = (float) (r1 * Math.cos(lon));
                float z0 = (float) (-r0 * Math.sin(lon));
                float z1 = (float) (-r1 * Math.sin(lon));

                VertexEmitter.getBuilder().position(false, x + x0, y + y0, z + z0).color(argb).emit(buffer);
                VertexEmitter.getBuilder().position(false, x + x1, y + y1, z + z1).color(argb).emit(buffer);
            }
        }
    }

    public static void renderPlayerLabel(SceneSink target, UUID playerId, String playerName, float x, float y, int index, float headSize) {
        // No label is drawn when method_2871 returns null for this id.
        class_640 info = class_310.method_1551().method_1562().method_2871(playerId);
        if(info == null) {
            return;
        }

        class_2960 texture = GameAccess.getSkinTexture(info);

        // The two layers differ in the first offset passed to TexturedRect2, 8 versus 40; the
        // second also adds a stroke width of 1 and a shadow modulator, and is passed 1 instead of
        // 0 as the fifth ThemedWidget argument.
        final DrawStyle headStyle = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new TexturedRect2(texture, 8.0f, 8.0f, 8, 8, 64, 64))
                .build();
        final DrawStyle headStyle2 = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new TexturedRect2(texture, 40.0f, 8.0f, 8, 8, 64, 64))
                .setStrokeWidth(1.0f)
                .setShadow(new ColorModulator(ColorUtil.pack(0, 255, 0, 255)))
                .build();
        final ThemedWidget renderable = new ThemedWidget(RenderLayer.HUD, new MatrixHolder(ErrorGuard.getMatrix()), x + headSize, y + headSize, 0, headSize, 0.0f, 0.0f, 360.0f, headStyle);
        final ThemedWidget renderable2 = new ThemedWidget(RenderLayer.HUD, new MatrixHolder(ErrorGuard.getMatrix()), x + headSize, y + headSize, 1, headSize, 0.0f, 0.0f, 360.0f, headStyle2);

        target.submitSceneData(renderable);
        target.submitSceneData(renderable2);

        RenderState2 style = RenderState2.RenderStateBuilder.createDefault()
                .setColor(new ColorModulator(-1))
                .setShadowEnabled(true)
                .build();

        // The name starts at x + 2*headSize + 3 and is offset by half of field_2000 from y +
        // headSize; x 10 and head size 8 give a label x of 29.
        target.submitSceneData(new StyledLabel(
            HashedKey.PRIMARY,
            new MatrixHolder(ErrorGuard.getMatrix()),
            x + headSize * 2.0f + 3.0f,
            (float) (y + headSize - class_310.method_1551().field_1772.field_2000 / 2.0f),
            FormattedText.fromString(playerName),
            style
        ));
    }

}
