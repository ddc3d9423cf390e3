/*
 * Static helpers that style feather text elements as solid icon glyphs and read cleaned text out
 * of input fields. setGlyph is the base step: setSelectArrow repeats its styling with a fixed
 * glyph, and setupButtonIcon either restyles a node found by id in the UiRoot or builds a new
 * TextElement, passing either one through setGlyph at 14 px. getInputValue reads a TextInput and
 * passes the text through cleanRawValue, which strips wrapper prefixes. The UI methods catch every
 * Throwable: styling errors are printed to standard error, and input reads fall back to the empty
 * string.
 */
package wish.client.ui.page;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.FlowFont;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.Button;

public class WishPageHelper {

    /**
     * Uses the same 14 px size that setupButtonIcon passes explicitly.
     */
    public static void setGlyph(TextElement label, char glyph) {
        setGlyph(label, glyph, 14f);
    }

    public static void setGlyph(TextElement label, char glyph, float fontSizePx) {
        if (label == null) return;
        try {
            // One specific glyph code is swapped for another before styling; every other char is
            // used as given.
            if (glyph == '\uf067') {
                glyph = (char) 0x002B;
            }
            // Family, weight 900 and size are set before the content. A failure partway through is
            // only logged, so the label can be left partly styled.
            label.setValue(TextElement.FONT_FAMILY, FlowFont.FontFamily.ICONS_SOLID);
            label.setValue(TextElement.FONT_WEIGHT, 900);
            label.setValue(TextElement.FONT_SIZE, fontSizePx);
            label.setContent(TextSequence.of(String.valueOf(glyph)));
        } catch (Throwable t) {
            System.err.println("[WishPageHelper] Failed to set glyph '" + glyph + "': " + t);
        }
    }

    /**
     * Same styling as setGlyph, but at a fixed 11 px, with a fixed glyph and without setGlyph's
     * glyph substitution.
     */
    public static void setSelectArrow(TextElement label) {
        if (label == null) return;
        try {
            label.setValue(TextElement.FONT_FAMILY, FlowFont.FontFamily.ICONS_SOLID);
            label.setValue(TextElement.FONT_WEIGHT, 900);
            label.setValue(TextElement.FONT_SIZE, 11f);
            label.setContent(TextSequence.of("\uF107"));
            // Style class names are added in their own try, so a failure there is silent and keeps
            // the glyph already set.
            try {
                label.getStyleSet().addName("fa");
                label.getStyleSet().addName("select-arrow-icon");
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            System.err.println("[WishPageHelper] Failed to set select arrow: " + t);
        }
    }

    /**
     * There are three outcomes. If the element under conId exists and is not a TextElement, only
     * getIconWidget().setShown(true) runs and no icon is added. If it is a TextElement, it is restyled in place. Only when
     * neither applies, or root or conId is null, is a new TextElement attached with btn.setIcon.
     */
    public static void setupButtonIcon(Button btn, String conId, char glyph, UiRoot root) {
        if (btn == null) return;
        try {
            if (root != null && conId != null) {
                try {
                    // A throwing findNode is ignored, and control falls through to the getNode
                    // attempt below.
                    SceneNode sn = root.findNode(conId);
                    if (sn != null && !(sn instanceof TextElement)) {
                        if (btn.getIconWidget() != null) btn.getIconWidget().setShown(true);
                        return;
                    }
                } catch (Throwable ignored) {}
            }

            TextElement te = null;
            if (root != null && conId != null) {
                try {
                    // If getNode throws or returns null, te stays null and a new icon element is
                    // built instead.
                    te = root.getNode(conId, TextElement.class);
                } catch (Throwable ignored) {}
            }

            if (te != null) {
                setGlyph(te, glyph, 14f);
                try {
                    te.getStyleSet().addName("fa");
                    te.getStyleSet().addName("button-glyph");
                } catch (Throwable ignored) {}
                if (btn.getIconWidget() != null) btn.getIconWidget().setShown(true);
                return;
            }
            // The content given to the constructor is set again by setGlyph, which also applies
            // the glyph substitution and the icon font.
            TextElement icon = new TextElement(TextSequence.of(String.valueOf(glyph)));
            setGlyph(icon, glyph, 14f);
            try {
                icon.getStyleSet().addName("fa");
                icon.getStyleSet().addName("button-glyph");
            } catch (Throwable ignored) {}
            // Only this path replaces the button's icon; the reuse paths above only toggle the
            // visibility of the existing icon widget.
            btn.setIcon(icon);
        } catch (Throwable t) {
            System.err.println("[WishPageHelper] Failed to setup button icon: " + t);
        }
    }

    /**
     * Peels wrapper text off a value and repeats until a pass changes nothing, so nested wrappers
     * are removed in any order. Example: "TextInput: Optional[abc]" loses "TextInput:" and then
     * the Optional wrapper in the same pass, giving "abc". null yields "".
     */
    public static String cleanRawValue(String v) {
        if (v == null) return "";
        String s = v.trim();

        boolean changed = true;
        while (changed) {
            changed = false;
            if (s.startsWith("TextInput:")) {
                s = s.substring("TextInput:".length()).trim();
                changed = true;
            }
            if (s.startsWith("TextInput")) {
                s = s.substring("TextInput".length()).trim();
                changed = true;
            }
            // The slice runs from just after the first "Optional[" to the last "]", so text before
            // the wrapper is dropped too. When that "]" comes before the opening, nothing changes
            // and the loop can end.
            if (s.contains("Optional[") && s.contains("]")) {
                int start = s.indexOf("Optional[") + 9;
                int end = s.lastIndexOf("]");
                if (start <= end) {
                    s = s.substring(start, end).trim();
                    changed = true;
                }
            }
        }

        // Placeholder renderings of an absent value become the empty string. The comparisons
        // ignore case, except for the bracket form.
        if (s.equalsIgnoreCase("Optional.empty") || s.equals("Optional[]") || s.equalsIgnoreCase("null")) {
            return "";
        }
        return s;
    }

    /**
     * The field's text is tried first. Its value is used only if non-empty; otherwise
     * ti.getSelectedText().toString() is used. Any exception or null yields "".
     */
    public static String getInputValue(TextInput ti) {
        if (ti == null) return "";
        try {
            String d = ti.getContent().orElse(TextSequence.EMPTY).toString();
            if (d != null && !d.isEmpty()) {
                return cleanRawValue(d);
            }
        } catch (Throwable ignored) {}
        try {
            TextSequence ts = ti.getSelectedText();
            if (ts == null) return "";
            String s = ts.toString();
            if (s == null || s.isEmpty()) return "";
            // Both sources are cleaned the same way, so wrapper prefixes are stripped whichever
            // one supplied the text.
            return cleanRawValue(s);
        } catch (Throwable t) {
            return "";
        }
    }
}
