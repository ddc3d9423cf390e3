/*
 * Caches the widths of a sign's text lines in a memo stored on the sign text object. A line's
 * width is measured again only when the line object at its index changes, or when the font, font
 * generation or line count no longer match, which replaces the whole memo.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.minecraft.class_327;
import net.minecraft.class_5481;

@ProfileDisable
public final class SignLineWidths {
    private SignLineWidths() {
    }

    /**
     * Lines are matched by identity, so a new line object at an index costs one measurement for
     * that index only. Example: lines a, b, c are cached and b is replaced by b2, so only index 1
     * is measured again.
     */
    public static int measureLineWidth(class_327 font, class_5481 line, Object signText,
                                       class_5481[] lines, int fontGeneration) {
        // A null line skips the cache and goes straight to the font.
        if (line == null) {
            return font.method_30880(line);
        }
        int index = indexOfLine(lines, line);
        // A line not found in the array, or sign text that cannot hold a memo, is measured on
        // every call.
        if (index < 0 || !(signText instanceof LineWidthMemory rememberable)) {
            return font.method_30880(line);
        }
        LineWidthMemo memo = rememberable.dawn$rememberedLineWidths();
        // A changed font instance, fontGeneration or line count replaces the memo and drops every
        // cached width.
        if (memo == null || memo.font != font || memo.fontGeneration != fontGeneration
                || memo.lines.length != lines.length) {
            memo = new LineWidthMemo(font, fontGeneration, lines.length);
            rememberable.dawn$rememberLineWidths(memo);
        }
        if (memo.lines[index] != line) {
            memo.widths[index] = font.method_30880(line);
            memo.lines[index] = line;
        }
        return memo.widths[index];
    }

    /**
     * Identity search; the first match wins and -1 means absent.
     */
    private static int indexOfLine(class_5481[] lines, class_5481 line) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == line) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parallel arrays indexed by line position; a null slot in lines means that index has not been
     * measured yet.
     */
    public static final class LineWidthMemo {
        final class_327 font;
        final int fontGeneration;
        final class_5481[] lines;
        final int[] widths;

        LineWidthMemo(class_327 font, int fontGeneration, int lineCount) {
            this.font = font;
            this.fontGeneration = fontGeneration;
            this.lines = new class_5481[lineCount];
            this.widths = new int[lineCount];
        }
    }
}
