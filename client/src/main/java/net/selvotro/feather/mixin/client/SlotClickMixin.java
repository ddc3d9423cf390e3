/*
 * Hooks method_30010 at its head and at its return. At the head, a click on a valid slot index
 * asks the slotClickEvent listeners whether to cancel. A true answer stops the method, so the
 * return hook never runs for that click. At the return, a valid index first notifies the menu
 * update event and then, for a non-null slot, the backup click listeners. getSlots filters
 * field_7761 down to the InterfaceSlot entries.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.InventorySlots;
import net.selvotro.feather.InterfaceSlot;
import net.selvotro.feather.SlotClickListener;
import net.selvotro.feather.MenuUpdateListener;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2371;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires slot click listeners around doClick and exposes the menu's slots as InterfaceSlot.
 */
@Mixin(class_1703.class)
public abstract class SlotClickMixin implements InventorySlots {

    @Shadow
    public abstract class_1735 method_7611(int slotId);

    @Shadow @Final public class_2371<class_1735> field_7761;

    @Inject(method = "method_30010", at = @At("HEAD"), cancellable = true)
    public void cancelSlotClick(int i, int j, class_1713 actionType, class_1657 player, CallbackInfo ci) {
        // Only indices from 0 to size minus 1 reach the listeners: a 46-slot menu accepts 0 to 45,
        // and any negative index is ignored.
        if (i > -1 && i < this.field_7761.size()) {
            class_1735 slot = this.method_7611(i);
            if (slot != null) {
                if (SlotClickListener.slotClickEvent.invoker().onClicked((class_1703) (Object)this, slot, actionType))
                    ci.cancel();
            }
        }
    }

    @Inject(method = "method_30010", at = @At("RETURN"))
    public void onSlotClickReturn(int i, int j, class_1713 actionType, class_1657 player, CallbackInfo ci) {
        if (i > -1 && i < this.field_7761.size()) {
            // The update fires for any valid index, before the slot is looked up and even if that
            // slot turns out to be null.
            MenuUpdateListener.updateEvent.getValue().onUpdate((class_1703) (Object) this);
            class_1735 slot = this.method_7611(i);
            if (slot != null) {
                SlotClickListener.slotClickEventBackup.invoker().onClicked((class_1703)(Object)this, slot, actionType);
            }
        }
    }

    @Override
    public List<InterfaceSlot> getSlots() {
        // A new list is built on each call. Slots that do not implement InterfaceSlot are left out,
        // so an empty menu gives an empty list.
        ArrayList<InterfaceSlot> slots = new ArrayList<>(0);
        field_7761.forEach(slot -> { if (slot instanceof InterfaceSlot)
            slots.add((InterfaceSlot)slot); });
        return slots;
    }
}
