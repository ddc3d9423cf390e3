/*
 * Turns the object from getValue into a label, optionally wrapped in brackets and a prefix or
 * suffix, then measures it and centres it in a box that may carry a padded or fixed-size
 * background. Each tick rebuilds the text for HUD_OVERLAY, while onLayout rebuilds it for its
 * layer only when the value reference or the layer has changed. Every rebuild ends in
 * refreshLayout, which must run measureText before layoutText because the positions depend on the
 * measured sizes. Drawing submits the background and the text to the shared renderer on batch 17
 * inside one pushed pose.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

public abstract class TextElement extends AbstractBounds {
    private static final Provider<HudLayerRenderer> renderBatchProvider = GlobalInjector.getProvider(HudLayerRenderer.class);
    protected float halfWidth;
    protected float halfHeight;
    protected float textX;
    protected float textY;
    protected float iconX;
    protected float iconY;
    protected int layoutWidth;
    protected int layoutHeight;
    protected int textWidth;
    protected int textHeight;
    protected String text;
    /**
     * Last value the text was built from; it is compared by reference, so an equal but distinct
     * object still triggers a rebuild.
     */
    protected Object boundValue;
    private final String prefix;
    private final String suffix;
    /**
     * Layer the current text was built for; null until the first update.
     */
    private LayoutMode layer;

    public abstract Object getValue();

    public String getOverrideText() {
        return "";
    }

    public abstract boolean isPrefixed();

    public boolean hasIcon() {
        return false;
    }

    public int getIconWidth() {
        return 0;
    }

    public int getIconPadLeft() {
        return 0;
    }

    public int getIconPadRight() {
        return 0;
    }

    /**
     * Counts only the two pads, not getIconWidth, so an icon of width 8 with pads 2 and 3 reserves
     * 5 pixels beside the text.
     */
    protected int getIconSpace() {
        return this.hasIcon() ? this.getIconPadLeft() + this.getIconPadRight() : 0;
    }

    public boolean isRenderable2() {
        return true;
    }

    public TextElement() {
        this(null, null);
    }

    public TextElement(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public int getHeight() {
        // Horizontal extent, also stored in width for the background quad: a static background
        // uses backgroundWidth, a padded one adds horizontalPadding on both sides (40 + 2 * 4 =
        // 48), and otherwise the bare layoutWidth is used.
        return this.width = this.getLayout().displayMode == DisplayMode.BACKGROUND ? (this.getLayout().backgroundType == DisplayType.STATIC ? this.getLayout().backgroundWidth : this.layoutWidth + this.getLayout().horizontalPadding * 2) : this.layoutWidth;
    }

    @Override
    public int getWidth() {
        // Vertical counterpart, stored in height and built from backgroundHeight, verticalPadding
        // or layoutHeight.
        return this.height = this.getLayout().displayMode == DisplayMode.BACKGROUND ? (this.getLayout().backgroundType == DisplayType.STATIC ? this.getLayout().backgroundHeight : this.layoutHeight + this.getLayout().verticalPadding * 2) : this.layoutHeight;
    }

    @Override
    public void setWidth(int width) {
        this.getLayout().backgroundWidth = width;
    }

    @Override
    public void setHeight(int height) {
        this.getLayout().backgroundHeight = height;
    }

    @Override
    public void onTick() {
        // Forced, so the text is rebuilt on every tick even when getValue returns the same object.
        this.refreshLayer(LayoutMode.HUD_OVERLAY, true);
        this.refreshLayout();
    }

    @Override
    public void onLayout(LayoutMode layer) {
        super.onLayout(layer);
        this.refreshLayer(layer, false);
    }

    @Override
    public void renderElement(LayoutMode layer, class_4587 matrixStack) {
        this.drawLayer(layer, matrixStack, layer == LayoutMode.MOD_LAYOUT);
    }

    @Override
    public void render(class_4587 matrixStack) {
        this.drawLayer(LayoutMode.MOD_LAYOUT, matrixStack, true);
    }

    @Override
    public void drawBackground(BufferSource layer) {
        if (this.getLayout().displayMode != DisplayMode.BACKGROUND || !this.isRenderable2()) {
            return;
        }
        super.drawBackground(layer);
    }

    protected void drawLayer(LayoutMode layer, class_4587 matrixStack, boolean ignoreDegenerate) {
        // The MOD_LAYOUT path passes true, so it draws even when isRenderable2 is false.
        if (!ignoreDegenerate && !this.isRenderable2()) {
            return;
        }
        // Both early returns come before pushPose, so the pose stack stays balanced.
        if (this.text == null || this.text.isEmpty()) {
            return;
        }
        RenderMatrices.pushPose(matrixStack);
        if (this.getLayout().displayMode == DisplayMode.BACKGROUND) {
            // The background sits at z -0.1, behind the text, and uses the width and height cached
            // by the last getHeight and getWidth calls.
            renderBatchProvider.get().submitForLayer(17L, new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), 0.0f, 0.0f, -0.1f, this.width, this.height, TextureCache.fromSettings(this.getLayout())));
        }
        if (this.hasIcon()) {
            this.onLayerRender(layer);
        }
        this.drawText(layer, matrixStack);
        RenderMatrices.popPose();
    }

    public void onLayerRender(LayoutMode layerType) {
    }

    protected void drawText(LayoutMode layer, class_4587 pose) {
        renderBatchProvider.get().submitForLayer(17L, new Placement(ValueKey.DEFAULT_PRIMARY, new Matrix4f(RenderMatrices.currentModelMatrix()), this.textX, this.textY, FormattedText.fromString(this.text), TextureFactory.fromStyle(this.getLayout())));
    }

    @Override
    public int getMinWidth() {
        return 40;
    }

    @Override
    public int getMaxWidth() {
        return 70;
    }

    @Override
    public int getMinHeight() {
        return 10;
    }

    @Override
    public int getMaxHeight() {
        return 25;
    }

    private void measureText() {
        this.textWidth = TextRenderHelper.getTextWidth(this.text);
        this.textHeight = (int) TextRenderHelper.getBoxHeight(this.getLayout().textShadow);
        this.layoutWidth = this.textWidth + this.getIconSpace();
        // The icon is treated as square, so its width also serves as its height.
        this.layoutHeight = Math.max(this.textHeight, this.hasIcon() ? this.getIconWidth() : 0);
    }

    protected void refreshLayer(LayoutMode layer, boolean forceRefresh) {
        this.updateValue(layer, this.getValue(), forceRefresh);
    }

    protected void updateValue(LayoutMode layer, Object newValue, boolean forceRefresh) {
        if (!forceRefresh && newValue == this.boundValue && this.layer == layer) {
            return;
        }
        this.boundValue = newValue;
        this.layer = layer;
        // Layers other than HUD_OVERLAY and MOD_LAYOUT keep the previous text but are still
        // re-measured.
        switch (layer) {
            case HUD_OVERLAY: {
                this.buildText(newValue);
                break;
            }
            case MOD_LAYOUT: {
                this.applyLayoutText(newValue);
                break;
            }
        }
        this.refreshLayout();
    }

    protected void refreshLayout() {
        this.measureText();
        this.layoutText();
    }

    private void layoutText() {
        this.halfWidth = this.getHeight() / 2.0f;
        this.halfHeight = this.getWidth() / 2.0f;
        // With textWidth 30, pads totalling 10 and no background, the box is 40 wide, so textX =
        // 20 - 15 + 5 = 10 and iconX = 0, which leaves the icon slot at the left.
        this.textX = this.halfWidth - this.textWidth / 2.0f + this.getIconSpace() / 2.0f;
        this.textY = this.halfHeight - this.textHeight / 2.0f;
        this.iconX = this.textX - this.getIconSpace();
        this.iconY = this.halfHeight - this.getIconWidth() / 2.0f;
    }

    private void buildText(Object rawValue) {
        // String.valueOf turns null into the text null, so only an empty string yields empty text,
        // which drawLayer then skips.
        String valueStr = String.valueOf(rawValue);
        int valueLen = valueStr.length();
        if (valueLen == 0) {
            this.text = "";
            return;
        }
        boolean isPrefixMode = this.isPrefixed();
        // Prefix and suffix never both apply: isPrefixed picks which one may.
        boolean hasPrefix = this.prefix != null && !this.prefix.isEmpty() && isPrefixMode;
        boolean hasSuffix = this.suffix != null && !this.suffix.isEmpty() && !isPrefixMode;
        boolean useBrackets = this.getLayout().displayMode == DisplayMode.BRACKETS;
        // With value 42, suffix " ms" and brackets on, the capacity is 2 + 3 + 2 = 7 and the text
        // is [42 ms].
        int capacity = valueLen + (hasPrefix ? this.prefix.length() : hasSuffix ? this.suffix.length() : 0) + (useBrackets ? 2 : 0);
        StringBuilder sb = new StringBuilder(capacity);
        if (useBrackets) {
            sb.append('[');
        }
        if (hasPrefix) {
            sb.append(this.prefix);
        }
        sb.append(valueStr);
        if (hasSuffix) {
            sb.append(this.suffix);
        }
        if (useBrackets) {
            sb.append(']');
        }
        this.text = sb.toString();
    }

    private void applyLayoutText(Object rawValue) {
        // In MOD_LAYOUT a non-empty override replaces the built text entirely.
        if (this.getOverrideText().isEmpty()) {
            this.buildText(rawValue);
        } else {
            this.text = this.getOverrideText();
        }
    }

    @Override
    public abstract SimpleHUDElementConfig getLayout();

    @Override
    public int getUpdateInterval() {
        return 20;
    }
}
