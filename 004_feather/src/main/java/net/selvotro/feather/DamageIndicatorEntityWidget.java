/*
 * Draws the entity stored by setTarget as an EntityTextureQuad at this widget's position and size,
 * and draws nothing while no target is set or its method_5805() returns false.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;

public class DamageIndicatorEntityWidget extends UiElement {

    private class_1309 target;

    public DamageIndicatorEntityWidget(BorderedSprite content, int width, int height) {
        super(content, width, height);
    }

    @Override
    protected void renderOverlay(HudRenderState state, float partialTicks) {
        if (target == null || !target.method_5805()) return;
        state.getModelRenderer().submitSceneData(
            new EntityTextureQuad(
                target,
                state.wrapRenderSource(),
                posX,
                posY,
                0,
                getWidth(),
                getHeight(),
                0f,
                0f
            )
        );
    }

    /**
     * The reference is kept and read on each renderOverlay call, and a null target disables
     * drawing.
     */
    public void setTarget(class_1309 target) {
        this.target = target;
    }
}
