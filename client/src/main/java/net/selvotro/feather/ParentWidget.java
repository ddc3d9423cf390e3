/*
 * A rectangle that draws either a solid colour or a region of a texture, optionally followed by a
 * four-strip border. The colour constructors pick Pipeline.createColor and leave texture null with
 * all UV fields zero; the texture constructors pick Pipeline.getGui(texture). draw scales
 * colorArgb's alpha by colorAlpha, writes one quad into the buffer for resolveRenderType(), and
 * calls drawBorder when the shadow flag is set. The border uses shadowColor and borderWidth, which
 * configureShadow sets together and the individual setters change separately.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_287;
import net.minecraft.class_2960;

public class ParentWidget {

    protected class_2960 texture;

    private Pipeline renderType;

    protected int u;
    protected int v;

    protected int textureWidth;
    protected int textureHeight;

    protected int offsetX;
    protected int offsetY;

    protected int colorArgb;

    protected boolean shadow;
    protected int shadowColor;

    protected float borderWidth;

    /**
     * The -1 defaults (every bit set) are replaced straight away: colorArgb by setColor, while
     * shadowColor keeps -1 until configureShadow or setShadowColor runs.
     */
    public ParentWidget(float r, float g, float b, float a) {
        this.colorArgb = -1;
        this.shadow = false;
        this.shadowColor = -1;
        this.borderWidth = 1;
        this.setColor(r, g, b, a);
        this.renderType = Pipeline.createColor();
    }

    public ParentWidget(int r, int g, int b, int a) {
        this.colorArgb = -1;
        this.shadow = false;
        this.shadowColor = -1;
        this.borderWidth = 1;
        this.setColor(r, g, b, a);
        this.renderType = Pipeline.createColor();
    }

    /**
     * Example: texture 32 by 16 gives u = v = 0, textureWidth/Height = 32/16 and offsetX/Y =
     * 32/16, so the region covers the whole image.
     */
    public ParentWidget(class_2960 texture, int w, int h) {
        this(texture, w, h, 0, 0, w, h);
    }

    public ParentWidget(class_2960 texture, int offsetX, int offsetY, int u, int v, int textureWidth, int textureHeight) {
        this.colorArgb = -1;
        this.shadow = false;
        this.shadowColor = -1;
        this.borderWidth = 1;
        this.renderType = Pipeline.getGui(texture);
        this.texture = texture;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.u = u;
        this.v = v;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public void draw(CubeRenderer buffers, float x, float y, float z, float width, float height, float colorAlpha) {
        // Alpha example: a stored alpha of 201 with colorAlpha 0.5 gives 100.5, which the int cast
        // truncates to 100; the RGB channels are kept as they are.
        int adjustedColor = ColorUtil.withAlpha(this.colorArgb, (int) ((float) ColorUtil.getAlpha(this.colorArgb) * colorAlpha));
        class_287 consumer = buffers.getBuffer(resolveRenderType());
        // offsetX and offsetY fill the argument slots that drawBorder fills with the full 110 by
        // 104 texture size, while textureWidth and textureHeight fill the region-size slots.
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(consumer, x, y, z, width, height, this.u, this.v, this.textureWidth, this.textureHeight, this.offsetX, this.offsetY, adjustedColor);

        if (this.shadow) {
            // The border sits 0.1 further along z than the fill and goes through the same
            // pipeline.
            this.drawBorder(buffers, x, y, z + 0.1F, width, height, colorAlpha);
        }
    }

    /**
     * Draws top and bottom strips at full width, then left and right strips between them,
     * shortened by twice borderWidth so the corners are not covered twice. Example: a 50 by 20 box
     * with width 1 gives two 50x1 strips and two 1x18 strips starting at y + 1. Every strip
     * samples a 1 by 1 region at (0, 52) of the 110 by 104 texture.
     */
    public void drawBorder(CubeRenderer buffers, float x, float y, float z, float width, float height, float colorAlpha) {
        int adjustedShadowColor = ColorUtil.withAlpha(this.shadowColor, (int) ((float) ColorUtil.getAlpha(this.shadowColor) * colorAlpha));
        int borderTextureWidth = 110;
        int borderTextureHeight = 104;
        int whiteU = 0;
        int whiteV = borderTextureHeight / 2;
        class_287 consumer = buffers.getBuffer(resolveRenderType());
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(consumer, x, y, z, width, this.borderWidth, whiteU, whiteV, 1, 1, borderTextureWidth, borderTextureHeight, adjustedShadowColor);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(consumer, x, y + height - this.borderWidth, z, width, this.borderWidth, whiteU, whiteV, 1, 1, borderTextureWidth, borderTextureHeight, adjustedShadowColor);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(consumer, x, y + this.borderWidth, z, this.borderWidth, height - this.borderWidth * 2.0F, whiteU, whiteV, 1, 1, borderTextureWidth, borderTextureHeight, adjustedShadowColor);
        GuiDraw.GuiShapeDrawer.drawQuadRectScaled(consumer, x + width - this.borderWidth, y + this.borderWidth, z, this.borderWidth, height - this.borderWidth * 2.0F, whiteU, whiteV, 1, 1, borderTextureWidth, borderTextureHeight, adjustedShadowColor);
    }

    /**
     * draw and drawBorder both get their buffer through this method, so a subclass override
     * changes the pipeline for the fill and the border together.
     */
    protected Pipeline resolveRenderType() {
        return this.renderType;
    }

    /**
     * Both overloads pack the four components into colorArgb through ColorUtil; the float overload
     * uses argbFromFloats and the int overload uses argb.
     */
    public void setColor(float r, float g, float b, float a) {
        this.colorArgb = ColorUtil.argbFromFloats(r, g, b, a);
    }

    public void setColor(int r, int g, int b, int a) {
        this.colorArgb = ColorUtil.argb(r, g, b, a);
    }

    public void setColorArgb(int colorArgb) {
        this.colorArgb = colorArgb;
    }

    /**
     * Passes the Color's 0-255 int components to the int overload.
     */
    public void setColor(Color color) {
        this.setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    /**
     * Replaces the pipeline chosen by the constructor; the texture field is not changed.
     */
    public void setRenderType(Pipeline renderType) {
        this.renderType = renderType;
    }

    public int getU() {
        return this.u;
    }

    public void setU(int u) {
        this.u = u;
    }

    public int getV() {
        return this.v;
    }

    public void setV(int v) {
        this.v = v;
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

    public int getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Sets the thickness of all four border strips.
     */
    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Sets the flag, colour and thickness at once; setShadowEnabled changes only the flag and
     * keeps the current colour and width.
     */
    public void configureShadow(boolean shadow, int shadowColor, float borderWidth) {
        this.shadow = shadow;
        this.shadowColor = shadowColor;
        this.borderWidth = borderWidth;
    }

    public void setShadowEnabled(boolean shadow) {
        this.shadow = shadow;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public Pipeline getRenderType() {
        return this.renderType;
    }

    public class_2960 getTexture() {
        return this.texture;
    }

    public int getColorArgb() {
        return this.colorArgb;
    }
}
