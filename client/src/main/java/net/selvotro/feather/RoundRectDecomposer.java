/*
 * Breaks a styled rectangle with rounded corners into textured pieces and submits them to a
 * SceneSink. render first resolves one shared radius and four corner flags through
 * computeCornerRadii. renderBackground then draws the fill as up to nine sprite regions: four
 * corners, four edges and a center. Last, a separate ExtendedRect is submitted for a colored
 * shadow. Unsupported fill or shadow types are logged and skipped.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;

public class RoundRectDecomposer {

    private static final NamedPreconditions logger = Assertions.assertThat("RoundRectGeometryDecomposer");

    /**
     * Read only when computeCornerRadii needs the configured background radius, and get is called
     * on each such use.
     */
    private final Provider<CoreModule> configProvider;

    /**
     * Sprite used to wrap a plain ColorModulator fill, so solid colors take the same nine-region
     * path as sprite fills.
     */
    public static final SpriteKey DEFAULT_RADII = new SpriteKey(UiTextures.BACKGROUND_TEXTURE, 110, 104, 54, 54, 56, 50);

    public RoundRectDecomposer(Provider<CoreModule> configProvider) {
        this.configProvider = configProvider;
    }

    public void render(SceneSink sink, StyledElement rect, Insets cornerRadii) {
        final CornerRadii radii = computeCornerRadii(cornerRadii, rect.height);

        // A CacheKey2 fill is drawn as given. A plain color is wrapped with DEFAULT_RADII and its
        // argb value. A null fill skips the background but still reaches the shadow step.
        if (rect.decoration.fill instanceof CacheKey2) {
            renderBackground(sink, rect, (CacheKey2) rect.decoration.fill, radii);
        } else if (rect.decoration.fill instanceof ColorModulator) {
            final ColorModulator color = (ColorModulator) rect.decoration.fill;
            renderBackground(sink, rect, new CacheKey2(DEFAULT_RADII, color.argb), radii);
        } else if (rect.decoration.fill != null) {
            logger.logFormat("Unsupported background brush type: {}", rect.decoration.fill.getClass().getSimpleName());
            // An unsupported fill type ends render here, so any shadow on that rectangle is not
            // drawn either.
            return;
        }

        if (rect.decoration.shadow == null) {
            return;
        }

        if (rect.decoration.shadow instanceof ColorModulator) {
            final ColorModulator color = (ColorModulator) rect.decoration.shadow;
            // The shadow is one ExtendedRect built with the same radius and the decoration's
            // strokeWidth, not split into pieces like the fill.
            sink.submitGeometry(new ExtendedRect(rect.style, rect.evaluator, rect.valueX, rect.valueY, rect.valueZ, rect.width, rect.height, radii.radius, rect.decoration.strokeWidth, color));
        } else {
            logger.logFormat("Unsupported border brush type: {}", rect.decoration.shadow.getClass().getSimpleName());
        }
    }

    private void renderBackground(SceneSink sink, StyledElement rect, CacheKey2 gradient, CornerRadii radii) {
        final SpriteKey sprite = gradient.key;
        final int color = gradient.index;
        final float radius = radii.radius;
        final class_2960 texture = sprite.texture;

        // The nine sprite regions are built from the sprite's fields, and all of them carry the
        // gradient index as their color.
        final TexturedRect2 topLeft = new TexturedRect2(texture, 0, 0, sprite.offsetY, sprite.width, sprite.page, sprite.offsetX, color);
        final TexturedRect2 topRight = new TexturedRect2(texture, sprite.height, 0, sprite.page - sprite.height, sprite.width, sprite.page, sprite.offsetX, color);
        final TexturedRect2 bottomLeft = new TexturedRect2(texture, 0, sprite.padding, sprite.offsetY, sprite.offsetX - sprite.padding, sprite.page, sprite.offsetX, color);
        final TexturedRect2 bottomRight = new TexturedRect2(texture, sprite.height, sprite.padding, sprite.page - sprite.height, sprite.offsetX - sprite.padding, sprite.page, sprite.offsetX, color);
        final TexturedRect2 left = new TexturedRect2(texture, 0, sprite.width, sprite.offsetY, sprite.padding - sprite.width, sprite.page, sprite.offsetX, color);
        final TexturedRect2 right = new TexturedRect2(texture, sprite.height, sprite.width, sprite.page - sprite.height, sprite.padding - sprite.width, sprite.page, sprite.offsetX, color);
        final TexturedRect2 top = new TexturedRect2(texture, sprite.offsetY, 0, sprite.height - sprite.offsetY, sprite.width, sprite.page, sprite.offsetX, color);
        final TexturedRect2 bottom = new TexturedRect2(texture, sprite.offsetY, sprite.padding, sprite.height - sprite.offsetY, sprite.offsetX - sprite.padding, sprite.page, sprite.offsetX, color);
        final TexturedRect2 center = new TexturedRect2(texture, sprite.offsetY, sprite.width, sprite.height - sprite.offsetY, sprite.padding - sprite.width, sprite.page, sprite.offsetX, color);

        // An edge strip is needed when either corner on that side is rounded.
        final boolean hasRightEdge = radii.topRight || radii.bottomRight;
        final boolean hasLeftEdge = radii.topLeft || radii.bottomLeft;
        final boolean hasTopEdge = radii.topLeft || radii.topRight;
        final boolean hasBottomEdge = radii.bottomRight || radii.bottomLeft;

        // The middle length loses one radius for each rounded side. For a rect at 0,0 sized 100 by
        // 40 with radius 8 and all corners rounded, h is 24 and w is 84. The corners sit at 0,0,
        // 92,0, 0,32 and 92,32, each 8 by 8. The left strip is 0,8 sized 8 by 24, the top strip
        // 8,0 sized 84 by 8, and the center 8,8 sized 84 by 24. With only topLeft set, h is 32 and
        // w is 92. The left and top strips then run to the far edges, which makes the other three
        // corners square.
        final float h = rect.height - (hasBottomEdge ? radius : 0) - (hasTopEdge ? radius : 0);
        final float w = rect.width - (hasLeftEdge ? radius : 0) - (hasRightEdge ? radius : 0);

        final float x4 = rect.valueX;
        final float y4 = rect.valueY + (radii.topLeft ? radius : 0);

        final float x3 = rect.valueX + rect.width - radius;
        final float y3 = rect.valueY + (radii.topRight ? radius : 0);

        final float x2 = rect.valueX + (radii.topLeft ? radius : 0);
        final float y2 = rect.valueY;

        final float x1 = rect.valueX + (radii.bottomLeft ? radius : 0);
        final float y1 = rect.valueY + rect.height - radius;

        // The center starts after the left and top strips when they exist; with no rounded corners
        // it starts at the rect's own origin.
        final float x = rect.valueX + ((radii.topLeft || radii.bottomLeft) ? radius : 0);
        final float y = rect.valueY + ((radii.topLeft || radii.topRight) ? radius : 0);

        if (radii.topLeft) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, rect.valueX, rect.valueY, rect.valueZ, radius, radius, topLeft));
        }

        if (radii.topRight) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, rect.valueX + rect.width - radius, rect.valueY, rect.valueZ, radius, radius, topRight));
        }

        if (radii.bottomLeft) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, rect.valueX, rect.valueY + rect.height - radius, rect.valueZ, radius, radius, bottomLeft));
        }

        if (radii.bottomRight) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, rect.valueX + rect.width - radius, rect.valueY + rect.height - radius, rect.valueZ, radius, radius, bottomRight));
        }

        if (hasLeftEdge) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, x4, y4, rect.valueZ, radius, h, left));
        }

        if (hasRightEdge) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, x3, y3, rect.valueZ, radius, h, right));
        }

        if (hasTopEdge) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, x2, y2, rect.valueZ, w, radius, top));
        }

        if (hasBottomEdge) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, x1, y1, rect.valueZ, w, radius, bottom));
        }

        // The center is dropped when the strips consume a whole dimension. For example, height 16
        // with both top and bottom rounded at radius 8 gives h of 0. With radius 0 and no corner
        // flags, the center alone covers the full rectangle.
        if (w > 0 && h > 0) {
            sink.submitGeometry(new TexturedRect(rect.style, rect.evaluator, x, y, rect.valueZ, w, h, center));
        }
    }

    /**
     * Resolves a single radius for all corners, while each nonzero inset only switches its own
     * corner on.
     */
    public CornerRadii computeCornerRadii(Insets insets, float height) {
        float radius = findFirstRadius(insets);

        // The config fallback applies only when the chosen inset equals Float.MAX_VALUE, not when
        // all insets are zero. In that case the radius is capped at half the height: with height
        // 20 and backgroundRadius 6 it is 6, and with height 8 it is 4.
        if (radius == Float.MAX_VALUE) {
            radius = Math.min(height / 2.0f, configProvider.get().getConfig().backgroundRadius);
        }

        // Each inset side maps to one corner: top to topLeft, right to topRight, bottom to
        // bottomRight, and left to bottomLeft.
        return new CornerRadii(radius, insets.top != 0, insets.right != 0, insets.bottom != 0, insets.left != 0);
    }

    /**
     * Picks the first nonzero inset in the order right, bottom, top, left, so differing insets
     * share one radius. Insets top 4 and left 6 give 4. All zero gives 0.
     */
    private float findFirstRadius(Insets insets) {
        if (insets.right != 0) {
            return insets.right;
        } else if (insets.bottom != 0) {
            return insets.bottom;
        } else if (insets.top != 0) {
            return insets.top;
        } else if (insets.left != 0) {
            return insets.left;
        } else {
            return 0;
        }
    }

    /**
     * One shared radius plus a flag per corner saying whether that corner is rounded and drawn.
     */
    public static class CornerRadii {
        public final float radius;
        public final boolean topLeft;
        public final boolean topRight;
        public final boolean bottomRight;
        public final boolean bottomLeft;

        public CornerRadii(float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
            this.radius = radius;
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomRight = bottomRight;
            this.bottomLeft = bottomLeft;
        }
    }
}
