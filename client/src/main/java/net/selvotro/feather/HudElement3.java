/*
 * Contract for a scalable HUD element placed on screen. Implementers supply size, scale, title and
 * position, and the defaults derive the scaled box and a scale label from them.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

public interface HudElement3 {
    /**
     * Scale is shown with at most two decimal places.
     */
    DecimalFormat SCALE_FORMAT = DecimalUtil.createFormat("#.##");

    String getTitle();

    double getRelativeY();

    double getRelativeX();

    double getScale();

    void setX(double x);

    double getAnchorRightX();

    double getAnchorBottomY();

    double getAbsoluteX();

    double getAbsoluteY();

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    /**
     * Size times scale, so width 60 at scale 1.5 gives 90.
     */
    default double getScaledHeight() {
        return (double)this.getHeight() * this.getScale();
    }

    /**
     * Same product as the height, so changing the scale resizes the box without touching the
     * stored width.
     */
    default double getScaledWidth() {
        return (double)this.getWidth() * this.getScale();
    }

    default String getScaleLabel() {
        // Joins the translated term, a colon and the scale in SCALE_FORMAT.
        return TextUtil2.translate("feather.commonterm.scale") + ": " + SCALE_FORMAT.format(this.getScale());
    }

    /**
     * Elements can be dragged unless an implementer overrides this.
     */
    default boolean isDraggable() {
        return true;
    }

    void setPosition(double x, double y);

    void setPositionClamped(double x, double y);
}
