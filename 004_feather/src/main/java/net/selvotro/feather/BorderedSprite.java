package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_287;
import net.minecraft.class_2960;

/**
 * A simple sprite implementation using a region of a custom texture or a plain color.
 * Can be tinted and drawn with a border.
 */
public class BorderedSprite {

    /**
     * The texture used for rendering the button
     */
    protected class_2960 texture;

    /**
     * Colour constructors use a plain colour render type. The texture constructor uses the GUI
     * type for that texture.
     */
    private FeatherRenderType renderState;

    /**
     * The region corresponding to the texture. Coordinates are in the texture file's dimensions.
     */
    protected int regionX;

    /**
     * The region corresponding to the texture. Coordinates are in the texture file's dimensions.
     */
    protected int regionY;

    /**
     * The region corresponding to the texture. Coordinates are in the texture file's dimensions.
     */
    protected int regionWidth;

    /**
     * The region corresponding to the texture. Coordinates are in the texture file's dimensions.
     */
    protected int regionHeight;

    /**
     * The full dimensions of the texture file
     */
    protected int textureWidth;

    /**
     * The full dimensions of the texture file
     */
    protected int textureHeight;

    /**
     * The color in which to tint the button in
     */
    protected int color = -1;

    /**
     * Whether the button has a border
     */
    protected boolean hasBorder = false;

    /**
     * The color of the border
     */
    protected int borderColor = -1;

    /**
     * The width of the border
     */
    protected float borderWidth = 1;

    /**
     * Creates a new button with a basic rectangle texture.
     *
     * @param r The red value in the range from {@code 0.0} to {@code 1.0}.
     * @param g The green value in the range from {@code 0.0} to {@code 1.0}.
     * @param b The blue value in the range from {@code 0.0} to {@code 1.0}.
     * @param a The alpha value in the range from {@code 0.0} to {@code 1.0}.
     */
    public BorderedSprite(float r, float g, float b, float a) {
        // Colour-only sprite: texture stays null, and the region and texture sizes stay 0.
        this.setColorRgba(r, g, b, a);
        this.renderState = FeatherRenderType.createColor();
    }

    public BorderedSprite(int r, int g, int b, int a) {
        this.setColor(r, g, b, a);
        this.renderState = FeatherRenderType.createColor();
    }

    /**
     * Creates a new button using the entire length and height of a texture.
     *
     * @param texture The texture used for rendering the button.
     * @param width   The full width of the texture file.
     * @param height  The full height of the texture file.
     */
    public BorderedSprite(class_2960 texture, int width, int height) {
        // The region covers the whole texture, starting at (0, 0).
        this(texture, width, height, 0, 0, width, height);
    }

    /**
     * Creates a new button using a region of the provided texture.
     *
     * @param texture       The texture used for rendering the button.
     * @param textureWidth  The full width of the texture file.
     * @param textureHeight The full height of the texture file.
     * @param textureX      The X position of the texture region.
     * @param textureY      The Y position of the texture region.
     * @param regionWidth   The width of the texture region.
     * @param regionHeight  The height of the texture region.
     */
    public BorderedSprite(class_2960 texture, int textureWidth, int textureHeight, int textureX, int textureY, int regionWidth, int regionHeight) {
        this.renderState = FeatherRenderType.getGuiType(texture);
        this.texture = texture;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.regionX = textureX;
        this.regionY = textureY;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
    }

    /**
     * alpha scales the colour's own alpha, truncated: colour alpha 200 with alpha 0.5 gives 100.
     * The border is drawn at z + 0.1 so it sits in front of the fill.
     */
    public void draw(RenderBufferSource vertexConsumerProvider, float x, float y, float z, float width, float height, float alpha) {
        int lerpedColor = ColorUtil.withAlpha(this.color, (int) (ColorUtil.getAlpha(this.color) * alpha));
        class_287 builder = vertexConsumerProvider.getBuffer3(this.resolveRenderState());
        RenderHelper.RectRenderer.drawRect(builder, x, y, z, width, height, regionX, regionY, regionWidth, regionHeight, textureWidth, textureHeight, lerpedColor);
        if (this.hasBorder) {
            drawBorder(vertexConsumerProvider, x, y, z + .1f, width, height, alpha);
        }
    }

    /**
     * Draws four strips. Top and bottom span the full width; left and right fit between them, so
     * corners are never drawn twice. Example: width 20, height 10, border 1 gives top 20x1 at y,
     * bottom 20x1 at y + 9, and sides 1x8 at y + 1.
     */
    public void drawBorder(RenderBufferSource vertexConsumerProvider, float x, float y, float z, float width, float height, float alpha) {
        int lerpedColor = ColorUtil.withAlpha(this.borderColor, (int) (ColorUtil.getAlpha(this.borderColor) * alpha));
        int texWidth = 110;
        int texHeight = 104;
        int u = 0;
        // Every strip samples one 1x1 texel at u = 0, v = 104 / 2 = 52, taken from whatever this
        // sprite's render state binds.
        int v = texHeight / 2;
        class_287 builder = vertexConsumerProvider.getBuffer3(this.resolveRenderState());
        RenderHelper.RectRenderer.drawRect(builder, x, y, z, width, this.borderWidth, u, v, 1, 1, texWidth, texHeight, lerpedColor);
        RenderHelper.RectRenderer.drawRect(builder, x, y + height - this.borderWidth, z, width, this.borderWidth, u, v, 1, 1, texWidth, texHeight, lerpedColor);
        RenderHelper.RectRenderer.drawRect(builder, x, y + this.borderWidth, z, this.borderWidth, height - this.borderWidth * 2, u, v, 1, 1, texWidth, texHeight, lerpedColor);
        RenderHelper.RectRenderer.drawRect(builder, x + width - this.borderWidth, y + this.borderWidth, z, this.borderWidth, height - this.borderWidth * 2, u, v, 1, 1, texWidth, texHeight, lerpedColor);
    }

    /**
     * Override hook: both draw and drawBorder get their render type through this method.
     */
    protected FeatherRenderType resolveRenderState() {
        return this.renderState;
    }

    /**
     * Sets the tint of the button.
     *
     * @param r The red value in the range from {@code 0.0} to {@code 1.0}.
     * @param g The green value in the range from {@code 0.0} to {@code 1.0}.
     * @param b The blue value in the range from {@code 0.0} to {@code 1.0}.
     * @param a The alpha value in the range from {@code 0.0} to {@code 1.0}.
     */
    public void setColorRgba(float r, float g, float b, float a) {
        this.color = ColorUtil.fromFloatRgba(r, g, b, a);
    }

    /**
     * Sets the tint of the button.
     *
     * @param r The red value in the range from {@code 0} to {@code 255}.
     * @param g The green value in the range from {@code 0} to {@code 255}.
     * @param b The blue value in the range from {@code 0} to {@code 255}.
     * @param a The alpha value in the range from {@code 0} to {@code 255}.
     */
    public void setColor(int r, int g, int b, int a) {
        this.color = ColorUtil.fromRgba(r, g, b, a);
    }

    /**
     * Stores the packed value as-is, with no conversion.
     */
    public void setColorValue(int color) {
        this.color = color;
    }

    /**
     * Sets the tint of the button.
     *
     * @param color The color to use.
     */
    public void setColor(Color color) {
        // The alpha of the Color is kept.
        this.setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    /**
     * Changes only the render type; the texture field and region are left as they were.
     */
    public void setRenderState(FeatherRenderType renderState) {
        this.renderState = renderState;
    }

    public int getRegionX() {
        return this.regionX;
    }

    public void setRegionX(int regionX) {
        this.regionX = regionX;
    }

    public int getRegionY() {
        return this.regionY;
    }

    public void setRegionY(int regionY) {
        this.regionY = regionY;
    }

    public int getRegionWidth() {
        return this.regionWidth;
    }

    public void setRegionWidth(int regionWidth) {
        this.regionWidth = regionWidth;
    }

    public int getRegionHeight() {
        return this.regionHeight;
    }

    public void setRegionHeight(int regionHeight) {
        this.regionHeight = regionHeight;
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

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Sets the flag, colour and width together. Draws after this call use all three values.
     */
    public void setBorder(boolean hasBorder, int borderColor, float borderWidth) {
        this.hasBorder = hasBorder;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public boolean hasBorder() {
        return this.hasBorder;
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public float getBorderWidth() {
        return this.borderWidth;
    }

    public FeatherRenderType getRenderState() {
        return this.renderState;
    }

    public class_2960 getTexture() {
        return this.texture;
    }

    public int getColor() {
        return this.color;
    }
}
