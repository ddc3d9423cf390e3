/*
 * Turns two of class_634's packet handlers into feather events without changing how either packet
 * is handled. Inside handleTakeItemEntity, the picked-up stack is passed to ItemPickupListener,
 * but only when the collecting entity is the same object as class_310.method_1551().field_1724.
 * After handleContainerSetSlot returns, the menu of that same object that matches the packet's
 * window id is passed to MenuUpdateListener.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemPickupListener;
import net.selvotro.feather.MenuUpdateListener;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2653;
import net.minecraft.class_2775;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(class_634.class)
public class ClientPacketListenerMixin2 {

    /**
     * Intercept item pickups
     */
    @Inject(
            method = "handleTakeItemEntity",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;shrink(I)V"),
            locals = LocalCapture.CAPTURE_FAILEXCEPTION
    )
    private void onTakeItemEntity(
            class_2775 packet,
            CallbackInfo ci,
            class_1297 itemEntityObj,
            class_1309 entityObj,
            class_10017 dsr,
            class_1542 item,
            class_1799 itemStack) {
        // This is a reference comparison, so a null field_1724 just fails it. The hook runs just
        // before ItemStack.shrink is called, so listeners see the stack's count before it is
        // shrunk. The captured parameters must match the handler's locals in type and order,
        // because CAPTURE_FAILEXCEPTION throws when they differ.
        if (entityObj == class_310.method_1551().field_1724) {
            ItemPickupListener.PICKUP_EVENT.invoker().onPickup(itemStack);
        }
    }

    /**
     * Detect inventory/menu slot updates.
     */
    @Inject(method = "handleContainerSetSlot", at = @At(value = "RETURN"))
    private void onContainerSetSlot(class_2653 packet, CallbackInfo ci) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return;

        int slot = packet.method_11450();
        class_1703 menu = null;

        // Currently open menu
        if (packet.method_11452() == player.field_7512.field_7763) {
            menu = player.field_7512;
        }
        // Player menu or creative tab
        else if (packet.method_11452() == 0 || packet.method_11452() == -2) {
            menu = player.field_7498;
        }

        // A window id that matches neither branch leaves menu null, and a slot for which
        // method_7611 returns null also fires nothing.
        if (menu != null && menu.method_7611(slot) != null) {
            MenuUpdateListener.updateEvent.invoker().onUpdate(menu);
        }
    }
}
