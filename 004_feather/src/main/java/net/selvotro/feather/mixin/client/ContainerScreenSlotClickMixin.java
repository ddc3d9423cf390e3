/*
 * Cancels drop clicks in both mixed-in container screen classes when DropPreventionModule says the
 * affected stack must be kept. The check runs at the head of slotClicked, before vanilla handling,
 * so a cancelled click has no effect at all.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.DropPreventionModule;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_465;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_465.class, class_481.class})
public class ContainerScreenSlotClickMixin {

    @Unique
    private static final Provider<DropPreventionModule> slotFilter = GuiceServices.getProvider(DropPreventionModule.class);

    @Inject(
        method = "slotClicked",
        at = @At("HEAD"),
        cancellable = true
    )
    public void onSlotClicked(class_1735 slot, int slotId, int button, class_1713 clickType, CallbackInfo ci) {
        // With no DropPreventionModule available, every click passes through untouched.
        DropPreventionModule feature = slotFilter.get();
        if (feature == null) {
            return;
        }

        // First case: a field_7795 click on a slot for which method_7681 is true tests that slot's
        // own stack.
        if (clickType == class_1713.field_7795 && slot != null && slot.method_7681()) {
            if (feature.shouldBlockDrop(slot.method_7677())) {
                ci.cancel();
            }
        } else if (slotId == -999 && clickType == class_1713.field_7790 && feature.shouldBlockDrop(((MenuAccessor) this).feather$getMenu().method_34255())) {
            ci.cancel();
        }
    }

}
