/*
 * Replaces the three static methods of class_8703 outright. Each HEAD injection cancels the
 * original and returns the result of the matching VarIntCodec call for size, read or write.
 */
package net.selvotro.feather.mixin.client;

import io.netty.buffer.ByteBuf;

import net.selvotro.feather.VarIntCodec;
import net.minecraft.class_8703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_8703.class)
public class VarIntCodecMixin {

    @Inject(method = "method_53015", at = @At("HEAD"), cancellable = true)
    private static void feather$getByteSize(int value, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(VarIntCodec.varIntSize(value));
    }

    @Inject(method = "method_53016", at = @At("HEAD"), cancellable = true)
    private static void feather$read(ByteBuf buf, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(VarIntCodec.readVarInt(buf));
    }

    @Inject(method = "method_53017", at = @At("HEAD"), cancellable = true)
    private static void feather$write(ByteBuf buf, int value, CallbackInfoReturnable<ByteBuf> cir) {
        VarIntCodec.writeVarInt(buf, value);
        cir.setReturnValue(buf);
    }
}
