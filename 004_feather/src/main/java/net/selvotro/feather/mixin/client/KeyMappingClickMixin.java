/*
 * Blocks class_304's static click for a key when KeyBindFeature asks for suppression and the key
 * is bound to one particular mapping. The hook looks up the mappings registered for the key in
 * field_1658. It cancels click only if that list contains client.field_1690.field_1869; in every
 * other case click proceeds normally.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;
import java.util.Map;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.KeyBindFeature;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_304.class)
public abstract class KeyMappingClickMixin {

    @Shadow @Final private static Map<class_3675.class_306, List<class_304>> field_1658;
    @Shadow private class_3675.class_306 field_1655;

    @Unique
    private static final Provider<KeyBindFeature> keyBindFeature = GuiceServices.getProvider(KeyBindFeature.class);


    @Inject(method = "click", at = @At("HEAD"), cancellable = true)
    private static void cancelMappedClick(class_3675.class_306 key, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        KeyBindFeature keyBindFeature2 = keyBindFeature.get();
        // Suppression is considered only when the feature exists, is enabled and client.field_1755
        // is null; otherwise the hook falls through without cancelling.
        if (keyBindFeature2 != null && keyBindFeature2.isEnabled() && client.field_1755 == null) {
            if (!keyBindFeature2.shouldSuppressKey()) {
                return;
            }

            class_304 keyMapping = client.field_1690.field_1869;
            boolean isRideKeyUsed = false;
            // A key with no registered mappings gives null here, which leaves isRideKeyUsed false
            // and the click uncancelled.
            List<class_304> keyMappings = field_1658.get(key);
            if (keyMappings != null) {
                // Matching is by identity, so only that exact mapping instance counts, not an
                // equal one.
                isRideKeyUsed = keyMappings.stream().anyMatch((key1) -> key1 == keyMapping);
            }

            if (isRideKeyUsed) {
                ci.cancel();
                return;
            }
        }
    }
}
