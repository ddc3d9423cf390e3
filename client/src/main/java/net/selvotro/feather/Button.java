/*
 * Builds a pressable row widget made of a hidden icon box followed by a text label, both centered
 * and not stretched. Variant, size and highlight state are kept in fields and mirrored onto the
 * button's style set as class names, so styling follows whichever setter ran last. setIcon and
 * clearIcon swap the icon box's single child and toggle whether the box is shown.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;

@ProfileClass
public class Button extends PressableWidget {

    /**
     * Style-class names: the setters below toggle names equal to the first five on the button
     * itself, while LABEL_CLASS and ICON_CLASS tag the two children.
     */
    public static final String VARIANT_PRIMARY = "primary";
    public static final String VARIANT_SECONDARY = "secondary";
    public static final String SIZE_SMALL = "small";
    public static final String SIZE_MEDIUM = "medium";
    public static final String SIZE_LARGE = "large";
    public static final String HIGHLIGHT = "highlight";
    public static final String LABEL_CLASS = "button-label";
    public static final String ICON_CLASS = "button-icon";
    private final Box iconWidget;
    private final TextElement labelWidget;

    /**
     * Size DEFAULT adds no size class, and the constructor never calls setSize, so a new button
     * carries no size name.
     */
    private ButtonVariant variant = ButtonVariant.SECONDARY;
    private ButtonSize size = ButtonSize.DEFAULT;
    private boolean highlighted;

    public Button(TextSequence text) {
        this(text, ButtonVariant.SECONDARY);
    }

    public Button(TextSequence text, ButtonVariant variant) {
        super("Button");
        this.setFlexDirection(YogaFlexDirection.ROW);
        this.setAlignItems(YogaAlign.CENTER);
        this.setJustifyContent(YogaJustify.CENTER);
        this.setFlexGrow(0.0F);
        // The icon box is added before the label, so it sits ahead of the label in the row, and it
        // stays hidden until setIcon runs.
        this.iconWidget = new Box("Button Icon");
        this.iconWidget.getStyleSet().addName(ICON_CLASS);
        this.iconWidget.setFlexGrow(0.0F);
        this.iconWidget.setShown(false);
        this.addChild(this.iconWidget);
        this.labelWidget = new TextElement(text);
        this.labelWidget.getStyleSet().addName(LABEL_CLASS);
        this.labelWidget.setFlexGrow(0.0F);
        this.addChild(this.labelWidget);
        // This name is seeded and then replaced at once by setVariant, which removes both variant
        // names before adding one.
        this.getStyleSet().addName("secondary");
        this.setVariant(variant);
    }

    public TextElement getLabel() {
        return this.labelWidget;
    }

    public void setText(TextSequence text) {
        this.labelWidget.setContent(text);
    }

    /**
     * Clearing first means the box holds only the latest icon.
     */
    public void setIcon(SceneNode icon) {
        this.iconWidget.clearChildren();
        this.iconWidget.addChild(icon);
        this.iconWidget.setShown(true);
    }

    public void clearIcon() {
        this.iconWidget.clearChildren();
        this.iconWidget.setShown(false);
    }

    public Box getIconWidget() {
        return this.iconWidget;
    }

    public ButtonVariant getVariant() {
        return this.variant;
    }

    public void setVariant(ButtonVariant variant) {
        this.variant = variant;
        this.getStyleSet().removeName("primary");
        this.getStyleSet().removeName("secondary");
        // Exactly one variant name remains; any value other than PRIMARY, null included, yields
        // "secondary".
        this.getStyleSet().addName(variant == ButtonVariant.PRIMARY ? "primary" : "secondary");
    }

    public ButtonSize getSize() {
        return this.size;
    }

    /**
     * All three size names are cleared first, so DEFAULT leaves none: SMALL followed by DEFAULT
     * removes "small" and adds nothing.
     */
    public void setSize(ButtonSize size) {
        this.size = size;
        this.getStyleSet().removeName("small");
        this.getStyleSet().removeName("medium");
        this.getStyleSet().removeName("large");
        if (size == ButtonSize.SMALL) {
            this.getStyleSet().addName("small");
        } else if (size == ButtonSize.MEDIUM) {
            this.getStyleSet().addName("medium");
        } else if (size == ButtonSize.LARGE) {
            this.getStyleSet().addName("large");
        }
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * The highlighted field and the "highlight" class always change together.
     */
    public void setHighlighted(boolean highlight) {
        this.highlighted = highlight;
        if (highlight) {
            this.getStyleSet().addName("highlight");
        } else {
            this.getStyleSet().removeName("highlight");
        }
    }

    @Override
    public String describe() {
        // The description is prefixed so the element reads as a button.
        return "Button " + this.labelWidget.describe();
    }

    public enum ButtonVariant {
        PRIMARY, SECONDARY
    }

    public enum ButtonSize {
        SMALL, MEDIUM, LARGE, DEFAULT
    }
}
