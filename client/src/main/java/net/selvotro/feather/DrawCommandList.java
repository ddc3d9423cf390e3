package net.selvotro.feather;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Compact command stream that records drawing calls for later replay.
 * The structure stores state in parallel arrays to keep allocations low. Each recorded
 * command consists of:
 *
 * <ul>
 *   <li>An opcode in {@link #ops}</li>
 *   <li>Zero or more primitive values in {@link #floats}</li>
 *   <li>Zero or more object references in {@link #refs}</li>
 * </ul>
 *
 * <p>The list also tracks an axis-aligned bounding box across all recorded draw calls.</p>
 */
public final class DrawCommandList implements DrawContext {
    /** Opcode for {@link #drawRoundedRect}. */
    public static final int OP_FILL_RECT = 0;
    /** Opcode for {@link #drawOutlinedRect}. */
    public static final int OP_STROKE_RECT = 1;
    /** Opcode for {@link #drawGradientRect}. */
    public static final int OP_ARC = 2;
    /** Opcode for {@link #drawGlyphs}. */
    public static final int OP_TEXT_LAYOUT = 3;
    /** Opcode for {@link #fillRoundedRect}. */
    public static final int OP_CLIP_RECT = 4;
    /** Opcode for {@link #pushAlpha}. */
    public static final int OP_OPACITY = 5;
    /** Opcode for {@link #pushTranslate}. */
    public static final int OP_TRANSLATE = 6;
    /** Opcode emitted when a pushed transform is popped. */
    public static final int OP_POP = 7;
    /** Opcode for {@link #drawImageClipped}. */
    public static final int OP_IMAGE = 8;
    /** Opcode for {@link #drawNineSlice}. */
    public static final int OP_NINE_SLICE = 9;
    /** Opcode for {@link #drawPath}. */
    public static final int OP_FILL_PATH = 10;
    /** Opcode for {@link #drawStrokedPath}. */
    public static final int OP_STROKE_PATH = 11;
    /** Opcode for {@link #drawPaintedRect}. */
    public static final int OP_SHADOW = 12;
    /** Opcode for {@link #drawGlyphsColored}. */
    public static final int OP_TEXT_COLOR = 13;
    /** Maximum supported transform nesting depth inside one recorded command list. */
    private static final int MAX_PUSH_DEPTH = 32;

    /** Parallel opcode array for recorded commands. */
    int[] ops = new int[8];
    /** Packed numeric operands for all recorded commands. */
    float[] floats = new float[32];
    /** Packed object references for commands that require retained resources. */
    Object[] refs = new Object[8];
    /** Number of commands currently recorded in {@link #ops}. */
    int opCount;
    /** Number of packed float values currently written. */
    private int floatCount;
    /** Number of packed object references currently written. */
    private int refCount;
    /** Minimum world-space X across all recorded primitive bounds. */
    private float minX;
    /** Minimum world-space Y across all recorded primitive bounds. */
    private float minY;
    /** Maximum world-space X across all recorded primitive bounds. */
    private float maxX;
    /** Maximum world-space Y across all recorded primitive bounds. */
    private float maxY;

    /** Stack of pushed translations used to compute world-space offsets. */
    private final float[] transformStack = new float[MAX_PUSH_DEPTH * 2];
    /** Current number of active pushes. */
    private int stackDepth;
    /** Current accumulated world-space X offset contributed by active push translations. */
    private float offsetX;
    /** Current accumulated world-space Y offset contributed by active push translations. */
    private float offsetY;
    /**
     * Starts at 0 until setScale is called, and clear() leaves it unchanged. Text boxes and
     * nine-slice insets read it at record time.
     */
    private float scale;

    public DrawCommandList() {
        clear();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Clears all recorded operations and bounds, keeping backing buffers for reuse. */
    public void clear() {
        // References are nulled so a cleared list keeps no brushes, paths or textures reachable.
        // ops and floats need no wipe because the counts bound all reads.
        java.util.Arrays.fill(refs, 0, refCount, null);
        this.opCount = 0;
        this.floatCount = 0;
        this.refCount = 0;
        // Infinite sentinels let the first updateBounds take its values directly and keep
        // hasBounds false on an empty list.
        this.minX = Float.POSITIVE_INFINITY;
        this.minY = Float.POSITIVE_INFINITY;
        this.maxX = Float.NEGATIVE_INFINITY;
        this.maxY = Float.NEGATIVE_INFINITY;
        // The push stack is dropped without emitting OP_POP operations, since the recorded ops are
        // discarded as well.
        this.stackDepth = 0;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
    }

    /**
     * Emits pop operations until all recorded pushes have been unwound.
     */
    public void popAll() {
        // Each active push gets its own OP_POP, so the stream ends with every clip, opacity and
        // translate balanced.
        while (this.stackDepth > 0) {
            popTransform();
        }
    }

    /** @return number of recorded opcodes. */
    public int size() {
        return opCount;
    }

    /** @return {@code true} if the recorded bounds enclose a non-empty area. */
    public boolean hasBounds() {
        // The comparisons are strict, so bounds with zero width or zero height, such as those of a
        // single 0-wide rect, report no bounds.
        return minX < maxX && minY < maxY;
    }

    /** @return cumulative minimum world-space X bound from all recorded primitives. */
    public float getMinX() { return minX; }

    /** @return cumulative minimum world-space Y bound from all recorded primitives. */
    public float getMinY() { return minY; }

    /** @return cumulative maximum world-space X bound from all recorded primitives. */
    public float getMaxX() { return maxX; }

    /** @return cumulative maximum world-space Y bound from all recorded primitives. */
    public float getMaxY() { return maxY; }

    /**
     * Records a filled rounded rect or forwards to a {@link RenderCallback} when one was supplied
     * in place of a brush.
     *
     * @param x local X coordinate.
     * @param y local Y coordinate.
     * @param width rectangle width.
     * @param height rectangle height.
     * @param brush fill paint or callback carrier.
     * @param radii optional corner radii.
     */
    @Override
    public void drawRoundedRect(float x, float y, float width, float height, Marker5 brush, @Nullable CornerRadii radii) {
        // A callback draws through this list instead. No OP_FILL_RECT is recorded, and bounds come
        // only from what the callback records.
        if (brush instanceof RenderCallback) {
            ((RenderCallback) brush).render(this, x, y, width, height, radii);
            return;
        }
        // Record layout is floats x, y, width, height, then refs brush and radii. Replay must read
        // operands in exactly this order and count.
        beginOp(OP_FILL_RECT, 4, 2);
        updateBounds(x, y, width, height);
        writeFloats4(x, y, width, height);
        writeRef(brush);
        writeRef(radii);
    }

    /**
     * Records a stroked rounded rect and expands bounds by half the stroke width to cover the
     * visible outline.
     *
     * @param x local X coordinate.
     * @param y local Y coordinate.
     * @param width rectangle width.
     * @param height rectangle height.
     * @param brush stroke paint.
     * @param strokeWidth outline thickness.
     * @param radii optional corner radii.
     */
    @Override
    public void drawOutlinedRect(float x, float y, float width, float height, Marker5 brush, float strokeWidth, @Nullable CornerRadii radii) {
        beginOp(OP_STROKE_RECT, 5, 2);
        float half = strokeWidth / 2.0F;
        // For example, a 10x10 rect at (0,0) with stroke 2 covers -1..11 on both axes.
        updateBounds(x - half, y - half, width + strokeWidth, height + strokeWidth);
        writeFloats4(x, y, width, height);
        writeFloat(strokeWidth);
        writeRef(brush);
        writeRef(radii);
    }

    /**
     * Records an arc command and expands bounds to the enclosing circle.
     *
     * @param centerX local arc center X.
     * @param centerY local arc center Y.
     * @param radius outer radius.
     * @param hollowRatio hollow part of the arc.
     * @param startDegrees starting angle in degrees.
     * @param sweepDegrees sweep angle in degrees.
     * @param brush fill paint.
     */
    @Override
    public void drawGradientRect(float centerX, float centerY, float radius, float hollowRatio, float startDegrees, float sweepDegrees, Marker5 brush) {
        beginOp(OP_ARC, 6, 1);
        // Bounds cover the full circle regardless of start angle, sweep or hollow ratio.
        updateBounds(centerX - radius, centerY - radius, radius * 2.0F, radius * 2.0F);
        writeFloats4(centerX, centerY, radius, hollowRatio);
        writeFloat(startDegrees);
        writeFloat(sweepDegrees);
        writeRef(brush);
    }

    /**
     * Records prepared glyph data for replay.
     *
     * <p>The layout's width is set before recording.</p>
     *
     * @param layout prepared flow layout.
     * @param originX local text origin X.
     * @param originY local text origin Y.
     * @param wrapWidth wrap width of the layout.
     */
    @Override
    public void drawGlyphs(TextLayout layout, float originX, float originY, float wrapWidth) {
        // The width is set on the layout before the bounds read its longest line and height.
        layout.layout(wrapWidth);
        beginOp(OP_TEXT_LAYOUT, 3, 1);

        // Math.max with NaN returns NaN, so a NaN wrap width counts as 0 for bounds and the
        // longest line decides. The raw NaN is still recorded.
        float effectiveWrap = Float.isNaN(wrapWidth) ? 0.0F : wrapWidth;
        updateBounds(originX, originY, Math.max(effectiveWrap, layout.getLongestLineWidth()), layout.getHeight());
        writeFloat(originX);
        writeFloat(originY);
        writeFloat(wrapWidth);
        // The current scale is passed by value, so a later setScale does not change this text box.
        writeRef(CachedTextBox.create(layout, wrapWidth, this.scale, layout.getColor()));
    }

    /**
     * Records prepared glyph data for replay, overriding all glyph colors with a single color.
     *
     * @param layout    prepared flow layout.
     * @param originX   local text origin X.
     * @param originY   local text origin Y.
     * @param wrapWidth wrap width of the layout.
     * @param color     ARGB color applied to all glyphs.
     */
    @Override
    public void drawGlyphsColored(TextLayout layout, float originX, float originY, float wrapWidth, int color) {
        layout.layout(wrapWidth);
        beginOp(OP_TEXT_COLOR, 3, 1);

        float effectiveWrap = Float.isNaN(wrapWidth) ? 0.0F : wrapWidth;
        updateBounds(originX, originY, Math.max(effectiveWrap, layout.getLongestLineWidth()), layout.getHeight());
        writeFloat(originX);
        writeFloat(originY);
        writeFloat(wrapWidth);
        writeRef(CachedTextBox.create(layout, wrapWidth, this.scale, color));
    }

    /**
     * Records a clipped image command and expands bounds to the destination image rect.
     *
     * @param texture source texture wrapper.
     * @param srcU0 left source coordinate.
     * @param srcV0 top source coordinate.
     * @param srcU1 right source coordinate.
     * @param srcV1 bottom source coordinate.
     * @param dstX0 left destination X.
     * @param dstY0 top destination Y.
     * @param dstX1 right destination X.
     * @param dstY1 bottom destination Y.
     * @param linearFilter whether linear filtering should be used.
     * @param radii optional corner radii.
     * @param maskFill optional brush used for masking.
     */
    @Override
    public void drawImageClipped(DrawableImage texture, float srcU0, float srcV0, float srcU1, float srcV1,
                                 float dstX0, float dstY0, float dstX1, float dstY1, boolean linearFilter,
                                 @Nullable CornerRadii radii, @Nullable Marker5 maskFill) {
        // Record layout is 9 floats (source UVs, destination corners, filter flag as 1 or 0), then
        // refs texture, radii and mask fill.
        beginOp(OP_IMAGE, 9, 3);
        updateBounds(dstX0, dstY0, dstX1 - dstX0, dstY1 - dstY0);
        writeFloats4(srcU0, srcV0, srcU1, srcV1);
        writeFloats4(dstX0, dstY0, dstX1, dstY1);
        writeFloat(linearFilter ? 1.0F : 0.0F);
        writeRef(texture);
        writeRef(radii);
        writeRef(maskFill);
    }

    @Override
    public void drawImageRegion(DrawableImage texture, float insetLeft, float insetTop, float insetRight, float insetBottom, float dstX0, float dstY0, float dstX1, float dstY1, boolean linearFilter) {
        // Recorded as OP_NINE_SLICE with a scale ratio of 1, so it replays through the nine-slice
        // path.
        drawNineSlice(texture, insetLeft, insetTop, insetRight, insetBottom, dstX0, dstY0, dstX1, dstY1, 1.0F, linearFilter);
    }

    /**
     * Records a nine-slice command and expands bounds to the destination rect.
     *
     * <p>The scaled insets are computed at record time and written after the raw insets and the
     * destination rect.</p>
     *
     * @param texture source texture.
     * @param insetLeft source left inset.
     * @param insetTop source top inset.
     * @param insetRight source right inset.
     * @param insetBottom source bottom inset.
     * @param dstX0 left destination X.
     * @param dstY0 top destination Y.
     * @param dstX1 right destination X.
     * @param dstY1 bottom destination Y.
     * @param scaleRatio texel size applied to the insets.
     * @param linearFilter whether linear filtering should be used.
     */
    @Override
    public void drawNineSlice(DrawableImage texture, float insetLeft, float insetTop, float insetRight, float insetBottom,
                              float dstX0, float dstY0, float dstX1, float dstY1, float scaleRatio, boolean linearFilter) {
        // Record layout is 13 floats (raw insets, destination corners, scaled insets, filter flag)
        // and one ref, the texture.
        beginOp(OP_NINE_SLICE, 13, 1);
        updateBounds(dstX0, dstY0, dstX1 - dstX0, dstY1 - dstY0);
        writeFloats4(insetLeft, insetTop, insetRight, insetBottom);
        writeFloats4(dstX0, dstY0, dstX1, dstY1);

        float effectiveScaleRatio = MathUtils2.snapToDevicePixels(scaleRatio, this.scale);
        float scaleX = MathUtils2.computeScaleFactor(insetLeft * effectiveScaleRatio, insetRight * effectiveScaleRatio, dstX1 - dstX0);
        float scaleY = MathUtils2.computeScaleFactor(insetTop * effectiveScaleRatio, insetBottom * effectiveScaleRatio, dstY1 - dstY0);
        // The scaled insets are fixed now, using this.scale as it is at record time.
        writeFloats4(
                insetLeft * effectiveScaleRatio * scaleX,
                insetTop * effectiveScaleRatio * scaleY,
                insetRight * effectiveScaleRatio * scaleX,
                insetBottom * effectiveScaleRatio * scaleY
        );
        writeFloat(linearFilter ? 1.0F : 0.0F);
        writeRef(texture);
    }

    /**
     * Records a shadow rect command and, for outer shadows, expands bounds to include the spread
     * and blur reach.
     *
     * @param x rect X.
     * @param y rect Y.
     * @param width rect width.
     * @param height rect height.
     * @param radii optional corner radii.
     * @param shadow shadow payload.
     */
    @Override
    public void drawPaintedRect(float x, float y, float width, float height, @Nullable CornerRadii radii, BoxShadow shadow) {
        beginOp(OP_SHADOW, 4, 2);
        // Inset shadows leave the bounds untouched. For an outer shadow, rect (0,0,10,10) with
        // offset (3,0), spread 2 and blur 4 gives reach 6 and bounds x -3..19, y -6..16.
        if (!shadow.isInset()) {
            float reach = shadow.getSpread() + shadow.getBlur();
            updateBounds(x + shadow.getOffsetX() - reach, y + shadow.getOffsetY() - reach,
                    width + reach * 2.0F, height + reach * 2.0F);
        }
        writeFloats4(x, y, width, height);
        writeRef(radii);
        writeRef(shadow);
    }

    /**
     * Records a filled path command and expands bounds to the path's point envelope.
     *
     * @param path source path.
     * @param brush fill paint.
     */
    @Override
    public void drawPath(PathBuilder path, Marker5 brush) {
        // The PathBuilder reference itself is stored, so replay sees the path as it is at replay
        // time.
        beginOp(OP_FILL_PATH, 0, 2);
        updatePathBounds(path, 0.0F);
        writeRef(path);
        writeRef(brush);
    }

    /**
     * Records a stroked path command and expands bounds by half the stroke width.
     *
     * @param path source path.
     * @param brush stroke paint.
     * @param strokeWidth stroke thickness.
     */
    @Override
    public void drawStrokedPath(PathBuilder path, Marker5 brush, float strokeWidth) {
        beginOp(OP_STROKE_PATH, 1, 2);
        updatePathBounds(path, strokeWidth / 2.0F);
        writeFloat(strokeWidth);
        writeRef(path);
        writeRef(brush);
    }

    /**
     * Records a clip-rect push. The clip does not affect the recorded bounds.
     *
     * @param x local clip X.
     * @param y local clip Y.
     * @param width clip width.
     * @param height clip height.
     * @param radii optional corner radii.
     */
    @Override
    public void fillRoundedRect(float x, float y, float width, float height, @Nullable CornerRadii radii) {
        // A zero translation is pushed so each clip or opacity push pairs with one popTransform
        // while leaving the offsets unchanged.
        beginOp(OP_CLIP_RECT, 4, 1);
        writeFloats4(x, y, width, height);
        writeRef(radii);
        pushTransform(0.0F, 0.0F);
    }

    /**
     * Records an alpha push.
     *
     * @param opacity alpha multiplier.
     */
    @Override
    public void pushAlpha(float opacity) {
        beginOp(OP_OPACITY, 1, 0);
        writeFloat(opacity);
        pushTransform(0.0F, 0.0F);
    }

    /**
     * Records a translation push.
     *
     * @param x translation X.
     * @param y translation Y.
     */
    @Override
    public void pushTranslate(float x, float y) {
        beginOp(OP_TRANSLATE, 2, 0);
        writeFloat(x);
        writeFloat(y);
        pushTransform(x, y);
    }

    /** Records a pop for the most recently pushed translation/clip/opacity operation. */
    @Override
    public void popTransform() {
        // An unmatched pop is ignored and records nothing.
        if (this.stackDepth == 0) {
            return;
        }
        beginOp(OP_POP, 0, 0);
        this.stackDepth--;
        // Subtracts exactly what the matching push added, which is zero for clip and opacity
        // pushes.
        this.offsetX -= this.transformStack[this.stackDepth * 2];
        this.offsetY -= this.transformStack[this.stackDepth * 2 + 1];
    }

    private void beginOp(int op, int floatCapacity, int objectCapacity) {
        // ops gains one entry per call, so doubling when full is enough.
        if (this.opCount == this.ops.length) {
            this.ops = Arrays.copyOf(this.ops, this.ops.length * 2);
        }
        // Capacity is reserved here so the write helpers need no checks, and the counts passed
        // must match what the caller writes. For example, 30 of 32 floats used plus 13 needed
        // grows to max(64, 43) = 64.
        if (this.floatCount + floatCapacity > this.floats.length) {
            this.floats = Arrays.copyOf(this.floats, Math.max(this.floats.length * 2, this.floatCount + floatCapacity));
        }
        if (this.refCount + objectCapacity > this.refs.length) {
            this.refs = Arrays.copyOf(this.refs, Math.max(this.refs.length * 2, this.refCount + objectCapacity));
        }
        this.ops[this.opCount++] = op;
    }

    private void pushTransform(float translateX, float translateY) {
        // The transform stack holds MAX_PUSH_DEPTH pairs, so the 33rd nested push throws.
        if (this.stackDepth == MAX_PUSH_DEPTH) {
            throw new IllegalStateException("DrawingContext push depth exceeds " + MAX_PUSH_DEPTH);
        }
        this.transformStack[this.stackDepth * 2] = translateX;
        this.transformStack[this.stackDepth * 2 + 1] = translateY;
        this.stackDepth++;
        this.offsetX += translateX;
        this.offsetY += translateY;
    }

    private void updateBounds(float localX, float localY, float width, float height) {
        // Bounds are in world space. After pushTranslate(10, 5), a 4x4 rect at (2, 3) covers x
        // 12..16 and y 8..12.
        float x0 = localX + this.offsetX;
        float y0 = localY + this.offsetY;
        this.minX = Math.min(this.minX, x0);
        this.minY = Math.min(this.minY, y0);
        this.maxX = Math.max(this.maxX, x0 + width);
        this.maxY = Math.max(this.maxY, y0 + height);
    }

    private void updatePathBounds(PathBuilder path, float inflate) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        int pointIndex = 0;
        for (int verbIndex = 0; verbIndex < path.getVerbCount(); verbIndex++) {
            int verb = path.getVerb(verbIndex);
            // verb 4 carries no points, verb 2 two, verb 3 three, all others one
            int pointCount = verb == 4 ? 0 : (verb == 2 ? 2 : (verb == 3 ? 3 : 1));
            for (int i = 0; i < pointCount; i++) {
                // Each point consumes two floats, x then y, so pointIndex advances by two per
                // point.
                float pointX = path.getPoint(pointIndex++);
                float pointY = path.getPoint(pointIndex++);
                minX = Math.min(minX, pointX);
                minY = Math.min(minY, pointY);
                maxX = Math.max(maxX, pointX);
                maxY = Math.max(maxY, pointY);
            }
        }
        // A path with no points leaves minX at positive infinity and adds nothing to the bounds.
        if (minX <= maxX) {
            updateBounds(minX - inflate, minY - inflate, maxX - minX + inflate * 2.0F, maxY - minY + inflate * 2.0F);
        }
    }

    private void writeFloats4(float a, float b, float c, float d) {
        this.floats[this.floatCount++] = a;
        this.floats[this.floatCount++] = b;
        this.floats[this.floatCount++] = c;
        this.floats[this.floatCount++] = d;
    }

    private void writeFloat(float value) {
        this.floats[this.floatCount++] = value;
    }

    private void writeRef(@Nullable Object value) {
        this.refs[this.refCount++] = value;
    }

    /**
     * Stateful reader used by replay code to walk a {@link DrawCommandList} opcode-by-opcode.
     */
    public static final class DrawCommandReader {
        /** Command list currently being read, or {@code null} when inactive. */
        @Nullable
        private DrawCommandList list;
        /** Current read index into {@link DrawCommandList#ops}. */
        private int opIndex;
        /** Current read index into {@link DrawCommandList#floats}. */
        private int floatIndex;
        /** Current read index into {@link DrawCommandList#refs}. */
        private int refIndex;

        /**
         * Begins reading from the start of the provided command list.
         *
         * @param list command list to replay.
         * @return this reader, for chaining.
         */
        public DrawCommandReader startReading(DrawCommandList list) {
            // Indexes restart at zero, so one reader can replay several lists in turn.
            this.list = list;
            this.opIndex = 0;
            this.floatIndex = 0;
            this.refIndex = 0;
            return this;
        }

        /** @return {@code true} when at least one opcode remains to be read. */
        public boolean hasNext() {
            // Returns false before startReading and after release.
            return list != null && opIndex < list.opCount;
        }

        /** @return next opcode in the stream. */
        public int readOp() {
            // The read methods do no bounds checks, so callers must read exactly the operand
            // counts each opcode was recorded with.
            return list.ops[opIndex++];
        }

        /** @return next packed float operand. */
        public float readFloat() {
            return list.floats[floatIndex++];
        }

        /** @return next packed object reference. */
        @Nullable
        public Object readRef() {
            return list.refs[refIndex++];
        }

        /** Clears the attached list reference. */
        public void release() {
            // Only the list reference is dropped. Indexes are reset by the next startReading.
            this.list = null;
        }
    }
}
