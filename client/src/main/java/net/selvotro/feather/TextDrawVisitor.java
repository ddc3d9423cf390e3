/*
 * Turns text into glyph geometry one code point at a time through accept. drawSequence and
 * drawString set the font, cursor, colors and buffers, then visit the text so each glyph is
 * written straight into vertex buffers. After the visit, flushEffects writes the queued line
 * decorations. shapeSequence instead records glyphs and decorations, with their positions and
 * colors, into a ShapedRun that drawShapedRun later replays with any pose and buffer source. Two
 * caches, one from font description to font and one from render type to buffer, save lookups and
 * are cleared whenever state or buffers are set.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11603;
import net.minecraft.class_11719;
import net.minecraft.class_11767;
import net.minecraft.class_11768;
import net.minecraft.class_11769;
import net.minecraft.class_1921;
import net.minecraft.class_2583;
import net.minecraft.class_287;
import net.minecraft.class_327;
import net.minecraft.class_379;
import net.minecraft.class_382;
import net.minecraft.class_4588;
import net.minecraft.class_5223;
import net.minecraft.class_5224;
import net.minecraft.class_5251;
import net.minecraft.class_5481;
import net.minecraft.class_9848;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class TextDrawVisitor implements class_5224 {
    private static final int MAX_GLYPH_COUNT = 32;
    private static final String MINECRAFT_PACKAGE_PREFIX = "net.minecraft.";
    /**
     * Line decorations from the current visit; drawn after all glyphs by flushEffects, or stored
     * in the ShapedRun when collecting.
     */
    private final List<class_11767> effects = new ArrayList<>();
    /**
     * Filled only while collecting: DeferredGlyph for sheet glyphs, class_11767 renderables
     * otherwise, in visit order.
     */
    private final List<Object> glyphs = new ArrayList<>();
    private class_327 font;
    private Matrix4f pose;
    private BufferSource bufferSource;
    private class_327.class_6415 displayMode = class_327.class_6415.field_33993;
    private int packedLightCoords;
    /**
     * Set to false by every setBuffers; while false, drawGlyph separates its layers by small depth
     * offsets.
     */
    private boolean noDepthOffset;
    private int color;
    private boolean dropShadow;
    private float cursorX;
    private float cursorY;
    private boolean collecting;
    /**
     * Cleared by abortCollect; shapeSequence returns null when a visit ends with it false.
     */
    private boolean ok;
    // Caches of the last resolved font and the last used buffer, to avoid repeated lookups
    @Nullable
    private class_11719 lastDescription;
    @Nullable
    private class_11603 lastFont;
    @Nullable
    private class_1921 lastGlyphType;
    @Nullable
    private class_287 lastBuffer;

    /**
     * Glyphs are written during the visit and decorations only afterwards; flushEffects also
     * empties the effects list for the next call.
     */
    public void drawSequence(class_327 _font, class_5481 sequence, float x, float y, int colorMask, boolean dropShadow, Matrix4f transform, BufferSource bufferSource, class_327.class_6415 displayMode, int _packedLightCoords) {
        this.prepare(_font, x, y, colorMask, dropShadow, transform, bufferSource, displayMode, _packedLightCoords);
        sequence.accept(this);
        this.flushEffects();
    }

    void drawString(class_327 font, String text, float x, float y, int defaultColor, boolean dropShadow, Matrix4f pose, BufferSource bufferSource, class_327.class_6415 displayMode, int packedLightCoords) {
        text = font.method_1726() ? font.method_1721(text) : text;
        this.prepare(font, x, y, defaultColor, dropShadow, pose, bufferSource, displayMode, packedLightCoords);
        class_5223.method_27479(text, class_2583.field_24360, this);
        this.flushEffects();
    }

    /**
     * Visits without drawing, so only text state is set and buffers are left alone. Positions in
     * the returned run are baked from x and y, so drawing it elsewhere means changing the pose.
     * Returns null if any code point could not be recorded.
     */
    @Nullable
    public ShapedRun shapeSequence(class_327 font, class_5481 sequence, float x, float y, int defaultColor, boolean dropShadow) {
        this.setState(font, x, y, defaultColor, dropShadow);
        this.collecting = true;
        this.ok = true;
        try {
            sequence.accept(this);
            if (!this.ok) {
                return null;
            }
            // toArray copies the lists, so clearing them in the finally block does not empty the
            // returned run.
            return new ShapedRun(this.glyphs.toArray(), this.effects.toArray(new class_11767[0]));
        } finally {
            this.collecting = false;
            this.glyphs.clear();
            this.effects.clear();
        }
    }

    public void drawShapedRun(ShapedRun run, Matrix4f pose, BufferSource bufferSource, class_327.class_6415 displayMode, int packedLightCoords) {
        // Resets the buffer cache and depth flag but not the font state; the baked entries no
        // longer need the font.
        this.setBuffers(pose, bufferSource, displayMode, packedLightCoords);
        Object[] glyphs = run.glyphs;
        for (int i = 0; i < glyphs.length; i++) {
            var glyph = glyphs[i];
            // Entries are told apart by type: a DeferredGlyph goes through drawGlyph with its
            // stored parameters, anything else is drawn as a renderable. All glyphs come before
            // all effects, as in live drawing.
            if (glyph instanceof DeferredGlyph deferred) {
                this.drawGlyph(deferred.glyph, deferred.x, deferred.y, deferred.italic, deferred.bold, deferred.color, deferred.shadowColor, deferred.boldOffset, deferred.shadowOffset);
            } else {
                this.drawRenderable((class_11767) glyphs[i]);
            }
        }
        class_11767[] effects = run.effects;
        for (int i = 0; i < effects.length; i++) {
            this.drawRenderable(effects[i]);
        }
    }

    @Override
    public boolean accept(int index, class_2583 style, int codePoint) {
        float effectY;
        // While collecting, a style with method_10987 set aborts shaping unless the code point is
        // 32, a space.
        if (this.collecting && style.method_10987() && codePoint != 32) {
            return this.abortCollect();
        }
        // Styles with method_10987 take their glyph from the font directly; others look it up in
        // the font resolved from the style's description through the cache.
        class_11768 glyphRenderable = style.method_10987() ? this.font.method_72731(codePoint, style) : this.resolveFont(style.method_27708()).method_72736(codePoint);
        class_379 glyphMetrics = glyphRenderable.method_73398();
        boolean bold = style.method_10984();
        int color = this.resolveColor(style.method_10973());
        int shadowColor = this.resolveShadowColor(style, color);
        float advance = glyphMetrics.method_16798(bold);
        // The first character's decorations start one unit left, e.g. cursorX 10 at index 0 gives
        // a span from 9 to 10 plus the advance.
        float effectX0 = index == 0 ? this.cursorX - 1.0f : this.cursorX;
        float shadowOffset = glyphMetrics.method_16800();
        float boldOffset = bold ? glyphMetrics.method_16799() : 0.0f;
        // Exact class comparison, so a subclass of class_382 takes the general branch below.
        if (glyphRenderable.getClass() == class_382.class) {
            // Sheet glyphs are drawn directly, or kept as their parameters while collecting
            class_382 sheetGlyph = (class_382) glyphRenderable;
            boolean italic = style.method_10966();
            if (this.collecting) {
                this.glyphs.add(new DeferredGlyph(sheetGlyph, this.cursorX, this.cursorY, italic, bold, color, shadowColor, boldOffset, shadowOffset));
            } else {
                this.drawGlyph(sheetGlyph, this.cursorX, this.cursorY, italic, bold, color, shadowColor, boldOffset, shadowOffset);
            }
        } else {
            if (collecting && !isMinecraftGlyph(glyphRenderable)) {
                return this.abortCollect();
            }
            class_11767 built = glyphRenderable.method_73399(this.cursorX, this.cursorY, color, shadowColor, style, boldOffset, shadowOffset);
            // method_73399 may give null; then nothing is drawn or recorded, but the cursor still
            // advances.
            if (built != null) {
                if (this.collecting) {
                    this.glyphs.add(built);
                } else {
                    this.drawRenderable(built);
                }
            }
        }
        // Decorations are queued in effects even when drawing, so they are written after all
        // glyphs of the visit.
        if (style.method_10986()) {
            class_11769 decoration = this.font.field_61529.method_73366();
            if (collecting && !isMinecraftGlyph(decoration)) {
                return this.abortCollect();
            }
            // A band one unit tall ending at cursorY + 4.5, e.g. with cursorY 10 it spans 13.5 to
            // 14.5; the one below ends at cursorY + 9, spanning 18 to 19.
            effectY = this.cursorY + 4.5f - 1.0f;
            this.effects.add(decoration.method_73406(effectX0, effectY, this.cursorX + advance, this.cursorY + 4.5f, 0.01f, color, shadowColor, shadowOffset));
        }
        if (style.method_10965()) {
            class_11769 decoration = this.font.field_61529.method_73366();
            if (collecting && !isMinecraftGlyph(decoration)) {
                return this.abortCollect();
            }
            effectY = this.cursorY + 9.0f - 1.0f;
            this.effects.add(decoration.method_73406(effectX0, effectY, this.cursorX + advance, this.cursorY + 9.0f, 0.01f, color, shadowColor, shadowOffset));
        }
        this.cursorX += advance;
        return true;
    }

    protected class_4588 getVertexConsumer(class_1921 renderType) {
        // Fast path: buffer cache hit - same glyph type
        if (renderType == this.lastGlyphType) {
            // The cached buffer is returned only while its field_1556 flag is still true;
            // otherwise a buffer is fetched below.
            if (this.lastBuffer.field_1556) {
                return this.lastBuffer;
            }
        }

        var element = (RenderTypeExtension) renderType;
        class_287 buffer = this.bufferSource.getBuffer2(element);
        // Only render types that allow consolidating consecutive geometry are cached; for others
        // the cache is cleared, so the next call fetches again.
        boolean cacheable = element.feather$canConsolidateConsecutiveGeometry();
        this.lastGlyphType = cacheable ? renderType : null;
        this.lastBuffer = cacheable ? buffer : null;
        return buffer;
    }

    private class_11603 resolveFont(class_11719 fontDescription) {
        // Fast path: cache hit - same FontDescription
        if (fontDescription != this.lastDescription && !fontDescription.equals(this.lastDescription)) {
            this.lastFont = this.font.method_72732(fontDescription);
            this.lastDescription = fontDescription;
        }
        return this.lastFont;
    }

    private void prepare(class_327 font, float x, float y, int color, boolean dropShadow, Matrix4f pose, BufferSource bufferSource, class_327.class_6415 displayMode, int packedLightCoords) {
        this.setState(font, x, y, color, dropShadow);
        this.setBuffers(pose, bufferSource, displayMode, packedLightCoords);
    }

    /**
     * Clearing lastDescription forces resolveFont to look up again, since the same description may
     * map to another font under a new class_327.
     */
    private void setState(class_327 font, float x, float y, int color, boolean dropShadow) {
        this.font = font;
        this.cursorX = x;
        this.cursorY = y;
        this.color = color;
        this.dropShadow = dropShadow;
        // Reset font cache
        this.lastDescription = null;
    }

    private void setBuffers(Matrix4f pose, BufferSource bufferSource, class_327.class_6415 displayMode, int packedLightCoords) {
        this.pose = pose;
        this.bufferSource = bufferSource;
        this.displayMode = displayMode;
        this.packedLightCoords = packedLightCoords;
        // Reset buffer cache
        this.lastGlyphType = null;
        this.noDepthOffset = false;
    }

    private boolean abortCollect() {
        this.ok = false;
        return false;
    }

    private void flushEffects() {
        for (int i = 0; i < effects.size(); i++) {
            this.drawRenderable(effects.get(i));
        }
        this.effects.clear();
    }

    private void drawGlyph(class_382 glyph, float x, float y, boolean italic, boolean bold, int color, int shadowColor,
                           float boldOffset, float shadowOffset) {
        class_4588 buffer = this.getVertexConsumer(glyph.field_44760.method_51642(this.displayMode));
        int light = this.packedLightCoords;
        // With a shadow and bold, the depths are: shadow 0, shadow bold 0.001, glyph 0.03, glyph
        // bold 0.031. Without a shadow, the glyph is at 0 and its bold copy at 0.001.
        // noDepthOffset makes all of them 0.
        float zFighter = this.noDepthOffset ? 0.0f : 0.001f;
        float depth = 0.0f;

        // A shadow color of 0 means no shadow; resolveShadowColor gives 0 when the style has none
        // and dropShadow is off.
        if (shadowColor != 0) {
            glyph.method_2025(italic, x + shadowOffset, y + shadowOffset, 0.0f, this.pose, buffer, shadowColor, bold, light);
            if (bold) {
                glyph.method_2025(italic, x + boldOffset + shadowOffset, y + shadowOffset, zFighter, this.pose, buffer, shadowColor, true, light);
            }
            depth = this.noDepthOffset ? 0.0f : 0.03f;
        }

        glyph.method_2025(italic, x, y, depth, this.pose, buffer, color, bold, light);
        if (bold) {
            glyph.method_2025(italic, x + boldOffset, y, depth + zFighter, this.pose, buffer, color, true, light);
        }
    }

    private void drawRenderable(class_11767 renderable) {
        class_4588 buffer = this.getVertexConsumer(renderable.method_73401(this.displayMode));
        renderable.method_73403(this.pose, buffer, this.packedLightCoords, this.noDepthOffset);
    }

    /**
     * With no style color the default color is used as is; otherwise the result comes from both,
     * via method_61320 on this.color and method_61330.
     */
    private int resolveColor(@Nullable class_5251 textColor) {
        if (textColor == null) {
            return this.color;
        }
        return class_9848.method_61330(class_9848.method_61320(this.color), textColor.method_27716());
    }

    private int resolveShadowColor(class_2583 style, int textColor) {
        Integer shadow = style.method_65301();
        if (shadow == null) {
            return this.dropShadow ? class_9848.method_61321(textColor, 0.25f) : 0;
        }
        float alpha = class_9848.method_65100(textColor);
        float shadowAlpha = class_9848.method_65100(shadow);
        // When the text alpha is not 1, the shadow is rebuilt with the product of both alphas
        // through method_61326, e.g. 0.5 and 0.8 give 0.4; at alpha 1 the style shadow is used
        // unchanged.
        return alpha != 1.0F ? class_9848.method_61330(class_9848.method_61326(alpha * shadowAlpha), shadow) : shadow;

    }

    // Only vanilla glyphs and effects can be kept for a shaped run
    private static boolean isMinecraftGlyph(Object glyph) {
        // Tests the runtime class name, so a subclass declared outside that package fails even if
        // it extends a game class.
        return glyph.getClass().getName().startsWith(MINECRAFT_PACKAGE_PREFIX);
    }

    /**
     * Result of shapeSequence; holds the arrays as given, in visit order, for drawShapedRun.
     */
    public static final class ShapedRun {
        final Object[] glyphs;
        final class_11767[] effects;

        ShapedRun(Object[] glyphs, class_11767[] effects) {
            this.glyphs = glyphs;
            this.effects = effects;
        }
    }

    /**
     * A sheet glyph with its baked parameters for {@link #drawGlyph}.
     */
    record DeferredGlyph(class_382 glyph, float x, float y, boolean italic, boolean bold, int color,
                         int shadowColor, float boldOffset, float shadowOffset) {
    }
}
