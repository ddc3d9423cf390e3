/*
 * Static helpers for drawing GUI rectangles, textured quads and sprites, in three tiers.
 * GuiShapeDrawer writes into a CubeRenderer or class_287 buffer that the caller supplies, either
 * through the shared RoundedRectangle texturedBlitter or through DrawHelper.QuadDrawer. The
 * top-level methods run the same work on the class's own renderContext: they call begin with a
 * pipeline, draw, and flush before returning. GuiTextureDrawer goes through the draw context
 * returned by RenderMatrices instead. texturedBlitter and rectRenderer are reconfigured on every
 * call, so each draw sets all the state it needs before drawing, and one draw must finish before
 * the next begins.
 */
package net.selvotro.feather;

import net.minecraft.class_1058;
import net.minecraft.class_10799;
import net.minecraft.class_287;
import net.minecraft.class_2960;

public class GuiDraw {
    /**
     * Provides high-level GUI drawing methods with support for textures, colors, and various UI elements.
     * Handles both immediate-mode (using DrawContext) and buffer-based rendering approaches.
     */
    /**
     * Service providers for UI configuration and settings
     */
    static final ValueHolder<CoreModule> scaleService = ModuleRegistry2.lazy(CoreModule.class);
    private static final ValueHolder<GraphicsModule> hdService = ModuleRegistry2.lazy(GraphicsModule.class);

    /**
     * Default rounded rectangle renderer
     */
    static final RoundedRectangle texturedBlitter = new RoundedRectangle(
        UiResources.BACKGROUND_TEXTURE, 110, 104, 54, 54, 56, 50);

    /**
     * Pre-created pipelines for different rendering scenarios
     */
    static final Pipeline defaultTexture = Pipeline.getGui(UiResources.BACKGROUND_TEXTURE);
    private static final Pipeline secondaryTexture = Pipeline.getGuiSeeThrough(UiResources.BACKGROUND_TEXTURE);
    /**
     * Untextured pipeline used by drawRectTextured and drawWhiteRectScaled.
     */
    static final Pipeline whiteTexture = Pipeline.createColor();
    /**
     * Pipeline behind the drawAltRect family.
     */
    private static final Pipeline altTexture = Pipeline.createColorSeeThrough();
    /**
     * One pipeline shared by every texture draw; drawSprite, drawTextureMapped and
     * drawTextureNineSlice each point its sampler at their own texture before drawing, so it keeps
     * whichever texture was set last.
     */
    private static final Pipeline rectRenderer = new Pipeline("rect_renderer_gui", PipelinePresets.getPipelineTwo());

    // Configure the sampler of the rectangle renderer
    static {
        // Static initializers run in textual order, so this block must stay below the rectRenderer
        // assignment or it would read null.
        rectRenderer.getState().setSamplerDesc(SamplerDesc.NEAREST_CLAMP);
    }

    /**
     * Created once and reused by every top-level draw; each such draw flushes it right after
     * adding its shape.
     */
    private static final CubeRenderer renderContext = CubeRenderer.create();

    /**
     * @return The default GUI texture pipeline
     */
    public static Pipeline getDefaultTexture() {
        return defaultTexture;
    }

    /**
     * Enables and configures the shadow of the default rounded rectangle blitter,
     * or disables it when {@code enabled} is false.
     */
    public static void drawGuiBlit(boolean enabled, int mode, float radius) {
        // When disabled, only the shadow flag is cleared; mode and radius are ignored.
        if (!enabled) {
            texturedBlitter.setShadowEnabled(false);
            return;
        }

        // drawTexturedRectImpl and drawRectColoredStyled switch the shadow off after they draw, so
        // this setting holds only until the next of those calls.
        texturedBlitter.configureShadow(true, mode, radius);

    }

    public static void drawGuiBlitDefault(int mode, float radius) {
        drawGuiBlit(true, mode, radius);
    }

    public static void drawGuiBlitStyled(HudStyleSettings hudSettings) {
        // The border flag chooses enable or disable, the border color's RGB int becomes mode and
        // borderThickness becomes radius; a HUD with border false just clears the shadow.
        drawGuiBlit(hudSettings.border, hudSettings.borderColor.getRGB(), (float) hudSettings.borderThickness);
    }

    /**
     * @return The current GUI scale factor from the scale service
     */
    public static float getGuiScale() {
        // Reads uiScaling from CoreModule's config on each call and narrows it to float.
        return (float) scaleService.getValue().getConfig().uiScaling;
    }

    /**
     * Scales a value according to the current GUI scale factor.
     * 
     * @param value Base value to scale
     * @return Value scaled by the current GUI scale
     */
    public static float getScaledValue(float value) {
        // Returns CoreModule's getCornerRadius for the given value, looked up on each call.
        return scaleService.getValue().getCornerRadius(value);
    }

    /**
     * Static methods for drawing basic shapes and rectangles in the GUI context.
     * Handles both regular and draggable HUD elements with appropriate styling.
     */
    public static class GuiShapeDrawer {
        /**
         * Draws a rectangle with the specified color in the current GUI context.
         * 
         * @param renderContext Render context to use
         * @param x Top-left X coordinate
         * @param y Top-left Y coordinate
         * @param width Rectangle width
         * @param height Rectangle height
         * @param color Color in ARGB format
         */
        public static void drawRect(CubeRenderer renderContext, float x, float y, float width, float height, int color) {
            // The radius comes from the height truncated to int, so a height of 12.7 asks
            // getCornerRadius for 12; the rectangle is drawn with defaultTexture at z 0.
            drawRectWithTexture(renderContext, x, y, width, height, color, scaleService.getValue().getCornerRadius((int) height));
        }

        /**
         * Draws a textured rectangle with the specified parameters.
         * 
         * @param renderContext Render context to use
         * @param renderType Rendering pipeline
         * @param x Left coordinate
         * @param y Top coordinate
         * @param width Rectangle width
         * @param height Rectangle height
         * @param color Color in ARGB format
         */
        public static void drawTexturedRect(CubeRenderer renderContext, Pipeline renderType, float x, float y, float width, float height, int color) {
            // Same truncated-height radius as drawRect, but with the caller's pipeline, at z 0.
            drawTexturedRectImpl(renderContext, renderType, x, y, 0, width, height, color, scaleService.getValue().getCornerRadius((int) height));
        }

        /**
         * Draws a textured rectangle centered at the specified coordinates.
         * 
         * @param renderContext Render context to use
         * @param renderType Rendering pipeline
         * @param centerX Center X coordinate
         * @param centerY Center Y coordinate
         * @param z Depth coordinate
         * @param width Rectangle width
         * @param height Rectangle height
         * @param color Color in ARGB format
         * @param radius Corner radius
         */
        public static void drawTexturedRectCentered(CubeRenderer renderContext, Pipeline renderType, float centerX, float centerY, float z, float width, float height, int color, float radius) {
            // Moves from centre to top-left before drawing; centre (50, 30) with size 20 by 10
            // gives x 40 and y 25.
            drawTexturedRectImpl(renderContext, renderType, centerX - width / 2, centerY - height / 2, z, width, height, color, radius);
        }

        public static void drawRectWithTexture(CubeRenderer renderContext, float centerX, float centerY, float width, float height, int color, float radius) {
            // centerX and centerY are passed on unchanged as the top-left x and y of
            // drawTexturedRectImpl, at z 0 with defaultTexture.
            drawTexturedRectImpl(renderContext, defaultTexture, centerX, centerY, 0, width, height, color, radius);
        }


        public static void drawRectScaled(CubeRenderer renderContext, float x, float y, float width, float height, float radius, int color, float borderSize) {
            // borderSize lands in drawTexturedRectImpl's radius slot, so it becomes the corner
            // radius of the drawn rectangle.
            drawTexturedRectImpl(renderContext, defaultTexture, x, y, 0, width, height, color, borderSize);
        }

        public static void drawTexturedRectImpl(CubeRenderer context, Pipeline texture, float x, float y, float z, float width, float height, int color, float radius) {
            // Color, radius and pipeline must all be set before draw, because the blitter is
            // shared and still holds whatever the previous caller left.
            texturedBlitter.setColorArgb(color);
            texturedBlitter.setRadius(radius);
            texturedBlitter.setRenderType(texture);
            // The trailing 1.0F is forwarded unchanged as the blitter draw's last argument.
            texturedBlitter.draw(context, x, y, z, width, height, 1.0F);
            // Restores the default pipeline and turns the shadow off, so any shadow set by
            // drawGuiBlit affects only this one draw and the next caller starts from defaults.
            texturedBlitter.setRenderType(defaultTexture);
            texturedBlitter.setShadowEnabled(false);
        }

        public static void drawRectColoredStyled(CubeRenderer renderContext, float centerX, float centerY, float width, float height, int color, float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius ) {
            texturedBlitter.setColorArgb(color);
            // Sets -1 as the single radius and passes four per-corner radii to renderWithRadii
            // instead. The pipeline is not set here, so the draw uses whatever the blitter
            // currently holds.
            texturedBlitter.setRadius(-1);
            texturedBlitter.renderWithRadii(renderContext,centerX , centerY, 0, width, height, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius,1);
            texturedBlitter.setShadowEnabled(false);
        }


        public static void drawTexturedRectStyled(CubeRenderer renderContext, Pipeline texture, float x, float y, float width, float height, float borderSize,  int color, float radius, float shadowRadius) {
            // color sets the shadow color, radius the border width and shadowRadius the blitter
            // radius; drawBorder then takes borderSize.
            texturedBlitter.setShadowColor(color);
            texturedBlitter.setBorderWidth(radius);
            texturedBlitter.setRadius(shadowRadius);
            texturedBlitter.setRenderType(texture);
            // Unlike drawTexturedRectImpl, the pipeline and shadow settings are left as set, so a
            // later drawRectColoredStyled draws with this texture.
            texturedBlitter.drawBorder(renderContext, x, y, width, height, borderSize, 1);

        }


        public static void drawTexturedRectShadowed(CubeRenderer renderContext, Pipeline texture, float x, float y, float width, float height, float borderSize, float radius, HudStyleSettings hudSettings) {
            // Nothing is drawn when the HUD border is off.
            if (!hudSettings.border)
                return;
            // With thickness 2 and radius 4, the blitter gets border width 2 and radius 4, and
            // borderSize passes straight through to drawBorder.
            drawTexturedRectStyled(renderContext, texture, x, y, width, height, borderSize, hudSettings.borderColor.getRGB(),  (float) hudSettings.borderThickness, radius);
        }

        public static void drawRectShadowed(CubeRenderer renderContext, float x, float y, float width, float height, float borderSize, float radius, HudStyleSettings hudSettings) {
            // Same as drawTexturedRectShadowed, using defaultTexture.
            drawTexturedRectShadowed(renderContext, defaultTexture, x, y, width, height, borderSize, radius, hudSettings);
        }

        public static void drawQuadRect(class_287 buffer, float x, float y, float z, float width, float height, float texWidth, float texHeight, int color) {
            // Maps the whole texture onto the rectangle: u and v are 0, and the sprite size is the
            // texture size truncated to int. A texWidth of 64.5 gives U from 0 to 64/64.5.
            drawQuadRectScaled(buffer, x, y, z, width, height, 0.0F, 0.0F, (int) texWidth, (int) texHeight, texWidth, texHeight, color);
        }

        public static void drawQuadRectSized(class_287 buffer, float x, float y, float width, float height, float u, float v, int texWidth, int texHeight, float textureWidth, float textureHeight, int color) {
            // z is fixed at 0 and chroma is off.
            drawQuadRectChecked(buffer, x, y, 0.0F, width, height, u, v, texWidth, texHeight, textureWidth, textureHeight, color, false);
        }

        public static void drawQuadRectScaled(class_287 buffer, float x, float y, float z, float width, float height, float u, float v, int texWidth, int texHeight, float textureWidth, float textureHeight, int color) {
            // Chroma is always off on this path.
            drawQuadRectChecked(buffer, x, y, z, width, height, u, v, texWidth, texHeight, textureWidth, textureHeight, color, false);
        }

        public static void drawQuadRectChecked(class_287 buffer, float x, float y, float z, float width, float height, float u, float v, int texWidth, int texHeight, float textureWidth, float textureHeight, int color, boolean applyChroma) {
            if (applyChroma) {
                // The chroma mode is read from CoreModule's config on each call. A null mode
                // throws NullPointerException, and a mode with no case here leaves the color
                // unchanged.
                switch (getFontScaleMode()) {
                    case NORMAL -> {
                        // Colors are computed at (x, y) and at (x + width, y + height);
                        // drawColoredTexturedQuad puts the first on the two corners at x and the
                        // second on the two at x + width, then the method returns early.
                        DrawHelper.QuadDrawer.drawColoredTexturedQuad(buffer, x, y + height, x + width, y + height, x + width, y, x, y, z, u, v, texWidth, texHeight, textureWidth, textureHeight, ChromaMode.calculateNormal(color, x, y), ChromaMode.calculateNormal(color, x + width, y + height));
                        return;
                    }
                    case BREATHING -> {
                        // Only replaces the color, then falls through to the plain textured draw
                        // below.
                        color = ChromaMode.calculateBreathing(color);
                        break;
                    }
                }
            }

            // Corners go in QuadDrawer order starting at (x, y + height) and ending at (x, y). V
            // maps to the corners at y and v + height to those at y + height. For example, v 0,
            // height 16 and textureHeight 256 give V 0 and 0.0625.
            DrawHelper.QuadDrawer.drawTexturedQuad(buffer, x, y + height, x + width, y + height, x + width, y, x, y, z, u, v, texWidth, texHeight, textureWidth, textureHeight, color);
        }

        public static void drawQuadRectRaw(class_287 buffer, float x, float y, float z, float width, float height, float u, float v, float uMax, float vMax, int color) {
            // uMin and vMin land on the corner at (x, y), and uMax and vMax on the one at (x +
            // width, y + height).
            DrawHelper.QuadDrawer.drawUvQuad(buffer, x, y + height, x + width, y + height, x + width, y, x, y, z, u, v, uMax, vMax, color);
        }

        public static void drawQuadRectFull(class_287 buffer, float x, float y, float width, float height, float u, float v, int color) {
            // Assumes a 256 by 256 texture and truncates the drawn size to get the sprite size; a
            // width of 20.6 maps U from u/256 to (u + 20)/256.
            drawQuadRectSized(buffer, x, y, width, height, u, v, (int) width, (int) height, 256.0F, 256.0F, color);
        }

        public static void drawSpriteQuad(class_287 buffer, float x, float y, float z, float width, float height, class_1058 sprite, int color) {
            // The four class_1058 accessors fill drawUvQuad's uMin, vMin, uMax and vMax slots in
            // that order.
            DrawHelper.QuadDrawer.drawUvQuad(buffer, x, y + height, x + width, y + height, x + width, y, x, y, z, sprite.method_4594(), sprite.method_4593(), sprite.method_4577(), sprite.method_4575(), color);
        }

        public static void drawQuadRectColoredTextured(class_287 buffer, float x, float y, float z, float width, float height, float u, float v, int texWidth, int texHeight, float textureWidth, float textureHeight, int color1, int color2) {
            // color1 goes to both corners at x and color2 to both at x + width, so the gradient
            // runs left to right.
            DrawHelper.QuadDrawer.drawColoredTexturedQuad(buffer, x, y + height, x + width, y + height, x + width, y, x, y, z, u, v, texWidth, texHeight, textureWidth, textureHeight, color1, color2);
        }

        public static void drawQuadRectSimple(class_287 buffer, float x, float y, float z, float width, float height, int color) {
            DrawHelper.QuadDrawer.drawQuad(buffer, x, y + height, x + width, y + height, x + width, y, x, y, z, color);
        }

        public static void drawQuadRectColored(class_287 buffer, float x, float y, float z, float width, float height, int color1, int color2) {
            // drawQuadFlipped gives color1 to the corners at x and color2 to those at x + width,
            // emitting (x, y) first.
            DrawHelper.QuadDrawer.drawQuadFlipped(buffer, x, y + height, x + width, y + height, x + width, y, x, y, z, color1, color2);
        }

        public static void drawQuadRectColoredSized(class_287 buffer, float x, float y, float z, float width, float height, int color1, int color2, int color3, int color4) {
            // color1 lands at (x, y), color2 at (x + width, y), color3 at (x + width, y + height)
            // and color4 at (x, y + height).
            DrawHelper.QuadDrawer.drawQuadVertexColors(buffer, x, y + height, x + width, y + height, x + width, y, x, y, z, color1, color2, color3, color4);
        }

        public static void drawSpriteInfo(CubeRenderer renderSystem, GuiIcon sprite, ScaleMode type, float x, float y, float z, float width, float height, int color) {
            // The buffer comes from begin on the sprite's getSprite value, and nothing here
            // flushes it.
            class_287 bufferBuilder = renderSystem.begin(sprite.getSprite());

            // Stretch maps the full sprite. Otherwise the U span grows in proportion to the drawn
            // width: a 16-wide sprite spanning U 0 to 0.25 drawn 8 wide ends at 0.125, and drawn
            // 32 wide it ends at 0.5.
            float maxTexU = type == ScaleMode.Stretch ? sprite.getMaxU() : sprite.getMinU() + (width / sprite.getWidth() * (sprite.getMaxU() - sprite.getMinU()));
            float maxTexV = type == ScaleMode.Stretch ? sprite.getMaxV() : sprite.getMinV() + (height / sprite.getHeight() * (sprite.getMaxV() - sprite.getMinV()));

            DrawHelper.QuadDrawer.drawUvQuad(bufferBuilder, x, y + height, x + width, y + height, x + width, y, x, y, z, sprite.getMinU(), sprite.getMinV(), maxTexU, maxTexV, color);
        }

        public static void drawRectTextured(CubeRenderer renderSystem, float x, float y, float z, float width, float height, int color) {
            // Begins whiteTexture on the caller's renderer but does not flush; the caller must do
            // that.
            drawQuadRectSimple(renderSystem.begin(GuiDraw.whiteTexture), x, y, z, width, height, color);
        }

        public static void drawRectBounds(CubeRenderer bufferBuilder, float x1, float y1, float x2, float y2, float z, int color) {
            // Corners become a size: (10, 20) to (30, 50) gives 20 by 30, and a reversed pair
            // gives a negative size.
            drawRectTextured(bufferBuilder, x1, y1, z, x2 - x1, y2 - y1, color);
        }

        public static void drawRectSized(CubeRenderer buffer, float x, float y, float width, float height, int color) {
            // width and height act as the right and bottom edges here; x 10 with width 30 draws 20
            // wide.
            drawRectTextured(buffer, x, y, 0.0F, width - x, height - y, color);
        }

        public static void drawQuadBounds(class_287 buffer, float left, float top, float width, float height, int color) {
            // Same edge-to-size conversion as drawRectSized, written straight into a class_287
            // buffer at z 0.
            drawQuadRectSimple(buffer, left, top, 0.0F, width - left, height - top, color);
        }

        /**
         * x2 and y2 are used as width and height.
         */
        public static void drawBorderedRect(class_287 bufferBuilder, float x1, float y1, float z, float x2, float y2, float borderWidth, int color) {
            // Top and bottom strips span the full width; the side strips fit between them so the
            // corners are not drawn twice.
            drawQuadRectSimple(bufferBuilder, x1, y1, z, x2, borderWidth, color);
            drawQuadRectSimple(bufferBuilder, x1, y1 + y2 - borderWidth, z, x2, borderWidth, color);
            // With origin 0, size 100 by 50 and border 2, the strips are (0, 0, 100, 2), (0, 48,
            // 100, 2), (0, 2, 2, 46) and (98, 2, 2, 46).
            drawQuadRectSimple(bufferBuilder, x1, y1 + borderWidth, z, borderWidth, y2 - borderWidth * 2.0F, color);
            drawQuadRectSimple(bufferBuilder, x1 + x2 - borderWidth, y1 + borderWidth, z, borderWidth, y2 - borderWidth * 2.0F, color);
        }

    }

    public static void drawGuiRect(float x, float y, float width, float height, int color) {
        // The radius comes from the untruncated float height, unlike GuiShapeDrawer.drawRect.
        drawGuiColorRect(x, y, width, height, color, getScaledValue(height));
    }

    public static void drawGuiRectWithBorder(float x, float y, float w, float h, float scale ,int fillColor, int borderColor, float borderWidth) {
        float radius = getScaledValue(scale);
        // The computed radius reaches drawTexturedRectImpl as its corner radius; the fill is drawn
        // and flushed before the border.
        drawGuiColorRectScaled(x,y,w,h,scale, fillColor, radius);
        // Both calls forward arguments by position, so drawBorder finally gets w as width, h as
        // height and scale as borderSize. borderWidth becomes the blitter's border width and
        // radius its radius.
        drawGuiTexturedRect(x,y , w, h, scale, borderColor, borderWidth, radius);

    }

    public static void drawGuiRectStyled(float x, float y, float width, float height, float scale, int color, SimpleHUDElementConfig hudSettings) {
        float radius = getScaledValue(scale);
        drawGuiColorRectScaled(x,y, width, height, scale, color, radius);
        // The fill is always drawn; the border only when hudSettings.border is true.
        if (!hudSettings.border)
            return;
        // Follows the same positional chain as drawGuiRectWithBorder, with borderThickness as the
        // border width.
        drawGuiTexturedRect(x, y, width, height, scale, hudSettings.borderColor.getRGB(), (float) hudSettings.borderThickness, radius);
    }

    public static void drawGuiRectOutline(float x, float y, float width, float height, int color) {
        // width and height are the right and bottom edges. The cast applies before the
        // subtraction, so height 50.7 and y 10.5 give getCornerRadius the float 39.5.
        drawGuiColorRect(x, y, width - x, height - y, color, scaleService.getValue().getCornerRadius((int) height - y));
    }

    /**
     * Direct draw methods (not batched)
     */
    public static void drawGuiColorRect(float offsetX, float offsetY, float width, float height, int color, float radius) {
        GuiShapeDrawer.drawRectWithTexture(renderContext, offsetX, offsetY, width, height, color, radius);
        // Flushing right away means each call issues its own draw instead of batching with later
        // ones.
        renderContext.flush();
    }

    public static void drawGuiColorRectScaled(float offsetX, float offsetY, float width, float height, float alpha, int color, float radius) {
        // The radius argument reaches drawTexturedRectImpl as the corner radius.
        GuiShapeDrawer.drawRectScaled(renderContext, offsetX, offsetY, width, height, alpha, color, radius);
        renderContext.flush();
    }

    public static void drawGuiTexturedRect(float x, float y, float z, float width, float height, int color, float borderWidth, float radius) {
        // Arguments line up with drawTexturedRectStyled by position: z fills its width slot, width
        // its height slot and height its borderSize slot.
        GuiShapeDrawer.drawTexturedRectStyled(renderContext, defaultTexture, x, y, z, width, height, color, borderWidth, radius);
        renderContext.flush();
    }

    public static void drawTexture(class_2960 texture, float x, float y, float z, float width, float height, float texWidth, float texHeight, int color) {
        // The whole texture is shown, with the sprite size being the texture size truncated to
        // int.
        drawTextureMapped(texture, x, y, z, width, height, 0.0F, 0.0F, (int) texWidth, (int) texHeight, texWidth, texHeight, color);
    }

    public static void drawTextureRegion(class_2960 texture, float x, float y, float u, float v, int width, int height, int color) {
        drawTextureMapped(texture, x, y, 0.0F, u, v, 0.0F, 0.0F, width, height, width, height, color);
    }

    public static void drawTextureUv(class_2960 texture, float x, float y, float width, float height, float u, float v, int texWidth, int texHeight, float textureWidth, float textureHeight, int color) {
        // Fixes z at 0.
        drawTextureMapped(texture, x, y, 0.0F, width, height, u, v, texWidth, texHeight, textureWidth, textureHeight, color);
    }

    public static void drawTextureSized(class_2960 texture, float x, float y, float width, float height, float u, float v, int color) {
        // Assumes a 256 by 256 texture; the drawn size truncated to int is used as the sprite
        // size.
        drawTextureUv(texture, x, y, width, height, u, v, (int) width, (int) height, 256.0F, 256.0F, color);
    }

    public static void drawSprite(class_1058 sprite, float x, float y, float z, float width, float height, int color) {
        class_2960 resourceLocation = sprite.method_45852();
        // The sampler must point at the sprite's texture before begin and flush, since
        // rectRenderer is shared with the other texture draws.
        rectRenderer.getState().setSamplerLocation(resourceLocation);
        GuiShapeDrawer.drawSpriteQuad(renderContext.begin(rectRenderer), x, y, z, width, height, sprite, color);
        renderContext.flush();
    }

    public static void drawTextureMapped(class_2960 texture, float x1, float y1, float z, float x2, float y2, float u, float v, int width, int height, float textureWidth, float textureHeight, int color) {
        rectRenderer.getState().setSamplerLocation(texture);
        // x2 and y2 are passed on as the width and height of drawQuadRectScaled, not as corner
        // coordinates.
        GuiShapeDrawer.drawQuadRectScaled(renderContext.begin(rectRenderer), x1, y1, z, x2, y2, u, v, width, height, textureWidth, textureHeight, color);
        renderContext.flush();
    }

    /**
     * Draws a texture on a single quad with explicit UV bounds.
     * 
     * @param texture Texture resource to draw
     * @param x Left coordinate
     * @param y Top coordinate
     * @param z Depth coordinate
     * @param width Rectangle width
     * @param height Rectangle height
     * @param uMin Texture U start
     * @param vMin Texture V start
     * @param uMax Texture U end
     * @param vMax Texture V end
     * @param color ARGB color modulator
     */
    public static void drawTextureNineSlice(class_2960 texture, float x, float y, float z, float width, float height, float uMin, float vMin, float uMax, float vMax, int color) {
        // Same set-sampler, begin, draw, flush order as drawSprite, but with explicit UV bounds.
        rectRenderer.getState().setSamplerLocation(texture);
        GuiShapeDrawer.drawQuadRectRaw(renderContext.begin(rectRenderer), x, y, z, width, height, uMin, vMin, uMax, vMax, color);
        renderContext.flush();
    }

    /**
     * White and see-through rectangle drawing
     */
    public static void drawWhiteRect(float x, float y, float width, float height, int color) {
        // Draws at z 0.
        drawWhiteRectScaled(x, y, 0.0F, width, height, color);
    }

    public static void drawWhiteRectScaled(float x, float y, float z, float width, float height, int color) {
        // The untextured white pipeline is used, with the shape flushed straight after.
        GuiShapeDrawer.drawQuadRectSimple(renderContext.begin(whiteTexture), x, y, z, width, height, color);
        renderContext.flush();
    }

    public static void drawWhiteRectCorners(float x1, float y1, float x2, float y2, int color) {
        // Corners become a size: (5, 5) to (25, 15) gives 20 by 10.
        drawWhiteRectScaled(x1, y1, 0.0F, x2 - x1, y2 - y1, color);
    }

    public static void drawAltRect(float x, float y, float width, float height, int color) {
        // Same as drawWhiteRect but on altTexture.
        GuiShapeDrawer.drawQuadRectSimple(renderContext.begin(altTexture), x, y, 0.0F, width, height, color);
        renderContext.flush();
    }

    public static void drawAltRectColored(float x, float y, float width, float height, int color1, int color2) {
        // color1 fills the left corners and color2 the right ones.
        GuiShapeDrawer.drawQuadRectColored(renderContext.begin(altTexture), x, y, 0.0F, width, height, color1, color2);
        renderContext.flush();
    }

    public static void drawAltRectColoredExtended(float x, float y, float width, float height, int color1, int color2, int color3, int color4) {
        // color1 lands at (x, y), color2 at (x + width, y), color3 at (x + width, y + height) and
        // color4 at (x, y + height).
        GuiShapeDrawer.drawQuadRectColoredSized(renderContext.begin(altTexture), x, y, 0.0F, width, height, color1, color2, color3, color4);
        renderContext.flush();
    }

    /**
     * Additional utility methods
     */
    public static void drawSpriteScaled(GuiIcon sprite, ScaleMode scale, float x, float y, float width , float height, int color) {
        // A fresh CubeRenderer is created for each call instead of the shared renderContext, and
        // it is flushed before returning.
        CubeRenderer context = CubeRenderer.create();
        GuiShapeDrawer.drawSpriteInfo(context, sprite, scale, x, y, 0.0F, width, height, color);
        context.flush();
    }

    public static void drawSprite(GuiIcon sprite, ScaleMode scale, float x, float y, float width, float height) {
        // -1 sets every ARGB channel to 255, so the sprite's own colors are not tinted.
        drawSpriteScaled(sprite, scale, x, y, width, height, -1);
    }

    static ChromaMode getFontScaleMode() {
        // Returns chromaMode from CoreModule's config; drawQuadRectChecked switches on this value.
        return scaleService.getValue().getConfig().chromaMode;
    }

    /**
     * Drawing methods using DrawContext
     */
    public static class GuiTextureDrawer {
        public static void drawTextureWithMethod(class_2960 texture, float x, float y, float width, float height, float ucoord, float vcoord, float widthcoord, float heightcoord, int color1) {
            // Screen bounds are truncated to int as x, x + width, y, y + height, so x 10.7 with
            // width 5.6 spans 10 to 16. The UVs follow as ucoord, widthcoord, vcoord, heightcoord,
            // so widthcoord and heightcoord act as the end U and V.
            RenderMatrices.getDrawContext().method_25295(class_10799.field_56883, texture, (int) x, (int) (x + width), (int) y, (int) (y + height), ucoord, widthcoord, vcoord, heightcoord, color1);
        }

        public static void drawTextureSizedScaled(class_2960 texture, float x1, float y1, float x2, float y2, float u, float v, int width, int height, float textureWidth, float textureHeight, int color) {
            // x2 and y2 act as width and height. Pixel UVs are normalized: u 16, width 16 and
            // textureWidth 256 give 0.0625 to 0.125.
            drawTextureWithMethod(texture, x1, y1, x2, y2, u / textureWidth, v / textureHeight, (u + width) / textureWidth, (v + height) / textureHeight, color);
        }

        public static void drawTextureFull(class_2960 texture, int x1, int y1, int width, int height, float u, float v) {
            // Passes a fixed 256 by 256 and the color -1 to the draw context call.
            RenderMatrices.getDrawContext().method_25291(class_10799.field_56883, texture, x1, y1, u, v, width, height, 256, 256, -1);
        }

        public static void drawSpriteTiled(GuiIcon sprite, ScaleMode type, float x, float y, float width, float height) {
            // initialize runs before any of the sprite's UV bounds or size are read.
            sprite.initialize();
            float maxTexU = type == ScaleMode.Stretch ? sprite.getMaxU() : sprite.getMinU() + (width / sprite.getWidth() * (sprite.getMaxU() - sprite.getMinU()));
            // Same stretch-or-tile UV math as drawSpriteInfo, drawn through the draw context with
            // the color fixed at -1.
            float maxTexV = type == ScaleMode.Stretch ? sprite.getMaxV() : sprite.getMinV() + (height / sprite.getHeight() * (sprite.getMaxV() - sprite.getMinV()));
            drawTextureWithMethod(sprite.getIdentifier(), x, y, width, height, sprite.getMinU(), sprite.getMinV(), maxTexU, maxTexV, -1);
        }

    }

}
