/*
 * Hooks the head of join on class_500. Before the join itself runs, method_10747 is called on any
 * existing method_1562 connection, passing an empty literal.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.TextUtil;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public class ConnectScreenMixin {
    @Inject(method = "join", at = @At("HEAD"))
    public void onJoin(class_642 info, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();

        // Close any existing connection before joining another server.
        if (mc.method_1562() != null) {
            // The null check guards this chained call, and the empty literal is passed as the text
            // argument.
            mc.method_1562().method_48296().method_10747(TextUtil.literal(""));
        }
    }
}
