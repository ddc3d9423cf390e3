/*
 * Notifies MenuUpdateListener after three actions: handleCreativeModeItemAdd,
 * handleCreativeModeItemDrop and useItem. Each hook runs at RETURN, so listeners see the state
 * left after the original method finished. Each passes field_7498 of method_1551().field_1724, and
 * each skips the event when that player is null.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.MenuUpdateListener;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public class MultiPlayerGameModeMixin {

    @Inject(method = "handleCreativeModeItemAdd", at = @At("RETURN"))
    public void onCreativeItemAdd(CallbackInfo ci) {
        class_1657 player = class_310.method_1551().field_1724;

        // Without a player there is no field_7498 to pass, so no event is fired.
        if (player == null) {
            return;
        }

        MenuUpdateListener.updateEvent.invoker().onUpdate(player.field_7498);
    }

    @Inject(method = "handleCreativeModeItemDrop", at = @At("RETURN"))
    public void onCreativeItemDrop(CallbackInfo ci) {
        class_1657 player = class_310.method_1551().field_1724;

        if (player == null) {
            return;
        }

        MenuUpdateListener.updateEvent.invoker().onUpdate(player.field_7498);
    }

    /**
     * RETURN matches every return point of useItem, early ones included, whatever class_1269
     * result is produced.
     */
    @Inject(method = "useItem", at = @At("RETURN"))
    public void onUseItem(CallbackInfoReturnable<class_1269> cir) {
        class_1657 player = class_310.method_1551().field_1724;

        if (player == null) {
            return;
        }

        MenuUpdateListener.updateEvent.invoker().onUpdate(player.field_7498);
    }

}
