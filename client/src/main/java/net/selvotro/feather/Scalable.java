/*
 * Defines an element with a title, position, offset, anchor, integer size and scale; default
 * methods derive the scaled size and a scale label from these.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

public interface Scalable {
    DecimalFormat scaleFormat = NumberFormats.createFormatter("#.##");

    String getTitle();

    double getX2();

    double getY2();

    double getScale();

    void setScale(double scale);

    double getOffsetX();

    double getOffsetY();

    double getAnchorX();

    double getAnchorY();

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    /**
     * Example: height 20 at scale 1.5 gives 30.0.
     */
    default double getScaledHeight() {
        return (double) this.getHeight() * this.getScale();
    }

    default double getScaledWidth() {
        return (double) this.getWidth() * this.getScale();
    }

    /**
     * The shared #.## format shows at most two decimals, so 1.5 prints as 1.5 and 2.0 as 2.
     */
    default String getScaleLabel() {
        return TextUtils.translate("wish.commonterm.scale") + ": " + scaleFormat.format(this.getScale());
    }

    default boolean isVisible() {
        return true;
    }

    void setPosition(double x, double y);

    void setOffset(double x, double y);
}
