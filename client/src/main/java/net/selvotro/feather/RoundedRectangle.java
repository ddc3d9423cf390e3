/*
 * Draws a textured rectangle as nine pieces: four corner cells, four edge strips and a center. The
 * corner cells are sized on screen either by one radius or by four separate side values, and an
 * optional shadow ring can surround the shape. draw() picks between the single radius and the side
 * values, and renderWithRadii emits the nine quads into one buffer. When the shadow flag is on and
 * a single radius is in use, drawBorder adds four straight strips and four quarter-circle arcs
 * built by drawCornerArc. A radius of 0 hands both the fill and the border to ParentWidget.
 */
package net.selvotro.feather;

import net.minecraft.class_287;
import net.minecraft.class_2960;

/**
 * A textured rounded rectangle.
 *
 * <p>This class extends {@link ParentWidget} so scaling is supported but the
 * rounded corners are kept at a constant size.</p>
 */
public class RoundedRectangle extends ParentWidget {

    /**
     * Shadow strips and arcs start 0.2 units inside the rectangle edge rather than exactly on it.
     */
    private static final float SHADOW_OFFSET = -0.2F;

    /**
     * Texture-space split points: columns split at cornerLeft and cornerRight and rows at
     * cornerTop and cornerBottom, within a sheet of offsetX by offsetY.
     */
    private final int cornerLeft;
    private final int cornerTop;
    private final int cornerRight;
    private final int cornerBottom;
    /**
     * Screen-space sizes of the left, top, right and bottom bands, used only while radius is -1.
     */
    private float gradientTop;
    private float gradientBottom;
    private float gradientLeft;
    private float gradientRight;
    /**
     * -1 selects the per-side gradient values; 0 draws the plain ParentWidget region.
     */
    private float radius = 5;
    /**
     * Number of quads in each quarter-circle shadow arc.
     */
    private int arcSegments = 10;

    public RoundedRectangle(class_2960 texture, int x, int y, int cornerLeft, int cornerTop, int cornerRight, int cornerBottom) {
        super(texture, x, y);
        this.cornerTop = cornerTop;
        this.cornerLeft = cornerLeft;
        this.cornerBottom = cornerBottom;
        this.cornerRight = cornerRight;
    }

    /**
     * Copies texture, sheet size and corner splits through the main constructor, then copies the
     * radius mode, side values and arc count.
     */
    public RoundedRectangle(RoundedRectangle other) {
        this(other.texture, other.offsetX, other.offsetY, other.cornerLeft, other.cornerTop, other.cornerRight, other.cornerBottom);
        this.radius = other.radius;
        this.gradientTop = other.gradientTop;
        this.gradientRight = other.gradientRight;
        this.gradientBottom = other.gradientBottom;
        this.gradientLeft = other.gradientLeft;
        this.arcSegments = other.arcSegments;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void draw(CubeRenderer renderer, float x, float y, float z, float w, float h, float alpha) {
        // Only -1 chooses the side values. Every other radius, including 0, goes through
        // renderWithRadius, and a radius of 0 then takes the ParentWidget path.
        if (radius != -1) {
            this.renderWithRadius(renderer, x, y, z, w, h, this.radius, alpha);
        } else {
            this.renderWithRadii(renderer, x, y, z, w, h, this.gradientLeft, this.gradientTop, this.gradientRight, this.gradientBottom, alpha);
        }
    }

    public void renderWithRadius(CubeRenderer renderer, float x, float y, float z, float w, float h, float radius, float alpha) {
        this.renderWithRadii(renderer, x, y, z, w, h, radius, radius, radius, radius, alpha);
    }

    /**
     * Tests the radius field, not the parameters, so a field value of 0 falls back to ParentWidget
     * even when nonzero sizes are passed in.
     */
    public void renderWithRadii(CubeRenderer renderer, float x, float y, float z, float w, float h, float left, float top, float right, float bottom, float alpha) {
        if (this.radius == 0) {
            this.u = this.cornerLeft;
            this.v = this.cornerTop;
            this.textureWidth = this.cornerRight - this.cornerLeft;
            this.textureHeight = this.cornerTop - this.cornerBottom;
            super.draw(renderer, x, y, z, w, h, alpha);
            return;
        }
        // Scales the color's own alpha by the alpha argument: a color alpha of 200 with alpha 0.5
        // gives 100, and the int cast drops any fraction.
        int color = ColorUtil.withAlpha(this.colorArgb, (int) (ColorUtil.getAlpha(this.colorArgb) * alpha));
        class_287 buffer = renderer.getBuffer(this.resolveRenderType());

        // Screen columns are left, w - left - right and right wide, and rows are top, h - top -
        // bottom and bottom tall. With x 0, w 100 and left = right = 5, the columns start at 0, 5
        // and 95 with widths 5, 90 and 5. These five calls draw the top corners, the two side
        // bands and the center; the next four draw the top and bottom bands and the bottom
        // corners.
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x, y, z, left, top, 0, 0, this.cornerLeft, this.cornerTop, this.offsetX, this.offsetY, color);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + w - right, y, z, right, top, this.cornerRight, 0, this.offsetX - this.cornerRight, this.cornerTop, this.offsetX, this.offsetY, color);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x, y + top, z, left, h - bottom - top, 0, this.cornerTop, this.cornerLeft, this.cornerBottom - this.cornerTop, this.offsetX, this.offsetY, color);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + w - right, y + top, z, right, h - bottom - top, this.cornerRight, this.cornerTop, this.offsetX - this.cornerRight, this.cornerBottom - this.cornerTop, this.offsetX, this.offsetY, color);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + left, y + top, z, w - right - left, h - bottom - top, this.cornerLeft, this.cornerTop, this.cornerRight - this.cornerLeft, this.cornerBottom - this.cornerTop, this.offsetX, this.offsetY, color);

        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + left, y, z, w - right - left, top, this.cornerLeft, 0, this.cornerRight - this.cornerLeft, this.cornerTop, this.offsetX, this.offsetY, color);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + left, y + (h - bottom), z, w - right - left, bottom, this.cornerLeft, this.cornerBottom, this.cornerRight - this.cornerLeft, this.offsetY - this.cornerBottom, this.offsetX, this.offsetY, color);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x, y + (h - bottom), z, left, bottom, 0, this.cornerBottom, this.cornerLeft, this.offsetY - this.cornerBottom, this.offsetX, this.offsetY, color);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + w - right, y + (h - bottom), z, right, bottom, this.cornerRight, this.cornerBottom, this.offsetX - this.cornerRight, this.offsetY - this.cornerBottom, this.offsetX, this.offsetY, color);

        // radius is never 0 at this point, so a shadow is drawn only for a single nonzero radius,
        // and the side-value mode draws none. The shadow quads sit 0.1 higher in z.
        if (this.shadow && this.radius != -1) {
            this.drawBorder(renderer, x, y, z + 0.1F, w, h, alpha);
        }
    }

    @Override
    public void drawBorder(CubeRenderer renderer, float x, float y, float z, float w, float h, float alpha) {
        if (this.radius == 0) {
            super.drawBorder(renderer, x, y, z, w, h, alpha);
            return;
        }

        // Applies the same alpha scaling as the fill, here to shadowColor.
        int alphaPercent;
        alphaPercent = ColorUtil.getAlpha(this.shadowColor);
        int color = ColorUtil.withAlpha(this.shadowColor, (int) (alphaPercent * alpha));

        class_287 buffer = renderer.getBuffer(this.resolveRenderType());

        // Every border quad and arc passes the same texture arguments, 55 and 52 with size 1 by 1
        // on a 110 by 104 sheet, so the pieces differ only in screen geometry.
        final int SHEET_WIDTH = 110;
        final int SHEET_HEIGHT = 104;
        final int SHEET_WIDTH_HALF = SHEET_WIDTH / 2;
        final int SHEET_HEIGHT_HALF = SHEET_HEIGHT / 2;
        // Arc centers sit radius in from each corner. With y growing downward, start angles pi,
        // -pi/2, 0 and pi/2 sweep the top-left, top-right, bottom-right and bottom-left quarters.
        this.drawCornerArc(buffer, (float) Math.PI, x + this.radius, y + this.radius, z, color);
        this.drawCornerArc(buffer, (float) -Math.PI / 2, x + w - this.radius, y + this.radius, z, color);
        this.drawCornerArc(buffer, 0, x + w - this.radius, y + h - this.radius, z, color);
        this.drawCornerArc(buffer, (float) Math.PI / 2, x + this.radius, y + h - this.radius, z, color);

        // Straight strips span w - 2 * radius or h - 2 * radius between the arcs. With y 10 and
        // borderWidth 2, the top strip runs from y 8.2 to 10.2 and the bottom strip from h + 9.8
        // to h + 11.8.
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + this.radius, y - this.borderWidth - SHADOW_OFFSET, z, w - 2 * this.radius, this.borderWidth, SHEET_WIDTH_HALF, SHEET_HEIGHT_HALF, 1, 1, SHEET_WIDTH, SHEET_HEIGHT, color); // top
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + this.radius, y + h + SHADOW_OFFSET, z, w - 2 * this.radius, this.borderWidth, SHEET_WIDTH_HALF, SHEET_HEIGHT_HALF, 1, 1, SHEET_WIDTH, SHEET_HEIGHT, color); // bottom
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x - this.borderWidth - SHADOW_OFFSET, y + this.radius, z, this.borderWidth, h - 2 * this.radius, SHEET_WIDTH_HALF, SHEET_HEIGHT_HALF, 1, 1, SHEET_WIDTH, SHEET_HEIGHT, color); // left
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(buffer, x + w + SHADOW_OFFSET, y + this.radius, z, this.borderWidth, h - 2 * this.radius, SHEET_WIDTH_HALF, SHEET_HEIGHT_HALF, 1, 1, SHEET_WIDTH, SHEET_HEIGHT, color); // right
    }

    private void drawCornerArc(class_287 buffer, float startAngle, float ax, float ay, float z, int color) {
        final int SHEET_WIDTH = 110;
        final int SHEET_HEIGHT = 104;
        final int SHEET_WIDTH_HALF = SHEET_WIDTH / 2;
        final int SHEET_HEIGHT_HALF = SHEET_HEIGHT / 2;

        float angleIterator = startAngle;
        // Splits a quarter turn into arcSegments steps; 10 segments give pi / 20, or 9 degrees
        // each. With 0 or fewer segments the loop below never runs, so no arc is drawn.
        float angleStep = 1.0F / this.arcSegments * 0.5F * (float) Math.PI;
        // Outer radius of the ring; the inner edge lies borderWidth closer to the center. With
        // radius 5 and borderWidth 2, the outer radius is 6.8 and the inner 4.8, matching the 0.2
        // overlap of the straight strips.
        float radius = this.borderWidth + this.radius + SHADOW_OFFSET;

        float ix;
        float iy;
        float bx;
        float by;
        for (int i = 0; i < this.arcSegments; i++) {
            float angle2 = angleIterator + angleStep;
            float ox1 = MathHelper.cos(angleIterator) * radius;
            float oy1 = MathHelper.sin(angleIterator) * radius;
            float ix1 = ax + ox1;
            float iy1 = ay + oy1;
            // Each inner point is found by stepping back borderWidth from the outer point along
            // the same direction.
            float bx1 = ix1 + MathHelper.cos(angleIterator) * -this.borderWidth;
            float by1 = iy1 + MathHelper.sin(angleIterator) * -this.borderWidth;

            float ox2 = MathHelper.cos(angle2) * radius;
            float oy2 = MathHelper.sin(angle2) * radius;
            ix = ax + ox2;
            iy = ay + oy2;
            bx = ix + MathHelper.cos(angle2) * -this.borderWidth;
            by = iy + MathHelper.sin(angle2) * -this.borderWidth;

            // Draws one ring segment per step, built from the inner and outer points at the
            // current angle and at the next.
            DrawHelper.QuadDrawer.drawTexturedQuad(buffer, bx1, by1, bx, by, ix, iy, ix1, iy1, z, SHEET_WIDTH_HALF, SHEET_HEIGHT_HALF, 1, 1, SHEET_WIDTH, SHEET_HEIGHT, color);

            // The angle advances by addition, so each segment's end angle is the next segment's
            // start and neighbouring quads share edges.
            angleIterator += angleStep;
        }
    }


    /**
     * Sets separate values for the four sides and disables the single radius.
     *
     * @param top    top value
     * @param bottom bottom value
     * @param left   left value
     * @param right  right value
     */
    public void setGradient(float top, float bottom, float left, float right) {
        // Switches draw() to the side values and turns the shadow off. A later setRadius with any
        // value other than -1 switches back, and these values stay stored.
        this.radius = -1;
        this.gradientTop = top;
        this.gradientBottom = bottom;
        this.gradientLeft = left;
        this.gradientRight = right;
    }

    /**
     * @param segments the number of segments
     */
    public void setArcSegments(int segments) {
        // Affects only the shadow arcs; a value of zero or less leaves the shadow corners empty.
        this.arcSegments = segments;
    }

    public int getCornerLeft() {
        return this.cornerLeft;
    }

    public int getCornerTop() {
        return this.cornerTop;
    }

    public int getCornerRight() {
        return this.cornerRight;
    }

    public int getCornerBottom() {
        return this.cornerBottom;
    }

    /**
     * Return the stored side values even while a single radius is in use.
     */
    public float getGradientTop() {
        return this.gradientTop;
    }

    public float getGradientBottom() {
        return this.gradientBottom;
    }

    public float getGradientLeft() {
        return this.gradientLeft;
    }

    public float getGradientRight() {
        return this.gradientRight;
    }
}
