package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.feather.mixin.client.GuiSpritesAccessor;
import net.minecraft.class_1058;
import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_329;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5481;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Global text rendering helper with chroma color support,
 * plus static helpers for drawing items and effect icons.
 */
public class BaseMatrixTransform {

    /**
     * One renderer instance shared by every caller, returned by getTextRenderer().
     */
    private static final ShadowTextRenderer textRenderer = new ShadowTextRenderer();
    /**
     * Read once, when the class is first used, so class_310.method_1551() must already return the
     * client by then. Later changes to field_1772 are not picked up.
     */
    private static final class_327 font = class_310.method_1551().field_1772;

    public static final int ICON_SIZE = 12;

    /** Shared rounded background rectangle. */
    private static final RoundedRectangle background = new RoundedRectangle(UiResources.BACKGROUND_TEXTURE,
            110, 104, 54, 54, 56, 50);

    /**
     * Created by the first getInstance() call. There is no locking, so that first call should come
     * from the render thread.
     */
    private static BaseMatrixTransform instance;

    // Chroma config, resolved lazily in getModuleConfig()
    private CoreModule moduleConfig = null;

    // Chroma position scale and offsets
    private double scale = 1.0;
    private double offsetX = 0.0;
    private double offsetY = 0.0;

    // Pipeline used for the durability bar
    Pipeline renderType = Pipeline.createColor();

    // singleton, see getInstance()
    protected BaseMatrixTransform() {
    }

    // Lazily obtain CoreModule
    private CoreModule getModuleConfig() {
        // Looked up on first use and cached. A null result is not cached, so the lookup runs again
        // on the next call.
        if (this.moduleConfig == null) {
            // Use ServiceRegistry to get component registry and obtain instance of CoreModule
            this.moduleConfig = GuiceServices.ServiceInjectors.getInjector().getInstance(ModuleRegistry2.class).getInstance(CoreModule.class);
        }

        return this.moduleConfig;
    }

    private CoreModule.CoreSettings getConfig() {
        return this.getModuleConfig().getConfig();
    }

    /**
     * Lazy singleton. The protected constructor still lets subclasses create their own instances.
     */
    public static BaseMatrixTransform getInstance() {
        if (instance == null)
            instance = new BaseMatrixTransform();

        return instance;
    }

    /**
     * Access to shared ShadowTextRenderer.
     * @return the shared ShadowTextRenderer
     */
    public static ShadowTextRenderer getTextRenderer() {
        return textRenderer;
    }

    /**
     * Renders a {@link class_2561} with optional shadow.
     * @param poseStack the current pose stack
     * @param component text component
     * @param x x position
     * @param y y position
     * @param color ARGB color
     * @param shadow whether to draw shadow
     */
    public void drawText(class_4587 poseStack, class_2561 component, float x, float y, int color, boolean shadow) {
        class_4597.class_4598 bufferSource = class_310.method_1551().method_22940().method_23000();
        class_327 font = BaseMatrixTransform.font;
        Matrix4f matrix4f = poseStack.method_23760().method_23761();

        font.method_27522(component, x, y, color, shadow, matrix4f, bufferSource, class_327.class_6415.field_33993, 0, 15728880);
        // Flushes the client buffer source right after this one call, so the text is drawn now and
        // not batched with geometry added later.
        bufferSource.method_22993();
    }

    /**
     * Renders a {@link class_5481} with optional shadow.
     * @param poseStack the current pose stack
     * @param text text sequence
     * @param x x position
     * @param y y position
     * @param color ARGB color
     * @param shadow whether to draw shadow
     */
    public void drawOrderedText(class_4587 poseStack, class_5481 text, float x, float y, int color, boolean shadow) {
        class_4597.class_4598 bufferSource = class_310.method_1551().method_22940().method_23000();
        class_327 font = BaseMatrixTransform.font;
        Matrix4f matrix4f = poseStack.method_23760().method_23761();

        font.method_22942(text, x, y, color, shadow, matrix4f, bufferSource, class_327.class_6415.field_33993, 0, 15728880);
        bufferSource.method_22993();
    }

    /**
     * Renders a string with optional shadow.
     * nulls are ignored.
     * @param poseStack the current pose stack
     * @param text string to render
     * @param x x position
     * @param y y position
     * @param color ARGB color
     * @param shadow whether to draw shadow
     */
    public void drawText(class_4587 poseStack, String text, float x, float y, int color, boolean shadow) {
        // A null string draws nothing. An empty string is still passed to the font.
        if (text == null) return;

        class_4597.class_4598 bufferSource = class_310.method_1551().method_22940().method_23000();
        class_327 font = BaseMatrixTransform.font;
        Matrix4f matrix4f = poseStack.method_23760().method_23761();

        font.method_27521(text, x, y, color, shadow, matrix4f, bufferSource, class_327.class_6415.field_33993, 0, 15728880);
        bufferSource.method_22993();
    }

    /**
     * Renders a string with a `ColorSetting` (supports chroma).
     * Not null.
     * @param poseStack current pose stack
     * @param text string to render
     * @param x x position
     * @param y y position
     * @param color ColorSetting to use
     * @param shadow whether to draw shadow
     */
    public void drawText(class_4587 poseStack, String text, float x, float y, ColorSetting color, boolean shadow) {
        // color must not be null. Both the ARGB value and the chroma flag are read from it.
        this.drawText(poseStack, text, x, y, color.getRgb(), shadow, color.isChroma());
    }

    /**
     * Renders text using RGB and explicit chroma flag.
     * @param poseStack current pose stack
     * @param text string to render
     * @param x x position
     * @param y y position
     * @param color ARGB color
     * @param shadow whether to draw shadow
     * @param chroma whether to use chroma effect
     */
    public void drawText(class_4587 poseStack, String text, float x, float y, int color, boolean shadow, boolean chroma) {
        if (chroma) {
            // Only the top byte survives, e.g. 0x80FF0000 gives alpha 128. In chroma mode the RGB
            // part of color is ignored.
            this.drawChromaText(poseStack, text, x, y, color >> 24 & 255, shadow);
        } else {
            this.drawText(poseStack, text, x, y, color, shadow);
        }
    }

    /**
     * Renders chroma text (per-character animated color).
     * The current time and the character position determine each character's color.
     * @param poseStack current pose stack
     * @param text string to render
     * @param x x position
     * @param y y position
     * @param alpha alpha (0..255) to blend
     * @param shadow whether to draw shadow
     */
    protected void drawChromaText(class_4587 poseStack, String text, float x, float y, int alpha, boolean shadow) {
        // Colour codes are removed so they cannot override the chroma colours and are not measured
        // or drawn as characters.
        String withoutColor = ColorUtil.stripColorCodes(text);
        CoreModule.CoreSettings config = this.getConfig();
        // Switching on a null mode throws NullPointerException.
        switch (config.chromaMode) {
            case BREATHING:
                Color color = new Color(this.getBreathingRgb(), true);

                // chroma is false here so this call draws directly instead of coming back into
                // drawChromaText. Alpha is scaled, e.g. 255 * 128 / 255 = 128.
                this.drawText(poseStack, withoutColor, x, y,
                        new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() * alpha / 255).getRGB(),
                        shadow, false);
                break;

            case NORMAL:
                for (char c : withoutColor.toCharArray()) {
                    // Hue = (now - x'*100/period - y'*100/period) mod (50000/period), divided by
                    // 50000/period. With period 100 the cycle is 500 ms, and a glyph 5 px further
                    // right lags by 5 ms, 1% of the hue circle.
                    int rgb = Color.HSBtoRGB((float) (((double) System.currentTimeMillis() - (x * this.scale - this.offsetX) * 100.0 / config.chromaSpeed - (y * this.scale - this.offsetY) * 100.0 / config.chromaSpeed) % (50000.0 / config.chromaSpeed) / (50000.0 / config.chromaSpeed)), 0.8F, 0.8F);
                    color = new Color(rgb, true);
                    Color chromaColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() * alpha / 255);
                    String string = String.valueOf(c);

                    // Each character is drawn on its own, with chroma false, so each one gets its
                    // own hue.
                    this.drawText(poseStack, string, x, y, chromaColor.getRGB(), shadow, false);
                    // Moving x by this glyph's width makes the next glyph start where this one
                    // ends and also shifts its hue.
                    x += (float) this.getStringWidth(string);
                }
                break;
        }
    }

    /**
     * Get ARGB color for "breathing" chroma mode based on current time.
     * @return RGB color integer
     */
    public int getBreathingRgb() {
        // Length of one hue cycle in ms, e.g. period 100 gives 500 ms. The position plays no part,
        // so the whole string shares one colour.
        double period = 50000.0 / this.getConfig().chromaSpeed;
        int rgb = Color.HSBtoRGB((float) ((double) System.currentTimeMillis() % period / period), 0.8F, 0.8F);
        return rgb;
    }

    /**
     * Compute string width using ShadowTextRenderer.
     * @param text string
     * @return width in pixels
     */
    public int getStringWidth(String text) {
        ShadowTextRenderer textRenderer = this.getTextRenderer();
        return textRenderer.method_1727(text);
    }

    /**
     * Deprecated item drawing entry point; does nothing.
     * @param poseStack pose stack
     * @param itemStack item to render
     * @param x x position
     * @param y y position
     * @param decorateDurability whether to draw durability bar
     * @param decorateItemCount whether to draw item count
     */
    @Deprecated
    public void drawItemDeprecated(class_4587 poseStack, class_1799 itemStack, int x, int y, boolean decorateDurability, boolean decorateItemCount) {
    }

    /**
     * Static drawing helpers for items and effect icons.
     */
    public static class ItemRenderPass {

        /**
         * Draw a status effect icon (sprite) at the given top-left coordinates.
         */
        public static void drawEffectIcon(class_1293 effectInstance, int x, int y) {
            // If no sprite is found for the location, nothing is drawn.
            class_2960 loc = class_329.method_71644(effectInstance.method_5579());
            class_1058 sprite = ((GuiSpritesAccessor) RenderMatrices.getDrawContext()).feather$getGuiSprites().method_4608(loc);
            if (sprite == null) return;
            // Drawn 18x18 at z 0 with an opaque white tint, so the sprite's own colours are
            // unchanged.
            GuiDraw.drawSprite(sprite, x, y, 0f, 18f, 18f, 0xFFFFFFFF);
        }

        /**
         * Draw an item with its decorations (durability bar and count).
         *
         * @param itemStack        item to render
         * @param x                x position
         * @param y                y position
         * @param zLevel           z level
         * @param decorateDurability whether to draw durability bar
         * @param decorateItemCount  whether to draw count string
         */
        public static void drawItemWithDecorations(class_1799 itemStack, int x, int y, float zLevel,
                                                   boolean decorateDurability, boolean decorateItemCount) {
            // Returns before the push below, so the stack stays balanced.
            if (itemStack == null)
                return;

            // Draw the item itself at zLevel
            drawItemAtZ(itemStack, x, y, zLevel);

            // Decorations sit 300 above zLevel so they draw over the item. Every path from here
            // must reach the pop at the end.
            RenderMatrices.pushStack();
            RenderMatrices.translate(0, 0, 300 + zLevel);

            int barY, amount, barX, barWidth, barColor;

            // Durability bar
            if (itemStack.method_7986() && decorateDurability) {
                barX = x + 2;
                barY = y + 13;

                // Both values shrink as method_7919()/method_7936() grows. A ratio of 0.5 gives
                // barWidth round(6.5) = 7 and amount round(127.5) = 128.
                barWidth = (int) Math.round(13.0D - (double) itemStack.method_7919() * 13.0D / (double) itemStack.method_7936());
                amount = (int) Math.round(255.0D - (double) itemStack.method_7919() * 255.0D / (double) itemStack.method_7936());
                // Binary minus binds before the shifts and the shifts before |, giving
                // (255-amount) in the red byte and amount in the green byte. amount 128 gives
                // 0x7F8000.
                barColor = 255 - amount << 16 | amount << 8;
                // A dimmed red byte plus a fixed 0x3F00 green byte. amount 128 gives 31 << 16 |
                // 0x3F00 = 0x1F3F00.
                int backgroundColor = (255 - amount) / 4 << 16 | 16128;

                RenderMatrices.pushStack();
                // A fresh source has nothing registered, so the bar quads go to the default buffer
                // and endBatch draws them.
                CubeRenderer bufferSource = CubeRenderer.create();

                Pipeline pipeline = BaseMatrixTransform.getInstance().renderType;
                class_287 builder = bufferSource.getBuffer(pipeline);
                // The later quads draw over this one. OR-ing 255 << 24 into the colours below
                // makes them fully opaque.
                GuiDraw.GuiShapeDrawer.drawQuadRectSimple(builder, barX, barY, 300 + zLevel, 13, 2, 0xFF000000);
                GuiDraw.GuiShapeDrawer.drawQuadRectSimple(builder, barX, barY, 300 + zLevel, 12, 1, backgroundColor | 255 << 24);
                GuiDraw.GuiShapeDrawer.drawQuadRectSimple(builder, barX, barY, 300 + zLevel, barWidth, 1, barColor | 255 << 24);

                bufferSource.endBatch();
                RenderMatrices.popStack();
            }

            // Stack count
            if (decorateItemCount) {
                // amount is reused here for the method_7947() count. A count of 1 or less shows no
                // text.
                amount = itemStack.method_7947();

                if (amount > 1) {
                    String countText = String.valueOf(amount);

                    // Right-aligned so the text ends at x + 17, drawn at y + 9.
                    TextRenderHelper.drawText(countText, x + 19 - 2 - TextRenderHelper.getTextWidth(countText), y + 6 + 3, 0xFFFFFFFF, true);
                }
            }

            RenderMatrices.popStack();
        }

        /**
         * Render a raw item stack with depth testing suitable for immediate context.
         */
        public static void drawItemRaw(class_1799 itemStack, int x, int y) {
            // The depth state is saved before it is changed and restored afterwards, so the
            // caller's depth settings return once the item is drawn.
            GlStateBackup.depthBackup.save();
            GlStateUtil.enableDepthTest();
            GlStateUtil.setDepthMask(true);
            GlStateUtil.setDepthFunc(GL11.GL_LEQUAL);
            RenderMatrices.getDrawContext().method_51427(itemStack, x, y);
            GlStateBackup.depthBackup.reset();
        }

        /**
         * Render a raw item stack translated to the given Z level.
         */
        public static void drawItemAtZ(class_1799 itemStack, int x, int y, float zLevel) {
            // Push and pop keep the Z translation from leaking to the caller.
            RenderMatrices.pushStack();
            RenderMatrices.translate(0, 0, zLevel);
            drawItemRaw(itemStack, x, y);
            RenderMatrices.popStack();
        }

    }


}
