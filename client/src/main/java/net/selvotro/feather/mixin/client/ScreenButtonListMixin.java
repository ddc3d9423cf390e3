/*
 * Controls field_22763 of the first class_4185 in class_418's field_33809 list. It is set false at
 * the end of method_49299 when that is called with true while ShadowDeathHandler reports shadow
 * death active, and set true again through dawn$confirmShadowDeath once field_2451 has reached 20.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ShadowDeathConfirmable;
import net.selvotro.feather.ShadowDeathHandler;
import net.minecraft.class_418;
import net.minecraft.class_4185;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_418.class)
public abstract class ScreenButtonListMixin implements ShadowDeathConfirmable {
    @Shadow @Final private List<class_4185> field_33809;
    @Shadow private int field_2451;

    @Inject(method = "method_49299", at = @At("TAIL"))
    private void onVisibilityChanged(boolean visible, CallbackInfo ci) {
        // The isEmpty check guards getFirst, which throws on an empty list.
        if (!visible || !ShadowDeathHandler.isShadowDeathActive() || this.field_33809.isEmpty()) {
            return;
        }
        this.field_33809.getFirst().field_22763 = false;
    }

    @Override
    public void dawn$confirmShadowDeath() {
        // A field_2451 of 19 leaves the button unchanged; 20 or more sets it true.
        if (this.field_2451 < 20 || this.field_33809.isEmpty()) {
            return;
        }
        this.field_33809.getFirst().field_22763 = true;
    }
}
