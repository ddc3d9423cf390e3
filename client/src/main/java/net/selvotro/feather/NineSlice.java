/*
 * Draws a textured rectangle as nine pieces: four corners, four edges and a centre, each taken
 * from the matching region of a texture cut at texel columns left and right and rows top and
 * bottom. draw picks the screen padding: while cornerSize is not -1 every side uses cornerSize,
 * otherwise the four values from setRenderPadding. renderSlices emits the nine quads into one
 * buffer from getRenderType and may then call drawBorder. drawBorder outlines the box with four
 * straight strips and four quarter-circle arcs from drawArc. A cornerSize of 0 hands both the fill
 * and the border to the parent sprite.
 */
package net.selvotro.feather;

import net.minecraft.class_287;
import net.minecraft.class_2960;

@SuppressWarnings("unused") public class NineSlice extends ColoredSprite {
    /**
     * Pulls border strips and arcs 0.2 units back toward the box so they overlap its edge; e.g.
     * the top strip spans originY - borderThickness + 0.2 to originY + 0.2.
     */
    private static final float DEPTH_BIAS = -0.2f;
    /**
     * Texel positions of the cuts: left and top are corner sizes, while right and bottom are
     * absolute coordinates, so the right column spans textureWidth - right texels.
     */
    private final int left, top, right, bottom;
    /**
     * Per-side screen padding, read by draw only while cornerSize is -1.
     */
    private float renderLeft, renderTop, renderRight, renderBottom;
    /**
     * Uniform padding for every side and the border's corner radius; -1 selects per-side padding
     * and 0 draws the plain sprite.
     */
    private float cornerSize = 5;
    /**
     * Quads per quarter arc; each covers 90 / cornerSegments degrees, 9 degrees at the default 10.
     */
    private int cornerSegments = 10;

    public NineSlice(class_2960 resource, int width, int height, int left, int top, int right, int bottom) {
        super(resource, width, height);
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * Copies texture, cuts, both padding modes and the segment count, so the copy draws the same
     * nine pieces.
     */
    public NineSlice(NineSlice other) {
        this(other.textureLocation, other.textureWidth, other.textureHeight, other.left, other.top, other.right, other.bottom);
        this.cornerSize = other.cornerSize;
        this.renderLeft = other.renderLeft;
        this.renderBottom = other.renderBottom;
        this.renderTop = other.renderTop;
        this.renderRight = other.renderRight;
        this.cornerSegments = other.cornerSegments;
    }

    /**
     * Any value other than -1 returns draw to uniform mode, leaving the per-side padding stored
     * but unused.
     */
    @SuppressWarnings("unused") public void setCornerSize(float cornerSize) {
        this.cornerSize = cornerSize;
    }

    /**
     * With per-side padding the border is skipped too, because renderSlices checks cornerSize
     * again.
     */
    @Override public void draw(BufferSource bufferSource, Transform transform, float originX, float originY, float originZ, float width, float height, float alphaFactor) {
        if (cornerSize != -1) {
            renderUniform(bufferSource, transform, originX, originY, originZ, width, height, cornerSize, alphaFactor);
        } else {
            renderSlices(bufferSource, transform, originX, originY, originZ, width, height, renderLeft, renderTop, renderRight, renderBottom, alphaFactor);
        }
    }

    /**
     * One padding for every side, e.g. 5 gives 5-unit corners all around.
     */
    public void renderUniform(BufferSource bufferSource, Transform transform, float originX, float originY, float originZ, float width, float height, float padding, float alphaFactor) {
        renderSlices(bufferSource, transform, originX, originY, originZ, width, height, padding, padding, padding, padding, alphaFactor);
    }

    /**
     * Each call below passes screen x, y, z, width and height, then source u, v, width and height
     * in texels and the texture size. Example: a 32 by 32 texture cut at 8 and 24 with padding 5
     * on a 100-wide box puts the top-right corner at originX + 95, five units wide, sampling u 24
     * to 32.
     */
    public void renderSlices(BufferSource bufferSource, Transform transform, float originX, float originY, float originZ, float width, float height, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom, float alphaFactor) {
        // Points the inherited UV window at the centre region, e.g. u 8 with width 16 for cuts at
        // 8 and 24, and lets the parent draw it over the whole box; these fields stay changed
        // afterward and the padding arguments are ignored.
        if (cornerSize == 0) {
            uTopLeft = left;
            vTopLeft = top;
            uWidth = right - left;
            vHeight = bottom - top;
            super.draw(bufferSource, transform, originX, originY, originZ, width, height, alphaFactor);
            return;
        }
        // Scales the sprite's alpha by alphaFactor, e.g. alpha 200 at factor 0.5 becomes 100.
        int color = ColorUtil.withAlpha(this.color, (int)(ColorUtil.getAlpha(this.color) * alphaFactor));
        class_287 bgBuilder = bufferSource.getBuffer2(this.getRenderType());

        // Order is top-left corner, top-right corner, left and right edges, centre, top and bottom
        // edges, then the two bottom corners; middle pieces get the box size minus both paddings.
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX, originY, originZ, paddingLeft, paddingTop, 0, 0, left, top, textureWidth, textureHeight, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + width - paddingRight, originY, originZ, paddingRight, paddingTop, right, 0, textureWidth - right, top, textureWidth, textureHeight, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX, originY + paddingTop, originZ, paddingLeft, height - paddingBottom - paddingTop, 0, top, left, bottom - top, textureWidth, textureHeight, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + width - paddingRight, originY + paddingTop, originZ, paddingRight, height - paddingBottom - paddingTop, right, top, textureWidth - right, bottom - top, textureWidth, textureHeight, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + paddingLeft, originY + paddingTop, originZ, width - paddingRight - paddingLeft, height - paddingBottom - paddingTop, left, top, right - left, bottom - top, textureWidth, textureHeight, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + paddingLeft, originY, originZ, width - paddingRight - paddingLeft, paddingTop, left, 0, right - left, top, textureWidth, textureHeight, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + paddingLeft, originY + (height - paddingBottom), originZ, width - paddingRight - paddingLeft, paddingBottom, left, bottom, right - left, textureHeight - bottom, textureWidth, textureHeight, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX, originY + (height - paddingBottom), originZ, paddingLeft, paddingBottom, 0, bottom, left, textureHeight - bottom, textureWidth, textureHeight, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + width - paddingRight, originY + (height - paddingBottom), originZ, paddingRight, paddingBottom, right, bottom, textureWidth - right, textureHeight - bottom, textureWidth, textureHeight, color);

        // Border only in uniform mode, placed 0.1 along z from the fill.
        if (showBorder && cornerSize != -1) {
            drawBorder(bufferSource, transform, originX, originY, originZ + 0.1f, width, height, alphaFactor);
        }
    }

    /**
     * Every border quad samples the single texel at (55, 52) of a 110 by 104 texture space, tinted
     * with borderColor scaled by alphaFactor.
     */
    @Override public void drawBorder(BufferSource bufferSource, Transform transform, float originX, float originY, float originZ, float width, float height, float alphaFactor) {
        if (cornerSize == 0) {
            super.drawBorder(bufferSource, transform, originX, originY, originZ, width, height, alphaFactor);
            return;
        }
        int color = ColorUtil.withAlpha(borderColor, (int)(ColorUtil.getAlpha(borderColor) * alphaFactor));
        class_287 bgBuilder = bufferSource.getBuffer2(this.getRenderType());

        int u = 110 / 2;
        int v = 104 / 2;
        // Arc centres sit cornerSize in from each box corner; starting at π, -π/2, 0 and π/2, each
        // arc sweeps a quarter turn, so the four together close the full circle.
        drawArc(bgBuilder, transform, 3.1415927F, originX + cornerSize, originY + cornerSize, originZ, color);
        drawArc(bgBuilder, transform, -1.5707964F, originX + width - cornerSize, originY + cornerSize, originZ, color);
        drawArc(bgBuilder, transform, 0.0F, originX + width - cornerSize, originY + height - cornerSize, originZ, color);
        drawArc(bgBuilder, transform, 1.5707964F, originX + cornerSize, originY + height - cornerSize, originZ, color);

        // Strips run between the arc ends, width - 2 * cornerSize long and outside the box by
        // borderThickness minus the bias; e.g. width 100 and cornerSize 5 give 90-unit strips
        // starting at originX + 5.
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + cornerSize, originY - borderThickness - DEPTH_BIAS, originZ, width - cornerSize * 2, borderThickness, u, v, 1, 1, 110, 104, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + cornerSize, originY + height + DEPTH_BIAS, originZ, width - cornerSize * 2, borderThickness, u, v, 1, 1, 110, 104, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX - borderThickness - DEPTH_BIAS, originY + cornerSize, originZ, borderThickness, height - cornerSize * 2, u, v, 1, 1, 110, 104, color);
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(bgBuilder, transform, originX + width + DEPTH_BIAS, originY + cornerSize, originZ, borderThickness, height - cornerSize * 2, u, v, 1, 1, 110, 104, color);
    }

    /**
     * Builds the arc from cornerSegments quads, each from angle to angle + π / (2 *
     * cornerSegments); a count of 0 or less draws nothing.
     */
    private void drawArc(class_287 builder, Transform transform, float startAngle, float centerX, float centerY, float z, int color) {
        int u = (110) / 2;
        int v = (104) / 2;
        float angle = startAngle;
        float deltaAngle = ((1f / cornerSegments) * 0.5f) * 3.1415927f;
        // Outer radius; the inner edge lies borderThickness closer, at cornerSize - 0.2, matching
        // the strips. With cornerSize 5 and thickness 1 the ring spans 4.8 to 5.8.
        float radius = borderThickness + cornerSize + DEPTH_BIAS;

        for(int i = 0; i < cornerSegments; ++i) {
            float nextAngle = angle + deltaAngle;
            float aCosX = (float) Math.cos(angle);
            float aSinX = (float) Math.sin(angle);
            float outerPointBaseX = centerX + aCosX * radius;
            float outerPointBaseY = centerY + aSinX * radius;
            // Despite its name this is the inner point: the outer point pulled back along the
            // radius by borderThickness.
            float outerPoint1X = outerPointBaseX + -aCosX * borderThickness;
            float outerPoint1Y = outerPointBaseY + -aSinX * borderThickness;
            float aCosX2 = (float) Math.cos(nextAngle);
            float aSinX2 = (float) Math.sin(nextAngle);
            float outerPointBase2X = centerX + aCosX2 * radius;
            float outerPointBase2Y = centerY + aSinX2 * radius;
            float outerPoint2X = outerPointBase2X + -aCosX2 * borderThickness;
            float outerPoint2Y = outerPointBase2Y + -aSinX2 * borderThickness;
            // Quad corners go inner start, inner end, outer end, outer start.
            RenderHelper.ShapeDrawer.drawTiledTexture(builder, transform, outerPoint1X, outerPoint1Y, outerPoint2X, outerPoint2Y, outerPointBase2X, outerPointBase2Y, outerPointBaseX, outerPointBaseY, z, u, v, 1, 1, 110, 104, color);
            angle += deltaAngle;
        }

    }

    /**
     * Sets the -1 sentinel, switching draw to these per-side values and turning off the border in
     * renderSlices.
     */
    @SuppressWarnings("unused") public void setRenderPadding(float left, float top, float right, float bottom) {
        this.cornerSize = -1;
        this.renderLeft = left;
        this.renderTop = top;
        this.renderRight = right;
        this.renderBottom = bottom;
    }

    /**
     * Read by drawArc, so it takes effect on the next border draw.
     */
    @SuppressWarnings("unused") public void setCornerSegments(int cornerSegments) {
        this.cornerSegments = cornerSegments;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    @SuppressWarnings("unused") public float getRenderLeft() {
        return renderLeft;
    }

    @SuppressWarnings("unused") public float getRenderTop() {
        return renderTop;
    }

    @SuppressWarnings("unused") public float getRenderRight() {
        return renderRight;
    }

    @SuppressWarnings("unused") public float getRenderBottom() {
        return renderBottom;
    }
}
