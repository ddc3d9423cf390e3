/*
 * Hooks two methods of class_634 to raise client events. Inside method_11150, just before
 * class_1799.method_7934 is called, the captured stack goes to PickupListener.EVENT when the
 * captured class_1309 is the local player. After method_11109 returns,
 * ScreenUpdateListener.updateEvent receives the menu that the slot packet addressed, but only if
 * that menu has the slot. Both hooks read the player from class_310.method_1551().field_1724.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.PickupListener;
import net.selvotro.feather.ScreenUpdateListener;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2653;
import net.minecraft.class_2775;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPacketListenerMixin5 {


    @Inject(
        method = "method_11150",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1799;method_7934(I)V"
        )
    )
    private void onTakeItemEntity(
        class_2775 clientboundTakeItemEntityPacket, CallbackInfo ci,
        @Local class_1309 livingEntity, @Local class_1799 itemStack
    ) {
        // This is a reference comparison, so a pickup by any other living entity raises no event.
        // The stack is captured before method_7934 runs on it.
        if (livingEntity == class_310.method_1551().field_1724) {
            PickupListener.EVENT.invoker().onPickup(itemStack);
        }
    }


    @Inject(method = "method_11109", at = @At("RETURN"))
    private void onSetSlot(class_2653 packet, CallbackInfo ci) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        int slotId = packet.method_11450();
        class_1703 menu = null;
        // The packet's container id picks the menu. If it matches field_7763 of the open menu,
        // field_7512 is used. Otherwise ids 0 and -2 use field_7498. Any other id leaves menu
        // null, so no event fires. For example, id 5 with an open menu of id 3 gives null.
        if (packet.method_11452() == player.field_7512.field_7763) {
            menu = player.field_7512;
        } else if (packet.method_11452() == 0 || packet.method_11452() == -2) {
            menu = player.field_7498;
        }

        class_1735 slot = (menu != null) ? menu.method_7611(slotId) : null;
        // The event fires only when method_7611 returned a slot. Only the menu is passed on, not
        // the slot.
        if (slot != null) {
            ScreenUpdateListener.updateEvent.invoker().onUpdate(menu);
        }
    }
}
