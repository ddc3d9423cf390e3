/*
 * Wraps a set of HUD elements in one invisible element so they can be moved and scaled together.
 * recomputeBounds sets the box position, size and shared scale from the members. recomputeOffsets
 * records each member's point relative to the box, divided by the scale. applyOffsets writes
 * member positions back from those after each move or scale change. The constructor runs these in
 * order because offsets depend on the position set by recomputeBounds.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A selection widget, controls other elements. Not a top level element, exists within a tab window.
 */
public class SelectionWidget extends AnchoredElement {
    DecimalFormat scaleFormat2 = DecimalUtil.createFormat("#");
    protected double scale = 1;
    protected boolean mixedScale = false;

    /**
     * getWidth returns gridHeight and getHeight returns gridWidth.
     */
    int gridHeight = 0, gridWidth = 0;

    Set<HudElement2> selected = new HashSet<>();
    Map<HudElement2, Double> relativeX = new HashMap<>();
    Map<HudElement2, Double> relativeY = new HashMap<>();
    ScaledMatrixHelper dragHandler;

    public SelectionWidget(Collection<HudElement2> initialSelection) {
        super(Anchor.TOP_LEFT, 0, 0);
        selected.addAll(initialSelection);
        this.recomputeBounds();
        this.recomputeOffsets();
        this.dragHandler = new ScaledMatrixHelper(this);
    }

    public boolean isSelected(HudElement2 element2) {
        return this.selected.contains(element2);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * maxX and minX collect screen Y extents, with the far edge at screen Y plus scaled width.
     * minY and maxY collect screen X extents, with the far edge at screen X plus scaled height;
     * minY keeps the largest value and maxY the smallest. The box origin therefore ends up at the
     * smallest screen X and the smallest screen Y.
     */
    public void recomputeBounds() {
        double maxX = -Integer.MAX_VALUE;
        double minX = Integer.MAX_VALUE;
        double maxY = Integer.MAX_VALUE;
        double minY = -Integer.MAX_VALUE;
        double lastScale = -1;
        for (HudElement2 element2 : this.selected) {
            double farX = element2.getScreenY() + element2.getScaledWidth();
            double closeX = element2.getScreenY();
            double farY = element2.getScreenX() + element2.getScaledHeight();
            double closeY = element2.getScreenX();

            maxX = Math.max(maxX, farX);
            minX = Math.min(minX, closeX);
            minY = Math.max(minY, farY);
            maxY = Math.min(maxY, closeY);

            double currentScale = element2.getScale();
            // Scales are compared at two decimal places: 1.004 and 0.996 both round to 100 and
            // match, while 1.0 and 1.01 round to 100 and 101 and set mixedScale.
            if (lastScale < 0) {
                lastScale = currentScale;
            } else if (Math.round(lastScale * 100) != Math.round(currentScale * 100)) {
                this.mixedScale = true;
            }
        }

        if (!mixedScale) {
            this.scale = lastScale;
        }

        // Spans are divided by the shared scale and rounded up; a span of 101 at scale 2 gives 51.
        this.gridHeight = (int) Math.ceil((maxX - minX) / this.getScale());
        this.gridWidth = (int) Math.ceil((minY - maxY) / this.getScale());

        this.offsetX = maxY;
        this.offsetY = minX;
        // Calls the super method directly, bypassing this class's override, so applyOffsets does
        // not run before the offsets exist.
        super.setRawPosition(this.offsetX, this.offsetY);
    }

    /**
     * Stores values in units independent of the scale, so that applyOffsets can multiply them by a
     * new scale to spread the members out or pull them together.
     */
    public void recomputeOffsets() {
        this.relativeX.clear();
        this.relativeY.clear();
        for (HudElement2 element2 : this.selected) {
            this.relativeX.put(element2, (element2.getScreenX() + element2.getScaledHeight() / 2.0 - this.getScreenX()) / this.getScale());
            this.relativeY.put(element2, (element2.getScreenY() + element2.getScaledWidth() / 2.0 - this.getScreenY()) / this.getScale());
        }
    }

    /**
     * Each selected element needs an entry from recomputeOffsets; unboxing a missing entry throws
     * NullPointerException, so recomputeOffsets must run after the selection changes.
     */
    public void applyOffsets() {
        for (HudElement2 element2 : selected) {
            double relX = this.relativeX.get(element2);
            double relY = this.relativeY.get(element2);
            element2.setPosition(getScreenX() + relX * this.getScale(), getScreenY() + relY * this.getScale());
        }
    }

    @Override
    public String getTitle() {
        return "feather.commonterm.selection";
    }

    @Override
    public String getScaleLabel() {
        String text = TextUtil.translate("feather.commonterm.scale") + ": ";
        if (this.mixedScale) {
            // With mixed scales, the label shows an approximate percentage through the "#" format;
            // for example, scale 1.234 shows "~123%".
            text += TextUtil.translate("feather.commonterm.mixed") + " ~" + this.scaleFormat2.format(this.getScale() * 100) + "%";
        } else {
            text += scaleFormat.format(this.getScale());
        }
        return text;
    }

    @Override
    public double getScale() {
        return this.scale;
    }

    @Override
    public void setScale(double scale) {
        // Multiplies each member by the ratio of new to old scale, so mixed scales keep their
        // proportions; going from 1.0 to 1.5 gives a factor of 1.5. The members are then
        // repositioned around the box at the new scale.
        double factor = scale / this.scale;
        this.scale = scale;


        for (HudElement2 element : this.selected) {
            element.setScale(element.getScale() * factor);
        }


        this.applyOffsets();
    }

    @Override
    public void setRawPosition(double x, double y) {
        super.setRawPosition(x, y);
        this.applyOffsets();
    }

    @Override
    public void setPosition(double x, double y) {
        super.setPosition(x, y);
        this.applyOffsets();
    }

    @Override
    public int getHeight() {
        return this.gridWidth;
    }

    @Override
    public void setWidth(int width) {
        this.gridWidth = width;
    }

    @Override
    public int getWidth() {
        return this.gridHeight;
    }

    @Override
    public void setHeight(int height) {
        this.gridHeight = height;
    }

    @Override
    public ScaledMatrixHelper getBounds() {
        return this.dragHandler;
    }
}
