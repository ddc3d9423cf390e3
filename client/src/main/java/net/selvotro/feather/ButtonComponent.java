/*
 * A Box named "Button" that holds one TextElement, with its content centred and a 2-point margin
 * on every edge. A static block sets class-level defaults for the outline and background colours,
 * and describe reports the text rather than the box.
 */
package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaJustify;

public class ButtonComponent extends Box {

    static {
        OUTLINE_COLOR.setDefault(ButtonComponent.class,
                SolidColor.of(0xFF000000));

        BACKGROUND.setDefault(ButtonComponent.class,
                SolidColor.of(0xFFC6D8D3));
    }

    private final TextElement content;

    public ButtonComponent(TextSequence content) {
        super("Button");

        this.content = new TextElement(content);
        this.content.setJustifyContent(YogaJustify.CENTER);
        this.content.setAlignItems(YogaAlign.CENTER);
        this.content.setMargin(YogaEdge.ALL, LayoutValue.ofPoints(2.0f));

        this.addChild(this.content);
    }

    @Override
    public String describe() {
        // Delegates to the child text element, so the button is described by its label.
        return this.content.describe();
    }
}
