/*
 * Holds the inputs for one styled text run and builds a Skia paragraph from them on demand.
 * updateLayout and setUnderline discard the native paragraph when anything other than the color
 * changes. Query methods rebuild it through ensureParagraph or layoutParagraph, which build under
 * FlowFonts.LOCK and lay out at a width chosen by resolveWidth. Each build records the FlowFonts
 * version, and checkGeneration rebuilds once that version moves on. Non-wrapping measurements also
 * go into a static, lock-guarded cache keyed by the inputs and font version. Caret, selection and
 * hit-test queries read only an existing paragraph and return zeros or empty results until layout
 * has run.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.Font;
import io.github.humbleui.skija.FontMetrics;
import io.github.humbleui.skija.FontStyle;
import io.github.humbleui.skija.Typeface;
import io.github.humbleui.skija.paragraph.DecorationStyle;
import io.github.humbleui.skija.paragraph.LineMetrics;
import io.github.humbleui.skija.paragraph.Paragraph;
import io.github.humbleui.skija.paragraph.ParagraphStyle;
import io.github.humbleui.skija.paragraph.RectHeightMode;
import io.github.humbleui.skija.paragraph.RectWidthMode;
import io.github.humbleui.skija.paragraph.StrutStyle;
import io.github.humbleui.skija.paragraph.TextBox;
import io.github.humbleui.skija.paragraph.TextStyle;

import it.unimi.dsi.fastutil.floats.Float2FloatOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Wrapper around a Skia {@link Paragraph}.
 * The native paragraph is built lazily from the current inputs and released on {@link #close}
 * or whenever an input changes.
 *
 * <h3>Generation invalidation</h3>
 * Built paragraphs remember the font generation from {@link FlowFonts#getVersion}.
 * When that generation changes, the next access closes and rebuilds the native paragraph,
 * so callers do not need to invalidate explicitly.
 */
@ProfileClass
public final class TextLayout implements AutoCloseable {

    /**
     * Layout width used when no box width is given, large enough that single-line
     * layouts do not wrap or elide.
     */
    private static final float UNBOUNDED_WIDTH = 1_000_000f;

    private static final String ELLIPSIS = "\u2026";
    /**
     * Content height per face and font size, used to turn a requested line height into strut
     * leading; it is read and written only from buildNativeParagraph, which both of its callers
     * run under FlowFonts.LOCK.
     */
    private static final Map<FlowFont, Float2FloatOpenHashMap> fontHeightCache = new HashMap<>();

    /**
     * Every paragraph is built with this fixed color, so the color field can change without a
     * rebuild.
     */
    private static final int NO_COLOR = -1; // 0xFFFFFFFF in ARGB

    // ---------- inputs ----------

    @Nullable private String text;
    @Nullable private FlowFont font;
    private float fontSize;
    /**
     * NaN means no explicit line height: no strut is applied, and caret queries fall back to 1.2
     * times the font size.
     */
    private float lineHeight = Float.NaN;
    private int color;
    private TextAlignment alignment = TextAlignment.LEFT;
    private boolean wrap;
    /**
     * Applied as the paragraph's line limit only when wrap is set and the value is positive.
     */
    private int maxLines;
    private boolean ellipsis;

    // ---------- lifecycle ----------

    @Nullable private Paragraph paragraph;
    /**
     * FlowFonts version captured when the current paragraph was built, and compared by
     * checkGeneration.
     */
    private int layoutGeneration;
    private boolean underline;

    /** Width passed to the last {@code Paragraph.layout(width)} call, or NaN after invalidation. */
    private float layoutWidth = Float.NaN;

    /**
     * Counter bumped whenever the cached {@link #paragraph} is discarded because of an
     * input or generation change, so callers can detect regeneration between accesses.
     */
    private int version;

    /** Updates the inputs; returns true when anything other than the color changed. */
    public boolean updateLayout(String text, FlowFont font, float fontSize,
                       float lineHeight, int color, TextAlignment align,
                       boolean wrap, int maxLines, boolean ellipsis) {
        // Both text and font are dereferenced here, so they must be non-null. lineHeight uses
        // Float.compare so that NaN matches NaN and an unset value counts as unchanged; color is
        // left out because it is not baked into the paragraph.
        boolean changed = !text.equals(this.text)
                || !font.equals(this.font)
                || fontSize != this.fontSize
                || Float.compare(lineHeight, this.lineHeight) != 0
                || align != this.alignment
                || wrap != this.wrap
                || maxLines != this.maxLines
                || ellipsis != this.ellipsis;
        // Color is stored even when nothing else changed, so a color-only update returns false yet
        // still takes effect.
        this.color = color;
        if (!changed) return false;
        this.text = text;
        this.font = font;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.alignment = align;
        this.wrap = wrap;
        this.maxLines = maxLines;
        this.ellipsis = ellipsis;
        // Releasing resets layoutWidth to NaN, so the next query rebuilds the paragraph and lays
        // it out again.
        releaseParagraph();
        version++;
        return true;
    }

    TextRasterCache.TextKey createKey(float boxWidth, float scale) {
        String text = this.text == null ? "" : this.text;
        Object font = this.font == null ? "" : this.font;
        // For theme families the font is wrapped with the current generation, so keys made before
        // and after a font change never compare equal; generation 0 and other families keep the
        // plain font.
        int generation = FlowFonts.getVersion();
        if (generation != 0 && this.font != null && FlowFonts.isThemeFamily(this.font.getFamily()))
            font = new FontAt(this.font, generation);
        return new TextRasterCache.TextKey(text, font, fontSize, lineHeight, alignment, wrap, maxLines, ellipsis, underline, boxWidth, scale);
    }

    public void setUnderline(boolean underline) {
        if (underline == this.underline) return;
        this.underline = underline;
        // Underline is part of the native text style, so a change needs a rebuild, unlike color.
        releaseParagraph();
        version++;
    }

    public int getColor() { return color; }
    public int getVersion() { return version; }
    public boolean isWrap() { return wrap; }

    /**
     * Measures non-wrapping text as (width, height). Results are kept in {@link #layoutCache}
     * so the text→(w, h) mapping survives release of the native {@link Paragraph}; cache
     * hits skip the native calls entirely.
     *
     * @return true if measured, false if the text wraps and was not measured.
     */
    public boolean measure(float[] out) {
        // Wrapping text has no single width independent of the box, so it is not measured or
        // cached here.
        if (wrap) return false;

        LayoutCacheKey key = new LayoutCacheKey(
                text == null ? "" : text, font, fontSize, lineHeight, underline, ellipsis,
                FlowFonts.getVersion());

        long cached;
        // Long.MIN_VALUE serves as the miss marker, because getOrDefault returns a long and cannot
        // signal absence with null.
        synchronized (FlowFonts.LOCK) { cached = layoutCache.getOrDefault(key, Long.MIN_VALUE); }
        if (cached != Long.MIN_VALUE) {
            // Width sits in the high 32 bits and height in the low 32 bits as raw float bits; the
            // masking on store keeps a height with its sign bit set from spilling into the width
            // half.
            out[0] = Float.intBitsToFloat((int) (cached >>> 32));
            out[1] = Float.intBitsToFloat((int) cached);
            cacheHits++;
            return true;
        }

        Paragraph p = ensureParagraph();
        // Width is rounded up so the text fits when drawn at that width, for example 72.3 becomes
        // 73.
        out[0] = (float) Math.ceil(p.getMaxIntrinsicWidth());
        out[1] = p.getHeight();
        synchronized (FlowFonts.LOCK) {
            // At 8192 entries the whole cache is dropped rather than evicting single entries, so
            // memory stays bounded.
            if (layoutCache.size() >= MAX_CACHE_SIZE) layoutCache.clear();
            layoutCache.put(key, ((long) Float.floatToRawIntBits(out[0]) << 32)
                    | (Float.floatToRawIntBits(out[1]) & 0xFFFFFFFFL));
        }
        return true;
    }

    /** Cache key for (text, font, size, lineHeight, underline, ellipsis, generation) → packed (width, height). */
    static final class LayoutCacheKey {
        private final String text;
        @Nullable private final FlowFont font;
        private final float fontSize;
        private final float lineHeight;
        private final boolean underline;
        private final boolean ellipsis;
        private final int generation;
        /**
         * Precomputed once because keys are immutable; generation is left out of the hash but
         * checked in equals, so only keys from different generations share a bucket.
         */
        private final int hash;
        LayoutCacheKey(String t, @Nullable FlowFont f, float fs, float lh, boolean u, int gen) {
            this(t, f, fs, lh, u, false, gen);
        }
        LayoutCacheKey(String t, @Nullable FlowFont f, float fs, float lh, boolean u, boolean e, int gen) {
            text = t; font = f; fontSize = fs; lineHeight = lh; underline = u; ellipsis = e; generation = gen;
            int h = t.hashCode();
            h = 31 * h + (f == null ? 0 : f.hashCode());
            h = 31 * h + Float.floatToIntBits(fs);
            h = 31 * h + Float.floatToIntBits(lh);
            h = 31 * h + (u ? 1 : 0);
            hash = 31 * h + (e ? 1 : 0);
        }
        @Override public boolean equals(Object o) {
            if (!(o instanceof LayoutCacheKey k)) return false;
            // The cheap hash and primitive fields are compared before the string and the font.
            return hash == k.hash
                    && fontSize == k.fontSize
                    && underline == k.underline
                    && ellipsis == k.ellipsis
                    && generation == k.generation
                    && Float.compare(lineHeight, k.lineHeight) == 0
                    && text.equals(k.text)
                    && Objects.equals(font, k.font);
        }
        @Override public int hashCode() { return hash; }
    }

    public float getIntrinsicWidth() {
        // Builds and lays out at the unbounded width if needed, so this returns the single-line
        // width rounded up.
        return (float) Math.ceil(ensureParagraph().getMaxIntrinsicWidth());
    }

    /**
     * Lays out at the width the renderer will request and returns the resulting width.
     * Non-wrapped text without ellipsis measures as {@code maxIntrinsicWidth};
     * wrapped or elided text measures as the longest laid-out line.
     */
    public float measureWrappedWidth(float availableWidth) {
        // Uses the same width rule as layout, so the measurement matches what a later layout at
        // availableWidth will draw.
        Paragraph p = layoutParagraph(resolveWidth(availableWidth));
        // Wrapped or elided text may be cut or broken to fit, so its longest line is the real
        // width; otherwise the full intrinsic width applies.
        return (float) Math.ceil((wrap || ellipsis) ? p.getLongestLine() : p.getMaxIntrinsicWidth());
    }

    public float getHeight() {
        // Reads only an existing paragraph and returns 0 before any layout or after release,
        // without building.
        return paragraph == null ? 0f : paragraph.getHeight();
    }

    public float getLongestLineWidth() {
        return paragraph == null ? 0f : paragraph.getLongestLine();
    }

    /** Max right-edge x over [0, index). */
    public float getRightEdgeAt(int index) {
        if (paragraph == null || index <= 0) return 0f;
        // TIGHT boxes give one rectangle per run, across lines, so the maximum right edge covers
        // wrapped text.
        TextBox[] rects = paragraph.getRectsForRange(0, index, RectHeightMode.TIGHT, RectWidthMode.TIGHT);
        float right = 0f;
        for (TextBox r : rects) right = Math.max(right, r.getRect().getRight());
        return right;
    }

    /**
     * Caret position for an offset into {@code text}.
     *
     * @param out [0] x, [1] top, [2] lineHeight on return.
     */
    public void getCaretBounds(String text, int index, float[] out) {
        out[0] = 0f;
        out[1] = 0f;
        // These defaults remain when there is no paragraph or the text is empty, placing the caret
        // at the origin with one line height.
        out[2] = getEffectiveLineHeight();

        Paragraph p = paragraph;
        int length = text.length();
        if (p == null || length == 0) return;

        // Clamping lets callers pass an end-of-text or out-of-range offset.
        index = Math.max(0, Math.min(index, length));
        // The left edge of the glyph at the offset is tried first, then the right edge of the
        // glyph before it; newlines are skipped because they produce no usable box.
        if (index < length && text.charAt(index) != '\n'
                && getBoxEdge(p, index, index + 1, true, out)) return;
        if (index > 0 && text.charAt(index - 1) != '\n'
                && getBoxEdge(p, index - 1, index, false, out)) return;

        LineMetrics[] lines = p.getLineMetrics();
        if (lines.length == 0) return;
        int lineIndex = 0;

        // Offset follows newlines: find the last visible char and count the newlines after it.
        int visible = index - 1;
        while (visible >= 0 && text.charAt(visible) == '\n') visible--;
        // The middle of the last visible glyph's box picks its line, and each newline after it
        // moves down one line. For "ab\n\n" at offset 4, visible is 1 ('b'), so the result is that
        // line plus 4 - 1 - 1 = 2.
        if (visible >= 0 && getBoxEdge(p, visible, visible + 1, false, out)) {
            float middle = out[1] + out[2] / 2f;
            for (int i = 0; i < lines.length; i++) {
                float top = (float) (lines[i].getBaseline() - lines[i].getAscent());
                if (middle >= top && middle < top + lines[i].getHeight()) {
                    lineIndex = i;
                    break;
                }
            }
            lineIndex += index - 1 - visible;
        } else {
            // Only newlines precede the offset, so each one is a line and the line index equals
            // the offset.
            lineIndex = index;
        }

        LineMetrics line = lines[Math.min(lineIndex, lines.length - 1)];
        out[0] = (float) line.getLeft();
        out[1] = (float) (line.getBaseline() - line.getAscent());
        out[2] = (float) line.getHeight();
        if (lineIndex >= lines.length) out[1] += out[2] * (lineIndex - lines.length + 1);
    }

    public float[] getSelectionRects(int start, int end) {
        Paragraph p = paragraph;
        if (p == null || end <= start) return new float[0];
        TextBox[] boxes = p.getRectsForRange(start, end, RectHeightMode.MAX, RectWidthMode.TIGHT);
        // Four floats per box in left, top, right, bottom order; MAX height mode gives every box
        // on a line the full line height.
        float[] rects = new float[boxes.length * 4];
        for (int i = 0; i < boxes.length; i++) {
            rects[i * 4] = boxes[i].getRect().getLeft();
            rects[i * 4 + 1] = boxes[i].getRect().getTop();
            rects[i * 4 + 2] = boxes[i].getRect().getRight();
            rects[i * 4 + 3] = boxes[i].getRect().getBottom();
        }
        return rects;
    }

    public int getOffsetAt(float x, float y) {
        Paragraph p = paragraph;
        // Negative positions from the hit test are clamped to 0.
        return p == null ? 0 : Math.max(0, p.getGlyphPositionAtCoordinate(x, y).getPosition());
    }

    private boolean getBoxEdge(Paragraph p, int start, int end, boolean leftEdge, float[] out) {
        TextBox[] boxes = p.getRectsForRange(start, end, RectHeightMode.MAX, RectWidthMode.TIGHT);
        if (boxes.length == 0) return false;

        // The left edge is taken from the first box and the right edge from the last, so a range
        // split across runs still gives its outer edge. Returns false when the range yields no
        // boxes.
        TextBox box = boxes[leftEdge ? 0 : boxes.length - 1];
        out[0] = leftEdge ? box.getRect().getLeft() : box.getRect().getRight();
        out[1] = box.getRect().getTop();
        out[2] = box.getRect().getHeight();
        return true;
    }

    private float getEffectiveLineHeight() {
        // For example, fontSize 16 with no line height gives 19.2.
        return Float.isNaN(lineHeight) ? fontSize * 1.2f : lineHeight;
    }

    /** Offset at x on the first line (queried at y = 1). */
    public int getOffsetAtX(float x) {
        if (paragraph == null) return 0;
        // y = 1 lies inside the first line, so only x picks the offset.
        return paragraph.getGlyphPositionAtCoordinate(x, 1f).getPosition();
    }

    public int getLineCount() {
        return paragraph == null ? 0 : (int) paragraph.getLineNumber();
    }

    public void layout(float boxWidth) {
        // Laying out here is what makes the paragraph-reading queries return real values.
        layoutParagraph(resolveWidth(boxWidth));
    }

    // -------- draw --------

    public void draw(Canvas canvas, float x, float y) {
        // Paints only an existing paragraph; nothing is drawn until a query or layout has built
        // it.
        if (paragraph != null) paragraph.paint(canvas, x, y);
    }

    @Override
    public void close() {
        // Releases the native paragraph; a later query would rebuild it, since the inputs are
        // kept.
        releaseParagraph();
    }

    // ---------- internals ----------

    private float resolveWidth(float available) {
        // NaN means no box, so single-line layout uses the large constant.
        if (Float.isNaN(available)) return UNBOUNDED_WIDTH;
        // Wrapping or eliding text must respect the box, so only negative widths are clamped to 0.
        if (wrap || ellipsis) return Math.max(available, 0f);
        float maxContent = ensureParagraph().getMaxIntrinsicWidth();
        // Plain text is never laid out narrower than its content, so it cannot wrap. With
        // available 50 and intrinsic width 72.3 the result is 73; with available 100 it stays 100.
        return Math.max(available, (float) Math.ceil(maxContent));
    }

    /** Layout under the unbounded width if not yet laid out (for intrinsic-metric queries). */
    private Paragraph ensureParagraph() {
        checkGeneration();
        // NaN means freshly built or released, and intrinsic widths are valid only after some
        // layout, so the unbounded width is used then.
        return Float.isNaN(layoutWidth) ? layoutParagraph(UNBOUNDED_WIDTH) : getOrCreateParagraph();
    }

    /** Lays the paragraph out at {@code width} unless the current layout can be reused. */
    private Paragraph layoutParagraph(float width) {
        checkGeneration();
        Paragraph p = getOrCreateParagraph();
        // Skips the native layout when the width is unchanged or when the old layout gives the
        // same lines.
        if (width != layoutWidth && !canReuseLayout(width)) {
            relayoutCount++;
            synchronized (FlowFonts.LOCK) {
                // Native layout shares font state with other builders, hence the lock.
                p.layout(width);
            }
            layoutWidth = width;
        }
        return p;
    }

    private boolean canReuseLayout(float width) {
        // Left-aligned text that neither wraps nor elides gives the same lines at any width at
        // least its intrinsic width; other alignments place lines relative to the width, so they
        // must lay out again.
        return !Float.isNaN(layoutWidth)
                && !wrap
                && !ellipsis
                && alignment == TextAlignment.LEFT
                && width >= getCachedMaxWidth();
    }

    private float getCachedMaxWidth() {
        Paragraph p = paragraph;
        // Infinity when there is no paragraph makes canReuseLayout false.
        return p == null ? Float.POSITIVE_INFINITY : (float) Math.ceil(p.getMaxIntrinsicWidth());
    }

    /** Self-heals stale layouts when the font generation advances. */
    private void checkGeneration() {
        if (paragraph != null && layoutGeneration != FlowFonts.getVersion()) {
            releaseParagraph();
            // version is bumped so callers see that the paragraph was regenerated.
            version++;
        }
    }

    private Paragraph getOrCreateParagraph() {
        Paragraph p = paragraph;
        if (p != null) return p;
        return createParagraph();
    }

    @ProfileMethod
    private Paragraph createParagraph() {
        synchronized (FlowFonts.LOCK) {
            return buildParagraph();
        }
    }

    private Paragraph buildParagraph() {
        // The generation is read before building, so a version change during the build still
        // triggers a rebuild on the next check.
        layoutGeneration = FlowFonts.getVersion();
        Paragraph p = buildNativeParagraph(
                text == null ? "" : text,
                font == null ? FlowFont.regularPrimary : font,
                fontSize, lineHeight, alignment, wrap, maxLines, ellipsis, underline);
        paragraph = p;
        // Newly built paragraphs are not laid out yet; NaN makes ensureParagraph lay it out before
        // metrics are read.
        layoutWidth = Float.NaN;
        return p;
    }

    /** Builds a paragraph from a TextKey, laid out at key.boxWidth when defined, else unbounded. */
    static Paragraph buildParagraphFromKey(TextRasterCache.TextKey key) {
        // FontAt keys are unwrapped; a non-font key, such as the empty string createKey uses for a
        // missing font, falls back to regularPrimary.
        Object keyFont = key.font instanceof FontAt fa ? fa.getFont() : key.font;
        FlowFont face = keyFont instanceof FlowFont ff ? ff : FlowFont.regularPrimary;
        synchronized (FlowFonts.LOCK) {
            Paragraph p = buildNativeParagraph(
                    key.text, face, key.fontSize, key.lineHeight,
                    (TextAlignment) key.align, key.wrap, key.maxLines, key.ellipsis, key.underline);
            float width;
            if (Float.isNaN(key.boxWidth)) width = UNBOUNDED_WIDTH;
            else if (!key.wrap && !key.ellipsis) {
                p.layout(UNBOUNDED_WIDTH);
                width = Math.max(key.boxWidth, (float) Math.ceil(p.getMaxIntrinsicWidth()));
            }
            else width = Math.max(key.boxWidth, 0f);
            p.layout(width);
            // The caller receives an open native paragraph and is responsible for closing it.
            return p;
        }
    }

    private static Paragraph buildNativeParagraph(String content, FlowFont face,
                                                  float fontSize, float lineHeight,
                                                  TextAlignment align, boolean wrap, int maxLines,
                                                  boolean ellipsis, boolean underline) {
        FontStyle style = FlowFonts.getFontStyle(face);
        String[] families = FlowFonts.getFamilies(face);

        Paragraph p;
        // The styles are closed when the block exits, once the builder has copied them into the
        // paragraph.
        try (TextStyle textStyle = new TextStyle();
             ParagraphStyle paragraphStyle = new ParagraphStyle();
             StrutStyle strut = new StrutStyle()) {
            textStyle.setFontFamilies(families);
            textStyle.setFontStyle(style);
            textStyle.setFontSize(fontSize);
            textStyle.setLetterSpacing(face.getLetterSpacing());
            textStyle.setColor(NO_COLOR);
            if (underline) {
                textStyle.setDecorationStyle(DecorationStyle.NONE
                        .withUnderline(true)
                        .withColor(NO_COLOR));
            }

            paragraphStyle.setTextStyle(textStyle);
            paragraphStyle.setAlignment(toSkijaAlignment(align));
            // Wrapped text uses maxLines, elided single-line text is limited to 1, and a value of
            // 0 or below sets no limit.
            int lines = wrap ? maxLines : ellipsis ? 1 : 0;
            if (lines > 0) paragraphStyle.setMaxLinesCount(lines);
            if (ellipsis) paragraphStyle.setEllipsis(ELLIPSIS);
            // A strut is applied only for an explicit line height and a positive size, because
            // applyStrut divides by fontSize.
            if (!Float.isNaN(lineHeight) && fontSize > 0) {
                applyStrut(paragraphStyle, strut, face, families, style, fontSize, lineHeight);
            }

            try (var builder = new io.github.humbleui.skija.paragraph.ParagraphBuilder(
                    paragraphStyle, FlowFonts.getFontCollection())) {
                builder.pushStyle(textStyle);
                builder.addText(content);
                builder.popStyle();
                p = builder.build();
            }
        }
        return p;
    }

    private static void applyStrut(ParagraphStyle paragraphStyle, StrutStyle strut, FlowFont face,
                                   String[] families, FontStyle style, float fontSize,
                                   float lineHeight) {
        float contentHeight = getContentHeight(face, families, style, fontSize);
        // Extra space is expressed as a fraction of font size. For size 16, content height 18.6
        // and line height 24, leading is (24 - 18.6) / 16 = 0.3375.
        float leading = (lineHeight - contentHeight) / fontSize;
        strut.setFontFamilies(families);
        strut.setFontStyle(style);
        strut.setFontSize(fontSize);
        strut.setEnabled(true);
        // Forcing the strut height makes every line use it, even when glyphs are larger.
        strut.setHeightForced(true);
        if (leading >= 0) {
            strut.setLeading(leading);
        } else {
            strut.setHeightOverridden(true);
            // Strut leading must be non-negative, so a line shorter than the content is set as a
            // height multiplier instead, for example 14 / 16 = 0.875.
            strut.setHeight(lineHeight / fontSize);
        }
        paragraphStyle.setStrutStyle(strut);
    }

    private static float getContentHeight(FlowFont face, String[] families, FontStyle style,
                                          float size) {
        Float2FloatOpenHashMap bySize = fontHeightCache.get(face);
        if (bySize == null) {
            bySize = new Float2FloatOpenHashMap();
            // NaN is the miss marker, since a measured height is never NaN.
            bySize.defaultReturnValue(Float.NaN);
            fontHeightCache.put(face, bySize);
        }
        float cached = bySize.get(size);
        if (!Float.isNaN(cached)) return cached;

        float height = measureFontHeight(families, style, size);
        bySize.put(size, height);
        return height;
    }

    private static float measureFontHeight(String[] families, FontStyle style, float size) {
        Typeface[] faces = FlowFonts.getFontCollection().findTypefaces(families, style);
        // If no typeface matches, the same 1.2 times size rule as getEffectiveLineHeight is used.
        if (faces == null || faces.length == 0) return size * 1.2f;
        try (Font skFont = new Font(faces[0], size)) {
            FontMetrics metrics = skFont.getMetrics();
            // Skia ascent is negative, so the difference is the full glyph height: for ascent
            // -14.8 and descent 3.9 it is 18.7.
            return metrics.getDescent() - metrics.getAscent();
        }
    }

    private static io.github.humbleui.skija.paragraph.Alignment toSkijaAlignment(TextAlignment align) {
        return switch (align) {
            case CENTER -> io.github.humbleui.skija.paragraph.Alignment.CENTER;
            case RIGHT -> io.github.humbleui.skija.paragraph.Alignment.RIGHT;
            case JUSTIFY -> io.github.humbleui.skija.paragraph.Alignment.JUSTIFY;
            // LEFT and any other value map to left alignment.
            default -> io.github.humbleui.skija.paragraph.Alignment.LEFT;
        };
    }

    private void releaseParagraph() {
        if (paragraph != null) {
            paragraph.close();
            paragraph = null;
        }
        // Reset even without a paragraph, so the next query always lays out again.
        layoutWidth = Float.NaN;
    }

    private static final int MAX_CACHE_SIZE = 8192;
    private static final Object2LongOpenHashMap<LayoutCacheKey> layoutCache = new Object2LongOpenHashMap<>();
    /**
     * Counters for cache hits and native relayouts, updated without the lock.
     */
    public static long cacheHits;
    public static long relayoutCount;

    public static void clearCache() {
        // Drops only the measurement cache; content heights per font size stay.
        synchronized (FlowFonts.LOCK) { layoutCache.clear(); }
    }

    static void clearAllCaches() {
        synchronized (FlowFonts.LOCK) {
            layoutCache.clear();
            // Also drops content heights, so struts are measured again on the next build.
            fontHeightCache.clear();
        }
    }

    /** {@link FlowFont} paired with the font generation it was resolved under. */
    static final class FontAt {
        private final FlowFont font;
        private final int generation;
        public FontAt(FlowFont font, int generation) { this.font = font; this.generation = generation; }

        public FlowFont getFont() { return this.font; }
        public int getGeneration() { return this.generation; }
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof FontAt other)) return false;

            // Generation is compared first, so the same font under different generations is
            // unequal.
            if (getGeneration() != other.getGeneration()) return false;
            Object this$font = getFont(), other$font = other.getFont();
            if (this$font == null ? other$font != null : !this$font.equals(other$font)) return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + getGeneration();
            Object $font = getFont();
            result = result * PRIME + ($font == null ? 43 : $font.hashCode());
            return result;
        }
        public String toString() { return "FlowTextLayout.FontAt(font=" + getFont() + ", generation=" + getGeneration() + ")"; }
    }
}
