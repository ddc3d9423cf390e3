/*
 * Turns a subclass's value into a display string, measures it, positions it and submits
 * background, icon and text draw commands for a HUD element. A subclass supplies getValue and
 * backgroundConfig. refresh passes the value to setValue, which formats it for the HUD_OVERLAY or
 * MOD_LAYOUT layer and then calls invalidate. invalidate recomputes sizes, then positions, then
 * raises a version counter. The render methods only read the cached text, width, height and
 * position fields and do no formatting of their own.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractTextOverlay extends AbstractCounterSource {
    protected float centerX;
    protected float centerY;
    protected float textX;
    protected float textY;
    protected float prefixStartX;
    protected float prefixStartY;
    protected int contentWidth;
    protected int contentHeight;
    protected int textWidth;
    protected int textHeight;
    /**
     * Stays null until the first setValue; renderLayer draws nothing while it is null or empty.
     */
    protected String text;
    /**
     * Together with cachedLayer, lets setValue skip work when the same value arrives again for the
     * same layer.
     */
    protected Object cachedValue;
    private final String prefix;
    private final String suffix;
    private OverlayType cachedLayer;
    /**
     * Raised by one on each invalidate; getOwnCost reports it when there is no icon.
     */
    private long version;
    private static final int HORIZONTAL_INSET = 2;
    private static final int VERTICAL_INSET = 2;

    public abstract Object getValue();

    public String getPlaceholder() {
        return "";
    }

    public abstract boolean isReversed();

    public boolean hasIcon() {
        return false;
    }

    public int getIconHeight() {
        return 0;
    }

    public int getIconLeftGap() {
        return 0;
    }

    public int getIconRightGap() {
        return 0;
    }

    protected int getIconSpace() {
        return this.hasIcon() ? this.getIconLeftGap() + this.getIconRightGap() : 0;
    }

    public boolean isTextVisible() {
        return true;
    }

    public AbstractTextOverlay() {
        this(null, null);
    }

    public AbstractTextOverlay(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public int getWidth() {
        // Each branch also stores its result in width, which renderLayer uses for the background
        // size; layout calls this on every invalidate. Outside BACKGROUND mode, 4 is added to the
        // content, so contentWidth 30 gives 34. With a STATIC background the configured
        // backgroundWidth is used. Otherwise the horizontal padding is added on both sides, so 30
        // + 2*5 = 40.
        if (this.backgroundConfig().displayMode != DisplayMode.BACKGROUND) {
            return this.width = this.contentWidth + 4;
        } else if (this.backgroundConfig().backgroundType == PlacementMode.STATIC) {
            return this.width = this.backgroundConfig().backgroundWidth;
        } else {
            return this.width = this.contentWidth + this.backgroundConfig().horizontalPadding * 2;
        }
    }

    @Override
    public int getHeight() {
        // Follows the same three cases as getWidth and caches the result in height, so
        // contentHeight 9 gives 13 outside BACKGROUND mode.
        if (this.backgroundConfig().displayMode != DisplayMode.BACKGROUND) {
            return this.height = this.contentHeight + 4;
        } else if (this.backgroundConfig().backgroundType == PlacementMode.STATIC) {
            return this.height = this.backgroundConfig().backgroundHeight;
        } else {
            return this.height = this.contentHeight + this.backgroundConfig().verticalPadding * 2;
        }
    }

    @Override
    public void setWidth(int width) {
        // Only changes the configured background size, which getWidth reports only in BACKGROUND
        // mode with a STATIC background.
        this.backgroundConfig().backgroundWidth = width;
    }

    @Override
    public void setHeight(int height) {
        this.backgroundConfig().backgroundHeight = height;
    }

    @Override
    public void countRender() {
        // Forces a HUD reformat even when the value has not changed. The extra invalidate runs
        // metrics and layout a second time and raises version twice per call.
        this.refresh(OverlayType.HUD_OVERLAY, true);
        this.invalidate();
    }

    @Override
    public void renderLayer(OverlayType layer) {
        // Not forced, so setValue returns early when the value and layer match the previous call.
        super.renderLayer(layer);
        this.refresh(layer, false);
    }

    @Override
    public void render(OverlayType layer, GuiContext guiContext) {
        // Only MOD_LAYOUT draws when isTextVisible is false.
        this.renderLayer(layer, guiContext, layer == OverlayType.MOD_LAYOUT);
    }

    @Override
    public void applyState(GuiContext guiFrameContext) {
        // Always draws as MOD_LAYOUT with forced rendering, using whatever text was last
        // formatted.
        this.renderLayer(OverlayType.MOD_LAYOUT, guiFrameContext, true);
    }

    @Override
    public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {
        // Blur applies only in BACKGROUND mode and only while the text is visible.
        if (this.backgroundConfig().displayMode != DisplayMode.BACKGROUND || !this.isTextVisible()) {
            return;
        }

        super.renderBlur(blurBufferSource, matrixStack);
    }

    protected void renderLayer(OverlayType layer, GuiContext guiContext, boolean forceRender) {
        // forceRender bypasses only isTextVisible; null or empty text still draws nothing.
        // Commands are submitted in this order: background, then the icon through renderExtra,
        // then the text.
        if ((forceRender || this.isTextVisible()) && this.text != null && !this.text.isEmpty()) {
            if (this.backgroundConfig().displayMode == DisplayMode.BACKGROUND) {
                guiContext.getSceneCollector().submit(
                        new BackgroundRenderCommand(
                                RenderState.DEPTH_OPAQUE_BLEND, guiContext.createTransform(),
                                0.0F, 0.0F, 0.0F, this.width, this.height,
                                IconFactory.styledIcon(this.backgroundConfig())));
            }

            if (this.hasIcon()) {
                this.renderExtra(guiContext, layer);
            }

            this.renderText(layer, guiContext);
        }
    }

    /**
     * Hook for subclasses with an icon; it is reached only when hasIcon is true and the text is
     * non-empty.
     */
    public void renderExtra(GuiContext context, OverlayType layer) {
    }

    protected void renderText(OverlayType layer, GuiContext guiContext) {
        // Uses the textX and textY computed by the last layout; nothing is recomputed here.
        guiContext.getSceneCollector().submit(new TextElement2(
                RenderStateKey.NORMAL, guiContext.createTransform(),
                this.textX, this.textY,
                TextSequence.of(text),
                Brushes.fromConfig(this.backgroundConfig())));
    }

    @Override
    public int getFirstValue() {
        return 40;
    }

    @Override
    public int getSecondValue() {
        return 70;
    }

    @Override
    public int getThirdValue() {
        return 10;
    }

    @Override
    public int getFourthValue() {
        return 25;
    }

    private void updateMetrics() {
        // Horizontal space is the text width plus only the two icon gaps. For example, text 50
        // wide with gaps 3 and 4 gives contentWidth 57. The height is the taller of the text and
        // the icon.
        this.textWidth = Fonts.stringWidth(this.text);
        this.textHeight = (int) Fonts.textHeight(this.backgroundConfig().textShadow);
        this.contentWidth = this.textWidth + this.getIconSpace();
        this.contentHeight = Math.max(this.textHeight, this.hasIcon() ? this.getIconHeight() : 0);
    }

    protected void refresh(OverlayType layer, boolean forceRealloc) {
        this.setValue(layer, this.getValue(), forceRealloc);
    }

    protected void setValue(OverlayType layer, Object value, boolean forceRealloc) {
        // Objects.equals treats two null values as equal; forceRealloc bypasses the whole check.
        if (!forceRealloc && Objects.equals(value, this.cachedValue) && this.cachedLayer == layer)
            return;

        this.cachedValue = value;
        this.cachedLayer = layer;

        // Layers other than these two keep the previous text, but they are still cached and still
        // trigger invalidate.
        switch (layer) {
            case HUD_OVERLAY:
                this.applyHudValue(value);
                break;
            case MOD_LAYOUT:
                this.applyLayoutValue(value);
                break;
        }
        this.invalidate();
    }

    protected void invalidate() {
        // updateMetrics must run first. layout reads textWidth and textHeight, and its getWidth
        // and getHeight calls read contentWidth and contentHeight.
        updateMetrics();
        layout();
        this.version++;
    }

    @Override
    public long getOwnCost() {
        // Returns -1 whenever an icon is present, otherwise the current version.
        return hasIcon() ? -1L : version;
    }

    protected final long getVersion() {
        return this.version;
    }

    private void layout() {
        // Centers the text and shifts it right by half the icon space. For example, width 60,
        // textWidth 40 and gaps totalling 8 give centerX 30, textX 30 - 20 + 4 = 14 and
        // prefixStartX 14 - 8 = 6. prefixStartY centers getIconHeight() on centerY.
        this.centerX = this.getWidth() / 2.0F;
        this.centerY = this.getHeight() / 2.0F;
        this.textX = this.centerX - this.textWidth / 2.0F + this.getIconSpace() / 2.0F;
        this.textY = this.centerY - this.textHeight / 2.0F;
        this.prefixStartX = this.textX - this.getIconSpace();
        this.prefixStartY = this.centerY - this.getIconHeight() / 2.0F;
    }

    private void applyHudValue(Object value) {
        // BRACKETS display mode is what turns on the square brackets.
        this.text = formatText(this.prefix, this.suffix, value, this.isReversed(), backgroundConfig().displayMode == DisplayMode.BRACKETS);
    }

    static String formatText(@Nullable String prefix, @Nullable String suffix, @Nullable Object value, boolean reversed, boolean brackets) {
        // String.valueOf turns a null value into "null". A value whose string is empty yields ""
        // without brackets, prefix or suffix.
        String valueAsStr = String.valueOf(value);

        int valueStrLength = valueAsStr.length();
        if (valueStrLength == 0)
            return "";

        // reversed selects the prefix and otherwise the suffix, so the two never appear together
        // and the builder capacity counts at most one of them. Example: prefix "FPS ", suffix "
        // fps", value 60, brackets on gives "[60 fps]" unreversed and "[FPS 60]" reversed.
        boolean hasPrefix = prefix != null && !prefix.isEmpty() && reversed;
        boolean hasSuffix = suffix != null && !suffix.isEmpty() && !reversed;

        StringBuilder builder = new StringBuilder(((brackets ? 2 : 0) + (hasPrefix ? prefix.length() : hasSuffix ? suffix.length() : 0)) + valueStrLength);

        if (brackets) builder.append('[');

        if (hasPrefix) builder.append(prefix);

        builder.append(valueAsStr);

        if (hasSuffix) builder.append(suffix);

        if (brackets) builder.append(']');

        return builder.toString();
    }

    private void applyLayoutValue(Object value) {
        String placeholder = this.getPlaceholder();

        // A non-empty placeholder is shown as it is, without prefix, suffix or brackets, and the
        // value is ignored.
        if (placeholder.isEmpty()) {
            this.applyHudValue(value);
        } else {
            this.text = this.getPlaceholder();
        }
    }

    public abstract HudBackgroundConfig backgroundConfig();

    @Override
    public int getRefreshRate() {
        return 20;
    }

    @Override
    public AnchoredPosition getConfig() {
        return this.backgroundConfig();
    }
}
