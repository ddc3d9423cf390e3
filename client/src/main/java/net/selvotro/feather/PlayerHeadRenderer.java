/*
 * Draws a player's skin head as a circle with its second layer on top, followed by the name in
 * shadowed text, by submitting scene nodes to the given collector. The player entry is looked up
 * by uuid.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;

public class PlayerHeadRenderer {
    private static final RenderPipeline3 HEAD_PIPELINE = new RenderPipeline3.Builder().setShader(SurfaceRenderTypes.getTexturedSurface())
            .setPrimitiveType(PrimitiveType.TRIANGLE_STRIP)
            .enableAlphaBlending()
            .enableDepth()
            .build();

    public static void renderPlayerHead(ZLayerMatrixStack matrixStack, ISceneCollector sceneCollector, UUID uuid, String playerName, float xIn, float yIn, int points, float radius) {
        // A missing entry for the uuid ends the call before anything is submitted, including the
        // name.
        class_640 playerInfo = class_310.method_1551().method_1562().method_2871(uuid);
        if (playerInfo == null) {
           return;
        }

        class_2960 skinLocation = MinecraftAccess.getSkinTexture(playerInfo);
        // Both styles sample an 8×8 region of the 64×64 skin texture: the base at (8, 8) and the
        // second layer at (40, 8).
        BoxStyle baseHead = BoxStyle.BoxStyleBuilder.obtain().setBackground(new TextureView(skinLocation, 8f, 8f, 8, 8, 64, 64)).build();
        BoxStyle secondHeadLayer = BoxStyle.BoxStyleBuilder.obtain().setBackground(new TextureView(skinLocation, 40f, 8f, 8, 8, 64, 64)).setBorderThickness(1f).setBorderBrush(new SolidColor(ColorUtil.argb(0, 255, 0, 255))).build();


        // Both arcs span 0 to 360 around the same center (xIn + radius, yIn + radius); the second
        // layer's fourth argument is 1 instead of 0.
        ArcSceneNode circleDataHead = new ArcSceneNode(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), xIn + radius, yIn + radius, 0, radius, 0, 0, 360, baseHead);
        ArcSceneNode circleDataHat = new ArcSceneNode(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), xIn + radius, yIn + radius, 1, radius, 0, 0, 360, secondHeadLayer);
        sceneCollector.submit(circleDataHead);
        sceneCollector.submit(circleDataHat);

        TextStyle2 textStyle = TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(-1))
                .shadow(true)
                .build();
        // With xIn 10, yIn 20 and radius 8, the circle is centered at (18, 28), and the text
        // starts at x 29, y 23.5, i.e. 3 units right of the circle and 4.5 above its center.
        sceneCollector.submit(new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(), xIn + radius * 2 + 3, yIn + radius - 9 / 2f, TextSequence.of(playerName), textStyle));
    }
}
