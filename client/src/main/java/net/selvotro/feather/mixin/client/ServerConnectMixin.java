/*
 * Before method_2548 of class_500 runs for a chosen server, closes any connection the client still
 * holds.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.TextUtils;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public class ServerConnectMixin {

    // Closes the connection that is still open before another server is joined
    @Inject(method = "method_2548", at = @At("HEAD"))
    public void feather$closeConnection(class_642 serverData, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // With no current connection the hook does nothing, and method_2548 proceeds as usual.
        if (mc.method_1562() != null) {
            mc.method_1562().method_48296().method_10747(TextUtils.literal(""));
        }
    }
}
