/*
 * Wraps an existing UiElement in a new container that is sized to the element plus an offset.
 * Every overload forwards to the six-argument method. Where a caller leaves values out, it fills
 * in UiElement::new as the container, zero offsets and centred anchors.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

public class ElementCopier {

    public static UiElement copyElement(final UiElement baseElement) {
        return copyElement(UiElement::new, baseElement, 0, 0, true, true);
    }

    public static UiElement copyElement(final UiElement baseElement, final boolean horizontalUiAnchorCentered, final boolean verticalUiAnchorCentered) {
        return copyElement(UiElement::new, baseElement, 0, 0, horizontalUiAnchorCentered, verticalUiAnchorCentered);
    }

    public static UiElement copyElement(final UiElement baseElement, final int offsetX, final int offsetY) {
        return copyElement(UiElement::new, baseElement, offsetX, offsetY, true, true);
    }

    public static UiElement copyElement(final UiElement baseElement, final int offsetX, final int offsetY, final boolean horizontalUiAnchorCentered, final boolean verticalUiAnchorCentered) {
        return copyElement(UiElement::new, baseElement, offsetX, offsetY, horizontalUiAnchorCentered, verticalUiAnchorCentered);
    }

    public static UiElement copyElement(final Supplier<? extends UiElement> container, final UiElement baseElement, final int offsetX, final int offsetY) {
        return copyElement(container, baseElement, offsetX, offsetY, true, true);
    }

    /**
     * The base element is not cloned: the same object gets its centring flags set and is added as
     * the container's child. For example, a 20 by 10 element with offsets 4 and 2 gives a 24 by 12
     * container. A null supplier returns null before anything is touched.
     */
    public static UiElement copyElement(final Supplier<? extends UiElement> container, final UiElement baseElement, final int offsetX, final int offsetY, final boolean horizontalUiAnchorCentered, final boolean verticalUiAnchorCentered) {
        if (container == null) {
            return null;
        }
        final UiElement uiElement = container.get();
        uiElement.setWidth(baseElement.getWidth() + offsetX);
        uiElement.setHeight(baseElement.getHeight() + offsetY);
        baseElement.setVerticallyCentered(verticalUiAnchorCentered);
        baseElement.setHorizontallyCentered(horizontalUiAnchorCentered);
        uiElement.addChild(baseElement);
        return uiElement;
    }
}
