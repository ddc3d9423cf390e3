package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

/**
 * Implementations provide the scaling ratios and offsets used to convert Minecraft window coordinates to system
 * coordinates.
 */
@ImplementedBy(SystemUtilImpl.class)
public interface SpatialMetrics {
    /**
     * Returns the horizontal scaling factor.
     *
     * @return the scaling factor
     */
    double getWidthRatio();

    /**
     * Returns the vertical scaling factor.
     *
     * @return the scaling factor
     */
    double getHeightRatio();

    /**
     * Horizontal translation applied to the Minecraft window. If the value is zero, the Minecraft window coordinate
     * can be used without requiring a translation.
     *
     * @return the horizontal translation in screen coordinates
     */
    int getOffsetX();

    /**
     * Vertical translation applied to the Minecraft window. If the value is zero, the Minecraft window coordinate
     * can be used without requiring a translation.
     *
     * @return the vertical translation in screen coordinates
     */
    int getOffsetY();
}
