/*
 * Draws the number method_7936() minus method_7919() as small coloured text on item slots, through
 * two render hooks registered in initialize. The first hook handles InterfaceSlot parts of
 * screens. The second handles item stacks passed in with coordinates and a matrix stack, and it
 * also requires durabilityTextHotbar. Both hooks check the module and the shared getShader()
 * settings on every call, so toggling enabled through setVisible takes effect at once. Both hand
 * off to drawDurability for the colour, text and placement.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_310;

public class ItemDurabilityModule extends AbstractFeatherModule {

    @Inject
    ItemDurabilityModule(
        class_310 minecraft,
        TaskScheduler scheduler
    ) {
        super(minecraft, scheduler);
    }

    @Override
    public boolean isValid() {
        // Validity follows the same enabled flag that setVisible writes.
        return this.getShader().enabled;
    }

    public boolean isCompactEnabled() {
        return this.getShader().durabilityTextHotbar;
    }

    @Override
    public void initialize() {
        // Every path of this hook returns false, whether or not text was drawn.
        SlotRenderListener2.SLOT_RENDER_EVENT.add((screen, part, context) -> {
            if (!this.isEnabled3() || !this.getShader().enabled) return false;
            if (!(part instanceof InterfaceSlot slot)) return false;

            ItemData stack = slot.getItemInterface();
            if (stack == null) return false;

            class_1799 s = (class_1799) stack;
            // Stacks for which method_7986 is false get no text.
            if (!s.method_7986()) return false;

            drawDurability(slot.getX(), slot.getY(), s, context);

            return false;
        });

        SlotRenderListener.slotRenderEvent.add((itemStack, x, y, matrixStack) -> {
            // Unlike the slot hook, this one also requires durabilityTextHotbar.
            if (!this.isEnabled3() || !this.getShader().enabled || !this.getShader().durabilityTextHotbar) return;

            if (!(itemStack instanceof ItemData)) return;
            ItemData stack = (ItemData) itemStack;

            class_1799 s = (class_1799) stack;

            if (!s.method_7986()) return;

            // Wraps the hook's matrix stack in a render context so that both hooks can share
            // drawDurability.
            RenderContext context = RenderContext.forMinecraft(matrixStack);

            drawDurability(x, y, s, context);

        });
    }

    @Override
    public void setVisible(boolean enabled) {
        this.getShader().enabled = enabled;
    }

    private static int computeDurabilityColor(class_1799 itemStack) {
        // Green falls from 255 towards 0 as method_7919 approaches method_7936, and red takes the
        // remainder. Example: 25 of 100 gives 255 − 63.75 = 191.25, rounded to 191, so red is 64
        // and the colour is 0xFF40BF00 with full alpha.
        int green = (int) Math.round(
            255.0 - (double) itemStack.method_7919() * 255.0 / (double) itemStack.method_7936());
        int rgb = (255 - green) << 16 | green << 8;
        return rgb | 0xFF000000;
    }

    private static String formatNumber(int number) {
        // Integer division truncates: 1500 gives "1k" and 2999999 gives "2m". Values under 1000,
        // negatives included, are printed in full.
        if (number >= 1000000000) {
            return number / 1000000000 + "b";
        }

        if (number >= 1000000) {
            return number / 1000000 + "m";
        }

        if (number >= 1000) {
            return number / 1000 + "k";
        }

        return Integer.toString(number);
    }

    private static String formatDurability(class_1799 stack) {
        return formatNumber(stack.method_7936() - stack.method_7919());
    }

    private void drawDurability(int x, int y, class_1799 stack, RenderContext context) {
        int color = computeDurabilityColor(stack);

        String dmg = formatDurability(stack);

        ZLayerMatrixStack matrixStack = context.getMatrixStack();
        if (matrixStack == null) {
            // The return stops the drawing if fail does not throw. It comes before pushMatrix, so
            // the stack stays balanced.
            Assertions.fail("matrixStack is null");
            return;
        }

        matrixStack.pushMatrix();
        // Anchors the text at the horizontal centre of a 16-unit slot, 3 units above the slot's
        // bottom edge.
        matrixStack.translate(x + 8, y + 16 - 3);
        // Raises the Z layer by 300 for this text.
        matrixStack.setZLayer(matrixStack.getZLayer() + 300);

        float baseScale = 0.75f * (float) this.getShader().durabilityTextScale;

        float width = Fonts.stringWidth(dmg);

        // Keep wide numbers within the 16 px slot
        float scaling = Math.min(16.0F / (baseScale * width), baseScale);

        // The final scale is baseScale squared for short text and 16 / width for wide text. With
        // durabilityTextScale 1, baseScale is 0.75. A width of 12 gives min(1.78, 0.75), for a
        // scale of 0.5625. A width of 30 gives min(0.711, 0.75), for a scale of 0.533, so the text
        // spans 30 × 0.533 = 16.
        matrixStack.scale(baseScale * scaling, baseScale * scaling);

        TextStyle2 durStyle = Brushes.fromColorAntialiased(color);

        // Offsetting x by minus half the width centres the text on the anchor; minus the text
        // height places it above the anchor.
        context.submit(new TextElement2(
            RenderStateKey.NORMAL,
            matrixStack.createTransform(),
            -width / 2, -Fonts.textHeight(true), 10.0f,
            TextSequence.of(dmg), durStyle
        ));

        // Pairs with the pushMatrix above, so the translate and scale do not leak into later
        // drawing.
        matrixStack.popMatrix();
    }

}
