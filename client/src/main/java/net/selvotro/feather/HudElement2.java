/*
 * Contract for a HUD element's position, scale and size. The default scaled sizes multiply the
 * unscaled size by the scale: width 100 at scale 1.5 gives 150.0. The scale label joins the
 * translated term, ": " and the scale in the "#.##" format, which drops trailing zeros, so 2.0
 * shows as "2" and 1.5 as "1.5".
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

public interface HudElement2 {
    DecimalFormat scaleFormat = DecimalUtil.createFormat("#.##");

    // region abstract properties
    String getTitle();

    double getScreenY();

    double getScreenX();

    double getScale();

    void setScale(double scale);

    double getRelativeX();

    double getRelativeY();

    double getRawX();

    double getRawY();

    int getWidth();

    int getHeight();

    void setHeight(int height);

    void setWidth(int width);
    // endregion abstract properties

    default double getScaledHeight() {
        return (double) this.getHeight() * this.getScale();
    }

    default double getScaledWidth() {
        return (double) this.getWidth() * this.getScale();
    }

    @Deprecated
    ScaledMatrixHelper getBounds();

    default String getScaleLabel() {
        return TextUtil.translate("feather.commonterm.scale") + ": "
                + scaleFormat.format(this.getScale());
    }

    default boolean isVisible() {
        return true;
    }

    void setPosition(double x, double y);

    void setRawPosition(double x, double y);
}
