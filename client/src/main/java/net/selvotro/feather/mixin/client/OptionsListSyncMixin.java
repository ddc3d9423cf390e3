/*
 * At the TAIL of class_315's method_1636 and method_1640, hands field_1887 and field_1846, in that
 * order, to ProfilePackSelection.load and to ProfilePackSelection.save respectively.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ProfilePackSelection;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes the option pack lists to ProfilePackSelection after options are loaded and after they
 * are saved.
 */
@Mixin(class_315.class)
public class OptionsListSyncMixin {

    @Shadow public List<String> field_1887;
    @Shadow public List<String> field_1846;

    /**
     * At TAIL the lists hold whatever method_1636 left in them.
     */
    @Inject(method = "method_1636", at = @At("TAIL"))
    private void loadProfilePacks(CallbackInfo ci) {
        ProfilePackSelection.load(field_1887, field_1846);
    }

    /**
     * Both list objects are passed by reference, in the same order as in load.
     */
    @Inject(method = "method_1640", at = @At("TAIL"))
    private void saveProfilePacks(CallbackInfo ci) {
        ProfilePackSelection.save(field_1887, field_1846);
    }
}
