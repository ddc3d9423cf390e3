/*
 * Builds a display string from getValue and lays it out inside an optional background, for the HUD
 * overlay and the module layout screen. updateValue picks the formatting by mode, then recalculate
 * measures the text and derives the centred text position from getWidth and getHeight, which
 * depend on the layout context's display mode and background type. The render paths only submit
 * the cached text and background, so the text must be rebuilt through onInit or layout before a
 * new value shows.
 */
package net.selvotro.feather;

/**
 * Abstract HUD element rendering text built from {@link #getValue()}, with an optional
 * prefix or suffix, optional brackets and an optional background.
 * <p>
 * Text is rendered in two contexts: HUD overlay and module layout.
 */
public abstract class TextElement extends SizedElement {
    protected float centerX, centerY;
    protected float textX, textY;
    protected float backgroundX, iconY;
    /**
     * width2 and height2 are the content size, text plus extra padding, before any background
     * padding is added.
     */
    protected int width2, height2, textWidth, textHeight;
    protected String text;
    protected Object value;

    /**
     * Prepended to the value when {@link #isSuffixFirst()} returns {@code true}.
     */
    private final String prefix;

    private OverlayType mode;

    /**
     * Appended to the value when {@link #isSuffixFirst()} returns {@code false}.
     */
    private final String suffix;

    public abstract Object getValue();
    public String getDescription() { return ""; }

    /**
     * Selects the affix used in {@link #text}: {@code true} prepends the {@link #prefix},
     * {@code false} appends the {@link #suffix}.
     */
    public abstract boolean isSuffixFirst();

    public boolean hasExtraWidth() { return false; }
    public int getExtraHeight() { return 0; }
    public int getPaddingLeft() { return 0; }
    public int getPaddingRight() { return 0; }
    protected int getExtraWidth() { return hasExtraWidth() ? getPaddingLeft() + getPaddingRight() : 0; }

    public boolean isTextVisible() { return true; }
    public TextElement() { this(null, null); }

    public TextElement(String prefix, String suffix)
    {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public int getWidth() {
        // A background with a static type uses the stored backgroundWidth; otherwise padding is
        // added on both sides, e.g. content 50 and horizontal padding 4 give 58. The result is
        // also cached in width, which the background rectangle uses.
        return width = getLayoutContext().displayMode == DisplayMode2.BACKGROUND ?
                (getLayoutContext().backgroundType == BackgroundType.STATIC ?
                        getLayoutContext().backgroundWidth :  width2 + (getLayoutContext().horizontalPadding * 2)) :
                width2;
    }

    @Override
    public int getHeight() {
        return height = getLayoutContext().displayMode == DisplayMode2.BACKGROUND ?
                (getLayoutContext().backgroundType == BackgroundType.STATIC ?
                        getLayoutContext().backgroundHeight : height2 + (getLayoutContext().verticalPadding * 2)) :
                height2;
    }

    /**
     * The stored size only matters when getWidth or getHeight takes the static background branch.
     */
    @Override
    public void setWidth(int width) { getLayoutContext().backgroundWidth = width; }

    @Override
    public void setHeight(int height) { getLayoutContext().backgroundHeight = height; }

    @Override
    public void onInit() {
        // Forcing rebuilds the text and metrics even when the value and mode match what is cached.
        setModeForced(OverlayType.HUD_OVERLAY, true);
        recalculate();
    }

    @Override
    public void layout(OverlayType mode) {
        super.layout(mode);
        setModeForced(mode, false);
    }

    /**
     * Only the module layout bypasses isTextVisible.
     */
    @Override
    public void layout(OverlayType mode, HudRenderState renderState) { renderWithMode(mode, renderState, mode == OverlayType.MOD_LAYOUT); }

    @Override
    public void render(HudRenderState renderState) { renderWithMode(OverlayType.MOD_LAYOUT, renderState, true); }

    @Override
    public void render(RenderBufferSource renderSource) {
        if (getLayoutContext().displayMode == DisplayMode2.BACKGROUND && isTextVisible()) {
            super.render(renderSource);
        }
    }

    protected void renderWithMode(OverlayType mode, HudRenderState renderState, boolean bypassSetting) {
        if (!bypassSetting && !isTextVisible()) return;

        // Missing or empty text draws neither the background nor the text.
        if (text == null || text.isEmpty()) return;

        // The background sits at depth -0.1, behind the text, and spans the cached width and
        // height from the origin.
        if (getLayoutContext().displayMode == DisplayMode2.BACKGROUND) {
            renderState.getModelRenderer().submitSceneData(new StyledElement(

                    RenderLayer.BACKGROUND,
                    renderState.wrapRenderSource(),
                    0f, 0f,
                    -(0.1f),
                    width, height,
                    PaintFactory.ofOutlined(getLayoutContext())));
        }

        if (hasExtraWidth()) {
            renderHook(renderState, mode);
        }

        drawText(mode, renderState);
    }

    public void renderHook(HudRenderState renderState, OverlayType mode) { }

    protected void drawText(OverlayType mode, HudRenderState renderState) {
        renderState.getModelRenderer().submitSceneData(
                (SceneData) new StyledLabel(HashedKey.PRIMARY,
                        renderState.wrapRenderSource(), textX, textY,
                        FormattedText.fromString(text),
                        IconFactory.fromPlayerColor(getLayoutContext()))
        );
    }

    @Override
    public int getMinWidth() { return 40; }
    @Override
    public int getMaxWidth() { return 70; }
    @Override
    public int getMinHeight() { return 10; }
    @Override
    public int getMaxHeight() { return 25; }

    private void updateMetrics() {
        textWidth = ItemRenderUtil.getStringWidth(text);
        // The height comes from the text shadow setting, not from the string.
        textHeight = (int) ItemRenderUtil.getSizeFor(getLayoutContext().textShadow);
        this.width2 = textWidth + getExtraWidth();
        // The extra height counts only when hasExtraWidth is true, as does the extra width through
        // getExtraWidth.
        this.height2 = Math.max(textHeight, hasExtraWidth() ? getExtraHeight() : 0);
    }

    protected void setModeForced(OverlayType mode, boolean force) { updateValue(mode, getValue(), force); }

    protected void updateValue(OverlayType mode, Object value, boolean force) {
        // The value is compared by reference, so an equal but newly boxed value still triggers
        // reformatting.
        if (!force && value == this.value && this.mode == mode) return;

        this.value = value;
        this.mode = mode;

        switch (mode) {
            case HUD_OVERLAY -> formatText(value);
            case MOD_LAYOUT -> applyDisplayText(value);
        }

        recalculate();
    }

    protected void recalculate() {
        updateMetrics();
        recalculatePositions();
    }

    private void recalculatePositions() {
        // Example: width 60, height 20, text 40x8 and extra width 10 give textX 30-20+5=15, textY
        // 10-4=6 and backgroundX 5.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;

        this.textX = centerX - (textWidth / 2f) + (getExtraWidth() / 2f);
        this.textY = centerY - (textHeight / 2f);

        this.backgroundX = this.textX - getExtraWidth();
        this.iconY = centerY - (getExtraHeight() / 2f);
    }

    private void formatText(Object value) {
        String v = String.valueOf(value);
        int len = v.length();

        // A null value becomes the text "null" through String.valueOf, so only an empty string
        // clears the text.
        if (len == 0) {
            text = "";
            return;
        }

        boolean isSuffixFirst = isSuffixFirst();

        // At most one affix is used: the prefix when isSuffixFirst is true, otherwise the suffix,
        // and null or empty affixes are skipped. E.g. value 12, suffix " fps", brackets mode and
        // isSuffixFirst false give "[12 fps]".
        boolean usePrefix = prefix != null && !prefix.isEmpty() && isSuffixFirst;
        boolean useSuffix = suffix != null && !suffix.isEmpty() && !isSuffixFirst;

        boolean useBrackets = getLayoutContext().displayMode == DisplayMode2.BRACKETS;
        int bracketsOverhead = useBrackets ? 2 : 0;
        int extraLen = usePrefix ? prefix.length() : useSuffix ? suffix.length() : 0;

        // The length sum only sizes the builder up front.
        StringBuilder builder = new StringBuilder(len + bracketsOverhead + extraLen);

        if (useBrackets) builder.append('[');
        if (usePrefix) builder.append(prefix);

        builder.append(v);

        if (useSuffix) builder.append(suffix);
        if (useBrackets) builder.append(']');

        text = builder.toString();
    }

    private void applyDisplayText(Object value) {
        // The module layout shows the description when one is set, otherwise the same formatted
        // value as the overlay.
        if (getDescription().isEmpty()) {
            formatText(value);
        } else {
            text = getDescription();
        }
    }

    @Override
    public abstract SimpleHudElementConfig getLayoutContext();

    @Override
    public int getRefreshRate() { return 20; }
}
