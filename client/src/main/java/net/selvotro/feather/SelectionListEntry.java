/*
 * Geometry and parent access for a selection list in a pack list container.
 */
package net.selvotro.feather;

public interface SelectionListEntry {

	int feather$getItemWidth();

	int feather$getWidth();

	int feather$getHeight();

	int feather$getItemHeight();

	int feather$getX();

	int feather$getY();

	PackListContainer feather$getParent();

	void feather$setParent(PackListContainer parent);

}
