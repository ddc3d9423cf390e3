/*
 * Position, name and color that WaypointRenderer reads to draw one marker.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface WaypointView {
    int getPosX();
    int getPosY();
    int getPosZ();
    @Nullable
    String getName();
    ColorSetting getColor();
}
