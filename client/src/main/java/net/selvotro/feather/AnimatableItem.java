/*
 * Marker interface for an item type that is a GeoAnimatable; it adds no members.
 */
package net.selvotro.feather;

import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;

public interface AnimatableItem extends GeoAnimatable {

}
