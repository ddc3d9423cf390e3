/*
 * Static text helpers for the client UI. replacePlaceholders swaps {{feather.*}} tokens for
 * translated, HTML-escaped text. Small factories build class_2561 components, and wrapText splits
 * a component to a pixel width. The three draw methods share one rule: a fully transparent
 * background goes through the shared TextDrawVisitor, while any other background goes through the
 * font's own method, which receives the background color.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_341;
import net.minecraft.class_5244;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import wish.client.ui.WishDrawHelper;

public class TextUtils {

    /**
     * One visitor instance is shared by every draw call through this class.
     */
    private static final TextDrawVisitor textDrawer = new TextDrawVisitor();

    /**
     * Empty, but calling it triggers class initialization, which creates textDrawer and compiles
     * the pattern.
     */
    public static void init() {}

    /**
     * Matches text like "{{feather.menu.title}}". Group 1 is the key including "feather." and
     * allows only letters, digits and dots.
     */
    private static final Pattern placeholderPattern = Pattern.compile("\\{\\{(feather\\.[a-zA-Z0-9.]+)}}");

    /**
     * content must be non-null. Text outside placeholders is copied unescaped. Example: "Hi
     * {{feather.x}}!" whose translation is "<b>" becomes "Hi &lt;b&gt;!".
     */
    public static String replacePlaceholders(String content) {
        Matcher matcher = placeholderPattern.matcher(content);
        StringBuffer out = new StringBuffer(content.length());

        while (matcher.find()) {
            // "&" must be escaped first, otherwise the "&lt;" and "&gt;" produced next would
            // become "&amp;lt;" and "&amp;gt;".
            String text = translate(matcher.group(1))
                    .replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;");

            // quoteReplacement keeps "$" and "\" in translated text literal instead of treating
            // them as group references.
            matcher.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        // Copies everything after the last match. With no match, the whole content is copied.
        matcher.appendTail(out);

        return out.toString();
    }

    /**
     * Delegates to WishDrawHelper.sanitizeAndTranslate.
     */
    public static String translate(String key) {
        return WishDrawHelper.sanitizeAndTranslate(key);
    }

    public static class_2561 emptyComponent() {
        return class_5244.field_39003;
    }

    /**
     * A null text gives the shared empty component rather than a literal "null".
     */
    public static class_2561 textOrEmpty(@Nullable String text) {
        return text != null ? literal(text) : emptyComponent();
    }

    public static class_5250 literal(String text) {
        return class_2561.method_43470(text);
    }

    public static class_5250 translatable(String text) {
        return class_2561.method_43471(text);
    }

    public static class_5250 translatableArgs(String text, Object... args) {
        return class_2561.method_43469(text, args);
    }

    /**
     * Wraps using the font held by the client instance from class_310.method_1551().
     */
    public static List<class_5481> wrapText(class_2561 component, int width) {
        return class_341.method_1850(component, width, class_310.method_1551().field_1772);
    }

    public static void drawComponent(
            class_327 font,
            class_2561 text,
            float x,
            float y,
            int color,
            boolean dropShadow,
            Matrix4f pose,
            BufferSource bufferSource,
            class_327.class_6415 displayMode,
            int backgroundColor,
            int packedLightCoords
    ) {
        // The visitor path takes no background argument, so it is used only when the background
        // alpha is 0. The component is converted with method_30937 to reuse the sequence path.
        if (ColorUtil.getAlpha(backgroundColor) == 0) {
            textDrawer.drawSequence(font, text.method_30937(), x, y, color, dropShadow, pose, bufferSource, displayMode, packedLightCoords);
            return;
        }

        font.method_27522(text, x, y, color, dropShadow, pose, bufferSource, displayMode, backgroundColor, packedLightCoords);
    }

    public static void drawString(
            class_327 font,
            String text,
            float x, float y,
            int color,
            boolean dropShadow,
            Matrix4f pose,
            BufferSource bufferSource,
            class_327.class_6415 displayMode,
            int backgroundColor,
            int packedLightCoords
    ) {
        // Same alpha rule as drawComponent, but the raw String goes to the visitor's drawString.
        if (ColorUtil.getAlpha(backgroundColor) == 0) {
            textDrawer.drawString(font, text, x, y, color, dropShadow, pose, bufferSource, displayMode, packedLightCoords);
            return;
        }

        font.method_27521(text, x, y, color, dropShadow, pose, bufferSource, displayMode, backgroundColor, packedLightCoords);
    }

    public static void drawSequence(
            class_327 font,
            class_5481 text,
            float x,
            float y,
            int color,
            boolean dropShadow,
            Matrix4f pose,
            BufferSource bufferSource,
            class_327.class_6415 displayMode,
            int backgroundColor,
            int packedLightCoords
    ) {
        // Same alpha rule as drawComponent. Here the sequence is passed as-is.
        if (ColorUtil.getAlpha(backgroundColor) == 0) {
            textDrawer.drawSequence(font, text, x, y, color, dropShadow, pose, bufferSource, displayMode, packedLightCoords);
            return;
        }

        font.method_22942(text, x, y, color, dropShadow, pose, bufferSource, displayMode, backgroundColor, packedLightCoords);
    }
}
