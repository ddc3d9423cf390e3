package wish.client.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(net.minecraft.class_327.class)
public class TextRendererMixin {

    /**
     * Width lookups are cached. A read at HEAD is paired with a write at RETURN, and this pairing
     * repeats for the String, class_5348 and class_5481 overloads.
     */
    @Inject(method = "method_1727(Ljava/lang/String;)I", at = @At("HEAD"), cancellable = true)
    private void wish$onGetWidth(String text, CallbackInfoReturnable<Integer> cir) {
        int width = wish.client.optimization.WishTextCache.getCachedWidthInt(text);
        // Integer.MIN_VALUE marks a miss. On a hit the original width computation is skipped
        // entirely.
        if (width != Integer.MIN_VALUE) {
            cir.setReturnValue(width);
        }
    }

    /**
     * A hit set at HEAD returns early, so this write only stores widths the original method
     * actually computed.
     */
    @Inject(method = "method_1727(Ljava/lang/String;)I", at = @At("RETURN"))
    private void wish$onReturnWidth(String text, CallbackInfoReturnable<Integer> cir) {
        wish.client.optimization.WishTextCache.putCachedWidth(text, cir.getReturnValueI());
    }

    @Inject(method = "method_27525(Lnet/minecraft/class_5348;)I", at = @At("HEAD"), cancellable = true)
    private void wish$onGetWidthVisitable(net.minecraft.class_5348 text, CallbackInfoReturnable<Integer> cir) {
        int width = wish.client.optimization.WishTextCache.getCachedWidthInt(text);
        if (width != Integer.MIN_VALUE) {
            cir.setReturnValue(width);
        }
    }

    @Inject(method = "method_27525(Lnet/minecraft/class_5348;)I", at = @At("RETURN"))
    private void wish$onReturnWidthVisitable(net.minecraft.class_5348 text, CallbackInfoReturnable<Integer> cir) {
        wish.client.optimization.WishTextCache.putCachedWidth(text, cir.getReturnValueI());
    }

    @Inject(method = "method_30880(Lnet/minecraft/class_5481;)I", at = @At("HEAD"), cancellable = true)
    private void wish$onGetWidthOrdered(net.minecraft.class_5481 text, CallbackInfoReturnable<Integer> cir) {
        int width = wish.client.optimization.WishTextCache.getCachedWidthInt(text);
        if (width != Integer.MIN_VALUE) {
            cir.setReturnValue(width);
        }
    }

    @Inject(method = "method_30880(Lnet/minecraft/class_5481;)I", at = @At("RETURN"))
    private void wish$onReturnWidthOrdered(net.minecraft.class_5481 text, CallbackInfoReturnable<Integer> cir) {
        wish.client.optimization.WishTextCache.putCachedWidth(text, cir.getReturnValueI());
    }
}
