/*
 * Draws one status-effect icon, scaled from its native 18x18 to this element's size, optionally
 * blinking. setEffect and setBlinking store the state. onDrawContent does nothing until an effect
 * is set, then transforms the matrix stack and queues a PlacedElement built by createIconDraw on
 * layer 17.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.GuiSpritesAccessor;
import net.minecraft.class_1058;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_329;

import org.joml.Matrix4f;

public class PotionEffectHud extends UiElement {

    private static final int ICON_SIZE = 18;

    protected class_1293 effect;
    protected boolean blinking = false;

    public PotionEffectHud(ParentWidget renderer, int width, int height) {
        super(renderer, width, height);
    }

    @Override
    protected void onDrawContent(float tickDelta) {

        if (effect == null) {
            return;
        }

        if (RenderMatrices.peekPose() == null) {
            return;
        }

        RenderMatrices.pushStack();

        RenderMatrices.translate(absoluteX, absoluteY, layoutX);
        // Scale maps the 18-unit icon onto the element: a 36x36 element gives factors of 2 on X
        // and Y.
        RenderMatrices.scale(this.getWidth() / (float) ICON_SIZE, this.getHeight() / (float) ICON_SIZE, 1);

        // When blinking, the icon is queued only while the tick count mod 20 is below 10. Ticks
        // 0–9 show it and ticks 10–19 do not, so it is visible for half of each 20-tick cycle.
        if (!this.blinking || TaskScheduler.getTickCount() % 20 < 10) {

            final PlacedElement draw = createIconDraw(
                    this.effect,
                    0,
                    0,
                    this.layoutX
            );

            UiElement.renderQueueProvider.get().submitForLayer(17L, draw);

        }


        RenderMatrices.popStack();

    }

    public void setEffect(class_1293 effect) {
        this.effect = effect;
    }

    public void setBlinking(boolean blinking) {
        this.blinking = blinking;
    }

    private static PlacedElement createIconDraw(
            class_1293 effect,
            float x,
            float y,
            float z
    ) {

        class_2960 spriteId = class_329.method_71644(effect.method_5579());
        class_1058 sprite = ((GuiSpritesAccessor) RenderMatrices.getDrawContext()).feather$getGuiSprites().method_4608(spriteId);

        // The current model matrix is copied so the queued element keeps this translate and scale
        // after popStack undoes them. The texture region starts at method_4594 and method_4593 and
        // spans their differences from method_4577 and method_4575.
        return new PlacedElement(
                RenderLayer.PLAIN,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                x,
                y,
                z,
                18,
                18,
                ShapeStyle.ShapeStyleBuilder.defaults()
                        .setBackground(new TintedTextureRegion(
                                sprite.method_45852(),
                                sprite.method_4594(),
                                sprite.method_4593(),
                                sprite.method_4577() - sprite.method_4594(),
                                sprite.method_4575() - sprite.method_4593(),
                                0xFFFFFFFF
                        )).build()
        );

    }
}
