package wish.client.ui.page;

import net.selvotro.feather.cv;
import net.selvotro.feather.hh;
import net.selvotro.feather.ntj;
import net.selvotro.feather.vg;
import net.selvotro.feather.wh;
import net.selvotro.feather.yi;
import net.selvotro.feather.ytr;
import net.selvotro.feather.zj;

/**
 * Static helpers for building page widgets. Each method catches every Throwable and at most logs
 * it to stderr, so a failing call never aborts the page being built.
 */
public class WishPageHelper {

    public static void setGlyph(cv label, char glyph) {
        setGlyph(label, glyph, 14f);
    }

    /**
     * A null label does nothing. The glyph is set as the label's text after the style calls.
     */
    public static void setGlyph(cv label, char glyph, float fontSizePx) {
        if (label == null) return;
        try {
            // Only this one code point is swapped, for code point 0x2B. Every other glyph passes
            // through unchanged.
            if (glyph == '\uf067') {
                glyph = (char) 0x002B;
            }
            label.ky(cv.ruf, ntj.el.ICONS_SOLID);
            label.ky(cv.cpx, 900);
            label.ky(cv.irz, zj.ht(fontSizePx));
            label.ky(hh.kx(String.valueOf(glyph)));
        } catch (Throwable t) {
            System.err.println("[WishPageHelper] Failed to set glyph '" + glyph + "': " + t);
        }
    }

    public static void setSelectArrow(cv label) {
        if (label == null) return;
        try {
            label.ky(cv.ruf, ntj.el.ICONS_SOLID);
            label.ky(cv.cpx, 900);
            label.ky(cv.irz, zj.ht(11f));
            label.ky(hh.kx("\uF107"));
            // The class additions have their own try, so a failure there neither logs nor undoes
            // the glyph already set.
            try {
                label.ecv().kj("fa");
                label.ecv().kj("select-arrow-icon");
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            System.err.println("[WishPageHelper] Failed to set select arrow: " + t);
        }
    }

    /**
     * There are three outcomes. If the element under conId exists and is not a cv, only
     * ltd().ba(true) runs and no icon is added. If it is a cv, it is restyled in place. Only when
     * neither applies, or root or conId is null, is a new cv attached with btn.ot.
     */
    public static void setupButtonIcon(ytr btn, String conId, char glyph, wh root) {
        if (btn == null) return;
        try {
            if (root != null && conId != null) {
                try {
                    yi sn = root.hh(conId);
                    if (sn != null && !(sn instanceof cv)) {
                        if (btn.ltd() != null) btn.ltd().ba(true);
                        return;
                    }
                } catch (Throwable ignored) {}
            }

            cv te = null;
            if (root != null && conId != null) {
                try {
                    te = root.yp(conId, cv.class);
                } catch (Throwable ignored) {}
            }

            if (te != null) {
                setGlyph(te, glyph, 14f);
                try {
                    te.ecv().kj("fa");
                    te.ecv().kj("button-glyph");
                } catch (Throwable ignored) {}
                if (btn.ltd() != null) btn.ltd().ba(true);
                return;
            }
            cv icon = new cv(hh.kx(String.valueOf(glyph)));
            setGlyph(icon, glyph, 14f);
            try {
                icon.ecv().kj("fa");
                icon.ecv().kj("button-glyph");
            } catch (Throwable ignored) {}
            btn.ot(icon);
        } catch (Throwable t) {
            System.err.println("[WishPageHelper] Failed to setup button icon: " + t);
        }
    }

    /**
     * Wrappers are stripped repeatedly until a pass changes nothing. For example, " TextInput:
     * Optional[abc] " gives "abc". Null, "Optional.empty", "Optional[]" and "null" all give "".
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
            // The colon form is checked first so its colon is removed with it; this check catches
            // the bare prefix.
            if (s.startsWith("TextInput")) {
                s = s.substring("TextInput".length()).trim();
                changed = true;
            }
            if (s.contains("Optional[") && s.contains("]")) {
                // 9 is the length of "Optional[". lastIndexOf keeps inner brackets, so
                // "Optional[a[b]]" gives "a[b]". When "]" comes before the prefix, start > end and
                // nothing is cut.
                int start = s.indexOf("Optional[") + 9;
                int end = s.lastIndexOf("]");
                if (start <= end) {
                    s = s.substring(start, end).trim();
                    changed = true;
                }
            }
        }

        if (s.equalsIgnoreCase("Optional.empty") || s.equals("Optional[]") || s.equalsIgnoreCase("null")) {
            return "";
        }
        return s;
    }

    /**
     * ti.jze() is tried first. Its value is used only if non-empty; otherwise ti.bsi().toString()
     * is used. Any exception or null yields "".
     */
    public static String getInputValue(vg ti) {
        if (ti == null) return "";
        try {
            String d = ti.jze();
            if (d != null && !d.isEmpty()) {
                return cleanRawValue(d);
            }
        } catch (Throwable ignored) {}
        try {
            hh ts = ti.bsi();
            if (ts == null) return "";
            String s = ts.toString();
            if (s == null || s.isEmpty()) return "";
            return cleanRawValue(s);
        } catch (Throwable t) {
            return "";
        }
    }
}
