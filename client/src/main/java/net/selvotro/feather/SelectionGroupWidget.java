/*
 * Groups several Scalable elements so they can be moved and scaled as one. The constructor
 * measures their joint bounding box and each element's centre relative to it, and later moves or
 * scale changes place every element again from those stored offsets. Throughout, getX2 and offsetY
 * serve as the vertical axis and getY2 and offsetX as the horizontal one. The group itself reports
 * that it is not visible.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SelectionGroupWidget extends AnchoredPosition2 {

    /**
     * The pattern shows the mixed-scale percentage with no decimals.
     */
    DecimalFormat scaleFormat2 = NumberFormats.createFormatter("#");

    protected double scale = 1d;
    /**
     * Only recalculateBounds writes this, and only to true, so once scales differ it stays set.
     */
    protected boolean mixedScale = false;

    int height = 0;
    int width = 0;

    Set<Scalable> elements = new HashSet<>();
    Map<Scalable, Double> relativeXs = new HashMap<>();
    Map<Scalable, Double> relativeYs = new HashMap<>();

    public SelectionGroupWidget(Collection<Scalable> elements) {
        super(Anchor.TOP_LEFT, 0, 0);
        this.elements.addAll(elements);
        this.recalculateBounds();
        this.recalculateRelativePositions();
    }

    public boolean containsElement(Scalable element) {
        return elements.contains(element);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    public void recalculateBounds() {
        double top = -2147483647, bottom = 2147483647, left = 2147483647, right = -2147483647;

        double commonScale = -1;

        for (Scalable element : elements) {
            double eTop = element.getX2() + element.getScaledHeight();
            double eBottom = element.getX2();
            double eLeft = element.getY2();
            double eRight = element.getY2() + element.getScaledWidth();

            top = Math.max(top, eTop);
            bottom = Math.min(bottom, eBottom);
            right = Math.max(right, eRight);
            left = Math.min(left, eLeft);

            double eScale = element.getScale();
            if (commonScale < 0) {
                commonScale = eScale;
            } else {
                // Scales count as equal when they match at two decimals: 1.004 and 1.0 both round
                // to 100, while 1.0 and 1.01 do not.
                if (Math.round(commonScale * 100) != Math.round(eScale * 100)) {
                    mixedScale = true;
                }
            }
        }

        // With mixed scales the previous group scale is kept, which is 1 at construction.
        if (!mixedScale) {
            scale = commonScale;
        }

        // Sizes are stored unscaled: a span of 150 at a common scale of 1.5 gives 100.
        height = (int) Math.ceil((top - bottom) / getScale());
        width = (int) Math.ceil((right - left) / getScale());
        offsetX = left;
        offsetY = bottom;

        super.setOffset(offsetX, offsetY);
    }

    /**
     * Offsets run from the group origin to each element's centre and are divided by the group
     * scale, so applyRelativePositions can multiply them by a new scale. This reads the origin set
     * by recalculateBounds, so that method must run first.
     */
    public void recalculateRelativePositions() {
        relativeXs.clear();
        relativeYs.clear();

        for (Scalable element : elements) {
            relativeXs.put(element, (element.getY2() + (element.getScaledWidth() / 2d) - this.getY2()) / this.getScale());
            relativeYs.put(element, (element.getX2() + (element.getScaledHeight() / 2d) - this.getX2()) / this.getScale());
        }
    }

    public void applyRelativePositions() {
        for (Scalable element : elements) {
            double relX = relativeXs.get(element);
            double relY = relativeYs.get(element);

            element.setPosition(this.getY2() + relX * this.getScale(), this.getX2() + relY * this.getScale());
        }
    }

    @Override
    public String getTitle() {
        return "wish.commonterm.selection";
    }

    @Override
    public String getScaleLabel() {
        String result = TextUtils.translate("wish.commonterm.scale") + ": ";
        if (mixedScale) {
            result += TextUtils.translate("wish.commonterm.mixed") + " ~" + scaleFormat2.format(getScale() * 100) + "%";
        } else {
            result += scaleFormat.format(getScale());
        }
        return result;
    }

    @Override
    public double getScale() {
        return scale;
    }

    @Override
    public void setScale(double scale) {
        // Each element is scaled by the ratio of the new group scale to the old one, which keeps
        // their relative sizes: going from 1 to 2 turns an element at 0.5 into 1.
        double modifier = scale / this.scale;
        this.scale = scale;

        for (Scalable element : elements) {
            element.setScale(element.getScale() * modifier);
        }

        applyRelativePositions();
    }

    @Override
    public void setOffset(double posX, double posY) {
        // Moving the group places every element again from its stored offset.
        super.setOffset(posX, posY);
        applyRelativePositions();
    }

    @Override
    public void setPosition(double posX, double posY) {
        super.setPosition(posX, posY);
        applyRelativePositions();
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

}
