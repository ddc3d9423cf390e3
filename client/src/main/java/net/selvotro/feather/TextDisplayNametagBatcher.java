/*
 * Handles a text display whose entity's method_5854() result is a class_1657. It finds the first
 * text line that nameFilter matches against that profile name, caches the finding on the display's
 * cached info, and later draws that line as a nametag through NametagsModule. updateReplacedLine
 * must run first: it fills the per-info cache that renderReplacedLine and isReplacedLine only
 * read, and it clears that cache when the module is disabled or the render state, lines or name
 * rule out a match. A miss is cached too, so the line search runs once per cached info until
 * cleared.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_8113;

import org.jetbrains.annotations.Nullable;

@Singleton
public class TextDisplayNametagBatcher implements Marker4 {
    private final NametagsModule nametagProvider;

    /**
     * This one search object is reused for every lookup, and its needle is set to the profile name
     * before each line is tested.
     */
    private final KmpTextSearch nameFilter = new KmpTextSearch();

    // Reusable StringBuilder for convertSequence to reduce allocations
    private final StringBuilder textBuffer = new StringBuilder();


    @Inject
    public TextDisplayNametagBatcher(NametagsModule nametags) {
        this.nametagProvider = nametags;
    }

    private boolean isEnabled() {
        return nametagProvider.isEnabled();
    }

    /**
     * Returns true when the display has a cached line to replace. A null cachedInfo or entity, or
     * a method_5854() result that is not a class_1657, returns false without touching the cache.
     * Each later failed check before the search also clears the cache, so a stale match is not
     * drawn.
     */
    public boolean updateReplacedLine(TextDisplayNametagBatcher.RenderState state) {
        class_8113.class_8123.class_8125 cachedInfo = state.cachedInfo;

        if (cachedInfo == null) {
            return false;
        }

        class_1297 entity = state.entity;

        if (entity == null) {
            return false;
        }

        class_1297 parent = entity.method_5854();

        if (!(parent instanceof class_1657)) {
            return false;
        }

        // The cast goes through Object because the compiler sees the two types as unrelated; it
        // holds only if the runtime object implements ReplacedLineHolder.
        ReplacedLineHolder textInfo = (ReplacedLineHolder) (Object) state.cachedInfo;

        if (!isEnabled() || state.textRenderState == null) {
            return clearReplacedLine(textInfo);
        }

        if (cachedInfo.comp_1247().size() < 1) {
            return clearReplacedLine(textInfo);
        }

        String name = MinecraftAccess.getProfileName(((class_1657) parent).method_7334());

        if (name.isEmpty()) {
            return clearReplacedLine(textInfo);
        }

        // A cached result means the search already ran for this info, and a null line records a
        // miss. Either way the loop below is skipped until clearReplacedLine resets the holder to
        // null.
        var replacedLineResult = textInfo.dawn$getReplacedLine();
        if (replacedLineResult != null) {
            return replacedLineResult.line != null;
        }

        TextDisplayNametagBatcher.ReplacedLine replacedLine = null;

        // Only the first line that nameFilter matches is taken. Its index becomes lineNumber,
        // which renderReplacedLine uses to place the nametag vertically.
        for (int i = 0; i < state.cachedInfo.comp_1247().size(); i++) {
            class_8113.class_8123.class_8126 line = state.cachedInfo.comp_1247().get(i);

            nameFilter.setNeedle(name);
            if (nameFilter.matches(line.comp_1249())) {
                replacedLine = new TextDisplayNametagBatcher.ReplacedLine(i, convertSequence(line.comp_1249()), line);
                break;
            }
        }

        // The result is stored even when replacedLine is null, which is how misses get cached.
        textInfo.dawn$setReplacedLine(new TextDisplayNametagBatcher.ReplacedLineResult(replacedLine));
        return replacedLine != null;
    }

    /**
     * Resetting to null rather than to an empty result makes the next qualifying call search the
     * lines again.
     */
    private boolean clearReplacedLine(ReplacedLineHolder cachedInfo) {
        cachedInfo.dawn$setReplacedLine(null);
        return false;
    }

    /**
     * Walks the sequence one code point at a time and merges neighbouring code points of equal
     * style into one literal component appended to an empty root. For example, "ab" in style S
     * followed by "c" in style T yields two siblings: "ab" styled S and "c" styled T. Because
     * textBuffer is an instance field, calls must not overlap.
     */
    private class_2561 convertSequence(class_5481 sequence) {
        class_5250 result = class_2561.method_43473();
        textBuffer.setLength(0);
        // A one-element array holds the current run's style because the lambda below cannot assign
        // to a local variable.
        class_2583[] runStyle = {class_2583.field_24360};

        sequence.accept((pos, style, codepoint) -> {

            // A run is flushed only when text is pending and the style changes, so the very first
            // code point never flushes, whatever the initial style.
            if (textBuffer.length() > 0 && !style.equals(runStyle[0])) {

                result.method_10852(class_2561.method_43470(textBuffer.toString()).method_27696(runStyle[0]));
                textBuffer.setLength(0);
            }

            runStyle[0] = style;

            textBuffer.appendCodePoint(codepoint);
            return true;
        });

        // Flushes the final run, which the loop leaves in the buffer. An empty sequence adds
        // nothing and returns the empty root.
        if (textBuffer.length() > 0) {
            result.method_10852(class_2561.method_43470(textBuffer.toString()).method_27696(runStyle[0]));
        }

        return result;
    }

    /**
     * Draws the cached line as a nametag and returns its width, or -1 when nothing is drawn. It
     * expects updateReplacedLine to have returned true for the same state, and missing state
     * fields trip an assertion instead.
     */
    public int renderReplacedLine(TextDisplayNametagBatcher.RenderState state, IWorldMatrixStack matrixStack, int lightCoords) {
        if (state.textRenderState == null || state.cachedInfo == null || state.entity == null) {
            Assertions.fail("Trying to batch a nametag without verification");
            return -1;
        }


        var result = ((ReplacedLineHolder) (Object) state.cachedInfo).dawn$getReplacedLine();

        if (result == null || result.line == null) {
            return -1;
        }

        class_1297 parent = state.entity.method_5854();

        class_2561 text = result.line.text;

        // Only bit 0x2 of comp_1338() is used; it becomes the third TextRenderParams argument.
        byte flags = state.textRenderState.comp_1338();
        TextRenderParams batchData = new TextRenderParams(parent, false, (flags & 2) != 0, false, false, 0);

        class_2561 padded = this.nametagProvider.buildNametag(batchData, text.method_27661());

        AbstractNametagRenderer renderer = this.nametagProvider.getRenderer();

        // The push and pop sit around a try/finally, so the translation is undone even if
        // rendering throws and the caller's stack stays balanced.
        matrixStack.pushMatrix();

        try {
            // Worked example: if baseTextHeight() were 9, each line spans 10 units, so three lines
            // give a height of 3*10 - 1 + 4.5 = 33.5.
            float height = state.cachedInfo.comp_1247().size() * (Fonts.baseTextHeight() + 1f) - 1f + (Fonts.baseTextHeight() / 2f);

            float zOffset = 0.15f;

            matrixStack.translate(1, result.line.lineNumber * (Fonts.baseTextHeight() + 1f) + 2.5f - height, zOffset);

            // Render the padded nametag text
            renderer.renderNametag(matrixStack, padded, batchData, 0f, lightCoords);
        } finally {
            matrixStack.popMatrix();
        }

        // Width is measured on padded, the text actually drawn, not on the bare matched line.
        return Fonts.textWidth(padded);

    }

    /**
     * Compares originalLine by identity, so only the exact line object stored during the search
     * counts. A miss or an empty cache returns false.
     */
    public boolean isReplacedLine(TextDisplayNametagBatcher.RenderState state, class_8113.class_8123.class_8126 originalLine) {
        if (state.textRenderState == null || state.cachedInfo == null || state.entity == null) {
            Assertions.fail("Trying to batch a nametag without verification");
            return false;
        }

        var result = ((ReplacedLineHolder) (Object) state.cachedInfo).dawn$getReplacedLine();

        return result != null && result.line != null && result.line.originalLine == originalLine;
    }

    /**
     * State for rendering text display.
     */
    public static final class RenderState {
        /**
         * All three fields may be null; updateReplacedLine and the render methods check them
         * before use.
         */
        @Nullable
        final class_1297 entity;
        @Nullable
        final class_8113.class_8123.class_8230 textRenderState;
        @Nullable
        final class_8113.class_8123.class_8125 cachedInfo;

        public RenderState(@Nullable class_1297 entity, @Nullable class_8113.class_8123.class_8230 textRenderState, @Nullable class_8113.class_8123.class_8125 cachedInfo) {
            this.entity = entity;
            this.textRenderState = textRenderState;
            this.cachedInfo = cachedInfo;
        }

        @Nullable
        public class_1297 getEntity() {
            return this.entity;
        }

        @Nullable
        public class_8113.class_8123.class_8230 getTextRenderState() {
            return this.textRenderState;
        }

        @Nullable
        public class_8113.class_8123.class_8125 getCachedInfo() {
            return this.cachedInfo;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof TextDisplayNametagBatcher.RenderState)) return false;
            final TextDisplayNametagBatcher.RenderState other = (TextDisplayNametagBatcher.RenderState) o;
            final Object this$entity = this.getEntity();
            final Object other$entity = other.getEntity();
            if (this$entity == null ? other$entity != null : !this$entity.equals(other$entity)) return false;
            final Object this$textRenderState = this.getTextRenderState();
            final Object other$textRenderState = other.getTextRenderState();
            if (this$textRenderState == null ? other$textRenderState != null : !this$textRenderState.equals(other$textRenderState))
                return false;
            final Object this$cachedInfo = this.getCachedInfo();
            final Object other$cachedInfo = other.getCachedInfo();
            if (this$cachedInfo == null ? other$cachedInfo != null : !this$cachedInfo.equals(other$cachedInfo))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Each field folds in as result*59 plus its hash, with 43 for null. For example,
            // all-null fields give ((1*59+43)*59+43)*59+43 = 357642.
            final int PRIME = 59;
            int result = 1;
            final Object $entity = this.getEntity();
            result = result * PRIME + ($entity == null ? 43 : $entity.hashCode());
            final Object $textRenderState = this.getTextRenderState();
            result = result * PRIME + ($textRenderState == null ? 43 : $textRenderState.hashCode());
            final Object $cachedInfo = this.getCachedInfo();
            result = result * PRIME + ($cachedInfo == null ? 43 : $cachedInfo.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "TextDisplayNametag.RenderState(entity=" + this.getEntity() + ", textRenderState=" + this.getTextRenderState() + ", cachedInfo=" + this.getCachedInfo() + ")";
        }
    }

    /**
     * Cached result of the replaced-line lookup; the line is null when no line matched.
     */
    public static final class ReplacedLineResult {
        /**
         * A null line means the search ran and found nothing, unlike a null ReplacedLineResult,
         * which means no search is cached.
         */
        @Nullable
        final TextDisplayNametagBatcher.ReplacedLine line;

        public ReplacedLineResult(@Nullable TextDisplayNametagBatcher.ReplacedLine line) {
            this.line = line;
        }

        @Nullable
        public TextDisplayNametagBatcher.ReplacedLine getLine() {
            return this.line;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof TextDisplayNametagBatcher.ReplacedLineResult)) return false;
            final TextDisplayNametagBatcher.ReplacedLineResult other = (TextDisplayNametagBatcher.ReplacedLineResult) o;
            final Object this$line = this.getLine();
            final Object other$line = other.getLine();
            if (this$line == null ? other$line != null : !this$line.equals(other$line)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $line = this.getLine();
            result = result * PRIME + ($line == null ? 43 : $line.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "TextDisplayNametag.ReplacedLineResult(line=" + this.getLine() + ")";
        }
    }

    /**
     * Data for a line that needs its name replaced.
     */
    public static final class ReplacedLine {
        /**
         * This is the matched line's index in comp_1247(), used for vertical placement.
         */
        final int lineNumber;
        /**
         * This is the styled text rebuilt by convertSequence from the line's comp_1249().
         */
        final class_2561 text;
        /**
         * Kept so isReplacedLine can spot this exact line object by identity.
         */
        final class_8113.class_8123.class_8126 originalLine;

        public ReplacedLine(int lineNumber, class_2561 text, class_8113.class_8123.class_8126 originalLine) {
            this.lineNumber = lineNumber;
            this.text = text;
            this.originalLine = originalLine;
        }

        public int getLineNumber() {
            return this.lineNumber;
        }

        public class_2561 getText() {
            return this.text;
        }

        public class_8113.class_8123.class_8126 getOriginalLine() {
            return this.originalLine;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof TextDisplayNametagBatcher.ReplacedLine)) return false;
            final TextDisplayNametagBatcher.ReplacedLine other = (TextDisplayNametagBatcher.ReplacedLine) o;
            if (this.getLineNumber() != other.getLineNumber()) return false;
            final Object this$text = this.getText();
            final Object other$text = other.getText();
            if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
            // Here originalLine is compared with equals, while isReplacedLine compares it by
            // identity.
            final Object this$originalLine = this.getOriginalLine();
            final Object other$originalLine = other.getOriginalLine();
            if (this$originalLine == null ? other$originalLine != null : !this$originalLine.equals(other$originalLine))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getLineNumber();
            final Object $text = this.getText();
            result = result * PRIME + ($text == null ? 43 : $text.hashCode());
            final Object $originalLine = this.getOriginalLine();
            result = result * PRIME + ($originalLine == null ? 43 : $originalLine.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "TextDisplayNametag.ReplacedLine(lineNumber=" + this.getLineNumber() + ", text=" + this.getText() + ", originalLine=" + this.getOriginalLine() + ")";
        }
    }
}
