/*
 * An accessor interface exposing layers, display context, hand side, and settable entity and
 * item-stack references through feather$-prefixed methods. A nested interface exposes an item
 * transform.
 */
package net.selvotro.feather;

import net.minecraft.class_10444;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

public interface ItemRenderAccessor {
	/**
	 * An interface field is implicitly public, static and final. This means a single Holder,
	 * initially holding null, is shared by every implementer.
	 */
	Holder<class_1799> itemStackCache = new Holder<>(null);

	class_10444.class_10446[] feather$layers();

	class_811 feather$displayContext();

	boolean feather$isLeftHand();

	void feather$setEntity(class_1297 entity);

	@Nullable
	class_1297 feather$getEntity();

	void feather$setItemStack(class_1799 itemStack);

	@Nullable
	class_1799 feather$getItemStack();

	interface ItemTransformAccessor {
		class_804 feather$getItemTransform();
	}
}
