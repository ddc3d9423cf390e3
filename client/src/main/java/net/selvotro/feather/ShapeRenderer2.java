/*
 * Static 2D drawing helpers used through the nested RectDrawer. Rounded rectangles go through the
 * shared Fonts.tooltipNinePatch, whose color, corner size, render type and border are set on each
 * call. Plain, gradient, textured and four-color quads go to RenderHelper.ShapeDrawer, and every
 * helper passes the corners in the same order: (x, y+height), (x+width, y+height), (x+width, y),
 * (x, y). Overloads without a z argument draw at z 0. Methods fill in defaults and then delegate,
 * so most overloads end up in drawRoundedRectWithType, drawTiledTextureChroma or drawRect.
 */
package net.selvotro.feather;

import net.minecraft.class_1058;
import net.minecraft.class_287;

/**
 * Static drawing helpers. Most route through shared, mutable Fonts state, so settings
 * left by one call can affect the next.
 */
public class ShapeRenderer2 {
    static {
        // Runs once, when the class is first initialized, and sets the guiRectRenderer sampler to
        // SamplerDesc.NEAREST_CLAMP.
        Fonts.guiRectRenderer.getProgramData().setSamplerDesc(SamplerDesc.NEAREST_CLAMP);
    }

    public ShapeRenderer2() {
    }

    /**
     * With border false only the border is hidden, and the previous color and thickness stay
     * stored. drawRoundedRectWithType turns the border off after drawing, so setOutline must be
     * called before each rounded rect that should show it.
     */
    public static void setOutline(boolean border, int borderColor, float borderThickness) {
        if (!border) {
            Fonts.tooltipNinePatch.setShowBorder(false);
        } else {
            Fonts.tooltipNinePatch.setBorder(true, borderColor, borderThickness);
        }
    }

    public static void applyOutline(BackgroundConfig stats) {
        // Converts the config's border color with getRGB and its thickness to float before
        // applying them to the shared nine-patch.
        setOutline(stats.border, stats.borderColor.getRGB(), (float)stats.borderThickness);
    }

    /**
     * Holds only static methods; the public constructor has no effect.
     */
    public static class RectDrawer {
        public RectDrawer() {
        }

        /**
         * The corner radius comes from the settings provider, based on the height truncated to
         * int; for example, a height of 12.7 is looked up as 12.
         */
        public static void drawRoundedRect(
                BufferSource consumers, Transform matrix, float x, float y, float width, float height, int color
        ) {
            drawRoundedRectWithCorner(
                    consumers,
                    matrix,
                    x,
                    y,
                    width,
                    height,
                    color,
                    Fonts.settingsProvider.get().getCornerRadius((int) height)
            );
        }

        /**
         * Treats x and y as the center. Example: x 100 and width 40 place the left edge at 80.
         */
        public static void drawCenteredRoundedRect(
                BufferSource consumers,
                NamedRenderType renderType,
                Transform matrix,
                float x,
                float y,
                float z,
                float width,
                float height,
                int color,
                float radius
        ) {
            drawRoundedRectWithType(consumers, renderType, matrix, x - width / 2.0F, y - height / 2.0F, z, width, height, color, radius);
        }

        /**
         * Uses Fonts.hudRenderer and z 0.
         */
        public static void drawRoundedRectWithCorner(
                BufferSource consumers, Transform matrix, float x, float y, float width, float height, int color, float radius
        ) {
            drawRoundedRectWithType(consumers, Fonts.hudRenderer, matrix, x, y, 0.0F, width, height, color, radius);
        }

        /**
         * After drawing at scale 1 this resets the render type to hudRenderer and hides the
         * border, so the next call starts from those two defaults. Color and corner size are not
         * reset, but every rounded-rect path here sets them again.
         */
        public static void drawRoundedRectWithType(
                BufferSource consumers,
                NamedRenderType renderType,
                Transform matrix,
                float x,
                float y,
                float z,
                float width,
                float height,
                int color,
                float radius
        ) {
            Fonts.tooltipNinePatch.setColorValue(color);
            Fonts.tooltipNinePatch.setCornerSize(radius);
            Fonts.tooltipNinePatch.setRenderType(renderType);
            Fonts.tooltipNinePatch.draw(consumers, matrix, x, y, z, width, height, 1.0F);
            Fonts.tooltipNinePatch.setRenderType(Fonts.hudRenderer);
            Fonts.tooltipNinePatch.setShowBorder(false);
        }

        /**
         * Draws only the border. It leaves the border color, thickness, corner size and render
         * type changed on the shared nine-patch; drawRoundedRectWithType sets its own render type,
         * so later fills are not affected by that.
         */
        public static void drawOutlinedRoundedRect(
                BufferSource consumers,
                NamedRenderType renderType,
                Transform matrix,
                float x,
                float y,
                float z,
                float width,
                float height,
                int color,
                float thickness,
                float radius
        ) {
            Fonts.tooltipNinePatch.setBorderColor(color);
            Fonts.tooltipNinePatch.setBorderThickness(thickness);
            Fonts.tooltipNinePatch.setCornerSize(radius);
            Fonts.tooltipNinePatch.setRenderType(renderType);
            Fonts.tooltipNinePatch.drawBorder(consumers, matrix, x, y, z, width, height, 1.0F);
        }

        /**
         * Samples the whole texture: u and v are 0, and the sampled region is the texture size
         * truncated to int, so a 16.5 by 16 texture samples 16 by 16.
         */
        public static void drawTiledTexture(
                class_287 builder,
                Transform matrix,
                float x,
                float y,
                float z,
                float width,
                float height,
                float textureWidth,
                float textureHeight,
                int color
        ) {
            drawTiledTexturePart(builder, matrix, x, y, z, width, height, 0.0F, 0.0F, (int) textureWidth, (int) textureHeight, textureWidth, textureHeight, color);
        }

        /**
         * Draws at z 0 and without a gradient.
         */
        public static void drawTiledTexturePart(
                class_287 builder,
                Transform matrix,
                float x,
                float y,
                float width,
                float height,
                float u,
                float v,
                int uWidth,
                int vHeight,
                float texWidth,
                float texHeight,
                int color
        ) {
            drawTiledTextureChroma(builder, matrix, x, y, 0.0F, width, height, u, v, uWidth, vHeight, texWidth, texHeight, color, false);
        }

        /**
         * Same as the overload above but with an explicit z.
         */
        public static void drawTiledTexturePart(
                class_287 builder,
                Transform matrix,
                float x,
                float y,
                float z,
                float width,
                float height,
                float u,
                float v,
                int uWidth,
                int vHeight,
                float texWidth,
                float texHeight,
                int color
        ) {
            drawTiledTextureChroma(builder, matrix, x, y, z, width, height, u, v, uWidth, vHeight, texWidth, texHeight, color, false);
        }

        /**
         * With gradient false, or with a color mode other than NORMAL or BREATHING, one flat color
         * is used. NORMAL draws a two-color gradient and returns early. BREATHING replaces the
         * color and then falls through to the flat draw below.
         */
        public static void drawTiledTextureChroma(
                class_287 builder,
                Transform matrix,
                float startX,
                float startY,
                float z,
                float width,
                float height,
                float u,
                float v,
                int samplerWidth,
                int samplerHeight,
                float texWidth,
                float texHeight,
                int color,
                boolean gradient
        ) {
            if (gradient) {
                switch (Fonts.getColorSettings()) {
                    case NORMAL:
                        // The result depends on screen position, so the same rectangle drawn at a
                        // different place shades differently.
                        int color1 = ChromaMode.calculateNormal(color, startX, startY);
                        // The end color is sampled at the opposite corner of the quad.
                        int color2 = ChromaMode.calculateNormal(color, startX + width, startY + height);
                        RenderHelper.ShapeDrawer.drawTexturedGradientQuad(
                                builder,
                                matrix,
                                startX,
                                startY + height,
                                startX + width,
                                startY + height,
                                startX + width,
                                startY,
                                startX,
                                startY,
                                z,
                                u,
                                v,
                                samplerWidth,
                                samplerHeight,
                                texWidth,
                                texHeight,
                                color1,
                                color2
                        );
                        return;
                    // No break is needed: this is the last case, so control leaves the switch and
                    // reaches the flat draw with the changed color.
                    case BREATHING:
                        color = ChromaMode.calculateBreathing(color);
                }
            }

            RenderHelper.ShapeDrawer.drawTiledTexture(
                    builder,
                    matrix,
                    startX,
                    startY + height,
                    startX + width,
                    startY + height,
                    startX + width,
                    startY,
                    startX,
                    startY,
                    z,
                    u,
                    v,
                    samplerWidth,
                    samplerHeight,
                    texWidth,
                    texHeight,
                    color
            );
        }

        /**
         * The u0, v0, u1, v1 values are passed through unchanged.
         */
        public static void drawTexturedQuad(
                class_287 builder,
                Transform matrix,
                float x,
                float y,
                float z,
                float width,
                float height,
                float u0,
                float v0,
                float u1,
                float v1,
                int color
        ) {
            RenderHelper.ShapeDrawer.drawTexturedQuad(
                    builder, matrix, x, y + height, x + width, y + height, x + width, y, x, y, z, u0, v0, u1, v1, color
            );
        }

        /**
         * The sprite's four method_ values fill the positions that drawTexturedQuad above fills
         * with u0, v0, u1 and v1.
         */
        public static void drawSprite(
                class_287 builder, Transform matrix, float x, float y, float z, float width, float height, class_1058 sprite, int color
        ) {
            RenderHelper.ShapeDrawer.drawTexturedQuad(
                    builder,
                    matrix,
                    x,
                    y + height,
                    x + width,
                    y + height,
                    x + width,
                    y,
                    x,
                    y,
                    z,
                    sprite.method_4594(),
                    sprite.method_4593(),
                    sprite.method_4577(),
                    sprite.method_4575(),
                    color
            );
        }

        /**
         * Same as drawTiledTextureChroma's NORMAL path, but with caller-supplied start and end
         * colors instead of colors derived from position.
         */
        public static void drawTexturedGradientQuad(
                class_287 builder,
                Transform matrix,
                float startX,
                float startY,
                float z,
                float width,
                float height,
                float u,
                float v,
                int samplerWidth,
                int samplerHeight,
                float texWidth,
                float texHeight,
                int startColor,
                int endColor
        ) {
            RenderHelper.ShapeDrawer.drawTexturedGradientQuad(
                    builder,
                    matrix,
                    startX,
                    startY + height,
                    startX + width,
                    startY + height,
                    startX + width,
                    startY,
                    startX,
                    startY,
                    z,
                    u,
                    v,
                    samplerWidth,
                    samplerHeight,
                    texWidth,
                    texHeight,
                    startColor,
                    endColor
            );
        }

        public static void drawRect(
                BufferSource consumers, Transform matrix, float startX, float startY, float z, float width, float height, int color
        ) {
            // Fetches the solidRenderer buffer on every call; callers drawing many rectangles can
            // pass the builder to the overload below instead.
            class_287 builder = consumers.getBuffer2(Fonts.solidRenderer);
            drawRect(builder, matrix, startX, startY, z, width, height, color);
        }

        public static void drawRect(
                class_287 builder, Transform matrix, float startX, float startY, float z, float width, float height, int color
        ) {
            RenderHelper.ShapeDrawer.drawColoredQuad(
                    builder,
                    matrix,
                    startX,
                    startY + height,
                    startX + width,
                    startY + height,
                    startX + width,
                    startY,
                    startX,
                    startY,
                    z,
                    color
            );
        }

        /**
         * The top and bottom strips span the full width, and the side strips are shortened by
         * twice the thickness so the corners are not drawn twice. Example: x 0, y 0, width 10,
         * height 6, thickness 1 gives strips at y 0 and y 5, and sides 4 tall at x 0 and x 9
         * starting at y 1.
         */
        public static void drawBorder(
                class_287 builder,
                Transform matrix,
                float x,
                float y,
                float z,
                float width,
                float height,
                float borderThickness,
                int color
        ) {
            drawRect(builder, matrix, x, y, z, width, borderThickness, color);
            drawRect(builder, matrix, x, y + height - borderThickness, z, width, borderThickness, color);
            drawRect(builder, matrix, x, y + borderThickness, z, borderThickness, height - borderThickness * 2.0F, color);
            drawRect(
                    builder,
                    matrix,
                    x + width - borderThickness,
                    y + borderThickness,
                    z,
                    borderThickness,
                    height - borderThickness * 2.0F,
                    color
            );
        }

        public static void drawGradientRect(
                class_287 builder, Transform matrix, float startX, float startY, float z, float width, float height, int startColor, int endColor
        ) {
            RenderHelper.ShapeDrawer.drawGradientQuad(
                    builder,
                    matrix,
                    startX,
                    startY + height,
                    startX + width,
                    startY + height,
                    startX + width,
                    startY,
                    startX,
                    startY,
                    z,
                    startColor,
                    endColor
            );
        }

        /**
         * The four colors are handed on in the order given, after the corners.
         */
        public static void drawFourColorRect(
                class_287 builder,
                Transform matrix,
                float startX,
                float startY,
                float z,
                float width,
                float height,
                int color1,
                int color2,
                int color3,
                int color4
        ) {
            RenderHelper.ShapeDrawer.drawCornerColoredQuad(
                    builder,
                    matrix,
                    startX,
                    startY + height,
                    startX + width,
                    startY + height,
                    startX + width,
                    startY,
                    startX,
                    startY,
                    z,
                    color1,
                    color2,
                    color3,
                    color4
            );
        }
    }
}
