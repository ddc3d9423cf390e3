/*
 * Wraps the method_22340 call inside method_5773 of class_1668. For a level that has a shadow
 * player context, the check is answered by that context's level after a WORLD_BLOCK_READ
 * capability check. Levels without a context fall through to the original call with the same
 * arguments.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.ModPermission;
import net.selvotro.feather.ShadowPlayerContext;
import net.minecraft.class_1668;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_4076;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1668.class)
public abstract class HurtingProjectileChunkMixin {

    @WrapOperation(
        method = "method_5773",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1937;method_22340(Lnet/minecraft/class_2338;)Z"
        )
    )
    private boolean wrapChunkLoaded(
        class_1937 level,
        class_2338 position,
        Operation<Boolean> original
    ) {
        // optionalForLevel is empty for unregistered levels. In that case orElseGet runs the
        // vanilla check, and only then.
        return PlayerContextRegistry.optionalForLevel(level)
            .map(context -> isChunkLoaded(position, context))
            .orElseGet(() -> callOriginal(original, level, position));
    }

    private static Boolean callOriginal(
        Operation original,
        class_1937 level,
        class_2338 position
    ) {
        return (Boolean) original.call(level, position);
    }

    private static Boolean isChunkLoaded(
        class_2338 position,
        ShadowPlayerContext context
    ) {
        // The capability check precedes the lookup. If it throws, the exception propagates out of
        // the wrapped call.
        context.requireCapability(
            ModPermission.WORLD_BLOCK_READ,
            "AbstractHurtingProjectile loaded-chunk check"
        );

        // X and Z each go through class_4076.method_18675 before the lookup on the context level.
        // The Y coordinate is not used.
        return context.getLevel().method_8393(
            class_4076.method_18675(position.method_10263()),
            class_4076.method_18675(position.method_10260())
        );
    }
}
