/*
 * Lays out lines of styled text spans inside a Yoga node and paints them using one text layout per
 * span. setContent flattens the lines into one span array, and every per-span array (fonts,
 * layouts, sizes, offsets) uses that flat index. The Yoga measure callback and both draw paths
 * call measureSpans and then layoutLines. layoutLines wraps spans onto rows within the available
 * width and records each span's offsets. Until the scene is render-ready, sizes fall back to code
 * point counts and the default line height; layouts are closed on setContent and on disposal.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.Optional;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaMeasureMode;
import org.appliedenergistics.yoga.YogaSize;
import org.jetbrains.annotations.Nullable;

/** Styled inline text: a sequence of {@link Span}s laid out by measuring each span as a single run. */
@ProfileClass
public final class SpanText extends TextElement {
    public static final int DEFAULT_COLOR = 0xFFFFFF;

    private static final Span[][] EMPTY_LINES = new Span[0][];

    public record Span(String text, int color, int weight, boolean italic) {
        @Override
        public int hashCode() {
            // The hash mixes color, weight, italic flag and text with multiplier 59, using 79 or
            // 97 for the flag and 43 for null text. Records with equal components therefore hash
            // equally.
            int result = 1;
            result = result * 59 + color;
            result = result * 59 + weight;
            result = result * 59 + (italic ? 79 : 97);
            result = result * 59 + (text == null ? 43 : text.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "YSpanText.Span(text=" + text + ", color=" + color + ", weight=" + weight + ", italic=" + italic + ")";
        }
    }

    /**
     * Keeps the caller's line grouping; flat indices follow it, so lines of 2 and 3 spans map to
     * indices 0-1 and 2-4 in spans and the arrays below.
     */
    private Span[][] lines = EMPTY_LINES;
    private Span[] spans = new Span[0];
    @Nullable
    private TextLayout[] layouts = new TextLayout[0];
    private FlowFont[] fonts = new FlowFont[0];
    @Nullable
    private TextSequence[] contents = new TextSequence[0];
    private String[] transformedText = new String[0];
    /**
     * Last transform applied to transformedText; null forces the next updateFonts to recompute the
     * text for every span.
     */
    @Nullable
    private TextCase transform;
    private float[] widths = new float[0];
    private float[] heights = new float[0];
    private float[] xOffsets = new float[0];
    private float[] yOffsets = new float[0];
    private float[] boxWidths = new float[0];
    private float contentHeight;
    /**
     * Reused output buffer for TextLayout.measure: width in slot 0, height in slot 1.
     */
    private final float[] sizeScratch = new float[2];

    public SpanText(String debugName) {
        super(debugName);
        this.setMeasureFunction(SpanText::measure);
        // Ties releaseLayouts to disposal so per-span layouts are closed when the element goes
        // away.
        this.register(d -> Disposables.track(Disposable.fromAction(this::releaseLayouts), d));
    }

    public void setContent(List<? extends List<Span>> content) {
        // Closes the current layouts before the arrays are replaced, because the fresh arrays drop
        // every reference to them.
        releaseLayouts();
        Span[][] next = new Span[content.size()][];
        int count = 0;
        for (int ind = 0; ind < next.length; ind++) {
            next[ind] = content.get(ind).toArray(new Span[0]);
            count += next[ind].length;
        }
        Span[] flat = new Span[count];
        int at = 0;
        for (Span[] line : next) {
            for (Span span : line) {
                flat[at++] = span;
            }
        }
        this.lines = next;
        this.spans = flat;
        this.layouts = new TextLayout[count];
        this.fonts = new FlowFont[count];
        this.contents = new TextSequence[count];
        this.transformedText = new String[count];
        // Resetting to null makes the next updateFonts fill transformedText for the new spans.
        this.transform = null;
        this.widths = new float[count];
        this.heights = new float[count];
        this.xOffsets = new float[count];
        this.yOffsets = new float[count];
        this.boxWidths = new float[count];
        this.markLayoutDirty();
    }

    public int lineCount() {
        return this.lines.length;
    }

    public int spanCount() {
        return this.spans.length;
    }

    /** All span text joined, lines separated by {@code '\n'}. */
    public String plainText() {
        StringBuilder out = new StringBuilder();
        for (int ind = 0; ind < this.lines.length; ind++) {
            if (ind > 0) {
                out.append('\n');
            }
            for (Span span : this.lines[ind]) {
                out.append(span.text());
            }
        }
        return out.toString();
    }

    public String typeName() {
        return "SpanText";
    }

    private static YogaSize measure(Node2 node, float width, YogaMeasureMode widthMode, float height,
                                   YogaMeasureMode heightMode) {
        SpanText text = (SpanText) node;
        text.measureSpans();
        // An UNDEFINED width mode becomes NaN, which layoutLines treats as unbounded, so no
        // wrapping occurs.
        float available = widthMode == YogaMeasureMode.UNDEFINED ? Float.NaN : width;
        float used = text.layoutLines(available);
        float contentHeight = text.contentHeight;
        // EXACTLY reports the offered width, AT_MOST caps the widest row at it, and otherwise the
        // widest row is used. Height is always the total from layoutLines.
        return switch (widthMode) {
            case EXACTLY -> new YogaSize(width, contentHeight);
            case AT_MOST -> new YogaSize(Math.min(used, width), contentHeight);
            default -> new YogaSize(used, contentHeight);
        };
    }

    /**
     * Returns the widest packed line and stores per-span layout positions (relative to the
     * content box) for {@link #draw}.
     */
    private float layoutLines(float available) {
        boolean bounded = !Float.isNaN(available);
        float y = 0;
        float widest = 0;
        int at = 0;
        for (Span[] line : this.lines) {
            float x = 0;
            float rowHeight = 0;
            int onRow = 0;
            for (int ind = 0; ind < line.length; ind++, at++) {
                // A span is clamped so it never measures wider than the line.
                float box = bounded ? Math.min(this.widths[at], available) : this.widths[at];
                // Wraps only when the row already holds a span, so an oversized span sits alone on
                // its row, clamped to the width. For example, with available 100 and widths 60
                // then 50, the second span moves to x 0 one row height down.
                if (onRow > 0 && bounded && x + box > available) {
                    widest = Math.max(widest, x);
                    y += rowHeight;
                    x = 0;
                    rowHeight = 0;
                    onRow = 0;
                }
                this.xOffsets[at] = x;
                this.yOffsets[at] = y;
                this.boxWidths[at] = box;
                x += box;
                rowHeight = Math.max(rowHeight, this.heights[at]);
                onRow++;
            }
            // Each source line closes its row, so spans from separate lines never share a row even
            // when they would fit.
            widest = Math.max(widest, x);
            y += rowHeight;
        }
        this.contentHeight = y;
        return widest;
    }

    /** Measure each span as a single run. @return true when fonts and layouts are ready. */
    private boolean measureSpans() {
        if (updateFonts()) {
            float[] size = this.sizeScratch;
            for (int ind = 0; ind < this.spans.length; ind++) {
                this.layouts[ind].measure(size);
                this.widths[ind] = size[0];
                this.heights[ind] = size[1];
            }
            return true;
        }
        // Before fonts are ready, width is taken as the span's code point count and height as the
        // default line height. This lets Yoga size the node, and returning false tells draw to
        // skip painting.
        float lineHeight = defaultLineHeight();
        for (int ind = 0; ind < this.spans.length; ind++) {
            this.widths[ind] = contentAt(ind).getCodePointCount();
            this.heights[ind] = lineHeight;
        }
        return false;
    }

    /** One layout per span text: each is measured as a single run to get its size. */
    @Override
    @Nullable
    public TextLayout buildLayout() {
        // Returns null because sizing and drawing use the per-span layouts array instead of one
        // element-wide layout.
        return null;
    }

    @Override
    public void draw(DrawContext context) {
        super.draw(context);
        // Layouts exist only after updateFonts succeeds, so painting stops when the scene is not
        // ready or there are no spans.
        if (this.spans.length == 0 || !this.measureSpans()) {
            return;
        }

        float left = getEdgeInset(YogaEdge.LEFT);
        float top = getEdgeInset(YogaEdge.TOP);
        // Re-wraps with the content-box width, because the last measure may have run with a
        // different width.
        layoutLines(getLayoutWidth() - left - getEdgeInset(YogaEdge.RIGHT));

        BoxShadow shadow = getOptional(TEXT_SHADOW_PAINT).orElse(null);
        // The shadow is drawn only when the alpha byte of its color is nonzero; for example
        // 0x80000000 has alpha 0x80 and is drawn.
        boolean drawShadow = shadow != null && (shadow.getColor() >>> 24) != 0;

        for (int ind = 0; ind < this.spans.length; ind++) {
            TextLayout layout = this.layouts[ind];
            float x = left + this.xOffsets[ind];
            float y = top + this.yOffsets[ind];
            if (drawShadow) {
                context.drawGlyphsColored(layout, x + shadow.getOffsetX(), y + shadow.getOffsetY(), this.boxWidths[ind], shadow.getColor());
            }
            context.drawGlyphs(layout, x, y, this.boxWidths[ind]);
        }
    }

    /** Push css text styles into reusable fonts/layouts. @return false until the scene is ready to render. */
    private boolean updateFonts() {
        RenderScene scene = getScene();
        if (scene == null || !scene.isRenderReady()) {
            return false;
        }

        TextCase transform = getOptional(TEXT_TRANSFORM).orElse(TextCase.NONE);
        // A changed transform rewrites every span's text and clears its cached content, so
        // contentAt rebuilds from the new text.
        if (transform != this.transform) {
            this.transform = transform;
            for (int ind = 0; ind < this.spans.length; ind++) {
                this.transformedText[ind] = transform.apply(this.spans[ind].text());
                this.contents[ind] = null;
            }
        }

        FlowFont.FontFamily family = getOptional(FONT_FAMILY)
                .orElse(FlowFont.FontFamily.PRIMARY);
        int weight = getInt(FONT_WEIGHT, 400);
        boolean italic = getOptional(FONT_STYLE)
                .orElse(FontStyle2.NORMAL) != FontStyle2.NORMAL;
        float spacing = getFloat(LETTER_SPACING, 0);
        float fontSize = getFontSize();
        Optional<LayoutValue> lineHeightValue = getOptional(LINE_HEIGHT);
        float lineHeight = lineHeightValue.isPresent() ? lineHeightValue.get().resolvePixels(fontSize) : Float.NaN;
        TextAlignment align = getOptional(TEXT_ALIGN).orElse(TextAlignment.LEFT);
        int inherited = inheritedColor();

        for (int ind = 0; ind < this.spans.length; ind++) {
            Span span = this.spans[ind];
            FlowFont font = this.fonts[ind];
            // A span weight of 0 or less falls back to the node's FONT_WEIGHT (default 400);
            // italic applies if either the span or the style asks for it.
            int runWeight = span.weight() > 0 ? span.weight() : weight;
            boolean runItalic = span.italic() || italic;
            // A new font is created only when family, weight, italic or spacing differ, so
            // unchanged spans keep their cached FlowFont.
            if (font == null || font.getFamily() != family || font.getWeight() != runWeight
                    || font.isItalic() != runItalic || font.getLetterSpacing() != spacing) {
                font = new FlowFont(family, runWeight, runItalic, spacing);
                this.fonts[ind] = font;
            }
            TextLayout layout = this.layouts[ind];
            if (layout == null) {
                layout = new TextLayout();
                this.layouts[ind] = layout;
            }
            // Every span's layout is refreshed on each call. Line height is NaN when unset, and
            // spans left at DEFAULT_COLOR take the inherited color.
            layout.updateLayout(
                    this.transformedText[ind],
                    font,
                    fontSize,
                    lineHeight,
                    span.color() == DEFAULT_COLOR ? inherited : span.color(),
                    align,
                    false,
                    0,
                    false
            );
        }
        return true;
    }

    private int inheritedColor() {
        Optional<Marker5> brush = getOptional(COLOR);
        // Only a SolidColor brush supplies a color; anything else yields -1 (all bits set).
        if (brush.isPresent() && brush.get() instanceof SolidColor) {
            return ((SolidColor) brush.get()).color;
        }
        return -1;
    }

    private void releaseLayouts() {
        for (int ind = 0; ind < this.layouts.length; ind++) {
            TextLayout layout = this.layouts[ind];
            if (layout != null) {
                layout.close();
                // Clearing the slot means a later call, such as disposal after setContent, never
                // closes the same layout twice.
                this.layouts[ind] = null;
            }
        }
    }

    private float defaultLineHeight() {
        float fontSize = getFontSize();
        return getOptional(LINE_HEIGHT)
                .orElse(DEFAULT_LINE_HEIGHT).resolvePixels(fontSize);
    }

    /**
     * Lazily caches a sequence of the span's transformed text, or its raw text until the
     * transform has been resolved.
     */
    private TextSequence contentAt(int index) {
        TextSequence content = this.contents[index];
        // transformedText entries stay null until the first render-ready updateFonts, and contents
        // entries are cleared whenever the transform changes.
        if (content == null) {
            String text = this.transformedText[index];
            content = TextSequence.of(text != null ? text : this.spans[index].text());
            this.contents[index] = content;
        }
        return content;
    }

    @Override
    protected void renderText(GuiContext ctx, Opacity state) {
        if (this.textStyle == null || this.textStyle.isEmpty() || this.spans.length == 0) {
            return;
        }

        // The readiness result is ignored here, so fallback sizes can position spans before fonts
        // exist.
        measureSpans();
        layoutLines(getLayoutWidth() - getEdgeInset(YogaEdge.LEFT) - getEdgeInset(YogaEdge.RIGHT));

        var base = this.textStyle.get();
        // Center the glyphs vertically within the line height.
        float fontSize = getFontSize();
        // For example, line height 18 with font size 12 gives an offset of 3; a line height below
        // the font size gives 0.
        float textYOffset = Math.max(defaultLineHeight() - fontSize, 0) / 2;
        // Starts from the layout border edges rather than the insets that draw uses.
        float left = getLayoutNode().getLayoutBorder(YogaEdge.LEFT);
        float top = getLayoutNode().getLayoutBorder(YogaEdge.TOP) + textYOffset;

        for (int ind = 0; ind < this.spans.length; ind++) {
            Span span = this.spans[ind];
            TextStyle2 style = base;
            // Only a span with its own color gets a new style, built from that color plus the base
            // shadow; other spans reuse the base style.
            if (span.color() != DEFAULT_COLOR) {
                style = TextStyle2.Builder.obtain()
                        .textBrush(SolidColor.of(span.color()))
                        .shadow(base.shadow)
                        .build();
            }
            // Each span becomes its own submitted element, placed by the offsets from layoutLines,
            // with its cached content and the current opacity.
            ctx.getSceneCollector().submit(new TextElement2(
                    RenderStateKey.NORMAL,
                    ctx.createTransform(),
                    left + this.xOffsets[ind],
                    top + this.yOffsets[ind],
                    contentAt(ind),
                    style.withOpacity(state.getOpacity())
            ));
        }
    }
}
