/*
 * Draws a rectangular UI element with an optional fill, an outline, per-corner rounding, per-edge
 * borders and a list of shadows, all read from styled property keys. The static block registers
 * owner handlers: fill, outline and radius keys set a dirty flag, and each border width key pushes
 * its value into the layout node's border for one edge. Both render and draw read the BoxStyle
 * through getGuiStyle, which rebuilds it only after the flag was set. Corner radii are kept in one
 * cached instance that is replaced only when a radius value differs from it.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.appliedenergistics.yoga.YogaEdge;
import org.jetbrains.annotations.Nullable;

public class Box extends InputEventNode {
    /**
     * An empty default means no fill; if OUTLINE_COLOR is also empty, rebuildGuiStyle leaves no
     * style at all and render submits nothing.
     */
    public static final PropertyKey<Marker5> BACKGROUND = OptionFactory.create(Box.class,
        "background",
        StyledPropertyMetadata.<Marker5>builder().defaultValue(Optional.empty()).build()
    );
    public static final PropertyKey<Marker5> OUTLINE_COLOR = OptionFactory.create(Box.class,
        "outline-color",
        StyledPropertyMetadata.<Marker5>builder().defaultValue(Optional.empty()).build()
    );
    /**
     * Thickness of the outline baked into BoxStyle, separate from the four border widths painted
     * by drawBorder.
     */
    public static final PropertyKey<Float> OUTLINE_WIDTH = OptionFactory.create(Box.class,
        "outline-width",
        StyledPropertyMetadata.<Float>builder().withDefault(1f).build()
    );
    public static final PropertyKey<Float> BORDER_TOP_LEFT_RADIUS = OptionFactory.create(Box.class,
        "border-top-left-radius", 0f
    );
    public static final PropertyKey<Float> BORDER_TOP_RIGHT_RADIUS = OptionFactory.create(Box.class,
        "border-top-right-radius", 0f
    );
    public static final PropertyKey<Float> BORDER_BOTTOM_RIGHT_RADIUS = OptionFactory.create(Box.class,
        "border-bottom-right-radius", 0f
    );
    public static final PropertyKey<Float> BORDER_BOTTOM_LEFT_RADIUS = OptionFactory.create(Box.class,
        "border-bottom-left-radius", 0f
    );

    /**
     * Each width both reserves layout space through bindBorderEdge and sets how thick drawBorder
     * paints that edge.
     */
    public static final PropertyKey<Float> BORDER_TOP_WIDTH = OptionFactory.create(Box.class, "border-top-width", 0f);
    public static final PropertyKey<Float> BORDER_RIGHT_WIDTH = OptionFactory.create(Box.class, "border-right-width", 0f);
    public static final PropertyKey<Float> BORDER_BOTTOM_WIDTH = OptionFactory.create(Box.class, "border-bottom-width", 0f);
    public static final PropertyKey<Float> BORDER_LEFT_WIDTH = OptionFactory.create(Box.class, "border-left-width", 0f);

    /**
     * Not registered with markStylesDirty; drawBorder reads it on every draw, so a change shows
     * without rebuilding the style.
     */
    public static final PropertyKey<Marker5> BORDER_COLOR = OptionFactory.create(Box.class,
        "border-color",
        StyledPropertyMetadata.<Marker5>builder().defaultValue(Optional.empty()).build()
    );

    public static final PropertyKey<List<BoxShadow>> BOX_SHADOW = OptionFactory.create(Box.class,
        "box-shadow",
        StyledPropertyMetadata.<List<BoxShadow>>builder().withDefault(Collections.emptyList()).build()
    );

    static {
        // Only these keys feed rebuildGuiStyle, so only they need to invalidate it; the radius
        // keys are included because the style embeds the radii.
        markStylesDirty(
            BACKGROUND,
            OUTLINE_COLOR, OUTLINE_WIDTH,
            BORDER_TOP_LEFT_RADIUS, BORDER_TOP_RIGHT_RADIUS,
            BORDER_BOTTOM_RIGHT_RADIUS, BORDER_BOTTOM_LEFT_RADIUS
        );

        bindBorderEdge(BORDER_TOP_WIDTH, YogaEdge.TOP);
        bindBorderEdge(BORDER_RIGHT_WIDTH, YogaEdge.RIGHT);
        bindBorderEdge(BORDER_BOTTOM_WIDTH, YogaEdge.BOTTOM);
        bindBorderEdge(BORDER_LEFT_WIDTH, YogaEdge.LEFT);
    }

    /**
     * The layout border follows the property only when the owner allows a property-driven layout
     * change at that moment; otherwise the layout keeps its old border. An unset value becomes 0.
     */
    private static void bindBorderEdge(PropertyKey<Float> prop, YogaEdge edge) {
        prop.onOwnerHandler(Box.class, (owner, property) -> {
            if (owner.canChangeLayout(ChangeKind.PROPERTY)) {
                owner.getLayoutNode().setBorder(edge, property.orElse(0f));
            }
        });
    }

    /**
     * Null means neither fill nor outline is set.
     */
    @Nullable
    private BoxStyle guiStyle;
    @Nullable
    private CornerRadii cachedRadii;
    /**
     * Starts false, so guiStyle stays null until a handler registered by markStylesDirty fires for
     * this owner.
     */
    private boolean stylesDirty;

    public Box(String debugName) {
        super(debugName);
    }

    @Override
    public void render(GuiContext ctx, Opacity state) {
        var style = getGuiStyle();
        if (style == null) {
            return;
        }

        ctx.getSceneCollector().submit(new BackgroundRenderCommand(
            RenderState.OPAQUE_BLEND,
            ctx.createTransform(),
            0f, 0f, 0f,
            getLayoutWidth(),
            getLayoutHeight(),
            style.withOpacity(state.getOpacity())
        ));
    }

    /**
     * Paint order is outer shadows, then the styled fill and outline, then inset shadows, then the
     * border, so each later layer covers the earlier ones.
     */
    @Override
    public void draw(DrawContext context) {
        float w = getLayoutWidth();
        float h = getLayoutHeight();
        CornerRadii radii = buildRadii();

        List<BoxShadow> shadows = getOptional(BOX_SHADOW).orElse(Collections.emptyList());
        // Walks the list backwards so the first shadow is painted last and ends on top; for [A,
        // B], B is drawn and then A.
        for (int ind = shadows.size() - 1; ind >= 0; ind--) {
            BoxShadow shadow = shadows.get(ind);
            if (!shadow.isInset()) {
                context.drawPaintedRect(0f, 0f, w, h, radii, shadow);
            }
        }

        BoxStyle style = getGuiStyle();
        if (style != null) {
            context.drawStyledBox(0f, 0f, w, h, style);
        }

        // Inset shadows come after the fill so the background does not hide them.
        for (int ind = shadows.size() - 1; ind >= 0; ind--) {
            BoxShadow shadow = shadows.get(ind);
            if (shadow.isInset()) {
                context.drawPaintedRect(0f, 0f, w, h, radii, shadow);
            }
        }

        drawBorder(context, w, h, radii);
    }

    private void drawBorder(DrawContext context, float w, float h, @Nullable CornerRadii radii) {
        Optional<Marker5> borderColorOptional = getOptional(BORDER_COLOR);
        if (borderColorOptional.isEmpty()) {
            return;
        }

        float top = getFloat(BORDER_TOP_WIDTH, 0f);
        float right = getFloat(BORDER_RIGHT_WIDTH, 0f);
        float bottom = getFloat(BORDER_BOTTOM_WIDTH, 0f);
        float left = getFloat(BORDER_LEFT_WIDTH, 0f);

        // All four widths at zero or below means no border is painted, even with a color set.
        if (top <= 0f && right <= 0f && bottom <= 0f && left <= 0f) {
            return;
        }

        // With equal widths a single stroke is drawn centred on a rect inset by half the width, so
        // it fills the box exactly; for w = 100 and width 4 the rect starts at 2 with size 96.
        // Only this path uses the corner radii.
        if (top == right && right == bottom && bottom == left) {
            float halfStroke = top / 2f;
            context.drawOutlinedRect(
                halfStroke,
                halfStroke,
                Math.max(0f, w - top),
                Math.max(0f, h - top),
                borderColorOptional.get(),
                top,
                radii
            );
            return;
        }

        // Unequal widths fall back to four square rectangles: top and bottom span the full width,
        // left and right fill the gap between them.
        if (top > 0f) {
            context.drawRoundedRect(0f, 0f, w, top, borderColorOptional.get(), null);
        }
        if (bottom > 0f) {
            context.drawRoundedRect(0f, h - bottom, w, bottom, borderColorOptional.get(), null);
        }
        // Clamped so a top plus bottom wider than h gives zero-height sides; for h = 50, top 2,
        // bottom 6 the sides are 42 high starting at y = 2.
        float middleHeight = Math.max(0f, h - top - bottom);
        if (left > 0f) {
            context.drawRoundedRect(0f, top, left, middleHeight, borderColorOptional.get(), null);
        }
        if (right > 0f) {
            context.drawRoundedRect(w - right, top, right, middleHeight, borderColorOptional.get(), null);
        }
    }

    /**
     * Each of the four writes can fire the dirty handler, so the style is rebuilt once on its next
     * read.
     */
    public void setBorderRadius(float radius) {
        setValue(BORDER_TOP_LEFT_RADIUS, radius);
        setValue(BORDER_TOP_RIGHT_RADIUS, radius);
        setValue(BORDER_BOTTOM_RIGHT_RADIUS, radius);
        setValue(BORDER_BOTTOM_LEFT_RADIUS, radius);
    }

    @Nullable
    public CornerRadii getRadii() {
        return buildRadii();
    }

    @Nullable
    @Override
    public CornerRadii getCornerRadii() {
        return buildRadii();
    }

    /**
     * Returns null when no corner is above zero; otherwise reuses the cached instance if all four
     * values match it. For tl = 4 and the rest 0 the result is CornerRadii.of(4, 0, 0, 0), and a
     * later call with the same values returns that same object.
     */
    @Nullable
    private CornerRadii buildRadii() {
        float tl = getFloat(BORDER_TOP_LEFT_RADIUS, 0f);
        float tr = getFloat(BORDER_TOP_RIGHT_RADIUS, 0f);
        float br = getFloat(BORDER_BOTTOM_RIGHT_RADIUS, 0f);
        float bl = getFloat(BORDER_BOTTOM_LEFT_RADIUS, 0f);

        if (tl <= 0f && tr <= 0f && br <= 0f && bl <= 0f) {
            return null;
        }

        CornerRadii cached = cachedRadii;
        if (cached == null ||
            cached.topLeft != tl || cached.topRight != tr ||
            cached.bottomRight != br || cached.bottomLeft != bl) {
            cached = CornerRadii.of(tl, tr, br, bl);
            cachedRadii = cached;
        }
        return cached;
    }

    @Nullable
    BoxStyle getGuiStyle() {
        // The flag is cleared before the rebuild, so the style is built once per batch of property
        // changes.
        if (stylesDirty) {
            stylesDirty = false;
            rebuildGuiStyle();
        }
        return guiStyle;
    }

    /**
     * Builds the style from fill, outline color, outline width and radii; with neither color set
     * guiStyle becomes null and drawing of the style is skipped.
     */
    private void rebuildGuiStyle() {
        Optional<Marker5> bg = getOptional(BACKGROUND);
        Optional<Marker5> border = getOptional(OUTLINE_COLOR);

        if (bg.isEmpty() && border.isEmpty()) {
            guiStyle = null;
            return;
        }

        var builder = BoxStyle.BoxStyleBuilder.obtain();
        builder.setBackground(bg.orElse(null));
        builder.setBorderBrush(border.orElse(null));
        builder.setBorderThickness(getFloat(OUTLINE_WIDTH, 0f));
        builder.setRadii(buildRadii());
        guiStyle = builder.build();
    }

    /**
     * Each given key gets a handler that flags the owning Box, deferring the rebuild to the next
     * getGuiStyle call.
     */
    private static void markStylesDirty(PropertyKey<?>... props) {
        for (var prop : props) {
            prop.onOwnerHandler(Box.class, (owner, pV) -> owner.stylesDirty = true);
        }
    }
}
