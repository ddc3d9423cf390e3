/*
 * Exposes a client item slot through ItemSlotView: the x, y and index getters return shadowed
 * final fields, and the item getters read the slot's stack through the shadowed method_7677.
 * Stacks are cast straight to ItemDetails. On an empty slot one item getter returns null while the
 * other builds a fallback stack.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemDetails;
import net.selvotro.feather.ItemSlotView;
import net.selvotro.vendor.org.checkerframework.checker.nullness.qual.Nullable;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1735.class)
public abstract class SlotMixin implements ItemSlotView {
    @Shadow @Final public int field_7873;

    @Shadow @Final public int field_7872;

    @Shadow public abstract class_1799 method_7677();

    @Shadow @Final private int field_7875;

    @Unique
    public boolean isStackEmpty(class_1799 itemStack) {
        return itemStack.method_7960();
    }

    @Unique
    public @Nullable
    class_1799 feather$getItemStack() {
        return method_7677();
    }

    @Override
    public int getX() {
        return field_7873;
    }

    @Override
    public int getY() {
        return field_7872;
    }

    @Override
    public int getInterfaceIndex() {
        return field_7875;
    }

    @Override
    public @Nullable ItemDetails getItemInterface() {
        class_1799 stack = feather$getItemStack();
        // Returns null whenever isStackEmpty reports true, so callers of this getter must handle
        // null for an empty slot.
        return !isStackEmpty(stack) ? (ItemDetails) stack : null;
    }

    @Override
    public ItemDetails getRawItemInterface() {
        class_1799 stack = feather$getItemStack();
        // For a missing stack or item, builds a new stack of class_1802.field_8162 with its count
        // set to 0, so this raw getter returns a non-null value on those paths.
        if (stack == null || stack.method_7909() == null) {
            class_1799 tmp = new class_1799(class_1802.field_8162);
            tmp.method_7939(0);
            return (ItemDetails) tmp;
        }

        return (ItemDetails) feather$getItemStack();
    }
}
