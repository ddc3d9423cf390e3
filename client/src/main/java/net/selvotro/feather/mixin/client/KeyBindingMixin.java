/*
 * Vetoes method_1420 for a pressed key when the drop prevention module exists and is enabled,
 * field_1755 is null, and the module reports the held item selected. The key is matched by looking
 * up its bindings in the static key-to-bindings map. The call is cancelled only if one of those
 * bindings is the very binding object held at field_1690.field_1869.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;
import java.util.Map;

import net.selvotro.feather.DropPreventionModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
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
public abstract class KeyBindingMixin {

    @Shadow
    private class_3675.class_306 field_1655;

    /**
     * Static map from each key to the bindings registered on it, read here to match the pressed
     * key.
     */
    @Shadow @Final private static Map<class_3675.class_306, List<class_304>> field_1658;

    @Unique
    private static final ValueHolder<DropPreventionModule> keyHolder
        = ModuleRegistry2.lazy(DropPreventionModule.class);

    /**
     * Cancels the click of a key bound to the drop key while no screen
     * is open and the module prevents it.
     */
    @Inject(method = "method_1420", at = @At("HEAD"), cancellable = true)
    private static void cancelKeyClick(class_3675.class_306 inputUtil, CallbackInfo ci) {

        class_310 minecraft = class_310.method_1551();

        DropPreventionModule module = keyHolder.getValue();

        if (module == null)
            return;

        if (!module.isEnabled())
            return;

        if (minecraft.field_1755 != null)
            return;

        if (!module.isHeldItemSelected())
            return;

        boolean isKeyDrop = false;

        class_304 key = minecraft.field_1690.field_1869;
        
        // A key with no entry in the map yields null and leaves isKeyDrop false, so the click goes
        // through.
        List<class_304> bindings = KeyBindingMixin.field_1658.get(inputUtil);
        
        // Matching uses ==, so only the very same binding object counts, not an equal copy.
        if (bindings != null)
            isKeyDrop = bindings.stream().anyMatch(binding -> binding == key);
            
        if (isKeyDrop)
            ci.cancel();
    }

}
