package net.selvotro.feather;

/// Accessor exposing a slot's item size, size, position and parent list.
public interface SlotLayoutAccessor {

	int feather$getItemWidth();

	int feather$getWidth();

	int feather$getHeight();

	int feather$getItemHeight();

	int feather$getX();

	int feather$getY();

	ListPopulator feather$getParent();

	/**
	 * Replaces the value returned by feather$getParent.
	 */
	void feather$setParent(ListPopulator accessor);

}
