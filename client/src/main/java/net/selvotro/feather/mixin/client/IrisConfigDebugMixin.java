package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.selvotro.feather.WishFlags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Mixin for IrisConfig to enable debug options when Feather's debug mode is active.
 */
@Pseudo
@Mixin(targets = {"net.irisshaders.iris.config.IrisConfig", "net.coderbot.iris.config.IrisConfig"}, remap = false)
public class IrisConfigDebugMixin {

    /**
     * Make areDebugOptionsEnabled() return true if either real Iris debug is enabled
     * OR Feather's debug mode is enabled.
     */
    @ModifyReturnValue(
        method = "areDebugOptionsEnabled",
        at = @At("RETURN"),
        remap = false
    )
    boolean onAreDebugOptionsEnabled(boolean original) {
        // Because of @Pseudo, these hooks are skipped without error when no listed target class is
        // present.
        if (WishFlags.isDebug()) {
            return true;
        }
        return original;
    }

    /**
     * Make isDebugEnabled() return true if either real Iris debug is enabled
     * OR Feather's debug mode is enabled.
     */
    @ModifyReturnValue(
        method = "isDebugEnabled",
        at = @At("RETURN"),
        remap = false
    )
    boolean onIsDebugEnabled(boolean original) {
        // Feather's flag can only force this to true. It never switches off a debug setting that
        // Iris already reports as enabled.
        if (WishFlags.isDebug()) {
            return true;
        }
        return original;
    }
}
