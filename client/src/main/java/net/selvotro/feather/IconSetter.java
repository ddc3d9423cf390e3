package net.selvotro.feather;

import java.awt.Color;
import java.util.Locale;

/**
 * Small helpers shared by the editor pages (waypoints, auto text, chat tabs, packs, screenshots,
 * streaks): loading their markup, reading inputs, styling labels and showing toasts.
 */
public final class IconSetter {

    private IconSetter() {
    }

    /** A fresh instance of the template. */
    public static UiRoot loadTemplate(String id) {
        return UiLoader.loadTemplate(id).create();
    }

    /** Applies the stylesheet to the page, then builds the template into it. */
    public static UiRoot loadWithStyle(Box page, String templateId, String sheetId) {
        UiLoader.loadSheet(sheetId).apply(page);
        return UiLoader.loadTemplate(templateId).instantiate(page);
    }

    /** The text typed into an input; empty when it holds none. */
    public static String getText(TextElement input) {
        return input.getContent().map(Object::toString).orElse("");
    }

    public static void setFontWeight(TextElement label, int weight) {
        label.setValue(TextElement.FONT_WEIGHT, weight);
    }

    public static void setMaxWidth(Node2 node, float width) {
        node.setMaxWidth(LayoutValue.ofPoints(width));
    }

    /** Keeps a label on one line, cut with an ellipsis where it runs out of room. */
    public static void clipOverflow(TextElement label) {
        label.setValue(TextElement.MAX_LINES, 1);
        label.setValue(TextElement.TEXT_OVERFLOW, TextOverflow.ELLIPSIS);
    }

    /** A toast titled with the translated key. */
    public static void showNotification(String titleKey, String body) {
        showToast(FlowTranslator.translate(titleKey), body);
    }

    public static void showToast(String title, String body) {
        GuiceServices.getInstance(FlowNotifications.class).info(title, body);
    }

    /** "#RRGGBB"; the alpha is left out. */
    public static String toHex(Color color) {
        return String.format(Locale.ROOT, "#%06X", color.getRGB() & 0xFFFFFF);
    }

    /**
     * Reads "#RRGGBB" or "#RRGGBBAA" (the hash is optional); six digits give an opaque colour.
     *
     * @throws NumberFormatException when the text is no such colour
     */
    public static Color parseHex(String hex) {
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        if (digits.length() == 6) {
            return new Color(Integer.parseInt(digits, 16));
        }
        if (digits.length() == 8) {
            long rgba = Long.parseLong(digits, 16);
            return new Color((int) (rgba >>> 24) & 0xFF, (int) (rgba >>> 16) & 0xFF, (int) (rgba >>> 8) & 0xFF, (int) rgba & 0xFF);
        }
        throw new NumberFormatException("Not a hex colour: '" + hex + "'");
    }
}
