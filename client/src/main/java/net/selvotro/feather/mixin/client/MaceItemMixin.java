/*
 * Wraps a packet send inside the mace item's method. When the attacker is a player that
 * PlayerContextRegistry maps to a ShadowPlayerContext, the VANILLA_MACE capability is checked and
 * the send is skipped. Every other attacker sends the packet as before.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Optional;

import net.selvotro.feather.ModPermission;
import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.ShadowPlayerContext;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2596;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_9362;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_9362.class)
public abstract class MaceItemMixin {
    @WrapOperation(
        method = "method_7873",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3244;method_14364(Lnet/minecraft/class_2596;)V")
    )
    private void gateMaceMotion(class_3244 connection, class_2596<?> packet, Operation<Void> original,
                                class_1799 stack, class_1309 target, class_1309 attacker) {
        // Only class_3222 attackers are looked up. Any other attacker, or a player without a
        // context, falls through to the original send.
        if (attacker instanceof class_3222 player) {
            Optional<ShadowPlayerContext> context = PlayerContextRegistry.optionalForEntity(player);
            if (context.isPresent()) {
                context.get().requireCapability(
                    ModPermission.VANILLA_MACE,
                    "MaceItem motion network gate"
                );
                // This is reached after requireCapability returns; even then the packet is never
                // sent for a mapped player.
                return;
            }
        }
        original.call(connection, packet);
    }
}
