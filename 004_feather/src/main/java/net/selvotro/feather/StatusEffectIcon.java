/*
 * Draws one effect's icon as a UI element on top of its bordered background. Callers set the
 * effect and the flashing flag, then renderOverlay opens a transform scope, moves it to the
 * element's position, raises its depth by the current offset and scales the 18px icon to the
 * element's size. createIcon looks up the effect's sprite in the draw context's GUI sprites
 * through a mixin accessor and wraps it as a textured styled element for the model renderer.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.GuiSpritesAccessor;
import net.minecraft.class_1058;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_329;

public class StatusEffectIcon extends UiElement {

    /*
        Status Effect Icons are drawn on an 18x18px square
     */
    private static final int ICON_SIZE = 18;

    protected class_1293 effect;

    protected boolean flashing = false;

    public StatusEffectIcon(final BorderedSprite background, final int width, final int height) {
        super(background, width, height);
    }

    @Override
    protected void renderOverlay(HudRenderState state, float timeDelta) {
        // Returning before begin() keeps the begin/end pair from being left open when no effect is
        // set.
        if (this.effect == null) return;

        TransformStack source = state.getRenderSource();
        source.begin();

        source.translate6(this.posX, this.posY);

        // Apply the current offset to the depth of the source
        source.setDepth(source.getDepth() + (int) this.offset);

        // Fits the 18px icon to the element, so a 36x27 element scales by 2 across and 1.5 down.
        source.scale5(getWidth() / (float) ICON_SIZE, getHeight() / (float) ICON_SIZE);

        // When flashing, the icon shows on ticks 0–9 of every 20 and hides on ticks 10–19; tick 25
        // gives 5 and draws, while tick 33 gives 13 and skips.
        if (!this.flashing || (TaskScheduler.getTicks() % 20L) < 10L) {
            StyledElement sprite = createIcon(state, this.effect, 0, 0, this.offset);

            state.getModelRenderer().render(sprite);
        }

        source.end();
    }

    public void setEffect(class_1293 effect) {
        this.effect = effect;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    private static StyledElement createIcon(final HudRenderState state, final class_1293 effect, final float x, final float y, float offset) {
        class_2960 spriteIdentifier = class_329.method_71644(effect.method_5579());
        class_1058 sprite = ((GuiSpritesAccessor) state.getDrawContext()).feather$getGuiSprites().method_4608(spriteIdentifier);

        // The fill region starts at the sprite's start coordinates and spans from start to end on
        // each axis.
        DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault().setFill(new TexturedRect2(
                sprite.method_45852(),
                sprite.method_4594(), sprite.method_4593(),
                sprite.method_4577() - sprite.method_4594(),
                sprite.method_4575() - sprite.method_4593(),
                0xFFFFFFFF
        )).build();

        return new StyledElement(RenderLayer.GUI_TEXTURED, state.wrapRenderSource(), x, y, offset, ICON_SIZE, ICON_SIZE, style);
    }
}
