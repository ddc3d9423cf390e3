/*
 * Draws a rectangle filled with a tinted texture region, or with a plain colour, and can frame it
 * with a border. The colour-only constructors pick the plain colour render type and leave the
 * texture region at zero. The texture constructors pick a GUI render type bound to the given
 * location. Each draw call scales the stored alpha by a per-call coefficient, fetches a buffer for
 * the current render type and hands the region over the whole target rectangle to the shape
 * renderer. When the border flag is set, it then draws the four border strips at a slightly larger
 * Z.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_287;
import net.minecraft.class_2960;

public class ColoredSprite {

    /**
     * Read only through getTextureLocation; drawing goes through renderType, which the texture
     * constructors bind to this same location.
     */
    protected class_2960 textureLocation;
    /**
     * Chosen by the constructor and replaceable with setRenderType; the body and the border both
     * fetch their buffer through it.
     */
    private NamedRenderType renderType;

    /**
     * Source rectangle in texture units: the top-left corner plus the size, measured against
     * textureWidth by textureHeight. The colour constructors leave all six of these at zero.
     */
    protected int uTopLeft;
    protected int vTopLeft;
    protected int uWidth;
    protected int vHeight;
    protected int textureWidth;
    protected int textureHeight;

    /**
     * Packed colour; -1 has all 32 bits set. Its alpha is scaled on each draw but the scaled value
     * is never stored back.
     */
    protected int color = -1;
    protected boolean showBorder = false;
    protected int borderColor = -1;
    /**
     * Thickness of each border strip, in the same units as the width and height passed to draw.
     */
    protected float borderThickness = 1.0f;

    public ColoredSprite(float r, float g, float b, float a) {
        this.setColor(r, g, b, a);
        this.renderType = NamedRenderType.color();
    }

    public ColoredSprite(int r, int g, int b, int a) {
        this.setColor(r, g, b, a);
        this.renderType = NamedRenderType.color();
    }

    public ColoredSprite(class_2960 resourceLocation, int textureWidth, int textureHeight) {
        // Uses the whole texture as the region: origin 0,0 and the full texture size.
        this(resourceLocation, textureWidth, textureHeight, 0, 0, textureWidth, textureHeight);
    }

    public ColoredSprite(
        class_2960 resourceLocation, int textureWidth, int textureHeight,
        int uTopLeft, int vTopLeft, int uWidth, int vHeight
    ) {
        this.renderType = NamedRenderType.guiAt(resourceLocation);

        this.textureLocation = resourceLocation;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.uTopLeft = uTopLeft;
        this.vTopLeft = vTopLeft;
        this.uWidth = uWidth;
        this.vHeight = vHeight;
    }

    public void draw(
        BufferSource bufferSource, Transform transform, float posX, float posY, float posZ, float width,
        float height, float alphaCoefficient
    ) {
        // Only the alpha channel is scaled. A stored alpha of 255 with a coefficient of 0.5 gives
        // 127.5, which the int cast truncates to 127.
        int tintedColor = ColorUtil.withAlpha(this.color, (int) (ColorUtil.getAlpha(this.color) * alphaCoefficient));

        // The buffer is fetched from the current render type on each call, so a setRenderType call
        // takes effect on the next draw.
        class_287 bgBuilder = bufferSource.getBuffer2(this.getRenderType());

        ShapeRenderer2.RectDrawer.drawTiledTexturePart(
            bgBuilder, transform, posX, posY, posZ, width, height, this.uTopLeft, this.vTopLeft,
            this.uWidth, this.vHeight, this.textureWidth, this.textureHeight, tintedColor
        );

        if (this.showBorder) {
            // The border is placed 0.1 further along Z than the body and gets the same alpha
            // coefficient.
            this.drawBorder(bufferSource, transform, posX, posY, posZ + .1f, width, height, alphaCoefficient);
        }
    }

    public void drawBorder(
        BufferSource bufferSource, Transform transform, float posX, float posY, float posZ, float width,
        float height, float alphaCoefficient
    ) {
        // Border alpha is scaled the same way as the body's, but starts from borderColor instead
        // of color.
        int tintedColor = ColorUtil.withAlpha(this.borderColor,
            (int) (ColorUtil.getAlpha(this.borderColor) * alphaCoefficient));

        // Each strip samples a single 1 by 1 texel at u 0 and v bgHeight / 2 = 52, inside a 110 by
        // 104 texture space.
        int bgWidth = 110;
        int bgHeight = 104;
        int u = 0;
        int v = bgHeight / 2;

        // Top and bottom strips span the full width. Left and right start one thickness down and
        // are height minus two thicknesses tall, so the corners are covered once. Example: height
        // 20 and thickness 2 give the top at 0–2, the bottom at 18–20 and the sides at 2–18.
        class_287 bgBuilder = bufferSource.getBuffer2(this.getRenderType());

        // Top
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(
            bgBuilder, transform, posX, posY, posZ, width, this.borderThickness,
            u, v, 1, 1, bgWidth, bgHeight, tintedColor
        );
        // Bottom
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(
            bgBuilder, transform, posX, posY + height - this.borderThickness, posZ, width, this.borderThickness,
            u, v, 1, 1, bgWidth, bgHeight, tintedColor
        );
        // Left
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(
            bgBuilder, transform, posX, posY + this.borderThickness, posZ, this.borderThickness,
            height - this.borderThickness * 2,
            u, v, 1, 1, bgWidth, bgHeight, tintedColor
        );
        // Right
        ShapeRenderer2.RectDrawer.drawTiledTexturePart(
            bgBuilder, transform, posX + width - this.borderThickness, posY + this.borderThickness,
            posZ, this.borderThickness, height - this.borderThickness * 2,
            u, v, 1, 1, bgWidth, bgHeight, tintedColor
        );
    }

    /**
     * Overridable hook used by both draw and drawBorder, so a subclass can supply another type
     * without touching the stored field.
     */
    protected NamedRenderType getRenderType() {
        return this.renderType;
    }

    public void setColor(float r, float g, float b, float a) {
        this.color = ColorUtil.argbFromFloats(r, g, b, a);
    }

    public void setColor(int r, int g, int b, int a) {
        this.color = ColorUtil.argb(r, g, b, a);
    }

    public void setColorValue(int colorValue) {
        // Stores an already packed colour as given, with no channel conversion.
        this.color = colorValue;
    }

    public void setColor(Color color) {
        // Goes through the int overload, so the 0–255 channels of java.awt.Color, alpha included,
        // are packed by ColorUtil.argb.
        this.setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public void setRenderType(NamedRenderType renderType) {
        // Replaces the constructor's choice; the next draw picks it up through getRenderType.
        this.renderType = renderType;
    }


    public int getUTopLeft() {
        return this.uTopLeft;
    }

    public void setUTopLeft(int uTopLeft) {
        this.uTopLeft = uTopLeft;
    }

    public int getVTopLeft() {
        return this.vTopLeft;
    }

    public void setVTopLeft(int vTopLeft) {
        this.vTopLeft = vTopLeft;
    }

    public int getUWidth() {
        return this.uWidth;
    }

    public void setUWidth(int uWidth) {
        this.uWidth = uWidth;
    }

    public int getVHeight() {
        return this.vHeight;
    }

    public void setVHeight(int vHeight) {
        this.vHeight = vHeight;
    }

    public int getTextureWidth() {
        return this.textureWidth;
    }

    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    public int getTextureHeight() {
        return this.textureHeight;
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

    public void setBorderThickness(float outlineThickness) {
        this.borderThickness = outlineThickness;
    }

    public void setBorderColor(int outlineColor) {
        this.borderColor = outlineColor;
    }

    public void setBorder(boolean showBorder, int color, float thickness) {
        // Sets the flag, colour and thickness together; setShowBorder on its own keeps the colour
        // and thickness set earlier.
        this.showBorder = showBorder;
        this.borderColor = color;
        this.borderThickness = thickness;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    // Getters
    public boolean isShowBorder() {
        return this.showBorder;
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public float getBorderThickness() {
        return this.borderThickness;
    }

    public NamedRenderType getRenderTypeValue() {
        // Returns the stored field directly, while draw goes through the overridable
        // getRenderType.
        return this.renderType;
    }

    public class_2960 getTextureLocation() {
        return this.textureLocation;
    }

    public int getColor() {
        return this.color;
    }

}
