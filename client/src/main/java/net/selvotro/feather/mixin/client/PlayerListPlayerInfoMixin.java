/*
 * Reports player list changes on class_634 to GameProfileListeners without altering them. Each
 * hook reads the first argument of a class_5520 call and returns it unchanged. Removals pass the
 * UUID to REMOVED_LISTENERS, and additions pass the player info's method_2966() to
 * ADDED_LISTENERS.
 */
package net.selvotro.feather.mixin.client;

import java.util.UUID;

import net.minecraft.class_2602;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_634.class)
public abstract class PlayerListPlayerInfoMixin implements class_2602 {

    /**
     * require = 1 with allow = 1 makes the mixin fail to apply unless exactly one matching call
     * site exists.
     */
    @ModifyArg(
            method = "method_45725",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_5520;method_31341(Ljava/util/UUID;)V",
                    ordinal = 0
            ),
            index = 0,
            require = 1,
            allow = 1
    )
    private UUID onRemovePlayer(UUID uuid) {
        net.selvotro.feather.GameProfileListeners.REMOVED_LISTENERS.invoker().onRemoved(uuid);
        // Returned as received, so the call goes ahead with the same UUID.
        return uuid;
    }

    @ModifyArg(
            method = "method_11113",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_5520;method_31337(Lnet/minecraft/class_640;)V",
                    ordinal = 0
            ),
            index = 0,
            require = 1,
            allow = 1
    )
    private class_640 onAddPlayer(class_640 playerInfo) {
        net.selvotro.feather.GameProfileListeners.ADDED_LISTENERS.invoker().onAdded(playerInfo.method_2966());
        return playerInfo;
    }
}
