/*
 * Routes three static methods of class_8704 to VarIntCodec. method_53019 returns
 * varLongSize(value), method_53020 returns readVarLong(buf), and method_53021 writes with
 * writeVarLong. Each hook sets the return value at HEAD, which cancels the original body.
 */
package net.selvotro.feather.mixin.client;

import io.netty.buffer.ByteBuf;

import net.selvotro.feather.VarIntCodec;
import net.minecraft.class_8704;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_8704.class)
public class VarIntMixin {

    @Inject(method = "method_53019", at = @At("HEAD"), cancellable = true)
    private static void interceptVarLongSize(long value, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(VarIntCodec.varLongSize(value));
    }

    @Inject(method = "method_53020", at = @At("HEAD"), cancellable = true)
    private static void interceptRead(ByteBuf buf, CallbackInfoReturnable<Long> cir) {
        cir.setReturnValue(VarIntCodec.readVarLong(buf));
    }

    @Inject(method = "method_53021", at = @At("HEAD"), cancellable = true)
    private static void interceptWrite(ByteBuf buf, long value, CallbackInfoReturnable<ByteBuf> cir) {
        VarIntCodec.writeVarLong(buf, value);
        // The same buf is returned after writing, so callers that chain on the returned buffer
        // keep working.
        cir.setReturnValue(buf);
    }
}
