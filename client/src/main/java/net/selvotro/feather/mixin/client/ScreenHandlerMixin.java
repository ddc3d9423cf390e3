/*
 * Hooks method_30010 of class_1703 so listeners see each click on an in-range slot index, both
 * before and after the click runs. The head hook can stop the click entirely. The return hook
 * publishes an update and a second click event. The handler's slots are also exposed as
 * InterfaceSlot through getSlots.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.InterfaceSlot;
import net.selvotro.feather.InventorySlots;
import net.selvotro.feather.ScreenUpdateListener;
import net.selvotro.feather.SlotClickListener;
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

@Mixin(class_1703.class)
public abstract class ScreenHandlerMixin implements InventorySlots {

    @Shadow
    @Final
    public class_2371<class_1735> field_7761;

    @Shadow
    public abstract class_1735 method_7611(int slotIndex);

    @Inject(
            method = "method_30010",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onSlotClickHead(
        int slotId,
        int button,
        class_1713 clickType,
        class_1657 player,
        CallbackInfo ci
    ) {
        // Ids below 0, and ids at or past the slot count, are skipped. Values such as -1 or -999
        // never reach the listeners, and the click proceeds as usual.
        if (slotId > -1 && slotId < this.field_7761.size()) {
            class_1735 slot = this.method_7611(slotId);
            if (slot != null) {
                boolean handled = SlotClickListener.slotClickEvent
                        .invoker()
                        .onClicked((class_1703)(Object) this, slot, clickType);

                // A true result from the listener chain cancels method_30010 before its body runs.
                if (handled) {
                    ci.cancel();
                }
            }
        }
    }

    @Inject(
            method = "method_30010",
            at = @At("RETURN")
    )
    public void onSlotClickReturn(
            int slotId,
            int button,
            class_1713 clickType,
            class_1657 player,
            CallbackInfo ci
    ) {
        if (slotId > -1 && slotId < this.field_7761.size()) {
            // The update event fires for every in-range id, before slotClickEventBackup, even when
            // the slot lookup gives null.
            ScreenUpdateListener.updateEvent
                    .invoker()
                    .onUpdate((class_1703)(Object) this);

            class_1735 slot = this.method_7611(slotId);
            if (slot != null) {
                SlotClickListener.slotClickEventBackup
                        .invoker()
                        .onClicked((class_1703)(Object) this, slot, clickType);
            }
        }
    }

    @Override
    public List<InterfaceSlot> getSlots() {
        // Builds a new list on each call, keeping in their original order only the slots that
        // implement InterfaceSlot. The list is empty when none do.
        ArrayList<InterfaceSlot> slots = new ArrayList<>(0);
        this.field_7761.forEach(slot -> addIfSlot(slots, slot));
        return slots;
    }

    private static void addIfSlot(ArrayList slots, class_1735 part) {
        if (part instanceof InterfaceSlot) {
            slots.add((InterfaceSlot) part);
        }
    }
}
