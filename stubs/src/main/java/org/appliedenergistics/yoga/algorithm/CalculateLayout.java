// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.algorithm;

import static org.appliedenergistics.yoga.YogaPhysicalEdge.BOTTOM;
import static org.appliedenergistics.yoga.YogaPhysicalEdge.LEFT;
import static org.appliedenergistics.yoga.YogaPhysicalEdge.RIGHT;
import static org.appliedenergistics.yoga.YogaPhysicalEdge.TOP;

import java.util.ArrayList;
import java.util.List;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaDimension;
import org.appliedenergistics.yoga.YogaDirection;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaGutter;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaMeasureFunction;
import org.appliedenergistics.yoga.YogaNode;
import org.appliedenergistics.yoga.YogaOverflow;
import org.appliedenergistics.yoga.YogaPhysicalEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.appliedenergistics.yoga.YogaSize;
import org.appliedenergistics.yoga.YogaWrap;
import org.appliedenergistics.yoga.node.CachedMeasurement;
import org.appliedenergistics.yoga.node.LayoutResults;
import org.appliedenergistics.yoga.style.StyleSizeLength;
import org.appliedenergistics.yoga.style.YogaStyle;

/**
 * One flexbox pass over a node tree. Sizes are border-box sizes; NaN stands for "undefined".
 * A node is laid out either at a size its owner fixed, or at its content size, kept within the
 * space available (fit-content) and its own min/max. Items of a container are sized from their
 * flex basis, broken into lines when wrapping, grown or shrunk to fill each line, placed along the
 * main axis by justify-content and across it by align-items/align-self (stretching where asked),
 * lines by align-content. Relative items are then moved by their insets; absolute items are placed
 * against the padding box by their insets, falling back to justify/align.
 */
public final class CalculateLayout {
    private static int currentGeneration;

    private CalculateLayout() {
    }

    public static void calculateLayout(YogaNode node, float ownerWidth, float ownerHeight, YogaDirection ownerDirection) {
        currentGeneration++;
        resolveBox(node, ownerWidth);
        LayoutResults layout = node.getLayout();
        YogaStyle style = node.getStyle();
        float marginH = layout.margin(LEFT) + layout.margin(RIGHT);
        float marginV = layout.margin(TOP) + layout.margin(BOTTOM);
        float width = rootSize(style, YogaDimension.WIDTH, ownerWidth, marginH);
        float height = rootSize(style, YogaDimension.HEIGHT, ownerHeight, marginV);

        layoutNode(node, width, height, ownerWidth - marginH, ownerHeight - marginV, ownerWidth, ownerHeight);

        float[] offset = relativeOffset(node, ownerWidth, ownerHeight);
        place(node, layout.margin(LEFT) + offset[0], layout.margin(TOP) + offset[1], ownerWidth, ownerHeight);
        layout.lastOwnerDirection = ownerDirection;
        PixelGrid.roundLayoutResultsToPixelGrid(node, 0, 0);
    }

    /** The root fills the owner's size unless its style sets a size, a maximum or a content keyword. */
    private static float rootSize(YogaStyle style, YogaDimension dimension, float ownerSize, float margins) {
        StyleSizeLength length = style.getDimension(dimension);
        float size = sizeOf(length, ownerSize, margins);
        boolean contentKeyword = length.unit() == StyleSizeLength.Unit.MAX_CONTENT || length.unit() == StyleSizeLength.Unit.FIT_CONTENT;
        if (Float.isNaN(size) && !contentKeyword && Float.isNaN(style.getMaxDimension(dimension).resolve(ownerSize))) {
            size = ownerSize - margins;
        }
        return size;
    }

    /** Sets a display:none subtree to an empty layout. */
    public static void zeroOutLayoutRecursively(YogaNode node) {
        LayoutResults layout = node.getLayout();
        for (YogaPhysicalEdge edge : YogaPhysicalEdge.values()) {
            layout.setPosition(edge, 0);
            layout.setMargin(edge, 0);
            layout.setBorder(edge, 0);
            layout.setPadding(edge, 0);
        }
        layout.setDimension(YogaDimension.WIDTH, 0);
        layout.setDimension(YogaDimension.HEIGHT, 0);
        layout.generationCount = currentGeneration;
        node.clearDirty();
        node.cloneChildrenIfNeeded();
        for (YogaNode child : node.getChildren()) {
            zeroOutLayoutRecursively(child);
        }
    }

    // region box model
    /** Resolves margin, border and padding of every edge; percentages refer to the owner's inner width. */
    private static void resolveBox(YogaNode node, float ownerWidth) {
        LayoutResults layout = node.getLayout();
        if (layout.generationCount != currentGeneration) {
            // A changed node forgets what it measured in earlier passes.
            if (node.isDirty()) {
                layout.reset();
            }
            layout.generationCount = currentGeneration;
        }
        YogaStyle style = node.getStyle();
        for (YogaPhysicalEdge edge : YogaPhysicalEdge.values()) {
            layout.setMargin(edge, orZero(style.resolveMargin(edge).resolve(ownerWidth)));
            layout.setBorder(edge, Math.max(0, orZero(style.resolveBorder(edge).resolve(ownerWidth))));
            layout.setPadding(edge, Math.max(0, orZero(style.resolvePadding(edge).resolve(ownerWidth))));
        }
    }

    private static float padBorder(LayoutResults layout, YogaPhysicalEdge edge) {
        return layout.padding(edge) + layout.border(edge);
    }

    private static float sizeOf(StyleSizeLength length, float reference, float margins) {
        if (length.unit() == StyleSizeLength.Unit.STRETCH) {
            return reference - margins;
        }
        return length.resolve(reference);
    }

    private static float orZero(float value) {
        return Float.isNaN(value) ? 0 : value;
    }

    private static float minOf(float a, float b) {
        if (Float.isNaN(a)) return b;
        if (Float.isNaN(b)) return a;
        return Math.min(a, b);
    }

    /** Clamps to min/max (either may be NaN), never below the floor (padding plus border). */
    private static float bound(float value, float min, float max, float floor) {
        if (!Float.isNaN(max)) value = Math.min(value, max);
        if (!Float.isNaN(min)) value = Math.max(value, min);
        return Math.max(value, floor);
    }
    // endregion

    /**
     * Lays out a node at the given border-box size; a NaN size is taken from the content, kept
     * within the available size (NaN: unbounded). ownerWidth/ownerHeight resolve percentages.
     */
    private static void layoutNode(YogaNode node, float width, float height, float availableWidth, float availableHeight,
                                   float ownerWidth, float ownerHeight) {
        LayoutResults layout = node.getLayout();
        YogaStyle style = node.getStyle();
        float ratio = style.getAspectRatio().unwrap();
        if (!Float.isNaN(ratio) && ratio > 0) {
            if (!Float.isNaN(width) && Float.isNaN(height)) {
                height = width / ratio;
            } else if (Float.isNaN(width) && !Float.isNaN(height)) {
                width = height * ratio;
            }
        }
        float minW = style.getMinDimension(YogaDimension.WIDTH).resolve(ownerWidth);
        float maxW = style.getMaxDimension(YogaDimension.WIDTH).resolve(ownerWidth);
        float minH = style.getMinDimension(YogaDimension.HEIGHT).resolve(ownerHeight);
        float maxH = style.getMaxDimension(YogaDimension.HEIGHT).resolve(ownerHeight);
        float pbW = padBorder(layout, LEFT) + padBorder(layout, RIGHT);
        float pbH = padBorder(layout, TOP) + padBorder(layout, BOTTOM);
        if (!Float.isNaN(width)) width = bound(width, minW, maxW, pbW);
        if (!Float.isNaN(height)) height = bound(height, minH, maxH, pbH);
        float boundW = Float.isNaN(width) ? minOf(availableWidth, maxW) - pbW : width - pbW;
        float boundH = Float.isNaN(height) ? minOf(availableHeight, maxH) - pbH : height - pbH;

        layout.configVersion = node.getConfig().getVersion();
        layout.direction = YogaDirection.LTR;

        YogaMeasureFunction measureFunction = node.getMeasureFunction();
        if (measureFunction != null && node.getChildCount() == 0) {
            SizingMode widthMode = !Float.isNaN(width) ? SizingMode.STRETCH_FIT : !Float.isNaN(boundW) ? SizingMode.FIT_CONTENT : SizingMode.MAX_CONTENT;
            SizingMode heightMode = !Float.isNaN(height) ? SizingMode.STRETCH_FIT : !Float.isNaN(boundH) ? SizingMode.FIT_CONTENT : SizingMode.MAX_CONTENT;
            if (widthMode != SizingMode.STRETCH_FIT || heightMode != SizingMode.STRETCH_FIT) {
                YogaSize measured = measure(node, Float.isNaN(boundW) ? Float.NaN : Math.max(0, boundW), widthMode,
                        Float.isNaN(boundH) ? Float.NaN : Math.max(0, boundH), heightMode);
                if (Float.isNaN(width)) width = bound(measured.width + pbW, minW, maxW, pbW);
                if (Float.isNaN(height)) height = bound(measured.height + pbH, minH, maxH, pbH);
            }
        } else {
            float[] size = layoutChildren(node, width, height, boundW, boundH, minW, maxW, minH, maxH, pbW, pbH);
            width = size[0];
            height = size[1];
        }
        layout.setDimension(YogaDimension.WIDTH, width);
        layout.setDimension(YogaDimension.HEIGHT, height);
        node.clearDirty();
    }

    private static YogaSize measure(YogaNode node, float width, SizingMode widthMode, float height, SizingMode heightMode) {
        LayoutResults layout = node.getLayout();
        for (CachedMeasurement cached : layout.cachedMeasurements) {
            if (cached.matches(width, widthMode, height, heightMode)) {
                return new YogaSize(cached.computedWidth, cached.computedHeight);
            }
        }
        YogaSize size = node.getMeasureFunction().measure(node, width, widthMode.toMeasureMode(), height, heightMode.toMeasureMode());
        float measuredWidth = size == null || !(size.width > 0) ? 0 : size.width;
        float measuredHeight = size == null || !(size.height > 0) ? 0 : size.height;
        CachedMeasurement slot = layout.nextMeasurementSlot();
        slot.availableWidth = width;
        slot.availableHeight = height;
        slot.widthSizingMode = widthMode;
        slot.heightSizingMode = heightMode;
        slot.computedWidth = measuredWidth;
        slot.computedHeight = measuredHeight;
        return new YogaSize(measuredWidth, measuredHeight);
    }

    private static YogaAlign alignOf(YogaNode child, YogaStyle ownerStyle) {
        YogaAlign align = child.getStyle().getAlignSelf();
        return align == YogaAlign.AUTO ? ownerStyle.getAlignItems() : align;
    }

    /** Lays out the children of a container and returns its border-box width and height. */
    private static float[] layoutChildren(YogaNode node, float width, float height, float boundW, float boundH,
                                          float minW, float maxW, float minH, float maxH, float pbW, float pbH) {
        LayoutResults layout = node.getLayout();
        YogaStyle style = node.getStyle();
        boolean row = style.getFlexDirection().isRow();
        boolean reverse = style.getFlexDirection().isReverse();
        boolean wrap = style.getFlexWrap() != YogaWrap.NO_WRAP;
        boolean scroll = style.getOverflow() == YogaOverflow.SCROLL;
        YogaDimension mainDim = row ? YogaDimension.WIDTH : YogaDimension.HEIGHT;
        YogaDimension crossDim = row ? YogaDimension.HEIGHT : YogaDimension.WIDTH;
        YogaPhysicalEdge mainStart = row ? LEFT : TOP, mainEnd = row ? RIGHT : BOTTOM;
        YogaPhysicalEdge crossStart = row ? TOP : LEFT, crossEnd = row ? BOTTOM : RIGHT;

        float innerW = width - pbW, innerH = height - pbH;
        float innerMain = row ? innerW : innerH, innerCross = row ? innerH : innerW;
        float boundMain = row ? boundW : boundH, boundCross = row ? boundH : boundW;
        float pbMain = row ? pbW : pbH, pbCross = row ? pbH : pbW;
        float gapMain = Math.max(0, orZero(style.resolveGap(row ? YogaGutter.COLUMN : YogaGutter.ROW).resolve(innerMain)));
        float gapCross = Math.max(0, orZero(style.resolveGap(row ? YogaGutter.ROW : YogaGutter.COLUMN).resolve(innerCross)));

        List<YogaNode> items = new ArrayList<>();
        List<YogaNode> absolute = new ArrayList<>();
        for (YogaNode child : node.getChildren()) {
            if (child.getStyle().getDisplay() == YogaDisplay.NONE) {
                zeroOutLayoutRecursively(child);
                continue;
            }
            resolveBox(child, innerW);
            (child.getStyle().getPositionType() == YogaPositionType.ABSOLUTE ? absolute : items).add(child);
        }

        // Flex basis and hypothetical main size of every item.
        int n = items.size();
        float[] size = new float[n], min = new float[n], max = new float[n], floor = new float[n];
        float[] marginMain = new float[n], marginCross = new float[n], cross = new float[n];
        for (int i = 0; i < n; i++) {
            YogaNode child = items.get(i);
            YogaStyle cs = child.getStyle();
            LayoutResults cl = child.getLayout();
            marginMain[i] = cl.margin(mainStart) + cl.margin(mainEnd);
            marginCross[i] = cl.margin(crossStart) + cl.margin(crossEnd);
            floor[i] = padBorder(cl, mainStart) + padBorder(cl, mainEnd);
            min[i] = cs.getMinDimension(mainDim).resolve(innerMain);
            max[i] = cs.getMaxDimension(mainDim).resolve(innerMain);
            float basis = cs.getFlexBasis().resolve(innerMain);
            if (Float.isNaN(basis)) {
                basis = sizeOf(cs.getDimension(mainDim), innerMain, marginMain[i]);
            }
            if (Float.isNaN(basis)) {
                float crossSize = sizeOf(cs.getDimension(crossDim), innerCross, marginCross[i]);
                if (Float.isNaN(crossSize) && !wrap && alignOf(child, style) == YogaAlign.STRETCH) {
                    crossSize = innerCross - marginCross[i];
                }
                boolean maxContent = cs.getDimension(mainDim).unit() == StyleSizeLength.Unit.MAX_CONTENT;
                float availMain = scroll || maxContent ? Float.NaN : boundMain - marginMain[i];
                float availCross = scroll ? Float.NaN : boundCross - marginCross[i];
                layoutItem(child, row, Float.NaN, crossSize, availMain, availCross, innerW, innerH);
                basis = cl.dimension(mainDim);
            }
            size[i] = bound(basis, min[i], max[i], floor[i]);
        }

        // Break into lines.
        List<int[]> lines = new ArrayList<>();
        float lineLimit = Float.isNaN(innerMain) ? boundMain : innerMain;
        int start = 0;
        float used = 0;
        for (int i = 0; i < n; i++) {
            float outer = size[i] + marginMain[i];
            if (wrap && i > start && !Float.isNaN(lineLimit) && used + gapMain + outer > lineLimit + 0.001f) {
                lines.add(new int[]{start, i});
                start = i;
                used = 0;
            }
            used += (i > start ? gapMain : 0) + outer;
        }
        if (n > 0) {
            lines.add(new int[]{start, n});
        }

        // The inner main size the lines are fitted to.
        float target = innerMain;
        if (Float.isNaN(target)) {
            target = 0;
            for (int[] line : lines) {
                target = Math.max(target, lineUsed(line, size, marginMain, gapMain));
            }
            target = minOf(target, boundMain);
            target = bound(target + pbMain, row ? minW : minH, row ? maxW : maxH, pbMain) - pbMain;
        }
        for (int[] line : lines) {
            flex(items, line, size, min, max, floor, marginMain, gapMain, target);
        }

        // Lay out every item at its main size; its cross size comes from its style, a stretch to
        // a known line, or its content.
        for (int i = 0; i < n; i++) {
            YogaNode child = items.get(i);
            float crossSize = sizeOf(child.getStyle().getDimension(crossDim), innerCross, marginCross[i]);
            if (Float.isNaN(crossSize) && !wrap && !Float.isNaN(innerCross) && alignOf(child, style) == YogaAlign.STRETCH) {
                crossSize = innerCross - marginCross[i];
            }
            layoutItem(child, row, size[i], crossSize, Float.NaN, scroll ? Float.NaN : boundCross - marginCross[i], innerW, innerH);
            size[i] = child.getLayout().dimension(mainDim);
            cross[i] = child.getLayout().dimension(crossDim);
        }

        float[] lineCross = new float[lines.size()];
        float contentCross = 0;
        for (int l = 0; l < lines.size(); l++) {
            for (int i = lines.get(l)[0]; i < lines.get(l)[1]; i++) {
                lineCross[l] = Math.max(lineCross[l], cross[i] + marginCross[i]);
            }
            contentCross += lineCross[l] + (l > 0 ? gapCross : 0);
        }

        // The container's own size.
        float outerMain = Float.isNaN(innerMain) ? target + pbMain : innerMain + pbMain;
        float outerCross;
        if (!Float.isNaN(innerCross)) {
            outerCross = innerCross + pbCross;
        } else {
            outerCross = bound(minOf(contentCross, boundCross) + pbCross, row ? minH : minW, row ? maxH : maxW, pbCross);
        }
        float finalInnerMain = outerMain - pbMain, finalInnerCross = outerCross - pbCross;

        // Lines across the container.
        float crossOffset = 0, crossBetween = 0;
        if (!wrap && lineCross.length == 1) {
            lineCross[0] = finalInnerCross;
        } else if (lineCross.length > 0) {
            float remaining = finalInnerCross - contentCross;
            int count = lineCross.length;
            switch (style.getAlignContent()) {
                case FLEX_END -> crossOffset = remaining;
                case CENTER -> crossOffset = remaining / 2;
                case STRETCH -> {
                    if (remaining > 0) for (int l = 0; l < count; l++) lineCross[l] += remaining / count;
                }
                case SPACE_BETWEEN -> crossBetween = count > 1 && remaining > 0 ? remaining / (count - 1) : 0;
                case SPACE_AROUND -> {
                    crossBetween = remaining > 0 ? remaining / count : 0;
                    crossOffset = crossBetween / 2;
                }
                case SPACE_EVENLY -> {
                    crossBetween = remaining > 0 ? remaining / (count + 1) : 0;
                    crossOffset = crossBetween;
                }
                default -> {
                }
            }
        }

        float outerW = row ? outerMain : outerCross, outerH = row ? outerCross : outerMain;
        float crossPos = padBorder(layout, crossStart) + crossOffset;
        for (int l = 0; l < lines.size(); l++) {
            int from = lines.get(l)[0], to = lines.get(l)[1];
            // Stretch items whose cross size is automatic to the line.
            for (int i = from; i < to; i++) {
                YogaNode child = items.get(i);
                if (alignOf(child, style) == YogaAlign.STRETCH
                        && Float.isNaN(sizeOf(child.getStyle().getDimension(crossDim), innerCross, marginCross[i]))
                        && cross[i] != lineCross[l] - marginCross[i]) {
                    layoutItem(child, row, size[i], lineCross[l] - marginCross[i], Float.NaN, Float.NaN, innerW, innerH);
                    cross[i] = child.getLayout().dimension(crossDim);
                }
            }

            float remaining = finalInnerMain - lineUsed(lines.get(l), size, marginMain, gapMain);
            int count = to - from;
            float lead = 0, between = 0;
            switch (style.getJustifyContent()) {
                case CENTER -> lead = remaining / 2;
                case FLEX_END -> lead = remaining;
                case SPACE_BETWEEN -> between = count > 1 && remaining > 0 ? remaining / (count - 1) : 0;
                case SPACE_AROUND -> {
                    between = remaining > 0 ? remaining / count : 0;
                    lead = between / 2;
                }
                case SPACE_EVENLY -> {
                    between = remaining > 0 ? remaining / (count + 1) : 0;
                    lead = between;
                }
                default -> {
                }
            }
            float mainPos = padBorder(layout, reverse ? mainEnd : mainStart) + lead;
            for (int i = from; i < to; i++) {
                YogaNode child = items.get(i);
                LayoutResults cl = child.getLayout();
                mainPos += cl.margin(reverse ? mainEnd : mainStart);
                float main = reverse ? outerMain - mainPos - size[i] : mainPos;
                mainPos += size[i] + cl.margin(reverse ? mainStart : mainEnd) + gapMain + between;

                float crossItem = switch (alignOf(child, style)) {
                    case CENTER -> crossPos + cl.margin(crossStart) + (lineCross[l] - marginCross[i] - cross[i]) / 2;
                    case FLEX_END -> crossPos + lineCross[l] - cl.margin(crossEnd) - cross[i];
                    default -> crossPos + cl.margin(crossStart);
                };
                if (style.getFlexWrap() == YogaWrap.WRAP_REVERSE) {
                    crossItem = outerCross - crossItem - cross[i];
                }
                float[] offset = relativeOffset(child, innerW, innerH);
                place(child, (row ? main : crossItem) + offset[0], (row ? crossItem : main) + offset[1], outerW, outerH);
            }
            crossPos += lineCross[l] + gapCross + crossBetween;
        }

        for (YogaNode child : absolute) {
            layoutAbsolute(node, child, outerW, outerH, row, reverse);
        }
        return new float[]{outerW, outerH};
    }

    private static void layoutItem(YogaNode child, boolean row, float main, float cross, float availMain, float availCross,
                                   float ownerWidth, float ownerHeight) {
        layoutNode(child, row ? main : cross, row ? cross : main, row ? availMain : availCross, row ? availCross : availMain,
                ownerWidth, ownerHeight);
    }

    private static float lineUsed(int[] line, float[] size, float[] marginMain, float gap) {
        float used = gap * Math.max(0, line[1] - line[0] - 1);
        for (int i = line[0]; i < line[1]; i++) {
            used += size[i] + marginMain[i];
        }
        return used;
    }

    /**
     * Grows (by flex-grow) or shrinks (by flex-shrink times size) the items of a line until they
     * fill the target; items that hit a min/max keep that size and the rest share what remains.
     */
    private static void flex(List<YogaNode> items, int[] line, float[] size, float[] min, float[] max, float[] floor,
                             float[] marginMain, float gap, float target) {
        float free = target - lineUsed(line, size, marginMain, gap);
        if (Float.isNaN(free) || free == 0) {
            return;
        }
        boolean grow = free > 0;
        int from = line[0], to = line[1];
        float[] start = size.clone();
        boolean[] frozen = new boolean[size.length];
        for (int pass = from; pass <= to; pass++) {
            float remaining = target - gap * Math.max(0, to - from - 1);
            float weight = 0;
            for (int i = from; i < to; i++) {
                remaining -= marginMain[i] + (frozen[i] ? size[i] : start[i]);
                if (!frozen[i]) weight += factor(items.get(i), grow, start[i]);
            }
            if (weight <= 0 || (grow ? remaining <= 0 : remaining >= 0)) {
                return;
            }
            boolean clamped = false;
            for (int i = from; i < to; i++) {
                if (frozen[i]) continue;
                float wanted = start[i] + remaining * factor(items.get(i), grow, start[i]) / weight;
                size[i] = bound(wanted, min[i], max[i], floor[i]);
                if (size[i] != wanted) {
                    frozen[i] = true;
                    clamped = true;
                }
            }
            if (!clamped) {
                return;
            }
        }
    }

    private static float factor(YogaNode item, boolean grow, float size) {
        YogaStyle style = item.getStyle();
        return grow ? Math.max(0, style.getFlexGrow()) : Math.max(0, style.getFlexShrink()) * size;
    }

    /** Places an absolute child against the padding box by its insets, else by justify/align. */
    private static void layoutAbsolute(YogaNode node, YogaNode child, float outerW, float outerH, boolean row, boolean reverse) {
        LayoutResults layout = node.getLayout();
        LayoutResults cl = child.getLayout();
        YogaStyle cs = child.getStyle();
        float boxW = outerW - layout.border(LEFT) - layout.border(RIGHT);
        float boxH = outerH - layout.border(TOP) - layout.border(BOTTOM);
        float left = cs.resolvePosition(LEFT).resolve(boxW), right = cs.resolvePosition(RIGHT).resolve(boxW);
        float top = cs.resolvePosition(TOP).resolve(boxH), bottom = cs.resolvePosition(BOTTOM).resolve(boxH);
        float marginH = cl.margin(LEFT) + cl.margin(RIGHT), marginV = cl.margin(TOP) + cl.margin(BOTTOM);

        float width = sizeOf(cs.getDimension(YogaDimension.WIDTH), boxW, marginH);
        if (Float.isNaN(width) && !Float.isNaN(left) && !Float.isNaN(right)) width = boxW - left - right - marginH;
        float height = sizeOf(cs.getDimension(YogaDimension.HEIGHT), boxH, marginV);
        if (Float.isNaN(height) && !Float.isNaN(top) && !Float.isNaN(bottom)) height = boxH - top - bottom - marginV;
        layoutNode(child, width, height, boxW - marginH - orZero(left) - orZero(right), boxH - marginV - orZero(top) - orZero(bottom), boxW, boxH);
        width = cl.dimension(YogaDimension.WIDTH);
        height = cl.dimension(YogaDimension.HEIGHT);

        YogaStyle style = node.getStyle();
        YogaJustify justify = style.getJustifyContent();
        YogaAlign align = alignOf(child, style);
        float x;
        if (!Float.isNaN(left)) {
            x = layout.border(LEFT) + left + cl.margin(LEFT);
        } else if (!Float.isNaN(right)) {
            x = outerW - layout.border(RIGHT) - right - cl.margin(RIGHT) - width;
        } else {
            x = fallback(layout, cl, LEFT, RIGHT, outerW, width, row ? justifyPlace(justify, reverse) : alignPlace(align));
        }
        float y;
        if (!Float.isNaN(top)) {
            y = layout.border(TOP) + top + cl.margin(TOP);
        } else if (!Float.isNaN(bottom)) {
            y = outerH - layout.border(BOTTOM) - bottom - cl.margin(BOTTOM) - height;
        } else {
            y = fallback(layout, cl, TOP, BOTTOM, outerH, height, row ? alignPlace(align) : justifyPlace(justify, reverse));
        }
        place(child, x, y, outerW, outerH);
    }

    /** 0: start, 1: center, 2: end. */
    private static int justifyPlace(YogaJustify justify, boolean reverse) {
        return switch (justify) {
            case CENTER -> 1;
            case FLEX_END -> reverse ? 0 : 2;
            default -> reverse ? 2 : 0;
        };
    }

    private static int alignPlace(YogaAlign align) {
        return switch (align) {
            case CENTER -> 1;
            case FLEX_END -> 2;
            default -> 0;
        };
    }

    private static float fallback(LayoutResults owner, LayoutResults child, YogaPhysicalEdge startEdge, YogaPhysicalEdge endEdge,
                                  float outer, float size, int place) {
        float startPos = padBorder(owner, startEdge) + child.margin(startEdge);
        float endPos = outer - padBorder(owner, endEdge) - child.margin(endEdge) - size;
        return switch (place) {
            case 1 -> (startPos + endPos) / 2;
            case 2 -> endPos;
            default -> startPos;
        };
    }

    /** The shift of a relatively positioned node by its insets (left over right, top over bottom). */
    private static float[] relativeOffset(YogaNode node, float ownerWidth, float ownerHeight) {
        YogaStyle style = node.getStyle();
        if (style.getPositionType() == YogaPositionType.STATIC) {
            return new float[2];
        }
        float left = style.resolvePosition(LEFT).resolve(ownerWidth), right = style.resolvePosition(RIGHT).resolve(ownerWidth);
        float top = style.resolvePosition(TOP).resolve(ownerHeight), bottom = style.resolvePosition(BOTTOM).resolve(ownerHeight);
        return new float[]{
                !Float.isNaN(left) ? left : !Float.isNaN(right) ? -right : 0,
                !Float.isNaN(top) ? top : !Float.isNaN(bottom) ? -bottom : 0
        };
    }

    private static void place(YogaNode node, float x, float y, float ownerWidth, float ownerHeight) {
        LayoutResults layout = node.getLayout();
        layout.setPosition(LEFT, x);
        layout.setPosition(TOP, y);
        layout.setPosition(RIGHT, Float.isNaN(ownerWidth) ? 0 : ownerWidth - x - layout.dimension(YogaDimension.WIDTH));
        layout.setPosition(BOTTOM, Float.isNaN(ownerHeight) ? 0 : ownerHeight - y - layout.dimension(YogaDimension.HEIGHT));
    }
}
