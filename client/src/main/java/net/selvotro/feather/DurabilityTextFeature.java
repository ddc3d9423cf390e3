/*
 * Draws the number method_7936 minus method_7919 of an item stack as small coloured text, over
 * container slots and, optionally, over hotbar items, for stacks where method_7986 is true. init
 * registers two listeners, and each draws only while isRendering is true and the shared settings
 * allow it. Both pass the stack to renderDurabilityText. That method colours the text from the
 * ratio of method_7919 to method_7936, shortens the count with k, m or b, and fits it into a
 * 16-unit width before handing it to the injected Renderer.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.joml.Matrix4f;

public class DurabilityTextFeature extends AbstractInventoryFeature {

    protected final Renderer textRenderer;

    @Inject
    DurabilityTextFeature(class_310 client, TaskScheduler taskScheduler, Renderer textRenderer) {
        super(client, taskScheduler);
        this.textRenderer = textRenderer;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().durabilityTextEnabled;
    }

    public boolean isHotbarDurabilityTextEnabled() {
        return getSettings().durabilityTextHotbar;
    }

    @Override
    public void init() {
        // Returns false on every path, whether or not text was drawn.
        SlotRenderCallback.CANCEL_EVENTS.register((screen, slotParam) -> {
            if(isRendering() && getSettings().durabilityTextEnabled) {
                if(!(slotParam instanceof InterfaceSlot)) {
                    return false;
                }
                InterfaceSlot slot = (InterfaceSlot) slotParam;

                ItemData itemDetails = slot.getItemInterface();
                if(itemDetails == null) return false;

                // Assumes every ItemData here is a class_1799; any other implementation throws
                // ClassCastException. The hotbar listener below makes the same cast.
                class_1799 stack = (class_1799) itemDetails;
                if (!stack.method_7986()) {
                    return false;
                }

                this.renderDurabilityText(slot.getX(), slot.getY(), stack);
                return false;
            }

            return false;
        });

        SlotRenderer.renderSlotEvent.register(((element, x, y, matrices) -> {
            // Needs durabilityTextHotbar as well as the checks the slot listener makes.
            if(isRendering() && getSettings().durabilityTextEnabled && getSettings().durabilityTextHotbar) {
                if(!(element instanceof ItemData)) return;

                ItemData itemDetails = (ItemData) element;

                class_1799 stack = (class_1799) itemDetails;
                if (!stack.method_7986()) {
                    return;
                }

                // renderDurabilityText pushes and pops its own level inside this one, so the calls
                // nest in matching pairs.
                RenderMatrices.pushPose(matrices);

                this.renderDurabilityText(x, y, stack);

                RenderMatrices.popPose();
            }
        }));
    }

    @Override
    public void setRarityBorderEnabled(boolean rarityBorderEnabled) {
        // Writes into the settings object shared by the module and every feature, so the change is
        // visible to all of them without another setSettings call.
        getSettings().rarityBorderEnabled = rarityBorderEnabled;
    }

    private static int computeDurabilityColor(class_1799 stack) {
        // Example: method_7919 of 25 and method_7936 of 100 give g = round(255 - 63.75) = 191 and
        // r = 64; with method_7919 at 0, g is 255 and r is 0.
        int g = (int) Math.round(255D - stack.method_7919() * 255D / stack.method_7936());
        int r = 255 - g;

        // Packs alpha 255, then r, then g, then a blue of 0 into ARGB bit positions.
        return (255 << 24) | (r << 16) | (g << 8) | 0;
    }

    private static String formatCount(int count) {
        // Examples: 1500 gives 1.5k and 2000000 gives 2m, while 999 becomes the float text 999.0
        // and the regex strips the trailing .0.
        DecimalFormat format = new DecimalFormat("0.#");
        if (count >= 1000000000) {
            return format.format(count / 1000000000.0) + "b";
        }
        if (count >= 1000000) {
            return format.format(count / 1000000.0) + "m";
        }
        if (count >= 1000) {
            return format.format(count / 1000.0) + "k";
        }
        return Float.toString(count).replaceAll("\\.?0*$", "");
    }

    private static String formatRemaining(class_1799 stack) {
        return formatCount(stack.method_7936() - stack.method_7919());
    }

    private void renderDurabilityText(final int x, final int y, class_1799 stack) {
        int color = computeDurabilityColor(stack);
        String text = formatRemaining(stack);

        RenderMatrices.pushStack();
        RenderMatrices.translate(x + 8, y + 16 - 3, 500.0F);

        float scale = 0.75f * (float) getSettings().durabilityTextScale;

        final float startScale = scale;

        float textWidth = scale * TextRenderHelper.getTextWidth(text);

        float maxWidth = 16f;

        // shrink only when the fitted scale is smaller than the configured one
        if (maxWidth / textWidth < scale) {
            scale = maxWidth / textWidth;
        }

        // startScale is applied on top of scale: with durabilityTextScale 1 and no shrink this is
        // 0.75 x 0.75 = 0.5625, and a text 30 units wide gives textWidth 22.5, 16 / 22.5 ≈ 0.711 <
        // 0.75, so the factor becomes 0.75 x 0.711 ≈ 0.533.
        RenderMatrices.scale(startScale * scale, startScale * scale, 0.0F);

        TextStyle2 textureState = TextureFactory.fromColorRepeated(color);

        // Offsets of minus half the unscaled width and minus getBoxHeight(true) centre the text
        // horizontally on the translated point and shift it by one box height.
        Placement placement = new Placement(ValueKey.DEFAULT_PRIMARY, new Matrix4f(RenderMatrices.currentModelMatrix()),
                -TextRenderHelper.getTextWidth(text) / 2.0F, -TextRenderHelper.getBoxHeight(true), FormattedText.plain(text),
                textureState);

        textRenderer.renderText(placement);
        RenderMatrices.popStack();
    }
}
