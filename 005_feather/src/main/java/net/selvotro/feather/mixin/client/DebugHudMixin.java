/*
 * Runs when getGameInformation returns and passes the list it returned to appendTo on two
 * sections, FEATHER_INFO before MOD_INFO. The same list object is then returned to the caller, so
 * anything those sections add shows after the game's own lines.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.Log2;
import net.minecraft.class_340;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_340.class)
public abstract class DebugHudMixin {

    @Inject(method = "getGameInformation", at = @At("RETURN"))
    private void appendModInfo(CallbackInfoReturnable<List<String>> ci) {
        List<String> returnValue = ci.getReturnValue();
        Log2.FEATHER_INFO.section.appendTo(returnValue);
        Log2.MOD_INFO.section.appendTo(returnValue);
    }
}
