/*
 * Runs at the head of class_8673.method_52784 with the incoming class_2720 packet. When comp_2161
 * is false and AternosLandingPage.isCurrentConnection accepts the handler's connection, it sends a
 * class_2856 reply built from comp_2158 with status field_13018 and cancels the original handler.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AternosLandingPage;
import net.selvotro.feather.LoggerFactory2;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2720;
import net.minecraft.class_2856;
import net.minecraft.class_8673;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Declines a non-required lobby resource pack while the target server is offline.
 */
@Mixin(class_8673.class)
public abstract class ResourcePackMixin2 {

    private static final Logger feather$logger = LoggerFactory2.createAllLevelLogger("AternosPromo");

    @Shadow @Final
    protected class_2535 field_45589;

    @Inject(method = "method_52784", at = @At("HEAD"), cancellable = true)
    private void feather$declineLobbyPack(class_2720 packet, CallbackInfo ci) {
        // Packets whose comp_2161 is true always take the normal path.
        if (packet.comp_2161()) return;
        // Only the connection that AternosLandingPage matches is affected; every other connection
        // keeps vanilla handling.
        if (!AternosLandingPage.isCurrentConnection(field_45589)) return;

        feather$logger.info("Declined the lobby resource pack while the target is offline");
        // The reply reuses the packet's comp_2158 value. Cancelling afterwards keeps the original
        // handler from also acting on the packet.
        field_45589.method_10743((class_2596) new class_2856(packet.comp_2158(), class_2856.class_2857.field_13018));
        ci.cancel();
    }
}
