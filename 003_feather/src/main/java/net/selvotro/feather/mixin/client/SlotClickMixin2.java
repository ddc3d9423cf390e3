/*
 * Cancels a click at the head of slotClicked on class_465 or class_481 screens when the slot id is
 * -999 and DropPreventionModule's shouldBlockDrop accepts the stack from the menu's method_34255.
 * Any other click passes through untouched. The stack is read before the game handles the click,
 * so the check sees it as it was when the click arrived.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DropPreventionModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_465.class, class_481.class})
public class SlotClickMixin2 {

    @Unique
    private static final ValueHolder<DropPreventionModule> slotFilterHolder = ModuleRegistry2.lazy(DropPreventionModule.class);


    @Inject(
            method = "slotClicked",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onSlotClick(class_1735 slot, int slotId, int button, class_1713 actionType, CallbackInfo ci) {
        class_1799 item = ((ContainerScreenAccessor2) this).feather$getMenu().method_34255();
        DropPreventionModule feature = slotFilterHolder.getValue();
        // The null check lets clicks through when the holder yields no module. shouldBlockDrop is
        // only called once both earlier conditions hold, because && stops at the first false.
        if (feature != null && slotId == -999 && feature.shouldBlockDrop(item)) {
            ci.cancel();
        }
    }
}
