/*
 * Turns two client packet handlers into listener events. Pickups by the local player fire
 * PickupListener with the collected stack. Slot updates aimed at the player's open or base menu
 * fire ScreenUpdateListener with that menu once the packet is fully applied.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PickupListener;
import net.selvotro.feather.ScreenUpdateListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(net.minecraft.class_634.class)
public class PacketListenerMixin {

    /**
     * CAPTURE_FAILEXCEPTION needs the four captured locals to match the target's locals in order
     * and type; a mismatch throws instead of silently skipping this handler.
     */
    @Inject(
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1799;method_7934(I)V"),
        method = "method_11150",
        locals = LocalCapture.CAPTURE_FAILEXCEPTION
    )
    private void onTakeItemEntity(net.minecraft.class_2775 packet, CallbackInfo ci, net.minecraft.class_1297 rawEntity, net.minecraft.class_1309 collector, net.minecraft.class_1542 item_entity, net.minecraft.class_1799 stack) {
        // Pickups by any other entity, including other players, are ignored.
        if (collector != net.minecraft.class_310.method_1551().field_1724) {
            return;
        }

        // Report the picked up stack before it is shrunk
        PickupListener.EVENT.invoker().onPickup(stack);

    }

    @Inject(
        at = @At("RETURN"),
        method = "method_11109"
    )
    private void onContainerSetSlot(net.minecraft.class_2653 clientboundContainerSetSlotPacket, CallbackInfo ci) {
        net.minecraft.class_1657 player = net.minecraft.class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }

        int slotId = clientboundContainerSetSlotPacket.method_11450();

        net.minecraft.class_1703 container = null;
        // A window id equal to the open menu's id selects that menu. Otherwise id 0 or -2 selects
        // field_7498; for example, id 0 while field_7512 has id 5 selects field_7498. Any other id
        // leaves container null, so no event fires.
        if (clientboundContainerSetSlotPacket.method_11452() == player.field_7512.field_7763) {
            container = player.field_7512;
        } else if (
            clientboundContainerSetSlotPacket.method_11452() == 0 ||
                clientboundContainerSetSlotPacket.method_11452() == -2) {
            container = player.field_7498;
        }

        net.minecraft.class_1735 slot = container != null ? container.method_7611(slotId) : null;
        if (slot != null) {
            ScreenUpdateListener.updateEvent.invoker().onUpdate(container);
        }
    }
}
