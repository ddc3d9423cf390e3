package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.minecraft.class_2960;

/**
 * The default crosshair: the game's own 15 by 15 crosshair sprite, tinted with the crosshair color
 * and centred on the origin.
 */
public class CrosshairHud extends CrosshairRenderer2 {
    private static final class_2960 CROSSHAIR_TEXTURE = class_2960.method_60656("textures/gui/sprites/hud/crosshair.png");
    private static final float SIZE = 15.0F;

    public CrosshairHud(CrosshairModule module) {
        super(module);
    }

    @Override
    protected void drawCrosshair(ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack, RenderState guiState,
                                 int screenWidth, int screenHeight, int color) {
        sceneCollector.submit(new BackgroundRenderCommand(guiState, matrixStack.createTransform(),
                -SIZE / 2.0F, -SIZE / 2.0F, 0.0F, SIZE, SIZE, IconFactory.textureIcon(CROSSHAIR_TEXTURE, color)));
        CrosshairListener.CROSSHAIR_EVENT.invoker().renderCrosshair(matrixStack, -SIZE / 2.0F, -SIZE / 2.0F, SIZE, SIZE);
    }
}
