/*
 * Before class_10442's method fills an item render state, records the stack and, when the
 * class_11566 argument is a class_1297, that entity on the state through ItemRenderAccessor.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemRenderAccessor;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11566;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10442.class)
public class TopItemRenderStateMixin {

    /**
     * Runs at HEAD, so both values are set before the method fills the state. The cast requires
     * class_10444 to implement ItemRenderAccessor.
     */
    @Inject(method = "method_65598", at = @At("HEAD"))
    private void captureTopItemState(
        class_10444 state,
        class_1799 stack,
        class_811 itemDisplayContext,
        class_1937 world,
        class_11566 ignored,
        int seed,
        CallbackInfo ci
    ) {
        ((ItemRenderAccessor) state).feather$setItemStack(stack);
        // For any other argument, setEntity is not called and any entity already on the state is
        // left as it was.
        if (ignored instanceof class_1297)
            ((ItemRenderAccessor) state).feather$setEntity((class_1297) ignored);
    }
}
