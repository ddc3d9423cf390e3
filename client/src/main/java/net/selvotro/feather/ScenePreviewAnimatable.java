/*
 * Declares no members of its own; it only extends GeoAnimatable.
 */
package net.selvotro.feather;

import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;

public interface ScenePreviewAnimatable extends GeoAnimatable {
}
