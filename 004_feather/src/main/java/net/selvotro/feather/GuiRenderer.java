/*
 * Static helpers that draw GUI rectangles, either through the shared shapeRenderer in
 * GuiRenderContext or by writing quads straight into a class_287 buffer via
 * VertexEmitter.QuadRenderer. The shapeRenderer path is stateful: colour, radius, render type,
 * border and outline are set on one shared object before each draw. drawRectInternal puts back the
 * default render type and turns the outline off afterwards, so an outline set by applyOverlay
 * lasts for one such rectangle. The buffered helpers all emit corners in the order (x, y+height),
 * (x+width, y+height), (x+width, y), (x, y). They differ only in how they supply texture
 * coordinates and colours.
 */
package net.selvotro.feather;

import net.minecraft.class_1058;
import net.minecraft.class_287;

public class GuiRenderer {

    static  {
        // Runs once, when GuiRenderer is first initialised, and affects every later
        // ColorRectBuilder draw because that binding is shared.
        GuiRenderContext.colorRectBuilder.getBinding().setSamplerState(TextureFilter.NEAREST_CLAMP_TO_EDGE);
    }

    public static void applyOverlay(boolean activeOverlay, int overlay, float overlayWidth) {
        // When inactive, the outline is only switched off, and the given colour and width are
        // ignored.
        if (!activeOverlay) {
            GuiRenderContext.shapeRenderer.setOutlineEnabled(false);
        } else {
            GuiRenderContext.shapeRenderer.setOutline(true, overlay, overlayWidth);
        }
    }

    public static void applyOverlayFrom(BackgroundSettings background) {
        // The packed colour comes from getRGB of borderColor, and the thickness is widened to
        // float.
        applyOverlay(background.border, background.borderColor.getRGB(),
                (float)background.borderThickness);
    }


    public static class RectRenderer {

        public static void drawRectWithDefaults(RenderBufferSource bufferSource, float x, float y, float width, float height, int color) {
            // The radius is looked up from the height truncated to int, so a height of 19.8 asks
            // for the radius of 19.
            drawRectWithTexture(bufferSource, x, y, width, height,
                    color, ((ColorCodes)GuiRenderContext.colorCodes.get()).getCornerRadius((int)height));
        }

        // x and y are the centre of the rectangle
        public static void drawRectWithFont(RenderBufferSource bufferSource, FeatherRenderType type, float x, float y, float z,
                                            float width, float height, int color, float radius) {
            // Moves the centre to the top-left corner: x=100 with width 40 gives 80, and y=50 with
            // height 20 gives 40.
            drawRectInternal(bufferSource, type,
                    x - width / 2.0F, y - height / 2.0F,
                    z, width, height, color, radius);
        }


        public static void drawRectWithTexture(RenderBufferSource bufferSource, float x, float y, float width, float height,
                                              int color, float radius)
        {
            // Draws at z 0 with the default render type.
            drawRectInternal(bufferSource, GuiRenderContext.defaultRenderType, x, y, 0.0F, width, height, color, radius);
        }

        public static void drawRectInternal(RenderBufferSource bufferSource,
                                            FeatherRenderType type, float x, float y
                , float z, float width, float height, int color, float radius) {

            // Colour, radius and render type must be on the shared renderer before drawRoundedRect
            // reads them.
            GuiRenderContext.shapeRenderer.setColor(color);
            GuiRenderContext.shapeRenderer.setRadius(radius);
            GuiRenderContext.shapeRenderer.setRenderType(type);
            GuiRenderContext.shapeRenderer.drawRoundedRect(bufferSource, x, y,
                    z, width, height, radius, 1.0F);
            // Restoring the default type and disabling the outline after the draw keeps a custom
            // type or an applyOverlay outline from carrying over to the next rectangle.
            GuiRenderContext.shapeRenderer.setRenderType(GuiRenderContext.defaultRenderType);

            GuiRenderContext.shapeRenderer.setOutlineEnabled(false);
        }


        public static void drawRectFull(RenderBufferSource bufferSource, FeatherRenderType type, float x, float y
                , float z, float width, float height, int color, float borderWidth, float radius) {

            // Unlike drawRectInternal, this leaves the border settings and the given render type
            // on the shared renderer after drawing. The colour argument is used only as the border
            // colour.
            GuiRenderContext.shapeRenderer.setBorderColor(color);
            GuiRenderContext.shapeRenderer.setBorderWidth(borderWidth);
            GuiRenderContext.shapeRenderer.setRadius(radius);
            GuiRenderContext.shapeRenderer.setRenderType(type);
            GuiRenderContext.shapeRenderer.drawBorderedRect(bufferSource, x, y, z, width, height, 1.0F);
        }

        public static void drawRectBufferedRaw(class_287 vb, float x, float y, float z, float width, float height, float u0, float u1, float v0, float v1, int color) {
            // u0, u1, v0 and v1 are passed straight through, so the caller supplies texture
            // coordinates directly rather than a pixel region.
            VertexEmitter.QuadRenderer.drawUvQuad(vb, x, y + height, x + width, y + height, x + width, y, x, y, z, u0, u1, v0, v1, color);
        }

        public static void drawRectBuffered(class_287 vb, float x, float y, float z, float width, float height,
                                            float textureWidth, float textureHeight, int color) {
            // Covers the whole texture. The region starts at (0,0) and spans the texture size
            // truncated to int, so a 256.0 by 128.0 texture gives a 256 by 128 region.
            drawRectBufferedAt(vb, x, y, z, width, height,
                    0.0F, 0.0F, (int) textureWidth, (int) textureHeight, textureWidth, textureHeight, color);
        }

        public static void drawRectBufferedShaded(class_287 vb, float x, float y, float width, float height,
                                                  float u, float v, int regionWidth,
                                                  int regionHeight, float textureWidth, float textureHeight, int color)
        {
            // Passes chroma as false, so the colour is used as given; z is 0.
            drawRectBufferedChecked(vb, x, y, 0.0F, width, height, u, v, regionWidth,
                    regionHeight, textureWidth, textureHeight, color, false);
        }

        public static void drawRectBufferedAt(class_287 vb, float x, float y, float z, float width, float height
                , float u, float v, int regionWidth, int regionHeight, float textureWidth, float textureHeight, int color)
        {
            // Also passes chroma as false, so the colour mode is never consulted here.
            drawRectBufferedChecked(vb, x, y, z, width, height, u, v, regionWidth, regionHeight,
                    textureWidth, textureHeight, color, false);
        }

        public static void drawRectBufferedChecked(class_287 vb, float x, float y, float z, float width, float height
                , float u, float v, int regionWidth, int regionHeight, float textureWidth, float textureHeight, int color, boolean chroma)
        {
            // The colour mode matters only when chroma is set.
            if (chroma) {
                switch (GuiRenderContext.getColorMode()) {
                    case NORMAL:
                        // NORMAL gives the quad two colours, computed at (x, y) and at (x+width,
                        // y+height). It then returns, skipping the single-colour draw below.
                        VertexEmitter.QuadRenderer.drawTexturedColorQuad(vb, x, y + height, x + width, y + height, x + width, y, x, y, z
                                , u, v, regionWidth, regionHeight, textureWidth, textureHeight,
                                ChromaColor.calculateNormal(color, x, y),
                                ChromaColor.calculateNormal(color, x + width, y + height)
                        );
                        return;
                    case BREATHING:
                        // BREATHING replaces the colour and then falls through to the ordinary
                        // single-colour textured quad, as every other mode does unchanged.
                        color = ChromaColor.calculateBreathing(color);
                        break;
                    default:
                        break;
                }
            }
            VertexEmitter.QuadRenderer.drawTexturedQuad(vb, x, y + height, x + width, y + height, x + width, y, x, y, z, u, v, regionWidth, regionHeight, textureWidth, textureHeight, color);
        }

        public static void drawRectBufferedIndexed(class_287 vb, float x, float y, float z, float width, float height, float u
                , float v, int regionWidth, int regionHeight, float textureWidth, float textureHeight, int color1, int color2)
        {
                // Works like the NORMAL chroma case, but the caller supplies both colours.
                VertexEmitter.QuadRenderer.drawTexturedColorQuad(vb, x, y + height, x
                        + width, y + height, x + width, y, x, y, z, u, v, regionWidth, regionHeight, textureWidth, textureHeight, color1, color2);
        }


        public static void drawRectFromLayer(RenderBufferSource bufferSource, float x, float y, float z, float width, float height, int color) {
            // Takes its buffer from bufferSource for GuiRenderContext.colorLayer and draws a plain
            // solid quad into it.
            drawRectSolid(bufferSource.getBuffer3(GuiRenderContext.colorLayer),
                    x, y, z, width, height, color);
        }

        public static void drawRectSprite(class_287 vb, float x, float y, float z, float width, float height, class_1058 sprite, int color)
        {
            // The UVs come from the sprite's method_4594, method_4593, method_4577 and
            // method_4575, in the same argument slots that drawRectBufferedRaw uses for u0, u1,
            // v0, v1.
            VertexEmitter.QuadRenderer.drawUvQuad(vb, x, y + height, x + width, y + height, x
                    + width, y, x, y, z, sprite.method_4594(), sprite.method_4593(), sprite.method_4577(), sprite.method_4575(), color);
        }

        public static void drawRectSolid(class_287 vb, float x, float y, float z, float width, float height, int color) {
                VertexEmitter.QuadRenderer.drawColoredQuad(vb, x, y + height, x + width, y + height, x + width
                        , y, x, y, z, color);
        }

        public static void drawRectBorder(class_287 vb, float x, float y, float z, float width, float height, float thickness
                , int color)
        {
                // Four strips: top and bottom span the full width and the sides fit between them,
                // so no corner is drawn twice. For x=0, y=0, width=10, height=6, thickness=1 they
                // are (0,0,10,1), (0,5,10,1), (0,1,1,4) and (9,1,1,4).
                drawRectSolid(vb, x, y, z, width, thickness, color);
                drawRectSolid(vb, x, y + height - thickness, z, width, thickness, color);
                drawRectSolid(vb, x, y + thickness, z, thickness, height - thickness * 2.0F, color);
                drawRectSolid(vb, x + width - thickness, y + thickness, z, thickness, height - thickness * 2.0F, color);
        }

        public static void drawRectSolidTinted(class_287 vb, float x, float y, float z, float width, float height, int color, int neighbor)
        {
                // Two colours are handed to drawTwoColorQuad, which decides how they spread over
                // the corners.
                VertexEmitter.QuadRenderer.drawTwoColorQuad(vb, x, y + height, x + width, y + height, x + width
                        , y, x, y, z, color, neighbor);
        }


        public static void drawRectSolidQuad(class_287 vb, float x, float y, float z, float width, float height, int color, int neighbor, int neighbor2, int neighbor3) {
                // Four colours are passed in argument order to drawGradientQuad, after the same
                // corner list as the other quads.
                VertexEmitter.QuadRenderer.drawGradientQuad(vb, x, y + height, x + width, y + height
                        , x + width, y, x, y, z, color, neighbor, neighbor2, neighbor3);
        }
    }
}
