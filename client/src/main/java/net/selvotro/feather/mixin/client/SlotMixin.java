/*
 * Exposes the target slot through InterfaceSlot. The shadowed fields behind getX, getY and
 * getInterfaceIndex are returned directly, and the slot's stack is returned cast to ItemData.
 * getItemInterface gives null for an empty stack. getRawItemInterface falls back to a new
 * class_1802.field_8162 stack with count 0 when the stack or its item is null.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.InterfaceSlot;
import net.selvotro.feather.ItemData;
import net.selvotro.vendor.org.checkerframework.checker.nullness.qual.Nullable;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1735.class)
public abstract class SlotMixin implements InterfaceSlot {

    @Shadow @Final public int field_7873;
    @Shadow @Final public int field_7872;
    @Shadow @Final private int field_7875;

    @Shadow public abstract class_1799 method_7677();

    @Unique
    public boolean isEmptyStack(class_1799 itemStack) {
        return itemStack.method_7960();
    }

    @Unique
    public @Nullable class_1799 feather$getItemStack() {
        class_1799 itemStack = this.method_7677();
        return itemStack;
    }

    @Override
    public int getX() {
        return this.field_7873;
    }

    @Override
    public int getY() {
        return this.field_7872;
    }

    @Override
    public int getInterfaceIndex() {
        return this.field_7875;
    }

    @Override
    public @Nullable ItemData getItemInterface() {
        class_1799 itemStack = this.feather$getItemStack();
        boolean isEmpty = this.isEmptyStack(itemStack);
        // The cast succeeds only if the stack's runtime class implements ItemData. Because the
        // empty check comes first, an empty slot yields null rather than an empty ItemData.
        return !isEmpty ? (ItemData) (Object) itemStack : null;
    }

    @Override
    public ItemData getRawItemInterface() {
        class_1799 itemStack = this.feather$getItemStack();
        if (itemStack != null && itemStack.method_7909() != null) {
            return (ItemData) (Object) this.feather$getItemStack();
        } else {
            class_1799 itemStack2 = new class_1799(class_1802.field_8162);
            // The fallback is a fresh object on every call, with its count set to 0 after
            // construction.
            itemStack2.method_7939(0);
            return (ItemData) (Object) itemStack2;
        }
    }
}
