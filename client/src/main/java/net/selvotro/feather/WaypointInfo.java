/*
 * Read-only block position, optional name and colour exposed by WaypointSource collections.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface WaypointInfo {

    int getPosX();

    int getPosY();

    int getPosZ();

    @Nullable String getName();

    ChromaColor getColor();
}
