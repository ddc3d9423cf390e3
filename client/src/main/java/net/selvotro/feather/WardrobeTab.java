/*
 * Builds a pressable tab from a UI template, puts the id into its label and tooltip, hosts an icon
 * image, and toggles an active style when asked.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

/**
 * Wardrobe tab with an icon and a text label.
 */
@ProfileClass
final class WardrobeTab extends PressableWidget {
    static final String TAB_LAYOUT_PATH = "dawn:ui/wardrobe/wardrobe-tab.xml";

    WardrobeTab(String id, String iconImagePath, Runnable onAction) {
        super("Wardrobe Tab " + id);

        var root = UiLoader.loadTemplate("wish:ui/wardrobe/wardrobe-tab.xml").instantiate(this);

        // One text sequence serves as both the visible label and the tooltip.
        TextSequence label = TextSequence.of(id);
        root.getNode("label", TextElement.class).setContent(label);
        root.getNode("tooltip", TextElement.class).setContent(label);

        ImageElement icon = new ImageElement(iconImagePath);
        icon.getStyleSet().addName("control-icon-image");
        // CONTAIN scales the icon to fit its host without cropping.
        icon.setObjectFit(ImageElement.ObjectFit.CONTAIN);
        root.getNode("iconHost", Box.class).addChild(icon);

        setAction(onAction);
    }

    void setActive(boolean active) {
        // The active style name lets the stylesheet mark the selected tab.
        if (active) {
            getStyleSet().addName("active");
        } else {
            getStyleSet().removeName("active");
        }
    }
}
