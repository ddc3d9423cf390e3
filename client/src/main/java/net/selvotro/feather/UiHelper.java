/*
 * Static helpers that build Box panels and TextElements with style class names attached, switch
 * text to the solid icon font showing one glyph, set a solid background colour, turn a style class
 * on or off, and queue a change on a node's scheduler instead of applying it at once.
 */
package net.selvotro.feather;

final class UiHelper {

    private UiHelper() {
    }

    static Box createPanel(String debugName, String... classes) {
        Box panel = new Box(debugName);
        for (String cssClass : classes) {
            panel.getStyleSet().addName(cssClass);
        }
        return panel;
    }

    static TextElement createTextFromKey(String key, String... classes) {
        return createText(FlowTranslator.translate(key), classes);
    }

    static TextElement createText(String value, String... classes) {
        TextElement text = new TextElement(TextSequence.of(value));
        for (String cssClass : classes) {
            text.getStyleSet().addName(cssClass);
        }
        return text;
    }

    /**
     * Sets the icon font at weight 900 and replaces the existing text with the single glyph.
     */
    static void applyIconGlyph(TextElement text, char glyph) {
        text.setValue(TextElement.FONT_FAMILY, FlowFont.FontFamily.ICONS_SOLID);
        text.setValue(TextElement.FONT_WEIGHT, 900);
        text.setContent(TextSequence.of(String.valueOf(glyph)));
    }

    static void setBackgroundColor(Box panel, int argb) {
        panel.setValue(Box.BACKGROUND, SolidColor.of(argb));
    }

    static void toggleCssClass(SceneNode node, String cssClass, boolean on) {
        if (on) {
            node.getStyleSet().addName(cssClass);
        } else {
            node.getStyleSet().removeName(cssClass);
        }
    }

    static void scheduleUpdate(SceneNode node, Runnable change) {
        // Submitted as a STRUCTURE change with ASAP timing, so it runs through the node's
        // scheduler and not at the call site.
        node.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(change);
    }
}
