/*
 * Reports mouse movement deltas to MouseStrokesModule from inside method_1600 of class_312.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.MouseStrokesModule;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_312;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseHandlerMixin2 {

    /**
     * Provider resolved once through GuiceServices and shared by all instances; each call to get
     * may still return null.
     */
    @Unique
    private static final Provider<MouseStrokesModule> feather$mouseStrokes = GuiceServices.getProvider(MouseStrokesModule.class);

    @Shadow
    private double field_1795;

    @Shadow
    private double field_1794;

    /**
     * The slice starts at the method_1569 call, so the injection lands at the first read of
     * field_1789 after that call rather than at any earlier read.
     */
    @Inject(method = "method_1600", slice = @Slice(from = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1569()Z")), at = @At(value = "FIELD", target = "Lnet/minecraft/class_312;field_1789:D", ordinal = 0, opcode = Opcodes.GETFIELD))
    private void feather$trackMouseDelta(long l, double d, double e, CallbackInfo ci) {
        MouseStrokesModule mousestrokes = feather$mouseStrokes.get();
        // If the provider yields no module, the static delta is not updated.
        if (mousestrokes == null) {
            return;
        }

        // The delta is the incoming d and e minus the shadowed field_1795 and field_1794; for
        // example, d of 105 with field_1795 of 100 gives 5.
        MouseStrokesModule.setMouseDelta(d - this.field_1795, e - this.field_1794);
    }
}
