/*
 * Wraps a widget in a new container element sized from it: the container comes from a supplier
 * (UiElement::new by default), gets the widget's width and height plus offsets, and takes the
 * original widget as its child, with centering flags set on that widget. The shorter overloads
 * default to zero offsets and centering on both axes.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

public class WidgetCopier {

    public static UiElement copy(UiElement widget) {
        return copy(UiElement::new, widget, 0, 0, true, true);
    }

    public static UiElement copy(UiElement widget, boolean centerX, boolean centerY) {
        return copy(UiElement::new, widget, 0, 0, centerX, centerY);
    }

    public static UiElement copy(UiElement widget, int widthOffset, int heightOffset) {
        return copy(UiElement::new, widget, widthOffset, heightOffset, true, true);
    }

    public static UiElement copy(UiElement widget, int widthOffset, int heightOffset, boolean centerX, boolean centerY) {
        return copy(UiElement::new, widget, widthOffset, heightOffset, centerX, centerY);
    }

    public static UiElement copy(Supplier<? extends UiElement> element, UiElement widget, int widthOffset, int heightOffset) {
        return copy(element, widget, widthOffset, heightOffset, true, true);
    }

    public static UiElement copy(Supplier<? extends UiElement> element, UiElement widget, int widthOffset, int heightOffset, boolean centerX, boolean centerY) {
        // A null supplier yields null before the widget is read.
        if (element == null) {
            return null;
        } else {
            UiElement widgetCopy = element.get();
            widgetCopy.setWidth(widget.getWidth() + widthOffset);
            widgetCopy.setHeight(widget.getHeight() + heightOffset);
            // The centering flags go on the wrapped widget, not on the container; a 100×20 widget
            // with offsets 4 and 2 sits in a 104×22 container.
            widget.setVerticallyCentered(centerY);
            widget.setHorizontallyCentered(centerX);
            widgetCopy.addChild(widget);
            return widgetCopy;
        }
    }
}
