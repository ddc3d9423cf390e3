/*
 * Displays styled text in a layout box: property keys such as text, font, wrapping and alignment
 * are registered for this class, and their change handlers either mark layout dirty or rebuild a
 * text style. Text reaches the screen two ways: renderText submits one scene item per line to the
 * GUI scene collector, while draw builds a cached TextLayout and draws glyphs with an optional
 * shadow. When hover styling is enabled, pointer coordinates are mapped to a line and character
 * position, which is passed with that line's styled text to a TextHoverTracker service. A
 * per-instance array caches the last value seen for each property so repeated notifications are
 * skipped.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.Value;
import org.appliedenergistics.yoga.YogaEdge;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextElement extends Box {

    public static final PropertyKey<TextSequence> TEXT;
    public static final PropertyKey<Marker5> COLOR;
    public static final PropertyKey<Boolean> TEXT_SHADOW;
    public static final PropertyKey<BoxShadow> TEXT_SHADOW_PAINT;
    public static final BoxShadow NO_SHADOW;
    public static final PropertyKey<Boolean> TEXT_WRAP;
    public static final LayoutValue DEFAULT_LINE_HEIGHT;
    public static final PropertyKey<LayoutValue> LINE_HEIGHT;
    public static final PropertyKey<FlowFont.FontFamily> FONT_FAMILY;
    public static final PropertyKey<Integer> FONT_WEIGHT;
    public static final PropertyKey<FontStyle2> FONT_STYLE;
    public static final PropertyKey<Float> LETTER_SPACING;
    public static final PropertyKey<TextAlignment> TEXT_ALIGN;
    public static final PropertyKey<TextCase> TEXT_TRANSFORM;
    public static final PropertyKey<Integer> MAX_LINES;
    public static final PropertyKey<TextOverflow> TEXT_OVERFLOW;
    public static final PropertyKey<TextDecoration> TEXT_DECORATION;

    static {
        // Reuses the inherited background key for this class, with an empty default.
        BACKGROUND.addOwner(TextElement.class, StyledPropertyMetadata.<Marker5>builder().defaultValue(Optional.empty()).build());

        TEXT = OptionFactory.create(TextElement.class, "text", StyledPropertyMetadata.<TextSequence>builder().defaultValue(Optional.empty()).build());
        COLOR = OptionFactory.create(TextElement.class, "color", StyledPropertyMetadata.<Marker5>builder().withDefault(SolidColor.of(-1)).build(), true);
        TEXT_SHADOW = OptionFactory.create(TextElement.class, "text-shadow", StyledPropertyMetadata.<Boolean>builder().withDefault(false).build(), true);
        TEXT_SHADOW_PAINT = OptionFactory.create(TextElement.class, "text-shadow-paint", StyledPropertyMetadata.<BoxShadow>builder().defaultValue(Optional.empty()).build(), true);
        NO_SHADOW = new BoxShadow(0, 0, 0, 0, 0, false);
        TEXT_WRAP = OptionFactory.create(TextElement.class, "text-wrap", false);
        // Used as the line-height fallback by measureLines and renderText when LINE_HEIGHT has no
        // value.
        DEFAULT_LINE_HEIGHT = LayoutValue.ofRem(1.0f);
        LINE_HEIGHT = OptionFactory.create(TextElement.class, "line-height", DEFAULT_LINE_HEIGHT);
        FONT_FAMILY = OptionFactory.create(TextElement.class, "font-family", StyledPropertyMetadata.<FlowFont.FontFamily>builder().withDefault(FlowFont.FontFamily.PRIMARY).build(), true);
        FONT_WEIGHT = OptionFactory.create(TextElement.class, "font-weight", StyledPropertyMetadata.<Integer>builder().withDefault(400).build(), true);
        FONT_STYLE = OptionFactory.create(TextElement.class, "font-style", StyledPropertyMetadata.<FontStyle2>builder().withDefault(FontStyle2.NORMAL).build(), true);
        LETTER_SPACING = OptionFactory.create(TextElement.class, "letter-spacing", StyledPropertyMetadata.<Float>builder().withDefault(0f).build(), true);
        TEXT_ALIGN = OptionFactory.create(TextElement.class, "text-align", StyledPropertyMetadata.<TextAlignment>builder().withDefault(TextAlignment.LEFT).build(), true);
        TEXT_TRANSFORM = OptionFactory.create(TextElement.class, "text-transform", StyledPropertyMetadata.<TextCase>builder().withDefault(TextCase.NONE).build(), true);
        MAX_LINES = OptionFactory.create(TextElement.class, "max-lines", 0);
        TEXT_OVERFLOW = OptionFactory.create(TextElement.class, "text-overflow", TextOverflow.CLIP);
        TEXT_DECORATION = OptionFactory.create(TextElement.class, "text-decoration", TextDecoration.NONE);
    }

    /**
     * Order matters: a key's position here is its slot in propertyValues, and onPropertyChanged
     * treats slots 0 and 1 (TEXT, TEXT_WRAP) as dropping wrappedLines. With these 12 keys, COLOR
     * takes slot 12 and TEXT_SHADOW slot 13, so propertyValues has 14 entries.
     */
    private static final PropertyKey<?>[] PROPERTIES = {TEXT, TEXT_WRAP, LINE_HEIGHT, FONT_FAMILY, FONT_WEIGHT, FONT_STYLE, LETTER_SPACING, TEXT_TRANSFORM, TEXT_ALIGN, MAX_LINES, TEXT_OVERFLOW, FONT_SIZE};
    private static final int COLOR_INDEX = PROPERTIES.length;
    private static final int TEXT_SHADOW_INDEX = PROPERTIES.length + 1;

    static {
        for (int index = 0; index < PROPERTIES.length; index++) {
            bindProperty(PROPERTIES[index], index);
        }
        // Color and shadow go through onStyleChanged, which rebuilds textStyle rather than only
        // marking layout dirty.
        COLOR.onOwnerHandler(TextElement.class, (text, value) -> text.onStyleChanged(COLOR_INDEX, value));
        TEXT_SHADOW.onOwnerHandler(TextElement.class, (text, value) -> text.onStyleChanged(TEXT_SHADOW_INDEX, value));
    }

    /**
     * Externally supplied line split; null or empty means the whole content is one line, and it is
     * cleared when TEXT or TEXT_WRAP changes.
     */
    @Nullable protected List<TextSequence> wrappedLines;
    /**
     * Left null until the first onStyleChanged call; empty when there is no color brush.
     */
    protected Optional<TextStyle2> textStyle;
    /**
     * Created lazily by buildLayout and closed by releaseLayout.
     */
    @Nullable private TextLayout textLayout;
    /**
     * lastContent and lastTransform are compared by reference to decide whether lastText, the
     * case-transformed string, must be recomputed.
     */
    @Nullable private TextSequence lastContent;
    private String lastText = "";
    @Nullable private TextCase lastTransform;
    /**
     * Reused by buildFont while family, weight, italic and spacing stay the same.
     */
    private FlowFont font = FlowFont.regularPrimary;
    private final Object[] propertyValues = new Object[PROPERTIES.length + 2];

    /**
     * A generic helper so each handler lambda captures its own slot index.
     */
    private static <T> void bindProperty(PropertyKey<T> property, int index) {
        property.onOwnerHandler(TextElement.class,
                (text, value) -> text.onPropertyChanged(index, value));
    }

    public TextElement(String debugName, boolean styleHover) {
        super(debugName);
        // On disposal the layout is closed and the cached values are cleared, so the next
        // notification for any property is not skipped as a duplicate.
        register(container -> {
            Disposables.track(Disposable.fromAction(() -> {
                releaseLayout();
                Arrays.fill(propertyValues, null);
            }), container);
        });
        if (styleHover) {
            register(container -> {
                Disposables.track(hoverEvents()
                        .subscribe(event -> handleHover(event)), container);
                Disposables.track(Disposable.fromAction(() -> {
                    // The tracker service may be absent, hence the null check.
                    var holder = GuiceServices.getInstance(TextHoverTracker.class);
                    if (holder != null) holder.clearHover(this);
                }), container);
                // Only left-button presses count; withLatestFrom drops any press that arrives
                // before the tracker observable has emitted a value.
                Disposables.track(this.observePointerPressed()
                        .filter(event -> event.isPress() && event.isLeftButton())
                        .withLatestFrom(GuiceServices.observe(TextHoverTracker.class), (pressedArgs, styleHolder) -> {
                            return new ClickEventWithContext(styleHolder, pressedArgs);
                        })
                        .subscribe(event -> handleClick(event)), container);
            });
        }
    }

    /**
     * Does nothing when there is no content or the content is empty, and marks the event handled
     * only when the tracker reports that it handled the click.
     */
    private void handleClick(ClickEventWithContext pointerPressed) {
        if (this.getContent().isEmpty() || this.getContent().get().isEmpty()) return;
        var interactableStyleHolder = pointerPressed.getInteractableStyleHolder();

        var hoveredPositionOpt = findContentPosition(pointerPressed.clickedEvent.getLocalX(), pointerPressed.clickedEvent.getLocalY());
        if (hoveredPositionOpt.isEmpty()) return;
        var hoveredPosition = hoveredPositionOpt.get();

        boolean clickedStyle = interactableStyleHolder.handleClick(
                hoveredPosition.getCharacterPosition(),
                this.getLines().get(hoveredPosition.getLinePosition()).getStyle()
        );
        if (clickedStyle) {
            pointerPressed.clickedEvent.setHandled(true);
        }
    }

    /**
     * When the pointer is outside the text or has exited, hover is cleared; while moving over
     * text, the same position and style go to both setHover and onClickBlocked.
     */
    private void handleHover(HoverEventWithContext hover) {
        var interactableStyleHolder = hover.getInteractableStyleHolder();

        var hoveredPositionOpt = findContentPosition(hover.event.getLocalX(), hover.event.getLocalY());
        if (hoveredPositionOpt.isEmpty()) {
            interactableStyleHolder.clearHover(this);
            return;
        }
        var hoveredPosition = hoveredPositionOpt.get();

        if (hover.getEvent().getState() == HoverState.HOVERING_OVER) {
            interactableStyleHolder.setHover(
                    this,
                    hoveredPosition.getCharacterPosition(),
                    this.getLines().get(hoveredPosition.getLinePosition()).getStyle()
            );
            interactableStyleHolder.onClickBlocked(
                    hoveredPosition.getCharacterPosition(),
                    this.getLines().get(hoveredPosition.getLinePosition()).getStyle()
            );
        } else {
            interactableStyleHolder.clearHover(this);
        }
    }

    /**
     * Pointer-moved and pointer-exited bubbled events are merged into one HoverEvent stream, each
     * paired with the latest tracker.
     */
    private Observable<HoverEventWithContext> hoverEvents() {
        Observable<HoverEvent> hoverState = Observable.merge(
                observeRouted(TextInput.pointerMovedEvent, RouteMode.Bubble, false)
                        .map(event -> new HoverEvent(HoverState.HOVERING_OVER, event.getLocalX(), event.getLocalY())),
                observeRouted(TextInput.pointerExitedEvent, RouteMode.Bubble, false)
                        .map(event -> new HoverEvent(HoverState.NOT_HOVERING_OVER, event.getLocalX(), event.getLocalY()))
        );

        return hoverState.withLatestFrom(GuiceServices.observe(TextHoverTracker.class),
                (event, styleHolder) -> new HoverEventWithContext(event, styleHolder));
    }

    /**
     * Coordinates are shifted by the left and top padding first. The line is floor(y / text
     * height) clamped to [0, lines - 1]; with a text height of 9 and y = 20 this gives 2, clamped
     * to 1 when there are 2 lines, and any negative y gives 0. The height comes from
     * Fonts.textHeight with the style's shadow flag, not from LINE_HEIGHT. A point left of the
     * text, on an empty line or beyond the line's total width yields empty.
     */
    private Optional<ContentHoverPosition> findContentPosition(float hoverX, float hoverY) {
        hoverX -= getLayoutNode().getLayoutPadding(YogaEdge.LEFT);
        hoverY -= getLayoutNode().getLayoutPadding(YogaEdge.TOP);
        if (hoverX < 0) {
            return Optional.empty();
        }

        var lines = this.getLines();
        if (lines.isEmpty()) {
            return Optional.empty();
        }
        int linePos = (int) MathUtils.clampDouble(Math.floor(hoverY / Fonts.textHeight(textStyle.orElse(Brushes.getDefault()).shadow)), 0, lines.size() -1);

        StyledText selectedContent = lines.get(linePos).getStyle();
        if (selectedContent.length() == 0 || hoverX >= selectedContent.getTotalWidth()) {
            return Optional.empty();
        }

        int contentPos = selectedContent.firstIndexBeyondWidthFrom((int) hoverX);

        return Optional.of(new ContentHoverPosition(linePos, contentPos));
    }

    /**
     * Only this constructor installs TextMeasureFunction, and it does so before the content is
     * set; the debug-name constructors do not.
     */
    public TextElement(TextSequence content, boolean styleHover) {
        this("Text", styleHover);
        this.setMeasureFunction(new TextMeasureFunction());
        setValue(TEXT, content);
    }

    public TextElement(String debugName) {
        this(debugName, false);
    }

    public TextElement(TextSequence content) {
        this(content, false);
    }

    /**
     * Scales only when the scene is a CosmeticTag and the theme scale is not 1; a size of 10 with
     * scale 1.25 returns 12.5.
     */
    @Override
    public float getFontSize() {
        float size = super.getFontSize();
        float scale = Theme.currentTheme().fontScale;
        return scale != 1.0f && this.getScene() instanceof CosmeticTag ? size * scale : size;
    }

    public Optional<TextSequence> getContent() {
        return getOptional(TEXT);
    }

    public void setContent(@NotNull TextSequence content) {
        setValue(TEXT, content);
    }

    /**
     * Compares by reference, so only a different list object marks layout dirty.
     */
    public void setWrappedLines(@Nullable List<TextSequence> wrappedLines) {
        if (this.wrappedLines == wrappedLines) return;
        this.wrappedLines = wrappedLines;
        this.markLayoutDirty();
    }

    /**
     * The matrix is popped in finally so a failure in renderText cannot leave the stack
     * unbalanced. The translation uses padding only, while draw also adds the border.
     */
    @Override
    public void render(GuiContext ctx, Opacity state) {
        super.render(ctx, state);

        try {
            ctx.getMatrixStack().pushMatrix();
            ctx.getMatrixStack().nextZLayer();
            ctx.getMatrixStack().translate(getLayoutNode().getLayoutPadding(YogaEdge.LEFT), getLayoutNode().getLayoutPadding(YogaEdge.TOP));
            renderText(ctx, state);
        } finally {
            ctx.getMatrixStack().popMatrix();
        }
    }

    /**
     * Returns an empty list when there is no content, otherwise wrappedLines, or the content as a
     * single line.
     */
    private List<TextSequence> getLines() {
        var contentOpt = getContent();
        if (contentOpt.isEmpty()) {
            return List.of();
        }
        var lines = wrappedLines;
        if (lines == null || lines.isEmpty()) lines = List.of(contentOpt.get());
        return lines;
    }

    /**
     * The text's size as renderText draws it, in the game's font: the widest line's width, and a
     * line height for each line.
     */
    void measureLines(float[] size) {
        var lines = getLines();
        float width = 0;
        for (var line : lines) {
            width = Math.max(width, line.getStyle().getTotalWidth());
        }
        size[0] = width;
        size[1] = lines.size() * this.getOptional(LINE_HEIGHT).orElse(DEFAULT_LINE_HEIGHT).resolvePixels(this.getFontSize());
    }

    @Override
    public void draw(DrawContext context) {
        super.draw(context);
        // Null when the scene is missing or not render-ready, in which case only the box itself is
        // drawn.
        var skia = buildLayout();
        if (skia == null) return;
        float left = getEdgeInset(YogaEdge.LEFT);
        float top = getEdgeInset(YogaEdge.TOP);
        // The glyph area excludes the left and right padding and border.
        float boxWidth = getLayoutWidth() - left - getEdgeInset(YogaEdge.RIGHT);
        var shadow = getOptional(TEXT_SHADOW_PAINT).orElse(null);
        // a shadow with zero alpha is not drawn
        if (shadow != null && (shadow.getColor() >>> 24) != 0) {
            // The shadow is drawn first so the text is drawn over it.
            context.drawGlyphsColored(skia, left + shadow.getOffsetX(), top + shadow.getOffsetY(), boxWidth, shadow.getColor());
        }
        context.drawGlyphs(skia, left, top, boxWidth);
    }

    /**
     * Returns without drawing when there is no style or no content.
     */
    protected void renderText(GuiContext ctx, Opacity state) {
        if (textStyle.isEmpty()) return;
        var baseStyle = textStyle.get();

        var contentOpt = getContent();
        if (contentOpt.isEmpty()) return;

        var wrapped = wrappedLines;
        boolean singleLine = wrapped == null || wrapped.isEmpty();
        int lineCount = singleLine ? 1 : wrapped.size();

        var style = baseStyle.withOpacity(state.getOpacity());
        float fontSize = this.getFontSize();
        float lineHeight = this.getOptional(LINE_HEIGHT).orElse(DEFAULT_LINE_HEIGHT).resolvePixels(fontSize);
        // Centers the glyphs in each line: a line height of 20 with font size 16 gives an offset
        // of 2, and a line height below the font size gives 0.
        float textYOffset = Math.max(lineHeight - fontSize, 0) / 2f;
        float y = 0;
        for (int ind = 0; ind < lineCount; ind++) {
            var line = singleLine ? contentOpt.get() : wrapped.get(ind);
            ctx.getSceneCollector().submit(new TextElement2(
                    RenderStateKey.NORMAL,
                    ctx.createTransform(),
                    0,
                    y + textYOffset,
                    line,
                    style
            ));
            y += lineHeight;
        }
    }

    /**
     * Reuses one TextLayout per element and pushes every current property into it on each call.
     */
    public @Nullable TextLayout buildLayout() {
        var scene = getScene();
        if (scene == null || !scene.isRenderReady()) return null;
        var layout = textLayout;
        if (layout == null) {
            layout = new TextLayout();
            textLayout = layout;
        }
        var content = getContentOptional().orElse(TextSequence.EMPTY);
        var transform = getOptional(TEXT_TRANSFORM).orElse(TextCase.NONE);
        // The case transform is reapplied only when the content or transform object changes.
        if (content != lastContent || transform != lastTransform) {
            lastContent = content;
            lastTransform = transform;
            lastText = transform.apply(content.toString());
        }
        float fontSize = getFontSize();
        var lineHeight = getOptional(LINE_HEIGHT);
        layout.updateLayout(
                lastText,
                buildFont(),
                fontSize,
                lineHeight.isPresent() ? lineHeight.get().resolvePixels(fontSize) : Float.NaN,
                getMaxLines(),
                getOptional(TEXT_ALIGN).orElse(TextAlignment.LEFT),
                getOptional(TEXT_WRAP).orElse(false),
                getOptional(MAX_LINES).orElse(0),
                getOptional(TEXT_OVERFLOW).orElse(TextOverflow.CLIP) == TextOverflow.ELLIPSIS);
        layout.setUnderline(getOptional(TEXT_DECORATION).orElse(TextDecoration.NONE) == TextDecoration.UNDERLINE);
        return layout;
    }

    protected int getMaxLines() {
        return this.getColorValue();
    }

    /**
     * A new FlowFont is built only when family, weight, italic or letter spacing differs from the
     * cached one; any font style other than NORMAL counts as italic.
     */
    private FlowFont buildFont() {
        FlowFont.FontFamily family = getOptional(FONT_FAMILY).orElse(FlowFont.FontFamily.PRIMARY);
        int weight = getInt(FONT_WEIGHT, 400);
        boolean italic = getOptional(FONT_STYLE).orElse(FontStyle2.NORMAL) != FontStyle2.NORMAL;
        float spacing = getFloat(LETTER_SPACING, 0);
        FlowFont current = font;
        if (current.getFamily() != family || current.getWeight() != weight
                || (current.isItalic() != italic) || current.getLetterSpacing() != spacing) {
            current = new FlowFont(family, weight, italic, spacing);
            font = current;
        }
        return current;
    }

    /**
     * Padding plus border on the given edge.
     */
    protected float getEdgeInset(YogaEdge edge) {
        return getLayoutNode().getLayoutPadding(edge) + getLayoutNode().getLayoutBorder(edge);
    }

    /**
     * buildLayout reads content through this overridable method, while the other paths call
     * getContent directly.
     */
    protected Optional<TextSequence> getContentOptional() {
        return getContent();
    }

    /**
     * Returns the packed color of a solid text brush, else -1.
     */
    private int getColorValue() {
        if (textStyle != null && textStyle.isPresent() && textStyle.get().textBrush instanceof SolidColor solidColor) {
            return solidColor.color;
        }
        return -1;
    }

    private void releaseLayout() {
        if (textLayout != null) {
            textLayout.close();
            textLayout = null;
        }
        // Clearing lastContent forces buildLayout to recompute lastText on its next call.
        lastContent = null;
    }


    /**
     * Skips a value equal to the one cached for this slot. The cache is updated before any
     * deferral, so a repeat arriving while a deferred invalidate is pending is also skipped. When
     * the scene cannot take property changes right now, invalidation is scheduled to run as soon
     * as possible instead of running immediately.
     */
    private void onPropertyChanged(int index, Optional<?> value) {
        if (value.equals(this.propertyValues[index])) return;
        this.propertyValues[index] = value;
        // indices 0 and 1 are the text and text-wrap properties
        boolean dropWrappedLines = index < 2;

        var scene = getScene();
        if (scene != null && !scene.canMutate(ChangeKind.PROPERTY)) {
            getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP).scheduleDirect(() -> invalidate(dropWrappedLines));
            return;
        }
        invalidate(dropWrappedLines);
    }

    private void invalidate(boolean dropWrappedLines) {
        if (dropWrappedLines) wrappedLines = null;
        this.markLayoutDirty();
    }

    /**
     * The textStyle null check makes the first call rebuild even when the value matches the cache.
     * The rebuild reads both COLOR and TEXT_SHADOW afresh rather than using the passed value.
     */
    private void onStyleChanged(int index, Optional<?> value) {
        if (value.equals(this.propertyValues[index]) && textStyle != null) return;
        this.propertyValues[index] = value;
        this.rebuildStyle(new TextStyleInput(getOptional(COLOR), getOptional(TEXT_SHADOW)));
    }

    private void rebuildStyle(TextStyleInput input) {
        var builder = this.buildStyleBuilder(input);
        this.textStyle = builder.map(TextStyle2.Builder::build);
        this.markLayoutDirty();
    }

    /**
     * Returns empty when there is no brush, so textStyle becomes empty; the shadow is applied only
     * alongside a brush. Subclasses may override this.
     */
    protected Optional<TextStyle2.Builder> buildStyleBuilder(TextStyleInput input) {
        TextStyle2.Builder builder = TextStyle2.Builder.obtain();

        if (input.contentBrush.isPresent()) {
            builder.textBrush(input.contentBrush.get());
            input.contentShadow.ifPresent(builder::shadow);
            return Optional.of(builder);
        }

        return Optional.empty();
    }

    @Override
    public String describe() {
        // Prints the Optional wrapper around the content.
        return this.getContent().toString();
    }

    /**
     * Snapshot of the two style inputs passed to buildStyleBuilder.
     */
    @Value
    protected static class TextStyleInput {
        Optional<Marker5> contentBrush;
        Optional<Boolean> contentShadow;

        @Override
        public String toString() {
            return "YText.TextStyleInput(contentBrush=" + getContentBrush() + ", contentShadow=" + getContentShadow() + ")";
        }
    }

    /**
     * A line index into getLines and a character index within that line.
     */
    @Value
    static class ContentHoverPosition {
        int linePosition;
        int characterPosition;

        @Override
        public String toString() {
            return "YText.ContentHoverPosition(linePosition=" + getLinePosition() + ", characterPosition=" + getCharacterPosition() + ")";
        }
    }

    /**
     * A hover state with the pointer's local coordinates, before padding is subtracted.
     */
    @Value
    static class HoverEvent {
        HoverState state;
        float localX;
        float localY;

        @Override
        public String toString() {
            return "YText.HoverEvent(state=" + getState() + ", localX=" + getLocalX() + ", localY=" + getLocalY() + ")";
        }
    }

    enum HoverState {
        NOT_HOVERING_OVER,
        HOVERING_OVER,
    }

    @Value
    static class HoverEventWithContext {
        HoverEvent event;
        TextHoverTracker interactableStyleHolder;

        @Override
        public String toString() {
            return "YText.HoverEventWithContext(event=" + getEvent() + ", interactableStyleHolder=" + getInteractableStyleHolder() + ")";
        }
    }

    @Value
    static class ClickEventWithContext {
        TextHoverTracker interactableStyleHolder;
        MouseClickEvent clickedEvent;

        @Override
        public String toString() {
            return "YText.ClickEventWithContext(interactableStyleHolder=" + getInteractableStyleHolder() + ", clickedEvent=" + getClickedEvent() + ")";
        }
    }
}
