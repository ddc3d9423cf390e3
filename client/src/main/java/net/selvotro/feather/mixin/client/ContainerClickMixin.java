/*
 * Cancels container clicks that DropPreventionModule says must not drop their stack. Two cases are
 * checked. The first is a field_7795 click on a non-null slot whose method_7681 is true, judged by
 * that slot's stack. The second is slot id -999 with field_7790, judged by the stack the menu
 * returns from method_34255.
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
public class ContainerClickMixin {

    @Unique
    private static final ValueHolder<DropPreventionModule> dropPreventionHolder = ModuleRegistry2.lazy(DropPreventionModule.class);

    @Inject(method = "method_2383", at = @At("HEAD"), cancellable = true)
    public void onContainerClick(class_1735 slot, int slotId, int buttonNum, class_1713 containerInput, CallbackInfo ci) {
        // The module is resolved lazily and may be absent; in that case every click goes through
        // unchanged.
        DropPreventionModule dropPrevention = dropPreventionHolder.getValue();
        if (dropPrevention == null) {
            return;
        }

        if (containerInput == class_1713.field_7795 && slot != null && slot.method_7681()) {
            if (dropPrevention.shouldBlockDrop(slot.method_7677())) {
                // Cancelling at HEAD keeps the original click handler from running at all.
                ci.cancel();
            }
        } else if (slotId == -999 && containerInput == class_1713.field_7790) {
            class_1799 heldStack = ((HandledScreenMenuAccessor)this).feather$getMenu().method_34255();
            if (dropPrevention.shouldBlockDrop(heldStack)) {
                ci.cancel();
            }
        }
    }
}
