/*
 * Accessor interface that exposes item rendering state (layers, display context, hand side) and
 * lets callers attach an entity and an item stack to it.
 */
package net.selvotro.feather;

import net.minecraft.class_10444;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

public interface ItemRenderAccess {

    class_10444.class_10446[] feather$layers();

    class_811 feather$displayContext();

    boolean feather$isLeftHand();

    void feather$setEntity(class_1297 entity);

    @Nullable class_1297 feather$getEntity();

    void feather$setItemStack(class_1799 itemStack);

    @Nullable class_1799 feather$getItemStack();

    interface ItemTransformAccess {
        class_804 feather$getItemTransform();
    }

    /**
     * As an interface field this is implicitly static and final, so a single holder, starting at
     * null, is shared by every user.
     */
    MutableReference<class_1799> defaultHolder = new MutableReference<>(null);

}
