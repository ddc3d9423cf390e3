/*
 * Lets HeldItemRenderFilter veto drawing of a render state. At the start of submit the filter is
 * asked with the pose argument, a layer, this state and k, and a true answer cancels the whole
 * submit call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.HeldItemRenderFilter;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10444.class)
public abstract class ItemRenderStateMixin {

    /**
     * Provider.get() is called on every submit, so the filter instance is fetched at render time,
     * not at class load.
     */
    @Unique
    private static final Provider<HeldItemRenderFilter> itemRenderFeature = GuiceServices.getProvider(HeldItemRenderFilter.class);

    @Inject(
            method = "submit",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onSubmit(class_4587 matricesEntry, class_11659 commandQueue, int k, int l, int m, CallbackInfo callbackInfo) {
        // No layer is at hand here, so shouldRenderLayer always receives null for its layer
        // parameter from this hook.
        class_10444.class_10446 layer = null;
        class_10444 state = (class_10444)(Object) this;
        
        // A true result suppresses rendering, whatever the method's name suggests.
        if (itemRenderFeature.get().shouldRenderLayer(matricesEntry, layer, state, k)) {
            callbackInfo.cancel();
        }
    }
}
